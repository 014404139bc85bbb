// Part of the stand-in for the credit-reference SDK com.talk.personalcreditreport (see PersonalCreditReportRequester).
package com.talk.personalcreditreport.listener;

public interface SignInThirdListener {
    void onRequestingSucceed(String crId);

    void onRequestingFail(int err, String token);
}
