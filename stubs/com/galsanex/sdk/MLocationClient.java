// Stand-in for the device's location client behind GFDAgent.mLocationClient: there is no device here, so the
// position comes from the setting gfd.location ("latitude,longitude,province"; empty means no fix). Like the
// client it replaces, it stores the fix in the SDK's preferences and answers GFDAgent.onMLocation on the main
// thread with the tag saved under location_extra.
package com.galsanex.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.galsanex.gfd.tools.PreferenceUtils;

public class MLocationClient {
    private final Context context;

    public MLocationClient(Context context) {
        this.context = context;
    }

    public void requestLocation() {
        String[] fix = System.getProperty("gfd.location", "39.9042,116.4074,北京市").split(",");
        final boolean success = fix.length == 3;
        if (success) {
            PreferenceUtils.setPrefString(context, "location_latitude", fix[0]);
            PreferenceUtils.setPrefString(context, "location_longitude", fix[1]);
            PreferenceUtils.setPrefString(context, "location_province", fix[2]);
            PreferenceUtils.setPrefLong(context, "location_time", System.currentTimeMillis());
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (GFDAgent.onMLocation != null) {
                    GFDAgent.onMLocation.onMLocation(success, PreferenceUtils.getPrefString(context, "location_extra", ""));
                }
            }
        });
    }
}
