/*
 * Dialog built in code with one padded TextView as its whole content; tapping that text dismisses
 * the dialog, and the constructor's theme is passed straight to Dialog.
 */
package com.ixtetix.flashloanpre.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * 机构需要补充资料时的说明弹窗，点击关闭。
 */
public class MyDialog extends Dialog {

    public MyDialog(Context context, int theme) {
        super(context, theme);
        TextView message = new TextView(context);
        message.setPadding(40, 40, 40, 40);
        message.setText("该机构需要您补充资料后才能审核，请点击“补充资料”完成填写。");
        message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(message);
    }
}
