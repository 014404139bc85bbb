package com.zalvotro.gongfudai.user;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.zalvotro.gongfudai.AboutActivity;
import com.zalvotro.gongfudai.cordova.GFDCordovaCommonActivity;
import com.galsanex.gfd.tools.PreferenceUtils;
import com.galsanex.gfd_sdk.R;
import com.galsanex.sdk.DsApi;
import com.galsanex.sdk.GFDAgent;
import com.galsanex.sdk.activity.base.BaseActivity;

/**
 * Settings menu screen. It shows the stored mobile number and wires five rows to listeners that
 * call back into its open methods. The FAQ and privacy rows reuse one web container activity and
 * differ only in the URL and title extras. The other rows open native screens: password update and
 * about.
 */
public class UserSettingActivity extends BaseActivity {
    TextView titleView;
    TextView phoneView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_infocomp_user_setting);
        initViews();
        bindClickListeners();
    }

    private void bindClickListeners() {
        findViewById(R.id.ibtn_back).setOnClickListener(new SettingBackClickListener(this));
        findViewById(R.id.llyt_pass_update).setOnClickListener(new PassUpdateClickListener(this));
        findViewById(R.id.llyt_cjwt).setOnClickListener(new FaqClickListener(this));
        findViewById(R.id.llyt_ysaq).setOnClickListener(new PrivacyClickListener(this));
        findViewById(R.id.llyt_gywm).setOnClickListener(new AboutClickListener(this));
    }

    /**
     * Reads the phone from the "mobile" preference once, when the screen is created, and shows an
     * empty string when it was never saved. A later change is not shown until the screen is
     * created again.
     */
    protected void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        phoneView = (TextView) findViewById(R.id.tv_user_setting_phone);
        titleView.setText(R.string.infocomp_user_setting);
        phoneView.setText(PreferenceUtils.getPrefString(GFDAgent.getInstance().getAppContext(), "mobile", ""));
    }

    public void openPassUpdate() {
        startActivity(new Intent(this, UserPassUpdateActivity.class));
    }

    /**
     * GFDCordovaCommonActivity loads the page named by "cordova_load_url" and shows
     * "cordova_title". openPrivacy uses the same keys with the privacy policy URL.
     */
    public void openFaq() {
        startActivity(new Intent(this, GFDCordovaCommonActivity.class)
                .putExtra("cordova_load_url", DsApi.faqUrl)
                .putExtra("cordova_title", getString(R.string.infocomp_user_setting_cjwt)));
    }

    public void openPrivacy() {
        startActivity(new Intent(this, GFDCordovaCommonActivity.class)
                .putExtra("cordova_load_url", DsApi.privacyPolicyUrl)
                .putExtra("cordova_title", getString(R.string.infocomp_user_setting_ysaq)));
    }

    public void openAbout() {
        startActivity(new Intent(this, AboutActivity.class));
    }
}
