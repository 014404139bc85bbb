// Part of the stand-in for the credit-reference SDK com.talk.personalcreditreport (see PersonalCreditReportRequester).
package com.talk.personalcreditreport.listener;

public interface ApplyForCreditInfoSecondListener {
    void onRequestingSucceed(String token, String method, String[] applicationOptions, String[] question, String[] option, String[] derivativeCode, String[] businessType, String[] questionNo, String[] kbaNum);

    void onRequestingFail(int err);

    void onExisteCreditInfo(String token, String method, String result);
}
