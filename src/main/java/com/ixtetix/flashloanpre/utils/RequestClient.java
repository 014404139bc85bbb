/*
 * Sends multipart form posts through one shared async HTTP client and forwards the outcome to a
 * NetCallBack.
 */
package com.ixtetix.flashloanpre.utils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * 上传文件用的 multipart POST。
 */
public class RequestClient {
    private static final AsyncHttpClient client = new AsyncHttpClient();

    public static void request(String url, RequestParams params, final NetCallBack callBack) {
        client.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Only the body text is passed on; the status code and headers are dropped.
                callBack.onResponse(responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // On failure the callback sees only the exception; any error body from the server
                // is discarded.
                callBack.onError(throwable);
            }
        });
    }
}
