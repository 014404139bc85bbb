/*
 * Runs the screen for a user who is logged in to the credit service but has no report. It shows
 * the stored name and masked ID number and checks the server status at once. When the user
 * confirms, it runs a two-step credit application and then a follow-up login. Each network
 * callback reports by posting a what-code to UpdateUIHandler on the main looper, and the handler
 * picks the MainActivity screen to swap in and the AccessData report status to store. Some
 * outcomes first show a status-change hint; mType and isFinishPage then carry the chosen
 * destination to the confirm listener registered in onConfirmCallback. The order is: onCreate
 * loads stored credentials, onViewCreated binds clicks and sends the first login, and then the
 * submit path runs login, nextCheck, one of the two follow-up login methods and, in some cases,
 * updateApplyForTime.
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
 * 已登录,无报告状态
 */
public class LoggedStatusNoneReportFragment extends Fragment {

    // 页面跳转标示: 初始登录超时
    private static final int KEY_INIT_LOGIN_TALK_CREDIT_TIME_OUT = 0;
    // 页面跳转标示: 没有分类标签
    private static final int KEY_NONE_TAG = 1;
    // 页面跳转标示: 有分类标签
    private static final int KEY_HAS_TAG = 2;
    // 页面跳转标示: 登录超时
    private static final int KEY_LOGIN_TALK_CREDIT_TIME_OUT = 3;
    // 页面跳转标示：状态为无状态；分类标签无标签；报告为无报告
    private static final int KEY_NONE_STATUS_NONE_TAG_NONE_REPORT = 4;
    // 页面跳转标示：状态为无状态；分类标签无标签；报告为有报告
    private static final int KEY_NONE_STATUS_NONE_TAG_HAS_REPORT = 5;
    // 页面跳转标示：状态为无状态；分类标签有标签；报告为无报告
    private static final int KEY_NONE_STATUS_HAS_TAG_NONE_REPORT = 6;
    // 页面跳转标示：状态为无状态；分类标签有标签；报告为有报告
    private static final int KEY_NONE_STATUS_HAS_TAG_HAS_REPORT = 7;
    // 页面跳转标示：状态为有状态；无标签；无报告
    private static final int KEY_HAS_STATUS_NONE_TAG_NONE_REPORT = 8;
    // 页面跳转标示：状态为有状态；无标签；报告为有报告
    private static final int KEY_HAS_STATUS_NONE_TAG_HAS_REPORT = 9;
    // 页面跳转标示：状态为有状态,分类标签为有标签
    private static final int KEY_HAS_STATUS_HAS_TAG = 10;
    // 页面跳转标示：更新请求时间超时
    private static final int KEY_UPDATE_APPLY_FOR_TIME_TIME_OUT = 11;
    // 页面跳转标示：更新请求时间成功
    private static final int KEY_UPDATE_APPLY_FOR_TIME_SUCCESS = 12;
    // 页面跳转标示：更新请求时间失败
    private static final int KEY_UPDATE_APPLY_FOR_TIME_FAIL = 13;
    // 状态改变之后的界面跳转标示
    private static final int KEY_BEING_PROCESSED = 14;

    // 第一步请求的标识（用于取消请求）
    private static final String ARG_KEY_APPLY_FOR_CREDIT_FIRST = LoggedStatusNoneReportFragment.class.getName() + ".APPLY_FOR_CREDIT_FIRST";
    // 第二步请求的标识（用于取消请求）
    private static final String ARG_KEY_APPLY_FOR_CREDIT_TWO = LoggedStatusNoneReportFragment.class.getName() + ".APPLY_FOR_CREDIT_TWO";
    /**
     * Copied into mParamNum in onCreate and sent as the last parameter of every applyForTime
     * update request.
     */
    private static final String REMOVE_APPLY_FOR_TIME ="0";

    /**
     * Posts UI work from network callbacks to the main thread. It is created in onCreate, so it
     * exists before onViewCreated sends the first request.
     */
    private UpdateUIHandler mUpdateUI;
    /**
     * Shared requester for the two-step credit application. Each step is tagged with one of the
     * ARG_KEY strings above so that onDestroy can cancel it by tag.
     */
    private PersonalCreditReportRequester instance;
    /**
     * Shared network manager whose request queue carries the login and update requests. It is
     * stopped in onDestroy.
     */
    private NetManager mNetManager;
    // 默认标题
    private Header mHeader;
    // 姓名(显示)
    private TextView mNameView;
    // 身份证号(显示)
    private TextView mIdNumberView;
    // "姓名"字样
    private TextView mNameTitleView;
    // "身份证号码"字样
    private TextView mIdNumberTitleView;
    // 确定
    private Button mSubmit;
    // 重新登录
    private Button mLogout;
    // 进度条
    private ProgressBar mProgressBar;

    // 姓名
    private String mName;
    // 身份证号(隐藏)
    private String mIdNumber;
    // 登录名
    private String mLoginName;
    // 信用密码
    private String mPassword;
    /**
     * Validity period in days, taken from the engine in onCreate and passed unchanged to every
     * login request.
     */
    private int mEffectDay;
    // 请求时间戳
    private String mTimeStamp;
    /**
     * Holds REMOVE_APPLY_FOR_TIME from onCreate onward. Nothing in this class changes it, so every
     * update sends the same value.
     */
    private String mParamNum;

    /**
     * The app key, auth id and device id are read once in onCreate and passed, in that order, to
     * every request factory call this screen makes.
     */
    private String mAppKey;
    private String mAuthId;
    private String mDeviceId;
    // 是否结束当前界面（状态变化时显示提示之后跳转页面）
    private boolean isFinishPage = false;
    // 点击确认之后的跳转类型
    private int mType;
    /**
     * Optional custom theme color read from the engine in the constructor. It is applied in
     * onCreateView only when it is not empty.
     */
    private String color;

    /**
     * Creates the fragment with an empty arguments bundle. All user data comes from AccessData,
     * AccessLoginInfo and the engine in onCreate, not from arguments.
     */
    public static LoggedStatusNoneReportFragment newInstance() {
        LoggedStatusNoneReportFragment fragment = new LoggedStatusNoneReportFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs whenever the fragment is instantiated, so the engine singleton must be able to return
     * its custom color at that point.
     */
    public LoggedStatusNoneReportFragment() {

        this.color = PersonalCreditReportEngine.getInstance().getCustomColor();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 读取保存的用户数据，用于验证信用密码
        mName = AccessLoginInfo.readRealName(getActivity());
        // The ID number is masked right after it is read, so only the masked form is kept.
        // initValue displays this masked value, and the type-26 update request in login sends it.
        mIdNumber = AccessLoginInfo.readIdNumber(getActivity());
        // 隐藏身份证号码
        mIdNumber = Tools.hideText(mIdNumber, 4);
        // These three credentials, along with the login name and password below, are the fixed
        // inputs of every request this screen sends.
        mAppKey = AccessData.readAppKey(getActivity());
        mAuthId = AccessData.readAuthId(getActivity());
        mDeviceId = Tools.getDeviceId(getActivity());
        mLoginName = AccessLoginInfo.readLoginName(getActivity());
        mParamNum = REMOVE_APPLY_FOR_TIME;
        // The stored login name and password are the credentials resent with each
        // createDoLoginCreditByLoginName request: the initial one and both follow-up logins.
        mPassword = AccessLoginInfo.readPassword(getActivity());
        // 获取请求信息的有效天
        mEffectDay = PersonalCreditReportEngine.getInstance().getEffectDay();
        // 获取时间戳并赋值
        mTimeStamp = AccessData.readTimeStamp(getActivity());
        // Bound to the main looper, so handleMessage runs on the UI thread whichever thread a
        // request callback arrives on.
        mUpdateUI = new UpdateUIHandler(Looper.getMainLooper());
        // 生成第一、第二步请求的单例
        instance = PersonalCreditReportRequester.getInstance();
        mNetManager = NetManager.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The views bound below are used by request callbacks and by the handler. They must exist
        // before onViewCreated queues the first login.
        View view = inflater.inflate(R.layout.kc_pcr_fragment_logged_status_none_report, container, false);
        // 绑定布局文件中的控件
        mHeader = (Header) view.findViewById(R.id.kc_pcr_header);
        // 姓名(显示)
        mNameView = (TextView) view.findViewById(R.id.kc_pcr_name);
        mIdNumberView = (TextView) view.findViewById(R.id.kc_pcr_id_number);
        // "姓名"字样
        mNameTitleView = (TextView) view.findViewById(R.id.kc_pcr_name_title);
        // "身份证号码"字样
        mIdNumberTitleView = (TextView) view.findViewById(R.id.kc_pcr_id_number_title);
        // 确定
        mSubmit = (Button) view.findViewById(R.id.kc_pcr_submit);
        // 重新登录
        mLogout = (Button) view.findViewById(R.id.kc_pcr_logout);
        //进度条
        mProgressBar = (ProgressBar) view.findViewById(R.id.kc_pcr_progressbar);

        // 如果引擎中的颜色值不为空，将此颜色赋值给组件
        if (!TextUtils.isEmpty(color)) {
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse. The
            // engine's color must therefore be a valid color string such as "#FF8800", or view
            // creation fails.
            mSubmit.setBackgroundColor(Color.parseColor(color));
            mLogout.setTextColor(Color.parseColor(color));
        }

        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Wires the header and buttons and starts the status check. initValue and setCallBack run
     * before loginTalkCredit, so the labels and the activity's callback state are set before any
     * reply can switch screens.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // 设置帮助界面的点击事件
        mHeader.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).replaceHelp();
            }
        });

        // 返回点击事件
        mHeader.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setHeaderLeftOnClick();
            }
        });

        // 给控件设置初始值
        initValue();

        // 设置回调方法参数
        setCallBack();

        // 登录征信账号
        loginTalkCredit();

        // 回调确认
        onConfirmCallback();

        // Logout asks for confirmation before leaving. Submit opens the verification dialog that
        // leads into nextCheck.
        mLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });

        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    /**
     * Cancels any pending first or second application step by the tags given in nextCheck, then
     * stops the network manager before the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        // 取消请求
        instance.cancel(ARG_KEY_APPLY_FOR_CREDIT_FIRST);
        instance.cancel(ARG_KEY_APPLY_FOR_CREDIT_TWO);
        mNetManager.stop();
        super.onDestroy();
    }

    /**
     * 返回点击事件
     */
    private void setHeaderLeftOnClick() {
        // 关闭这个界面
        ((MainActivity) getActivity()).finishPersonalCreditReport();
    }

    /**
     * 给控件设置初始值
     */
    private void initValue() {
        // 如果姓名不为空, 则显示真实姓名及隐藏后的身份证号码
        if (!TextUtils.isEmpty(mName)) {
            // There are three display cases. A stored real name shows the name and the masked ID.
            // No name but an ID shows the name as "***". With neither, the name row is relabelled
            // as the login name.
            mNameView.setText(mName);
            mIdNumberView.setText(mIdNumber);
        }// 姓名为空但身份证号码不为空，姓名显示为***
        else if (!TextUtils.isEmpty(mIdNumber)) {
            mNameView.setText("***");
            mIdNumberView.setText(mIdNumber);
        } // 姓名和身份证号码都为空，姓名一栏改为显示登录名
        else {
            // Reached when both stored values are empty. TextUtils.isEmpty treats null and ""
            // alike, so values that were never stored end up here too. The ID value field is left
            // untouched.
            mNameTitleView.setText(getResources().getString(R.string.kc_pcr_login_fragment_login_name));
            mIdNumberTitleView.setText("");
            mNameView.setText(mLoginName);
        }
    }

    /**
     * 设置回调方法参数
     */
    private void setCallBack() {
        // 设置需要回调
        ((MainActivity) getActivity()).setIsCallBack(true);
        // 是否生成报告，如果没有 为false
        ((MainActivity) getActivity()).setIsReportOk(false);
        // 设置回调的返回类型
        ((MainActivity) getActivity()).setBackType(PersonalCreditReportListener.BackType.KC_PCR_NONE_REPORT);
    }

    /**
     * 登出
     */
    private void logout() {
        // 显示重新登录对话框
        final DialogLogoutFragment dialogFragment = DialogLogoutFragment.newInstance();
        dialogFragment.show(getFragmentManager(), null);

        // On confirm, the whole credit-report back stack is cleared, the stored status becomes
        // LOGOUT, the main screen replaces this one and the stored timestamp is reset to "0". The
        // same four steps recur in login for failure types 1 and 26.
        dialogFragment.setOnConfirmListener(new DialogLogoutFragment.OnConfirmListener() {
            @Override
            public void onConfirm() {
                // 结束当前所有进入征信系统的步骤
                ((MainActivity) getActivity()).popAllStackFragment();
                // 存储现在征信系统的登录状态为未登录状态
                AccessData.writeReportStatus(getActivity(), AccessData.ReportStatus.LOGOUT);
                // 替换最外层主页
                ((MainActivity) getActivity()).replaceMainFragment();
                // 时间戳清空
                AccessData.writeTimeStamp(getActivity(), "0");
            }
        });
    }

    /**
     * 登录征信账号
     */
    private void loginTalkCredit() {
        // 生成登录账号请求
        Request request = RequestReportFactory.createDoLoginCreditByLoginName(new RequestCallback() {
            // Handles the first login's reply or timeout. It only classifies the result and posts
            // a what-code, and UpdateUIHandler makes any screen change.
            @Override
            public void onRequestCallback(Request req, byte[] response) {
                // 获得超时状态并判断
                if (req.isTimeout()) {
                    // A timeout posts the initial-login code, which the handler treats as nothing
                    // to do, so the user stays on this screen with submit enabled.
                    Message message = new Message();
                    message.what = KEY_INIT_LOGIN_TALK_CREDIT_TIME_OUT;
                    mUpdateUI.sendMessage(message);
                } else {
                    // 解析返回数据
                    final ResponseCreateReportData responseCreateReportData = new ResponseCreateReportData();
                    responseCreateReportData.parseResponse(response);
                    if (responseCreateReportData.isSuccess()) {
                        JSONObject jsonObject = responseCreateReportData.getData();
                        // Defaults to "0". getString throws JSONException when the key is missing,
                        // and the empty catch keeps the default, so a reply without applyForTime
                        // is handled like "0".
                        String applyForTime = "0";
                        try {
                            applyForTime = jsonObject.getString("applyForTime");
                        } catch (JSONException e) {
                        }
                        // For example, applyForTime "0" posts KEY_NONE_TAG and the screen stays.
                        // Any other value, such as a timestamp string, posts KEY_HAS_TAG, and the
                        // handler switches straight to the report-creating screen.
                        if (applyForTime.equals("0"))
                        {
                            Message message = new Message();
                            message.what = KEY_NONE_TAG;
                            mUpdateUI.sendMessage(message);
                        }
                        else
                        {
                            Message message = new Message();
                            message.what = KEY_HAS_TAG;
                            mUpdateUI.sendMessage(message);
                        }
                    }
                    // 请求失败
                    else {
                        // An unsuccessful reply posts no message. It only hides the progress bar
                        // and re-enables submit from within this callback.
                        mProgressBar.setVisibility(View.INVISIBLE);
                        mSubmit.setEnabled(true);
                    }
                }
            }
        }, mAppKey, mAuthId, mDeviceId, mLoginName, mPassword, mEffectDay, mTimeStamp);
        mNetManager.getReqMgr().addRequest(request);
    }

    /**
     * 弹窗验证密码
     */
    private void login() {
        // 显示验证密码对话框
        final DialogVerifyFragment dialogFragment = DialogVerifyFragment.newInstance();
        dialogFragment.show(getFragmentManager(), null);
        // On success, submit is disabled and the progress bar is shown while nextCheck runs. The
        // failure branches in nextCheck and UpdateUIHandler later restore them.
        dialogFragment.setOnLoggedListener(new DialogVerifyFragment.OnLoggedListener() {
            @Override
            public void onLoging(boolean success, String hint, final int type) {
                if (success) {
                    mSubmit.setEnabled(false);
                    mProgressBar.setVisibility(View.VISIBLE);
                    nextCheck();

                } else {
                    // 显示提示对话框，确定后根据类型回到主界面
                    DialogHintFragment.newInstance(getString(R.string.kc_pcr_title), hint).setOnConfirmListener(
                            new DialogHintFragment.OnConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    // Confirming the failure hint acts only for types 26 and 1;
                                    // any other type just closes the hint and leaves this screen
                                    // in place. Type 26 runs the logout steps and also sends an
                                    // update request with the masked ID number, an empty value and
                                    // "1".
                                    if(type==26)
                                    {
                                        // 结束当前所有进入征信系统的步骤
                                        ((MainActivity) getActivity()).popAllStackFragment();
                                        // 存储现在征信系统的登录状态为未登录状态
                                        AccessData.writeReportStatus(getActivity(), AccessData.ReportStatus.LOGOUT);
                                        // 替换最外层主页
                                        ((MainActivity) getActivity()).replaceMainFragment();
                                        // 时间戳清空
                                        AccessData.writeTimeStamp(getActivity(), "0");

                                        // Queued after this screen has already been replaced. Its
                                        // callback only parses the reply, so the reply does not
                                        // change what the user sees.
                                        Request request =  RequestReportFactory.createUpdatelogaff(new RequestCallback() {
                                            @Override
                                            public void onRequestCallback(Request request, byte[] response) {
                                                final ResponseCreateReportData responseCreateReportData = new ResponseCreateReportData();
                                                responseCreateReportData.parseResponse(response);
                                                if (responseCreateReportData.isSuccess()) {
                                                    JSONObject data = responseCreateReportData.getData();
                                                    int success = data.optInt("success");
                                                }
                                            }
                                        },mAppKey,mAuthId,mDeviceId,mIdNumber,"","1");
                                        NetManager.getInstance().getReqMgr().addRequest(request);
                                    }
                                    // Type 1 runs the same four logout steps as type 26 but sends
                                    // no extra request.
                                    if(type == 1)
                                    {
                                        // 结束当前所有进入征信系统的步骤
                                        ((MainActivity) getActivity()).popAllStackFragment();
                                        // 存储现在征信系统的登录状态为未登录状态
                                        AccessData.writeReportStatus(getActivity(), AccessData.ReportStatus.LOGOUT);
                                        // 替换最外层主页
                                        ((MainActivity) getActivity()).replaceMainFragment();
                                        // 时间戳清空
                                        AccessData.writeTimeStamp(getActivity(), "0");
                                    }
                                }
                            }).show(getFragmentManager(), null);
                }
            }
        });
    }

    /**
     * 两个征信接口调用
     */
    private void nextCheck() {
        // 调用第一步的接口
        instance.applyForCreditInfoFirst(new ApplyForCreditInfoFirstListener() {
            // The first step succeeded. Its transaction id, key and data go straight into the
            // second step, which is tagged so that onDestroy can cancel it.
            @Override
            public void onRequestingSucceed(String mTransID, String key, String data) {
                // 调用第二步的接口
                instance.applyForCreditInfoSecond(new ApplyForCreditInfoSecondListener() {
                    // The second step succeeded. The next screen is chosen from the follow-up
                    // login reply, not from the arguments passed here.
                    @Override
                    public void onRequestingSucceed(String dataNum, String Pioneers, String[] mlQryRlt, String[] mnQryRlt, String[] mlQryBadInfoA, String[] obligeeInfoA, String[] obligeeSubInfoA, String[] surety, String[] overdueDetails) {
                        noneReportTologinTalkCredit();
                    }

                    // Every second-step failure code gets the same generic error hint after the
                    // progress bar and submit button are restored.
                    @Override
                    public void onRequestingFail(int code) {
                        mProgressBar.setVisibility(View.INVISIBLE);
                        mSubmit.setEnabled(true);
                        DialogHintFragment.newInstance(getString(R.string.kc_pcr_title), getString(R.string.kc_pcr_request_error)).show(getFragmentManager(), null);
                    }

                    // The service reports that credit information already exists. The login reply
                    // is then read by ReportCreatedTologinTalkCredit, which maps to a different
                    // set of codes.
                    @Override
                    public void onExisteCreditInfo(String mTransID, String key, String data) {
                        ReportCreatedTologinTalkCredit();
                    }
                }, mTransID, key, data, ARG_KEY_APPLY_FOR_CREDIT_TWO);

            }

            @Override
            public void onRequestingFail(int code) {
                mProgressBar.setVisibility(View.INVISIBLE);
                mSubmit.setEnabled(true);
                // Code 5 shows the status-change hint with isFinishPage set and mType
                // KEY_BEING_PROCESSED. The onConfirmCallback listener maps that mType to storing
                // LOGGED_REPORT_CREATING and opening the report-creating screen. Other codes only
                // show the error hint.
                if(code == 5)
                {
                    // 点击确认之后的跳转类型
                    mType = KEY_BEING_PROCESSED;
                    // 点击确认之后是否关闭页面
                    isFinishPage=true;
                    DialogHintFragment.newInstance(getString(R.string.kc_pcr_title), getString(R.string.kc_pcr_status_change)).show(getFragmentManager(), null);
                }
                else {
                    DialogHintFragment.newInstance(getString(R.string.kc_pcr_title), getString(R.string.kc_pcr_request_error)).show(getFragmentManager(), null);
                }
            }
        }, ARG_KEY_APPLY_FOR_CREDIT_FIRST);
    }

    /**
     * 无报告时使用密码登录
     */
    private void noneReportTologinTalkCredit() {
        // 生成登录账号请求
        Request request = RequestReportFactory.createDoLoginCreditByLoginName(new RequestCallback() {
            // Sends the same login request as loginTalkCredit, after both application steps
            // succeed. Here the reply's applyForTime and effective fields select one of four
            // codes.
            @Override
            public void onRequestCallback(Request req, byte[] response) {
                // 获得超时状态并判断
                if (req.isTimeout()) {
                    Message message = new Message();
                    message.what = KEY_LOGIN_TALK_CREDIT_TIME_OUT;
                    mUpdateUI.sendMessage(message);
                } else {
                    // 解析返回数据
                    final ResponseCreateReportData responseCreateReportData = new ResponseCreateReportData();
                    responseCreateReportData.parseResponse(response);
                    if (responseCreateReportData.isSuccess()) {
                        // Unlike loginTalkCredit, this uses optString, so a missing applyForTime
                        // does not equal "0" and takes the has-value branch. The defaults survive
                        // only when reading the data throws, which the catch absorbs.
                        String effective = "";
                        String applyForTime = "0";
                        // Any effective value other than exactly "NO" counts as yes. "0" with NO
                        // opens the apply-for-credit screen. "0" with yes saves the report and
                        // hints toward the old-report screen. Another value with NO updates
                        // applyForTime directly. Another value with yes saves the report, hints,
                        // then updates.
                        JSONObject report = null;
                        try {
                            JSONObject data = responseCreateReportData.getData();
                             applyForTime = data.optString("applyForTime");
                            report = data.optJSONObject("report");
                            effective = data.optString("effective");

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // applyforTime:查询的时间戳:=0
                        if (applyForTime.equals("0")) {
                            // effective no
                            if (effective.equals("NO")) {
                                Message message = new Message();
                                message.what = KEY_NONE_STATUS_NONE_TAG_NONE_REPORT;
                                mUpdateUI.sendMessage(message);
                            }
                            // effective yes
                            else {
                                // 通过写文件的方式将报告传递至下一界面
                                if (report != null) {
                                    // The report is written before the message is posted, so the
                                    // screen reached after confirming can read it. A reply without
                                    // a report object still posts the has-report code.
                                    AccessData.writeReport(getActivity(), report.toString());
                                }
                                Message message = new Message();
                                message.what = KEY_NONE_STATUS_NONE_TAG_HAS_REPORT;
                                mUpdateUI.sendMessage(message);
                            }
                        }
                        // applyTime:查询的时间戳:有值
                        else {
                            // effective no
                            if (effective.equals("NO")) {
                                Message message = new Message();
                                message.what = KEY_NONE_STATUS_HAS_TAG_NONE_REPORT;
                                mUpdateUI.sendMessage(message);
                            }
                            // effective yes
                            else {
                                if (report != null) {
                                    AccessData.writeReport(getActivity(), report.toString());
                                }
                                Message message = new Message();
                                message.what = KEY_NONE_STATUS_HAS_TAG_HAS_REPORT;
                                mUpdateUI.sendMessage(message);
                            }
                        }
                    }
                    // 请求失败
                    else {
                        // No message is posted on an unsuccessful reply. The user stays here with
                        // submit re-enabled and sees no hint.
                        mProgressBar.setVisibility(View.INVISIBLE);
                        mSubmit.setEnabled(true);
                    }
                }
            }
        }, mAppKey, mAuthId, mDeviceId, mLoginName, mPassword, mEffectDay, mTimeStamp);
        mNetManager.getReqMgr().addRequest(request);
    }

    /**
     * 已存在征信信息时，尝试用密码登录
     */
    private void ReportCreatedTologinTalkCredit() {
        // 生成登录账号请求
        Request request = RequestReportFactory.createDoLoginCreditByLoginName(new RequestCallback() {
            // Sends the same login request, used when the second step reports existing credit
            // information. The reply maps to three codes instead of four.
            @Override
            public void onRequestCallback(Request req, byte[] response) {
                // 获得超时状态并判断
                if (req.isTimeout()) {
                    Message message = new Message();
                    message.what = KEY_LOGIN_TALK_CREDIT_TIME_OUT;
                    mUpdateUI.sendMessage(message);
                } else {
                    // 解析返回数据
                    final ResponseCreateReportData responseCreateReportData = new ResponseCreateReportData();
                    responseCreateReportData.parseResponse(response);
                    // "0" with NO posts KEY_NONE_STATUS_HAS_TAG_NONE_REPORT: update applyForTime,
                    // then the apply-for-credit screen. "0" with anything else posts
                    // KEY_HAS_STATUS_NONE_TAG_HAS_REPORT: hint, then the report-created screen.
                    // Any other applyForTime posts KEY_HAS_STATUS_HAS_TAG, whatever effective
                    // holds.
                    if (responseCreateReportData.isSuccess()) {
                        String effective = "";
                        String applyForTime = "0";
                        JSONObject report = null;
                        try {
                            JSONObject data = responseCreateReportData.getData();
                            applyForTime = data.optString("applyForTime");
                            report = data.optJSONObject("report");
                            effective = data.optString("effective");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // applyforTime:查询的时间戳:=0
                        if (applyForTime.equals("0")) {
                            // effective no
                            if (effective.equals("NO")) {
                                Message message = new Message();
                                message.what = KEY_NONE_STATUS_HAS_TAG_NONE_REPORT;
                                mUpdateUI.sendMessage(message);
                            }
                            // effective yes
                            else {
                                // 将报告存到本地文件中
                                if (report != null) {
                                    // Saved only on the effective path, so the report-created
                                    // screen opened after the hint can load it.
                                    AccessData.writeReport(getActivity(), report.toString());
                                }
                                Message message = new Message();
                                message.what = KEY_HAS_STATUS_NONE_TAG_HAS_REPORT;
                                mUpdateUI.sendMessage(message);
                            }
                        }
                        // applyTime:查询的时间戳:有值
                        else {
                                Message message = new Message();
                                message.what = KEY_HAS_STATUS_HAS_TAG;
                                mUpdateUI.sendMessage(message);
                        }
                    }
                    // 请求失败
                    else {
                        // Failure here also posts nothing. Only the progress bar and submit button
                        // are restored.
                        mProgressBar.setVisibility(View.INVISIBLE);
                        mSubmit.setEnabled(true);
                    }
                }
            }
        }, mAppKey, mAuthId, mDeviceId, mLoginName, mPassword, mEffectDay, mTimeStamp);
        mNetManager.getReqMgr().addRequest(request);
    }


    /**
     * 回调处理
     */
    private void onConfirmCallback() {
        // Registers a confirm listener on a hint instance built with an empty title and message.
        // The listener acts only when isFinishPage is true, and uses the mType set by the handler
        // or by nextCheck to pick the destination.
        DialogHintFragment.newInstance("", "").setOnConfirmListener(new DialogHintFragment.OnConfirmListener() {
            @Override
            public void onConfirm() {
                // 判断是否要关闭页面
                if(isFinishPage) {
                    // 判断跳转到哪个界面
                    switch (mType) {
                        // Both has-tag cases start the applyForTime update and show progress. The
                        // final screen is chosen later by the handler's
                        // KEY_UPDATE_APPLY_FOR_TIME_SUCCESS case, which reads the same mType.
                        case KEY_NONE_STATUS_HAS_TAG_NONE_REPORT:
                            // 更新applyForTime
                            updateApplyForTime();
                            // 显示进度条
                            mProgressBar.setVisibility(View.VISIBLE);
                            mSubmit.setEnabled(false);
                            break;
                        // Cases without an update step store the new report status before
                        // replacing the screen, so the stored status always matches the screen
                        // that follows.
                        case KEY_NONE_STATUS_NONE_TAG_HAS_REPORT:
                            // 保存当前状态
                            AccessData.writeReportStatus(getActivity(), AccessData.ReportStatus.LOGGED_REPORT_OLD);
                            ((MainActivity) getActivity()).replaceReportOldStatusFragment();
                            break;
                        case KEY_NONE_STATUS_HAS_TAG_HAS_REPORT:
                            // 更新applyForTime
                            updateApplyForTime();
                            // 显示进度条
                            mProgressBar.setVisibility(View.VISIBLE);
                            mSubmit.setEnabled(false);
                            break;
                        case KEY_HAS_STATUS_NONE_TAG_NONE_REPORT:
                            // 保存当前状态
                            AccessData.writeReportStatus(getActivity(), AccessData.ReportStatus.LOGGED_NONE_REPORT);
                            ((MainActivity) getActivity()).replaceNoneReportStatusFragment();
                            break;
                        case KEY_HAS_STATUS_NONE_TAG_HAS_REPORT:
                            // 保存当前状态
                            AccessData.writeReportStatus(getActivity(), AccessData.ReportStatus.LOGGED_REPORT_CREATED);
                            ((MainActivity) getActivity()).replaceReportCreatedStatusFragment();
                            break;
                        case KEY_BEING_PROCESSED:
                            // 保存当前状态
                            AccessData.writeReportStatus(getActivity(), AccessData.ReportStatus.LOGGED_REPORT_CREATING);
                            ((MainActivity) getActivity()).replaceReportCreatingStatusFragment();
                            break;
                        // Any other mType does nothing, including the field's initial 0.
                        default:
                            break;
                    }
                }
            }
        });
    }

     /**
      * 向服务器更新applyTime状态
      */
    private void updateApplyForTime()
    {
        // Posts exactly one of three codes: timeout, success or failure. The success case reads
        // mType to choose the next screen, so callers must set mType before calling this, as both
        // callers do.
        Request request = RequestReportFactory.createUpdateApplyForTime(new RequestCallback() {
            @Override
            public void onRequestCallback(Request req, byte[] response) {
                // 获得超时状态并判断
                if (req.isTimeout()) {
                    Message message = new Message();
                    message.what = KEY_UPDATE_APPLY_FOR_TIME_TIME_OUT;
                    mUpdateUI.sendMessage(message);
                } else {
                    // 解析返回数据
                    final ResponseCreateReportData responseCreateReportData = new ResponseCreateReportData();
                    responseCreateReportData.parseResponse(response);
                    if (responseCreateReportData.isSuccess()) {
                        Message message = new Message();
                        message.what = KEY_UPDATE_APPLY_FOR_TIME_SUCCESS;
                        mUpdateUI.sendMessage(message);
                    }
                    // 请求失败
                    else {
                        Message message = new Message();
                        message.what = KEY_UPDATE_APPLY_FOR_TIME_FAIL;
                        mUpdateUI.sendMessage(message);
                    }
                }
            }
        },mAppKey,mAuthId,mDeviceId,mLoginName,mParamNum);

        mNetManager.getReqMgr().addRequest(request);
    }

    /**
     * Handles every network outcome on the main thread. Messages carry only a what-code; any
     * payload, such as the report, has already been written to AccessData.
     */
    private final class UpdateUIHandler extends Handler {

        public UpdateUIHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // 如果页面关闭了，直接return
            if (getActivity() == null) {
                return;
            }
            if (getActivity().isFinishing()) {
                return;
            }

            // 关闭进度条
            mProgressBar.setVisibility(View.INVISIBLE);
            mSubmit.setEnabled(true);

            switch (msg.what) {
                // 初始login接口，请求超时或返回值：applyForTime：0，不做处理
                case KEY_INIT_LOGIN_TALK_CREDIT_TIME_OUT:
                case KEY_NONE_TAG:
                    break;

                // 初始login接口，返回值：applyForTime：有值
                case KEY_HAS_TAG:
                    // A pending application was found at startup. This stores
                    // LOGGED_REPORT_CREATING and swaps in the report-creating screen at once, with
                    // no hint.
                    AccessData.writeReportStatus(getActivity(), AccessData.ReportStatus.LOGGED_REPORT_CREATING);
                    ((MainActivity) getActivity()).replaceReportCreatingStatusFragment();
                    break;

                // 登录接口，请求超时
                case KEY_LOGIN_TALK_CREDIT_TIME_OUT:
                    DialogHintFragment.newInstance(getString(R.string.kc_pcr_title), getString(R.string.kc_pcr_verify_time_out)).show(getFragmentManager(), null);
                    break;

                // 登录接口，返回值：applyForTime：0;effective:no
                case KEY_NONE_STATUS_NONE_TAG_NONE_REPORT:
                    ((MainActivity) getActivity()).replaceApplyForCreditInfo();
                    break;

                // 登录接口，返回值：applyForTime：0;effective:yes
                case KEY_NONE_STATUS_NONE_TAG_HAS_REPORT:
                {
                    // 点击确认之后的跳转类型
                    mType = KEY_NONE_STATUS_NONE_TAG_HAS_REPORT;
                    // 点击确认之后是否关闭页面
                    isFinishPage=true;
                    // mType and isFinishPage are set before the hint is shown, so that confirming
                    // it routes to the old-report screen.
                    DialogHintFragment.newInstance(getString(R.string.kc_pcr_title), getString(R.string.kc_pcr_status_change)).show(getFragmentManager(), null);
                }
                    break;

                // 返回值：effective:no，直接更新applyForTime
                case KEY_NONE_STATUS_HAS_TAG_NONE_REPORT:
                {
                    // No hint is shown here. The update starts at once and, on success, the
                    // apply-for-credit screen opens because mType holds this code.
                    mType = KEY_NONE_STATUS_HAS_TAG_NONE_REPORT;
                    // 显示进度条
                    mProgressBar.setVisibility(View.VISIBLE);
                    mSubmit.setEnabled(false);
                    updateApplyForTime();
                }
                break;

                // 登录接口，返回值：applyForTime：有值;effective:yes
                case KEY_NONE_STATUS_HAS_TAG_HAS_REPORT:
                {
                    // 点击确认之后的跳转类型
                    mType = KEY_NONE_STATUS_HAS_TAG_HAS_REPORT;
                    // 点击确认之后是否关闭页面
                    isFinishPage=true;
                    DialogHintFragment.newInstance(getString(R.string.kc_pcr_title), getString(R.string.kc_pcr_status_change)).show(getFragmentManager(), null);
                }
                break;

                // 状态改变，点击确认之后跳转到无报告界面
                case KEY_HAS_STATUS_NONE_TAG_NONE_REPORT:
                {
                    mType = KEY_HAS_STATUS_NONE_TAG_NONE_REPORT;
                    isFinishPage=true;
                    DialogHintFragment.newInstance(getString(R.string.kc_pcr_title), getString(R.string.kc_pcr_status_change)).show(getFragmentManager(), null);
                }
                break;

                // 已存在征信信息，返回值：applyForTime：0;effective:yes
                case KEY_HAS_STATUS_NONE_TAG_HAS_REPORT:
                {
                    mType = KEY_HAS_STATUS_NONE_TAG_HAS_REPORT;
                    isFinishPage=true;
                    DialogHintFragment.newInstance(getString(R.string.kc_pcr_title), getString(R.string.kc_pcr_status_change)).show(getFragmentManager(), null);
                }
                break;

                // 已存在征信信息，返回值：applyForTime：有值
                case KEY_HAS_STATUS_HAS_TAG:
                    // Stores LOGGED_REPORT_CREATED and opens the authentication-code screen
                    // directly, with no confirm step.
                    AccessData.writeReportStatus(getActivity(), AccessData.ReportStatus.LOGGED_REPORT_CREATED);
                    ((MainActivity) getActivity()).replaceAuthenticationCode(true);
                    break;

                // 更新applyForTime接口 请求超时
                case KEY_UPDATE_APPLY_FOR_TIME_TIME_OUT:
                DialogHintFragment.newInstance(getString(R.string.kc_pcr_title), getString(R.string.kc_pcr_update_apply_for_time_out)).show(getFragmentManager(), null);
                    break;

                // 更新applyForTime成功
                case KEY_UPDATE_APPLY_FOR_TIME_SUCCESS:
                    // For example, mType 6 opens the apply-for-credit screen, and mType 7 stores
                    // LOGGED_REPORT_OLD and opens the old-report screen. Any other mType leaves
                    // the user here with submit enabled.
                    if(mType == KEY_NONE_STATUS_HAS_TAG_NONE_REPORT)
                    {
                        ((MainActivity) getActivity()).replaceApplyForCreditInfo();
                    }
                    if(mType == KEY_NONE_STATUS_HAS_TAG_HAS_REPORT)
                    {
                        AccessData.writeReportStatus(getActivity(), AccessData.ReportStatus.LOGGED_REPORT_OLD);
                        ((MainActivity) getActivity()).replaceReportOldStatusFragment();
                    }
                    break;
                // 更新applyForTime失败
                case KEY_UPDATE_APPLY_FOR_TIME_FAIL:
                    DialogHintFragment.newInstance(getString(R.string.kc_pcr_title), getString(R.string.kc_pcr_update_apply_for_time_fail)).show(getFragmentManager(), null);
                    break;
                default:
                    // Any code without its own case stores LOGGED_NONE_REPORT and replaces the
                    // screen via replaceNoneReportStatusFragment.
                    AccessData.writeReportStatus(getActivity(), AccessData.ReportStatus.LOGGED_NONE_REPORT);
                    ((MainActivity) getActivity()).replaceNoneReportStatusFragment();
                    break;
            }
        }
    }
}
