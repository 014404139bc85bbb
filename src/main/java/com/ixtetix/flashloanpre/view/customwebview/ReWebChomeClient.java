/*
 * Routes both WebView file-chooser entry points to one callback owner, which answers through the
 * ValueCallback it receives.
 */
package com.ixtetix.flashloanpre.view.customwebview;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 网页里点了上传文件时，交给页面自己弹出选择（相册、拍照、录像）。
 */
public class ReWebChomeClient extends WebChromeClient {

    public interface OpenFileChooserCallBack {
        void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType);

        void showFileChooserCallBack(ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams);
    }

    private final OpenFileChooserCallBack callBack;

    public ReWebChomeClient(OpenFileChooserCallBack callBack) {
        this.callBack = callBack;
    }

    /** Android 4.1 到 4.4 的 WebView 调这个隐藏方法 */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        // Not an override: the older WebView finds this method by name, so its signature has to
        // stay as it is; capture is ignored.
        callBack.openFileChooserCallBack(uploadMsg, acceptType);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        callBack.showFileChooserCallBack(filePathCallback, fileChooserParams);
        // Returning true tells the WebView the request is handled and that the result will come
        // through filePathCallback.
        return true;
    }
}
