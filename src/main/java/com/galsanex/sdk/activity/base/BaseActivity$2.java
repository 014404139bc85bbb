package com.galsanex.sdk.activity.base;

import com.galsanex.sdk.GFDAgent;

class BaseActivity$2 implements Runnable {
    final BaseActivity activity;

    BaseActivity$2(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The checks repeat because the activity may have finished during the delay. Without a
        // logged-in user, id 0 and an empty token are sent.
        if(activity.cordovaWebView != null && activity.cordovaWebView.isInitialized() && !activity.isFinishing()){
            activity.cordovaWebView.loadUrl(String.format(activity.VIEW_WILL_APPEAR, GFDAgent.getInstance().getLoginUserInfo() != null ? GFDAgent.getInstance().getLoginUserInfo().getUserId() : Integer.valueOf(0),
                    GFDAgent.getInstance().getLoginUserInfo() != null ? GFDAgent.getInstance().getLoginUserInfo().getToken() : ""));
        }
    }

}
