/*
 * Generic web page screen built on BaseActivity's hooks. initData reads url, title and tag from
 * the intent, and initView sets up a JavaScript-enabled web view. fillData loads the URL, so
 * webView must already exist from initView. The back key first steps through web history, and
 * leave reopens MainActivity for tag 1 when it is not running. Subclasses reuse webView and url.
 */
package com.ixtetix.flashloanpre.main.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtetix.flashloanpre.R;
import com.ixtetix.flashloanpre.base.BaseActivity;
import com.ixtetix.flashloanpre.myapplication.MyApplication;

/**
 * 网页：extra "url" 是地址，"title"（或 "name"）是标题；"tag" 为 1 时从广告页进入，返回时回到首页。
 */
public class H5WebActivity extends BaseActivity {
    protected WebView webView;
    protected String url;
    private String title;
    private int tag;

    @Override
    public void initData() {
        super.initData();
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        // Falls back to "name" when "title" is null or empty.
        if (TextUtils.isEmpty(title)) {
            title = getIntent().getStringExtra("name");
        }
        tag = getIntent().getIntExtra("tag", 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_h5_kao_la;
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.title_tv)).setText(title);
        webView = (WebView) findViewById(R.id.web_view);
        // JavaScript and DOM storage are enabled, and a plain WebViewClient keeps link navigation
        // inside this web view instead of opening an external browser.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    public void initListener() {
        ImageView backImage = (ImageView) findViewById(R.id.title_back_iv);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leave();
            }
        });
    }

    @Override
    public void fillData() {
        // A null or empty url leaves the page blank; H5RepaymentActivity overrides this method to
        // fetch the url first.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first walks the page history, and leaves only when there is none.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            leave();
        }
    }

    private void leave() {
        // With tag 1 and MainActivity not running, MainActivity is started before finishing, so
        // leaving does not exit the app.
        if (tag == 1 && !MyApplication.isActivityRunning(MainActivity.class)) {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }
}
