/*
 * Keeps a single application-wide loading dialog in static fields. show or showWithMessage builds
 * it on first use and redisplays it, and dismiss tears it down so that the next show builds a
 * fresh one. createDialog also stores the spinner view and animation that restartAnimation
 * replays, so it must run before restartAnimation.
 */
package com.ixtetix.flashloanpre.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtetix.flashloanpre.R;

public class LoadingDialog {

	private static Dialog dialog = null;
	private static ImageView imageView;
	private static Animation loadingAnimation;

	public static void show(Context context, boolean isCancelable) {
		// isCancelable takes effect only when the dialog is built here.
		if (dialog == null) {
			dialog = createDialog(context, "正在加载...", isCancelable);
		}
		try {
			dialog.show();
			// Replays the spinner on each show, not just at creation.
			restartAnimation();
		} catch (Exception e) {
			Log.i("aaa", String.valueOf(e.getMessage()));
			// A dialog whose window can no longer be shown is dropped so the next call rebuilds it.
			dialog = null;

		}

	}

	public static void showWithMessage(Context context, String message,
			boolean isCancelable) {
		// A dialog that is already built keeps its first message; a new message appears only after
		// a dismiss.
		if (dialog == null) {
			dialog = createDialog(context, message, isCancelable);
		}
		try {
			dialog.show();
			restartAnimation();
		} catch (Exception e) {
			Log.i("aaa", String.valueOf(e.getMessage()));
			dialog = null;
		}
	}

	public static void dismiss() {
		if (dialog != null) {
			try {
				// Errors from a window that is already gone are ignored, and the reference is
				// cleared regardless.
				dialog.dismiss();
				dialog.cancel();
			} catch (Exception e) {
			}
			dialog = null;
		}
	}

	@SuppressLint("InflateParams")
	public static Dialog createDialog(Context context, String message,
			boolean isCancelable) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.loading_dialog, null);// 得到加载view
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
		imageView = (ImageView) v.findViewById(R.id.img);
		TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);// 提示文字
		loadingAnimation = AnimationUtils.loadAnimation(context,
				R.anim.loading_animation);
		imageView.startAnimation(loadingAnimation);
		tipTextView.setText(message);// 设置加载信息
		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog
		// Only outside touches are controlled here; the back key keeps the dialog's default cancel
		// setting.
		loadingDialog.setCanceledOnTouchOutside(isCancelable);// 是否可以点击外部取消
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
		return loadingDialog;
	}

	public static void restartAnimation() {
		imageView.startAnimation(loadingAnimation);
	}
}
