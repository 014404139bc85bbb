package com.zalvotro.gongfudai.user;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.galsanex.gfd_sdk.R;
import com.galsanex.sdk.activity.base.BaseActivity;

/**
 * Password-change menu screen: the back button finishes it and the login-update row opens
 * UserNewPwdActivity. That screen starts for result with request code 107, and the result
 * currently goes only to the base class.
 */
public class UserPassUpdateActivity extends BaseActivity {
    TextView titleView;

    public void close() {

        finish();
    }

    public void openNewPassword(){

        // Uses startActivityForResult, so the new-password screen's result returns through
        // onActivityResult below with request code 107.
        startActivityForResult(new Intent(this, UserNewPwdActivity.class), 107);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_infocomp_user_pasup);
        initViews();
        bindClickListeners();
    }

    private void bindClickListeners() {
        findViewById(R.id.ibtn_back).setOnClickListener(new PassUpdateBackClickListener(this));
        findViewById(R.id.llyt_login_update).setOnClickListener(new NewPasswordClickListener(this));
    }

    protected void initViews() {
        titleView = (TextView)findViewById(R.id.tv_title);
        titleView.setText(R.string.infocomp_user_setting_pass_edit);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes every result, including code 107, straight to the base class without inspecting
        // it.
        super.onActivityResult(requestCode, resultCode, data);
    }

}
