/*
 * Shows a frameless progress dialog that does not close when the user taps outside it. A static
 * flag, shared by every instance of this class, lets only one be shown at a time: show sets it
 * after a successful display and onDestroy clears it.
 */
package info.ralrovan.personalcreditreportengine.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import info.ralrovan.personalcreditreportengine.R;

/**
 * A simple {@link DialogFragment} subclass.
 */
public class DialogProgressFragment extends DialogFragment {

	/**
	 * Because the flag is static, a second instance's show call is ignored until the first
	 * instance is destroyed.
	 */
	private static boolean isFragmentShow = false;

	public DialogProgressFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 无边框样式
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.kc_pcr_dialog_progress);

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.kc_pcr_fragment_dialog_progress, container, false);
		// 点击空白处，对话框[不会]关闭
		getDialog().setCanceledOnTouchOutside(false);
		return view;
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		// With a null manager or a dialog already showing, this call does nothing.
		if (!isFragmentShow && manager != null) {
			try {
				// 忽略显示时抛出的异常
				super.show(manager, tag);
				isFragmentShow = true;
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isFragmentShow = false;
	}

}
