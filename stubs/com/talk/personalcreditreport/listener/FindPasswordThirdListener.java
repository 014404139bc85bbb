// Part of the stand-in for the credit-reference SDK com.talk.personalcreditreport (see PersonalCreditReportRequester).
package com.talk.personalcreditreport.listener;

public interface FindPasswordThirdListener {
    void onRequestingSucceed(String token);

    void onRequestingFail(int err, String msg);
}
