/*
 * Holds the base addresses of the web pages and the API, and builds page addresses from them. Each
 * base address can be overridden by a system property. appendCommonParams adds query parameters
 * that describe the app and SDK. When a user is logged in, it also adds that user's id and token.
 */
package com.galsanex.sdk;

public class DsApi {
    /**
     * The system properties are read once, when the class loads. The derived strings below copy
     * the values from that moment, so reassigning h5BaseUrl later does not change them.
     */
    public static String h5BaseUrl = System.getProperty("gfd.h5", "http://127.0.0.1:8700/gfd/h5v2");//服务器环境
    public static String apiBaseUrl = System.getProperty("gfd.api", "http://127.0.0.1:8700/gfd/apiv2");//服务器环境


    /**
     * The %1$s placeholder is filled by String.format. The API path is appended directly after the
     * base with no separator added.
     */
    public static final String apiUrlFormat = apiBaseUrl + "%1$s";
    public static final String API_URL_FORMAT = apiUrlFormat;
    public static String privacyPolicyUrl = h5BaseUrl + "/tos_privacy_policy?platform=android";//隐私层协议
    public static String faqUrl = h5BaseUrl + "/faq?platform=android";//常见问题
    public static String userServiceUrl = h5BaseUrl + "/tos_user_service?platform=android";//用户服务协议
    public static String h5RootUrl = h5BaseUrl;//app 首页
    public static String applicationRecordsUrl = h5BaseUrl + "/application/records";//订单页面
    /**
     * The placeholders are filled in order: isRegister first, then mobile.
     */
    public static String loginUrl = h5BaseUrl + "/user/login?isRegister=%1$s&mobile=%2$s";//登录页面
    public static String registerUrl = h5BaseUrl + "/user/register?isRegister=%1$s&mobile=%2$s";//注册页面
    public static String settingsUrl = h5BaseUrl + "/settings";
    public static final String SW_TAB_URL = h5RootUrl;//申请：首页
    public static final String QZ_TAB_URL = applicationRecordsUrl;//我的：订单
    public static final String MJ_TAB_URL = h5BaseUrl + "/cheats";//秘籍

    public static String appendCommonParams(String url, boolean isNeedAppName) {
        if (url == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(url);

        // The separator is chosen once for the whole query. For example, faqUrl already has
        // "?platform=android", so new parameters follow an "&".
        sb.append((url.contains("?") ? "&" : "?"));

        // Each check is a plain substring test on the whole URL, so the name appearing anywhere in
        // it suppresses that parameter. For example, faqUrl already contains "platform", so
        // platform is not added again.
        if (!url.contains("appVersion")) {
            sb.append("appVersion=")
                    .append(GFDAgent.getAppVersion());
        }

        if (!url.contains("platform")) {
            sb.append("&platform=")
                    .append("android");
        }

        if (!url.contains("sdkVersion")) {
            sb.append("&sdkVersion=")
                    .append(GFDAgent.SDK_VERSION);
        }
        if (!url.contains("appId")) {
            sb.append("&appId=")
                    .append(GFDAgent.getAppId());
        }
        // The one-argument overload always passes true here.
        if (!url.contains("appName") && isNeedAppName) {
            sb.append("&appName=")
                    .append(GFDAgent.getAppName());
        }
        if (!url.contains("packageName")) {
            sb.append("&packageName=")
                    .append(GFDAgent.getInstance().getAppContext().getPackageName());
        }

        // Without a login, neither userId nor token is appended.
        if (GFDAgent.getInstance().getLoginUserInfo() != null) {
            if (!url.contains("userId")) {
                sb.append("&userId=")
                        .append(GFDAgent.getInstance().getLoginUserInfo().getUserId());
            }
            if (!url.contains("token")) {
                sb.append("&token=")
                        .append(GFDAgent.getInstance().getLoginUserInfo().getToken());
            }
        }
        return sb.toString();
    }

    /** 给页面地址加上公共参数；null 仍是 null */
    public static String buildUrl(String url) {
        // Delegates with isNeedAppName set to true, so appName is included unless the URL already
        // contains it.
        return appendCommonParams(url);
    }

    public static String appendCommonParams(String url) {
        return appendCommonParams(url, true);
    }
}
