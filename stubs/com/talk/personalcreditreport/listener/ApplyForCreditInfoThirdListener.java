// Part of the stand-in for the credit-reference SDK com.talk.personalcreditreport (see PersonalCreditReportRequester).
package com.talk.personalcreditreport.listener;

public interface ApplyForCreditInfoThirdListener {
    void onRequestingSucceed(String s);

    void onRequestingFail(int err);
}
