/*
 * Shows the page whose address arrives in the launching intent's "url" extra, inside a WebView
 * with JavaScript and zoom controls off and a fixed title. initData reads the URL, and initView
 * configures the WebView and removes three named JavaScript interfaces on API 11 and above.
 * fillData then loads the page, so it needs initData to have run first. The back key steps back
 * through page history before leaving.
 */
package com.ixtetix.flashloanpre.mine.activity;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtetix.flashloanpre.R;
import com.ixtetix.flashloanpre.base.BaseActivity;

public class H5KaoLaActivity extends BaseActivity{


    private ImageView backImage;
    private TextView titleText;
    private WebView webView;
    private String url;

    @Override
    public void initData() {
        super.initData();
        // Null if the caller set no "url" extra; fillData passes the value to loadUrl unchanged.
        url=getIntent().getStringExtra("url");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_h5_kao_la;
    }

    @Override
    public void initListener() {

    }

    @Override
    public void fillData() {
        webView.loadUrl(url);
    }


    @Override
    public void initView() {
        backImage = (ImageView) findViewById(R.id.title_back_iv);
        // The back image is replaced by icon_h5_x. Tapping it finishes the activity at once,
        // whatever the page history, unlike the back key.
        backImage.setImageResource(R.mipmap.icon_h5_x);
        titleText = (TextView) findViewById(R.id.title_tv);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleText.setText("考拉分");
        webView= (WebView) findViewById(R.id.web_view);

        //设置WebView属性，不执行Javascript脚本
        webView.getSettings().setJavaScriptEnabled(false);
        //设置内容编码为utf-8
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        //设置不支持缩放
        webView.getSettings().setBuiltInZoomControls(false);
        //请求焦点
        webView.requestFocus();
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        // Both clients only delegate to their superclass, so loading, alerts, progress and titles
        // keep default behavior. Setting a WebViewClient keeps link navigation inside this
        // WebView.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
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
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });

        // removeJavascriptInterface exists only from API 11, hence this check and @TargetApi(11)
        // on the method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            removeJsInterfaces();
        }
    }

    @TargetApi(11)
    private void removeJsInterfaces() {
        /*
        *删除H5中的可能存在的风险地带
        */
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
    }


    @Override
    public void onBackPressed() {
        // Steps back through visited pages first; only when no history remains does the key close
        // the activity.
        if(webView.canGoBack()){
            webView.goBack();
        }else{
            super.onBackPressed();
        }
    }
}
