// Part of the stand-in for the credit-reference SDK com.talk.personalcreditreport (see PersonalCreditReportRequester).
package com.talk.personalcreditreport.listener;

public interface GetTelVerificationCodeListener {
    void onRequestingSucceed(String telCode);

    void onRequestingFail(int err);
}
