/*
 * Shows short toasts through the application context, so a toast does not depend on the caller's
 * activity staying alive.
 */
package com.daldetec.loan.common;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * SDK 的提示。
 */
public class AppManager {
    private final Context context;

    public AppManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /** 短提示，空文字不提示 */
    public void showTaost(String message) {
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
}
