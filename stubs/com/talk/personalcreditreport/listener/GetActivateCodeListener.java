// Part of the stand-in for the credit-reference SDK com.talk.personalcreditreport (see PersonalCreditReportRequester).
package com.talk.personalcreditreport.listener;

public interface GetActivateCodeListener {
    void onRequestingSucceed(String tcId);

    void onRequestingFail(int err);
}
