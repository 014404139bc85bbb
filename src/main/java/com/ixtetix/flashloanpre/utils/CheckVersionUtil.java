/*
 * Asks the server for the newest version code and offers a download when it is higher than the
 * installed one. checkVersion signs the URL with a timestamp and sends the installed code as
 * encrypted parameters. The callback decrypts the reply's details with the same key before
 * comparing the codes. The type passed in decides whether quiet outcomes are reported to the user,
 * and showUpdate opens the download link in whichever app handles ACTION_VIEW.
 */
package com.ixtetix.flashloanpre.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ixtetix.flashloanpre.net.NetConstantParams;
import com.ixtetix.flashloanpre.utils.volley.OnVolleyResponseListener;
import com.ixtetix.flashloanpre.utils.volley.PostRequest;
import com.ixtetix.flashloanpre.utils.volley.VolleyManager;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 检查新版本。type 0 是启动时的静默检查，只在有新版本时提示；1 是设置页里手动检查，已是最新也会提示。
 */
public class CheckVersionUtil {
    private final Activity activity;

    public CheckVersionUtil(Activity activity) {
        this.activity = activity;
    }

    public void checkVersion(final int type) {
        final String key = NetConstantParams.getKey(activity);
        long time = System.currentTimeMillis() / 1000;
        String sign = "";
        try {
            // The signature is the middle 16 of the 32 hex digits of MD5(seconds + key); if
            // hashing fails, the URL goes out with an empty sign.
            sign = MD5Util.md5(time + key).substring(8, 24);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = NetConstantParams.versionUrl + sign + "&auth_tms=" + time + "&auth_did=" + NetConstantParams.getDid(activity);
        final int versionCode = currentVersionCode();
        Map<String, String> params = new HashMap<>();
        params.put("version_code", String.valueOf(versionCode));
        PostRequest<String> request = new PostRequest<String>(url, String.class, new OnVolleyResponseListener<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // Any code other than 1000 is ignored silently, even during a manual check.
                    if (json.optInt("rs_code") != 1000) {
                        return;
                    }
                    // details is Base64 AES text under the key that encrypted the request; a
                    // failure to decrypt or parse lands in the catch and shows nothing.
                    JSONObject details = new JSONObject(AESUtil.getInstance().decrypt(key, json.optString("details")));
                    if (details.optInt("version_code") > versionCode) {
                        showUpdate(details.optString("desc"), details.optString("url"));
                    } else if (type == 1) {
                        Toast.makeText(activity, "已是最新版本", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Network failures are reported only for the manual check (type 1).
                if (type == 1) {
                    Toast.makeText(activity, "检查更新失败，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }
        });
        request.setAutoParse(false);
        request.putEncryptedParams(key, params);
        VolleyManager.addRequest(request, null);
    }

    private int currentVersionCode() {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package is not found, the code is 0, so any server version counts as newer.
            return 0;
        }
    }

    private void showUpdate(String desc, final String downloadUrl) {
        // The reply can arrive after the user has left the screen; the dialog is then dropped.
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity).setTitle("发现新版本").setMessage(desc)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
                    }
                })
                .setNegativeButton("以后再说", null).show();
    }
}
