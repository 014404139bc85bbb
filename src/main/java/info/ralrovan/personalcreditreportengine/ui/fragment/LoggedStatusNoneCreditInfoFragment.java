/*
 * Shows a logged-in user's stored identity on a screen for when no credit info was found, and
 * offers to re-verify and retry, open the web report, or log out. onCreate reads the stored login
 * and app data, onCreateView binds the views and applies the engine's custom color, and
 * onViewCreated marks the host's back state, fills the labels and wires the buttons. A successful
 * verification runs nextCheck, a two-stage request chain on the shared requester, each stage
 * tagged so onDestroy can cancel it. Each outcome writes a report status through AccessData and
 * asks MainActivity to swap in the matching status fragment.
 */
package info.ralrovan.personalcreditreportengine.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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
import info.ralrovan.personalcreditreportengine.ui.ReportActivity;
import info.ralrovan.personalcreditreportengine.utils.Tools;

public class LoggedStatusNoneCreditInfoFragment extends Fragment {

    private Header mHeader;
    private TextView mNameTitleView;
    private TextView mNameView;
    private String mName;
    private TextView mIdNumberTitleView;
    private TextView mIdNumberView;
    private String mIdNumber;
    private ProgressBar mProgressBar;
    private Button mUpdateReport;
    private Button mViewReport;
    private Button mLogout;
    /**
     * Both request tags are built from LoggedStatusReportOldFragment's class name plus a suffix;
     * nextCheck passes them with its requests and onDestroy cancels by the same strings.
     */
    private static final String ARG_KEY_APPLY_FOR_CREDIT_FIRST = LoggedStatusReportOldFragment.class.getName() + ".APPLY_FOR_CREDIT_FIRST";
    private static final String ARG_KEY_APPLY_FOR_CREDIT_TWO = LoggedStatusReportOldFragment.class.getName() + ".APPLY_FOR_CREDIT_TWO";
    private PersonalCreditReportRequester instance;
    /**
     * The app key, auth id and device id are used only by the report sent after a type 26
     * verification failure.
     */
    private String mAppkey;
    private String mAuthId;
    private String mDeviceId;
    private String mLoginName;
    /**
     * Read once from the engine singleton when the fragment object is built, so a color changed
     * later is not picked up by this instance; an empty value keeps the layout's own colors.
     */
    private String color = PersonalCreditReportEngine.getInstance().getCustomColor();

    /**
     * The attached Bundle is empty and nothing in this fragment reads its arguments.
     */
    public static LoggedStatusNoneCreditInfoFragment newInstance() {
        LoggedStatusNoneCreditInfoFragment fragment = new LoggedStatusNoneCreditInfoFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mName = AccessLoginInfo.readRealName(getActivity());
        mIdNumber = AccessLoginInfo.readIdNumber(getActivity());
        // The field is overwritten with the result of Tools.hideText, so the unaltered ID number
        // is not kept anywhere in this fragment.
        mIdNumber = Tools.hideText(mIdNumber, 4);
        mLoginName = AccessLoginInfo.readLoginName(getActivity());
        mAppkey = AccessData.readAppKey(getActivity());
        mAuthId = AccessData.readAuthId(getActivity());
        mDeviceId = Tools.getDeviceId(getActivity());
        // The requester is a shared singleton, which is why its requests are tagged and cancelled
        // by tag instead of being owned by this fragment.
        instance = PersonalCreditReportRequester.getInstance();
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
        View view = inflater.inflate(R.layout.kc_pcr_fragment_logged_status_none_credit_info, container, false);
        mHeader = (Header) view.findViewById(R.id.kc_pcr_header);
        mNameView = (TextView) view.findViewById(R.id.kc_pcr_name);
        mIdNumberView = (TextView) view.findViewById(R.id.kc_pcr_id_number);
        mNameTitleView = (TextView) view.findViewById(R.id.kc_pcr_name_title);
        mIdNumberTitleView = (TextView) view.findViewById(R.id.kc_pcr_id_number_title);
        mUpdateReport = (Button) view.findViewById(R.id.kc_pcr_update_report);
        mViewReport = (Button) view.findViewById(R.id.kc_pcr_view_report);
        mLogout = (Button) view.findViewById(R.id.kc_pcr_logout);
        mProgressBar = (ProgressBar) view.findViewById(R.id.kc_pcr_progressbar);
        // The update and logout buttons take the color as text color, while the view-report button
        // takes it as background.
        if (!TextUtils.isEmpty(color)) {
            mUpdateReport.setTextColor(Color.parseColor(color));
            mViewReport.setBackgroundColor(Color.parseColor(color));
            mLogout.setTextColor(Color.parseColor(color));
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Every listener here casts getActivity() to MainActivity, so this fragment may only be
        // hosted by MainActivity.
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
        // Sets the host's back state before the labels are filled and the buttons become
        // clickable.
        setCallBack();
        initValue();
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
        // Cancels whatever is pending under the two tags used in nextCheck, whose callbacks touch
        // this fragment's views and getActivity().
        instance.cancel(ARG_KEY_APPLY_FOR_CREDIT_FIRST);
        instance.cancel(ARG_KEY_APPLY_FOR_CREDIT_TWO);
        super.onDestroy();
    }

    private void setHeaderLeftOnClick() {
        //点击 header 左侧的退出事件，结束各种页面，退出引擎
        ((MainActivity) getActivity()).finishPersonalCreditReport();
    }

    /**
     * Tells the host that a callback is expected, that no usable report exists, and which back
     * type to report for this screen.
     */
    private void setCallBack() {
        ((MainActivity) getActivity()).setIsCallBack(true);
        //报告的不同状态对应不同的 type
        ((MainActivity) getActivity()).setIsReportOk(false);
        ((MainActivity) getActivity()).setBackType(PersonalCreditReportListener.BackType.KC_PCR_NONE_CREDIT_INFO);
    }

    /**
     * Picks labels by what is stored: with a name, shows name and ID; with no name but an ID,
     * shows "***" and the ID; with neither, the name title is relabelled as login name, the ID
     * title is blanked and the login name is shown, while the ID value view keeps its layout text.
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
     * On confirm the back stack is cleared, the status is set to LOGOUT, the main fragment is
     * shown and the stored timestamp is reset to "0", the same steps used for verification
     * failures of type 26 and 1.
     */
    private void logout() {
        DialogLogoutFragment fragment = DialogLogoutFragment.newInstance();
        fragment.show(getFragmentManager(), null);
        fragment.setOnConfirmListener(new DialogLogoutFragment.OnConfirmListener() {
            @Override
            public void onConfirm() {
                //回到enginemainfragment
                ((MainActivity) getActivity()).popAllStackFragment();
                AccessData.writeReportStatus(getActivity(), AccessData.ReportStatus.LOGOUT);
                ((MainActivity) getActivity()).replaceMainFragment();
                AccessData.writeTimeStamp(getActivity(),"0");
            }
        });
    }

    private void viewReport() {
        //查看网页报告
        Intent intent = new Intent(getActivity(), ReportActivity.class);
        // The extra is sent with an empty string, so only the key's presence carries meaning to
        // ReportActivity.
        intent.putExtra("display_report", "");
        startActivity(intent);
    }

    /**
     * Asks the user to verify again; only a successful verification starts the credit check.
     */
    private void login() {
        DialogVerifyFragment fragment = DialogVerifyFragment.newInstance();
        fragment.show(getFragmentManager(), null);
        fragment.setOnLoggedListener(new DialogVerifyFragment.OnLoggedListener() {
            @Override
            public void onLoging(boolean success, String error, final int type) {
                if (success) {
                    // Both report buttons stay disabled and the progress bar stays visible until
                    // nextCheck reaches an outcome; every callback path there re-enables them. The
                    // logout button stays enabled throughout.
                    mUpdateReport.setEnabled(false);
                    mViewReport.setEnabled(false);
                    mProgressBar.setVisibility(View.VISIBLE);
                    nextCheck();
                } else {
                    DialogHintFragment.newInstance(getString(R.string.kc_pcr_title), error).setOnConfirmListener(new DialogHintFragment.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            // Only failure types 26 and 1 act on confirm, both by logging out; any
                            // other type just closes the hint and leaves this screen as it is.
                            if (type == 26) {
                                //注销账号并上报
                                ((MainActivity) getActivity()).popAllStackFragment();
                                AccessData.writeReportStatus(getActivity(), AccessData.ReportStatus.LOGOUT);
                                ((MainActivity) getActivity()).replaceMainFragment();
                                AccessData.writeTimeStamp(getActivity(),"0");

                                // Sent after logging out locally; mIdNumber here holds the value
                                // returned by Tools.hideText in onCreate, and the empty string and
                                // "1" are passed as they stand.
                                Request request = RequestReportFactory.createUpdatelogaff(new RequestCallback() {
                                    @Override
                                    public void onRequestCallback(Request request, byte[] rawResponse) {
                                        //结果不做处理
                                        ResponseCreateReportData response = new ResponseCreateReportData();
                                        response.parseResponse(rawResponse);
                                        if (response.isSuccess()) {
                                            response.getData().optInt("success");
                                        }
                                    }
                                }, mAppkey, mAuthId, mDeviceId, mIdNumber, "", "1");
                                // Queued on the shared request manager without one of this
                                // fragment's tags, so onDestroy does not cancel it.
                                NetManager.getInstance().getReqMgr().addRequest(request);
                            }
                            if (type == 1) {
                                //注销账号
                                ((MainActivity) getActivity()).popAllStackFragment();
                                AccessData.writeReportStatus(getActivity(), AccessData.ReportStatus.LOGOUT);
                                ((MainActivity) getActivity()).replaceMainFragment();
                                AccessData.writeTimeStamp(getActivity(),"0");
                            }
                        }
                    }).show(getFragmentManager(), null);
                }
            }
        });
    }

    /**
     * The second stage runs only after the first succeeds and is given the appKey, authId and
     * mobileNumber returned by the first, not the values read in onCreate.
     */
    private void nextCheck() {
        instance.applyForCreditInfoFirst(new ApplyForCreditInfoFirstListener() {
            @Override
            public void onRequestingSucceed(String appKey, String authId, String mobileNumber) {
                instance.applyForCreditInfoSecond(new ApplyForCreditInfoSecondListener() {
                    @Override
                    public void onRequestingSucceed(String name, String identity, String[] strings, String[] strings1,
                                                    String[] strings2, String[] strings3, String[] strings4, String[] strings5, String[] strings6) {
                        // A normal success and an existing report (below) both record
                        // LOGGED_NONE_REPORT and switch to the none-report status screen.
                        mUpdateReport.setEnabled(true);
                        mViewReport.setEnabled(true);
                        mProgressBar.setVisibility(View.INVISIBLE);
                        AccessData.writeReportStatus(getActivity(), AccessData.ReportStatus.LOGGED_NONE_REPORT);
                        ((MainActivity) getActivity()).replaceNoneReportStatusFragment();
                    }

                    @Override
                    public void onRequestingFail(int errCode) {
                        mUpdateReport.setEnabled(true);
                        mViewReport.setEnabled(true);
                        mProgressBar.setVisibility(View.INVISIBLE);
                        // Error code 18 gets the no-credit-info message and any other code the
                        // generic request error; in both cases the status is left unchanged and
                        // this screen stays shown.
                        if (errCode == 18) {
                            DialogHintFragment.newInstance(getString(R.string.kc_pcr_title), getString(R.string.kc_pcr_none_credit_info)).show(getFragmentManager(), null);
                        } else {
                            DialogHintFragment.newInstance(getString(R.string.kc_pcr_title), getString(R.string.kc_pcr_request_error)).show(getFragmentManager(), null);
                        }
                    }

                    @Override
                    public void onExisteCreditInfo(String name, String time, String urlStr) {
                        //存在征信报告
                        mUpdateReport.setEnabled(true);
                        // Handled exactly like onRequestingSucceed above: buttons re-enabled,
                        // progress hidden, LOGGED_NONE_REPORT written and the screen swapped.
                        mViewReport.setEnabled(true);
                        mProgressBar.setVisibility(View.INVISIBLE);
                        AccessData.writeReportStatus(getActivity(), AccessData.ReportStatus.LOGGED_NONE_REPORT);
                        ((MainActivity) getActivity()).replaceNoneReportStatusFragment();
                    }
                }, appKey, authId, mobileNumber, ARG_KEY_APPLY_FOR_CREDIT_TWO);
            }

            @Override
            public void onRequestingFail(int errCode) {
                mUpdateReport.setEnabled(true);
                mViewReport.setEnabled(true);
                mProgressBar.setVisibility(View.INVISIBLE);
                // A first-stage error code 5 means the report is still being generated, so the
                // status becomes LOGGED_REPORT_CREATING and the creating screen is shown; any
                // other code only shows the generic error hint.
                if (errCode == 5) {
                    //报告生成中
                    AccessData.writeReportStatus(getActivity(), AccessData.ReportStatus.LOGGED_REPORT_CREATING);
                    ((MainActivity) getActivity()).replaceReportCreatingStatusFragment();
                } else {
                    DialogHintFragment.newInstance(getString(R.string.kc_pcr_title), getString(R.string.kc_pcr_request_error)).show(getFragmentManager(), null);
                }
            }
        }, ARG_KEY_APPLY_FOR_CREDIT_FIRST);
    }
}
