/*
 * Shows a hint dialog with a title, content and one confirm button. It keeps one shared static
 * instance so that repeated calls while it is visible do not stack dialogs. newInstance creates or
 * reuses that instance and sets new arguments only while it is not shown, and show sets the shown
 * flag. onDestroy clears both static fields and then calls the confirm listener. Calls therefore
 * go newInstance, then show, and a fresh instance is made only after the previous one is
 * destroyed.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import info.ralrovan.personalcreditreportengine.PersonalCreditReportEngine;
import info.ralrovan.personalcreditreportengine.R;

/**
 * 提示框
 * 
 * A simple {@link DialogFragment} subclass.
 */
public class DialogHintFragment extends DialogFragment{

	/**
	 * 单例
	 */
	private static DialogHintFragment fragment;
	/**
	 * 设置标志位，屏蔽多次调用
	 */
	private static boolean isFragmentShow = false;
	/**
	 * KEY
	 */
	private static final String ARGMENT_KEY_TITLE = DialogHintFragment.class.getName() + ".KEY_TITLE";
	private static final String ARGMENT_KEY_CONTENT = DialogHintFragment.class.getName() + ".KEY_CONTENT";
	// 标题
	private TextView mTitleView;
	private String mTitle;
	// 内容
	private TextView mContentView;
	private String mContent;
	// 提交按钮
	private RelativeLayout mComfirmView;
	private TextView mTextOkView;
	// 关闭监听
	private OnConfirmListener mListener;

	/**
	 * While a dialog is showing, the new title and content are dropped and the visible instance is
	 * returned. Example: two failures in a row both get the same fragment, and the second show
	 * call does nothing, so the second message is never seen.
	 */
	public static DialogHintFragment newInstance(String title, String content) {

		// 单例模式+抢占消息处理，用来保证多次点击，对话框只会显示唯一一次
		if (fragment == null) {
			// 单例初始化
			fragment = new DialogHintFragment();
			// 新实例第一次显示
			isFragmentShow = false;
		}
		// 参数设置
		if (!isFragmentShow) {
			Bundle bundle = new Bundle();
			bundle.putString(ARGMENT_KEY_TITLE, title);
			bundle.putString(ARGMENT_KEY_CONTENT, content);
			fragment.setArguments(bundle);
		}
		return fragment;
	}

	public DialogHintFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// Arguments are read only here, so text set after onCreate never reaches the views.
			mTitle = getArguments().getString(ARGMENT_KEY_TITLE);
			mContent = getArguments().getString(ARGMENT_KEY_CONTENT);
		}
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
		View view = inflater.inflate(R.layout.kc_pcr_fragment_dialog_hint, container, false);
		mTitleView = (TextView) view.findViewById(R.id.kc_pcr_title);
		mContentView = (TextView) view.findViewById(R.id.kc_pcr_content);
		mComfirmView = (RelativeLayout)view.findViewById(R.id.kc_pcr_ok);
		mTextOkView = (TextView)view.findViewById(R.id.kc_pcr_text_ok);
		// 更改选中按钮的颜色
		String customColor = PersonalCreditReportEngine.getInstance().getCustomColor();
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
		mTitleView.setText(mTitle);
		mContentView.setText(mContent);
		// 确认信息，退出
		mComfirmView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		// The flag is set only after super.show returns without throwing; if it throws, the flag
		// stays false and a later call can try again.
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
		// Clearing the static fields lets the next newInstance build a new dialog. The listener
		// then runs on every destruction, whether or not the confirm button caused it.
		fragment = null;
		isFragmentShow = false;
		if (mListener != null) {
			mListener.onConfirm();
		}
	}
	
	/**
	 * 设置关闭监听
	 */
	public DialogHintFragment setOnConfirmListener(OnConfirmListener listener){
		this.mListener = listener;
		return this;
	}
	
	/**
	 * 关闭接口
	 */
	public interface OnConfirmListener {
		void onConfirm();
	}

}
