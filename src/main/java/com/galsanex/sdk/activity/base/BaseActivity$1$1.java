package com.galsanex.sdk.activity.base;

import com.galsanex.gfd.tools.ToastUtils;
import com.galsanex.gfd_sdk.R;

class BaseActivity$1$1 implements Runnable {

    final BaseActivity$1 outer;

    BaseActivity$1$1(BaseActivity$1 outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        // Goes through the outer activity's web view, so cordovaWebView must already be set when
        // this runs.
        this.outer.activity.cordovaWebView.loadUrl("");
        ToastUtils.showShort(this.outer.activity, R.string.infocomp_h5_connect_error);
    }
}
