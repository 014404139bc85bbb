/*
 * Shows one switch for push messages and stores its state in ShanDaiPre under push_enabled.
 * fillData sets the switch from the stored value, and each change is written back at once.
 */
package com.ixtetix.flashloanpre.mine.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ixtetix.flashloanpre.R;
import com.ixtetix.flashloanpre.base.BaseActivity;

/**
 * 消息设置：是否接收推送消息（ShanDaiPre 的 "push_enabled"，默认接收）。
 */
public class MessageSettingActivity extends BaseActivity {
    private SharedPreferences prefs;
    private CompoundButton pushSwitch;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_message_setting;
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.title_tv)).setText("消息设置");
        pushSwitch = (CompoundButton) findViewById(R.id.sw_push);
        // prefs is set here so that both the listener and fillData can use it.
        prefs = getSharedPreferences("ShanDaiPre", Context.MODE_PRIVATE);
    }

    @Override
    public void initListener() {
        findViewById(R.id.title_back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.edit().putBoolean("push_enabled", isChecked).commit();
            }
        });
    }

    @Override
    public void fillData() {
        // A missing key reads as true, so pushes count as enabled until the user turns them off.
        pushSwitch.setChecked(prefs.getBoolean("push_enabled", true));
    }
}
