/*
 * Holds the SDK's process-wide state for the host app: the application context saved at init, a
 * weak reference to the host's launch activity, and the launch time. The host calls
 * initApplication first, so that logout can fall back to that context when given null. The host
 * opens the SDK home screen with initLaunch. logout clears the cached preferences and resets every
 * withdrawal step status to 0.
 */
package com.daldetec.loan;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.daldetec.loan.common.WithdrawalsNavManager;
import com.daldetec.loan.utils.CacheUtils;
import com.daldetec.loan.v3.PPDHomeActivity;

import java.lang.ref.WeakReference;

/**
 * 宿主调用 SDK 的入口：初始化、记录宿主首页、退出登录。
 */
public class PPDLoanAgent {
    private static PPDLoanAgent instance;
    private Context appContext;
    private WeakReference<Activity> launchActivity;
    private long launchTime;

    public static PPDLoanAgent getInstance() {
        if (instance == null) {
            instance = new PPDLoanAgent();
        }
        return instance;
    }

    public void initApplication(Application application) {
        appContext = application.getApplicationContext();
    }

    public Context getAppContext() {
        return appContext;
    }

    public void onLaunchCreate(Activity activity) {
        // A weak reference, so the agent does not keep the host activity alive after the activity
        // is destroyed.
        launchActivity = new WeakReference<>(activity);
        launchTime = System.currentTimeMillis();
    }

    public void onLaunchResume(Activity activity) {
        launchActivity = new WeakReference<>(activity);
    }

    /** 打开 SDK 首页（借款和账户两页） */
    public void initLaunch(Activity activity) {
        activity.startActivity(new Intent(activity, PPDHomeActivity.class));
    }

    /** 清除 SDK 的登录和缓存；context 可以为 null */
    public void logout(Context context) {
        Context c = context != null ? context : appContext;
        if (c != null) {
            new CacheUtils(c).clear();
        }
        WithdrawalsNavManager.getInstance().reset();
    }
}
