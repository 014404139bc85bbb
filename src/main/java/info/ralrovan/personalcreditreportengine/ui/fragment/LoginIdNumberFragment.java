/*
 * Adds a lookup to the login page: after the inherited view is built, a request carrying the ID
 * number from PersonalCreditReportEngine is queued on the shared RequestEngine, and a successful
 * reply overwrites the login name field with the returned loginName.
 */
package info.ralrovan.personalcreditreportengine.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import info.ralrovan.personalcreditreportengine.PersonalCreditReportEngine;
import info.ralrovan.personalcreditreportengine.data.AccessData;
import info.ralrovan.personalcreditreportengine.net.NetManager;
import info.ralrovan.personalcreditreportengine.net.request.Request;
import info.ralrovan.personalcreditreportengine.net.request.RequestCallback;
import info.ralrovan.personalcreditreportengine.net.request.RequestReportFactory;
import info.ralrovan.personalcreditreportengine.net.response.ResponseCreateReportData;
import info.ralrovan.personalcreditreportengine.utils.Tools;

/**
 * 接入方给了身份证号时的登录：先按身份证号查出登录名填好，用户只需输入密码。
 */
public class LoginIdNumberFragment extends LoginFragment {
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The parent's view is built first, so mLoginNameView exists and holds the empty initial
        // name before the lookup starts.
        super.onViewCreated(view, savedInstanceState);
        Context context = getActivity();
        Request request = RequestReportFactory.createFoundLoginName(new RequestCallback() {
            @Override
            public void onRequestCallback(Request req, byte[] data) {
                ResponseCreateReportData response = new ResponseCreateReportData();
                response.parseResponse(data);
                // A failed, empty or late reply changes nothing and shows no message, leaving the
                // field for the user to fill in; isAdded keeps a detached fragment's views
                // untouched.
                if (isAdded() && data != null && response.isSuccess()) {
                    mLoginNameView.setText(response.getData().optString("loginName"));
                }
            }
        }, AccessData.readAppKey(context), AccessData.readAuthId(context), Tools.getDeviceId(context),
                PersonalCreditReportEngine.getInstance().getIdNumber());
        NetManager.getInstance().getReqMgr().addRequest(request);
    }
}
