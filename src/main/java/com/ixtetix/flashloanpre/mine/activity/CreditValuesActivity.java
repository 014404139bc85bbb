/*
 * Collects a name and ID card number, plus the phone number taken from stored user preferences,
 * and posts them to the credit score endpoint. initData picks the preferences file by package
 * name, and fillData shows the stored "tel" in a field that cannot be focused. The confirm button
 * checks the input before submitCreditInfo sends the encrypted request. On a success response the
 * encrypted details are decrypted to get a URL. That URL is opened in H5KaoLaActivity, and this
 * screen then finishes.
 */
package com.ixtetix.flashloanpre.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ixtetix.flashloanpre.R;
import com.ixtetix.flashloanpre.base.BaseActivity;
import com.ixtetix.flashloanpre.net.NetConstantParams;
import com.ixtetix.flashloanpre.utils.AESUtil;
import com.ixtetix.flashloanpre.utils.IdcardValidator;
import com.ixtetix.flashloanpre.utils.MD5Util;
import com.ixtetix.flashloanpre.utils.volley.OnVolleyResponseListener;
import com.ixtetix.flashloanpre.utils.volley.PostRequest;
import com.ixtetix.flashloanpre.utils.volley.VolleyManager;
import com.ixtetix.flashloanpre.view.LoadingDialog;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 获取信用分数据
 */

public class CreditValuesActivity extends BaseActivity implements View.OnClickListener {

    private Context context;
    /**
     * Chosen in initData by package name; fillData reads "tel" from it, so initData has to run
     * first.
     */
    private SharedPreferences preferences;

    private ImageView backIcon;
    private TextView titleView;
    private EditText phoneEdit;
    private EditText nameEdit;
    private EditText idCardEdit;
    private Button confirmButton;

    /**
     * The stored phone number, or "" when none is saved; it is sent as mobile.
     */
    private String tel;

    private String kaolaUrl;

    @Override
    public void initData() {
        super.initData();
        context = this;
        // Each listed package name maps to its own preferences file; any other name falls back to
        // the same file as the first case.
        switch (context.getPackageName()) {
            case "com.ixtetix.flashloan":
                preferences = getSharedPreferences("ShanDaiUser", Context.MODE_PRIVATE);
                break;
            case "com.ixtetix.flashloanpre":
                preferences = getSharedPreferences("ShanDaiUserPre", Context.MODE_PRIVATE);
                break;
            case "com.ixtetix.flashloanhdk":
                preferences = getSharedPreferences("ShanDaiUserHDK", Context.MODE_PRIVATE);
                break;
            case "com.ixtetix.flashloanljq":
                preferences = getSharedPreferences("ShanDaiUserLJQ", Context.MODE_PRIVATE);
                break;
            default:
                preferences = getSharedPreferences("ShanDaiUser", Context.MODE_PRIVATE);
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_credit_values;
    }

    @Override
    public void initView() {

        backIcon = (ImageView) findViewById(R.id.title_back_iv);
        titleView = (TextView) findViewById(R.id.title_tv);
        phoneEdit = (EditText) findViewById(R.id.phone_number_et);
        nameEdit = (EditText) findViewById(R.id.name_et);
        idCardEdit = (EditText) findViewById(R.id.iden_card_et);
        confirmButton = (Button) findViewById(R.id.confirm_btn);

        titleView.setText("信用分信息");

    }

    @Override
    public void initListener() {
        confirmButton.setOnClickListener(this);
        backIcon.setOnClickListener(this);
    }

    @Override
    public void fillData() {
        tel = preferences.getString("tel","");
        phoneEdit.setText(tel);
        // Not focusable, so the shown number cannot be edited here.
        phoneEdit.setFocusable(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The trimmed name must be non-empty. Only then is the trimmed ID number checked with
            // IdcardValidator, and the request goes out only if both checks pass.
            case R.id.confirm_btn :
                //提交信用分数据
                if (TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
                    showToast("请输入姓名");
                } else {
                    IdcardValidator idcardValidator = new IdcardValidator();
                    if (idcardValidator.isValid(idCardEdit.getText().toString().trim())) {
                        submitCreditInfo();
                    } else {
                        showToast("请输入正确的身份证号");
                    }
                }
                break;
            case R.id.title_back_iv:
                finish();
                break;
        }
    }

    private void submitCreditInfo() {
        // A timestamp in seconds, used both in the hash input and as auth_tms.
        long timeStamp = System.currentTimeMillis() / 1000;
        final String skey = NetConstantParams.getKey(context);
        String str_auth = timeStamp + skey;
        String cid = NetConstantParams.getDid(context);
        String auth = "";
        try {
            // A 16-character token from positions 8 to 23 of the MD5 string of the timestamp
            // followed by the key; it stays empty if hashing fails.
            auth = MD5Util.md5(str_auth).substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String url = NetConstantParams.CREDIT_SCORE_URL;
        // Unlike the other requests in these screens, this query has no auth_uid; the body carries
        // the mobile, name and ID instead.
        url += auth + "&auth_tms=" + timeStamp + "&auth_did=" + cid;

        Map<String, Object> params = new HashMap<>();
        // Sends the tel field read from preferences, not the text of phoneEdit.
        params.put("mobile",tel);
        params.put("username",nameEdit.getText().toString().trim());
        params.put("iden_card",idCardEdit.getText().toString().trim());

        PostRequest<String> request = new PostRequest<>(url, String.class, new OnVolleyResponseListener<String>() {
            @Override
            public void onSuccess(String response) {
                LoadingDialog.dismiss();
                Log.e("response:",response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int rs_code = jsonObject.optInt("rs_code");
                    String rs_msg = jsonObject.optString("rs_msg");
                    String details = jsonObject.optString("details");
                    // On rs_code 1000, details is decrypted with skey into JSON, and its url is
                    // passed on as the "url" extra. Any parse or decryption error is caught and
                    // only printed, which leaves the form open.
                    if (rs_code == 1000) {
                        //url在details
                        String str= AESUtil.getInstance().decrypt(skey,details);

                        JSONObject jsonObject2=new JSONObject(str);
                        kaolaUrl=jsonObject2.optString("url");

                        Log.e("考拉分返回的url:",kaolaUrl);
                        // Calling finish() after starting the page means going back skips this
                        // form.
                        startActivity(new Intent(CreditValuesActivity.this,H5KaoLaActivity.class).putExtra("url",kaolaUrl));
                        finish();
                    } else {
                        // Other codes show rs_msg and leave the form open for correction.
                        showToast(rs_msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(VolleyError error) {
                // Errors only close the dialog; no message is shown.
                LoadingDialog.dismiss();
            }
        });
        request.setAutoParse(false);
        LoadingDialog.show(context, false);
        // Params are encrypted with the same skey used in the hash; the dialog is already showing,
        // and both callbacks dismiss it.
        request.putEncryptedParams(skey, params);
        VolleyManager.addRequest(request, null);
    }
}
