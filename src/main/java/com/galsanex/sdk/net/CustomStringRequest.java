/*
 * Volley string request that, when given params, sends them wrapped: the caller's params plus
 * common request fields become one JSON string, encrypted with GFDAgent.rsaEncryptData and stored
 * as the single params entry beside the app id and platform. The constructor without params leaves
 * everything to the superclass.
 */
package com.galsanex.sdk.net;

import com.galsanex.gfd.network.volley.net.RespListener;
import com.galsanex.gfd.network.volley.net.UTF8StringRequest;
import com.galsanex.gfd.tools.LogUtil;
import com.galsanex.sdk.GFDAgent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomStringRequest extends UTF8StringRequest {

    private RespListener respListener = new RespListener();

    public CustomStringRequest(int method, String url, RespListener listener) {
        super(method, url, listener);
        LogUtil.e(url);

    }

    public CustomStringRequest(int method, String url, RespListener listener, Map<String, String> params) {
        super(method, url, listener, params);
        LogUtil.e(url);
        // Assigned to the inherited mMap after super has run, so it replaces any value the
        // superclass put there.
        Map<String, String> map = new HashMap<>();
        map.put("appId", GFDAgent.getAppId());
        map.put("platform", "android");
        map.put("params", GFDAgent.getInstance().rsaEncryptData(buildParams(params)));
        mMap = map;
    }

    /**
     * Adds the common request fields that are not set yet and returns all params as JSON.
     */
    private String buildParams(Map<String, String> params) {
        // A non-null map is filled in place, so the caller's map gains the added fields. Entries
        // the caller gave always win: a caller's token stays instead of the login token.
        if (params == null) params = new HashMap<>();

        JSONObject jb = new JSONObject();
        // token and userId are added only while a user is logged in.
        if (GFDAgent.getInstance().getLoginUserInfo() != null) {
            if (!params.containsKey("token")) {
                params.put("token", GFDAgent.getInstance().getLoginUserInfo().getToken());
            }
        }
        if (!params.containsKey("appVersion")) {
            params.put("appVersion", GFDAgent.getAppVersion());
        }
        if (!params.containsKey("signature")) {
            params.put("signature", GFDAgent.getSHA1());
        }
        if (!params.containsKey("sdkVersion")) {
            params.put("sdkVersion", GFDAgent.SDK_VERSION);
        }
        if (!params.containsKey("packageName")) {
            params.put("packageName", GFDAgent.getInstance().getAppContext().getPackageName());
        }
        if (GFDAgent.getInstance().getLoginUserInfo() != null) {
            if (!params.containsKey("userId")) {
                params.put("userId", GFDAgent.getInstance().getLoginUserInfo().getUserId());
            }
        }
        Set<String> set = params.keySet();
        Iterator iterator = set.iterator();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();

            try {
                // putOpt skips entries whose value is null, so a missing value is left out of the
                // JSON rather than sent as null.
                jb.putOpt(key, params.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Logs only the key names, not the values.
        LogUtil.i("params:" + params.keySet());
        return jb.toString();
    }
}
