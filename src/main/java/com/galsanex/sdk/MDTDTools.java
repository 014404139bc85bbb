/*
 * Records an analytics event only by logging its id at info level.
 */
package com.galsanex.sdk;

import com.galsanex.gfd.tools.LogUtil;

/**
 * 埋点事件。
 */
public class MDTDTools {
    public static void onEvent(String eventId) {
        LogUtil.i("event:" + eventId);
    }
}
