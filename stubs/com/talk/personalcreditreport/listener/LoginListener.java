// Part of the stand-in for the credit-reference SDK com.talk.personalcreditreport (see PersonalCreditReportRequester).
package com.talk.personalcreditreport.listener;

public interface LoginListener {
    void onRequestingSucceed(String loginName);

    void onRequestingFail(int err, String msg);
}
