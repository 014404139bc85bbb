package com.galsanex.sdk.net;

/**
 * 页面自己处理请求错误：code 是响应里的 code，errorMessage 是 errorMsg。
 */
public interface RespError$ICustomError {
    void onError(int code, String errorMessage, String url);
}
