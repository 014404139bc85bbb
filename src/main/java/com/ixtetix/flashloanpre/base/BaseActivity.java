/*
 * Base for the app's activities. onCreate registers the activity with MyApplication, then runs a
 * fixed sequence of subclass hooks: initData, the layout from getLayoutId, initView, initListener
 * and fillData. It tints the status bar last. Lifecycle overrides report resume and pause to
 * MobclickAgent and unregister the activity from MyApplication in onDestroy.
 */
package com.ixtetix.flashloanpre.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.Window;
import android.widget.Toast;

import com.ixtetix.flashloanpre.R;
import com.ixtetix.flashloanpre.myapplication.MyApplication;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

import qiu.niorgai.StatusBarCompat;

public abstract class BaseActivity extends FragmentActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    private Context context2;
    private WeakReference<Context> activityRef;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with MyApplication.removeActivity in onDestroy.
        MyApplication.addActivity(this);
        // Activity注册
        MyApplication.registerActivity(this, getClass());
        activityRef = new WeakReference<>(this);
        context2 = activityRef.get();
        // initData runs before setContentView because requestWindowFeature must come before any
        // content is added. An override that skips super loses the no-title request.
        initData();
        setContentView(getLayoutId());
        // initView, initListener and fillData run in this order after setContentView, so the
        // layout is already inflated for them.
        initView();
        initListener();
        fillData();
        // Runs after all subclass hooks, using the title_background color resource.
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.title_background));
    }

    public void initData() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题

    }

    protected abstract int getLayoutId();

    public abstract void initView();

    public abstract void initListener();

    public abstract void fillData();


    public void showToast(String s) {
        Toast toast = Toast.makeText(BaseActivity.this, s, Toast.LENGTH_SHORT);
        // Centered instead of the toast's default position near the bottom.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume and onPause report to MobclickAgent in matching pairs, each after the super
        // call.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.removeActivity(this);
    }

}
