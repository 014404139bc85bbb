/*
 * Settings screen. Each row either opens another activity, the app-market page, a web page or a
 * version check, and the logout button is shown only when a non-zero uid is stored. logout2 sends
 * a signed, encrypted logout request. Only a success code signs the user out of the two loan SDKs,
 * clears the whole preferences file and returns to MainActivity. The preferences file must be
 * chosen in initView before the uid is read or logout can clear it.
 */
package com.ixtetix.flashloanpre.mine.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ixtetix.flashloanpre.R;
import com.ixtetix.flashloanpre.base.BaseActivity;
import com.ixtetix.flashloanpre.main.activity.MainActivity;
import com.ixtetix.flashloanpre.net.NetConstantParams;
import com.ixtetix.flashloanpre.utils.CheckVersionUtil;
import com.ixtetix.flashloanpre.utils.CommonWebviewUtilActivity;
import com.ixtetix.flashloanpre.utils.MD5Util;
import com.ixtetix.flashloanpre.utils.volley.OnVolleyResponseListener;
import com.ixtetix.flashloanpre.utils.volley.PostRequest;
import com.ixtetix.flashloanpre.utils.volley.VolleyManager;
import com.daldetec.loan.PPDLoanAgent;
import com.galsanex.sdk.GFDAgent;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backIcon;
    private TextView titleText;
    private Context context = this;
    private RelativeLayout messageSettingLayout;
    private RelativeLayout feedbackLayout;
    private RelativeLayout gradeLayout;
    private RelativeLayout aboutLayout;
    private RelativeLayout versionCheckLayout;
    private RelativeLayout helpLayout;
    private Button exitLoginButton;

    private String tag = "SettingActivity";
    /**
     * Picked by package name with the same mapping MyLoanActivity uses; logout clears this whole
     * file, including the dot flags that MyLoanActivity reads.
     */
    private SharedPreferences prefs;

    /**
     * A value of 0 means no logged-in user; getInt also returns 0 when the key is missing.
     */
    private int uid = 0;

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public void initView() {
        switch (getPackageName()){
            case "com.ixtetix.flashloan":
                prefs = getSharedPreferences("ShanDaiUser", Context.MODE_PRIVATE);
                break;
            case "com.ixtetix.flashloanpre":
                prefs = getSharedPreferences("ShanDaiUserPre", Context.MODE_PRIVATE);
                break;
            case "com.ixtetix.flashloanhdk":
                prefs = getSharedPreferences("ShanDaiUserHDK", Context.MODE_PRIVATE);
                break;
            case "com.ixtetix.flashloanljq":
                prefs = getSharedPreferences("ShanDaiUserLJQ", Context.MODE_PRIVATE);
                break;
            default:
                prefs = getSharedPreferences("ShanDaiUser", Context.MODE_PRIVATE);
                break;
        }

        backIcon = (ImageView) findViewById(R.id.title_back_iv);
        titleText = (TextView) findViewById(R.id.title_tv);
        System.out.println("-----------------+++++++++++++++"+titleText.getText());
        titleText.setText(getResources().getString(R.string.sm_setting_str));
        messageSettingLayout = (RelativeLayout) findViewById(R.id.rl_message_setting);
        feedbackLayout = (RelativeLayout) findViewById(R.id.rl_feedback);
        gradeLayout = (RelativeLayout) findViewById(R.id.rl_grade);
        aboutLayout = (RelativeLayout) findViewById(R.id.rl_about_shandai);
        versionCheckLayout = (RelativeLayout) findViewById(R.id.rl_version_check);
        helpLayout = (RelativeLayout) findViewById(R.id.rl_help);
        exitLoginButton = (Button) findViewById(R.id.exit_login_btn);

        uid = prefs.getInt("uid",0);
        if (uid==0){
            exitLoginButton.setVisibility(View.GONE);
        }

        // The if/else below decides the final visibility: a uid of 0 hides the logout button and
        // any other value shows it.
        Log.e(tag + "*********************", "" + uid);
        if (Integer.valueOf(uid) == 0) {
            exitLoginButton.setVisibility(View.GONE);
        } else {
            exitLoginButton.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void initListener() {
        backIcon.setOnClickListener(this);
        messageSettingLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        gradeLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        versionCheckLayout.setOnClickListener(this);
        helpLayout.setOnClickListener(this);
        exitLoginButton.setOnClickListener(this);
    }

    @Override
    public void fillData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_iv:
                finish();
                break;
            case R.id.rl_message_setting:
                MobclickAgent.onEvent(context,"10038");
                Intent intent = new Intent(this, MessageSettingActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_feedback:
                Intent feedbackIntent = new Intent(this, FeedbackActivity.class);
                startActivity(feedbackIntent);
                break;
            case R.id.rl_grade:
                try {
                    // Targets this app's own package. When no installed app can handle a market
                    // URI, startActivity throws ActivityNotFoundException and a toast is shown
                    // instead.
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent intent1 = new Intent(Intent.ACTION_VIEW, uri);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent1);
                } catch (ActivityNotFoundException anfe) {
                    anfe.printStackTrace();
                    Toast.makeText(context, "无法启动应用市场！", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.rl_about_shandai:
                Intent aboutshandaiIntent = new Intent(this, CommonWebviewUtilActivity.class);
                aboutshandaiIntent.putExtra("title", "关于闪贷");
                // The version name is appended as the v parameter; it is an empty string when the
                // package lookup fails.
                aboutshandaiIntent.putExtra("url", NetConstantParams.shandaiAboutUrl + "&v=" + getVersionName());
                startActivity(aboutshandaiIntent);
                break;
            case R.id.rl_version_check:
                CheckVersionUtil checkVersionUtil = new CheckVersionUtil(this);
                checkVersionUtil.checkVersion(1);
                break;
            case R.id.rl_help:
                MobclickAgent.onEvent(context,"10045");
                Intent helpCenterIntent = new Intent(this, CommonWebviewUtilActivity.class);
                helpCenterIntent.putExtra("title", "帮助中心");
                helpCenterIntent.putExtra("url", NetConstantParams.helpUrl);
                startActivity(helpCenterIntent);
                break;
            case R.id.exit_login_btn:
                MobclickAgent.onEvent(context,"10039");
                logout2();
                break;

        }
    }

    /**
     * Builds the request URL from an MD5 token, timestamp, device id and uid, then posts the uid
     * as encrypted parameters through VolleyManager. The outcome is handled only in the callbacks
     * below.
     */
    public void logout2() {
        // Whole seconds, truncated from milliseconds. The same value feeds both the hash input and
        // the auth_tms parameter.
        long currentTime = System.currentTimeMillis() / 1000;
        String key = NetConstantParams.getKey(context);
        String str = currentTime + key;
        String did = NetConstantParams.getDid(context);
        String result = "";
        try {
            // Keeps characters 8 to 23 of the string MD5Util returns. If either exception is
            // thrown, result stays "" and the request is still sent with an empty token.
            result = MD5Util.md5(str).substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String url = NetConstantParams.logoutUrl + result + "&auth_tms=" + currentTime + "&auth_did=" + did + "&auth_uid=" + NetConstantParams.getUid(this);
        System.out.println("did+++++++" + did);

        Map<String, String> postParams = new HashMap<>();

        // The uid travels twice: as auth_uid in the URL and in the body, encrypted below with the
        // same key that fed the MD5 token.
        postParams.put("uid", NetConstantParams.getUid(this) + "");
        PostRequest<String> request = new PostRequest<>(url, String.class, new OnVolleyResponseListener<String>() {
            @Override
            public void onSuccess(String result) {
                System.out.println(tag + "***********" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int rs_code = jsonObject.optInt("rs_code");
                    String rs_msg = jsonObject.optString("rs_msg");
                    // Only rs_code 1000 logs out locally. Any other code or unparsable JSON leaves
                    // the user logged in and shows nothing; a network error shows a toast.
                    if (rs_code == 1000) {

                        showToast("退出成功！");
                        GFDAgent.getInstance().logout();
                        PPDLoanAgent.getInstance().logout(SettingActivity.this);
                        // Clearing the file removes the stored uid, so the next time this screen
                        // opens, the logout button stays hidden.
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.clear();
                        editor.commit();

                        exitLoginButton.setVisibility(View.GONE);

                        // MainActivity is started before this screen finishes, so the user lands
                        // on the main screen rather than on the previous one.
                        Intent intent = new Intent(context, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                showToast("退出失败，请检查网络！");
            }
        });
        request.setAutoParse(false);
        request.putEncryptedParams(key, postParams);
        VolleyManager.addRequest(request, null);
    }


    /**
     * Reads this package's versionName from PackageManager. It returns "" when the lookup throws
     * NameNotFoundException.
     */
    public String getVersionName() {
        PackageManager packageManager = getPackageManager();
        PackageInfo packageInfo = null;
        String versionName = "";
        try {
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }
}
