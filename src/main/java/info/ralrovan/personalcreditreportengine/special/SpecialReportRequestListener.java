/*
 * Callback pair carrying a result string on success or a message on failure.
 */
package info.ralrovan.personalcreditreportengine.special;

public interface SpecialReportRequestListener {
    void onSucceed(String s);

    void onFailed(String msg);
}
