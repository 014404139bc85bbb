/*
 * Shows a dialog holding a QR code image built from the URL passed to newInstance. The bitmap is
 * made once in onCreate, set on the image view in onViewCreated, and recycled in onDestroy after
 * the listener runs. As with the other dialogs here, a static instance plus a shown flag keeps
 * repeated requests from showing more than one dialog.
 */
package info.ralrovan.personalcreditreportengine.ui.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.zxing.WriterException;

import info.ralrovan.personalcreditreportengine.R;
import info.ralrovan.personalcreditreportengine.utils.QRCode;

/**
 * 二维码验证
 *
 * A simple {@link DialogFragment} subclass.
 */
public class DialogQRCodeFragment extends DialogFragment{

	/**
	 * 单例
	 */
	private static DialogQRCodeFragment fragment;
	/**
	 * 设置标志位，屏蔽多次调用
	 */
	private static boolean isFragmentShow = false;
	/**
	 * KEY
	 */
	private static final String ARGMENT_KEY_URL = DialogQRCodeFragment.class.getName() + ".KEY_URL";
	// 二维码
	private ImageView mIvQRCode;
	private String mUrl;
	private Bitmap bmpQRCode;
	// 关闭监听
	private OnConfirmListener mListener;

	public static DialogQRCodeFragment newInstance(String url) {

		// 单例模式+抢占消息处理，用来保证多次点击，对话框只会显示唯一一次
		if (fragment == null) {
			// 单例初始化
			fragment = new DialogQRCodeFragment();
			// 新实例第一次显示
			isFragmentShow = false;
		}
		// 参数设置
		if (!isFragmentShow) {
			// The URL is replaced only while the dialog is not shown, so a request made during
			// display keeps the current code.
			Bundle bundle = new Bundle();
			bundle.putString(ARGMENT_KEY_URL, url);
			fragment.setArguments(bundle);
		}
		return fragment;
	}

	public DialogQRCodeFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mUrl = getArguments().getString(ARGMENT_KEY_URL);
		}
		try {
			// Builds the bitmap with size argument 200. If encoding throws WriterException, the
			// bitmap stays null and the image view shows nothing.
			bmpQRCode = QRCode.createQRCode(mUrl, 200);
		} catch (WriterException e) {
			e.printStackTrace();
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
		View view = inflater.inflate(R.layout.kc_pcr_fragment_dialog_qrcode, container, false);
		mIvQRCode = (ImageView) view.findViewById(R.id.kc_pcr_image_qrcode);
		// 点击空白处，对话框[不会]关闭
		getDialog().setCanceledOnTouchOutside(false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// A null bitmap here leaves the image view empty.
		mIvQRCode.setImageBitmap(bmpQRCode);
	}

	@Override
	public void show(FragmentManager manager, String tag) {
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
		// The listener runs before the bitmap is recycled.
		if (mListener != null) {
			mListener.onConfirm();
		}
		if (bmpQRCode != null) {
			// The view hierarchy is already torn down by onDestroy, so the image view no longer
			// draws this bitmap when it is freed.
			bmpQRCode.recycle();
		}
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
