/*
 * Builds each ESB endpoint URL once, when the class loads, from a base address taken from the
 * ppd.esb system property. The URLs are handed out through one shared instance.
 */
package com.daldetec.loan.ESB;

/**
 * ESB 接口地址。服务器地址取系统属性 ppd.esb，默认是本机。
 */
public class ESBApis {
    private static final ESBApis api = new ESBApis(System.getProperty("ppd.esb", "http://127.0.0.1:8700/esb/"));

    public final String USER_FLAGS;
    public final String MANUAL_STATUS;
    public final String WITHDRAW_CHECK;
    public final String WITHDRAW_SUBMIT;
    public final String ACCOUNT_INFO;
    public final String QQ_ACCOUNT_SUBMIT;

    /**
     * Each URL is the base string with a relative path appended, so the base must end with a
     * slash. Because the property is read only once, changing it later has no effect.
     */
    private ESBApis(String base) {
        USER_FLAGS = base + "user/flags";
        MANUAL_STATUS = base + "manual/status";
        WITHDRAW_CHECK = base + "withdraw/check";
        WITHDRAW_SUBMIT = base + "withdraw/submit";
        ACCOUNT_INFO = base + "account/info";
        QQ_ACCOUNT_SUBMIT = base + "qq/submit";
    }

    public static ESBApis getApi() {
        return api;
    }
}
