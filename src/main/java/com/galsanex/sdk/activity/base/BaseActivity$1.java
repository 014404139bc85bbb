package com.galsanex.sdk.activity.base;

import org.apache.cordova.CordovaInterfaceImpl;

/**
 * 页面的 CordovaInterface：网页加载出错（如超时）时清空网页并提示。
 */
class BaseActivity$1 extends CordovaInterfaceImpl {
    final BaseActivity activity;

    BaseActivity$1(BaseActivity outer, BaseActivity activity) {
        super(activity);
        this.activity = outer;
    }

    @Override
    public Object onMessage(String id, Object data) {
        if ("onReceivedError".equals(id)) {
            activity.runOnUiThread(new BaseActivity$1$1(this));
        }
        return super.onMessage(id, data);
    }
}
