/*
 * Gathers the server endpoints and the per-device and per-user values that callers need to sign
 * requests. Every API constant ends with "auth_key=". A caller appends its signature there, then
 * auth_tms, auth_did and auth_uid, as ChangeEdittextActivity.saveField does. The helpers read the
 * key and device id from ShanDaiPre and the user id from ShanDaiUserPre. Each int defaults to 0
 * when it is not stored.
 */
package com.ixtetix.flashloanpre.net;

import android.content.Context;

/**
 * 接口地址与鉴权参数。每个接口地址以签名参数结尾，调用方在其后拼上签名、auth_tms、auth_did（和 auth_uid）。
 * 服务器地址取系统属性 flashloan.server，默认是本机。
 */
public class NetConstantParams {

    /**
     * Read once, when the class loads, from a JVM system property. Changing the property later
     * does not change the URLs built below.
     */
    public static final String SERVER = System.getProperty("flashloan.server", "http://127.0.0.1:8700");
    /**
     * API and WEB are fixed at class load, so every constant below shares the same server.
     */
    private static final String API = SERVER + "/api/";
    private static final String WEB = SERVER + "/h5/";

    /** 设备注册之前用于签名和加密的密钥 */
    public static final String DEFAULT_KEY = "shandai0default0";

    /**
     * Each of these URLs is incomplete until the signature is appended right after "auth_key=".
     */
    public static final String REGISTER_DEVICE_URL = API + "device/register?auth_key=";
    public static final String SPLASH_AD_URL = API + "ad/splash?auth_key=";
    public static final String UPLOAD_TOKEN_URL = API + "device/pushToken?auth_key=";
    public static final String userInfoUrl = API + "user/info?auth_key=";
    public static final String updateUserInfoUrl = API + "user/update?auth_key=";
    public static final String getVerifyCodeUrl = API + "user/verifyCode?auth_key=";
    public static final String signInUrl = API + "user/signIn?auth_key=";
    public static final String setPasswordUrl = API + "user/setPassword?auth_key=";
    public static final String logoutUrl = API + "user/logout?auth_key=";
    public static final String ORDER_RED_DOT_URL = API + "user/redDot?auth_key=";
    public static final String newIndexUrl = API + "loan/index?auth_key=";
    public static final String loanOpIndexUrl = API + "loan/options?auth_key=";
    public static final String newApplyUrl = API + "loan/apply?auth_key=";
    public static final String SUBMIT_LOAN_URL = API + "loan/submit?auth_key=";
    public static final String SUBMIT_ORDER_URL = API + "loan/submitOrder?auth_key=";
    public static final String LOAN_SUBMIT_URL = API + "loan/partnerSubmit?auth_key=";
    public static final String h5ApplyUrl = API + "loan/h5Apply?auth_key=";
    public static final String alertLoanUrl = API + "loan/applied?auth_key=";
    public static final String h5StatusUrl = API + "loan/h5Status?auth_key=";
    public static final String loanListUrl = API + "loan/matched?auth_key=";
    public static final String applyUrl = API + "loan/applyMatched?auth_key=";
    public static final String uploadMediaUrl = API + "media/upload?auth_key=";
    public static final String activityIndexUrl = API + "activity/index?auth_key=";
    public static final String articleIndexUrl = API + "article/index?auth_key=";
    public static final String articleOtherUrl = API + "article/other?auth_key=";
    public static final String creditCardUrl = API + "credit/card?auth_key=";
    public static final String CREDIT_SCORE_URL = API + "credit/score?auth_key=";
    public static final String myOrdersUrl = API + "order/list?auth_key=";
    public static final String orderDetailUrl = API + "order/detail?auth_key=";
    public static final String changeOrderUrl = API + "order/change?auth_key=";
    public static final String h5DetailsUrl = API + "order/h5Details?auth_key=";
    public static final String agreementsUrl = API + "order/agreements?auth_key=";
    public static final String orderSignUrl = API + "order/sign?auth_key=";
    public static final String REQUEST_CONTRACT_URL = API + "order/contract?auth_key=";
    public static final String SIGNED_WITHDRAW_URL = API + "order/signWithdraw?auth_key=";
    public static final String REPAYMENT_PLAN_INFO_URL = API + "plan/info?auth_key=";
    public static final String REPAYMENT_PLAN_SAVE_URL = API + "plan/save?auth_key=";
    public static final String planDetailUrl = API + "plan/detail?auth_key=";
    public static final String addMonthUrl = API + "plan/addMonth?auth_key=";
    public static final String removeMonthUrl = API + "plan/remove?auth_key=";
    public static final String sendFeedbackUrl = API + "feedback/send?auth_key=";
    public static final String versionUrl = API + "app/version?auth_key=";

    /**
     * These page addresses under WEB carry no signature parameters.
     */
    public static final String oyuanIndexUrl = WEB + "oyuan/index.html";
    public static final String oyuanNewIndexUrl = WEB + "oyuan/new.html";
    public static final String shandaiAboutUrl = WEB + "about.html?from=app";
    public static final String sdzcAboutUrl = WEB + "agreement.html";
    public static final String helpUrl = WEB + "help.html";

    /**
     * A missing file or key both give 0, which callers turn into "0".
     */
    private static int readInt(Context context, String file, String name) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getInt(name, 0);
    }

    /** 签名与加解密用的密钥：设备注册后服务器下发的 key，之前是默认密钥 */
    public static String getKey(Context context) {
        // Falls back to DEFAULT_KEY until a key string is stored.
        return context.getSharedPreferences("ShanDaiPre", Context.MODE_PRIVATE).getString("key", DEFAULT_KEY);
    }

    /** 设备号，未注册时为 "0" */
    public static String getDid(Context context) {
        return String.valueOf(readInt(context, "ShanDaiPre", "did"));
    }

    /** 用户号，未登录时为 "0" */
    public static String getUid(Context context) {
        return String.valueOf(readInt(context, "ShanDaiUserPre", "uid"));
    }

    /**
     * Reads matching_xd from ShanDaiUserPre and returns it as text, or "0" when unset.
     */
    public static String getMatchingXd(Context context) {
        return String.valueOf(readInt(context, "ShanDaiUserPre", "matching_xd"));
    }
}
