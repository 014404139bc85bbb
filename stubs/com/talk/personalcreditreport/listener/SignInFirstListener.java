// Part of the stand-in for the credit-reference SDK com.talk.personalcreditreport (see PersonalCreditReportRequester).
package com.talk.personalcreditreport.listener;

public interface SignInFirstListener {
    void onRequestingSucceed(String token, String method, String loginName);

    void onRequestingFail(int err);
}
