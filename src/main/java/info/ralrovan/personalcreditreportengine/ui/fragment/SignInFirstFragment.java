/*
 * First step of signing up with the credit service: the screen takes a real name and an ID number,
 * checks their form locally, and sends them to PersonalCreditReportRequester. On success it stores
 * both values through AccessLoginInfo and moves to SignInSecondFragment with the token, method and
 * login name the service returned. On failure it shows a dialog. The request is tagged with this
 * class's name, so onDestroy can cancel it when the screen goes away.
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
import com.talk.personalcreditreport.listener.SignInFirstListener;

import info.ralrovan.personalcreditreportengine.PersonalCreditReportEngine;
import info.ralrovan.personalcreditreportengine.R;
import info.ralrovan.personalcreditreportengine.customview.Header;
import info.ralrovan.personalcreditreportengine.data.AccessLoginInfo;
import info.ralrovan.personalcreditreportengine.ui.FragmentsManager;
import info.ralrovan.personalcreditreportengine.ui.SignInActivity;

/**
 * 注册第一步：真实姓名和身份证号，征信服务据此开始注册并给出登录名。
 */
public class SignInFirstFragment extends Fragment {
    /**
     * The full class name serves as the request tag passed to signInFirst and to cancel, tying
     * both calls to this screen's requests.
     */
    private static final String TAG = SignInFirstFragment.class.getName();
    private EditText mRealNameView;
    private EditText mIdNumberView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.kc_pcr_fragment_sign_in_first, container, false);
        Header header = (Header) view.findViewById(R.id.kc_pcr_header);
        header.setMidText(R.string.kc_pcr_title);
        // The back arrow pops this step through the host, which the cast requires to be a
        // SignInActivity.
        header.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SignInActivity) getActivity()).popFragment();
            }
        });
        mRealNameView = (EditText) view.findViewById(R.id.kc_pcr_real_name);
        mIdNumberView = (EditText) view.findViewById(R.id.kc_pcr_id_number);
        // Prefills the ID field with whatever ID number the host gave the engine; the user may
        // still edit it.
        mIdNumberView.setText(PersonalCreditReportEngine.getInstance().getIdNumber());
        view.findViewById(R.id.kc_pcr_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
        return view;
    }

    private void next() {
        final String realName = mRealNameView.getText().toString().trim();
        final String idNumber = mIdNumberView.getText().toString().trim();
        // The name must be non-empty after trimming, and the ID must be 15 digits or 17 digits
        // plus a digit or X/x. A 16-digit string fails, and so does an 18-digit one ending in
        // another letter; no checksum is computed.
        if (TextUtils.isEmpty(realName) || !idNumber.matches("\\d{15}|\\d{17}[\\dXx]")) {
            DialogHintFragment.newInstance(getString(R.string.kc_pcr_title), "请填写真实姓名和正确的身份证号").show(getFragmentManager(), null);
            return;
        }
        PersonalCreditReportRequester.getInstance().signInFirst(new SignInFirstListener() {
            @Override
            public void onRequestingSucceed(String token, String method, String loginName) {
                // The name and ID are saved only inside the success callback, so a rejected
                // attempt writes nothing.
                AccessLoginInfo.writeRealName(getActivity(), realName);
                AccessLoginInfo.writeIdNumber(getActivity(), idNumber);
                FragmentsManager.replaceFragment(getActivity(), SignInSecondFragment.newInstance(token, method, loginName), true);
            }

            @Override
            public void onRequestingFail(int err) {
                // An error code of -1 selects the request-error text; any other code selects the
                // sign-in error text.
                DialogHintFragment.newInstance(getString(R.string.kc_pcr_title),
                        getString(err == -1 ? R.string.kc_pcr_request_error : R.string.kc_pcr_sign_in_error)).show(getFragmentManager(), null);
            }
        }, realName, idNumber, TAG);
    }

    @Override
    public void onDestroy() {
        // Cancels any request still in flight before the fragment is torn down, so its callbacks
        // do not run against a dead screen.
        PersonalCreditReportRequester.getInstance().cancel(TAG);
        super.onDestroy();
    }
}
