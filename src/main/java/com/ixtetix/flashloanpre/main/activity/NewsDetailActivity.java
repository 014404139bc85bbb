/*
 * Shows a news item, passed in the intent as the parcelable "news", in a WebView, with an optional
 * share icon in the title bar. initData reads the item and starts ShareSDK, initView configures
 * the title and WebView from it, and fillData calls loadPage. loadPage either loads the item's URL
 * or, when offline, shows a reload layout whose tap calls loadPage again. Sharing opens a
 * SharePopupWindow filled from the item. ShareSDK callbacks come back as Messages through
 * UIHandler to handleMessage, which shows a toast on failure and closes the popup. The back key
 * first walks back through WebView history, then finishes.
 */
package com.ixtetix.flashloanpre.main.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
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
import com.ixtetix.flashloanpre.main.bean.News;
import com.ixtetix.flashloanpre.main.bean.ShareBean;
import com.ixtetix.flashloanpre.utils.NetWorkUtils;
import com.ixtetix.flashloanpre.view.SharePopupWindow;
import com.mob.tools.utils.UIHandler;

import java.util.HashMap;

/**
 * 咨询详情页面
 */
public class NewsDetailActivity extends BaseActivity implements Handler.Callback, View.OnClickListener,
        PlatformActionListener {
    public static final String TAG = NewsDetailActivity.class.getSimpleName();

    private ImageView titleBackIv, titleRightIv;
    private TextView titleText;
    private RelativeLayout reloadLayout;
    private WebView webView;
    private ProgressBar progressBar;
    private Context context = this;
    private int currentIndex = -1;


    // 分享
    private SharePopupWindow sharePopup;
    private View rootView;

    //intent params
    private News news;

    @Override
    public void initData() {
        super.initData();
        ShareSDK.initSDK(this);
        // Needs the intent to carry extras, since getExtras() returns null when it has none;
        // initView also reads news, so this must run before it.
        news = getIntent().getExtras().getParcelable("news");

        Log.e("tostring", news + "");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_upcoming_event_detail;
    }

    @Override
    public void initView() {
        rootView = findViewById(R.id.view);
        titleBackIv = (ImageView) findViewById(R.id.title_back_iv);
        titleRightIv = (ImageView) findViewById(R.id.title_right_iv);
        titleText = (TextView) findViewById(R.id.title_tv);
        reloadLayout = (RelativeLayout) findViewById(R.id.rl_reload);
        // Type "1" shows the share icon and "2" hides it; any other value leaves the layout's
        // default visibility; a null type throws.
        if (news.getType().equals("1")) {
            titleRightIv.setVisibility(View.VISIBLE);
            titleRightIv.setImageResource(R.mipmap.icon_share);
        } else if (news.getType().equals("2")) {
            titleRightIv.setVisibility(View.GONE);
        }
        // Outside the package com.ixtetix.flashloan the icon cannot be clicked, and loadPage also
        // hides it.
        if (!"com.ixtetix.flashloan".equals(context.getPackageName())) {
            titleRightIv.setClickable(false);
        }
        titleText.setText("内容详情");

        //webView
        progressBar = (ProgressBar) findViewById(com.ixtetix.flashloanpre.R.id.web_view_progressbar);
        webView = (WebView) findViewById(com.ixtetix.flashloanpre.R.id.web_view);
        // JavaScript is enabled for the loaded page, which is why removeJsInterfaces runs at the
        // end of initView.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.requestFocus();
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        // The progress bar is shown when each page starts and hidden when it finishes, including
        // pages reached through links.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
                // Starts at 1 so the bar shows a sliver at once instead of an empty track.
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
                // WebChromeClient reports progress from 0 to 100, which is passed straight to the
                // bar.
                progressBar.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });

        // removeJavascriptInterface exists only from API 11 (HONEYCOMB), hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            removeJsInterfaces();
        }
    }

    @Override
    public void initListener() {
        titleBackIv.setOnClickListener(this);
        titleRightIv.setOnClickListener(this);
        reloadLayout.setOnClickListener(this);
    }

    @Override
    public void fillData() {
        loadPage();
    }

    private void loadPage() {
        // Online: show the WebView and load jump_url, with the share icon visible only when the
        // package matches and the type is "1". Offline: hide the page and icon and show the reload
        // layout.
        if (NetWorkUtils.isNetworkAvailable()) {
            progressBar.setVisibility(View.VISIBLE);
            reloadLayout.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl(news.getJump_url());
            if (!"com.ixtetix.flashloan".equals(context.getPackageName())) {
                titleRightIv.setVisibility(View.GONE);
            } else {
                if (news.getType().equals("1")) {
                    titleRightIv.setVisibility(View.VISIBLE);
                } else {
                    titleRightIv.setVisibility(View.GONE);
                }
            }
        } else {
            // The share icon is hidden here too, so it cannot be tapped while no page is shown.
            showToast(getResources().getString(R.string.check_network));
            titleRightIv.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            reloadLayout.setVisibility(View.VISIBLE);
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The reload layout retries through loadPage, which checks the network again.
            case R.id.rl_reload:
                loadPage();
                break;
            case R.id.title_back_iv:
                finish();
                break;
            case R.id.title_right_iv:
                //分享
                sharePopup = new SharePopupWindow(this);
                sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        sharePopup.dismiss();
                    }

                });
                // This activity receives the platform callbacks, which are relayed to
                // handleMessage.
                sharePopup.setPlatformActionListener(this);
                // Title, introduce text, share_img and jump_url of the news item fill the share
                // content.
                ShareBean bean = new ShareBean();
                bean.setTitle(news.getTitle());
                bean.setText(news.getIntroduce());
                bean.setImageUrl(news.getShare_img());
                bean.setUrl(news.getJump_url());
                sharePopup.setShareBean(bean);
                sharePopup.initShareParams();

                // Anchored below the view with id title.
                sharePopup.showAsDropDown(findViewById(R.id.title));
                break;
        }
    }


    @Override
    public void onCancel(Platform platform, int action) {
        // what 0 on cancel, so handleMessage shows no toast and only closes the popup.
        Message message = new Message();
        message.what = 0;
        UIHandler.sendMessage(message, this);
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        // Only arg1 and arg2 are set here, so what keeps its default 0 and handleMessage treats
        // completion like cancel: no toast, popup closed.
        Message message = new Message();
        message.arg1 = 1;
        message.arg2 = action;
        message.obj = platform;
        UIHandler.sendMessage(message, this);
    }

    @Override
    public void onError(Platform platform, int action, Throwable t) {
        // what 1 is the only value handleMessage turns into the failure toast.
        Message message = new Message();
        message.what = 1;
        UIHandler.sendMessage(message, this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1) {
            // 失败
            Toast.makeText(this, "分享失败,请稍后再试", Toast.LENGTH_SHORT).show();
        }
        if (sharePopup != null) {
            sharePopup.dismiss();
        }
        // Returning false reports the message as not handled by this callback.
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.e("webView.canGoBack()", webView.canGoBack() + "");
        // With history in the WebView, back goes to the previous page and the event is consumed.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        // Only back leaves the page; other keys (e.g. volume) keep it open.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        // Every key, back included after finish(), is still passed to the base handler.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Removes these three names from the JavaScript-enabled WebView's interfaces, so page scripts
     * cannot reach objects registered under them.
     */
    private void removeJsInterfaces() {
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
    }

}
