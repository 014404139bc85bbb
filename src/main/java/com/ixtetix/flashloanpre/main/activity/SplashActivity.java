/*
 * Runs the launch screen: it picks a pair of SharedPreferences files by package name, resets the
 * user status, and on first run registers the device with the server; otherwise it waits 1.5
 * seconds. goToNextPage starts an ad fetch that saves ad data for later launches. It then either
 * opens AdPageActivity from ad data saved earlier or, for a known uid, fetches and stores user
 * info before opening MainActivity. Each request signs its URL with a slice of an MD5 over the
 * current seconds plus the stored key. prefs and userPrefs are set in fillData, and onResume,
 * registerDevice and goToNextPage all read state that fillData prepares.
 */
package com.ixtetix.flashloanpre.main.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.ixtetix.flashloanpre.R;
import com.ixtetix.flashloanpre.base.BaseActivity;
import com.ixtetix.flashloanpre.main.bean.ComingEvent;
import com.ixtetix.flashloanpre.net.NetConstantParams;
import com.ixtetix.flashloanpre.utils.AESUtil;
import com.ixtetix.flashloanpre.utils.MD5Util;
import com.ixtetix.flashloanpre.utils.NetWorkUtils;
import com.ixtetix.flashloanpre.utils.PhoneUtil;
import com.ixtetix.flashloanpre.utils.volley.GetRequest;
import com.ixtetix.flashloanpre.utils.volley.OnVolleyResponseListener;
import com.ixtetix.flashloanpre.utils.volley.PostRequest;
import com.ixtetix.flashloanpre.utils.volley.VolleyManager;
import com.ixtetix.flashloanpre.view.LoadingDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开屏页
 */
public class SplashActivity extends BaseActivity {

    /**
     * Set to this activity in fillData; registerDevice and loadAdvertisement read the key and did
     * through it, so they depend on fillData having run.
     */
    private Context context;
    /**
     * Sent as the pushcode parameter by uploadPushToken; being static, it is read there without
     * any activity instance.
     */
    public static String pushCode = "PUSH_CODE_PLACEHOLDER";
    private ImageLoader imageLoader;
    private DisplayImageOptions imageOptions;
    private ImageView splashImage;
    /**
     * Disk-cache file for the ad image URL, reassigned in goToNextPage and loadAdvertisement;
     * exists() tells whether the image was already downloaded.
     */
    private File cachedImageFile;
    /**
     * Copied from prefs once in fillData; a successful registration writes false to prefs but does
     * not change this field.
     */
    private boolean isFirstRun;
    /**
     * Holds user data (user_status, User, matching_xd), while prefs holds app state (isFirstRun,
     * did, key and the saved ad).
     */
    private SharedPreferences userPrefs;
    /**
     * One editor on userPrefs, shared by fillData and the fetchUserInfo callback; values staged on
     * it are written only when commit runs.
     */
    private SharedPreferences.Editor prefsEditor;
    private SharedPreferences prefs;
    //广告截止时间（秒）
    private int endTime = 0;
    /**
     * adUrl, adType and adState are filled from the ad response but never saved; only adImage,
     * endTime and screenInfo reach prefs.
     */
    private String adUrl = "";
    private String adImage = "";
    private int adType = -1;
    private int adState = -1;
    /**
     * Decrypted ad JSON; goToNextPage passes it to AdPageActivity as jsonStr, and an empty value
     * keeps the ad page from opening.
     */
    private String screenInfo;
    private ComingEvent comingEvent;

    /**
     * did and key come from the registration reply and are saved to prefs; the registration
     * request itself is signed with the key NetConstantParams already returns.
     */
    private int did;
    private String key;
    private static final String logTag = SplashActivity.class.getSimpleName();
    /**
     * Runs the 1.5 second delay on the main thread; onPause removes everything posted to it.
     */
    private final Handler handler = new Handler();

    @Override
    protected int getLayoutId() {
        Log.e("SDK_INT", "" + Build.VERSION.SDK_INT);
        // requestWindowFeature only takes effect before content is added to the window, so this
        // runs before the returned layout is set; devices at SDK 19 or lower keep the title bar
        // and status bar.
        if (Build.VERSION.SDK_INT > 19) {      //SDK_INT是一个当前版本数，SDK_INT = 19,说明当前版本为4.4
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        return R.layout.activity_splash;
    }

    @Override
    public void initView() {
        imageLoader = ImageLoader.getInstance();
        // Memory and disk caching let a downloaded ad image be found through getDiskCache on a
        // later launch; RGB_565 uses 2 bytes per pixel instead of 4.
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)        // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)        // 设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        splashImage = (ImageView) findViewById(R.id.iv_cache);
    }

    @Override
    public void initListener() {

    }

    @Override
    public void fillData() {
        context = this;
        String packageName = getPackageName();
        // Each package name maps to its own pair of prefs files, so builds installed side by side
        // keep separate state; unknown names fall back to the first pair.
        switch (packageName) {
            case "com.ixtetix.flashloan":
                prefs = getSharedPreferences("ShanDai", MODE_PRIVATE);
                userPrefs = getSharedPreferences("ShanDaiUser", MODE_PRIVATE);
                break;
            case "com.ixtetix.flashloanpre":
                prefs = getSharedPreferences("ShanDaiPre", MODE_PRIVATE);
                userPrefs = getSharedPreferences("ShanDaiUserPre", MODE_PRIVATE);
                break;
            case "com.ixtetix.flashloanhdk":
                prefs = getSharedPreferences("ShanDaiHDK", MODE_PRIVATE);
                userPrefs = getSharedPreferences("ShanDaiUserHDK", MODE_PRIVATE);
                break;
            case "com.ixtetix.flashloanljq":
                prefs = getSharedPreferences("ShanDaiLJQ", MODE_PRIVATE);
                userPrefs = getSharedPreferences("ShanDaiUserLJQ", MODE_PRIVATE);
                break;
            default:
                prefs = getSharedPreferences("ShanDai", MODE_PRIVATE);
                userPrefs = getSharedPreferences("ShanDaiUser", MODE_PRIVATE);
                break;
        }
        // user_status is set to 2 and committed synchronously on every launch, before the first
        // run check.
        prefsEditor = userPrefs.edit();
        prefsEditor.putInt("user_status", 2);
        prefsEditor.commit();
        isFirstRun = prefs.getBoolean("isFirstRun", true);
        // When the activity is not at the root of its task and was started by the launcher's MAIN
        // intent, it finishes at once, so tapping the icon returns to the running task instead of
        // restarting the splash flow.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                }
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // isFirstRun stays true in prefs until a registration answers with code 1000, so a launch
        // without network or with a failed registration registers again next time.
        if (isFirstRun) {
            Log.d("debug", "第一次运行");
            //首先进行设备注册
            registerDevice();
        } else {
            Log.d("debug", "不是第一次运行");
            //停留1.5秒进入相应页面
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //进入相应的界面
                    goToNextPage();
                }
            }, 1500);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops the pending 1.5 second navigation so leaving the screen does not start the next
        // page in the background; onResume posts it again on return.
        handler.removeCallbacksAndMessages(null);
    }

    private void goToNextPage() {
        String uid = NetConstantParams.getUid(this);
        /*获取广告页面信息并缓存*/
        loadAdvertisement();

        endTime = prefs.getInt("endTime", endTime);
        screenInfo = prefs.getString("screeninfo", screenInfo);
        adImage = prefs.getString("img", adImage);
        // Both now and endTime are in seconds: with endTime 2000 and now 1500 the ad page opens,
        // at now 2001 it does not.
        long now = System.currentTimeMillis() / 1000;
        cachedImageFile = imageLoader.getDiskCache().get(adImage);
        // All three must hold: the image is on disk, the ad has not expired, and the saved ad JSON
        // is non-empty; otherwise the flow goes on to the user check.
        if (cachedImageFile.exists() && now <= endTime && !TextUtils.isEmpty(screenInfo)) {
            Intent intent = new Intent(this, AdPageActivity.class);
            intent.putExtra("jsonStr", screenInfo);
            startActivity(intent);
            overridePendingTransition(R.anim.fade, R.anim.hold);
            finish();
        } else {
            Log.e("uid-did", uid);
            // A uid of "0" skips the user info request and opens MainActivity directly.
            if (!uid.equals("0")) {
                fetchUserInfo(uid);
            } else {
                openMain();
            }

        }

    }

    private void openMain() {
        startActivity(new Intent(this, MainActivity.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        // Finishing the splash screen keeps back navigation from returning to it.
        finish();
    }

    private void fetchUserInfo(String uid) {
        long time = System.currentTimeMillis() / 1000;
        // Declared final because the response callback decrypts details with this same key.
        final String key = NetConstantParams.getKey(this);
        String did = NetConstantParams.getDid(this);
        String authStr = time + key;
        String authKey = "";
        try {
            // The signature is characters 8 to 23 of the MD5 string of seconds followed by key;
            // with time 1000 and key "k" the hashed text is "1000k", and 16 characters are kept.
            authKey = MD5Util.md5(authStr).substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = NetConstantParams.userInfoUrl + authKey + "&auth_tms=" + time + "&auth_did=" + did + "&auth_uid=" + uid;
        Map<String, Object> map = new HashMap<>();
        map.put("uid", "" + uid);
        PostRequest<String> request = new PostRequest<String>(url, String.class, new OnVolleyResponseListener<String>() {

            @Override
            public void onError(VolleyError e) {
                Log.e(logTag, e.toString());
                // A failed user info request never blocks startup; MainActivity opens regardless.
                openMain();
            }

            @Override
            public void onSuccess(String s) {
                //解析数据
                try {
                    JSONObject resJson = new JSONObject(s);
                    int rsCode = resJson.optInt("rs_code");
                    String rsMsg = resJson.optString("rs_msg");
                    // Only code 1000 carries user data: details are decrypted with the request
                    // key, and the user JSON and matching_xd are staged on the shared editor.
                    if (rsCode == 1000) {
                        String details = resJson.optString("details");
                        String jsonUserInfo = AESUtil.getInstance().decrypt(key, details);

                        JSONObject jsonUser = new JSONObject(jsonUserInfo);
                        Log.e(logTag + "---", jsonUser.toString());
                        Gson gson = new Gson();
                        String json = gson.toJson(jsonUser);
                        prefsEditor.putString("User", json);
                        prefsEditor.putInt("matching_xd", jsonUser.optInt("matching_xd"));
                    } else if (rsCode == 9022) {
                        // clear on the editor removes every existing entry of the user prefs file
                        // when committed, including the user_status written in fillData.
                        prefsEditor.clear();
                    }
                    // The commit runs for every rs_code, but only if parsing and decryption did
                    // not throw. Navigation to MainActivity happens in every case.
                    prefsEditor.commit();
                    openMain();
                } catch (Exception e2) {
                    e2.printStackTrace();
                    // A JSON or decryption failure lands here; the commit above is skipped, so
                    // nothing staged is written, yet MainActivity still opens.
                    openMain();
                }


            }
        });
        request.setAutoParse(false);
        request.putEncryptedParams(key, map);
        VolleyManager.addRequest(request, null);
    }


    /**
     * 注册设备
     */
    private void registerDevice() {
        long time = System.currentTimeMillis() / 1000;
        String key = NetConstantParams.getKey(context);
        String did = NetConstantParams.getDid(context);
        String authStr = time + key;
        String authKey = "";
        try {
            // Same signature scheme as fetchUserInfo: MD5 of seconds plus key, characters 8 to 23.
            authKey = MD5Util.md5(authStr).substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = NetConstantParams.REGISTER_DEVICE_URL + authKey + "&auth_tms=" + time + "&auth_did=" + did;
        //imei特殊处理
        String imeiStr = PhoneUtil.getDeviceUniqueId(context);
        //检测imei码是否存在，不存在生成一个随机的码
        if (TextUtils.isEmpty(imeiStr)) {
            // Fallback id: a random number from 10000 to 99999 followed by the current seconds; a
            // random value of 0.5 gives 55000, so at second 1000 the id is "550001000".
            imeiStr = "" + (int) (Math.random() * 90000 + 10000) + System.currentTimeMillis() / 1000;
        }
        String appver = "";
        try {
            // versionCode is appended as text; if the package lookup fails, app_v is sent as an
            // empty string.
            appver += getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e2) {
            e2.printStackTrace();
        }
        Map<String, Object> map = new HashMap<>();
        map.put("app_v", "" + appver);
        /*不同包名生成对应的imei*/
        String packageName = getPackageName();
        // Each build adds its own suffix so the server sees a different id per package:
        // "550001000" becomes "5500010001" in the second case; a package name matching no case
        // sends no imei at all.
        switch (packageName) {
            case "com.ixtetix.flashloan":
                map.put("imei", imeiStr);
                break;
            case "com.ixtetix.flashloanpre":
                map.put("imei", imeiStr + "1");
                break;
            case "com.ixtetix.flashloanhdk":
                map.put("imei", imeiStr + "2");
                break;
            case "com.ixtetix.flashloanljq":
                map.put("imei", imeiStr + "3");
                break;
        }

        map.put("name", Build.MODEL);
        map.put("os_type", "1");
        // Built before "data" is added, so the encrypted payload covers only app_v, imei, name and
        // os_type.
        JSONObject jsonObject = new JSONObject(map);
        System.out.println("json==" + jsonObject.toString());
        String data = "";
        try {
            data = AESUtil.getInstance().encrypt(key, jsonObject.toString());
            System.out.println("data===" + data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The encrypted string travels in the map alongside the plain fields, and the whole map
        // goes to putEncryptedParams.
        map.put("data", data);
        PostRequest<String> request = new PostRequest<String>(url, String.class, new OnVolleyResponseListener<String>() {
            @Override
            public void onError(VolleyError error) {
                // On a network error the flow continues unregistered; isFirstRun stays true, so
                // the next launch tries again.
                LoadingDialog.dismiss();
                Log.d("注册设备错误！", error.toString());
                goToNextPage();
            }

            @Override
            public void onSuccess(String s) {
                LoadingDialog.dismiss();
                System.out.println("设备注册结果返回＝＝＝＝＝＝＝＝＝＝" + s);
                //设备注册成功后处理
                try {
                    JSONObject resJson = new JSONObject(s);
                    int rsCode = resJson.optInt("rs_code");
                    if (rsCode == 1000) {
                        SharedPreferences.Editor editor = prefs.edit();
                        // isFirstRun is committed before details are read, so even if decrypting
                        // details fails, later launches skip registration.
                        editor.putBoolean("isFirstRun", false);
                        editor.commit();
                        String details = resJson.optString("details");
                        if (!details.isEmpty()) {
                            try {
                                // Decrypted with the key used for the request, the local one,
                                // before the new did and key are stored in the fields and in
                                // prefs.
                                details = AESUtil.getInstance().decrypt(key, details);
                                JSONObject detailsJson = new JSONObject(details);
                                SplashActivity.this.did = detailsJson.optInt("did");
                                SplashActivity.this.key = detailsJson.optString("key");
                                SharedPreferences.Editor editor2 = prefs.edit();
                                editor2.putInt("did", SplashActivity.this.did);
                                editor2.putString("key", SplashActivity.this.key);
                                editor2.commit();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        goToNextPage();
                    } else if (rsCode == 10012) {
                        // Code 10012 only shows a toast and does not call goToNextPage.
                        Toast.makeText(context, "设备注册失败，请卸载重置！", Toast.LENGTH_LONG).show();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        request.putEncryptedParams(key, map);
        request.setAutoParse(false);
        // Without a network the loading dialog is skipped and the flow moves on at once, leaving
        // isFirstRun true.
        if (NetWorkUtils.isNetworkAvailable()) {
            LoadingDialog.show(context, false);
            VolleyManager.addRequest(request, null);
        } else {
            showToast(getResources().getString(R.string.check_network));
            goToNextPage();
        }
    }


    /**
     * 获取启动页广告
     */
    private void loadAdvertisement() {
        long time = System.currentTimeMillis() / 1000;
        String key = NetConstantParams.getKey(context);
        String did = NetConstantParams.getDid(context);
        String authStr = time + key;
        String authKey = "";
        try {
            // Signed the same way as the other requests, using the key and did currently in
            // NetConstantParams.
            authKey = MD5Util.md5(authStr).substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = NetConstantParams.SPLASH_AD_URL + authKey + "&auth_tms=" + time + "&auth_did=" + did;
        GetRequest<String> request = new GetRequest<String>(url, String.class, new OnVolleyResponseListener<String>
                () {
            @Override
            public void onError(VolleyError error) {
                // By the time this runs goToNextPage has already chosen the next screen, so an
                // error only affects the toast, not navigation.
                LoadingDialog.dismiss();
                Log.e("getADPost ", error.toString());
                showToast("很抱歉，没有找到网络！");
            }

            @Override
            public void onSuccess(String result) {
                Log.d("广告＝＝", result);
                try {
                    JSONObject jsonResult = new JSONObject(result);
                    int rsCode = jsonResult.optInt("rs_code");
                    String rsMsg = jsonResult.optString("rs_msg");
                    String details = jsonResult.optString("details");
                    if (rsCode == 1000) {
                        // An empty details string saves nothing, leaving the previously saved ad
                        // in prefs.
                        if (!TextUtils.isEmpty(details)) {
                            screenInfo = AESUtil.getInstance().decrypt(key, details);
                            Log.e("success广告＝＝", screenInfo);
                            JSONObject jsonAdInfo = new JSONObject(screenInfo);
                            adUrl = jsonAdInfo.optString("url");
                            adImage = jsonAdInfo.optString("img");
                            adType = jsonAdInfo.optInt("type");
                            adState = jsonAdInfo.optInt("state");
                            endTime = jsonAdInfo.optInt("time");

                            //将图片缓存至SD卡
                            if (!TextUtils.isEmpty(adImage)) {
                                cachedImageFile = imageLoader.getDiskCache().get(adImage);
                                //缓存文件不存在则下载图片
                                if (!cachedImageFile.exists()) {
                                    // Downloading into splashImage with cacheOnDisk enabled stores
                                    // the file, so the exists check in goToNextPage passes on a
                                    // later launch.
                                    imageLoader.displayImage(adImage, splashImage, imageOptions);
                                }
                            }
                            //保存广告页的广告信息，以便显示
                            prefs.edit().putString("screeninfo", screenInfo).putInt("endTime", endTime).putString
                                    ("img", adImage).commit();
                            Gson gson = new Gson();
                            // Gson returns null for an empty "activity" string, which the log line
                            // below allows for.
                            comingEvent = gson.fromJson(jsonAdInfo.optString("activity"), ComingEvent.class);
                            Log.e("广告页活动详情***********", comingEvent == null ? "activity=null" : comingEvent.toString());
                        }
                    } else {
                        // Any code other than 1000 shows the server's rs_msg.
                        showToast(rsMsg);
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }

            }
        });
        request.setAutoParse(false);
        //字符串请求加入到请求队列中
        VolleyManager.addRequest(request, null);
    }


    /*上传push_token*/
    public static void uploadPushToken(Context context) {
        // Static so any Context can call it without this activity; it repeats the package-to-prefs
        // choice because it has no instance fields.
        Log.e("上传的tiken", pushCode);
        String key = NetConstantParams.getKey(context);
        long time = System.currentTimeMillis() / 1000;
        String authStr = time + key;
        String packageName = context.getPackageName();
        SharedPreferences prefs;
        // The final else covers the second package and any unknown name, picking the file fillData
        // uses for the second package, whereas fillData's default picks the first file.
        if ("com.ixtetix.flashloan".equals(packageName)) {
            prefs = context.getSharedPreferences("ShanDai", Context.MODE_PRIVATE);
        } else if ("com.ixtetix.flashloanhdk".equals(packageName)) {
            prefs = context.getSharedPreferences("ShanDaiHDK", Context.MODE_PRIVATE);
        } else if ("com.ixtetix.flashloanljq".equals(packageName)) {
            prefs = context.getSharedPreferences("ShanDaiLJQ", Context.MODE_PRIVATE);
        } else {
            prefs = context.getSharedPreferences("ShanDaiPre", Context.MODE_PRIVATE);
        }
        System.out.println("===========" + prefs.getInt("did", 0));
        String authKey = "";
        try {
            authKey = MD5Util.md5(authStr).substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // did is read from prefs as an int and defaults to 0 when registration never stored one.
        String url = NetConstantParams.UPLOAD_TOKEN_URL + authKey + "&auth_tms=" + time + "&auth_did=" + prefs.getInt("did", 0);
        System.out.println("uploading_token_url==" + url);
        Map<String, Object> params = new HashMap<>();
        params.put("pushcode", pushCode);
        params.put("is_enterprise", "0");
        Log.e("包名", "" + packageName);
        // The first package sends edition "0", the second "1", and every other package name "3".
        if ("com.ixtetix.flashloan".equals(packageName)) {
            params.put("edition", "0");
        } else if ("com.ixtetix.flashloanpre".equals(packageName)) {
            params.put("edition", "1");
        } else {
            params.put("edition", "3");
        }
        PostRequest<String> request = new PostRequest<String>(url, String.class, new OnVolleyResponseListener<String>
                () {
            @Override
            public void onError(VolleyError error) {
                // Errors are only logged; the upload is not retried here.
                Log.e("MainActivity====", error.toString());
            }

            @Override
            public void onSuccess(String result) {
                System.out.println("上传token返回结果＝＝＝＝" + result);
            }
        });
        request.putEncryptedParams(key, params);
        request.setAutoParse(false);
        VolleyManager.addRequest(request, null);
    }
}
