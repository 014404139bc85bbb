/*
 * Shows a full-screen advertisement image with a short countdown before the main screen. The
 * launching intent supplies a JSON string with an image address, a target link, a numeric type and
 * an optional event object; initData parses it, and fillData loads the image and starts the
 * countdown on a main-thread Handler. When the countdown reaches zero or the skip area is tapped,
 * MainActivity opens with a fade and this screen finishes. Tapping the image instead opens a web
 * page, the main screen or an event detail page according to type. Each exit path cancels the
 * pending countdown, and the back key is ignored.
 */
package com.ixtetix.flashloanpre.main.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixtetix.flashloanpre.R;
import com.ixtetix.flashloanpre.base.BaseActivity;
import com.ixtetix.flashloanpre.main.bean.ComingEvent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 广告界面
 */

public class AdPageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds this activity; used as the context for the analytics event.
     */
    private Context context = this;

    private String url;

    private String imageUrl;
    private String jsonStr;
    // 1.跳转H5； 2.跳转主页 ；3. 跳转即将开始详情页
    private int type = -1;

    private ImageView adImage;
    private TextView timeText;
    private LinearLayout passLayout;
    //图片下载工具
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    private int selectedIndex = -1;
    private String activityJson;
    /**
     * Set only when the JSON has a non-empty "activity" value; it is what a type 3 tap opens.
     */
    private ComingEvent comingEvent;

    @Override
    public void initData() {
        super.initData();
        // Any failure here, including a missing "jsonStr", leaves type at -1, so a tap opens
        // MainActivity.
        jsonStr = getIntent().getStringExtra("jsonStr");
        Log.e("jsonstr", "" + jsonStr);
        try {
            // A null or malformed string throws here and is swallowed, leaving the field defaults
            // in place.
            JSONObject json = new JSONObject(jsonStr);
            url = json.optString("url");
            imageUrl = json.optString("img");
            type = json.optInt("type");
            activityJson = json.optString("activity");
            if (!TextUtils.isEmpty(activityJson)) {
                // Parsed with Gson into ComingEvent and later handed on as a Parcelable.
                comingEvent = new Gson().fromJson(json.optString("activity"), ComingEvent.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.print(e.getMessage());
        }
    }

    @Override
    protected int getLayoutId() {

        // Applies only on API level 20 and above. requestWindowFeature has effect only when called
        // before the content view is set.
        if (Build.VERSION.SDK_INT > 19) {
            // Remove title bar
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Remove notification bar
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        return R.layout.activity_ad_page;
    }

    public void initImageOptions() {
        imageLoader = ImageLoader.getInstance();
        // RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, halving bitmap memory but
        // dropping transparency; the image is cached both in memory and on disk.
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true) // 缓存在内存
                .cacheOnDisk(true) // 缓存在SDKCard
                .bitmapConfig(Bitmap.Config.RGB_565)
                        //图片解码格式
                .build();
    }

    @Override
    public void initView() {

        passLayout = (LinearLayout) findViewById(R.id.ll_pass);
        adImage = (ImageView) findViewById(R.id.iv_ad);
        timeText = (TextView) findViewById(R.id.tv_time);
    }

    @Override
    public void initListener() {
        adImage.setOnClickListener(this);
        passLayout.setOnClickListener(this);
    }

    @Override
    public void fillData() {
        initImageOptions();
        //创建一个Handle对象
        handler = new Handler(Looper.getMainLooper());
        imageLoader.displayImage(imageUrl, adImage, displayOptions);
        // Each run shows the current value, decrements it, and re-posts itself 1200 ms later.
        // Starting from 3, the screen shows 3, 2 and 1 at 0, 1.2 and 2.4 seconds; at 3.6 seconds
        // the value is 0, so it shows 0, opens MainActivity and finishes.
        countdownTask = new Runnable() {
            @Override
            public void run() {
                Log.e("initData-count", "" + countdownSeconds);
                if (countdownSeconds != 0) {
                    timeText.setText(countdownSeconds-- + "");
                    handler.postDelayed(this, 1200);
                } else {
                    timeText.setText(countdownSeconds + "");
                    Intent intent = new Intent(AdPageActivity.this,
                            MainActivity.class);
                    AdPageActivity.this.startActivity(intent);
                    AdPageActivity.this.overridePendingTransition(
                            android.R.anim.fade_in, android.R.anim.fade_out);
                    AdPageActivity.this.finish();
                }
            }
        };
        // Posted with no delay, so the first number appears as soon as the message is handled.
        handler.post(countdownTask);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("img", "" + imageUrl);
    }

    private Handler handler;
    private Runnable countdownTask;


    /**
     * Starting value of the countdown; each step lasts 1.2 seconds, not one.
     */
    private int countdownSeconds = 3;


    @Override
    protected void onDestroy() {
        // Removing the pending run keeps it from starting MainActivity after this screen is gone;
        // clearMemoryCache empties the whole memory cache of the ImageLoader singleton, not just
        // this image.
        handler.removeCallbacks(countdownTask);
        imageLoader.clearMemoryCache();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        //屏蔽返回键
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_ad:
                // Cancelled first so the timer cannot also launch MainActivity while the chosen
                // page opens.
                handler.removeCallbacks(countdownTask);
                /**
                 * 跳转h5
                 */
                MobclickAgent.onEvent(context, "10049");
                if (type == 1) {
                    Intent intent = new Intent(this, H5WebActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("title", "闪贷");
                    intent.putExtra("tag", 1);
                    startActivity(intent);

                } else if (type == 2) {
                    /**
                     * 跳转主页
                     */
                    Intent intent = new Intent(this, MainActivity.class);
                    // Passes "index" 1 to MainActivity; FLAG_ACTIVITY_NEW_TASK is added only in
                    // this branch.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("index", 1);
                    this.startActivity(intent);

                } else if (type == 3) {
                    /**
                     * 跳转即将开始详情页
                     */

                    if (comingEvent == null) {
                        // Returns before finish(), with the countdown already removed above, so
                        // the ad stays up until the skip area is tapped.
                        return;
                    }
                    Intent intent = new Intent(this, UpcomingEventDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("comingevent", comingEvent);
                    intent.putExtras(bundle);
                    intent.putExtra("tag", 1);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(this, MainActivity.class));
                }
                // Types other than 1 to 3 open MainActivity above.
                finish();
                break;
            case R.id.ll_pass:
                // Skipping behaves like the countdown reaching zero: cancel the pending run, open
                // MainActivity with a fade, and finish.
                handler.removeCallbacks(countdownTask);
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                finish();
                break;
        }
    }
}
