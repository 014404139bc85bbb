// Part of the stand-in for the credit-reference SDK com.talk.personalcreditreport (see PersonalCreditReportRequester).
package com.talk.personalcreditreport.listener;

public interface FindPasswordFirstListener {
    void onRequestingSucceed(String phone);

    void onRequestingFail(int err);
}
