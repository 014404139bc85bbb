/*
 * Shows a static about screen with a back button that closes it and a contact row that opens the
 * shared Cordova web activity. The layout must be set before initTitle and bindClickListeners run,
 * because both look up views in it.
 */
package com.zalvotro.gongfudai;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalvotro.gongfudai.cordova.GFDCordovaCommonActivity;
import com.galsanex.gfd_sdk.R;
import com.galsanex.sdk.activity.base.BaseActivity;

/**
 * @className: com.zalvotro.gongfudai.AboutActivity
 */
public class AboutActivity extends BaseActivity {
    TextView titleView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //首先引入布局
        setContentView(R.layout.activity_infocomp_about);
        //初始化
        initTitle();
        //绑定事件监听
        bindClickListeners();

    }

    /**
     * Must run after setContentView, since tv_title is looked up in the inflated layout and would
     * be null before it.
     */
    protected void initTitle() {
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(R.string.infocomp_user_setting_gygfd);

    }

    /**
     * Back simply finishes this activity. The about row launches the contact page on top of it, so
     * returning from that page comes back here.
     */
    private void bindClickListeners() {
        findViewById(R.id.ibtn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        findViewById(R.id.llyt_about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openContactUs();
            }
        });

    }

    public void goBack() {
        finish();
    }

    /**
     * The two extras use the keys that GFDCordovaCommonActivity.loadIntentExtras reads, so they
     * become that page's address and header title.
     */
    public void openContactUs() {
        startActivity(new Intent(this, GFDCordovaCommonActivity.class).
                putExtra("cordova_load_url", "http://www.company.example").
                putExtra("cordova_title", getString(R.string.infocomp_user_setting_lxwm)));
    }

}
