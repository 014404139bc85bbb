/*
 * Shows a two-button confirmation dialog whose message travels in the fragment arguments and whose
 * clicks go to the host activity. showDialog creates the dialog, optionally as a subclass, stores
 * the message and shows it. onAttach binds the activity as the callback, onCreate reads the
 * message back, and onCreateDialog inflates the layout and wires both buttons. Subclasses can
 * change the button labels by overriding the two title getters.
 */
package com.daldetec.loan.v3.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daldetec.loan.R;

public class ConfirmDialog extends DialogFragment {

	/**
	 * Every instance, subclasses included, is shown under this one tag.
	 */
	private static final String TAG = ConfirmDialog.class.getName();
	private static final String EXTRA_MESSAGE = "extra_message";

	OnButtonsClickCallback mBtnsCallback;
	private String mMessage;

	public static interface OnButtonsClickCallback {
		void onPositiveBtnClick(DialogFragment dialog);

		void onNegativeBtnClick(DialogFragment dialog);
	}

	/**
	 * The class is built by reflection, so it needs an accessible no-argument constructor; if
	 * instantiation fails the exception is swallowed and null is returned without anything being
	 * shown.
	 */
	public static ConfirmDialog showDialog(FragmentManager fragmentManager, Class<? extends ConfirmDialog> dialogClass, String msg) {
		ConfirmDialog dialog = null;
		try {
			dialog = dialogClass.newInstance();
			Bundle args = new Bundle(1);
			args.putString(EXTRA_MESSAGE, msg);
			dialog.setArguments(args);
			dialog.show(fragmentManager, TAG);
		} catch (java.lang.InstantiationException e) {
		} catch (IllegalAccessException e) {
		}
		return dialog;
	}

	public static ConfirmDialog showDialog(FragmentManager fragmentManager, String msg) {
		return showDialog(fragmentManager, ConfirmDialog.class, msg);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement the callback interface, otherwise attaching fails with
		// an exception.
		if (!(activity instanceof OnButtonsClickCallback)) {
			throw new UnsupportedOperationException("Please implementation OnButtonsClickCallback");
		}
		mBtnsCallback = (OnButtonsClickCallback) activity;
	}

	@Override
	public void onDetach() {
		mBtnsCallback = null;
		super.onDetach();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments take precedence; the saved state is read only when the arguments lack the
		// message key.
		if (!restoreArgs(getArguments())) {
			restoreArgs(savedInstanceState);
		}
	}

	boolean restoreArgs(Bundle bundle) {
		if (bundle != null && bundle.containsKey(EXTRA_MESSAGE)) {
			mMessage = bundle.getString(EXTRA_MESSAGE);
			return true;
		}
		return false;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.ppd_daldetec_dialog);
		ViewGroup contentView = (ViewGroup) View.inflate(getActivity(), R.layout.ppd_dialog_confirm, null);
		initViews(contentView);
		dialog.setContentView(contentView);
		return dialog;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(EXTRA_MESSAGE, mMessage);
	}

	private void initViews(ViewGroup contentView) {
		((TextView) contentView.findViewById(R.id.message)).setText(mMessage);
		final TextView negativeBtn = (TextView) contentView.findViewById(R.id.negative_btn);
		negativeBtn.setText(getNegativeBtnTitle());
		negativeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the callback runs, and the null check covers a
				// click that arrives after onDetach cleared the callback.
				ConfirmDialog.this.dismiss();
				if (mBtnsCallback != null) {
					mBtnsCallback.onNegativeBtnClick(ConfirmDialog.this);
				}
			}
		});

		final TextView positiveBtn = (TextView) contentView.findViewById(R.id.positive_btn);
		positiveBtn.setText(getPositiveBtnTitle());
		positiveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ConfirmDialog.this.dismiss();
				if (mBtnsCallback != null) {
					mBtnsCallback.onPositiveBtnClick(ConfirmDialog.this);
				}
			}
		});
	}

	/**
	 * Subclasses can override this to return their own label.
	 */
	public CharSequence getPositiveBtnTitle() {
		return getString(R.string.ppd_dialog_btn_positive);
	}

	public CharSequence getNegativeBtnTitle() {
		return getString(R.string.ppd_dialog_btn_negative);
	}
}
