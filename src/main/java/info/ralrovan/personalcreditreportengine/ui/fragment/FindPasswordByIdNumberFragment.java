/*
 * Reuses the first find-password step and, once the parent has built its views, fills in the login
 * name from AccessLoginInfo and the ID number from PersonalCreditReportEngine.
 */
package info.ralrovan.personalcreditreportengine.ui.fragment;

import android.os.Bundle;
import android.view.View;

import info.ralrovan.personalcreditreportengine.PersonalCreditReportEngine;
import info.ralrovan.personalcreditreportengine.data.AccessLoginInfo;

/**
 * 找回密码第一步，已知的登录名和接入方给的身份证号先填好。
 */
public class FindPasswordByIdNumberFragment extends FindPasswordFirstFragment {
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs after onCreateView, so the inherited fields are already bound.
        mLoginNameView.setText(AccessLoginInfo.readLoginName(getActivity()));
        mIdNumberView.setText(PersonalCreditReportEngine.getInstance().getIdNumber());
    }
}
