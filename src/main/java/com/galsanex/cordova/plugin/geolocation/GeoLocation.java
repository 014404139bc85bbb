/*
 * Serves "getCurrentPosition" by making this plugin GFDAgent's static location listener, asking
 * the location client for a fix and queuing the caller's callback. When onMLocation fires, the
 * position is read from shared preferences rather than from the callback's arguments. Every queued
 * callback then receives the same result, and the queue is emptied. Several requests made before
 * one fix arrives are all answered by that single fix.
 */
package com.galsanex.cordova.plugin.geolocation;

import android.app.Activity;

import com.galsanex.gfd.tools.PreferenceUtils;
import com.galsanex.sdk.GFDAgent;
import com.galsanex.sdk.IOnMLocation;

import java.util.ArrayList;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeoLocation extends CordovaPlugin implements IOnMLocation {
    private static final String PLUGIN_GET_CURRENT_POSITION = "getCurrentPosition";

    private ArrayList<CallbackContext> callbackList = new ArrayList<CallbackContext>();

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean actionValid = true;

        if (PLUGIN_GET_CURRENT_POSITION.equals(action)) {
            getCurrentPosition(callbackContext);
        } else {
            actionValid = false;
        }

        return actionValid;
    }

    private void getCurrentPosition(CallbackContext callbackContext) {
        // The listener field is static, so the instance that requested most recently receives the
        // result.
        GFDAgent.onMLocation = GeoLocation.this;
        GFDAgent.mLocationClient.requestLocation();
        callbackList.add(callbackContext);
    }

    @Override
    public void onMLocation(boolean isSuccess, String province) {
        if (isSuccess) {
            Activity activity = cordova.getActivity();
            String latitude = PreferenceUtils.getPrefString(activity, "location_latitude", "");
            String longitude = PreferenceUtils.getPrefString(activity, "location_longitude", "");
            // The province argument is overwritten with the stored value.
            province = PreferenceUtils.getPrefString(activity, "location_province", "");
            // The JSON is built by hand with unquoted keys, which org.json's parser accepts. All
            // values are strings, for example {province: "X", coords: { longitude:"116.4",
            // latitude:"39.9"}}. A quote inside a stored value makes parsing fail, and that
            // callback gets the error instead.
            String positionJson = "{province: " + "\"" + province + "\", coords: { longitude:" + "\"" + longitude + "\", latitude:" + "\"" + latitude + "\"}}";

            for (CallbackContext callback : callbackList) {
                try {
                    callback.success(new JSONObject(positionJson));
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    callback.error("Cannot get current position");
                }
            }
        }
        else {
            for (CallbackContext callback : callbackList) {
                callback.error("Cannot get current position");
            }
        }
        // Clearing the list ensures each callback is answered once and is not sent the next fix.
        callbackList.clear();
    }
}
