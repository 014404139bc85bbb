/*
 * Opens the shared web container on the settings page URL built by DsApi, titled with a string
 * resource.
 */
package com.zalvotro.gongfudai.user;

import android.os.Bundle;

import com.galsanex.gfd_sdk.R;
import com.galsanex.sdk.DsApi;
import com.zalvotro.gongfudai.cordova.GFDCordovaCommonActivity;

/**
 * 设置新的登录密码：打开设置网页。
 */
public class UserNewPwdActivity extends GFDCordovaCommonActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The extras are added before super.onCreate runs, so they are already on the intent when
        // the parent's creation code executes.
        getIntent().putExtra("cordova_load_url", DsApi.buildUrl(DsApi.settingsUrl))
                .putExtra("cordova_title", getString(R.string.infocomp_user_setting_pass_edit));
        super.onCreate(savedInstanceState);
    }
}
