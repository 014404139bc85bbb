/*
 * Application subclass that, at startup, initializes Volley, TalkingData ad tracking and analytics
 * (app ids and channel read from manifest meta-data through PhoneUtil), GFDAgent, PPDLoanAgent,
 * Umeng debug mode and Universal Image Loader. It exposes itself and its application context
 * through static getters. It also keeps a static registry of activities keyed by class, which
 * other code fills and clears by calling registerActivity and removeActivity, and queries with
 * getActivity or isActivityRunning.
 */
package com.ixtetix.flashloanpre.myapplication;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.ixtetix.flashloanpre.main.activity.LoginActivity;
import com.ixtetix.flashloanpre.utils.PhoneUtil;
import com.ixtetix.flashloanpre.utils.volley.VolleyManager;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.daldetec.loan.PPDLoanAgent;
import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.tendcloud.tenddata.TCAgent;
import com.galsanex.sdk.GFDAgent;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class MyApplication extends Application {
    /**
     * Assigned only near the end of onCreate, so getInstance returns null if called before that
     * point.
     */
    private static MyApplication instance;
    public LoginActivity loginActivity;
    private static Context appContext;
    private static List<Activity> activityStack;


    /**
     * One entry per class, kept in registration order; a second registration under the same class
     * replaces the first. Being static, it holds each activity until removeActivity drops it.
     */
    public static HashMap<Class<?>, Activity> activityMap = new LinkedHashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        /** volley init**/
        appContext = getApplicationContext();
        // appContext is assigned just above, before any SDK setup, so getAppContext is already
        // non-null for anything these calls trigger.
        VolleyManager.init(getApplicationContext());

        //talkingData appCpa init;
        TalkingDataAppCpa.init(getApplicationContext(), PhoneUtil.getMetaData(getApplicationContext(), "AD_TRACKING_APPID"),
                PhoneUtil.getMetaData(getApplicationContext(), "UMENG_CHANNEL"));
        //talkingData Analytics;
        TCAgent.init(getApplicationContext(), PhoneUtil.getMetaData(getApplicationContext(), "AD_ANALYTICS_APPID"),
                PhoneUtil.getMetaData(getApplicationContext(), "UMENG_CHANNEL"));
        GFDAgent.init(this);

        PPDLoanAgent.getInstance().initApplication(this);
        MobclickAgent.setDebugMode(true);

        instance = this;
        initImageLoader();

    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so installing MultiDex here makes secondary dex
        // classes loadable before the SDK setup in onCreate.
        MultiDex.install(this);
    }

    public static void addActivity(Activity at) {
        if (activityStack != null) {
            activityStack.add(at);
        }
    }


    public static Context getAppContext() {
        return appContext;
    }


    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * 加载图片nostra的工具
     */
    public void initImageLoader() {
        // UNIVERSAL IMAGE LOADER SETUP
        File cacheDir = StorageUtils.getCacheDirectory(MyApplication.this);

        // Create global configuration and initialize ImageLoader with this
        // configuration
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(MyApplication.this)
                .memoryCacheExtraOptions(480, 800).diskCacheExtraOptions(480, 800, null).threadPoolSize(3)
                .threadPriority(3).tasksProcessingOrder(QueueProcessingType.FIFO).denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024)).memoryCacheSize(2 * 1024 * 1024)
                .memoryCacheSizePercentage(13).diskCache(new UnlimitedDiskCache(cacheDir)).diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileCount(100).diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .imageDownloader(new BaseImageDownloader(MyApplication.this))
                .imageDecoder(new BaseImageDecoder(true)).defaultDisplayImageOptions(DisplayImageOptions.createSimple()).writeDebugLogs()
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);

    }

    /**
     * 注册activity
     *
     * @param activity
     * @param clazz
     */
    public static void registerActivity(Activity activity, Class<?> clazz) {
        // No check ties activity to clazz; the later lookups and removeActivity assume the
        // activity was registered under its own class.
        activityMap.put(clazz, activity);
    }

    /**
     * 判断指定activity是否存在
     *
     * @param cls
     * @return
     */
    public static <T extends Activity> boolean isActivityRunning(
            Class<T> cls) {
        Activity activity = getActivity(cls);
        // True only for a registered activity that is not finishing; an unregistered class yields
        // null and so false.
        return !(activity == null || activity.isFinishing());
    }

    /**
     * 获取指定类型的activity
     *
     * @param cls
     * @param <T>
     * @return
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T getActivity(
            Class<T> cls) {
        // The unchecked cast assumes the entry stored under cls really is a T; a mismatched
        // registration fails with ClassCastException at the caller.
        return (T) activityMap.get(cls);
    }

    /**
     * 移除activity
     *
     * @param activity
     */
    public static void removeActivity(Activity activity) {
        // The entry is removed by the activity's runtime class, so this clears it only when the
        // activity was registered under its own class.
        if (activityMap.containsValue(activity)) {
            activityMap.remove(activity.getClass());
        }
    }

}
