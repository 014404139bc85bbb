/*
 * Shows a contract in a WebView and, once the user ticks the agreement box and taps the sign
 * button, sends the signing and withdrawal request. Both steps go through requestContract. Type 0,
 * called from fillData, fetches the contract and loads its HTML. Type 1 posts to the
 * signed-withdraw endpoint and, on success, returns RESULT_OK and closes. Both types send the same
 * uid and id parameters and authentication query; only the endpoint and the success handling
 * differ.
 */
package com.ixtetix.flashloanpre.mine.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ixtetix.flashloanpre.R;
import com.ixtetix.flashloanpre.base.BaseActivity;
import com.ixtetix.flashloanpre.net.NetConstantParams;
import com.ixtetix.flashloanpre.utils.AESUtil;
import com.ixtetix.flashloanpre.utils.MD5Util;
import com.ixtetix.flashloanpre.utils.volley.OnVolleyResponseListener;
import com.ixtetix.flashloanpre.utils.volley.PostRequest;
import com.ixtetix.flashloanpre.utils.volley.VolleyManager;
import com.ixtetix.flashloanpre.view.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签署协议并提现
 */
public class ContractSigningProtocolActivity extends BaseActivity implements View.OnClickListener {

    private WebView webView;
    private String logTag = "ContractSigningProtocolActivity";
    private ProgressDialog progressDialog;
    /**
     * Taken from the "id" int extra as a string, so a missing extra gives "0".
     */
    private String id;
    //签署并提现按钮
    private Button signButton;
    //阅读并同意复选框
    private CheckBox readCheckBox;
    /**
     * Null until fillData assigns it.
     */
    private Context context;
    //头部标题
    private TextView titleView;

    //返回按钮
    private ImageView backIcon;

    @Override
    protected int getLayoutId() {
        return R.layout.activty_contrat_signing_protocol;
    }

    @Override
    public void initView() {
        titleView = (TextView) findViewById(R.id.title_tv);
        titleView.setText("签约协议");
        backIcon = (ImageView) findViewById(R.id.title_back_iv);
        webView = (WebView) findViewById(R.id.web_view);
        signButton = (Button) findViewById(R.id.sign_protocol_and_withdraw_btn);
        readCheckBox = (CheckBox) findViewById(R.id.read_and_agreement_cb);
    }

    @Override
    public void initListener() {
        backIcon.setOnClickListener(this);
        signButton.setOnClickListener(this);
    }

    @Override
    public void fillData() {
        // Assigned before requestContract(0), because that call builds its dialog and reads the
        // key, device id and user id through this context.
        context = this;
        id = getIntent().getIntExtra("id", 0) + "";
        requestContract(0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sign_protocol_and_withdraw_btn:
                // Records an analytics event on every tap, before the checkbox is tested, so taps
                // that are turned away are counted too.
                MobclickAgent.onEvent(context,"10006");
                // The withdraw request is sent only when the agreement box is ticked; otherwise a
                // toast asks the user to read and agree.
                if (readCheckBox.isChecked()) {
                    requestContract(1);
                } else {
                    showToast("请阅读协议并同意协议内容！");

                }
                break;
            case R.id.title_back_iv:
                finish();
                break;
        }
    }

    private void requestContract(final int type) {
        // A new ProgressDialog is created on each call but never shown; the visible progress comes
        // from LoadingDialog.
        progressDialog = new ProgressDialog(this.context);
        long timeStamp = System.currentTimeMillis() / 1000;
        String uid = NetConstantParams.getUid(ContractSigningProtocolActivity.this.context);
        // Declared final because the success callback needs it to decrypt details with the same
        // key used in the URL hash and the body encryption.
        final String skey = NetConstantParams.getKey(ContractSigningProtocolActivity.this.context);
        String str_auth = timeStamp + skey;
        String cid = NetConstantParams.getDid(ContractSigningProtocolActivity.this.context);
        String auth = "";
        try {
            // The token is 16 characters, taken from positions 8 to 23 of the MD5 string of the
            // seconds followed by the key; a hashing exception leaves it empty.
            auth = MD5Util.md5(str_auth).substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Type 0 selects the contract fetch URL; any other value selects the signed-withdraw URL.
        String url = (type == 0 ? NetConstantParams.REQUEST_CONTRACT_URL : NetConstantParams.SIGNED_WITHDRAW_URL);
        url += auth + "&auth_tms=" + timeStamp + "&auth_did=" + cid + "&auth_uid=" + uid;
        Log.e("------", url);

        final Map<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("id", id);

        Log.i("------", id + "");

        PostRequest<String> request = new PostRequest<>(url, String.class, new OnVolleyResponseListener<String>() {
            @Override
            public void onSuccess(String response) {
                LoadingDialog.dismiss();
                System.out.println(logTag + "----" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int rs_code = jsonObject.optInt("rs_code");
                    String rs_msg = jsonObject.optString("rs_msg");
                    String details = jsonObject.optString("details");
                    // Only rs_code 1000 counts as success; other codes show rs_msg. For type 0, an
                    // empty details string leaves the WebView blank. Otherwise details is
                    // decrypted into JSON, and its r_agreements HTML is loaded.
                    if (rs_code == 1000) {
                        if (type == 0) {
                            if (!details.equals("")) {
                                String jsonStr = AESUtil.getInstance().decrypt(skey, details);
                                JSONObject detailObj = new JSONObject(jsonStr);
                                String protocalStr = detailObj.optString("r_agreements");
                                webView.getSettings().setJavaScriptEnabled(true);
                                // Loaded as inline UTF-8 HTML, with JavaScript enabled on the line
                                // just before.
                                webView.loadDataWithBaseURL("", protocalStr, "text/html", "UTF-8", "");
                                System.out.println(logTag + "---signed withdraw success jsonStr ----" + jsonStr);
                            }
                        } else {
                            // A type 1 success tells the user, sets RESULT_OK with an empty
                            // intent, and closes the screen.
                            showToast("恭喜你提现成功！");
                            Intent intent = new Intent();
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    } else {
                        Toast.makeText(context, rs_msg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    // Catches decryption failures as well; they are only printed, and the screen
                    // stays as it was.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                LoadingDialog.dismiss();
                // Network errors are only logged; the user gets no message.
                Log.d(logTag, error.toString());
            }
        });
        request.setAutoParse(false);
        request.putEncryptedParams(skey, params);
        LoadingDialog.show(this.context, false);
        VolleyManager.addRequest(request, null);
    }
}
