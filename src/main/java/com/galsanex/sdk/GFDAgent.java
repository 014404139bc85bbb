package com.galsanex.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * 宿主调用 SDK 的入口：初始化、退出登录。
 */
public class GFDAgent {
    private static GFDAgent instance;
    private Context appContext;
    private final List<Activity> openActivities = new ArrayList<>();

    public static void init(Application application) {
        getInstance().appContext = application.getApplicationContext();
    }

    public static GFDAgent getInstance() {
        if (instance == null) {
            instance = new GFDAgent();
        }
        return instance;
    }

    public Context getAppContext() {
        return appContext;
    }

    public void addOpenActivity(Activity activity) {
        openActivities.add(activity);
    }

    public void removeActivity(Activity activity) {
        openActivities.remove(activity);
    }

    /** 打开 SDK 首页，tel 是宿主用户的手机号 */
    public void show(Activity activity, String tel) {
        activity.getSharedPreferences("gfd_sdk", Context.MODE_PRIVATE).edit().putString("mobile", tel).commit();
        activity.startActivity(new Intent().setClassName(activity, "com.galsanex.sdk.activity.GFDHomeActivity")
                .putExtra("tel", tel));
    }

    /** 清除 SDK 的登录信息并关闭 SDK 的页面 */
    public void logout() {
        if (appContext != null) {
            appContext.getSharedPreferences("gfd_sdk", Context.MODE_PRIVATE).edit().clear().commit();
        }
        for (Activity activity : new ArrayList<>(openActivities)) {
            activity.finish();
        }
        openActivities.clear();
    }
}
