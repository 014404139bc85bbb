// Stand-in for TalkingData's analytics SDK (not served by any registry here): records nothing, sends nothing.
package com.tendcloud.tenddata;

import android.content.Context;

public class TCAgent {

    public static void init(Context context, String appId, String channel) {
    }
}
