/*
 * Shows short messages either as a system Toast or as a full-width popup pinned to the top of an
 * activity window. The public showShort and showLong overloads choose LENGTH_SHORT or LENGTH_LONG
 * and hand off to the private show methods. showPopupToast inflates a notice layout and fills or
 * hides its title. It then shows the popup and has it dismissed three seconds later through the
 * calling thread's Looper, returning the window, or null if anything failed.
 */
package com.galsanex.gfd.tools;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

public class ToastUtils {

    private ToastUtils() {
    }

    /**
     * 显示提示信息
     *
     * @param context
     * @param resId
     * @param duration
     */
    private static void show(Context context, int resId, int duration) {
        // The int overload resolves the text from the context's resources, so resId must name a
        // string resource or makeText throws.
        Toast.makeText(context, resId, duration).show();
    }

    /**
     * 显示提示信息
     *
     * @param context
     * @param message
     * @param duration
     */
    private static void show(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }

    /**
     * 显示短时间的提示信息
     *
     * @param context
     * @param resId
     */
    public static void showShort(Context context, int resId) {
        show(context, resId, Toast.LENGTH_SHORT);
    }

    /**
     * 显示短时间的提示信息
     *
     * @param context
     * @param message
     */
    public static void showShort(Context context, String message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    /**
     * 显示长时间的提示信息
     *
     * @param context
     * @param resId
     */
    public static void showLong(Context context, int resId) {
        show(context, resId, Toast.LENGTH_LONG);
    }

    /**
     * 显示长时间的提示信息
     *
     * @param context
     * @param message
     */
    public static void showLong(Context context, String message) {

        show(context, message, Toast.LENGTH_LONG);
    }

    public static PopupWindow showPopupToast(Activity activity, View viewNeedPopup, String message) {
        // Supplies the tools_dialog_title string resource as the title, so the title row shows
        // unless that resource is blank.
        return showPopupToast(activity, viewNeedPopup, activity.getString(R.string.tools_dialog_title), message);
    }

    public static PopupWindow showPopupToast(Activity activity, View viewNeedPopup, String title, String message) {
        PopupWindow popupWindow = null;
        try {
            LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View contentView = layoutInflater.inflate(R.layout.dialog_tools_notice, null, false);
            int width = activity.getWindowManager().getDefaultDisplay().getWidth();
            // Width is the full display width in pixels and height wraps the content, so the popup
            // spans the screen horizontally.
            popupWindow = new PopupWindow(contentView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setAnimationStyle(R.style.ToolsPopupAnimation);
            popupWindow.setOutsideTouchable(false);
            // Overrides the focusable true passed to the constructor, so key presses still reach
            // the activity. With outside touch off, taps elsewhere do not close the popup.
            popupWindow.setFocusable(false);

            TextView tvTitle = (TextView) contentView.findViewById(R.id.tv_toast_title);
            // When StringUtils.isNotTrimBlank rejects the title, the title view is hidden rather
            // than shown as an empty row.
            if (StringUtils.isNotTrimBlank(title)) {
                ViewUtils.setInvisible(tvTitle, false);
                tvTitle.setText(title);
            } else {
                ViewUtils.setInvisible(tvTitle, true);
            }

            TextView tvMsg = (TextView) contentView.findViewById(R.id.tv_toast_msg);
            tvMsg.setText(message);

            // An anonymous Runnable may only capture effectively final locals, and popupWindow is
            // reassigned in the catch block, so a final copy is needed.
            final PopupWindow finalPopupWindow = popupWindow;
            // Gravity.TOP with offsets 0,0 places the popup at the top of the window holding
            // viewNeedPopup. If that view is not attached, showAtLocation throws and the method
            // returns null.
            popupWindow.showAtLocation(viewNeedPopup, Gravity.TOP, 0, 0);
            popupWindow.update();
            // 3秒后自动关闭
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Exceptions from dismiss, such as after the activity is gone, are swallowed.
                    try {
                        if (null != finalPopupWindow) {
                            finalPopupWindow.dismiss();
                        }
                    } catch (Exception e) {
                    }

                }
            }, 3000L);

        } catch (Exception e) {
            // Any exception yields null, so callers must check the result before using it, for
            // example to dismiss the popup early.
            popupWindow = null;
        }
        return popupWindow;
    }

}
