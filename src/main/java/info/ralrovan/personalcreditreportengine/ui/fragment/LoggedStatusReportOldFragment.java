/*
 * Shows a logged-in user's cached credit report summary and offers view, update and logout
 * actions. onCreate loads the credentials and the stored report JSON. onViewCreated fills the
 * views from that JSON, registers the report with MainActivity, and sends a login request whose
 * result is posted to UpdateUIHandler on the main looper, which may switch to the report-creating
 * screen. The update button runs a verify dialog and then a two-stage apply chain through
 * PersonalCreditReportRequester, and onDestroy cancels that chain by its request tags. Each
 * completion of the login request or of the apply chain re-enables the two buttons and hides the
 * progress bar before navigating or showing an error.
 */
package info.ralrovan.personalcreditreportengine.ui.fragment;

import android.content.Intent;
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
import info.ralrovan.personalcreditreportengine.R;
import info.ralrovan.personalcreditreportengine.customview.Header;
import info.ralrovan.personalcreditreportengine.data.AccessData;
import info.ralrovan.personalcreditreportengine.data.AccessLoginInfo;
import info.ralrovan.personalcreditreportengine.net.NetManager;
import info.ralrovan.personalcreditreportengine.net.request.Request;
import info.ralrovan.personalcreditreportengine.net.request.RequestCallback;
import info.ralrovan.personalcreditreportengine.net.request.RequestReportFactory;
import info.ralrovan.personalcreditreportengine.net.response.ResponseCreateReportData;
import info.ralrovan.personalcreditreportengine.special.AccessSpecialData;
import info.ralrovan.personalcreditreportengine.ui.MainActivity;
import info.ralrovan.personalcreditreportengine.ui.ReportActivity;
import info.ralrovan.personalcreditreportengine.utils.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class LoggedStatusReportOldFragment extends Fragment {

    /**
     * Message codes sent to UpdateUIHandler. The timeout code has no case of its own, so it only
     * restores the buttons and the progress bar.
     */
    private static final int KEY_LOGIN_TALK_CREDIT_TIME_OUT = 0;
    private static final int KEY_HAS_TAG = 1;
    private static final int KEY_NONE_TAG = 2;
    /**
     * Tags given to the two apply calls and later to cancel in onDestroy. Prefixing the class name
     * ties each tag to this class.
     */
    private static final String ARG_KEY_APPLY_FOR_CREDIT_FIRST = LoggedStatusReportOldFragment.class.getName() + ".APPLY_FOR_CREDIT_FIRST";
    private static final String ARG_KEY_APPLY_FOR_CREDIT_TWO = LoggedStatusReportOldFragment.class.getName() + ".APPLY_FOR_CREDIT_TWO";
    /**
     * Read once, when the fragment object is constructed. An empty value leaves the layout colours
     * unchanged.
     */
    private String color_2 = PersonalCreditReportEngine.getInstance().getCustomColor();

    private Header mHeader;
    private Button mLogout;
    private Button mViewReport;
    private Button mUpdateReport;
    private ProgressBar mProgressBar;
    private TextView mNameView;
    private TextView mIdNumberView;
    private TextView mCreditStatusView;
    private TextView mReportDateView;

    private NetManager mNetManager;
    private int mEffectDay;
    private String mTimeStamp;
    private String mReportData;
    private String mAppKey;
    private String mAuthId;
    private String mDeviceId;
    private String mLoginName;
    private String mPassword;
    private PersonalCreditReportRequester instance;
    private UpdateUIHandler mUpdateUI;

    /**
     * Attaches an empty argument bundle. Nothing is passed in, because everything is read from
     * storage in onCreate.
     */
    public static LoggedStatusReportOldFragment newInstance() {
        LoggedStatusReportOldFragment fragment = new LoggedStatusReportOldFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    public LoggedStatusReportOldFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The credentials, the cached report JSON and its timestamp are read only here. Later
        // changes to storage are not seen until the fragment is created again.
        mAppKey = AccessData.readAppKey(getActivity());
        mAuthId = AccessData.readAuthId(getActivity());
        mDeviceId = Tools.getDeviceId(getActivity());
        mLoginName = AccessLoginInfo.readLoginName(getActivity());
        mPassword = AccessLoginInfo.readPassword(getActivity());
        mEffectDay = PersonalCreditReportEngine.getInstance().getEffectDay();
        mTimeStamp = AccessData.readTimeStamp(getActivity());
        mReportData = AccessData.readReport(getActivity());
        // Bound to the main looper, so handleMessage runs on the UI thread whichever thread
        // delivers the network callback.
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
        View view = inflater.inflate(R.layout.kc_pcr_fragment_logged_status_report_old, container, false);
        mHeader = (Header) view.findViewById(R.id.kc_pcr_header);
        mCreditStatusView = (TextView) view.findViewById(R.id.kc_pcr_credit_status);
        mReportDateView = (TextView) view.findViewById(R.id.kc_pcr_report_date);
        mNameView = (TextView) view.findViewById(R.id.kc_pcr_name);
        mIdNumberView = (TextView) view.findViewById(R.id.kc_pcr_id_number);
        mUpdateReport = (Button) view.findViewById(R.id.kc_pcr_update_report);
        mViewReport = (Button) view.findViewById(R.id.kc_pcr_view_report);
        mLogout = (Button) view.findViewById(R.id.kc_pcr_logout);
        mProgressBar = (ProgressBar) view.findViewById(R.id.kc_pcr_progressbar);
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so a
        // non-empty custom colour has to be a valid colour string.
        if (!TextUtils.isEmpty(color_2)) {
            mUpdateReport.setTextColor(Color.parseColor(color_2));
            mViewReport.setBackgroundColor(Color.parseColor(color_2));
            mLogout.setTextColor(Color.parseColor(color_2));
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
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
        // The views are filled and the report is handed to MainActivity before the login request
        // starts, so the screen shows the cached data while the request runs.
        initValue();
        setCallBack();
        loginTalkCredit();
        mUpdateReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });
        mViewReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewReport();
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
        // Cancels both apply stages by the same tags nextCheck gave them, then stops the shared
        // network manager.
        instance.cancel(ARG_KEY_APPLY_FOR_CREDIT_FIRST);
        instance.cancel(ARG_KEY_APPLY_FOR_CREDIT_TWO);
        mNetManager.stop();
        super.onDestroy();
    }

    private void setHeaderLeftOnClick() {
        ((MainActivity) getActivity()).finishPersonalCreditReport();
    }

    /**
     * Fills the summary views from the cached report JSON. Everything sits in one try block, so a
     * missing key or malformed JSON stops at that point and leaves the remaining views unset.
     */
    private void initValue() {
        try {
            JSONObject jsonObject = new JSONObject(mReportData);
            // When either overdue count is positive, the sum is shown in red. For example, 2 card
            // overdues and 1 loan overdue show 3. When both are zero, the status view keeps its
            // layout text.
            if (jsonObject.getJSONObject("creditCardRecords").getInt("overdues") > 0 || jsonObject.getJSONObject("loanRecords").getInt("overdues") > 0) {
                int overdueCount = jsonObject.getJSONObject("creditCardRecords").getInt("overdues") + jsonObject.getJSONObject("loanRecords").getInt("overdues");
                mCreditStatusView.setText(String.format(getString(R.string.kc_pcr_credit_card_overdue_and_loan_overdue_hint), overdueCount));
                mCreditStatusView.setTextColor(getResources().getColor(R.color.kc_pcr_c_red_1));
            }
            String reportDate = jsonObject.getString("reportDate");
            // Keeps only the first 10 characters, so a 19-character value keeps characters 0 to 9.
            // A value of 10 characters or fewer passes unchanged.
            if (!TextUtils.isEmpty(reportDate) && reportDate.length() > 10) {
                reportDate = reportDate.substring(0, 10);
            }
            mReportDateView.setText(String.format(getString(R.string.kc_pcr_report_date), reportDate));
            mNameView.setText(jsonObject.getString("realName"));
            mIdNumberView.setText(Tools.hideText(jsonObject.getString("idNumber"), 4));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Tells MainActivity that a callback is due and a report is ready, and hands it the cached
     * report string.
     */
    private void setCallBack() {
        ((MainActivity) getActivity()).setIsCallBack(true);
        ((MainActivity) getActivity()).setIsReportOk(true);
        ((MainActivity) getActivity()).setReport(mReportData);
    }

    /**
     * Shows the logout dialog. On confirm it clears the fragment back stack, records the LOGOUT
     * status, returns to the main fragment, and resets the stored report timestamp and the special
     * HTML and URL timestamps to 0.
     */
    private void logout() {
        DialogLogoutFragment dialogLogoutFragment = DialogLogoutFragment.newInstance();
        dialogLogoutFragment.show(getFragmentManager(), null);
        dialogLogoutFragment.setOnConfirmListener(new DialogLogoutFragment.OnConfirmListener() {
            @Override
            public void onConfirm() {
                ((MainActivity) getActivity()).popAllStackFragment();
                AccessData.writeReportStatus(getActivity(), AccessData.ReportStatus.LOGOUT);
                ((MainActivity) getActivity()).replaceMainFragment();
                AccessData.writeTimeStamp(getActivity(), "0");

                AccessSpecialData.writeHtmlTimeStamp(getActivity(), "0");
                AccessSpecialData.writeUrlTimeStamp(getActivity(), "0");
            }
        });
    }


    /**
     * Passes the cached report JSON to ReportActivity under the display_report extra.
     */
    private void viewReport() {
        Intent intent = new Intent(getActivity(), ReportActivity.class);
        intent.putExtra("display_report", mReportData);
        startActivity(intent);
    }

    /**
     * Runs the verify dialog. On success the buttons are disabled and the progress bar is shown
     * until nextCheck reports back. On failure a hint dialog shows the message, and what its
     * confirm action does depends on type.
     */
    private void login() {
        DialogVerifyFragment dialogVerifyFragment = DialogVerifyFragment.newInstance();
        dialogVerifyFragment.show(getFragmentManager(), null);
        dialogVerifyFragment.setOnLoggedListener(new DialogVerifyFragment.OnLoggedListener() {

            @Override
            public void onLoging(boolean success, String msg, final int type) {
                if (success) {
                    mUpdateReport.setEnabled(false);
                    mViewReport.setEnabled(false);
                    mProgressBar.setVisibility(View.VISIBLE);
                    nextCheck();
                } else {
                    DialogHintFragment.newInstance(getString(R.string.kc_pcr_title), msg).setOnConfirmListener(new DialogHintFragment.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            // Type 26 performs the logout steps and also sends an update request
                            // with the login name and 1. The reply is parsed, and its success
                            // field is read but not used.
                            if (type == 26) {
                                ((MainActivity) getActivity()).popAllStackFragment();
                                AccessData.writeReportStatus(getActivity(), AccessData.ReportStatus.LOGOUT);
                                ((MainActivity) getActivity()).replaceMainFragment();
                                AccessData.writeTimeStamp(getActivity(), "0");
                                Request request = RequestReportFactory.createUpdatelogaff(new RequestCallback() {
                                    @Override
                                    public void onRequestCallback(Request request, byte[] bytes) {
                                        ResponseCreateReportData responseCreateReportData = new ResponseCreateReportData();
                                        responseCreateReportData.parseResponse(bytes);
                                        if (responseCreateReportData.isSuccess()) {
                                            JSONObject jsonObject = responseCreateReportData.getData();
                                            jsonObject.optInt("success");
                                        }
                                    }
                                }, mAppKey, mAuthId, mDeviceId, "", mLoginName, "1");
                                NetManager.getInstance().getReqMgr().addRequest(request);
                            }

                            // Type 1 performs the same logout steps without the extra request. Any
                            // other type does nothing further on confirm.
                            if (type == 1) {
                                ((MainActivity) getActivity()).popAllStackFragment();
                                AccessData.writeReportStatus(getActivity(), AccessData.ReportStatus.LOGOUT);
                                ((MainActivity) getActivity()).replaceMainFragment();
                                AccessData.writeTimeStamp(getActivity(), "0");
                            }
                        }
                    }).show(getFragmentManager(), null);
                }
            }
        });

    }

    /**
     * Chains the two apply stages. The second stage starts only from the first stage's success
     * callback and reuses its reportId, token and timeStamp.
     */
    private void nextCheck() {
        instance.applyForCreditInfoFirst(new ApplyForCreditInfoFirstListener() {
            @Override
            public void onRequestingSucceed(String reportId, String token, String timeStamp) {
                instance.applyForCreditInfoSecond(new ApplyForCreditInfoSecondListener() {
                    @Override
                    public void onRequestingSucceed(String reportId, String token, String[] bankSubmit, String[] bankSubmitHint, String[] idInfo, String[] idInfoHint, String[] userInfo, String[] userInfoHint, String[] rule) {
                        mUpdateReport.setEnabled(true);
                        mViewReport.setEnabled(true);
                        mProgressBar.setVisibility(View.INVISIBLE);
                        ((MainActivity) getActivity()).replaceApplyForCreditInfo();
                    }

                    @Override
                    public void onRequestingFail(int value) {
                        mUpdateReport.setEnabled(true);
                        mViewReport.setEnabled(true);
                        mProgressBar.setVisibility(View.INVISIBLE);
                        DialogHintFragment.newInstance(getString(R.string.kc_pcr_title), getString(R.string.kc_pcr_request_error)).show(getFragmentManager(), null);
                    }

                    @Override
                    public void onExisteCreditInfo(String reportId, String token, String timeStamp) {
                        mUpdateReport.setEnabled(true);
                        mViewReport.setEnabled(true);
                        mProgressBar.setVisibility(View.INVISIBLE);
                        ((MainActivity) getActivity()).replaceApplyForCreditInfo();
                    }
                }, reportId, token, timeStamp, ARG_KEY_APPLY_FOR_CREDIT_TWO);
            }

            @Override
            public void onRequestingFail(int value) {
                mUpdateReport.setEnabled(true);
                mViewReport.setEnabled(true);
                mProgressBar.setVisibility(View.INVISIBLE);
                // First-stage failure value 5 saves the LOGGED_REPORT_CREATING status and shows
                // the creating screen. Any other value shows the generic request error.
                if (value == 5) {
                    AccessData.writeReportStatus(getActivity(), AccessData.ReportStatus.LOGGED_REPORT_CREATING);
                    ((MainActivity) getActivity()).replaceReportCreatingStatusFragment();
                } else {
                    DialogHintFragment.newInstance(getString(R.string.kc_pcr_title), getString(R.string.kc_pcr_request_error)).show(getFragmentManager(), null);
                }
            }
        }, ARG_KEY_APPLY_FOR_CREDIT_FIRST);
    }

    /**
     * Sends the login request with the stored credentials, effect-day count and timestamp. A
     * timeout or a successful reply reaches UpdateUIHandler as a message code. A reply that is not
     * successful resets the buttons directly in the callback.
     */
    private void loginTalkCredit() {
        Request request = RequestReportFactory.createDoLoginCreditByLoginName(new RequestCallback() {
            @Override
            public void onRequestCallback(Request request, byte[] bytes) {
                // A timed-out request goes straight to the handler without parsing the bytes.
                if (request.isTimeout()) {
                    Message message = new Message();
                    message.what = KEY_LOGIN_TALK_CREDIT_TIME_OUT;
                    mUpdateUI.sendMessage(message);
                    return;
                }

                ResponseCreateReportData responseCreateReportData = new ResponseCreateReportData();
                responseCreateReportData.parseResponse(bytes);

                if (responseCreateReportData.isSuccess()) {
                    JSONObject jsonObject = responseCreateReportData.getData();
                    // Only exactly 0 counts as no application. Any other value, including an empty
                    // string, sends KEY_HAS_TAG.
                    String applyForTime = "0";
                    try {
                        applyForTime = jsonObject.getString("applyForTime");
                    } catch (JSONException e) {
                        // a missing field means no application time
                    }

                    if (applyForTime.equals("0")) {
                        Message message = new Message();
                        message.what = KEY_NONE_TAG;
                        mUpdateUI.sendMessage(message);
                    } else {
                        Message message = new Message();
                        message.what = KEY_HAS_TAG;
                        mUpdateUI.sendMessage(message);
                    }
                } else {
                    mUpdateReport.setEnabled(true);
                    mViewReport.setEnabled(true);
                    mProgressBar.setVisibility(View.INVISIBLE);

                }
            }
        }, mAppKey, mAuthId, mDeviceId, mLoginName, mPassword, mEffectDay, mTimeStamp);
        mNetManager.getReqMgr().addRequest(request);
    }

    /**
     * Applies the login results on the main thread. It ignores messages once the activity is null
     * or finishing, because every branch depends on getActivity.
     */
    private final class UpdateUIHandler extends Handler {

        public UpdateUIHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }

            mUpdateReport.setEnabled(true);
            mViewReport.setEnabled(true);
            mProgressBar.setVisibility(View.INVISIBLE);
            switch (msg.what) {
                // A pending application saves the LOGGED_REPORT_CREATING status and switches to
                // the report-creating screen.
                case KEY_HAS_TAG:
                    AccessData.writeReportStatus(getActivity(), AccessData.ReportStatus.LOGGED_REPORT_CREATING);
                    ((MainActivity) getActivity()).replaceReportCreatingStatusFragment();
                    break;
                // With no pending application, the summary screen stays as it is, apart from the
                // controls reset above.
                case KEY_NONE_TAG:
                    break;
            }
        }
    }

}
