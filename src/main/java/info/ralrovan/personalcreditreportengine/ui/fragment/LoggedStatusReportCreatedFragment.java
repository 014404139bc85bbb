/*
 * Shows the signed-in user's name and ID number for an already-created credit report, and logs in
 * to the credit service as soon as the view exists to decide which status screen the user belongs
 * on. Replies arrive in RequestCallback or PersonalCreditReportRequester listeners and are reduced
 * to an int key posted to UpdateUIHandler on the main looper. The handler resets the buttons, then
 * either writes a ReportStatus through AccessData and navigates through MainActivity, or shows a
 * DialogHintFragment. Hint dialogs that need a follow-up carry mConfirmListener, which acts on the
 * mType and isFinishPage values set just before the dialog is shown.
 */
package info.ralrovan.personalcreditreportengine.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talk.personalcreditreport.PersonalCreditReportRequester;
import com.talk.personalcreditreport.listener.ApplyForCreditInfoFirstListener;
import com.talk.personalcreditreport.listener.ApplyForCreditInfoSecondListener;

import info.ralrovan.personalcreditreportengine.PersonalCreditReportEngine;
import info.ralrovan.personalcreditreportengine.PersonalCreditReportListener;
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
import info.ralrovan.personalcreditreportengine.utils.Tools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * State lives in fields because each network reply is handled in a separate callback; mType and
 * isFinishPage carry the outcome of one reply to the confirm button of the dialog that reply
 * opens.
 */
public class LoggedStatusReportCreatedFragment extends Fragment {

    /**
     * 登录天启征信超时
     */
    private static final int KEY_LOGIN_TALK_CREDIT_TIME_OUT = 0;
    /**
     * Keys 1 to 3 are posted only by loginTalkCredit. Key 1 means applyForTime is "0" and there is
     * no report object, key 2 means "0" with a report object, and key 3 means any other
     * applyForTime.
     */
    private static final int KEY_NONE_TAG_NONE_REPORT = 1;
    private static final int KEY_NONE_TAG_HAS_REPORT = 2;
    private static final int KEY_HAS_TAG = 3;

    /**
     * 已上传申请资料但未打标，无报告
     */
    private static final int KEY_NONE_STATUS_NONE_TAG_NONE_REPORT = 4;
    /**
     * 已上传申请资料但未打标，有报告
     */
    private static final int KEY_NONE_STATUS_NONE_TAG_HAS_REPORT = 5;
    /**
     * 已上传申请资料且打标，无报告
     */
    private static final int KEY_NONE_STATUS_HAS_TAG_NONE_REPORT = 6;
    /**
     * 已上传申请资料且打标，有报告
     */
    private static final int KEY_NONE_STATUS_HAS_TAG_HAS_REPORT = 7;

    /**
     * 无状态，无报告
     */
    private static final int KEY_HAS_STATUS_NONE_TAG_NONE_REPORT = 8;
    /**
     * 无状态，有报告
     */
    private static final int KEY_HAS_STATUS_NONE_TAG_HAS_REPORT = 9;
    /**
     * Posted by ReportCreatedTologinTalkCredit when applyForTime is not "0", whether or not a
     * report object is present; the handler navigates straight to the authentication code screen
     * without a dialog.
     */
    private static final int KEY_HAS_STATUS_HAS_TAG = 10;

    /**
     * 登录天启征得验证超时
     */
    private static final int KEY_LOGIN_TALK_CREDIT_VERIFY_TIME_OUT = 11;

    /**
     * 修改失败时间超时
     */
    private static final int KEY_UPDATE_APPLY_FOR_TIME_TIME_OUT = 12;
    /**
     * 修改失败时间成功
     */
    private static final int KEY_UPDATE_APPLY_FOR_TIME_SUCCESS = 13;
    /**
     * 修改失败时间失败
     */
    private static final int KEY_UPDATE_APPLY_FOR_TIME_FAIL = 14;

    /**
     * 正在处理
     */
    private static final int KEY_BEING_PROCESSED = 15;

    /**
     * Stored in mParamNum and sent as the last argument of createUpdateApplyForTime. The login
     * parsing compares applyForTime against the same literal "0" to mean no time is set.
     */
    private static final String REMOVE_APPLY_FOR_TIME = "0";

    /**
     * Tag keys for the two requester steps; onDestroy cancels by the same strings. Each is the
     * fully qualified class name plus a fixed suffix.
     */
    private static final String ARG_KEY_APPLY_FOR_CREDIT_FIRST = LoggedStatusReportCreatedFragment.class.getName() + ".APPLY_FOR_CREDIT_FIRST";
    private static final String ARG_KEY_APPLY_FOR_CREDIT_TWO = LoggedStatusReportCreatedFragment.class.getName() + ".APPLY_FOR_CREDIT_TWO";

    /**
     * Requester singleton fetched in onCreate. It runs the applyForCreditInfoFirst then
     * applyForCreditInfoSecond chain, and is told to cancel both tags in onDestroy.
     */
    private PersonalCreditReportRequester instance;

    private Header mHeader;

    private TextView mNameView;
    private TextView mIdNumberView;
    private TextView mNameTitleView;
    private TextView mIdNumberTitleView;
    private Button mUpdateReport;
    private Button mViewReport;
    private Button mLogout;
    private ProgressBar mProgressBar;


    private String mName;
    /**
     * After onCreate this holds the value returned by Tools.hideText, not the stored number; that
     * value is both displayed and sent by the type 26 request in viewLogin.
     */
    private String mIdNumber;
    private String mDeviceId;
    private String mAppKey;
    private String mAuthId;
    private String mLoginName;
    private String mPassword;
    /**
     * Read once in onCreate and sent with every login request. The logout paths write "0" to
     * storage, but they do not change this field.
     */
    private String mTimeStamp;
    /**
     * Bound to the main looper, so UI work posted from request callbacks runs on the UI thread
     * whatever thread the callback used. onDestroy clears its queue.
     */
    private UpdateUIHandler mUpdateUI;
    private NetManager mNetManager;
    /**
     * Key that mConfirmListener and the KEY_UPDATE_APPLY_FOR_TIME_SUCCESS branch dispatch on. It
     * is set by the handler for keys 4 to 9, and set to KEY_BEING_PROCESSED when a first-step
     * check fails with errorCode 5.
     */
    private int mType;
    /**
     * Gate for mConfirmListener: while it is false, confirming a hint does nothing. It starts
     * false, and this class only ever sets it to true.
     */
    private boolean isFinishPage = false;
    private DialogHintFragment.OnConfirmListener mConfirmListener;
    /**
     * Read from the engine singleton in onCreate and passed to every login request.
     */
    private int mEffectDay;
    private String mParamNum;
    /**
     * Read when the fragment object is constructed, before onCreate. A null or empty value leaves
     * the layout's own colours in place.
     */
    private String color = PersonalCreditReportEngine.getInstance().getCustomColor();

    public static LoggedStatusReportCreatedFragment newInstance(boolean logged) {
        LoggedStatusReportCreatedFragment fragment = new LoggedStatusReportCreatedFragment();

        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Credentials and identity values are loaded once here. Every request built later reuses
        // these fields rather than reading storage again.
        mAppKey = AccessData.readAppKey(getActivity());
        mAuthId = AccessData.readAuthId(getActivity());
        mDeviceId = Tools.getDeviceId(getActivity());

        mLoginName = AccessLoginInfo.readLoginName(getActivity());
        mPassword = AccessLoginInfo.readPassword(getActivity());

        mEffectDay = PersonalCreditReportEngine.getInstance().getEffectDay();

        // Fixed at "0"; only updateApplyForTime reads it.
        mParamNum = REMOVE_APPLY_FOR_TIME;

        mName = AccessLoginInfo.readRealName(getActivity());
        mIdNumber = AccessLoginInfo.readIdNumber(getActivity());
        // The raw number is overwritten with the Tools.hideText result (argument 4), so no later
        // code in this class can see the unmodified value.
        mIdNumber = Tools.hideText(mIdNumber, 4);

        mTimeStamp = AccessData.readTimeStamp(getActivity());

        // Created before any request is queued, so every callback has a main-thread handler to
        // post to.
        mUpdateUI = new UpdateUIHandler(Looper.getMainLooper());
        // The same singleton instances are used later by onDestroy to cancel and stop their work.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.kc_pcr_fragment_logged_status_report_created, container, false);
        mHeader = (Header) view.findViewById(R.id.kc_pcr_header);
        mNameView = (TextView) view.findViewById(R.id.kc_pcr_name);
        mIdNumberView = (TextView) view.findViewById(R.id.kc_pcr_id_number);
        mNameTitleView = (TextView) view.findViewById(R.id.kc_pcr_name_title);
        mIdNumberTitleView = (TextView) view.findViewById(R.id.kc_pcr_id_number_title);
        mUpdateReport = (Button) view.findViewById(R.id.kc_pcr_update_report);
        mViewReport = (Button) view.findViewById(R.id.kc_pcr_view_report);
        mLogout = (Button) view.findViewById(R.id.kc_pcr_logout);
        mProgressBar = (ProgressBar) view.findViewById(R.id.kc_pcr_progressbar);

        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so only a
        // non-empty, parseable colour should be configured. Update and logout get the colour as
        // text colour; view gets it as background.
        if (!TextUtils.isEmpty(color)) {
            mUpdateReport.setTextColor(Color.parseColor(color));
            mViewReport.setBackgroundColor(Color.parseColor(color));
            mLogout.setTextColor(Color.parseColor(color));
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The right header action opens help, and the left one closes the whole report flow
        // through MainActivity.
        mHeader.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).replaceHelp();
            }
        });
        mHeader.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setHeaderLeftOnClick();
            }
        });
        // Order matters. The labels are filled and the MainActivity flags set before the login
        // request goes out. mConfirmListener is built before the button listeners exist, so no
        // click can open a dialog that carries an unassigned listener.
        initValue();
        setCallBack();
        // Runs on every view creation, so each time this view is rebuilt the status check is
        // repeated.
        loginTalkCredit();
        onConfirmCallback();

        mUpdateReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateLogin();
            }
        });
        mViewReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewLogin();
            }
        });
        mLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Cancels both requester steps by tag, calls NetManager.stop(), and drops messages already
        // queued on the handler, so no queued key navigates or opens a dialog after destroy.
        instance.cancel(ARG_KEY_APPLY_FOR_CREDIT_FIRST);
        instance.cancel(ARG_KEY_APPLY_FOR_CREDIT_TWO);
        mNetManager.stop();
        mUpdateUI.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void setHeaderLeftOnClick() {
        ((MainActivity) getActivity()).finishPersonalCreditReport();
    }

    /**
     * Picks labels from what was stored. If the name is non-empty, both name and ID are shown. If
     * only the ID (after hideText) is non-empty, the name shows "***". If both are empty, the name
     * title switches to the login-name label, the ID title is blanked and the login name is shown.
     */
    private void initValue() {
        if (!TextUtils.isEmpty(mName)) {
            mNameView.setText(mName);
            mIdNumberView.setText(mIdNumber);
        } else if (!TextUtils.isEmpty(mIdNumber)) {

            mNameView.setText("***");
            mIdNumberView.setText(mIdNumber);
        } else {
            mNameTitleView.setText(getResources().getString(R.string.kc_pcr_login_fragment_login_name));
            mIdNumberTitleView.setText("");
            mNameView.setText(mLoginName);

        }
    }

    /**
     * MainActivity flags are set each time the view is created: isCallBack true, isReportOk false,
     * and back type KC_PCR_REPORT_CREATING.
     */
    private void setCallBack() {
        ((MainActivity) getActivity()).setIsCallBack(true);
        ((MainActivity) getActivity()).setIsReportOk(false);
        ((MainActivity) getActivity()).setBackType(PersonalCreditReportListener.BackType.KC_PCR_REPORT_CREATING);
    }

    /**
     * Shows a confirm dialog and only acts when it is confirmed. The listener is attached after
     * show(), and nothing runs when the dialog is dismissed without confirming.
     */
    private void logout() {
        DialogLogoutFragment fragment = DialogLogoutFragment.newInstance();
        fragment.show(getFragmentManager(), null);
        fragment.setOnConfirmListener(new DialogLogoutFragment.OnConfirmListener() {
            @Override
            public void onConfirm() {
                ((MainActivity) getActivity()).popAllStackFragment();
                // After clearing the back stack, the status becomes LOGOUT, the main fragment
                // replaces this one and the stored timestamp is reset to "0". The type 26 and type
                // 1 branches of viewLogin repeat these same four steps.
                AccessData.writeReportStatus(getActivity(), AccessData.ReportStatus.LOGOUT);
                ((MainActivity) getActivity()).replaceMainFragment();
                AccessData.writeTimeStamp(getActivity(), "0");
            }
        });
    }

    /**
     * Entry check run from onViewCreated. It logs in with the stored login name and password and
     * maps the reply to keys 0 to 3. Unlike the two later login variants, it never saves the
     * report object.
     */
    private void loginTalkCredit() {
        Request request = RequestReportFactory.createDoLoginCreditByLoginName(
                new RequestCallback() {
                    @Override
                    public void onRequestCallback(Request request, byte[] data) {
                        // A timeout posts key 0; the handler then only resets the buttons and
                        // spinner.
                        if (request.isTimeout()) {
                            Message msg = new Message();
                            msg.what = KEY_LOGIN_TALK_CREDIT_TIME_OUT;
                            mUpdateUI.sendMessage(msg);

                        } else {
                            ResponseCreateReportData response = new ResponseCreateReportData();
                            response.parseResponse(data);

                            if (response.isSuccess()) {
                                JSONObject obj = response.getData();
                                String sysDate = "0";
                                JSONObject reportInfo = null;
                                // The defaults hold if a read throws. A missing applyForTime
                                // leaves sysDate as "0" and skips the report read, so reportInfo
                                // stays null. For example, {"applyForTime":"0","report":{}} gives
                                // key 2, {"report":{}} gives key 1, and {"applyForTime":"5"} gives
                                // key 3 because report is not looked at on that branch.
                                try {
                                    sysDate = obj.getString("applyForTime");
                                    reportInfo = obj.getJSONObject("report");

                                } catch (JSONException e1) {
                                }

                                if (sysDate.equals("0")) {
                                    if (reportInfo == null) {
                                        Message msg = new Message();
                                        msg.what = KEY_NONE_TAG_NONE_REPORT;
                                        mUpdateUI.sendMessage(msg);
                                    } else {
                                        Message msg = new Message();
                                        msg.what = KEY_NONE_TAG_HAS_REPORT;
                                        mUpdateUI.sendMessage(msg);
                                    }
                                } else {
                                    Message msg = new Message();
                                    msg.what = KEY_HAS_TAG;
                                    mUpdateUI.sendMessage(msg);
                                }

                            } else {
                                // A non-success reply resets the controls directly instead of
                                // posting a key, so no status is written and the user stays on
                                // this screen.
                                mUpdateReport.setEnabled(true);
                                mViewReport.setEnabled(true);
                                mProgressBar.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                },
                mAppKey, mAuthId, mDeviceId, mLoginName, mPassword, mEffectDay, mTimeStamp);
        mNetManager.getReqMgr().addRequest(request);
    }

    /**
     * The update button first requires DialogVerifyFragment to succeed. On success it locks both
     * buttons, shows the spinner and runs updateNextCheck. On failure it shows the returned
     * message in a plain hint with no follow-up.
     */
    private void updateLogin() {
        DialogVerifyFragment fragment = DialogVerifyFragment.newInstance();
        fragment.show(getFragmentManager(), null);
        fragment.setOnLoggedListener(new DialogVerifyFragment.OnLoggedListener() {
            @Override
            public void onLoging(boolean result, String message, int type) {
                if (result) {
                    mUpdateReport.setEnabled(false);
                    mViewReport.setEnabled(false);
                    mProgressBar.setVisibility(View.VISIBLE);
                    updateNextCheck();
                } else {
                    DialogHintFragment.newInstance(getString(R.string.kc_pcr_title), message).show(getFragmentManager(), null);
                }
            }
        });
    }

    /**
     * Same verification as updateLogin, but success leads to viewNextCheck. On failure the hint
     * gets its own confirm handler that acts on the verify result type.
     */
    private void viewLogin() {
        DialogVerifyFragment fragment = DialogVerifyFragment.newInstance();
        fragment.show(getFragmentManager(), null);
        fragment.setOnLoggedListener(new DialogVerifyFragment.OnLoggedListener() {
            @Override
            public void onLoging(boolean result, String message, int type) {
                if (result) {
                    mUpdateReport.setEnabled(false);
                    mViewReport.setEnabled(false);
                    mProgressBar.setVisibility(View.VISIBLE);
                    viewNextCheck();
                } else {
                    DialogHintFragment.newInstance(getString(R.string.kc_pcr_title), message).setOnConfirmListener(new DialogHintFragment.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            // Only types 26 and 1 act when the hint is confirmed, and both log out
                            // exactly as logout() does. Type 26 also queues createUpdatelogaff
                            // with the hidden ID value, an empty string and "1". The screen has
                            // already been replaced by then, so that reply has no visible effect.
                            if (type == 26 || type == 1) {
                                if (type == 26) {
                                    ((MainActivity) getActivity()).popAllStackFragment();
                                    AccessData.writeReportStatus(getActivity(), AccessData.ReportStatus.LOGOUT);
                                    ((MainActivity) getActivity()).replaceMainFragment();
                                    AccessData.writeTimeStamp(getActivity(), "0");

                                    Request request = RequestReportFactory.createUpdatelogaff(new RequestCallback() {
                                        @Override
                                        public void onRequestCallback(Request request, byte[] data) {
                                            ResponseCreateReportData response = new ResponseCreateReportData();
                                            response.parseResponse(data);
                                            if (response.isSuccess()) {
                                                JSONObject obj = response.getData();
                                                obj.optInt("success");
                                            }
                                        }
                                    }, mAppKey, mAuthId, mDeviceId, mIdNumber, "", "1");
                                    NetManager.getInstance().getReqMgr().addRequest(request);
                                }
                                if (type == 1) {
                                    ((MainActivity) getActivity()).popAllStackFragment();
                                    AccessData.writeReportStatus(getActivity(), AccessData.ReportStatus.LOGOUT);
                                    ((MainActivity) getActivity()).replaceMainFragment();
                                    AccessData.writeTimeStamp(getActivity(), "0");
                                }
                            }
                        }
                    }).show(getFragmentManager(), null);
                }
            }
        });
    }

    /**
     * Two-step requester chain for the update button. The first step's three result strings feed
     * the second step. Both a second-step success and an existing-credit-info result unlock the
     * controls and open the apply-for-credit-info screen.
     */
    private void updateNextCheck() {
        instance.applyForCreditInfoFirst(new ApplyForCreditInfoFirstListener() {
            @Override
            public void onRequestingSucceed(String timeExemptReport, String applyingFlag, String problemReportFlag) {
                instance.applyForCreditInfoSecond(new ApplyForCreditInfoSecondListener() {
                    @Override
                    public void onRequestingSucceed(String applyForInfoFlag, String problemReportMessage, String[] bankFlag, String[] creditCardFlag, String[] houseFlag, String[] csbFlag, String[] adiFlag, String[] keysDetailName, String[] keysDetailIdentifier) {
                        mUpdateReport.setEnabled(true);
                        mViewReport.setEnabled(true);
                        mProgressBar.setVisibility(View.INVISIBLE);
                        ((MainActivity) getActivity()).replaceApplyForCreditInfo();
                    }

                    @Override
                    public void onRequestingFail(int errorCode) {
                        mUpdateReport.setEnabled(true);
                        mViewReport.setEnabled(true);
                        mProgressBar.setVisibility(View.INVISIBLE);
                        // A second-step failure ignores errorCode and always shows the generic
                        // request-error hint.
                        DialogHintFragment.newInstance(getString(R.string.kc_pcr_title), getString(R.string.kc_pcr_request_error)).show(getFragmentManager(), null);
                    }

                    @Override
                    public void onExisteCreditInfo(String applyingFlag, String problemReportFlag, String thirdReportFlag) {
                        mUpdateReport.setEnabled(true);
                        mViewReport.setEnabled(true);
                        mProgressBar.setVisibility(View.INVISIBLE);
                        ((MainActivity) getActivity()).replaceApplyForCreditInfo();
                    }
                }, timeExemptReport, applyingFlag, problemReportFlag, ARG_KEY_APPLY_FOR_CREDIT_TWO);
            }

            @Override
            public void onRequestingFail(int errorCode) {
                mUpdateReport.setEnabled(true);
                mViewReport.setEnabled(true);
                mProgressBar.setVisibility(View.INVISIBLE);
                // errorCode 5 sets mType to KEY_BEING_PROCESSED and sets isFinishPage, so
                // confirming the status-change hint writes LOGGED_REPORT_CREATING and opens the
                // report-creating screen. Any other code only shows the generic request error.
                if (errorCode == 5) {
                    mType = KEY_BEING_PROCESSED;
                    isFinishPage = true;
                    DialogHintFragment.newInstance(getString(R.string.kc_pcr_title), getString(R.string.kc_pcr_status_change)).setOnConfirmListener(mConfirmListener).show(getFragmentManager(), null);
                } else {
                    DialogHintFragment.newInstance(getString(R.string.kc_pcr_title), getString(R.string.kc_pcr_request_error)).show(getFragmentManager(), null);
                }
            }
        }, ARG_KEY_APPLY_FOR_CREDIT_FIRST);
    }

    /**
     * Same chain as updateNextCheck, but the second step's outcome picks the login follow-up.
     * Plain success runs noneReportTologinTalkCredit (keys 4 to 7), and existing credit info runs
     * ReportCreatedTologinTalkCredit (keys 8 to 10). Those paths leave the controls locked until
     * the handler or a non-success login reply resets them.
     */
    private void viewNextCheck() {
        instance.applyForCreditInfoFirst(new ApplyForCreditInfoFirstListener() {
            @Override
            public void onRequestingSucceed(String timeExemptReport, String applyingFlag, String problemReportFlag) {
                instance.applyForCreditInfoSecond(new ApplyForCreditInfoSecondListener() {
                    @Override
                    public void onRequestingSucceed(String applyForInfoFlag, String problemReportMessage, String[] bankFlag, String[] creditCardFlag, String[] houseFlag, String[] csbFlag, String[] adiFlag, String[] keysDetailName, String[] keysDetailIdentifier) {
                        noneReportTologinTalkCredit();
                    }

                    @Override
                    public void onRequestingFail(int errorCode) {
                        mUpdateReport.setEnabled(true);
                        mViewReport.setEnabled(true);
                        mProgressBar.setVisibility(View.INVISIBLE);
                        DialogHintFragment.newInstance(getString(R.string.kc_pcr_title), getString(R.string.kc_pcr_request_error)).show(getFragmentManager(), null);
                    }

                    @Override
                    public void onExisteCreditInfo(String applyingFlag, String problemReportFlag, String thirdReportFlag) {
                        ReportCreatedTologinTalkCredit();
                    }
                }, timeExemptReport, applyingFlag, problemReportFlag, ARG_KEY_APPLY_FOR_CREDIT_TWO);
            }

            @Override
            public void onRequestingFail(int errorCode) {
                mUpdateReport.setEnabled(true);
                mViewReport.setEnabled(true);
                mProgressBar.setVisibility(View.INVISIBLE);
                // Same errorCode 5 handling as in updateNextCheck, so both buttons end up on the
                // report-creating screen for that code.
                if (errorCode == 5) {
                    mType = KEY_BEING_PROCESSED;
                    isFinishPage = true;
                    DialogHintFragment.newInstance(getString(R.string.kc_pcr_title), getString(R.string.kc_pcr_status_change)).setOnConfirmListener(mConfirmListener).show(getFragmentManager(), null);
                } else {
                    DialogHintFragment.newInstance(getString(R.string.kc_pcr_title), getString(R.string.kc_pcr_request_error)).show(getFragmentManager(), null);
                }
            }
        }, ARG_KEY_APPLY_FOR_CREDIT_FIRST);
    }

    /**
     * 登录天启征信
     */

    private void noneReportTologinTalkCredit() {
        // Same login request and parsing as loginTalkCredit, but a timeout posts key 11 instead of
        // 0. Whenever a report object is present, it is saved with AccessData.writeReport before
        // the key is posted.
        Request request = RequestReportFactory.createDoLoginCreditByLoginName(
                new RequestCallback() {
                    @Override
                    public void onRequestCallback(Request request, byte[] data) {
                        if (request.isTimeout()) {
                            Message msg = new Message();
                            msg.what = KEY_LOGIN_TALK_CREDIT_VERIFY_TIME_OUT;
                            mUpdateUI.sendMessage(msg);
                        } else {
                            ResponseCreateReportData response = new ResponseCreateReportData();
                            response.parseResponse(data);

                            if (response.isSuccess()) {
                                JSONObject obj = response.getData();
                                String sysDate = "0";
                                JSONObject reportInfo = null;
                                try {
                                    sysDate = obj.getString("applyForTime");
                                    reportInfo = obj.getJSONObject("report");

                                } catch (JSONException e1) {
                                }

                                // Mapping: applyForTime "0" with no report gives 4, "0" with a
                                // report gives 5, any other value with no report gives 6, and any
                                // other value with a report gives 7. A missing applyForTime counts
                                // as "0" with no report, so it gives 4.
                                if (sysDate.equals("0")) {
                                    if (reportInfo == null) {

                                        //没有报告
                                        Message msg = new Message();
                                        msg.what = KEY_NONE_STATUS_NONE_TAG_NONE_REPORT;
                                        mUpdateUI.sendMessage(msg);
                                    } else {

                                        //有报告
                                        AccessData.writeReport(getActivity(), reportInfo.toString());
                                        Message msg = new Message();
                                        msg.what = KEY_NONE_STATUS_NONE_TAG_HAS_REPORT;
                                        mUpdateUI.sendMessage(msg);
                                    }
                                } else {

                                    if (reportInfo == null) {

                                        //没有报告
                                        Message msg = new Message();
                                        msg.what = KEY_NONE_STATUS_HAS_TAG_NONE_REPORT;
                                        mUpdateUI.sendMessage(msg);
                                    } else {
                                        //有报告
                                        AccessData.writeReport(getActivity(), reportInfo.toString());
                                        Message msg = new Message();
                                        msg.what = KEY_NONE_STATUS_HAS_TAG_HAS_REPORT;
                                        mUpdateUI.sendMessage(msg);
                                    }
                                }
                            } else {
                                mUpdateReport.setEnabled(true);
                                mViewReport.setEnabled(true);
                                mProgressBar.setVisibility(View.INVISIBLE);
                            }
                        }

                    }
                },
                mAppKey, mAuthId, mDeviceId, mLoginName, mPassword, mEffectDay, mTimeStamp);
        mNetManager.getReqMgr().addRequest(request);
    }

    /**
     * Used when the second step reports existing credit info. Keys 8 and 9 mirror 4 and 5,
     * including saving the report for 9, but any applyForTime other than "0" posts key 10 and does
     * not save the report.
     */
    private void ReportCreatedTologinTalkCredit() {
        Request request = RequestReportFactory.createDoLoginCreditByLoginName(
                new RequestCallback() {
                    @Override
                    public void onRequestCallback(Request request, byte[] data) {
                        if (request.isTimeout()) {
                            Message msg = new Message();
                            msg.what = KEY_LOGIN_TALK_CREDIT_VERIFY_TIME_OUT;
                            mUpdateUI.sendMessage(msg);
                        } else {
                            ResponseCreateReportData response = new ResponseCreateReportData();
                            response.parseResponse(data);

                            if (response.isSuccess()) {
                                JSONObject obj = response.getData();
                                String sysDate = "0";
                                JSONObject reportInfo = null;
                                try {
                                    sysDate = obj.getString("applyForTime");
                                    reportInfo = obj.getJSONObject("report");

                                } catch (JSONException e1) {
                                }
                                if (sysDate.equals("0")) {
                                    if (reportInfo == null) {
                                        //没有报告
                                        Message msg = new Message();
                                        msg.what = KEY_HAS_STATUS_NONE_TAG_NONE_REPORT;
                                        mUpdateUI.sendMessage(msg);
                                    } else {
                                        //有报告
                                        AccessData.writeReport(getActivity(), reportInfo.toString());
                                        Message msg = new Message();
                                        msg.what = KEY_HAS_STATUS_NONE_TAG_HAS_REPORT;
                                        mUpdateUI.sendMessage(msg);
                                    }
                                } else {
                                    Message msg = new Message();
                                    msg.what = KEY_HAS_STATUS_HAS_TAG;
                                    mUpdateUI.sendMessage(msg);
                                }
                            } else {
                                mUpdateReport.setEnabled(true);
                                mViewReport.setEnabled(true);
                                mProgressBar.setVisibility(View.INVISIBLE);
                            }
                        }

                    }
                },
                mAppKey, mAuthId, mDeviceId, mLoginName, mPassword, mEffectDay, mTimeStamp);
        mNetManager.getReqMgr().addRequest(request);
    }

    /**
     * 修改失败时间
     */
    private void updateApplyForTime() {
        // Sends the credentials and mParamNum ("0"). A timeout posts 12, success posts 13, and any
        // other reply posts 14. It is only reached from mConfirmListener with mType 6 or 7, and
        // the success branch needs that mType to choose the next screen.
        Request request = RequestReportFactory.createUpdateApplyForTime(new RequestCallback() {
            @Override
            public void onRequestCallback(Request request, byte[] data) {
                if (request.isTimeout()) {
                    Message msg = new Message();
                    msg.what = KEY_UPDATE_APPLY_FOR_TIME_TIME_OUT;
                    mUpdateUI.sendMessage(msg);
                } else {
                    ResponseCreateReportData response = new ResponseCreateReportData();
                    response.parseResponse(data);
                    if (response.isSuccess()) {
                        //成功
                        Message msg = new Message();
                        msg.what = KEY_UPDATE_APPLY_FOR_TIME_SUCCESS;
                        mUpdateUI.sendMessage(msg);
                    } else {
                        //失败
                        Message msg = new Message();
                        msg.what = KEY_UPDATE_APPLY_FOR_TIME_FAIL;
                        mUpdateUI.sendMessage(msg);
                    }
                }
            }
        }, mAppKey, mAuthId, mDeviceId, mLoginName, mParamNum);
        mNetManager.getReqMgr().addRequest(request);
    }

    /**
     * Builds the one listener shared by every hint that needs a follow-up. Nothing happens unless
     * isFinishPage is true; then it dispatches on mType. Keys 4 and 8 go to the no-report screen,
     * 5 and 9 to the report-old screen, 6 and 7 start updateApplyForTime with the controls locked,
     * 15 goes to the report-creating screen, and any other value does nothing.
     */
    private void onConfirmCallback() {
        mConfirmListener = new DialogHintFragment.OnConfirmListener() {
            @Override
            public void onConfirm() {
                if (isFinishPage) {
                    switch (mType) {
                        case KEY_NONE_STATUS_NONE_TAG_NONE_REPORT:
                            AccessData.writeReportStatus(getActivity(), AccessData.ReportStatus.LOGGED_NONE_REPORT);
                            ((MainActivity) getActivity()).replaceNoneReportStatusFragment();
                            break;
                        case KEY_NONE_STATUS_NONE_TAG_HAS_REPORT:
                            AccessData.writeReportStatus(getActivity(), AccessData.ReportStatus.LOGGED_REPORT_OLD);
                            ((MainActivity) getActivity()).replaceReportOldStatusFragment();
                            break;
                        case KEY_NONE_STATUS_HAS_TAG_NONE_REPORT:
                            // Keys 6 and 7 do not navigate here. The controls stay locked until
                            // the handler receives key 12, 13 or 14 from the queued request.
                            updateApplyForTime();
                            mProgressBar.setVisibility(View.VISIBLE);
                            mUpdateReport.setEnabled(false);
                            mViewReport.setEnabled(false);
                            break;
                        case KEY_NONE_STATUS_HAS_TAG_HAS_REPORT:
                            updateApplyForTime();
                            mProgressBar.setVisibility(View.VISIBLE);
                            mUpdateReport.setEnabled(false);
                            mViewReport.setEnabled(false);
                            break;
                        case KEY_HAS_STATUS_NONE_TAG_NONE_REPORT:
                            AccessData.writeReportStatus(getActivity(), AccessData.ReportStatus.LOGGED_NONE_REPORT);
                            ((MainActivity) getActivity()).replaceNoneReportStatusFragment();
                            break;
                        case KEY_HAS_STATUS_NONE_TAG_HAS_REPORT:
                            AccessData.writeReportStatus(getActivity(), AccessData.ReportStatus.LOGGED_REPORT_OLD);
                            ((MainActivity) getActivity()).replaceReportOldStatusFragment();
                            break;
                        case KEY_BEING_PROCESSED:
                            AccessData.writeReportStatus(getActivity(), AccessData.ReportStatus.LOGGED_REPORT_CREATING);
                            ((MainActivity) getActivity()).replaceReportCreatingStatusFragment();
                            break;
                        default:
                            break;
                    }

                }
            }
        };
    }

    /**
     * Turns each posted key into a status write plus navigation, a hint dialog, or just a control
     * reset, always on the main thread.
     */
    private final class UpdateUIHandler extends Handler {
        public UpdateUIHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Every message, timeouts included, first re-enables both buttons and hides the
            // spinner, so every posted key ends the busy state before the branch runs.
            mUpdateReport.setEnabled(true);
            mViewReport.setEnabled(true);
            mProgressBar.setVisibility(View.INVISIBLE);
            switch (msg.what) {
                // Keys 0 and 3 stop after that reset, and the user stays on this screen.
                case KEY_LOGIN_TALK_CREDIT_TIME_OUT:
                    break;
                case KEY_NONE_TAG_NONE_REPORT:
                    AccessData.writeReportStatus(getActivity(), AccessData.ReportStatus.LOGGED_NONE_REPORT);
                    ((MainActivity) getActivity()).replaceNoneReportStatusFragment();
                    break;
                case KEY_NONE_TAG_HAS_REPORT:
                    AccessData.writeReportStatus(getActivity(), AccessData.ReportStatus.LOGGED_REPORT_OLD);
                    ((MainActivity) getActivity()).replaceReportOldStatusFragment();
                    break;
                case KEY_HAS_TAG:
                    break;
                // Keys 4 to 9 do not navigate yet. They record the key in mType and set
                // isFinishPage, so mConfirmListener acts only when the user confirms. Keys 4 and 5
                // use the overdue text, 6 and 7 the fail text, and 8 and 9 the status-change text.
                case KEY_NONE_STATUS_NONE_TAG_NONE_REPORT:
                    mType = KEY_NONE_STATUS_NONE_TAG_NONE_REPORT;
                    isFinishPage = true;
                    DialogHintFragment.newInstance(getString(R.string.kc_pcr_title), getString(R.string.kc_pcr_currently_apply_for_overdue)).setOnConfirmListener(mConfirmListener).show(getFragmentManager(), null);
                    break;
                case KEY_NONE_STATUS_NONE_TAG_HAS_REPORT:
                    mType = KEY_NONE_STATUS_NONE_TAG_HAS_REPORT;
                    isFinishPage = true;
                    DialogHintFragment.newInstance(getString(R.string.kc_pcr_title), getString(R.string.kc_pcr_currently_apply_for_overdue)).setOnConfirmListener(mConfirmListener).show(getFragmentManager(), null);
                    break;
                case KEY_NONE_STATUS_HAS_TAG_NONE_REPORT:
                    //做修改失败时间操作
                    mType = KEY_NONE_STATUS_HAS_TAG_NONE_REPORT;
                    isFinishPage = true;
                    DialogHintFragment.newInstance(getString(R.string.kc_pcr_title), getString(R.string.kc_pcr_currently_apply_for_fail)).setOnConfirmListener(mConfirmListener).show(getFragmentManager(), null);
                    break;
                case KEY_NONE_STATUS_HAS_TAG_HAS_REPORT:
                    //做修改失败时间操作
                    mType = KEY_NONE_STATUS_HAS_TAG_HAS_REPORT;
                    isFinishPage = true;
                    DialogHintFragment.newInstance(getString(R.string.kc_pcr_title), getString(R.string.kc_pcr_currently_apply_for_fail)).setOnConfirmListener(mConfirmListener).show(getFragmentManager(), null);
                    break;
                case KEY_HAS_STATUS_NONE_TAG_NONE_REPORT:
                    mType = KEY_HAS_STATUS_NONE_TAG_NONE_REPORT;
                    isFinishPage = true;
                    DialogHintFragment.newInstance(getString(R.string.kc_pcr_title), getString(R.string.kc_pcr_status_change)).setOnConfirmListener(mConfirmListener).show(getFragmentManager(), null);
                    break;
                case KEY_HAS_STATUS_NONE_TAG_HAS_REPORT:
                    mType = KEY_HAS_STATUS_NONE_TAG_HAS_REPORT;
                    isFinishPage = true;
                    DialogHintFragment.newInstance(getString(R.string.kc_pcr_title), getString(R.string.kc_pcr_status_change)).setOnConfirmListener(mConfirmListener).show(getFragmentManager(), null);
                    break;
                // Key 10 is the one outcome of the view path that moves on without a dialog:
                // status LOGGED_REPORT_CREATED, then the authentication code screen.
                case KEY_HAS_STATUS_HAS_TAG:
                    AccessData.writeReportStatus(getActivity(), AccessData.ReportStatus.LOGGED_REPORT_CREATED);
                    ((MainActivity) getActivity()).replaceAuthenticationCode(true);
                    break;
                // Key 11 comes from either verify-path login variant timing out. It only informs
                // the user, and the buttons are already re-enabled, so they can retry.
                case KEY_LOGIN_TALK_CREDIT_VERIFY_TIME_OUT:
                    DialogHintFragment.newInstance(getString(R.string.kc_pcr_title), getString(R.string.kc_pcr_verify_time_out)).show(getFragmentManager(), null);
                    break;
                case KEY_UPDATE_APPLY_FOR_TIME_TIME_OUT:
                    DialogHintFragment.newInstance(getString(R.string.kc_pcr_title), getString(R.string.kc_pcr_update_apply_for_time_out)).show(getFragmentManager(), null);
                    break;
                // The destination depends on the mType that started the request: 6 leads to
                // LOGGED_NONE_REPORT and the no-report screen, 7 to LOGGED_REPORT_OLD and the
                // report-old screen. With any other mType only the control reset happens.
                case KEY_UPDATE_APPLY_FOR_TIME_SUCCESS:
                    if (mType == KEY_NONE_STATUS_HAS_TAG_NONE_REPORT) {
                        //跳转没有报告界面
                        AccessData.writeReportStatus(getActivity(), AccessData.ReportStatus.LOGGED_NONE_REPORT);
                        ((MainActivity) getActivity()).replaceNoneReportStatusFragment();
                    }
                    if (mType == KEY_NONE_STATUS_HAS_TAG_HAS_REPORT) {
                        AccessData.writeReportStatus(getActivity(), AccessData.ReportStatus.LOGGED_REPORT_OLD);
                        ((MainActivity) getActivity()).replaceReportOldStatusFragment();
                    }
                    break;
                case KEY_UPDATE_APPLY_FOR_TIME_FAIL:
                    DialogHintFragment.newInstance(getString(R.string.kc_pcr_title), getString(R.string.kc_pcr_update_apply_for_time_fail)).show(getFragmentManager(), null);
                    break;
                // Any what value not listed above is treated as no report: the status is written
                // as LOGGED_NONE_REPORT and the no-report screen is shown.
                default:
                    AccessData.writeReportStatus(getActivity(), AccessData.ReportStatus.LOGGED_NONE_REPORT);
                    ((MainActivity) getActivity()).replaceNoneReportStatusFragment();
                    break;
            }
        }
    }
}
