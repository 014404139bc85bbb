/*
 * Hosts a Cordova web view page whose address and header title come from the launching intent's
 * extras, under a header with back and refresh buttons. onCreate binds the header views, reads the
 * extras, attaches custom web view and chrome clients to the Cordova engine, then loads the page.
 * onNewIntent reuses those same views to load a new page in place. The refresh button and an OK
 * child result both go through startRefreshAnimation, which spins the button and reloads loadUrl.
 * A gfdbridge login link hands stored credentials to GFDAgent and returns to the home activity.
 */
package com.zalvotro.gongfudai.cordova;

import android.Manifest;
import android.animation.FloatEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galsanex.gfd.tools.PreferenceUtils;
import com.galsanex.gfd.tools.ToastUtils;
import com.galsanex.gfd.tools.ViewUtils;
import com.galsanex.gfd_sdk.R;
import com.galsanex.sdk.GFDAgent;
import com.galsanex.sdk.activity.GFDHomeActivity;
import com.galsanex.sdk.activity.base.BaseActivity;

import icepick.Icepick;

import java.util.ArrayList;

import org.apache.cordova.engine.SystemWebChromeClient;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;

/**
 * 使用Cordova WebView的Activity
 *
 */

public class GFDCordovaCommonActivity extends BaseActivity {
    LinearLayout headerLayout;
    ImageButton operationButton;
    ProgressBar progressBar;
    String loadUrl;
    String title;
    TextView titleView;
    /**
     * Exact URL that shouldOverrideUrlLoading intercepts instead of letting the web view navigate
     * to it.
     */
    static String LOGIN_URL = "gfdbridge://login";
    /**
     * Passed with the permission request in checkAndRequestPermissions; the parameter of the same
     * name in onRequestPermissionsResult shadows it.
     */
    private final int requestCode = 127;
    private String permissionMessage;


    /**
     * Falls back to the activity's own intent when passed null, as onCreate does. headerLayout
     * must already be bound, because the header colour is set here from the
     * agent_navbar_title_COLOR preference, with the default header colour resource as fallback.
     */
    protected void loadIntentExtras(Intent intent) {
        if (intent == null) {
            intent = getIntent();
        }
        if (intent != null) {
            loadUrl = intent.getStringExtra(
                    "cordova_load_url");
            title = intent.getStringExtra(
                    "cordova_title");
            headerLayout.setBackgroundColor(PreferenceUtils.getPrefInt(this,
                    "agent_navbar_title_COLOR",
                    getResources().getColor(R.color.infocomp_bg_header_creditman)));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Relies on onCreate having bound titleView and cordovaWebView; the new extras replace
        // loadUrl and title before the reload.
        loadIntentExtras(intent);
        titleView.setText(title);
        cordovaWebView.loadUrl(loadUrl);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

       @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

           // Runs before any view is bound; below API 23 it does nothing.
           checkAndRequestPermissions();
           Icepick.restoreInstanceState(this, savedInstanceState);

        setContentView(R.layout.activity_infocomp_cordova);

        operationButton = (ImageButton) ViewUtils.findViewById(this, R.id.ibtn_operation);
        progressBar = (ProgressBar) ViewUtils.findViewById(this, R.id.probar_loading);
        titleView = (TextView) ViewUtils.findViewById(this, R.id.tv_title);
        headerLayout = (LinearLayout) ViewUtils.findViewById(this, R.id.llyt_header);

        //返回监听
        ViewUtils.findViewById(this, R.id.ibtn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeActivity();
            }
        });
        operationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRefreshAnimation();
            }
        });

        // Must follow the headerLayout lookup above, since loadIntentExtras colours the header.
        loadIntentExtras(null);

        operationButton.setVisibility(View.VISIBLE);

        titleView.setText(title);


        SystemWebView webView = (SystemWebView) findViewById(R.id.cordovaWebView);

        // The clients set below are built from cordovaWebView's engine, so initCordova has to run
        // on the layout's web view first.
        initCordova(webView);

        webView.setWebViewClient(new SystemWebViewClient((SystemWebViewEngine) cordovaWebView.getEngine()) {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Blanks the page so the failed content does not stay on screen, then shows a
                // short toast through the application context.
                view.loadData("", "", null);
                ToastUtils.showShort(GFDAgent.getInstance().getAppContext(), "连接出错,请检查网络连接");
            }

            // Returning true for LOGIN_URL keeps the web view from loading the gfdbridge scheme;
            // every other URL goes to the Cordova client's default handling.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 处理url事件,用于web与native交互
                if (LOGIN_URL.equals(url)) {
                    Intent intent = new Intent(GFDCordovaCommonActivity.this, GFDHomeActivity.class);
                    // CLEAR_TOP with SINGLE_TOP brings an existing home activity forward and
                    // removes the activities stacked above it, instead of creating a second home
                    // instance.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // The stored mobile, token and userId are read with an empty string as each
                    // default and set before the home activity starts.
                    GFDAgent.getInstance().setLoginUserInfo(
                            PreferenceUtils.getPrefString(GFDCordovaCommonActivity.this, "mobile", ""),
                            PreferenceUtils.getPrefString(GFDCordovaCommonActivity.this, "token", ""),
                            PreferenceUtils.getPrefString(GFDCordovaCommonActivity.this, "userId", ""));
                    startActivity(intent);
                    finish();
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        webView.setWebChromeClient(new SystemWebChromeClient((SystemWebViewEngine) cordovaWebView.getEngine()) {
                                       @Override
                                       public void onProgressChanged(WebView view, int newProgress) {
                                           // The bar stays shown while progress is below 100 and
                                           // is hidden once loading reaches 100.
                                           if (newProgress < 100) {
                                               ViewUtils.setGone(progressBar, false);
                                           } else {
                                               ViewUtils.setGone(progressBar, true);
                                           }
                                       }

                                   }

        );
        cordovaWebView.loadUrl(loadUrl);
    }


    public void closeActivity() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled result or one with no data neither pops nor refreshes.
        if (resultCode == RESULT_CANCELED || intent == null) {
            return;
        }

        //业务逻辑的设置，需要继续操作
        boolean goon = intent.getBooleanExtra("cordova_continue", true);
        // popCount n closes n stacked instances of this activity. For example, 2 finishes this one
        // and passes 1 back. The caller then finishes and passes 0, and the next caller, seeing 0,
        // falls through to the refresh check.
        int popCount = intent.getIntExtra("popCount", 0);
        if (popCount > 0) {
            Intent data = new Intent();
            data.putExtra("popCount", --popCount);
            setResult(RESULT_OK, data);
            finish();
            return;
        }
        // cordova_continue defaults to true, so an OK reply without that extra still refreshes.
        if (goon && resultCode == RESULT_OK) {
            startRefreshAnimation();
        }
    }

    /**
     * The animator is kept in the button's tag, so it is built once and every later tap restarts
     * the same one. Each call also reloads loadUrl, whether the animation was new or reused.
     */
    public void startRefreshAnimation() {
        ValueAnimator operationAnim = null;
        if (operationButton.getTag() != null) {
            operationAnim = (ValueAnimator) operationButton.getTag();
        }
        if (operationAnim == null) {
            //刷新逻辑
            operationAnim = ObjectAnimator.ofFloat(operationButton, "rotation", 0f, -360f, 0f);
            operationAnim.setDuration(1700);
            operationAnim.setEvaluator(new FloatEvaluator());
            operationAnim.setRepeatMode(ValueAnimator.REVERSE);

        }
        operationAnim.start();
        operationButton.setTag(operationAnim);
        cordovaWebView.loadUrl(loadUrl);
    }


    @TargetApi(23)
    private void checkAndRequestPermissions() {
        // Location permissions are added whenever they are not granted. Storage and phone-state
        // permissions are added only when they are not granted and no rationale is due.
        if (Build.VERSION.SDK_INT >= 23) {
            ArrayList<String> list = new ArrayList<>();
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED) {
                list.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                list.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }

            if (collectDeniedPermission(list, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                permissionMessage += "Manifest.permission.WRITE_EXTERNAL_STORAGE Deny \n";
            }
            if (collectDeniedPermission(list, Manifest.permission.READ_PHONE_STATE)) {
                permissionMessage += "Manifest.permission.READ_PHONE_STATE Deny \n";
            }

            // All collected permissions go in one request, and none is made when everything is
            // granted.
            if (list.size() > 0) {
                requestPermissions(list.toArray(new String[list.size()]), requestCode);
            }
        }
    }

    /**
     * Adds the permission to the list when it is not granted and no rationale is to be shown.
     * Returns false if it was added, true otherwise.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean collectDeniedPermission(ArrayList<String> permissions,
                                            String permission) {
        boolean notAdded = true;
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED
                && !shouldShowRequestPermissionRationale(permission)) {
            permissions.add(permission);
            notAdded = false;
        }
        return notAdded;
    }


    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Only forwards to the superclass; this class takes no action on the grant results.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
