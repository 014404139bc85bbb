/*
 * Builds a one-button alert with a fixed title but does not show it, so the caller must call show.
 * A null listener still lets the button close the dialog.
 */
package com.galsanex.gfd.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 只有一个“确定”按钮的提示框；listener 可以为 null。
 */
public class DialogHelper {
    public static AlertDialog alert(Context context, String message, DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(context)
                .setTitle(R.string.tools_dialog_title)
                .setMessage(message)
                .setPositiveButton("确定", listener)
                .create();
    }
}
