/*
 * A no-title dialog with a password field that logs in to the credit service again, using the
 * login name read from AccessLoginInfo. An empty password shows an inline message and keeps the
 * dialog open. Otherwise login runs through PersonalCreditReportRequester under this class's tag.
 * Either outcome dismisses the dialog and then notifies the listener from setOnLoggedListener,
 * which must be set before OK is pressed if the caller wants the result.
 */
package info.ralrovan.personalcreditreportengine.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.talk.personalcreditreport.PersonalCreditReportRequester;
import com.talk.personalcreditreport.listener.LoginListener;

import info.ralrovan.personalcreditreportengine.R;
import info.ralrovan.personalcreditreportengine.data.AccessLoginInfo;

/**
 * 输入账户密码，重新登录征信服务。结果交给 OnLoggedListener：失败时 type 是服务的错误码
 * （26 账户已注销，1 需要重新登录）。
 */
public class DialogVerifyFragment extends DialogFragment {
    private static final String TAG = DialogVerifyFragment.class.getName();
    private OnLoggedListener mListener;
    private EditText mPasswordView;
    private TextView mMessageView;

    public interface OnLoggedListener {
        void onLoging(boolean success, String message, int type);
    }

    public static DialogVerifyFragment newInstance() {
        return new DialogVerifyFragment();
    }

    public void setOnLoggedListener(OnLoggedListener listener) {
        mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.kc_pcr_dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.kc_pcr_fragment_dialog_verify, container, false);
        mPasswordView = (EditText) view.findViewById(R.id.kc_pcr_password);
        mMessageView = (TextView) view.findViewById(R.id.kc_pcr_message);
        view.findViewById(R.id.kc_pcr_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.kc_pcr_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verify();
            }
        });
        return view;
    }

    private void verify() {
        // The password is not trimmed, so spaces stay part of it; only a completely empty field is
        // rejected.
        final String password = mPasswordView.getText().toString();
        if (TextUtils.isEmpty(password)) {
            mMessageView.setText(R.string.kc_pcr_password_empty_error_message);
            return;
        }
        PersonalCreditReportRequester.getInstance().login(new LoginListener() {
            @Override
            public void onRequestingSucceed(String loginName) {
                // The password is saved only after the service accepts it, so a failed attempt
                // leaves the stored password unchanged.
                AccessLoginInfo.writePassword(getActivity(), password);
                // Success reports an empty message and type 0.
                report(true, "", 0);
            }

            @Override
            public void onRequestingFail(int err, String msg) {
                // A blank service message is replaced by the generic request-error text, and err
                // is forwarded unchanged as the type.
                report(false, TextUtils.isEmpty(msg) ? getString(R.string.kc_pcr_request_error) : msg, err);
            }
        }, AccessLoginInfo.readLoginName(getActivity()), password, TAG);
    }

    @Override
    public void onDestroy() {
        // Cancels the login call registered under this tag when the dialog is destroyed.
        PersonalCreditReportRequester.getInstance().cancel(TAG);
        super.onDestroy();
    }

    private void report(boolean success, String message, int type) {
        dismiss();
        // The listener is optional; with none set, the dialog still closes.
        if (mListener != null) {
            mListener.onLoging(success, message, type);
        }
    }
}
