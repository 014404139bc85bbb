/*
 * Builds a full-width popup with two stacked buttons, one for taking a photo and one for choosing
 * from the album. Both buttons call the caller's listener. They carry fixed resource ids, so that
 * listener can tell them apart with v.getId(). A tap does not close the window; the caller closes
 * it with dismissDialog.
 */
package com.ixtetix.flashloanpre.mine.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.ixtetix.flashloanpre.R;

/**
 * 选择图片来源的弹窗：拍照、相册，点击交给调用方的监听器。
 */
public class ClipIconPopupWindow extends PopupWindow {

    public ClipIconPopupWindow(Context context, View.OnClickListener listener) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(button(context, R.id.btn_me_infor_clip_photo, "拍照", listener));
        root.addView(button(context, R.id.btn_me_infor_clip_album, "从相册选择", listener));
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable, the window takes input focus while it is shown.
        setFocusable(true);
    }

    private static Button button(Context context, int id, String text, View.OnClickListener listener) {
        Button button = new Button(context);
        button.setId(id);
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }

    public void dismissDialog() {
        dismiss();
    }
}
