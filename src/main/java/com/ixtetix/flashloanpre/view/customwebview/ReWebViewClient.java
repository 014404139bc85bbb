/*
 * Drives an optional progress bar from page start and finish events and keeps every link inside
 * this WebView.
 */
package com.ixtetix.flashloanpre.view.customwebview;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * 页面加载时显示进度条，加载完隐藏；链接都在本页里打开。
 */
public class ReWebViewClient extends WebViewClient {
    private final ProgressBar progressBar;

    /**
     * The context is not kept; only the progress bar, which may be null, is stored.
     */
    public ReWebViewClient(Context context, ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Loading the URL here and returning true keeps every link, including non-http schemes, in
        // this WebView instead of handing it to other apps.
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }
}
