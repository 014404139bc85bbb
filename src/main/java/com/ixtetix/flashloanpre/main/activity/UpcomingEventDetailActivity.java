/*
 * Shows an event's detail page in a WebView, with a share action and back handling that can reopen
 * the main screen. initData reads the "tag" int and the "comingevent" Parcelable, which initView
 * and loadEventPage dereference, so it must run first. fillData loads the event URL when the
 * network is up, and otherwise shows the reload layout. Share-SDK callbacks are posted through
 * UIHandler to handleMessage, which may show a failure toast and then dismisses the share popup.
 * The back key steps through the WebView's history before closing the activity.
 */
package com.ixtetix.flashloanpre.main.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.ixtetix.flashloanpre.R;
import com.ixtetix.flashloanpre.base.BaseActivity;
import com.ixtetix.flashloanpre.main.bean.ComingEvent;
import com.ixtetix.flashloanpre.main.bean.ShareBean;
import com.ixtetix.flashloanpre.myapplication.MyApplication;
import com.ixtetix.flashloanpre.utils.NetWorkUtils;
import com.ixtetix.flashloanpre.view.SharePopupWindow;
import com.mob.tools.utils.UIHandler;

import java.util.HashMap;

/**
 *
 * 即将上线活动的详情
 * 《活动详情》
 */

public class UpcomingEventDetailActivity extends BaseActivity implements Handler.Callback, View.OnClickListener, PlatformActionListener {

    /**
     * Detail page for an upcoming event, loaded in a WebView. Share is offered only for type 1
     * events in the "com.ixtetix.flashloan" package.
     */
    public static final  String TAG = UpcomingEventDetailActivity.class.getSimpleName();
    private ImageView backIv;
    private TextView titleTv;
    private ImageView rightIv;

    private WebView webView;
    private ProgressBar progressBar;
    private SharePopupWindow sharePopup;
    private View contentView;
    private ComingEvent comingEvent;
    private RelativeLayout reloadLayout;    //重新加载布局

    private Context context = UpcomingEventDetailActivity.this;
    /**
     * Stays -1 unless the caller passed "tag"; only the value 1 makes the back key reopen
     * MainActivity.
     */
    private int entryTag = -1;

    @Override
    public void initData() {
        super.initData();
        entryTag = getIntent().getIntExtra("tag", -1);
        // The share SDK is initialised here, before any share popup can be built.
        ShareSDK.initSDK(this);
        // Every later step reads fields of comingEvent, so this extra is required for the screen
        // to work.
        comingEvent = getIntent().getExtras().getParcelable("comingevent");
        Log.e("tostring", "" + comingEvent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_upcoming_event_detail;
    }

    @Override
    public void initView() {
        contentView = findViewById(R.id.view);
        backIv = (ImageView) findViewById(R.id.title_back_iv);
        rightIv = (ImageView) findViewById(R.id.title_right_iv);
        titleTv = (TextView) findViewById(R.id.title_tv);
        reloadLayout = (RelativeLayout) findViewById(R.id.rl_reload);

        // Type 1 shows the share icon and type 2 hides it, while other types keep the layout
        // default. loadEventPage then sets the final visibility.
        if (comingEvent.getType() == 1) {
            rightIv.setVisibility(View.VISIBLE);
            rightIv.setImageResource(R.mipmap.icon_share);
        } else if (comingEvent.getType() == 2) {
            rightIv.setVisibility(View.GONE);
        }

        titleTv.setText("活动详情");

        progressBar = (ProgressBar) findViewById(R.id.web_view_progressbar);
        webView = (WebView) findViewById(R.id.web_view);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.requestFocus();
        webView.setScrollBarStyle( WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The bar restarts at 1 on each page start; onProgressChanged then raises it until
                // onPageFinished hides it.
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(1);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });
        // removeJavascriptInterface exists only from API 11, hence the version check.
        if (Build.VERSION.SDK_INT >= 11) {
            removeJsInterfaces();
        }
    }

    @Override
    public void initListener() {
        backIv.setOnClickListener(this);
        rightIv.setOnClickListener(this);
    }

    @Override
    public void fillData() {
        loadEventPage();
    }

    private void loadEventPage() {
        if (NetWorkUtils.isNetworkAvailable()) {
            progressBar.setVisibility(View.VISIBLE);
            reloadLayout.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl(comingEvent.getDetail_url());

            // The share icon stays only for the "com.ixtetix.flashloan" package with a type 1
            // event, overriding what initView set.
            if (!"com.ixtetix.flashloan".equals(context.getPackageName())) {
                rightIv.setVisibility(View.GONE);
            } else if (comingEvent.getType() == 1) {
                rightIv.setVisibility(View.VISIBLE);
            } else {
                rightIv.setVisibility(View.GONE);
            }

        } else {
            // When offline, the page, the progress bar and the share icon are hidden and the
            // reload layout is shown instead.
            showToast(getResources().getString(R.string.check_network));
            rightIv.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            reloadLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //  返回按钮
            case R.id.title_back_iv:
                // Unlike the back key, the title back arrow reopens MainActivity whenever it is
                // not running, whatever entryTag is. It fades in before this activity finishes.
                if (!MyApplication.isActivityRunning(MainActivity.class)) {
                    Intent mainIntent = new Intent(UpcomingEventDetailActivity.this, MainActivity.class);
                    startActivity(mainIntent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

                }
                finish();
                break;

            //    分享
            case R.id.title_right_iv:
                // A new popup is built on each tap, and the field keeps the latest one so
                // handleMessage can dismiss it.
                sharePopup = new SharePopupWindow(this);
                sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        sharePopup.dismiss();
                    }
                });
                sharePopup.setPlatformActionListener(this);
                ShareBean bean = new ShareBean();
                bean.setImageUrl(comingEvent.getShare_img());
                bean.setText(comingEvent.getShare_describe());
                bean.setTitle(comingEvent.getTitle());
                bean.setUrl(comingEvent.getDetail_url());
                sharePopup.setShareBean(bean);
                sharePopup.initShareParams();
                sharePopup.showAsDropDown(findViewById(R.id.title));
                break;
        }
    }

    @Override
    public void onCancel(Platform platform, int i) {
        // A message with what set to 0 makes handleMessage only dismiss the popup, with no toast.
        Message msg = new Message();
        msg.what = 0;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
        Message msg = new Message();
        // Only arg1, arg2 and obj are set, so what stays 0 and handleMessage treats success like a
        // cancel, just dismissing the popup.
        msg.arg1 = 1;
        msg.arg2 = i;
        msg.obj = platform;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        Message msg = new Message();
        // what set to 1 is the only value handleMessage turns into the "share failed" toast.
        msg.what = 1;
        UIHandler.sendMessage(msg, this);
    }


    @Override
    public boolean handleMessage(Message msg) {
        if(msg.what == 1){
            Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
        }
        if(sharePopup != null){
            sharePopup.dismiss();
        }
        // Returning false reports the message as not consumed.
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.e("tag", entryTag + "");
        Log.e("webView.canGoBack()", webView.canGoBack() + "");
        // With web history, back goes one page back and falls through to return true, so the
        // activity stays open.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (webView != null) && (webView.canGoBack())) {

            webView.goBack();
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Only a start with tag 1 makes a back press reopen MainActivity, and only when it is
            // not already running.
            if (entryTag == 1) {
                if (!MyApplication.isActivityRunning(MainActivity.class)) {
                    Intent mainIntent = new Intent(UpcomingEventDetailActivity.this, MainActivity.class);
                    startActivity(mainIntent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            }
            finish();
            return super.onKeyDown(keyCode, event);
        } else {
            // other keys (e.g. volume) must not close the page
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * Removes these three named JavaScript interfaces from the WebView; it is called only from
     * initView behind the API 11 check.
     */
    private void removeJsInterfaces() {
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is hidden and detached from its parent before destroy() is called on it.
        webView.setVisibility(View.GONE);
        if (webView.getParent() != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.destroy();
    }

    /**
     * Clears all views from the window's decor before finishing. Both the title back arrow and the
     * back key go through this override.
     */
    @Override
    public void finish() {
        ((ViewGroup) getWindow().getDecorView()).removeAllViews();
        super.finish();
    }
}
