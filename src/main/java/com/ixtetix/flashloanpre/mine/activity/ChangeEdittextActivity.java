/*
 * Edits one text field of the stored profile by posting it to the server before returning it to
 * the caller. onConfirmed maps the inherited requestCode to a server field name through FIELDS and
 * passes it to saveField. ChangeSingleSelectedActivity uses the same saveField. saveField signs
 * the URL, sends the encrypted field and shows a loading dialog until the reply arrives. On
 * rs_code 1000 it writes the new value into the cached User JSON in ShanDaiUserPre, then closes
 * with the result.
 */
package com.ixtetix.flashloanpre.mine.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.SparseArray;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ixtetix.flashloanpre.net.NetConstantParams;
import com.ixtetix.flashloanpre.utils.MD5Util;
import com.ixtetix.flashloanpre.utils.volley.OnVolleyResponseListener;
import com.ixtetix.flashloanpre.utils.volley.PostRequest;
import com.ixtetix.flashloanpre.utils.volley.VolleyManager;
import com.ixtetix.flashloanpre.view.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * "我的资料"里修改一项文字资料：先保存到服务器（updateUserInfoUrl），成功后以 "result" 返回。
 */
public class ChangeEdittextActivity extends InformationEdittextActivity {
    /**
     * Maps request codes to server field names. A code with no entry makes saveField close without
     * sending any request.
     */
    private static final SparseArray<String> FIELDS = new SparseArray<>();

    static {
        String[] fields = {"4:card_no", "8:company_name", "12:salary_bank_public", "13:salary_bank_other", "23:sos_name",
                "24:sos_phone", "26:username", "27:iden_card", "31:company_address", "32:school_name", "101:address",
                "102:otherloan", "107:credit_limit", "111:work_experience"};
        for (String f : fields) {
            // Each entry has the form "code:field". For example, "27:iden_card" stores iden_card
            // under key 27.
            String[] parts = f.split(":");
            FIELDS.put(Integer.parseInt(parts[0]), parts[1]);
        }
    }

    @Override
    protected void onConfirmed(final String value) {
        // The result intent carries the text the user typed, not anything from the server reply.
        saveField(this, FIELDS.get(requestCode), value, new Intent().putExtra("result", value));
    }

    /** 保存一项用户资料并更新缓存的 User，成功后带着 result 关闭页面（result 为 null 时留在页面）；未知的项直接返回 */
    public static void saveField(final Activity activity, final String field, final Object value, final Intent result) {
        // With no field name there is nothing to send, so the activity closes at once with the
        // result.
        if (field == null) {
            close(activity, result);
            return;
        }
        // Seconds since the epoch. This one value feeds both the signature and the auth_tms
        // parameter.
        long time = System.currentTimeMillis() / 1000;
        String key = NetConstantParams.getKey(activity);
        String uid = NetConstantParams.getUid(activity);
        String sign = "";
        try {
            // The signature is characters 8 through 23 of MD5Util.md5 over the seconds followed by
            // the key. If hashing throws, sign stays empty.
            sign = MD5Util.md5(time + key).substring(8, 24);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // updateUserInfoUrl ends with "auth_key=", so the signature is appended directly as that
        // parameter's value.
        String url = NetConstantParams.updateUserInfoUrl + sign + "&auth_tms=" + time
                + "&auth_did=" + NetConstantParams.getDid(activity) + "&auth_uid=" + uid;
        Map<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        // The value is sent as text, so an Option key 3 becomes "3".
        params.put(field, String.valueOf(value));
        PostRequest<String> request = new PostRequest<>(url, String.class, new OnVolleyResponseListener<String>() {
            @Override
            public void onSuccess(String response) {
                LoadingDialog.dismiss();
                try {
                    JSONObject json = new JSONObject(response);
                    // Only rs_code 1000 counts as success. Any other code shows rs_msg and keeps
                    // the page open. A reply that is not JSON, or a keepUser failure, is only
                    // logged, and close is then skipped.
                    if (json.optInt("rs_code") == 1000) {
                        keepUser(activity, field, value);
                        close(activity, result);
                    } else {
                        Toast.makeText(activity, json.optString("rs_msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                LoadingDialog.dismiss();
                Toast.makeText(activity, "很抱歉，没有找到网络！", Toast.LENGTH_SHORT).show();
            }
        });
        // Automatic parsing is off, and onSuccess parses the raw body itself.
        request.setAutoParse(false);
        request.putEncryptedParams(key, params);
        // Both onSuccess and onError dismiss the dialog, so every finished request closes it.
        LoadingDialog.show(activity, false);
        VolleyManager.addRequest(request, null);
    }

    private static void close(Activity activity, Intent result) {
        if (result != null) {
            // When the result intent is null, the activity stays open after a successful save.
            activity.setResult(RESULT_OK, result);
            activity.finish();
        }
    }

    /** 缓存的 User 是 Gson 写出的 JSONObject，字段在 "nameValuePairs" 下 */
    private static void keepUser(Activity activity, String field, Object value) throws JSONException {
        SharedPreferences prefs = activity.getSharedPreferences("ShanDaiUserPre", MODE_PRIVATE);
        // A missing User entry starts as an empty object, and a missing nameValuePairs is created,
        // so the put below always has a target.
        JSONObject user = new JSONObject(prefs.getString("User", "{}"));
        if (!user.has("nameValuePairs")) {
            user.put("nameValuePairs", new JSONObject());
        }
        // Here the value keeps its own type, so an int key stays an int, unlike the string sent to
        // the server.
        user.getJSONObject("nameValuePairs").put(field, value);
        // commit writes synchronously, so the cache is updated before the activity finishes.
        prefs.edit().putString("User", user.toString()).commit();
    }
}
