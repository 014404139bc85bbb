/*
 * Shows notifications in an alert dialog as a list, one "title：content" row each, with a confirm
 * button.
 */
package com.galsanex.sdk.util;

import android.app.Activity;
import android.app.AlertDialog;

import com.galsanex.gfd.tools.model.NotificationModel;
import com.galsanex.gfd_sdk.R;

import java.util.List;

/**
 * 通知列表对话框：每条一行“标题：内容”。列表为空（或还没取到）时不显示。
 */
public class DialogUtil {
    public static void showNotificationDialog(Activity activity, List<NotificationModel> list) {
        // Returns without showing anything for a null or empty list, or when the activity is
        // finishing, since a dialog cannot attach to a finishing window.
        if (list == null || list.isEmpty() || activity.isFinishing()) {
            return;
        }
        String[] items = new String[list.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = list.get(i).getTitle() + "：" + list.get(i).getContent();
        }
        // The confirm button has no listener, so pressing it only closes the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.infocomp_notifications)
                .setItems(items, null)
                .setPositiveButton("确定", null)
                .show();
    }
}
