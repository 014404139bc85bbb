/*
 * Shows the logged-in user's name and masked ID number while a credit report is being created, and
 * turns the credit service's answers into screen changes. When the view is created it sends one
 * credit login request. The "view schedule" button opens a verify dialog, then makes two chained
 * calls through PersonalCreditReportRequester, then sends a second credit login request. Each
 * network callback reduces its result to an integer code and posts it to UpdateUIHandler on the
 * main looper. The handler writes the report status through AccessData and asks MainActivity to
 * swap fragments. mType and isFinishPage are shared between the handler, the confirm listener
 * built in onConfirmCallback, and the update-apply-time success branch.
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

public class LoggedStatusReportCreatingFragment extends Fragment {

    private static final String REMOVE_APPLY_FOR_TIME = "0";
    /**
     * Cancellation tags for the two requester calls made in nextCheck. onDestroy cancels both by
     * these tags. Prefixing the class name gives values such as "<fully qualified class
     * name>.APPLY_FOR_CREDIT_FIRST", so they stay apart from tags used by other classes.
     */
    private static final String ARG_KEY_APPLY_FOR_CREDIT_FIRST = LoggedStatusReportCreatingFragment.class.getName() + ".APPLY_FOR_CREDIT_FIRST";
    private static final String ARG_KEY_APPLY_FOR_CREDIT_TWO = LoggedStatusReportCreatingFragment.class.getName() + ".APPLY_FOR_CREDIT_TWO";
    /**
     * Message codes posted to UpdateUIHandler; the values 0 to 14 are all distinct and each has
     * its own case in handleMessage. NONE_STATUS codes are posted by noneReportTologinTalkCredit
     * and HAS_STATUS codes by ReportCreatedTologinTalkCredit. The UPDATE codes come from
     * updateApplyForTime.
     */
    private static final int KEY_UPDATE_APPLY_FOR_TIME_TIME_OUT = 0;
    private static final int KEY_UPDATE_APPLY_FOR_TIME_SUCCESS = 1;
    private static final int KEY_UPDATE_APPLY_FOR_TIME_FAIL = 2;
    private static final int KEY_LOGIN_TALK_CREDIT_TIME_OUT = 3;
    private static final int KEY_NONE_STATUS_NONE_TAG_NONE_REPORT = 4;
    private static final int KEY_NONE_STATUS_NONE_TAG_HAS_REPORT = 5;
    private static final int KEY_NONE_STATUS_HAS_TAG_NONE_REPORT = 6;
    private static final int KEY_NONE_STATUS_HAS_TAG_HAS_REPORT = 7;
    private static final int KEY_HAS_STATUS_NONE_TAG_NONE_REPORT = 8;
    private static final int KEY_HAS_STATUS_NONE_TAG_HAS_REPORT = 9;
    private static final int KEY_HAS_STATUS_HAS_TAG = 10;
    private static final int KEY_INIT_LOGIN_TALK_CREDIT_TIME_OUT = 11;
    /**
     * KEY_HAS_TAG is posted on a timeout in noneReportTologinTalkCredit and on two outcomes of
     * loginTalkCredit. The handler only resets the progress bar and the button for it.
     */
    private static final int KEY_HAS_TAG = 12;
    private static final int KEY_NONE_TAG_HAS_REPORT = 13;
    private static final int KEY_NONE_TAG_NONE_REPORT = 14;
    /**
     * View references filled in onCreateView. They are valid only between onCreateView and the
     * view's destruction.
     */
    private Header mHeader;
    private TextView mNameView;
    private TextView mIdNumberView;
    private Button mViewSchedule;
    private Button mLogout;
    private ProgressBar mProgressBar;

    /**
     * Credentials and identity values read once in onCreate and passed unchanged to every request
     * this fragment sends.
     */
    private String mAppKey;
    private String mAuthId;
    private String mDeviceId;
    private String mName;
    /**
     * After onCreate this holds the output of Tools.hideText rather than the stored ID number.
     * Both initValue and the request built in login() use that stored output.
     */
    private String mIdNumber;
    private String mLoginName;
    /**
     * Fixed at "0" in onCreate and sent only by updateApplyForTime.
     */
    private String mParamNum;
    private String mPassword;
    private int mEffectDay;
    private String mTimeStamp;
    /**
     * isFinishPage and mType are written together by handleMessage for codes 4 to 9 and read by
     * the onConfirmCallback listener and by the KEY_UPDATE_APPLY_FOR_TIME_SUCCESS case. No shown
     * code resets isFinishPage to false once it is set.
     */
    private boolean isFinishPage = false;
    private int mType;
    /**
     * Read from the engine singleton when the fragment object is constructed. A null or empty
     * value leaves the default button styling; any other value goes through Color.parseColor,
     * which throws IllegalArgumentException for a string it cannot parse.
     */
    private String color = PersonalCreditReportEngine.getInstance().getCustomColor();
    private NetManager mNetManager;
    /**
     * Bound to the main looper, so request callbacks can post results from any thread and views
     * are then touched on the UI thread.
     */
    private UpdateUIHandler mUpdateUI;
    private PersonalCreditReportRequester instance;
    private TextView mNameTitleView;
    private TextView mIdNumberTitleView;


    /**
     * Arguments are an empty Bundle; onCreate reads nothing from them.
     */
    public static LoggedStatusReportCreatingFragment newInstance() {
        LoggedStatusReportCreatingFragment fragment = new LoggedStatusReportCreatingFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

        }
        // All values are loaded here, before onViewCreated fires the first request, so each
        // request built later sees them already set.
        mAppKey = AccessData.readAppKey(getActivity());
        mAuthId = AccessData.readAuthId(getActivity());
        mDeviceId = Tools.getDeviceId(getActivity());
        mName = AccessLoginInfo.readRealName(getActivity());
        mIdNumber = AccessLoginInfo.readIdNumber(getActivity());
        // The raw ID number is overwritten by Tools.hideText with an argument of 4, and only that
        // result is kept in the field.
        mIdNumber =Tools.hideText(mIdNumber,4);
        mLoginName = AccessLoginInfo.readLoginName(getActivity());
        mParamNum = "0";
        mPassword = AccessLoginInfo.readPassword(getActivity());
        mEffectDay = PersonalCreditReportEngine.getInstance().getEffectDay();
        mTimeStamp = AccessData.readTimeStamp(getActivity());
        // The handler must exist before loginTalkCredit runs in onViewCreated, because that
        // request's callback posts to it.
        mUpdateUI = new UpdateUIHandler(Looper.getMainLooper());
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
        // Views are looked up right after inflation. Custom colour is applied only when the engine
        // supplied a non-empty colour string.
        View view = inflater.inflate(R.layout.kc_pcr_fragment_logged_status_report_creating, container, false);
        mHeader = (Header) view.findViewById(R.id.kc_pcr_header);
        mNameView = (TextView) view.findViewById(R.id.kc_pcr_name);
        mIdNumberView = (TextView) view.findViewById(R.id.kc_pcr_id_number);
        mNameTitleView = (TextView) view.findViewById(R.id.kc_pcr_name_title);
        mIdNumberTitleView = (TextView) view.findViewById(R.id.kc_pcr_id_number_title);
        mViewSchedule = (Button) view.findViewById(R.id.kc_pcr_view_schedule);
        mLogout = (Button) view.findViewById(R.id.kc_pcr_logout);
        mProgressBar = (ProgressBar) view.findViewById(R.id.kc_pcr_progressbar);
        if (!TextUtils.isEmpty(color)) {
            // The same colour fills the schedule button's background and colours the logout
            // button's text.
            mViewSchedule.setBackgroundColor(Color.parseColor(color));
            mLogout.setTextColor(Color.parseColor(color));
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The right header action opens help and the left one ends the whole report flow, both
        // through MainActivity. That requires the host activity to be MainActivity or the cast
        // fails.
        mHeader.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).replaceHelp();
            }
        });
        mHeader.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setHeaderLeftOnClick();
            }
        });
        // Views are filled and the activity's callback flags set before the initial credit login
        // request is sent. The confirm listener is then set up, and the buttons are wired last.
        initValue();
        setCallBack();
        //初始化的时候需要请求一次报告进行登录江湖征信
        loginTalkCredit();
        //弹出对话框的点击回调
        onConfirmCallback();
        mViewSchedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });
        mLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logout();
            }
        });
    }


    @Override
    public void onDestroy() {
        // Both requester calls are cancelled by tag, then the NetManager singleton is stopped, so
        // pending work is dropped when the fragment goes away.
        instance.cancel(ARG_KEY_APPLY_FOR_CREDIT_FIRST);
        instance.cancel(ARG_KEY_APPLY_FOR_CREDIT_TWO);
        mNetManager.stop();
        super.onDestroy();
    }

    /**
     * Ends the whole personal credit report flow through the host activity.
     */
    private void setHeaderLeftOnClick() {
        ((MainActivity) getActivity()).finishPersonalCreditReport();
    }

    /**
     * Picks the labels by what is stored. With a name, it shows the name and the masked ID. With
     * no name but an ID, it shows "***" and the ID. With neither, it retitles the first row with
     * the login-name label, blanks the second title and shows the login name. For example, an
     * empty name and an empty ID number show only the login name.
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
     * Tells MainActivity that a callback is expected, that the report is not ready, and that the
     * back type is KC_PCR_REPORT_CREATING.
     */
    private void setCallBack() {
        ((MainActivity) getActivity()).setIsCallBack(true);
        ((MainActivity) getActivity()).setIsReportOk(false);
        ((MainActivity) getActivity()).setBackType(PersonalCreditReportListener.BackType.KC_PCR_REPORT_CREATING);
    }

    /**
     * Asks for confirmation first. On confirm it clears the back stack, stores LOGOUT as the
     * report status, returns to the main fragment and resets the stored timestamp to "0".
     */
    private void logout() {
        DialogLogoutFragment dialogLogoutFragment = DialogLogoutFragment.newInstance();
        dialogLogoutFragment.show(getFragmentManager(), null);
        dialogLogoutFragment.setOnConfirmListener(new DialogLogoutFragment.OnConfirmListener() {
            @Override
            public void onConfirm() {
                //清空back栈的实例对象
                ((MainActivity) getActivity()).popAllStackFragment();
                //注销用户
                AccessData.writeReportStatus(getActivity(),AccessData.ReportStatus.LOGOUT);
                ((MainActivity) getActivity()).replaceMainFragment();
                AccessData.writeTimeStamp(getActivity(),"0");
            }
        });

    }

    /**
     * Opens the verify dialog. When its listener reports isLogging as true, the button is locked,
     * progress is shown and nextCheck starts the apply chain. Otherwise the dialog's message is
     * shown in a hint whose confirm action depends on the type the verify dialog returned.
     */
    private void login() {
        DialogVerifyFragment dialogVerifyFragment = DialogVerifyFragment.newInstance();
        dialogVerifyFragment.show(getFragmentManager(), null);
        dialogVerifyFragment.setOnLoggedListener(new DialogVerifyFragment.OnLoggedListener() {
            @Override
            public void onLoging(boolean isLogging, String message, int type) {
                if (isLogging) {
                    mViewSchedule.setEnabled(false);
                    mProgressBar.setVisibility(View.VISIBLE);
                    nextCheck();
                } else {
                    DialogHintFragment dialogHintFragment = DialogHintFragment.newInstance(getString(R.string.kc_pcr_title), message);
                    dialogHintFragment.setOnConfirmListener(new DialogHintFragment.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            // For type 26, an update request is queued using the masked ID, an
                            // empty string and "1".
                            if (type == 26) {
                                Request request = RequestReportFactory.createUpdatelogaff(new RequestCallback() {
                                    @Override
                                    public void onRequestCallback(Request request, byte[] response) {
                                        ResponseCreateReportData data = new ResponseCreateReportData();
                                        data.parseResponse(response);
                                        if (data.isSuccess()) {
                                            int success = data.getData().optInt("success");
                                        }
                                    }
                                }, mAppKey, mAuthId, mDeviceId, mIdNumber, "", "1");
                                NetManager.getInstance().getReqMgr().addRequest(request);
                            }
                            // For type 1, confirming runs the same sequence as logout(): clear the
                            // stack, store LOGOUT, show the main fragment and reset the timestamp.
                            if (type == 1) {
                                //清空back栈的实例对象
                                ((MainActivity) getActivity()).popAllStackFragment();
                                //注销用户
                                AccessData.writeReportStatus(getActivity(),AccessData.ReportStatus.LOGOUT);
                                ((MainActivity) getActivity()).replaceMainFragment();
                                AccessData.writeTimeStamp(getActivity(),"0");
                            }
                        }
                    });
                    dialogHintFragment.show(getFragmentManager(), null);
                }
            }
        });
    }

    //查看排期,进行下一步接口的调用
    private void nextCheck() {
        // First step of the chain. On success it forwards the message, type and paramNum it
        // received straight into the second step, tagged so onDestroy can cancel it.
        instance.applyForCreditInfoFirst(new ApplyForCreditInfoFirstListener() {
            @Override
            public void onRequestingSucceed(String message, String type, String paramNum) {
                instance.applyForCreditInfoSecond(new ApplyForCreditInfoSecondListener() {
                    @Override
                    public void onRequestingSucceed(String orderNo, String message, String[] util, String[] num
                            , String[] totalNum, String[] dataNo, String[] money, String[] month, String[] flag) {
                        // The second step succeeded, so the account is checked again with the
                        // mapping for a user who had no report status yet.
                        noneReportTologinTalkCredit();

                    }

                    @Override
                    public void onRequestingFail(int code) {
                        // Any failure of the second step unlocks the button and shows the generic
                        // request-error hint.
                        mProgressBar.setVisibility(View.INVISIBLE);
                        mViewSchedule.setEnabled(true);
                        DialogHintFragment dialogHintFragment = DialogHintFragment.newInstance(getString(R.string.kc_pcr_title), getString(R.string.kc_pcr_request_error));
                        dialogHintFragment.show(getFragmentManager(), null);
                    }

                    @Override
                    public void onExisteCreditInfo(String message, String type, String paramNum) {
                        //跳转到待生成新的报告状态
                        ReportCreatedTologinTalkCredit();
                    }

                }, message, type, paramNum, ARG_KEY_APPLY_FOR_CREDIT_TWO);
            }

            @Override
            public void onRequestingFail(int code) {
                mProgressBar.setVisibility(View.INVISIBLE);
                mViewSchedule.setEnabled(true);
                if (code == 5) {
                    ((MainActivity) getActivity()).replaceApplyForCreditInfoResultFragment(true);
                } else {
                    DialogHintFragment dialogHintFragment = DialogHintFragment.newInstance(getString(R.string.kc_pcr_title), getString(R.string.kc_pcr_request_error));
                    dialogHintFragment.show(getFragmentManager(), null);
                }
            }
        }, ARG_KEY_APPLY_FOR_CREDIT_FIRST);
    }

    //判断是否有排期的请求回调
    private void noneReportTologinTalkCredit() {
        Request request = RequestReportFactory.createDoLoginCreditByLoginName(
                new RequestCallback() {
                    @Override
                    public void onRequestCallback(Request request, byte[] response) {

                        if (request.isTimeout()) {
                            //表示请求超时了
                            Message msg = new Message();
                            msg.what = KEY_HAS_TAG;
                            mUpdateUI.sendMessage(msg);

                        } else {
                            //表示请求成功
                            ResponseCreateReportData data = new ResponseCreateReportData();
                            data.parseResponse(response);
                            // A response that parses as unsuccessful posts nothing. The progress
                            // bar and the button are reset directly inside the callback instead of
                            // through the handler.
                            if (data.isSuccess()) {
                                JSONObject jsonObject = data.getData();
                                String applyForTime = "0";
                                JSONObject report = null;
                                // Both fields are read in one try block. If "applyForTime" is
                                // missing, the exception also skips the report read, so
                                // applyForTime stays "0" and report stays null even when a report
                                // exists. For example, {"applyForTime":"0"} with no report makes
                                // getJSONObject throw, report stays null, and code 4 is posted.
                                try {
                                    applyForTime = jsonObject.getString("applyForTime");
                                    report = jsonObject.getJSONObject("report");
                                } catch (JSONException e) {
                                }
                                if (applyForTime.equals("0")) {
                                    //表明当前没有排期

                                    if (report == null) {
                                        //表示当前无报告
                                        Message msg = new Message();
                                        msg.what = KEY_NONE_STATUS_NONE_TAG_NONE_REPORT;
                                        mUpdateUI.sendMessage(msg);
                                    } else {
                                        //表示当前有报告
                                        AccessData.writeReport(getActivity(), report.toString());
                                        Message msg = new Message();
                                        msg.what = KEY_NONE_STATUS_NONE_TAG_HAS_REPORT;
                                        mUpdateUI.sendMessage(msg);
                                    }

                                } else {
                                    //表明当前此用户已经被标记了
                                    if (report == null) {
                                        //表示当前无报告
                                        Message msg = new Message();
                                        msg.what = KEY_NONE_STATUS_HAS_TAG_NONE_REPORT;
                                        mUpdateUI.sendMessage(msg);
                                    } else {
                                        //表示当前有报告
                                        AccessData.writeReport(getActivity(), report.toString());
                                        Message msg = new Message();
                                        msg.what = KEY_NONE_STATUS_HAS_TAG_HAS_REPORT;
                                        mUpdateUI.sendMessage(msg);
                                    }
                                }
                            } else {
                                //表示失败需要隐藏进度条，跟放开查看排期的按钮
                                mProgressBar.setVisibility(View.INVISIBLE);
                                mViewSchedule.setEnabled(true);
                            }
                        }
                    }
                }, mAppKey, mAuthId, mDeviceId,
                mLoginName, mPassword, mEffectDay, mTimeStamp);
        mNetManager.getReqMgr().addRequest(request);
    }

    //已经生成报告状态判断是否被标记
    private void ReportCreatedTologinTalkCredit() {
        Request request = RequestReportFactory.createDoLoginCreditByLoginName(
                new RequestCallback() {
                    @Override
                    public void onRequestCallback(Request request, byte[] response) {

                        if (request.isTimeout()) {
                            //表示请求超时了
                            Message msg = new Message();
                            msg.what = KEY_LOGIN_TALK_CREDIT_TIME_OUT;
                            mUpdateUI.sendMessage(msg);

                        } else {
                            //表示请求成功
                            ResponseCreateReportData data = new ResponseCreateReportData();
                            data.parseResponse(response);
                            if (data.isSuccess()) {
                                JSONObject jsonObject = data.getData();
                                String applyForTime = "0";
                                JSONObject report = null;
                                try {
                                    applyForTime = jsonObject.getString("applyForTime");
                                    report = jsonObject.getJSONObject("report");
                                } catch (JSONException e) {
                                }
                                // Only the literal string "0" counts as having no schedule. A
                                // missing field also falls here, because the default value stays
                                // "0".
                                if (applyForTime.equals("0")) {
                                    //表明当前没有排期

                                    if (report == null) {
                                        //表示当前无报告
                                        Message msg = new Message();
                                        msg.what = KEY_HAS_STATUS_NONE_TAG_NONE_REPORT;
                                        mUpdateUI.sendMessage(msg);
                                    } else {
                                        //表示当前有报告
                                        AccessData.writeReport(getActivity(), report.toString());
                                        Message msg = new Message();
                                        msg.what = KEY_HAS_STATUS_NONE_TAG_HAS_REPORT;
                                        mUpdateUI.sendMessage(msg);
                                    }

                                } else {
                                    //表明当前可被标记
                                    Message msg = new Message();
                                    msg.what = KEY_HAS_STATUS_HAS_TAG;
                                    mUpdateUI.sendMessage(msg);
                                }
                            }  else {
                                //表示失败需要隐藏进度条，跟放开查看排期的按钮
                                mProgressBar.setVisibility(View.INVISIBLE);
                                mViewSchedule.setEnabled(true);
                            }
                        }
                    }
                }, mAppKey, mAuthId, mDeviceId,
                mLoginName, mPassword, mEffectDay, mTimeStamp);
        mNetManager.getReqMgr().addRequest(request);
    }

    //初始化的时候需要请求一次报告进行登录江湖征信
    private void loginTalkCredit() {
        Request request = RequestReportFactory.createDoLoginCreditByLoginName(
                new RequestCallback() {
                    @Override
                    public void onRequestCallback(Request request, byte[] response) {

                        if (request.isTimeout()) {
                            //表示请求超时了
                            Message msg = new Message();
                            msg.what = KEY_INIT_LOGIN_TALK_CREDIT_TIME_OUT;
                            mUpdateUI.sendMessage(msg);

                        } else {
                            //表示请求成功
                            ResponseCreateReportData data = new ResponseCreateReportData();
                            data.parseResponse(response);
                            if (data.isSuccess()) {
                                JSONObject jsonObject = data.getData();
                                String applyForTime = "0";
                                JSONObject report = null;
                                try {
                                    applyForTime = jsonObject.getString("applyForTime");
                                    report = jsonObject.getJSONObject("report");
                                } catch (JSONException e) {
                                }
                                if (applyForTime.equals("0")) {
                                    //表明当前没有排期

                                    if (report == null) {
                                        //表示当前无报告
                                        Message msg = new Message();
                                        msg.what = KEY_HAS_TAG;
                                        mUpdateUI.sendMessage(msg);
                                    } else {
                                        //表示当前有报告
                                        AccessData.writeReport(getActivity(), report.toString());
                                        Message msg = new Message();
                                        msg.what = KEY_NONE_TAG_HAS_REPORT;
                                        mUpdateUI.sendMessage(msg);
                                    }

                                } else {
                                    //表明当前可被标记
                                    Message msg = new Message();
                                    msg.what = KEY_HAS_TAG;
                                    mUpdateUI.sendMessage(msg);
                                }
                            } else {
                                //表示失败需要隐藏进度条，跟放开查看排期的按钮
                                mProgressBar.setVisibility(View.INVISIBLE);
                                mViewSchedule.setEnabled(true);
                            }
                        }
                    }
                }, mAppKey, mAuthId, mDeviceId,
                mLoginName, mPassword, mEffectDay, mTimeStamp);
        mNetManager.getReqMgr().addRequest(request);
    }

    /**
     * Builds a hint dialog with empty title and message and sets its confirm listener. The
     * listener does nothing until handleMessage has set isFinishPage. After that, mType picks the
     * step: codes 4 and 8 store LOGGED_NONE_REPORT and show the no-report screen; 5 and 9 store
     * LOGGED_REPORT_OLD and show the old-report screen. Codes 6 and 7 send updateApplyForTime, and
     * any other mType does nothing.
     */
    private void onConfirmCallback() {
        DialogHintFragment dialogHintFragment = DialogHintFragment.newInstance("", "");
        dialogHintFragment.setOnConfirmListener(new DialogHintFragment.OnConfirmListener() {
            @Override
            public void onConfirm() {
                //若点击了确认的按钮，需要进行对应的跳转逻辑
                if (!isFinishPage) {
                    //不需要进行界面跳转
                    return;
                } else {
                    //需要进行界面跳转
                    switch (mType) {
                        case KEY_NONE_STATUS_NONE_TAG_NONE_REPORT:
                            //首状态无排期无报告：待查看派期
                            AccessData.writeReportStatus(getActivity(),AccessData.ReportStatus.LOGGED_NONE_REPORT);
                            ((MainActivity) getActivity()).replaceNoneReportStatusFragment();
                            break;
                        case KEY_NONE_STATUS_NONE_TAG_HAS_REPORT:
                            //首状态无排期有报告，待跳转旧报告
                            AccessData.writeReportStatus(getActivity(),AccessData.ReportStatus.LOGGED_REPORT_OLD);
                            ((MainActivity) getActivity()).replaceReportOldStatusFragment();
                            break;
                        case KEY_NONE_STATUS_HAS_TAG_NONE_REPORT:
                            //首状态有排期无报告 ，待更新时间
                            updateApplyForTime();
                            mProgressBar.setVisibility(View.VISIBLE);
                            mViewSchedule.setEnabled(false);
                            break;
                        case KEY_NONE_STATUS_HAS_TAG_HAS_REPORT:
                            //首状态有排期且有报告，待更新时间
                            updateApplyForTime();
                            mProgressBar.setVisibility(View.VISIBLE);
                            mViewSchedule.setEnabled(false);
                            break;
                        case KEY_HAS_STATUS_NONE_TAG_NONE_REPORT:
                            //查看排期中且无报告：待排期状态
                            AccessData.writeReportStatus(getActivity(),AccessData.ReportStatus.LOGGED_NONE_REPORT);
                            ((MainActivity) getActivity()).replaceNoneReportStatusFragment();
                            break;
                        case KEY_HAS_STATUS_NONE_TAG_HAS_REPORT:
                            //查看排期中且有报告，跳转到旧报告
                            AccessData.writeReportStatus(getActivity(),AccessData.ReportStatus.LOGGED_REPORT_OLD);
                            ((MainActivity) getActivity()).replaceReportOldStatusFragment();
                            break;
                    }
                }
            }
        });
    }

    /**
     * Sends the login name with mParamNum and posts exactly one code per response: 0 on timeout, 1
     * when the parsed response reports success, and 2 otherwise.
     */
    private void updateApplyForTime() {
        Request request = RequestReportFactory.createUpdateApplyForTime(
                new RequestCallback() {
                    @Override
                    public void onRequestCallback(Request request, byte[] response) {

                        if (request.isTimeout()) {
                            //表示请求超时了
                            Message msg = new Message();
                            msg.what = KEY_UPDATE_APPLY_FOR_TIME_TIME_OUT;
                            mUpdateUI.sendMessage(msg);

                        } else {
                            //表示请求成功
                            ResponseCreateReportData data = new ResponseCreateReportData();
                            data.parseResponse(response);
                            if (data.isSuccess()) {
                                Message msg = new Message();
                                msg.what = KEY_UPDATE_APPLY_FOR_TIME_SUCCESS;
                                mUpdateUI.sendMessage(msg);
                            } else {
                                Message msg = new Message();
                                msg.what = KEY_UPDATE_APPLY_FOR_TIME_FAIL;
                                mUpdateUI.sendMessage(msg);
                            }
                        }
                    }
                }, mAppKey, mAuthId, mDeviceId,
                mLoginName, mParamNum);
        mNetManager.getReqMgr().addRequest(request);
    }

    /**
     * Runs on the main looper. Each code goes to exactly one case, and shared state for the
     * confirm step is kept in the fragment's mType and isFinishPage.
     */
    private final class UpdateUIHandler extends Handler {

        public UpdateUIHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Drops the message when the fragment is detached or its activity is finishing, so a
            // late response never touches views or MainActivity after the screen is gone.
            if (getActivity() == null || getActivity().isFinishing()) return;
            // Every code that passes the guard first hides progress and unlocks the button,
            // including codes that then do nothing else.
            mProgressBar.setVisibility(View.INVISIBLE);
            mViewSchedule.setEnabled(true);
            String title = getString(R.string.kc_pcr_title);
            DialogHintFragment dialogHintFragment;
            switch (msg.what) {
                case KEY_UPDATE_APPLY_FOR_TIME_TIME_OUT:
                    //更新申请时间：无报告，请求超时。

                    dialogHintFragment = DialogHintFragment.newInstance(title, getString(R.string.kc_pcr_update_apply_for_time_out));
                    dialogHintFragment.show(getFragmentManager(), null);
                    break;
                // Only mType 6 or 7 navigates here. Code 6 goes to the no-report screen and code 7
                // to the old-report screen, and any other mType leaves the screen unchanged.
                case KEY_UPDATE_APPLY_FOR_TIME_SUCCESS:
                    //取消更新申请时间成功：无报告，成功
                    if (mType == KEY_NONE_STATUS_HAS_TAG_NONE_REPORT) {
                        //取消更新申请时间成功，需要跳转到待排期状态：无报告，成功
                        AccessData.writeReportStatus(getActivity(),AccessData.ReportStatus.LOGGED_NONE_REPORT);
                        ((MainActivity) getActivity()).replaceNoneReportStatusFragment();
                    }
                    if (mType == KEY_NONE_STATUS_HAS_TAG_HAS_REPORT) {
                        //取消更新申请时间成功，需要跳转到去旧状态：有报告，成功
                        AccessData.writeReportStatus(getActivity(),AccessData.ReportStatus.LOGGED_REPORT_OLD);
                        ((MainActivity) getActivity()).replaceReportOldStatusFragment();
                    }
                    break;
                case KEY_UPDATE_APPLY_FOR_TIME_FAIL:
                    //取消更新申请时间：无报告，失败
                    dialogHintFragment = DialogHintFragment.newInstance(title, getString(R.string.kc_pcr_update_apply_for_time_fail));
                    dialogHintFragment.show(getFragmentManager(), null);
                    break;
                case KEY_LOGIN_TALK_CREDIT_TIME_OUT:
                    //登录征信请求超时
                    dialogHintFragment = DialogHintFragment.newInstance(title, getString(R.string.kc_pcr_verify_time_out));
                    dialogHintFragment.show(getFragmentManager(), null);
                    break;
                // Codes 4 to 9 record their own value in mType and set isFinishPage before showing
                // a hint, so the confirm listener knows which transition to run. Codes 4 and 5
                // share the overdue text, 6 and 7 the fail text, and 8 and 9 the status-change
                // text.
                case KEY_NONE_STATUS_NONE_TAG_NONE_REPORT:
                    //无排期无报告：提示后待排期状态
                    mType = KEY_NONE_STATUS_NONE_TAG_NONE_REPORT;
                    isFinishPage = true;
                    dialogHintFragment = DialogHintFragment.newInstance(title, getString(R.string.kc_pcr_currently_apply_for_overdue));
                    dialogHintFragment.show(getFragmentManager(), null);
                    break;
                case KEY_NONE_STATUS_NONE_TAG_HAS_REPORT:
                    //无排期有报告：提示后待去旧状态
                    mType = KEY_NONE_STATUS_NONE_TAG_HAS_REPORT;
                    isFinishPage = true;
                    dialogHintFragment = DialogHintFragment.newInstance(title, getString(R.string.kc_pcr_currently_apply_for_overdue));
                    dialogHintFragment.show(getFragmentManager(), null);
                    break;
                case KEY_NONE_STATUS_HAS_TAG_NONE_REPORT:
                    //有排期无报告：提示后待更新时间
                    mType = KEY_NONE_STATUS_HAS_TAG_NONE_REPORT;
                    isFinishPage = true;
                    dialogHintFragment = DialogHintFragment.newInstance(title, getString(R.string.kc_pcr_currently_apply_for_fail));
                    dialogHintFragment.show(getFragmentManager(), null);
                    break;
                case KEY_NONE_STATUS_HAS_TAG_HAS_REPORT:
                    //有排期有报告：提示后待更新时间
                    mType = KEY_NONE_STATUS_HAS_TAG_HAS_REPORT;
                    isFinishPage = true;
                    dialogHintFragment = DialogHintFragment.newInstance(title, getString(R.string.kc_pcr_currently_apply_for_fail));
                    dialogHintFragment.show(getFragmentManager(), null);
                    break;
                case KEY_HAS_STATUS_NONE_TAG_NONE_REPORT:
                    //查看排期中且无报告：提示状态变化
                    mType = KEY_HAS_STATUS_NONE_TAG_NONE_REPORT;
                    isFinishPage = true;
                    dialogHintFragment = DialogHintFragment.newInstance(title, getString(R.string.kc_pcr_status_change));
                    dialogHintFragment.show(getFragmentManager(), null);
                    break;
                case KEY_HAS_STATUS_NONE_TAG_HAS_REPORT:
                    //查看排期中且有报告：提示状态变化
                    mType = KEY_HAS_STATUS_NONE_TAG_HAS_REPORT;
                    isFinishPage = true;
                    dialogHintFragment = DialogHintFragment.newInstance(title, getString(R.string.kc_pcr_status_change));
                    dialogHintFragment.show(getFragmentManager(), null);
                    break;
                // Goes straight to the authentication-code screen without a hint, after storing
                // LOGGED_REPORT_CREATED.
                case KEY_HAS_STATUS_HAS_TAG:
                    //可被标记：跳转到防标与排期界面
                    AccessData.writeReportStatus(getActivity(),AccessData.ReportStatus.LOGGED_REPORT_CREATED);
                    ((MainActivity) getActivity()).replaceAuthenticationCode(true);
                    break;
                // Timeout of the initial check and KEY_HAS_TAG keep the current screen; only the
                // reset above applies.
                case KEY_INIT_LOGIN_TALK_CREDIT_TIME_OUT:
                case KEY_HAS_TAG:
                    //无需处理
                    break;
                // Jumps straight to the old-report screen; by then loginTalkCredit has already
                // stored the report.
                case KEY_NONE_TAG_HAS_REPORT:
                    //无排期有报告：待去旧状态
                    AccessData.writeReportStatus(getActivity(),AccessData.ReportStatus.LOGGED_REPORT_OLD);
                    ((MainActivity) getActivity()).replaceReportOldStatusFragment();
                    break;
                // Stores LOGGED_NONE_REPORT and shows the no-report screen without a hint.
                case KEY_NONE_TAG_NONE_REPORT:
                    //无排期无报告：待排期状态
                    AccessData.writeReportStatus(getActivity(),AccessData.ReportStatus.LOGGED_NONE_REPORT);
                    ((MainActivity) getActivity()).replaceNoneReportStatusFragment();
                    break;
                // All values from 0 to 14 have their own case, so this is reached only by other
                // values. Those are treated as the no-report state.
                default:
                    AccessData.writeReportStatus(getActivity(),AccessData.ReportStatus.LOGGED_NONE_REPORT);
                    ((MainActivity) getActivity()).replaceNoneReportStatusFragment();
                    break;
            }
        }
    }

}
