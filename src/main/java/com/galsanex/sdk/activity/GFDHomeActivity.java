/*
 * Hosts a Cordova web view under a header and up to three radio tabs, and reloads the web view
 * with a tab-specific URL whenever the checked tab changes. On create it lays out the views,
 * builds the web view, wires the listeners, then starts a location request and a first
 * notification fetch for "tab1". The location result comes back through onMLocation, which may
 * fetch the user type and move to the qz tab. Each notification response refills the single shared
 * listData, sets the per-tab flags and shows or hides the operation button. That button opens the
 * notification dialog on the first two tabs and the settings screen on the mj tab.
 */
package com.galsanex.sdk.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalvotro.gongfudai.user.UserSettingActivity;
import com.galsanex.gfd.network.volley.net.RespListener;
import com.galsanex.gfd.tools.DialogHelper;
import com.galsanex.gfd.tools.LogUtil;
import com.galsanex.gfd.tools.PreferenceUtils;
import com.galsanex.gfd.tools.StringUtils;
import com.galsanex.gfd.tools.ToastUtils;
import com.galsanex.gfd.tools.ViewUtils;
import com.galsanex.gfd.tools.model.NotificationModel;
import com.galsanex.gfd_sdk.R;
import com.galsanex.sdk.DsApi;
import com.galsanex.sdk.GFDAgent;
import com.galsanex.sdk.IOnMLocation;
import com.galsanex.sdk.activity.base.BaseActivity;
import com.galsanex.sdk.net.CustomStringRequest;
import com.galsanex.sdk.net.RespError;
import com.galsanex.sdk.util.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.engine.SystemWebChromeClient;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.json.JSONArray;
import org.json.JSONException;

public class GFDHomeActivity extends BaseActivity implements IOnMLocation {

    String phoneNumber;

    /**
     * Tag passed to requestLocation and compared in onMLocation, so that only this screen's own
     * request can lead to requestUserType.
     */
    private static final String LOCATION = "GFDHomeActivity_LOCATION";

    ImageButton operationButton;
    LinearLayout headerLayout;
    TextView titleView;

    RadioGroup tabGroup;
    RadioButton swTab;
    RadioButton qzTab;
    RadioButton mjTab;

    ProgressBar progressBar;

    /**
     * Tab selected by applyTabSelection: 1 picks qz, 2 picks mj, and any other value (0, 3, -1)
     * picks sw.
     */
    int indexTab;
    String cordovaUrl;
    String cordovaTitle;
    String cordovaClass;
    /**
     * Launch source; launchCordovaActivity opens a second screen only when this is 2 or 6.
     */
    int from;

    /**
     * One list shared by both notification types; it stays null until the first response arrives
     * and is then cleared and refilled on every response.
     */
    List<NotificationModel> listData = null;
    /**
     * True when the last "tab1" response had at least one entry; the tab listener reads it to
     * decide whether to show operationButton.
     */
    boolean hasDropNotification1 = false;
    boolean hasDropNotification2 = false;
    /**
     * Set once the delayed dialog has been scheduled for that tab, so the automatic popup happens
     * at most once per tab for each activity instance.
     */
    boolean isShowNotificationTab1;
    boolean isShowNotificationTab2;

    String userType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initViews comes first because every later step reads its fields. setupWebView must come
        // before setupListeners, which calls cordovaWebView.loadUrl.
        setContentView(R.layout.activity_infocomp_home);

        initViews();
        loadIntentExtras();
        setupWebView();
        setupListeners();
        initData();
    }

    /**
     * Only stores the extras. onCreate never calls applyTabSelection or launchCordovaActivity, so
     * indexTab and from take effect only through configure.
     */
    private void loadIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            from = intent.getIntExtra("from", 0);
            cordovaTitle = intent.getStringExtra("cordova_title");
            cordovaClass = intent.getStringExtra("cordova_class_name");
            indexTab = intent.getIntExtra("index", 0);
            String cordovaLoadUrl = intent.getStringExtra("cordova_load_url");
            cordovaUrl = DsApi.buildUrl(cordovaLoadUrl);
        }
    }

    /**
     * Public entry point that replaces all launch values at once, then switches the tab and may
     * start the screen named by tCordovaClass.
     */
    public void configure(String tTitle, String tCordovaClass, String tCordovaUrl, int tIndexTab, int tFrom) {
        from = tFrom;
        cordovaTitle = tTitle;
        cordovaClass = tCordovaClass;
        indexTab = tIndexTab;
        cordovaUrl = DsApi.buildUrl(tCordovaUrl);

        applyTabSelection();
        launchCordovaActivity();
    }

    private void applyTabSelection() {
        // Posted to the UI thread because it touches the radio buttons and the web view.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (indexTab == 1) {
                    launchUrl = DsApi.buildUrl(DsApi.QZ_TAB_URL);
                    // RadioGroup.check does nothing when the id is already checked, so the
                    // listener would not fire. In that case the URL is loaded here directly
                    // instead.
                    if (qzTab.isChecked()) {
                        cordovaWebView.loadUrl(launchUrl);
                    } else {
                        tabGroup.check(R.id.rbtn_qz);
                    }
                } else if (indexTab == 2) {
                    launchUrl = DsApi.buildUrl(DsApi.MJ_TAB_URL);
                    if (mjTab.isChecked()) {
                        cordovaWebView.loadUrl(launchUrl);
                    } else {
                        tabGroup.check(R.id.rbtn_mj);
                    }
                } else {
                    launchUrl = DsApi.buildUrl(DsApi.SW_TAB_URL);
                    if (swTab.isChecked()) {
                        cordovaWebView.loadUrl(launchUrl);
                    } else {
                        tabGroup.check(R.id.rbtn_sw);
                    }
                }
            }
        });
    }

    private void launchCordovaActivity() {
        try {
            // Example: from = 6 with cordovaClass "a.B" starts a.B; from = 2 with a blank class
            // name starts nothing. If the class cannot be started, the exception is caught and
            // only printed.
            if ((from == 2 || from == 6) && StringUtils.isNotTrimBlank(cordovaClass)) {
                Intent intent = new Intent();
                intent.setClassName(this, cordovaClass);
                // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target on the back
                // stack instead of stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("cordova_title", cordovaTitle);
                if (StringUtils.isNotTrimBlank(cordovaUrl)) {
                    intent.putExtra("cordova_load_url", DsApi.buildUrl(cordovaUrl));
                }
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initData() {
        // Registers this activity as the static location callback before the request starts, so
        // that onMLocation reaches it.
        GFDAgent.onMLocation = this;
        requestLocation(LOCATION);

        loadNotifications("tab1");
    }

    public void requestLocation(String action){
        // The action tag is written to preferences before requestLocation is called, so it is
        // already stored when the location client starts.
        PreferenceUtils.setPrefString(GFDAgent.getInstance().getAppContext(), "location_extra", action);
        showLoading(getString(R.string.infocomp_loacatioin_dialog_message), true, false, false);
        GFDAgent.mLocationClient.requestLocation();
    }

    private void setupListeners() {
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the sw tab skips the login check.
                if (checkedId == R.id.rbtn_sw) {
                    titleView.setText(R.string.infocomp_home_shenqing);
                    operationButton.setImageResource(R.drawable.btn_infocomp_notifications_selector);
                    launchUrl = DsApi.buildUrl(DsApi.SW_TAB_URL);
                    cordovaWebView.loadUrl(launchUrl);
                    // The second argument is false when the last tab1 response had entries and
                    // true otherwise, mirroring the flag.
                    if (hasDropNotification1) {
                        ViewUtils.setInvisible(operationButton, false);
                    } else {
                        ViewUtils.setInvisible(operationButton, true);
                    }

                    loadNotifications("tab1");

                } else if (checkedId == R.id.rbtn_qz) {
                    // Without login info the radio button stays checked, but the title, the button
                    // and the loaded URL are left unchanged; only a toast is shown.
                    if(GFDAgent.getInstance().getLoginUserInfo() == null){
                        ToastUtils.showShort(GFDAgent.getInstance().getAppContext(), R.string.infocomp_no_logininfo_tip);
                    }else {
                        titleView.setText(R.string.infocomp_home_wode);
                        operationButton.setImageResource(R.drawable.btn_infocomp_notifications_selector);
                        launchUrl = DsApi.buildUrl(DsApi.QZ_TAB_URL);
                        cordovaWebView.loadUrl(launchUrl);
                        if (hasDropNotification2) {
                            ViewUtils.setInvisible(operationButton, false);
                        } else {
                            ViewUtils.setInvisible(operationButton, true);
                        }

                        loadNotifications("tab2");
                    }

                } else if (checkedId == R.id.rbtn_mj) {
                    if(GFDAgent.getInstance().getLoginUserInfo() == null){
                        ToastUtils.showShort(GFDAgent.getInstance().getAppContext(), R.string.infocomp_no_logininfo_tip);
                    }else {
                        // The mj tab always shows operationButton, with the settings icon and no
                        // notification check, and it does not fetch notifications.
                        operationButton.setImageResource(R.drawable.btn_infocomp_setting_selector);
                        titleView.setText(R.string.infocomp_home_miji);
                        ViewUtils.setInvisible(operationButton, false);
                        launchUrl = DsApi.buildUrl(DsApi.MJ_TAB_URL);
                        cordovaWebView.loadUrl(launchUrl);
                    }
                }
            }
        });

        operationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click action depends only on the tab checked now. On sw and qz, listData may
                // still be null if no notification response has arrived yet.
                if (tabGroup.getCheckedRadioButtonId() == R.id.rbtn_mj) {
                    startActivity(new Intent(GFDHomeActivity.this, UserSettingActivity.class));
                } else {

                    DialogUtil.showNotificationDialog(GFDHomeActivity.this, listData);
                }
            }
        });

        // The initial page is always the sw URL, whatever indexTab was passed in the intent.
        launchUrl = DsApi.buildUrl(DsApi.SW_TAB_URL);
        cordovaWebView.loadUrl(launchUrl);
    }

    private void initViews() {
        phoneNumber = getIntent().getStringExtra("agent_phone_number");

        ViewUtils.findViewById(this, R.id.ibtn_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleView = (TextView) ViewUtils.findViewById(this, R.id.tv_title);
        headerLayout = (LinearLayout) ViewUtils.findViewById(this, R.id.llyt_header);
        operationButton = (ImageButton) ViewUtils.findViewById(this, R.id.ibtn_operation);
        progressBar = (ProgressBar) ViewUtils.findViewById(this, R.id.progressBar);

        tabGroup = (RadioGroup) ViewUtils.findViewById(this, R.id.rg_home);
        swTab = (RadioButton) ViewUtils.findViewById(this, R.id.rbtn_sw);
        qzTab = (RadioButton) ViewUtils.findViewById(this, R.id.rbtn_qz);
        mjTab = (RadioButton) ViewUtils.findViewById(this, R.id.rbtn_mj);

        operationButton.setImageResource(R.drawable.btn_infocomp_notifications_selector);
        // The header color is read from preferences and falls back to the resource color when none
        // is stored.
        headerLayout.setBackgroundColor(PreferenceUtils.getPrefInt(this,
                "agent_navbar_title_COLOR", getResources().getColor(R.color.infocomp_bg_header_creditman)));
        titleView.setText(R.string.infocomp_home_shenqing);

        // With 3 tabs every button is shown. With 2, mj is left at its layout visibility. Any
        // other count hides the whole group.
        if (GFDAgent.tabNumber == 3) {
            ViewUtils.setGone(tabGroup, false);
            ViewUtils.setGone(swTab, false);
            ViewUtils.setGone(qzTab, false);
            ViewUtils.setGone(mjTab, false);
        } else if (GFDAgent.tabNumber == 2) {
            ViewUtils.setGone(tabGroup, false);
            ViewUtils.setGone(swTab, false);
            ViewUtils.setGone(qzTab, false);
        } else {
            ViewUtils.setGone(tabGroup, true);
        }
    }

    private void setupWebView() {
        // Parses the Cordova config before initCordova creates cordovaWebView; the two clients
        // below read its engine.
        new ConfigXmlParser().parse(this);
        SystemWebView webView = (SystemWebView) findViewById(R.id.tutorialView);
        initCordova(webView);

        webView.setWebChromeClient(new SystemWebChromeClient((SystemWebViewEngine) cordovaWebView.getEngine()) {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Example: progress 40 passes false to setGone and 100 passes true, so the bar
                // shows only while a page is loading.
                if (newProgress < 100) {
                    ViewUtils.setGone(progressBar, false);
                } else {
                    ViewUtils.setGone(progressBar, true);
                }
            }
        });

        webView.setWebViewClient(new SystemWebViewClient((SystemWebViewEngine) cordovaWebView.getEngine()) {

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Replaces the failed page with empty content before the network error toast
                // appears.
                view.loadData("", "", null);
                ToastUtils.showShort(GFDAgent.getInstance().getAppContext(), "连接出错,请检查网络连接");
            }
        });
    }

    private void requestUserType() {
        RespListener listener = new RespListener();
        listener.onRespError = new RespError(this);

        listener.onRespSuccess = new RespListener.OnRespSuccess() {
            @Override
            public void onSuccess(String dataStr, String message) {
                userType = dataStr;
                // Only "2" or "3" switches to the qz tab; any other response just sets userType.
                // selectQzTab goes through the tab listener, so its login check still applies.
                if ("2".equals(userType) || "3".equals(userType)) {
                    dismiss();
                    selectQzTab();
                }
            }
        };
        executeRequest(new CustomStringRequest(1, String.format(DsApi.API_URL_FORMAT, "/user/userType"),
                listener, null), false);
    }

    /**
     * The request sends the tab type as the "view" parameter. The response must be a JSON array of
     * notification objects.
     */
    final void loadNotifications(final String tType){
        RespListener listener = new RespListener();
        listener.onRespError = new RespError(this);
        listener.onRespSuccess = new RespListener.OnRespSuccess() {
            @Override
            public void onSuccess(String content, String message) {
                LogUtil.e("-------" + content);
                JSONArray dataArr = null;
                // The list is cleared before parsing. If the content is not a valid JSON array,
                // the list stays empty but the hasDropNotification flags keep their earlier
                // values.
                if(listData == null){
                    listData = new ArrayList<NotificationModel>();
                }else{
                    listData.clear();
                }

                try {
                    dataArr = new JSONArray(content);

                    int length = dataArr.length();
                    // Example: content "[]" gives length 0, which sets hasDropNotification1 to
                    // false for "tab1".
                    if (length > 0) {
                        if ("tab1".equals(tType)) {
                            hasDropNotification1 = true;
                        } else if ("tab2".equals(tType)) {
                            hasDropNotification2 = true;
                        }
                    } else {
                        if ("tab1".equals(tType)) {
                            hasDropNotification1 = false;
                        } else if ("tab2".equals(tType)) {
                            hasDropNotification2 = false;
                        }
                    }

                    for (int i = 0; i < length; i++) {
                        NotificationModel model = new NotificationModel(dataArr.optJSONObject(i));
                        listData.add(model);
                    }

                    if (listData.size() > 0) {
                        // The button is changed only when the response type matches the tab
                        // checked now. A late "tab1" response that arrives while qz is checked
                        // leaves the button alone.
                        if (tabGroup.getCheckedRadioButtonId() == R.id.rbtn_sw && "tab1".equals(tType)) {
                            ViewUtils.setInvisible(operationButton, false);
                        } else if (tabGroup.getCheckedRadioButtonId() == R.id.rbtn_qz && "tab2".equals(tType)) {
                            ViewUtils.setInvisible(operationButton, false);
                        }

                    } else {

                        if ((tabGroup.getCheckedRadioButtonId() == R.id.rbtn_sw && "tab1".equals(tType))
                                || (tabGroup.getCheckedRadioButtonId() == R.id.rbtn_qz && "tab2".equals(tType))) {
                            ViewUtils.setInvisible(operationButton, true);
                        }
                    }

                    if ("tab1".equals(tType) && !isShowNotificationTab1
                            && listData.size() > 0) {
                        isShowNotificationTab1 = true;
                        // Shown 500 ms later with the shared list, which a newer response can
                        // refill before the popup appears.
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                DialogUtil.showNotificationDialog(GFDHomeActivity.this, listData);
                            }
                        }, 500);
                    } else if ("tab2".equals(tType) && !isShowNotificationTab2
                            && listData.size() > 0) {
                        isShowNotificationTab2 = true;
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                DialogUtil.showNotificationDialog(GFDHomeActivity.this, listData);
                            }
                        }, 500);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        };
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("view", tType);
        executeRequest(new CustomStringRequest(1,
                String.format(DsApi.API_URL_FORMAT, "/notifications/v1"), listener, params), false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // Clears the static callback only if it still points here, so a newer instance that
        // registered itself keeps its callback.
        if (GFDAgent.onMLocation == this) {
            GFDAgent.onMLocation = null;
        }
        super.onDestroy();
    }

    public void selectQzTab(){
        tabGroup.check(R.id.rbtn_qz);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is handled on key-up with no repeat and is consumed, so that event never reaches
        // super. Key-down events still pass through.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private void showLocationFailedDialog() {
        DialogHelper.alert(this, getString(R.string.infocomp_location_failed),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * 定位回调
     *
     * @param isSucc 定位是否成功
     * @param tag    用来判断是哪个请求触发的定位
     */
    @Override
    public void onMLocation(boolean isSucc, String tag) {
        LogUtil.e("onMlocation.....isSucc:" + isSucc);
        // Runs on every callback before any check, including callbacks with a blank tag, which
        // lead to nothing else.
        dismiss();

        if(StringUtils.isNotTrimBlank(tag)){
            if(!isSucc){
                showLocationFailedDialog();
            }else {
                // Success starts requestUserType only for this screen's LOCATION tag and only when
                // more than one tab exists.
                if(LOCATION.equals(tag) && GFDAgent.tabNumber != 1) {
                    if(GFDAgent.getInstance().getLoginUserInfo() != null
                            && GFDAgent.getInstance().getLoginUserInfo().getUserId().isEmpty())
                        requestUserType();
                }
            }
        }
    }
}
