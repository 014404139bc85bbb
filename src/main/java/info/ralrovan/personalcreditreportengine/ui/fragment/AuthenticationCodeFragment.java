/*
 * Reads an activation code, rejects it with a hint dialog when it is empty after trimming, and
 * otherwise requests the report through the shared PersonalCreditReportRequester under this
 * class's name as tag. On success the report text and the LOGGED_REPORT_OLD status are stored
 * through AccessData, the back stack is cleared and the old-report status page is shown. onDestroy
 * cancels under the same tag.
 */
package info.ralrovan.personalcreditreportengine.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.talk.personalcreditreport.PersonalCreditReportRequester;
import com.talk.personalcreditreport.listener.GetReportListener;

import info.ralrovan.personalcreditreportengine.R;
import info.ralrovan.personalcreditreportengine.customview.Header;
import info.ralrovan.personalcreditreportengine.data.AccessData;
import info.ralrovan.personalcreditreportengine.ui.MainActivity;

/**
 * 报告生成后，征信服务把激活码发到用户手机；输入激活码取回报告，保存后进入有报告的状态页。
 */
public class AuthenticationCodeFragment extends Fragment {
    private static final String TAG = AuthenticationCodeFragment.class.getName();
    private EditText mCodeView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.kc_pcr_fragment_authentication_code, container, false);
        Header header = (Header) view.findViewById(R.id.kc_pcr_header);
        header.setMidText(R.string.kc_pcr_title);
        header.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).back();
            }
        });
        mCodeView = (EditText) view.findViewById(R.id.kc_pcr_code);
        view.findViewById(R.id.kc_pcr_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        return view;
    }

    private void submit() {
        String code = mCodeView.getText().toString().trim();
        // The code is trimmed first, so input made only of spaces counts as empty and shows the
        // hint without a network call.
        if (TextUtils.isEmpty(code)) {
            DialogHintFragment.newInstance(getString(R.string.kc_pcr_title), getString(R.string.kc_pcr_dynamic_code_empty_error_message))
                    .show(getFragmentManager(), null);
            return;
        }
        PersonalCreditReportRequester.getInstance().getReport(new GetReportListener() {
            @Override
            public void onRequestingSucceed(String report) {
                // Writes the same LOGGED_REPORT_OLD status that LoginFragment.save stores when a
                // login finds an effective report, and writes it before the navigation calls
                // below.
                AccessData.writeReport(getActivity(), report);
                AccessData.writeReportStatus(getActivity(), AccessData.ReportStatus.LOGGED_REPORT_OLD);
                MainActivity activity = (MainActivity) getActivity();
                activity.popAllStackFragment();
                activity.replaceReportOldStatusFragment();
            }

            @Override
            public void onRequestingFail(int err) {
                // An error code of -1 selects the generic request-error text; any other code, for
                // example 3, is shown as a wrong activation code.
                DialogHintFragment.newInstance(getString(R.string.kc_pcr_title),
                        getString(err == -1 ? R.string.kc_pcr_request_error : R.string.kc_pcr_dynamic_code_error)).show(getFragmentManager(), null);
            }
        }, code, TAG);
    }

    @Override
    public void onDestroy() {
        // Cancels by the tag passed to getReport, so only the request this fragment started is
        // affected.
        PersonalCreditReportRequester.getInstance().cancel(TAG);
        super.onDestroy();
    }
}
