/*
 * Gives the SDK's screens a common base. Each activity registers itself with the GFDAgent
 * singleton and keeps one reusable ProgressDialog open while Volley requests run. It can also host
 * a Cordova web view, which a subclass creates by calling initCordova; until then the lifecycle
 * hooks skip all web-view work. The activity is its own Volley success listener, and a success or
 * error response dismisses the dialog. Activity results and permission results go to the shared
 * cordovaInterface. On resume and stop, the page's script gets willAppear and willDisappear calls
 * with the logged-in user's id and token.
 */
package com.galsanex.sdk.activity.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.webkit.WebSettings;

import com.android.volley.Request;
import com.galsanex.gfd.network.volley.net.RespListener;
import com.galsanex.gfd.network.volley.net.VolleyUtil;
import com.galsanex.gfd.tools.LogUtil;
import com.galsanex.gfd.tools.StringUtils;
import com.galsanex.gfd.tools.ToastUtils;
import com.galsanex.gfd.tools.VersionUtils;
import com.galsanex.gfd_sdk.R;
import com.galsanex.sdk.GFDAgent;
import com.galsanex.sdk.net.RespError;

import icepick.Icepick;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.json.JSONException;

public class BaseActivity extends Activity implements RespListener.OnRespSuccess, GFDAgent.LogOutForbidden,
        RespError.ICustomError {
    protected String lodingMessage;
    ProgressDialog loading;
    public CordovaWebView cordovaWebView;
    public String launchUrl;
    /**
     * The %1$s slot takes the user id and %2$s the quoted token, so user 42 with token abc gives
     * willAppear({userId:42,token:"abc"}). With no logged-in user the callers pass 0 and an empty
     * token.
     */
    String VIEW_WILL_APPEAR = "javascript:window.DS&&DS.webView&&DS.webView.willAppear({userId:%1$s,token:\"%2$s\"})";
    String VIEW_WILL_DISAPPEAR = "javascript:window.DS&&DS.webView&&DS.webView.willDisappear({userId:%1$s,token:\"%2$s\"})";
    /**
     * This is built when the field is initialised, so startActivityForResult and onActivityResult
     * can use it even when initCordova is never called.
     */
    protected CordovaInterfaceImpl cordovaInterface = new PageErrorInterface(this, this);

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The intent only reaches the web view once initCordova has created it.
        if(this.cordovaWebView != null) {
            this.cordovaWebView.onNewIntent(intent);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Icepick.restoreInstanceState(this, savedInstanceState);
        // Android requires window features to be requested before any content is set, so
        // subclasses must call setContentView after super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        GFDAgent.getInstance().addOpenActivity(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // If setCurrentActivity throws, the exception is caught so that resume still finishes.
        try {
            GFDAgent.getInstance().setCurrentActivity(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(cordovaWebView != null && cordovaWebView.isInitialized() && !isFinishing()) {
            getWindow().getDecorView().requestFocus();
            // willAppear is sent 1500 ms later. ViewWillAppearTask checks the same conditions
            // again because the activity may have started finishing during the delay.
            new Handler().postDelayed(new ViewWillAppearTask(this), 1500);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // A finishing activity gets no willDisappear or handleStop here; onDestroy tears the web
        // view down instead.
        if(this.cordovaWebView != null && this.cordovaWebView.isInitialized() && !isFinishing()) {
            cordovaWebView.loadUrl(String.format(VIEW_WILL_DISAPPEAR, GFDAgent.getInstance().getLoginUserInfo() != null ? GFDAgent.getInstance().getLoginUserInfo().getUserId() : Integer.valueOf(0),
                    GFDAgent.getInstance().getLoginUserInfo() != null ? GFDAgent.getInstance().getLoginUserInfo().getToken() : ""));

            this.cordovaWebView.handleStop();
        }
    }

    /**
     * With isNewLoading set, any dialog that is showing is dismissed and a fresh one is built with
     * the given cancel flags. Otherwise an existing dialog is reused and only its message changes.
     * For example, showLoading("A") followed by showLoading("B", false, true, true) leaves a
     * non-cancelable dialog that reads B.
     */
    protected void showLoading(String loadingMessage, boolean isNewLoading, boolean touchCancel, boolean outsideCancel) {
        try {
            if(this.loading == null || isNewLoading) {
                if(this.loading != null && this.loading.isShowing()) {
                    this.loading.dismiss();
                }
                this.loading = new ProgressDialog(this);
                this.loading.setCancelable(touchCancel);
                this.loading.setCanceledOnTouchOutside(outsideCancel);
            }

            this.loading.setMessage(loadingMessage);
            if(!this.loading.isShowing()) {
                this.loading.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * This reuses the current dialog whatever its cancel flags are, and only builds a new one,
     * non-cancelable, when none exists.
     */
    protected void updateLoding(String loadingMessage) {
        try {
            if(this.loading == null) {
                this.loading = new ProgressDialog(this);
                this.loading.setCancelable(false);
                this.loading.setCanceledOnTouchOutside(false);
            }

            this.loading.setMessage(loadingMessage);
            if(!this.loading.isShowing()) {
                this.loading.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    protected void showLoading(String message) {
        this.showLoading(message, false, false, false);
    }

    protected void showLoading() {
        // The message comes from lodingMessage, which subclasses are expected to set; if it was
        // never set, the dialog shows a null message.
        this.showLoading(this.lodingMessage);
    }

    public void dismiss() {
        try {
            // A dialog that was created but is not showing is kept, and the next showLoading or
            // updateLoding call reuses it.
            if(this.loading != null && this.loading.isShowing()) {
                this.loading.dismiss();
                this.loading = null;
                System.gc();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GFDAgent.getInstance().removeActivity(this);
        // This cancels only the queued requests whose Volley tag is this activity.
        VolleyUtil.getRequestQueue().cancelAll(this);
        if(this.cordovaWebView != null && this.cordovaWebView.isInitialized()) {
            this.cordovaWebView.handleDestroy();
        }
    }

    /**
     * The dialog shown here is closed by onSuccess or onError only if the request was built with
     * this activity's RespListener from getRespListener.
     */
    protected void executeRequest(Request<?> request, boolean showLoading) {
        if(showLoading) {
            this.showLoading();
        }

        VolleyUtil.addRequest(request);
    }

    protected void executeRequest(Request<?> request) {
        this.executeRequest(request, true);
    }

    public RespListener getRespListener() {
        // Each call returns a new listener: successes go to this activity, and errors go to a
        // RespError built around it.
        RespListener respListener = new RespListener();
        respListener.onRespError = new RespError(this);
        respListener.onRespSuccess = this;
        return respListener;
    }

    @Override
    public void onSuccess(String url, String response) {
        this.dismiss();
    }

    @Override
    public void onError(int errorType, String errorMessage, String response) {
        this.dismiss();
        // Blank messages are not shown. The toast uses the application context, so it does not
        // depend on this activity still being alive.
        if(StringUtils.isNotTrimBlank(errorMessage)) {
            ToastUtils.showShort(GFDAgent.getInstance().getAppContext(), errorMessage);
        }

    }

    @Override
    @SuppressLint({"NewApi"})
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // The request code is stored before launching so that cordovaInterface can route the
        // matching onActivityResult back to the plugin that asked for it.
        this.cordovaInterface.setActivityResultRequestCode(requestCode);
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        cordovaInterface.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            // A JSONException from the plugin permission callback is logged and swallowed rather
            // than thrown out of the framework callback.
            cordovaInterface.onRequestPermissionResult(requestCode, permissions, grantResults);
        } catch (JSONException e) {
            LogUtil.d("JSONException: Parameters fed into the method are not valid");
            e.printStackTrace();
        }
    }

    protected void initCordova(SystemWebView webView){
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(this);
        cordovaWebView = new CordovaWebViewImpl(new SystemWebViewEngine(webView));
        // Plugins and preferences come from the config parsed above, and the shared
        // cordovaInterface is attached here. onCordovaInit has to run after init, because the
        // plugin manager only exists once init has run.
        cordovaWebView.init(cordovaInterface, parser.getPluginEntries(), parser.getPreferences());
        cordovaInterface.onCordovaInit(cordovaWebView.getPluginManager());
        //Allow mixed content in the WebView in compatibility mode.
        if (VersionUtils.hasLollipop()) {
            webView.getSettings().setMixedContentMode(
                    WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public void logOutForbidden() {
        // Login info is cleared before the login screen starts, so that screen begins with no
        // user.
        GFDAgent.getInstance().clearLoginUserInfo();
        GFDAgent.getInstance().startLoginActivity(this);
    }

    /**
     * 页面的 CordovaInterface：网页加载出错（如超时）时清空网页并提示。
     */
    static class PageErrorInterface extends CordovaInterfaceImpl {
        final BaseActivity activity;

        /**
         * The superclass receives activity and the field stores outer; BaseActivity passes itself
         * for both.
         */
        PageErrorInterface(BaseActivity outer, BaseActivity activity) {
            super(activity);
            this.activity = outer;
        }

        @Override
        public Object onMessage(String id, Object data) {
            // Only onReceivedError triggers the UI reaction. Every message, this one included, is
            // still passed to the superclass.
            if ("onReceivedError".equals(id)) {
                // The reset is posted to the UI thread because it drives the web view and shows a
                // toast.
                activity.runOnUiThread(new ShowConnectError(this));
            }
            return super.onMessage(id, data);
        }

        static class ShowConnectError implements Runnable {

            final PageErrorInterface outer;

            ShowConnectError(PageErrorInterface outer) {
                this.outer = outer;
            }

            @Override
            public void run() {
                this.outer.activity.cordovaWebView.loadUrl("");
                ToastUtils.showShort(this.outer.activity, R.string.infocomp_h5_connect_error);
            }
        }
    }

    static class ViewWillAppearTask implements Runnable {
        final BaseActivity activity;

        ViewWillAppearTask(BaseActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // The conditions are checked again because 1500 ms have passed since onResume posted
            // this task.
            if(activity.cordovaWebView != null && activity.cordovaWebView.isInitialized() && !activity.isFinishing()){
                activity.cordovaWebView.loadUrl(String.format(activity.VIEW_WILL_APPEAR, GFDAgent.getInstance().getLoginUserInfo() != null ? GFDAgent.getInstance().getLoginUserInfo().getUserId() : Integer.valueOf(0),
                        GFDAgent.getInstance().getLoginUserInfo() != null ? GFDAgent.getInstance().getLoginUserInfo().getToken() : ""));
            }
        }

    }
}
