/*
 * Collects a number from the user, checks it locally and posts it to the backend, notifying the
 * host activity of success and of every dismissal. submit validates the input, shows a loading
 * indicator and sends the request. On success it reports and dismisses; on error it only hides the
 * indicator so the user can retry.
 */
package com.daldetec.loan.v3.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.daldetec.loan.ESB.ESBApis;
import com.daldetec.loan.ESB.ESBHttpUtils;
import com.daldetec.loan.R;
import com.daldetec.loan.common.LoadManager;

import java.util.HashMap;
import java.util.Map;

public class QQNumberInputDialog extends DialogFragment {
	public static final String TAG = QQNumberInputDialog.class.getName();

	DialogCallback mDialogCallback;
	EditText mQQNumberInput;

	public static DialogFragment show(final FragmentManager fragmentManager) {
		DialogFragment dialog = new QQNumberInputDialog();
		dialog.show(fragmentManager, TAG);
		return dialog;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Retained so the same instance survives activity recreation while a request may be
		// pending.
		setRetainInstance(true);
		// The callback is optional; activities that do not implement it simply get no
		// notifications.
		if (activity instanceof DialogCallback) {
			mDialogCallback = (DialogCallback) activity;
		}
	}

	@Override
	public void onDetach() {
		mDialogCallback = null;
		super.onDetach();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Runs for every dismissal, including the one after a successful submit, so a host sees
		// onSuccess followed by onDismiss.
		if(mDialogCallback != null) {
			mDialogCallback.onDismiss();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.ppd_daldetec_dialog);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.ppd_dialog_qq_number_input);
		mQQNumberInput = (EditText) dialog.findViewById(R.id.qq_input);

		dialog.findViewById(R.id.positive_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});

		dialog.findViewById(R.id.negative_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		return dialog;
	}

	/**
	 * Called from the positive button; relies on mQQNumberInput having been set in onCreateDialog.
	 */
	final void submit() {
		String qq = mQQNumberInput.getText().toString();
		if (TextUtils.isEmpty(qq)) {
			Toast.makeText(getActivity(), R.string.ppd_string_dialog_qq_number_empty, Toast.LENGTH_SHORT).show();
		} else if (qq.length() < 5) {
			Toast.makeText(getActivity(), R.string.ppd_string_dialog_qq_number_invalidate, Toast.LENGTH_SHORT).show();
		} else {
			LoadManager.getInstance().show(getActivity());

			Map<String, String> params = new HashMap<String, String>(1);
			params.put("QQ", qq);
			ESBHttpUtils.getInstance().httpPost(getActivity(), ESBApis.getApi().QQ_ACCOUNT_SUBMIT, params, new ESBHttpUtils.OnSuccessListener() {
				@Override
				public void onSuccess(String result) {
					LoadManager.getInstance().dismiss();
					Toast.makeText(getActivity(), R.string.ppd_dialog_qq_number_success, Toast.LENGTH_SHORT).show();
					if (mDialogCallback != null) {
						mDialogCallback.onSuccess();
					}
					dismiss();
				}
			}, new ESBHttpUtils.OnErrorListener() {
				@Override
				public void onError(int code, String message) {
					// Only the loading indicator is hidden; the dialog stays open with the entered
					// text.
					LoadManager.getInstance().dismiss();
				}
			});
		}
	}

	public static interface DialogCallback {
		void onSuccess();
		void onDismiss();
	}
}
