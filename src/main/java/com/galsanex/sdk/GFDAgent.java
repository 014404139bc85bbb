/*
 * Process-wide singleton the host app uses to reach the SDK. init stores the application context
 * and creates the location client, and the static getters and preference writes below all go
 * through that context, so init must run first. The class keeps the logged-in user in memory and
 * mirrors it to preferences. It also tracks the activities passed to addOpenActivity so that
 * logout can finish them all. rsaEncryptData encrypts request data with the embedded server public
 * key, while show and startLoginActivity launch the SDK's own pages.
 */
package com.galsanex.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Base64;

import com.galsanex.gfd.tools.PreferenceUtils;
import com.galsanex.gfd_sdk.R;
import com.galsanex.sdk.activity.GFDHomeActivity;
import com.zalvotro.gongfudai.cordova.GFDCordovaCommonActivity;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;

/**
 * 宿主调用 SDK 的入口：初始化、打开首页、退出登录；也管着登录信息、打开的页面、定位和参数加密。
 */
public class GFDAgent {
    public static final String SDK_VERSION = "1.0.0";
    /** 服务器的 RSA 公钥（X.509，Base64），接口参数用它分段加密 */
    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC/UEn4APkj67VVvvb+q7d3/iYy7iwm7m+w46xKI8Juh3zI+s++bLjJNVQuBBln08YKe/PX6LHNa2HiEKgvzHd2ucgO7uXss56/t7p0x7uO+AdQILSD7mCQClavf9L7lob3pZmh6cgZl7r3MvWsydytbs3WbGjFx61jnOiCLP8cIwIDAQAB";
    /**
     * Both are static and shared across the SDK; mLocationClient is assigned only in init.
     */
    public static IOnMLocation onMLocation;
    public static MLocationClient mLocationClient;
    /** 首页标签数：3 个（申请、我的、秘籍） */
    public static int tabNumber = 3;

    /**
     * Created on the first getInstance call; appContext stays null until init runs.
     */
    private static GFDAgent instance;
    private Context appContext;
    private final List<Activity> openActivities = new ArrayList<>();
    private Activity currentActivity;
    private LoginUserInfo loginUserInfo;

    /**
     * The constructor is package-private, so callers outside this package read instances through
     * getLoginUserInfo.
     */
    public static class LoginUserInfo {
        private final String mobile;
        private final String token;
        private final String userId;

        LoginUserInfo(String mobile, String token, String userId) {
            this.mobile = mobile;
            this.token = token;
            this.userId = userId;
        }

        public String getMobile() {
            return mobile;
        }

        public String getToken() {
            return token;
        }

        public String getUserId() {
            return userId;
        }
    }

    /**
     * Must be called before getAppId, getAppName, getAppVersion, getSHA1 and the login-info
     * methods, which use appContext; storing the application context rather than an activity keeps
     * the singleton from holding a screen.
     */
    public static void init(Application application) {
        getInstance().appContext = application.getApplicationContext();
        mLocationClient = new MLocationClient(getInstance().appContext);
    }

    /**
     * Creates the instance on the first call, and later calls return that same object.
     */
    public static GFDAgent getInstance() {
        if (instance == null) {
            instance = new GFDAgent();
        }
        return instance;
    }

    public Context getAppContext() {
        return appContext;
    }

    /** 接入方标识：宿主应用的包名 */
    public static String getAppId() {
        return getInstance().appContext.getPackageName();
    }

    public static String getAppName() {
        Context context = getInstance().appContext;
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * Returns an empty string if the package manager cannot find the app's own package name.
     */
    public static String getAppVersion() {
        try {
            Context context = getInstance().appContext;
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** 宿主应用签名证书的 SHA1（十六进制大写，冒号分隔）；没有签名时为空 */
    public static String getSHA1() {
        try {
            Context context = getInstance().appContext;
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) {
                return "";
            }
            // Only the first signature is digested. Each digest byte becomes two uppercase hex
            // digits, with ':' between bytes, so the bytes 0x0A and 0xFF give "0A:FF". Any
            // exception, including a missing SHA1 provider, yields an empty string.
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA1").digest(info.signatures[0].toByteArray())) {
                if (sb.length() > 0) {
                    sb.append(':');
                }
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public LoginUserInfo getLoginUserInfo() {
        return loginUserInfo;
    }

    /**
     * Replaces the in-memory user and writes all three values to preferences under "mobile",
     * "token" and "userId".
     */
    public void setLoginUserInfo(String mobile, String token, String userId) {
        loginUserInfo = new LoginUserInfo(mobile, token, userId);
        PreferenceUtils.setPrefString(appContext, "mobile", mobile);
        PreferenceUtils.setPrefString(appContext, "token", token);
        PreferenceUtils.setPrefString(appContext, "userId", userId);
    }

    /**
     * Blanks only "token" and "userId". "mobile" stays in preferences, and startLoginActivity
     * reads it back to prefill the login URL.
     */
    public void clearLoginUserInfo() {
        loginUserInfo = null;
        PreferenceUtils.setPrefString(appContext, "token", "");
        PreferenceUtils.setPrefString(appContext, "userId", "");
    }

    public void addOpenActivity(Activity activity) {
        openActivities.add(activity);
    }

    /**
     * currentActivity is cleared only when it is the activity being removed, so a different
     * current page is kept.
     */
    public void removeActivity(Activity activity) {
        openActivities.remove(activity);
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /** 打开登录网页，登录完成后网页跳转 gfdbridge://login */
    public void startLoginActivity(Activity activity) {
        // An empty string is used when no mobile was saved; the mobile is formatted into loginUrl
        // after "0" and then passed through DsApi.buildUrl.
        String mobile = PreferenceUtils.getPrefString(appContext, "mobile", "");
        activity.startActivity(new Intent(activity, GFDCordovaCommonActivity.class)
                .putExtra("cordova_load_url", DsApi.buildUrl(String.format(DsApi.loginUrl, "0", mobile)))
                .putExtra("cordova_title", activity.getString(R.string.infocomp_login)));
    }

    /** 用服务器公钥加密：RSA/ECB/PKCS1Padding，按 117 字节分段，密文拼接后 Base64 */
    public String rsaEncryptData(String data) {
        // The key is parsed again on every call. The UTF-8 bytes are split into chunks of at most
        // 117 bytes, and each chunk gets its own doFinal. For example, 300 bytes give chunks of
        // 117, 117 and 66, whose outputs are concatenated and Base64-encoded without line breaks.
        // Any failure returns an empty string.
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.NO_WRAP)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] bytes = data.getBytes("UTF-8");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int i = 0; i < bytes.length; i += 117) {
                out.write(cipher.doFinal(bytes, i, Math.min(117, bytes.length - i)));
            }
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    /** 打开 SDK 首页，tel 是宿主用户的手机号 */
    public void show(Activity activity, String tel) {
        // tel is saved under "mobile" through the calling activity's context rather than
        // appContext, and is then passed to GFDHomeActivity as "agent_phone_number".
        PreferenceUtils.setPrefString(activity, "mobile", tel);
        activity.startActivity(new Intent(activity, GFDHomeActivity.class).putExtra("agent_phone_number", tel));
    }

    /** 清除 SDK 的登录信息并关闭 SDK 的页面 */
    public void logout() {
        // Clearing is skipped when init never ran, because clearLoginUserInfo writes preferences
        // through appContext.
        if (appContext != null) {
            clearLoginUserInfo();
        }
        // The loop runs over a copy, so it is unaffected if finishing an activity leads to
        // removeActivity changing openActivities.
        for (Activity activity : new ArrayList<>(openActivities)) {
            activity.finish();
        }
        // Emptying the list afterwards stops the finished activities from being held.
        openActivities.clear();
    }

    /**
     * 登录被禁止（失效）时，页面清除登录信息并去登录。
     */
    public interface LogOutForbidden {
        void logOutForbidden();
    }
}
