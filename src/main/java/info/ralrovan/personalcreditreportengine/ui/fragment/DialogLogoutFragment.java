/*
 * Shows a confirm-or-cancel dialog for switching accounts. It uses the same static single instance
 * and shown flag as the hint dialog, so repeated taps open it at most once. Unlike the hint
 * dialog, the listener runs only when the OK text is tapped, just before dismissing; cancel only
 * dismisses. onDestroy clears the static instance and flag so the next newInstance call creates a
 * new dialog.
 */
package info.ralrovan.personalcreditreportengine.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import info.ralrovan.personalcreditreportengine.PersonalCreditReportEngine;
import info.ralrovan.personalcreditreportengine.R;

/**
 * 切换账户提示框
 * 
 * A simple {@link android.support.v4.app.DialogFragment} subclass.
 */
public class DialogLogoutFragment extends DialogFragment{

	/**
	 * 单例
	 */
	private static DialogLogoutFragment fragment;
	/**
	 * 设置标志位，屏蔽多次调用
	 */
	private static boolean isFragmentShow = false;

	private TextView mTextCancelView;
	private TextView mTextOkView;
	// 关闭监听
	private OnConfirmListener mListener;

	/**
	 * Returns the existing instance whenever there is one, even if it is already showing; this
	 * dialog has no arguments to update.
	 */
	public static DialogLogoutFragment newInstance() {

		// 单例模式+抢占消息处理，用来保证多次点击，对话框只会显示唯一一次
		if (fragment == null) {
			// 单例初始化
			fragment = new DialogLogoutFragment();
			// 新实例第一次显示
			isFragmentShow = false;
		}
		return fragment;
	}

	public DialogLogoutFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 无边框样式
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.kc_pcr_dialog);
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
		View view = inflater.inflate(R.layout.kc_pcr_fragment_dialog_logout, container, false);
		mTextCancelView = (TextView)view.findViewById(R.id.kc_pcr_text_cancel);
		mTextOkView = (TextView)view.findViewById(R.id.kc_pcr_text_ok);
		// 更改选中按钮的颜色
		String customColor = PersonalCreditReportEngine.getInstance().getCustomColor();
		// Only the OK text takes the custom color; the cancel text keeps its layout color.
		if (!TextUtils.isEmpty(customColor)) {
			// 更改按钮颜色
			mTextOkView.setTextColor(Color.parseColor(customColor));
		}
		// 点击空白处，对话框[不会]关闭
		getDialog().setCanceledOnTouchOutside(false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// 切换账户，退出
		mTextOkView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener runs before dismiss, while the dialog is still attached.
				if(mListener != null)
					mListener.onConfirm();
				dismiss();
			}
		});
		// 退出
		mTextCancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		// The flag is shared with newInstance and cleared only in onDestroy; a show that threw
		// leaves it false so a later call can retry.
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
		fragment = null;
		isFragmentShow = false;
	}

	/**
	 * 设置关闭监听
	 */
	public void setOnConfirmListener(OnConfirmListener listener){
		this.mListener = listener;
	}

	/**
	 * 关闭接口
	 */
	public interface OnConfirmListener {
		void onConfirm();
	}

}
