/*
 * Shared modal loading dialog. show first dismisses any dialog already open, so at most one dialog
 * is tracked at a time, and a null context leaves nothing shown.
 */
package com.daldetec.loan.common;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * SDK 的加载中提示，同一时间只有一个；没有显示时 dismiss 什么也不做。
 */
public class LoadManager {
    private static final LoadManager instance = new LoadManager();
    private ProgressDialog dialog;

    public static LoadManager getInstance() {
        return instance;
    }

    public void show(Context context) {
        dismiss();
        if (context == null) {
            return;
        }
        dialog = new ProgressDialog(context);
        dialog.setMessage("加载中...");
        dialog.setCancelable(false);
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            // Any exception from dismiss is printed, and the reference is still cleared, so the
            // next show starts fresh.
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog = null;
        }
    }
}
