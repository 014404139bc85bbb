/*
 * Handles the Cordova "encrypt" action by building a JSON request body and RSA-encrypting it
 * through GFDAgent. execute passes the first argument to getEncryptMap, which calls
 * getAndAddDefaultParams and then wraps the encrypted string with appId and platform. The body
 * starts with default fields: token and userId when a user is logged in, plus app version,
 * signature, SDK version and package name. Caller-supplied keys are then laid over these defaults.
 */
package com.galsanex.cordova.plugin.encrypt;

import com.galsanex.gfd.tools.LogUtil;
import com.galsanex.sdk.GFDAgent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EncryptPlugin extends CordovaPlugin {
    private static final String PLUGIN_ENCRYPT = "encrypt"; //加密

    /**
     * The object is created before any put, so a JSONException from a later put still returns the
     * partly filled object.
     */
    private JSONObject getEncryptMap(JSONObject jsonObject) {
        JSONObject javaObject = null;
        try {
            javaObject = new JSONObject();
            javaObject.put("appId" ,GFDAgent.getAppId());
            javaObject.put("platform" ,"android");
            String params = GFDAgent.getInstance().rsaEncryptData(getAndAddDefaultParams(jsonObject));
            javaObject.put("params" ,params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return javaObject;
    }

    /**
     * Caller keys are written after the defaults, so a caller key such as "token" replaces the
     * default value. Because the map is a HashMap, the key order in the returned JSON string is
     * unspecified.
     */
    private String getAndAddDefaultParams(JSONObject jsonObject){
        Map<String,Object> params = new HashMap<>();
        JSONObject json = new JSONObject() ;
        // token and userId depend on a logged-in user; without one, both keys are absent.
        if (GFDAgent.getInstance().getLoginUserInfo() != null && !params.containsKey("token")) {
            params.put("token", GFDAgent.getInstance().getLoginUserInfo().getToken());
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
        if (!params.containsKey("packageName"))
            params.put("packageName", GFDAgent.getInstance().getAppContext().getPackageName());
        if (GFDAgent.getInstance().getLoginUserInfo() != null && !params.containsKey("userId")) {
            params.put("userId", GFDAgent.getInstance().getLoginUserInfo().getUserId());
        }
        if(jsonObject != null){
            Iterator<String> keys = jsonObject.keys();
            while(keys.hasNext()) {
                String key = keys.next();
                // optString turns every caller value into a string, so {"page":2} becomes
                // "page":"2".
                params.put(key ,jsonObject.optString(key));
            }
        }
        for (String key :params.keySet()){
            try {
                // putOpt skips null values, so a default such as a null token is left out of the
                // JSON rather than written as null.
                json.putOpt(key ,params.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        LogUtil.i("params:" + json.toString());
        return json.toString();
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean actionValid = true;


        if (PLUGIN_ENCRYPT.equals(action)) {
            // optJSONObject yields null when the first argument is missing or not an object; in
            // that case only the defaults are encrypted.
            JSONObject argObject = args.optJSONObject(0);
            JSONObject encryptMap = getEncryptMap(argObject);
            if (encryptMap != null) {
                callbackContext.success(encryptMap);
            }
            else {
                callbackContext.error("");
            }
        }
        else {
            actionValid = false;
        }

        return actionValid;
    }
}
