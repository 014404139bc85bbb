/*
 * Both callbacks default to no-ops, so a subclass overrides only what it needs.
 */
package com.ixtetix.flashloanpre.utils;

/**
 * RequestClient 的回调，在主线程上收到响应正文或错误。
 */
public abstract class NetCallBack {

    public void onResponse(String response) {
    }

    public void onError(Throwable error) {
    }
}
