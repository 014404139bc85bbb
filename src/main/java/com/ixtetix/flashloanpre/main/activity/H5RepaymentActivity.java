/*
 * Repayment web page that asks the server for its URL instead of taking it from the intent.
 * fillData signs a request with the stored key, sends encrypted parameters, and then decrypts the
 * reply's "details" with the same key. It loads the URL from those details into the web view
 * inherited from H5WebActivity, and it replaces the parent's fillData.
 */
package com.ixtetix.flashloanpre.main.activity;

import com.android.volley.VolleyError;
import com.ixtetix.flashloanpre.net.NetConstantParams;
import com.ixtetix.flashloanpre.utils.AESUtil;
import com.ixtetix.flashloanpre.utils.MD5Util;
import com.ixtetix.flashloanpre.utils.volley.OnVolleyResponseListener;
import com.ixtetix.flashloanpre.utils.volley.PostRequest;
import com.ixtetix.flashloanpre.utils.volley.VolleyManager;
import com.ixtetix.flashloanpre.view.LoadingDialog;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 还款页：extra "id" 是订单号，还款网页的地址向 h5DetailsUrl 取（type 2）。
 */
public class H5RepaymentActivity extends H5WebActivity {

    @Override
    public void fillData() {
        final String key = NetConstantParams.getKey(this);
        String uid = NetConstantParams.getUid(this);
        // The time is in Unix seconds. The sign is characters 8 to 23 of the MD5 of the time
        // followed by the key, so time 1000 and key "k" hash the string "1000k" and keep 16 hex
        // characters. If hashing fails, sign stays empty.
        long time = System.currentTimeMillis() / 1000;
        String sign = "";
        try {
            sign = MD5Util.md5(time + key).substring(8, 24);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The sign is appended directly to h5DetailsUrl, followed by the time, device id and uid
        // as auth_ query parameters.
        String path = NetConstantParams.h5DetailsUrl + sign + "&auth_tms=" + time
                + "&auth_did=" + NetConstantParams.getDid(this) + "&auth_uid=" + uid;
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        // A missing "id" extra is sent as "0".
        params.put("id", String.valueOf(getIntent().getIntExtra("id", 0)));
        params.put("type", "2");
        PostRequest<String> request = new PostRequest<>(path, String.class, new OnVolleyResponseListener<String>() {
            @Override
            public void onSuccess(String response) {
                LoadingDialog.dismiss();
                try {
                    JSONObject json = new JSONObject(response);
                    // rs_code 1000 marks success. The decrypted details must be JSON with a "url",
                    // which is stored in the inherited field and then loaded.
                    if (json.optInt("rs_code") == 1000) {
                        url = new JSONObject(AESUtil.getInstance().decrypt(key, json.optString("details"))).optString("url");
                        webView.loadUrl(url);
                    } else {
                        // Any other code shows the server's rs_msg. A parse or decrypt exception
                        // is only printed, so the page stays blank.
                        showToast(json.optString("rs_msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                // The loading dialog is dismissed on both the success and error paths.
                LoadingDialog.dismiss();
                showToast("很抱歉，没有找到网络！");
            }
        });
        // Auto-parsing is turned off to go with the String response type that onSuccess parses
        // itself.
        request.setAutoParse(false);
        request.putEncryptedParams(key, params);
        LoadingDialog.show(this, false);
        VolleyManager.addRequest(request, null);
    }
}
