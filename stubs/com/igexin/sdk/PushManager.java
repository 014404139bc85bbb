// Stand-in for the Getui push SDK (not served by any registry here): no push service; nothing is delivered.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
    private static final PushManager instance = new PushManager();

    public static PushManager getInstance() {
        return instance;
    }

    public void initialize(Context context) {
    }

    /** Acknowledges a delivered message; without a push service nothing is acknowledged. */
    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        return false;
    }
}
