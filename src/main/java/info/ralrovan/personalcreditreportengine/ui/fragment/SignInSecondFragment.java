/*
 * Second sign-in step, which collects a password and its confirmation and then moves on to
 * SignInThirdFragment. It carries along the token, method and login name received from the
 * previous step. newInstance packs those three strings into the arguments, onCreate reads them
 * back, onCreateView binds views and tints the next button, and onViewCreated wires the back and
 * next buttons. On each click, the first failing check shows a DialogHintFragment; if all checks
 * pass, FragmentsManager replaces this fragment. The host must be a SignInActivity for the back
 * button's cast to succeed.
 */
package info.ralrovan.personalcreditreportengine.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import info.ralrovan.personalcreditreportengine.PersonalCreditReportEngine;
import info.ralrovan.personalcreditreportengine.R;
import info.ralrovan.personalcreditreportengine.customview.Header;
import info.ralrovan.personalcreditreportengine.ui.FragmentsManager;
import info.ralrovan.personalcreditreportengine.ui.SignInActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link SignInSecondFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SignInSecondFragment extends Fragment {
    /**
     * Each key is prefixed with the class name so the three argument entries stay distinct from
     * keys built the same way elsewhere.
     */
    private static final String KEY_TOKEN = SignInSecondFragment.class.getName() + "." + "KEY_TOKEN";
    private static final String KEY_METHOD= SignInSecondFragment.class.getName() + "." + "KEY_METHOD";
    private static final String KEY_LOGIN_NAME= SignInSecondFragment.class.getName() + "." + "KEY_LOGIN_NAME";

    private String mToken;
    private String mMethod;
    private String mLoginName;
    /**
     * Both fields hold the trimmed text from the most recent click on the next button.
     */
    private String mPassword;
    private String mConfirmPassword;

    private Header mHeader;
    private EditText mEditPassword;
    private EditText mEditComfirmPassword;
    private Button mNext;
    /**
     * Read once when the fragment object is constructed; a null or empty value leaves the button's
     * default background.
     */
    String color = PersonalCreditReportEngine.getInstance().getCustomColor();

    public SignInSecondFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     * @param token Parameter 1.
     * @param method    Parameter 2.
     * @param loginName Parameter 3
     * @return A new instance of fragment SignInSecondFragment.
     */
    public static SignInSecondFragment newInstance(String token, String method, String loginName) {
        SignInSecondFragment fragment = new SignInSecondFragment();
        Bundle args = new Bundle();
        args.putString(KEY_TOKEN, token);
        args.putString(KEY_METHOD, method);
        args.putString(KEY_LOGIN_NAME, loginName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mToken = getArguments().getString(KEY_TOKEN);
            mMethod = getArguments().getString(KEY_METHOD);
            mLoginName = getArguments().getString(KEY_LOGIN_NAME);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.kc_pcr_fragment_sign_in_second, container, false);

        mHeader = (Header) view.findViewById(R.id.kc_pcr_header);
        mEditPassword = (EditText) view.findViewById(R.id.kc_pcr_password);
        mEditComfirmPassword = (EditText) view.findViewById(R.id.kc_pcr_confirm_password);
        mNext = (Button) view.findViewById(R.id.kc_pcr_next);
        // A non-empty color must be in a form Color.parseColor accepts, such as "#RRGGBB", or the
        // call throws.
        if(!TextUtils.isEmpty(color)){
            mNext.setBackgroundColor(Color.parseColor(color));
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mHeader.setLeftOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((SignInActivity)getActivity()).popFragment();
                    }
                });

        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Trimming happens before any check, so leading and trailing spaces neither count
                // toward the length nor fail the pattern.
                mPassword = mEditPassword.getText().toString().trim();
                Pattern p;
                Matcher m;
                // letters and digits only, not all digits and not all letters
                String str="^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]+$";
                // The pattern is compiled on every click. Examples: "abc123" matches; "123456"
                // fails the all-digits lookahead; "abcdef" fails the all-letters lookahead;
                // "abc_12" fails because of the underscore.
                p = Pattern.compile(str);
                m = p.matcher(mPassword);
                boolean b=m.matches();
                // Emptiness is checked first, so an empty entry gets its own message rather than
                // the format message that the failed pattern would otherwise trigger.
                if (mPassword.length() == 0) {
                    DialogHintFragment.newInstance(getString(R.string.kc_pcr_title),
                            getString(R.string.kc_pcr_password_empty_error_message)).
                            show(getFragmentManager(), null);
                } else if (b==false||mPassword.length()<6||mPassword.length()>20) {
                    // The accepted length is 6 to 20 characters inclusive, so "ab12" (4
                    // characters) fails here even though it matches the pattern.
                    DialogHintFragment.newInstance(getString(R.string.kc_pcr_title),
                            getString(R.string.kc_pcr_login_fragment_error_password)).
                            show(getFragmentManager(), null);
                } else {
                    // The confirmation is read only after the password passes every check; it is
                    // also trimmed and must match exactly, including case.
                    mConfirmPassword = mEditComfirmPassword.getText().toString().trim();

                    if (!mConfirmPassword.equals(mPassword)) {
                        DialogHintFragment.newInstance(getString(R.string.kc_pcr_title),
                                getString(R.string.kc_pcr_comfirm_password_error_message)).
                                show(getFragmentManager(), null);
                    } else {
                        // Both values passed on are equal at this point, because any mismatch was
                        // stopped above.
                        FragmentsManager.replaceFragment(getActivity(),
                                SignInThirdFragment.newInstance(mToken, mMethod, mLoginName, mPassword, mConfirmPassword), true);
                    }
                }
            }
        });
    }
}
