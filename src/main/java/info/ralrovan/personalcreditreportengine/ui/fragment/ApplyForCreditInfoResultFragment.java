/*
 * Runs the page where the user applies for credit report info. A tap on the submit button opens a
 * verify dialog, and a successful check starts two requests one after the other through the shared
 * PersonalCreditReportRequester singleton. The first request's success passes its number, business
 * code and QR code URL into the second request. Each request carries its own tag, so onDestroy can
 * cancel either one by that tag. While requests run, the button is disabled, the block hidden and
 * the progress bar shown, and each failure path restores all three.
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
import android.widget.LinearLayout;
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
import info.ralrovan.personalcreditreportengine.ui.MainActivity;

/**
 * 申请报告信息结果页面
 * A simple {@link Fragment} subclass.
 */
public class ApplyForCreditInfoResultFragment extends Fragment {

    /**
     * Tags passed with the first and second requests and again to cancel in onDestroy. They are
     * built from LoggedStatusReportCreatingFragment's class name plus a suffix, and the request
     * call and the cancel call must use the same string.
     */
    private static final String ARG_KEY_APPLY_FOR_CREDIT_FIRST = LoggedStatusReportCreatingFragment.class.getName() + ".APPLY_FOR_CREDIT_FIRST";
    private static final String ARG_KEY_APPLY_FOR_CREDIT_TWO = LoggedStatusReportCreatingFragment.class.getName() + ".APPLY_FOR_CREDIT_TWO";

    // 自定义标题栏
    private Header mHeader;
    // 容器
    private LinearLayout mBlock;
    private ProgressBar mProgressBar;
    // 补录按钮
    private Button mSubmit;
    private TextView mTvViewNotice;

    /**
     * Fetched in onCreate and used by onDestroy and nextCheck, so onCreate must run before either
     * of them.
     */
    private PersonalCreditReportRequester instance;

    /**
     * Attaches an empty Bundle; onCreate reads nothing from it.
     */
    public static ApplyForCreditInfoResultFragment newInstance() {
        ApplyForCreditInfoResultFragment fragment = new ApplyForCreditInfoResultFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public ApplyForCreditInfoResultFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

        }
        // 获取单例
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
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.kc_pcr_fragment_apply_for_credit_info_result, container, false);
        // Views are kept in fields because the click and request callbacks below change their
        // state later.
        mHeader = (Header) view.findViewById(R.id.kc_pcr_header);
        mBlock = (LinearLayout) view.findViewById(R.id.kc_pcr_block);
        mProgressBar = (ProgressBar) view.findViewById(R.id.kc_pcr_progressbar);
        mSubmit = (Button) view.findViewById(R.id.kc_pcr_submit);
        mTvViewNotice = (TextView) view.findViewById(R.id.kc_pcr_tv_view_notice);
        // 更改按钮颜色
        String customColor = PersonalCreditReportEngine.getInstance().getCustomColor();
        // Only a non-empty custom color replaces the button background; Color.parseColor throws
        // IllegalArgumentException for a string it cannot parse.
        if(!TextUtils.isEmpty(customColor)){
            mSubmit.setBackgroundColor(Color.parseColor(customColor));
        }
        return view;
    }

    /**
     * Wires the header back button, updates MainActivity's callback state, then wires the submit
     * button; every cast requires the host activity to be MainActivity.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // 标题栏左侧按钮的事件处理
        mHeader.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setHeaderLeftOnClick();
            }
        });

        // 设置回调
        setCallBack();

        // 提交按钮的事件处理
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    /**
     * Cancels both requests by the same tags they were started with, before the fragment itself is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        // 保证安全关闭
        instance.cancel(ARG_KEY_APPLY_FOR_CREDIT_FIRST);
        instance.cancel(ARG_KEY_APPLY_FOR_CREDIT_TWO);
        super.onDestroy();
    }

    /**
     * Tells MainActivity that a callback is pending and the report is not ready, and sets its back
     * type to KC_PCR_REPORT_CREATING.
     */
    private void setCallBack() {
        ((MainActivity) getActivity()).setIsCallBack(true);
        ((MainActivity) getActivity()).setIsReportOk(false);
        ((MainActivity) getActivity()).setBackType(PersonalCreditReportListener.BackType.KC_PCR_REPORT_CREATING);
    }

    /**
     * 标题栏左侧按钮事件处理
     */
    private void setHeaderLeftOnClick() {
        // 移除栈顶的 fragment
        ((MainActivity) getActivity()).popFragment();
    }

    /**
     * 补录提交
     */
    private void login() {

        // 验证框模块
        final DialogVerifyFragment fragment = DialogVerifyFragment.newInstance();
        fragment.show(getFragmentManager(), null);
        fragment.setOnLoggedListener(new DialogVerifyFragment.OnLoggedListener() {
            @Override
            public void onLoging(boolean isLogged, String message, int errorCode) {
                // On success the form is locked and the progress bar shown before nextCheck
                // starts, so the user cannot submit again while requests run; on failure the form
                // stays usable.
                if (isLogged) {
                    // 移除按钮和框
                    mSubmit.setEnabled(false);
                    mBlock.setVisibility(View.INVISIBLE);
                    mProgressBar.setVisibility(View.VISIBLE);
                    // 补录信息
                    nextCheck();
                } else {
                    // Shows the message returned by the verify dialog as it is, under the common
                    // title.
                    DialogHintFragment.newInstance(getString(R.string.kc_pcr_title), message)
                            .show(getFragmentManager(), null);
                }
            }
        });
    }

    /**
     * 分两步申请报告信息
     */
    private void nextCheck() {
        // The second request starts only inside the first one's success callback, so the two never
        // run at the same time.
        instance.applyForCreditInfoFirst(new ApplyForCreditInfoFirstListener() {
            @Override
            public void onRequestingSucceed(String number, String businessCode, String qrCodeUrl) {
                instance.applyForCreditInfoSecond(new ApplyForCreditInfoSecondListener() {
                    @Override
                    public void onRequestingSucceed(final String authenticationCode, final String referenceCode, final String[] loanSigned,
                                                    final String[] creditSigned, final String[] guaranteeSigned, final String[] businessSigned,
                                                    final String[] loanInOverdueButSettled, final String[] creditInOverdueButSettled, final String[] careditInNormal) {
                    }

                    @Override
                    public void onRequestingFail(int errorCode) {
                        // Undoes the locking done after verification so the user can submit again.
                        mProgressBar.setVisibility(View.INVISIBLE);
                        mBlock.setVisibility(View.VISIBLE);
                        mSubmit.setEnabled(true);
                        DialogHintFragment.newInstance(getString(R.string.kc_pcr_title),
                                getString(R.string.kc_pcr_request_error))
                                .show(getFragmentManager(), null);
                    }

                    @Override
                    public void onExisteCreditInfo(String authenticationCode, String referenceCode, String qrCodeUrl) {
                        // In this path only the progress bar is hidden; the block stays hidden and
                        // the button disabled while local status is saved as LOGGED_REPORT_CREATED
                        // and MainActivity moves on with replaceAuthenticationCode(false).
                        mProgressBar.setVisibility(View.INVISIBLE);
                        // 同步[本地状态]
                        AccessData.writeReportStatus(getActivity(), AccessData.ReportStatus.LOGGED_REPORT_CREATED);
                        ((MainActivity) getActivity()).replaceAuthenticationCode(false);
                    }
                }, number, businessCode, qrCodeUrl, ARG_KEY_APPLY_FOR_CREDIT_TWO);
            }

            @Override
            public void onRequestingFail(int errorCode) {
                mProgressBar.setVisibility(View.INVISIBLE);
                mBlock.setVisibility(View.VISIBLE);
                mSubmit.setEnabled(true);
                // Error code 5 is shown inline as red notice text instead of in a dialog; any
                // other code shows the common request error hint.
                if (errorCode == 5) {
                    mTvViewNotice.setText(R.string.kc_pcr_view_report_notice);
                    mTvViewNotice.setTextColor(Color.RED);
                } else
                    DialogHintFragment.newInstance(getString(R.string.kc_pcr_title),
                            getString(R.string.kc_pcr_request_error))
                            .show(getFragmentManager(), null);
            }
        }, ARG_KEY_APPLY_FOR_CREDIT_FIRST);
    }


}
