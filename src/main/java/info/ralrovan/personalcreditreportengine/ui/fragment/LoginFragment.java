/*
 * Checks a login name and password, logs in to the credit service through
 * PersonalCreditReportRequester, and on success queries the back end for the account's application
 * and report with a request queued on the shared RequestEngine. A successful reply goes to save,
 * which stores the account fields, the timestamp, the report and a derived report status; then
 * MainActivity goes back. A failure at either step shows text in the error view. Subclasses fill
 * in the login name through initialLoginName or by writing to the protected mLoginNameView.
 */
package info.ralrovan.personalcreditreportengine.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.talk.personalcreditreport.PersonalCreditReportRequester;
import com.talk.personalcreditreport.listener.LoginListener;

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
import info.ralrovan.personalcreditreportengine.ui.FindPasswordActivity;
import info.ralrovan.personalcreditreportengine.ui.MainActivity;
import info.ralrovan.personalcreditreportengine.utils.Tools;

import org.json.JSONObject;

/**
 * 账户登录：登录名和密码。先登录征信服务，再向后台查询报告状态，保存后回到对应的状态页。
 */
public class LoginFragment extends Fragment {
    private static final String TAG = LoginFragment.class.getName();
    protected EditText mLoginNameView;
    private EditText mPasswordView;
    private TextView mErrorView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.kc_pcr_fragment_login, container, false);
        Header header = (Header) view.findViewById(R.id.kc_pcr_header);
        header.setMidText(R.string.kc_pcr_title);
        header.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).popFragment();
            }
        });
        mLoginNameView = (EditText) view.findViewById(R.id.kc_pcr_login_name);
        mPasswordView = (EditText) view.findViewById(R.id.kc_pcr_password);
        mErrorView = (TextView) view.findViewById(R.id.kc_pcr_error);
        // The name is set once, when the view is created; the base initialLoginName returns an
        // empty string and subclasses override it.
        mLoginNameView.setText(initialLoginName());
        view.findViewById(R.id.kc_pcr_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        view.findViewById(R.id.kc_pcr_forget_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), FindPasswordActivity.class));
            }
        });
        return view;
    }

    protected String initialLoginName() {
        return "";
    }

    private void login() {
        final String loginName = mLoginNameView.getText().toString().trim();
        // Unlike the login name, the password is not trimmed, so spaces remain part of it.
        final String password = mPasswordView.getText().toString();
        if (TextUtils.isEmpty(loginName) || TextUtils.isEmpty(password)) {
            mErrorView.setText(R.string.kc_pcr_password_empty_error_message);
            return;
        }
        PersonalCreditReportRequester.getInstance().login(new LoginListener() {
            @Override
            public void onRequestingSucceed(String name) {
                // The back-end query uses the name returned by the service, not the typed text,
                // together with the typed password.
                checkReport(name, password);
            }

            @Override
            public void onRequestingFail(int err, String msg) {
                // An error code of -1 shows the generic request error; any other code is reported
                // as a wrong password, and the service's msg is not shown.
                mErrorView.setText(err == -1 ? getString(R.string.kc_pcr_request_error) : getString(R.string.kc_pcr_login_fragment_error_password));
            }
        }, loginName, password, TAG);
    }

    /** 按登录名查询申请和报告 */
    private void checkReport(final String loginName, final String password) {
        // The context is captured now and later passed to save, while the views are used only
        // after the isAdded check.
        final Context context = getActivity();
        Request request = RequestReportFactory.createDoLoginCreditByLoginName(new RequestCallback() {
            @Override
            public void onRequestCallback(Request req, byte[] data) {
                // The reply can arrive after the fragment has left its activity; returning early
                // avoids touching views or casting a null activity.
                if (!isAdded()) {
                    return;
                }
                ResponseCreateReportData response = new ResponseCreateReportData();
                response.parseResponse(data);
                // A timeout or missing data is checked before the parsed success flag, so the
                // success branch runs only with a reply body.
                if (req.isTimeout() || data == null) {
                    mErrorView.setText(R.string.kc_pcr_connection_timeout);
                } else if (response.isSuccess()) {
                    save(context, loginName, password, response.getData(), response.getTimeStamp());
                    ((MainActivity) getActivity()).back();
                } else {
                    mErrorView.setText(response.getErrorMsg());
                }
            }
        }, AccessData.readAppKey(context), AccessData.readAuthId(context), Tools.getDeviceId(context), loginName, password,
                PersonalCreditReportEngine.getInstance().getEffectDay(), AccessData.readTimeStamp(context));
        // This request goes to the shared RequestEngine, a different object from the
        // PersonalCreditReportRequester cancelled in onDestroy; the isAdded check above guards its
        // callback.
        NetManager.getInstance().getReqMgr().addRequest(request);
    }

    /** 保存账户和报告，并按申请时间和报告定下状态 */
    static void save(Context context, String loginName, String password, JSONObject data, String timestamp) {
        // The account fields are written in every case; optString gives an empty string when
        // realName or idNumber is missing.
        AccessLoginInfo.writeLoginName(context, loginName);
        AccessLoginInfo.writePassword(context, password);
        AccessLoginInfo.writeRealName(context, data.optString("realName"));
        AccessLoginInfo.writeIdNumber(context, data.optString("idNumber"));
        // An empty or null timestamp keeps the one stored before.
        if (!TextUtils.isEmpty(timestamp)) {
            AccessData.writeTimeStamp(context, timestamp);
        }
        JSONObject report = data.optJSONObject("report");
        // A report object counts unless effective is exactly NO, and a missing effective field
        // still stores the report; for example, a report with effective NO falls through to the
        // applyForTime check.
        if (report != null && !"NO".equals(data.optString("effective"))) {
            AccessData.writeReport(context, report.toString());
            AccessData.writeReportStatus(context, AccessData.ReportStatus.LOGGED_REPORT_OLD);
        } else if (!"0".equals(data.optString("applyForTime", "0"))) {
            AccessData.writeReportStatus(context, AccessData.ReportStatus.LOGGED_REPORT_CREATING);
        } else {
            AccessData.writeReportStatus(context, AccessData.ReportStatus.LOGGED_NONE_REPORT);
        }
    }

    @Override
    public void onDestroy() {
        // Cancels the tagged login call when the fragment is destroyed.
        PersonalCreditReportRequester.getInstance().cancel(TAG);
        super.onDestroy();
    }
}
