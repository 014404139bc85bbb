/*
 * Collects a login name and an ID number and sends both through
 * PersonalCreditReportRequester.findPasswordFirst under this class's tag. On success the returned
 * phone value goes to a new FindPasswordSecondFragment, which replaces this step. On failure a
 * hint dialog is shown. The two input fields are protected so subclasses can fill them in after
 * the view exists.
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
import com.talk.personalcreditreport.listener.FindPasswordFirstListener;

import info.ralrovan.personalcreditreportengine.R;
import info.ralrovan.personalcreditreportengine.customview.Header;
import info.ralrovan.personalcreditreportengine.ui.FragmentsManager;

/**
 * 找回密码第一步：登录名和身份证号，服务找到账户后把验证码发到它绑定的手机。
 */
public class FindPasswordFirstFragment extends Fragment {
    private static final String TAG = FindPasswordFirstFragment.class.getName();
    protected EditText mLoginNameView;
    protected EditText mIdNumberView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.kc_pcr_fragment_find_password_first, container, false);
        Header header = (Header) view.findViewById(R.id.kc_pcr_header);
        header.setMidText(R.string.kc_pcr_title);
        header.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header back button closes the whole hosting activity rather than stepping
                // back.
                getActivity().finish();
            }
        });
        mLoginNameView = (EditText) view.findViewById(R.id.kc_pcr_login_name);
        mIdNumberView = (EditText) view.findViewById(R.id.kc_pcr_id_number);
        view.findViewById(R.id.kc_pcr_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
        return view;
    }

    private void next() {
        String loginName = mLoginNameView.getText().toString().trim();
        String idNumber = mIdNumberView.getText().toString().trim();
        // Both values are trimmed first, and if either is empty no request is sent.
        if (TextUtils.isEmpty(loginName) || TextUtils.isEmpty(idNumber)) {
            DialogHintFragment.newInstance(getString(R.string.kc_pcr_title), "请填写登录名和身份证号").show(getFragmentManager(), null);
            return;
        }
        PersonalCreditReportRequester.getInstance().findPasswordFirst(new FindPasswordFirstListener() {
            @Override
            public void onRequestingSucceed(String phone) {
                // The phone value returned by the service is handed on unchanged to the next step.
                FragmentsManager.replaceFragment(getActivity(), FindPasswordSecondFragment.newInstance(phone), true);
            }

            @Override
            public void onRequestingFail(int err) {
                // An error code of -1 selects the generic request error; any other code shows the
                // find-password error text.
                DialogHintFragment.newInstance(getString(R.string.kc_pcr_title),
                        getString(err == -1 ? R.string.kc_pcr_request_error : R.string.kc_pcr_find_password_error)).show(getFragmentManager(), null);
            }
        }, loginName, idNumber, TAG);
    }

    @Override
    public void onDestroy() {
        // Cancels whatever request is still registered under this fragment's tag.
        PersonalCreditReportRequester.getInstance().cancel(TAG);
        super.onDestroy();
    }
}
