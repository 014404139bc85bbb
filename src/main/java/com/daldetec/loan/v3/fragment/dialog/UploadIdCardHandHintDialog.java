/*
 * Shows a hint dialog whose single positive button reports to a listener set by the caller; the
 * dialog does not dismiss itself on that click.
 */
package com.daldetec.loan.v3.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.daldetec.loan.R;

public class UploadIdCardHandHintDialog extends DialogFragment implements View.OnClickListener {
	private static final String TAG = UploadIdCardHandHintDialog.class.getSimpleName();

	private OnPositiveBtnClickListener mListener;

	public static UploadIdCardHandHintDialog showDialog(FragmentManager fragmentManager) {
		// Looks up the tag first, so repeated calls return the dialog already showing instead of
		// stacking another.
		Fragment fragment = fragmentManager.findFragmentByTag(TAG);
		UploadIdCardHandHintDialog dialog = null;
		if(fragment == null) {
			dialog = new UploadIdCardHandHintDialog();
			dialog.show(fragmentManager, TAG);
		} else {
			dialog = (UploadIdCardHandHintDialog) fragment;
		}
		return dialog;
	}

	public void setOnPositiveBtnClickListener(OnPositiveBtnClickListener listener) {
		this.mListener = listener;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// The listener is not saved, so after a detach the caller must set it again to receive
		// clicks.
		this.mListener = null;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog dialog = new Dialog(getActivity(), R.style.ppd_daldetec_dialog);
		dialog.setContentView(R.layout.ppd_dialog_upload_id_card_hand_hint);
		dialog.findViewById(R.id.positive_btn).setOnClickListener(this);

		return dialog;
	}

	@Override
	public void onClick(View v) {
		// Closing the dialog is left to the listener, which receives this fragment.
		if (this.mListener != null) {
			mListener.onClick(this);
		}
	}

	public static interface OnPositiveBtnClickListener {
		void onClick(DialogFragment dialog);
	}
}
