/*
 * Two-outcome callback for the credit report flow, where each failure carries one of the five
 * BackType constants rather than a message.
 */
package info.ralrovan.personalcreditreportengine;

/**
 * 征信报告结果回调：拿到报告时 onSucceed（报告 JSON），否则 onFailed 说明原因。
 */
public interface PersonalCreditReportListener {
    void onSucceed(String report);

    void onFailed(BackType backType);

    enum BackType {
        KC_PCR_NONE_CREDIT_INFO, KC_PCR_NONE_REPORT, KC_PCR_REPORT_DATA_EXCEPTION, KC_PCR_REPORT_CREATING, KC_PCR_CANCEL
    }
}
