/*
 * Lets the user edit a work phone number as two fields, an area code and a number, prefilled by
 * splitting the "content" extra on its dash. Saving runs submit(), from either the title bar
 * button or the keyboard Done action. submit() checks both lengths and joins the parts as
 * area-number. When the "from" extra is 1, submitField posts the joined value to the user-info
 * endpoint and returns it only after a success response. Otherwise it goes straight back to the
 * caller as the "result" extra with RESULT_OK.
 */
package com.ixtetix.flashloanpre.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ixtetix.flashloanpre.R;
import com.ixtetix.flashloanpre.base.BaseActivity;
import com.ixtetix.flashloanpre.net.NetConstantParams;
import com.ixtetix.flashloanpre.utils.MD5Util;
import com.ixtetix.flashloanpre.utils.volley.OnVolleyResponseListener;
import com.ixtetix.flashloanpre.utils.volley.PostRequest;
import com.ixtetix.flashloanpre.utils.volley.VolleyManager;
import com.ixtetix.flashloanpre.view.LoadingDialog;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑公司信息
 */

public class CompanyTelEdittextActivity extends BaseActivity implements View.OnClickListener {

    private Context context = this;

    /**
     * Read from the "from" extra and defaults to 0; only the value 1 makes submit() save to the
     * server before returning.
     */
    private int from;

    private ImageView backIcon;
    private TextView titleView;
    private TextView rightTitleView;

    /**
     * The current number passed in, expected in area-number form such as "010-12345678"; it is
     * null when the extra is absent.
     */
    private String content;

    /**
     * Obtained in onResume and reused in onDestroy, so it is set before onDestroy reads it.
     */
    private InputMethodManager inputMethodManager;

    private EditText areaCodeEdit;

    private EditText telCodeEdit;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_company_tel_edittext;
    }

    @Override
    public void initView() {

        from = getIntent().getIntExtra("from", 0);

        Log.e("from=",from+"");

        //初始化titleBarView
        backIcon = (ImageView) findViewById(R.id.title_back_iv);
        titleView = (TextView) findViewById(R.id.title_tv);
        rightTitleView = (TextView) findViewById(R.id.right_title_tv);
        rightTitleView.setVisibility(View.VISIBLE);
        titleView.setText("单位电话");
        //获取数据
        content = getIntent().getStringExtra("content");

        Log.e("content", content + "");

        areaCodeEdit = (EditText)findViewById(R.id.area_code_et);
        telCodeEdit = (EditText)findViewById(R.id.tel_code_et);
        // Prefill happens only when splitting on a dash gives at least two parts: "010-12345678"
        // gives "010" and "12345678". Text without a dash leaves both fields empty, and any parts
        // after the second are ignored.
        if (!TextUtils.isEmpty(content) && content.split("-").length > 1) {
            areaCodeEdit.setText(content.split("-")[0]);
            telCodeEdit.setText(content.split("-")[1]);
        }

        // Done on the number field saves the same way the title bar button does; any other action
        // returns false so default handling still applies.
        telCodeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submit();
                    return true;
                }
                return false;
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Forces the keyboard up each time the screen resumes, so typing can start at once.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }
    @Override
    public void initListener() {
        backIcon.setOnClickListener(this);
        rightTitleView.setOnClickListener(this);
    }

    @Override
    public void fillData() {
        rightTitleView.setText("保存");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back_iv :
                finish();
                break;
            case R.id.right_title_tv :
                submit();
                break;
        }
    }

    private void submit() {
        Intent intent = new Intent();
        String area_code= areaCodeEdit.getText().toString();
        String tel_code= telCodeEdit.getText().toString().trim();
        // The checks run in order, and the first failure shows a toast and stops. The area code is
        // not trimmed, so spaces count toward its 3 or 4 characters. The number is trimmed before
        // its 7 to 10 character check. For example, "0755" with "1234567" passes every check.
        if(area_code.equals("")){

            Toast.makeText(CompanyTelEdittextActivity.this, "区号不能为空！", Toast.LENGTH_LONG).show();

        }else if(!(area_code.length()==3||area_code.length()==4)){

            Toast.makeText(CompanyTelEdittextActivity.this, "请输入3或4位的区号！", Toast.LENGTH_LONG).show();

        }else if(tel_code.equals("")){

            Toast.makeText(CompanyTelEdittextActivity.this, "电话号码不能为空！", Toast.LENGTH_LONG).show();

        }else if(tel_code.length()<7 || tel_code.length() > 10){

            Toast.makeText(CompanyTelEdittextActivity.this, "请输入7到10位的电话号码！", Toast.LENGTH_LONG).show();

        }  else {
            // In server mode the screen stays open until the request answers; submitField finishes
            // it on success.
            if (from == 1) {
                submitField("company_tel", area_code + "-" + tel_code);
                return;
            }
                // In local mode the caller gets "area-number" back, for example "0755-1234567",
                // with no network call.
                intent.putExtra("result", area_code+"-"+tel_code);
                setResult(RESULT_OK, intent);
                finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Toggles the keyboard again only while the input method is active, undoing the forced
        // toggle from onResume.
        if (inputMethodManager.isActive()) {
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    /**
     * Posts one named field plus uid to the user-info endpoint; on success it returns fieldValue
     * as "result" with RESULT_OK and closes the screen.
     */
    public void submitField(String fieldName, final String fieldValue) {
        // Seconds since the epoch; the same value goes into the hash input and the auth_tms
        // parameter, so both describe one moment.
        long timeStamp = System.currentTimeMillis() / 1000;
        String skey = NetConstantParams.getKey(context);
        String str_auth = timeStamp + skey;
        String cid = NetConstantParams.getDid(context);
        String uid = NetConstantParams.getUid(context);
        String auth = "";
        try {
            // The token is 16 characters, taken from positions 8 to 23 of the MD5 string of the
            // timestamp followed by the key. If hashing throws, auth stays empty and the request
            // is still sent.
            auth = MD5Util.md5(str_auth).substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String url = NetConstantParams.updateUserInfoUrl;
        // The token is appended directly to the base URL, followed by the timestamp, device id and
        // user id as query parameters.
        url += auth + "&auth_tms=" + timeStamp + "&auth_did=" + cid + "&auth_uid=" + uid;

        Map<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put(fieldName, fieldValue);

        PostRequest<String> request = new PostRequest<>(url, String.class, new OnVolleyResponseListener<String>() {
            @Override
            public void onSuccess(String response) {
                LoadingDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int rs_code = jsonObject.optInt("rs_code");
                    String rs_msg = jsonObject.optString("rs_msg");
                    // Any rs_code other than 1000 shows the server's rs_msg and keeps the screen
                    // open for another try; a body that is not JSON is only printed.
                    if (rs_code != 1000) {
                        Toast.makeText(context, rs_msg, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("result", fieldValue);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                LoadingDialog.dismiss();
                Toast.makeText(context, "保存失败，请稍后重试", Toast.LENGTH_LONG).show();
            }
        });
        request.setAutoParse(false);
        // The body is built from the params map using the same key that went into the auth hash.
        request.putEncryptedParams(skey, params);
        // Both the success and error callbacks dismiss this dialog.
        LoadingDialog.show(context, false);
        VolleyManager.addRequest(request, null);
    }
}
