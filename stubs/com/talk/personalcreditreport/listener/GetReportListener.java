// Part of the stand-in for the credit-reference SDK com.talk.personalcreditreport (see PersonalCreditReportRequester).
package com.talk.personalcreditreport.listener;

public interface GetReportListener {
    void onRequestingSucceed(String report);

    void onRequestingFail(int err);
}
