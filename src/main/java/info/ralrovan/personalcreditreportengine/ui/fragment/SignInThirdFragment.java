/*
 * Runs one step of a sign-in flow: it checks a phone number, asks the shared requester to send a
 * dynamic code to it, and then signs in using that code together with the credentials passed to
 * newInstance. newInstance stores those credentials as arguments, onCreate reads them back,
 * onCreateView binds the views, and onViewCreated attaches the click handlers. If sign-in fails
 * with error id 14, createLoginName fetches a fresh login name from the server and calls signIn
 * again. After a successful sign-in, uploadUserInfo posts the user's details and shows a dialog
 * that leads to MainActivity. The click handlers and callbacks share mutable fields such as mTcId,
 * mCountTime, mToken, mLoginName and mRandomNum.
 */
package info.ralrovan.personalcreditreportengine.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.talk.personalcreditreport.PersonalCreditReportRequester;
import com.talk.personalcreditreport.listener.GetActivateCodeListener;
import com.talk.personalcreditreport.listener.SignInThirdListener;

import info.ralrovan.personalcreditreportengine.PersonalCreditReportEngine;
import info.ralrovan.personalcreditreportengine.R;
import info.ralrovan.personalcreditreportengine.customview.Header;
import info.ralrovan.personalcreditreportengine.data.AccessData;
import info.ralrovan.personalcreditreportengine.data.AccessLoginInfo;
import info.ralrovan.personalcreditreportengine.net.NetManager;
import info.ralrovan.personalcreditreportengine.net.request.Request;
import info.ralrovan.personalcreditreportengine.net.request.RequestCallback;
import info.ralrovan.personalcreditreportengine.net.request.RequestReportFactory;
import info.ralrovan.personalcreditreportengine.net.response.ResponseCreateReportData;
import info.ralrovan.personalcreditreportengine.ui.MainActivity;
import info.ralrovan.personalcreditreportengine.ui.SignInActivity;
import info.ralrovan.personalcreditreportengine.utils.Tools;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInThirdFragment extends Fragment {
    private Header mHeader;
    private EditText mEditPhoneNumber;
    private EditText mEditDynamicCode;
    private Button mObtainDynamicCode;
    private Button mSubmit;
    private ProgressBar mSubmitProgress;

    /**
     * Each argument key is prefixed with the class name, so it cannot clash with keys stored in
     * the same Bundle by other classes.
     */
    private static final String KEY_TOKEN = SignInThirdFragment.class
            .getName() + ".KEY_TOKEN";
    private static final String KEY_METHOD = SignInThirdFragment.class
            .getName() + ".KEY_METHOD";
    private static final String KEY_LOGIN_NAME = SignInThirdFragment.class
            .getName() + ".KEY_LOGIN_NAME";
    private static final String KEY_PASSWORD = SignInThirdFragment.class
            .getName() + ".KEY_PASSWORD";
    private static final String KEY_CONFIRM_PASSWORD = SignInThirdFragment.class
            .getName() + ".KEY_CONFIRM_PASSWORD";

    /**
     * These hold the values passed through newInstance. signIn sends them with every request, and
     * a failed signIn replaces mToken with the token it gets back.
     */
    private String mToken;
    private String mMethod;
    private String mLoginName;
    private String mPassword;
    private String mConfirmPassword;

    /**
     * These fields are filled by the click handlers and the activate-code callback. mTcId and
     * mCountTime stay null until "obtain code" has been pressed and answered, and signIn sends
     * them as they are.
     */
    private String mPhoneNumber;
    private String mDynamicCode;
    private String mTcId;
    private String mCountTime;

    /**
     * createLoginName sends mRandomNum with its request. The first call sends "0", and later calls
     * send whatever randomNum the previous response returned.
     */
    private String mRandomNum = "0";
    /**
     * Counts the createLoginName retries triggered by error id 14. Nothing resets it, so the limit
     * applies across the whole life of the fragment.
     */
    private int mRequestTimes = 0;

    /**
     * The shared requester singleton. Requests made through it carry the tags below, which lets
     * onDestroy cancel them.
     */
    private PersonalCreditReportRequester instance;

    /**
     * These tags label the activate-code request and the sign-in request so that onDestroy can
     * cancel each one by name.
     */
    private static final String ARG_KEY_ACTIVATE_CODE = SignInThirdFragment.class
            .getName() + ".ACTIVATE_CODE";
    private static final String ARG_KEY_SIGN_IN_THIRD = SignInThirdFragment.class
            .getName() + ".SIGN_IN_THIRD";
    private NetManager mNetManager;
    /**
     * The maximum number of createLoginName retries that signIn will start.
     */
    private final int TOTLA_REQUEST_TIMES = 3;

    /**
     * The custom color is read once, when the fragment object is constructed, so a later change to
     * the engine's color does not reach an existing fragment.
     */
    String color = PersonalCreditReportEngine.getInstance().getCustomColor();
    /**
     * Set to true once sign-in has succeeded, or once the server returns no login name. The
     * confirm listener built in onConfirmCallback finishes the activity only while this flag is
     * true.
     */
    private boolean isFinishPage = false;
    /**
     * Holds the countdown started by the most recent valid "obtain code" click, so that onDestroy
     * can cancel it.
     */
    private CountDownTimer mTimer;

    /**
     * Builds the fragment with every credential stored as an argument, so the values can be read
     * back in onCreate after the fragment is recreated.
     */
    public static SignInThirdFragment newInstance(String token, String method,
                                                  String loginName, String password, String confirmPassword) {
        SignInThirdFragment fragment = new SignInThirdFragment();
        Bundle args = new Bundle();
        args.putString(KEY_TOKEN, token);
        args.putString(KEY_METHOD, method);
        args.putString(KEY_LOGIN_NAME, loginName);
        args.putString(KEY_PASSWORD, password);
        args.putString(KEY_CONFIRM_PASSWORD, confirmPassword);
        fragment.setArguments(args);
        return fragment;
    }

    public SignInThirdFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When no arguments were set, all five credential fields stay null, and signIn later sends
        // those nulls.
        if (getArguments() != null) {
            mToken = getArguments().getString(KEY_TOKEN);
            mMethod = getArguments().getString(KEY_METHOD);
            mLoginName = getArguments().getString(KEY_LOGIN_NAME);
            mPassword = getArguments().getString(KEY_PASSWORD);
            mConfirmPassword = getArguments().getString(KEY_CONFIRM_PASSWORD);
        }
        // The requester and NetManager singletons are fetched here because the click handlers and
        // onDestroy both use them.
        instance = PersonalCreditReportRequester.getInstance();
        mNetManager = NetManager.getInstance();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.kc_pcr_fragment_sign_in_third,
                container, false);
        mHeader = (Header) view.findViewById(R.id.kc_pcr_header);
        mEditPhoneNumber = (EditText) view.findViewById(R.id.kc_pcr_phone_number);
        mEditDynamicCode = (EditText) view.findViewById(R.id.kc_pcr_dynamic_code);
        mObtainDynamicCode = (Button) view
                .findViewById(R.id.kc_pcr_obtain_dynamic_code);
        mSubmit = (Button) view.findViewById(R.id.kc_pcr_submit);
        mSubmitProgress = (ProgressBar) view.findViewById(R.id.kc_pcr_submit_progressbar);
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse. A
        // non-empty custom color must therefore be a valid color string, or inflating this view
        // fails.
        if (!TextUtils.isEmpty(color)) {
            mObtainDynamicCode.setBackgroundColor(Color.parseColor(color));
            mSubmit.setBackgroundColor(Color.parseColor(color));
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The cast requires the host activity to be a SignInActivity. Under any other host,
        // pressing back in the header throws ClassCastException.
        mHeader.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SignInActivity) getActivity()).popFragment();
            }
        });

        // The listeners are attached here rather than in onCreateView because the view fields they
        // use have already been bound by this point.
        doRequest();
        onConfirmCallback();
    }

    @Override
    public void onDestroy() {
        // The timer is cancelled first, so that onTick and onFinish cannot touch the button after
        // destruction. Then both tagged requester calls are cancelled and NetManager is stopped,
        // before the superclass runs.
        if (mTimer != null) {
            mTimer.cancel();
        }
        instance.cancel(ARG_KEY_ACTIVATE_CODE);
        instance.cancel(ARG_KEY_SIGN_IN_THIRD);
        mNetManager.stop();
        super.onDestroy();
    }

    /**
     * Builds a hint dialog with an empty title and message, whose confirm listener finishes the
     * activity only when isFinishPage is set.
     */
    private void onConfirmCallback() {
        DialogHintFragment dialog =
                DialogHintFragment.newInstance("", "");
        dialog.setOnConfirmListener(new DialogHintFragment.OnConfirmListener() {
            @Override
            public void onConfirm() {
                if (isFinishPage) {
                    getActivity().finish();
                }
            }
        });
    }

    private void doRequest() {
        mObtainDynamicCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPhoneNumber = mEditPhoneNumber.getText().toString().trim();
                // The phone must be "1" followed by exactly ten digits. For example, "10000000000"
                // passes, while a 10-digit value or one starting with "2" fails. The input is
                // trimmed first, so surrounding spaces are ignored.
                Pattern patternPhone = Pattern.compile("^1\\d{10}$");
                Matcher phoneNumber = patternPhone.matcher(mPhoneNumber);
                if (!phoneNumber.matches()) {
                    DialogHintFragment.newInstance(getString(R.string.kc_pcr_title),
                            getString(R.string.kc_pcr_phone_number_error_massage))
                            .show(getFragmentManager(), null);
                    // On a bad number, the field is cleared and no timer or request is started.
                    mEditPhoneNumber.getText().clear();
                } else {
                    final Button obtainDynamicCode = mObtainDynamicCode;
                    // Disabling the button during the countdown stops a second click from starting
                    // an overlapping timer or a duplicate code request.
                    obtainDynamicCode.setEnabled(false);
                    // The countdown runs for 60 seconds and ticks every second. When it finishes,
                    // the button is re-enabled with the "obtain again" label.
                    CountDownTimer timer = new CountDownTimer(60000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // The remaining milliseconds are shown as whole seconds. For example,
                            // 59400 ms becomes "59". The same value is stored in mCountTime, which
                            // is sent to signIn later.
                            obtainDynamicCode.setText(millisUntilFinished / 1000 + "");
                            mCountTime = (millisUntilFinished / 1000) + "";
                        }

                        @Override
                        public void onFinish() {
                            obtainDynamicCode.setText(R.string.kc_pcr_re_obtain_dynamic_code);
                            obtainDynamicCode.setEnabled(true);
                        }
                    };
                    timer.start();
                    mTimer = timer;

                    // The code is requested for the checked phone number, using mMethod. On
                    // success the returned tcId is trimmed and kept for signIn. Error ids 103 and
                    // -1 each show their own dialog, and any other error id shows nothing.
                    instance.getActivateCode(new GetActivateCodeListener() {
                        @Override
                        public void onRequestingSucceed(String tcId) {
                            mTcId = tcId.trim();
                        }

                        @Override
                        public void onRequestingFail(int errid) {
                            if (errid == 103) {
                                DialogHintFragment.newInstance(getString(R.string.kc_pcr_title),
                                        getString(R.string.kc_pcr_get_activate_code_error))
                                        .show(getFragmentManager(), null);
                            } else if (errid == -1) {
                                DialogHintFragment.newInstance(getString(R.string.kc_pcr_title),
                                        getString(R.string.kc_pcr_request_error))
                                        .show(getFragmentManager(), null);
                            }
                        }
                    }, mMethod, mPhoneNumber, ARG_KEY_ACTIVATE_CODE);
                }
            }
        });

        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submitting repeats the same phone check, because the number may have been edited
                // after the code was requested.
                mPhoneNumber = mEditPhoneNumber.getText().toString().trim();
                Pattern patternPhone = Pattern.compile("^1\\d{10}$");
                Matcher phoneNumber = patternPhone.matcher(mPhoneNumber);
                if (!phoneNumber.matches()) {
                    DialogHintFragment.newInstance(getString(R.string.kc_pcr_title),
                            getString(R.string.kc_pcr_phone_number_error_massage))
                            .show(getFragmentManager(), null);
                    mEditPhoneNumber.getText().clear();
                } else {
                    mDynamicCode = mEditDynamicCode.getText().toString().trim();
                    // The code may contain only letters, digits, '-', '_' and '/'. It must also be
                    // exactly six characters long, so "ab-12/" passes, while "abc12" (too short)
                    // and "ab 12c" (contains a space) fail.
                    Pattern patternCode = Pattern.compile("^[a-zA-Z0-9\\-_/]*$");
                    Matcher codeNumber = patternCode.matcher(mDynamicCode);
                    // An empty code gets its own message and is checked before the pattern,
                    // because the pattern would accept an empty string.
                    if (mDynamicCode.length() == 0) {
                        DialogHintFragment.newInstance(getString(R.string.kc_pcr_title),
                                getString(R.string.kc_pcr_dynamic_code_empty_error_message))
                                .show(getFragmentManager(), null);
                    } else if (codeNumber.matches() && mDynamicCode.length() == 6) {
                        // The progress bar is shown and submit is disabled until a signIn callback
                        // or uploadUserInfo restores them, which blocks double submission.
                        mSubmitProgress.setVisibility(View.VISIBLE);
                        mSubmit.setEnabled(false);
                        // The first attempt uses the login name passed in as an argument. A retry
                        // after error id 14 uses the name returned by createLoginName instead.
                        signIn(mLoginName);
                    } else {
                        DialogHintFragment.newInstance(getString(R.string.kc_pcr_title),
                                getString(R.string.kc_pcr_dynamic_code_error))
                                .show(getFragmentManager(), null);
                        mEditDynamicCode.getText().clear();
                    }
                }
            }
        });
    }


    /**
     * Asks the server for a new login name and random number, using the stored app key, auth id,
     * device id and the identity fields. Then it retries signIn with the new name. The request
     * runs through NetManager's request manager, not through the requester.
     */
    private void createLoginName() {
        final String appKey = AccessData.readAppKey(getActivity());
        final String authId = AccessData.readAuthId(getActivity());
        final String device_id = Tools.getDeviceId(getActivity());
        final String certId = AccessLoginInfo.readIdNumber(getActivity());
        final String certName = AccessLoginInfo.readRealName(getActivity());

        Request request = RequestReportFactory.
                createLoginName(new RequestCallback() {
                                    @Override
                                    public void onRequestCallback(
                                            Request request, byte[] response) {
                                        // The callback can arrive after the user has left the
                                        // screen. Without this check, getString and
                                        // getFragmentManager would run without an attached
                                        // activity.
                                        if (getActivity() == null || getActivity().isFinishing()) {
                                            return;
                                        }
                                        if (request.isTimeout()) {
                                            DialogHintFragment.newInstance(getString(R.string.kc_pcr_title),
                                                    getString(R.string.kc_pcr_connection_timeout))
                                                    .show(getFragmentManager(), null);
                                        } else {
                                            ResponseCreateReportData resp = new ResponseCreateReportData();
                                            resp.parseResponse(response);
                                            if (resp.isSuccess()) {
                                                JSONObject data = resp.getData();
                                                try {
                                                    // If "randomNum" is missing, the exception is thrown
                                                    // before loginName is read, so mLoginName keeps its
                                                    // previous value. The exception is then swallowed.
                                                    mRandomNum = data.getString("randomNum");
                                                    mLoginName = data.getString("loginName");
                                                } catch (JSONException e) {
                                                }
                                                // A non-empty name leads straight to another signIn
                                                // attempt, which keeps the progress bar visible. An
                                                // empty name ends the flow with a dialog, and the
                                                // page is marked for finishing.
                                                if (!TextUtils.isEmpty(mLoginName)) {
                                                    signIn(mLoginName);
                                                } else {
                                                    mSubmitProgress.setVisibility(View.INVISIBLE);
                                                    mSubmit.setEnabled(true);
                                                    isFinishPage = true;
                                                    DialogHintFragment.newInstance(getString(R.string.kc_pcr_title),
                                                            getString(R.string.kc_pcr_has_been_registered))
                                                            .show(getFragmentManager(), null);
                                                }
                                            } else {
                                                mSubmitProgress.setVisibility(View.INVISIBLE);
                                                mSubmit.setEnabled(true);
                                                DialogHintFragment.newInstance(getString(R.string.kc_pcr_title),
                                                        getString(R.string.kc_pcr_sign_in_error))
                                                        .show(getFragmentManager(), null);
                                            }
                                        }
                                    }
                                }, appKey, authId, device_id, certId, certName,
                        mRandomNum);
        // The request only starts once it has been queued here. Its callback is handled above.
        mNetManager.getReqMgr().addRequest(request);
    }

    /**
     * Sends every collected value to the requester under the sign-in tag, with an empty string in
     * the slot between the confirm password and the phone number. On success it starts
     * uploadUserInfo and restores the submit button. On failure it keeps the returned token and
     * chooses a message by error id.
     */
    private void signIn(String loginName) {
        instance.signInThird(new SignInThirdListener() {
            @Override
            public void onRequestingSucceed(String crId) {
                // uploadUserInfo runs asynchronously, so the button is restored and isFinishPage
                // is set straight away. The success dialog appears only when the upload callback
                // arrives.
                uploadUserInfo();
                mSubmitProgress.setVisibility(View.INVISIBLE);
                mSubmit.setEnabled(true);
                isFinishPage = true;
            }

            @Override
            public void onRequestingFail(int errId, String token) {
                // The token from the failure replaces the previous one, so the next signIn,
                // including a retry, sends the updated token.
                mToken = token;
                mSubmitProgress.setVisibility(View.INVISIBLE);
                mSubmit.setEnabled(true);
                if (errId == 108) {
                    DialogHintFragment.newInstance(getString(R.string.kc_pcr_title),
                            getString(R.string.kc_pcr_sign_in_error))
                            .show(getFragmentManager(), null);
                } else if (errId == -1) {
                    DialogHintFragment.newInstance(getString(R.string.kc_pcr_title),
                            getString(R.string.kc_pcr_request_error))
                            .show(getFragmentManager(), null);
                } else if (errId == 14) {
                    // For example, three failures with id 14 in a row raise mRequestTimes from 0
                    // to 3, and each one calls createLoginName. A fourth id-14 failure finds 3,
                    // which is not below the limit, and shows the timeout dialog instead.
                    if (mRequestTimes < TOTLA_REQUEST_TIMES) {
                        mRequestTimes++;
                        createLoginName();
                    } else {
                        DialogHintFragment.newInstance(getString(R.string.kc_pcr_title),
                                getString(R.string.kc_pcr_connection_timeout))
                                .show(getFragmentManager(), null);
                    }
                } else if (errId == 20) {
                    DialogHintFragment.newInstance(getString(R.string.kc_pcr_title),
                            getString(R.string.kc_pcr_phone_number_error_binded))
                            .show(getFragmentManager(), null);
                } else {
                    DialogHintFragment.newInstance(getString(R.string.kc_pcr_title),
                            getString(R.string.kc_pcr_sign_in_error))
                            .show(getFragmentManager(), null);
                }
            }
        }, mToken, mMethod, mCountTime, mTcId, loginName, mPassword,
                mConfirmPassword, "", mPhoneNumber, mDynamicCode, ARG_KEY_SIGN_IN_THIRD);
    }

    /**
     * Posts the login name, password, phone number, identity fields and device id. In every
     * outcome (timeout, success or failure) it shows the sign-in-success dialog, whose confirm
     * finishes this activity and starts MainActivity.
     */
    private void uploadUserInfo() {
        final String appKey = AccessData.readAppKey(getActivity());
        final String authId = AccessData.readAuthId(getActivity());
        final String certId = AccessLoginInfo.readIdNumber(getActivity());
        final String certName = AccessLoginInfo.readRealName(getActivity());
        final String deviceId = Tools.getDeviceId(getActivity());

        Request request = RequestReportFactory.createUploadUserInfo(
                new RequestCallback() {
                    @Override
                    public void onRequestCallback(Request request, byte[] response) {
                        // Returns early once the activity is gone, because every branch below
                        // calls getActivity() to post work or to read resources.
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        // The work is posted with runOnUiThread because the views and dialogs must
                        // be updated on the main thread. Unlike the success branch, this branch
                        // does not set isFinishPage.
                        if (request.isTimeout()) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mSubmitProgress.setVisibility(View.INVISIBLE);
                                    mSubmit.setEnabled(true);
                                    DialogHintFragment dialog = DialogHintFragment.newInstance(getString(R.string.kc_pcr_title),
                                            getString(R.string.kc_pcr_sign_in_success));
                                    dialog.show(getFragmentManager(), null);
                                    dialog.setOnConfirmListener(new DialogHintFragment.OnConfirmListener() {
                                        @Override
                                        public void onConfirm() {
                                            getActivity().finish();
                                            startActivity(new Intent(getActivity(), MainActivity.class));
                                        }
                                    });
                                }
                            });
                        } else {
                            ResponseCreateReportData resp = new ResponseCreateReportData();
                            resp.parseResponse(response);

                            if (resp.isSuccess()) {
                                // On success, isFinishPage is set on the main thread inside the
                                // posted runnable, before the dialog is shown.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mSubmitProgress.setVisibility(View.INVISIBLE);
                                        mSubmit.setEnabled(true);
                                        isFinishPage = true;
                                        DialogHintFragment dialog = DialogHintFragment.newInstance(getString(R.string.kc_pcr_title),
                                                getString(R.string.kc_pcr_sign_in_success));
                                        dialog.show(getFragmentManager(), null);
                                        dialog.setOnConfirmListener(new DialogHintFragment.OnConfirmListener() {
                                            @Override
                                            public void onConfirm() {
                                                getActivity().finish();
                                                startActivity(new Intent(getActivity(), MainActivity.class));
                                            }
                                        });
                                    }
                                });

                                // save login info
                                AccessLoginInfo.writeLoginName(getActivity(), mLoginName);
                                // Only a successful upload stores the login name and password.
                                // These writes run on the callback's thread, without waiting for
                                // the posted dialog.
                                AccessLoginInfo.writePassword(getActivity(), mPassword);
                            } else {
                                // A failed upload still shows the same success dialog and leads to
                                // MainActivity, but nothing is stored for later logins.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mSubmitProgress.setVisibility(View.INVISIBLE);
                                        mSubmit.setEnabled(true);
                                        DialogHintFragment dialog = DialogHintFragment.newInstance(getString(R.string.kc_pcr_title),
                                                getString(R.string.kc_pcr_sign_in_success));
                                        dialog.show(getFragmentManager(), null);
                                        dialog.setOnConfirmListener(new DialogHintFragment.OnConfirmListener() {
                                            @Override
                                            public void onConfirm() {
                                                getActivity().finish();
                                                startActivity(new Intent(getActivity(), MainActivity.class));
                                            }
                                        });
                                    }
                                });
                            }
                        }
                    }
                }, appKey, authId, deviceId, mLoginName, mPassword,
                mPhoneNumber, "", certId, certName);
        // The upload is queued on NetManager's request manager, so it is stopped along with
        // everything else when onDestroy calls mNetManager.stop().
        mNetManager.getReqMgr().addRequest(request);
    }
}
