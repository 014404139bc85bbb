/*
 * Entry activity of the credit-report flow: it adds MainFragment, shows a progress bar, verifies
 * the app key, then sends the start request, whose reply picks either a web engine page or a
 * native page chosen from the stored report status. Fragments call its public replace and pop
 * methods to navigate, and set flags (callback on or off, report success, report text, failure
 * type) that onDestroy reads to make one success or failure call on the engine's listener. Any
 * network or reply error shows a dialog whose confirm closes the activity.
 */
package info.ralrovan.personalcreditreportengine.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import com.talk.personalcreditreport.PersonalCreditReportRequester;
import com.umeng.analytics.MobclickAgent;

import info.ralrovan.personalcreditreportengine.PersonalCreditReportEngine;
import info.ralrovan.personalcreditreportengine.PersonalCreditReportListener.BackType;
import info.ralrovan.personalcreditreportengine.R;
import info.ralrovan.personalcreditreportengine.data.AccessData;
import info.ralrovan.personalcreditreportengine.data.AccessData.ReportStatus;
import info.ralrovan.personalcreditreportengine.net.NetManager;
import info.ralrovan.personalcreditreportengine.net.request.Request;
import info.ralrovan.personalcreditreportengine.net.request.RequestCallback;
import info.ralrovan.personalcreditreportengine.net.request.RequestReportFactory;
import info.ralrovan.personalcreditreportengine.net.response.ResponseCreateReportData;
import info.ralrovan.personalcreditreportengine.ui.fragment.ApplyForCreditInfoFragment;
import info.ralrovan.personalcreditreportengine.ui.fragment.ApplyForCreditInfoResultFragment;
import info.ralrovan.personalcreditreportengine.ui.fragment.AuthenticationCodeFragment;
import info.ralrovan.personalcreditreportengine.ui.fragment.DialogHintFragment;
import info.ralrovan.personalcreditreportengine.ui.fragment.DialogHintFragment.OnConfirmListener;
import info.ralrovan.personalcreditreportengine.ui.fragment.HelpFragment;
import info.ralrovan.personalcreditreportengine.ui.fragment.LoggedStatusNoneCreditInfoFragment;
import info.ralrovan.personalcreditreportengine.ui.fragment.LoggedStatusNoneReportFragment;
import info.ralrovan.personalcreditreportengine.ui.fragment.LoggedStatusReportCreatedFragment;
import info.ralrovan.personalcreditreportengine.ui.fragment.LoggedStatusReportCreatingFragment;
import info.ralrovan.personalcreditreportengine.ui.fragment.LoggedStatusReportOldFragment;
import info.ralrovan.personalcreditreportengine.ui.fragment.LoginFragment;
import info.ralrovan.personalcreditreportengine.ui.fragment.LoginIdNumberFragment;
import info.ralrovan.personalcreditreportengine.ui.fragment.LoginOriginalFragment;
import info.ralrovan.personalcreditreportengine.ui.fragment.MainFragment;
import info.ralrovan.personalcreditreportengine.ui.fragment.WebEngineFragment;
import info.ralrovan.personalcreditreportengine.utils.Tools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页 评测引擎入口
 */
public class MainActivity extends FragmentActivity {
	/**
	 * When false, onDestroy makes no listener call at all.
	 */
	private boolean mIsCallBack = true;
	/**
	 * Chooses in onDestroy between onSucceed with mReport and onFailed with mBackType.
	 */
	private boolean mIsGetReprot = false;
	private String mReport;
	/**
	 * Failure type sent from onDestroy when no caller has set another one.
	 */
	private BackType mBackType = BackType.KC_PCR_CANCEL;
	/**
	 * Read by onBackPressed only when an ID number is present.
	 */
	private boolean mCanBackPressed = true;
	/**
	 * Set false when the start request is sent and true again only on its two success paths;
	 * dispatchTouchEvent drops every touch while it is false.
	 */
	private boolean mIsCanClick = true;// 防止在加载的时候重复点击

	private ProgressBar mProgressbar;

	@Override
	protected  void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.kc_pcr_activity);

		PersonalCreditReportRequester.getInstance().loadClass(this);

		MainFragment mainFragment = new MainFragment();
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.add(R.id.kc_pcr_container, mainFragment);
		fragmentTransaction.commit();
		// The bar is hidden only on the success paths of sdkStartMethod; the error paths leave it
		// shown behind the dialog.
		mProgressbar = (ProgressBar) findViewById(R.id.progressbar);
		mProgressbar.setVisibility(View.VISIBLE);

		// Starts the chain checkAppKey, then sdkStartMethod, then the web engine page or
		// loadStatusFragment.
		checkAppKey(MainActivity.this);

	}

	/**
	 * Second network step, called only from checkAppKey's success path after the auth id is
	 * stored; it sends app key, that auth id and device id, then routes on the reply's "type"
	 * field.
	 */
	private void sdkStartMethod() {
		String appKey = Tools.getAppKey(MainActivity.this);
		String imei = Tools.getDeviceId(MainActivity.this);
		String authCode = AccessData.readAuthId(MainActivity.this);

		mIsCanClick = false;
		try {
			// Waits 1.5 seconds on the calling thread before the request is built.
			Thread.sleep(1500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		Request requestVerifyOk = RequestReportFactory.sdkStartMethod(new RequestCallback() {

			@Override
			public void onRequestCallback(Request request, byte[] result) {
				// A timed-out request has no usable result bytes, so it is handled before any
				// parsing.
				if (request.isTimeout()) {
					showErrorDialog("连接服务器超时");
				} else {
					ResponseCreateReportData response = new ResponseCreateReportData();
					response.parseResponse(result);
					if (response.isSuccess()) {
						JSONObject data = response.getData();
						String type = null;
						try {
							// A missing key leaves type null, which the empty check below turns
							// into an error dialog.
							type = data.getString("type");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Routing: empty type gives an error, "web" opens the web engine with
						// webUrl, and any other non-empty value goes to the native status pages.
						if (TextUtils.isEmpty(type)) {
							showErrorDialog("type is null");
						} else if (type.equals("web")) {
							String webUrl = null;
							try {
								webUrl = data.getString("webUrl");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (TextUtils.isEmpty(webUrl)) {
								showErrorDialog("webUrl is null");
							} else {
								//进入web征信引擎
								WebEngineFragment webEngineFragment = WebEngineFragment.newInstance(webUrl);
								FragmentManager fragmentManager = getSupportFragmentManager();
								FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
								fragmentTransaction.setCustomAnimations(R.anim.kc_pcr_slide_in_right, R.anim.kc_pcr_slide_out_left, R.anim.kc_pcr_slide_in_left, R.anim.kc_pcr_slide_out_right);
								// Added over MainFragment without a back-stack entry, so with an
								// empty ID number Back finishes the activity rather than popping
								// this page.
								fragmentTransaction.add(R.id.kc_pcr_container, webEngineFragment);
								fragmentTransaction.commit();
								mProgressbar.setVisibility(View.GONE);
								mIsCanClick = true;
							}
						} else  {
							//进入正常流程
							loadStatusFragment();
							mProgressbar.setVisibility(View.GONE);
							mIsCanClick = true;
						} 
						
					} else {
						showErrorDialog(response.getErrorMsg());
					}

				}

			}
		}, appKey, authCode, imei);
		NetManager.getInstance().getReqMgr().addRequest(requestVerifyOk);
	}

	/**
	 * First network step: stores the app key locally, sends app name, app key and device id, and
	 * on success saves the reply's "result" as the auth id that sdkStartMethod reads back.
	 */
	private void checkAppKey(final Context context) {

		final String key = Tools.getAppName(context);
		final String secret = Tools.getAppKey(context);
		final String imei = Tools.getDeviceId(context);
		AccessData.writeAppKey(context, secret);

		Request requestVerify = RequestReportFactory.createDoVerifyAppKey(new RequestCallback() {

			@Override
			public void onRequestCallback(Request request, byte[] result) {
				if (request.isTimeout()) {
					showErrorDialog("连接服务器超时");
				} else {
					ResponseCreateReportData response = new ResponseCreateReportData();
					response.parseResponse(result);
					if (response.isSuccess()) {

						JSONObject object = response.getData();
						// optString gives an empty string when "result" is absent, so a missing
						// key reaches the empty check instead of throwing.
						String authId = object.optString("result");
						if (!TextUtils.isEmpty(authId)) {
							AccessData.writeAuthId(context, authId);
							sdkStartMethod();
						} else {
							showErrorDialog("获取授权码失败");
						}
					} else {
						// The leading "" makes a null error message print as "null" rather than
						// fail the concatenation.
						showErrorDialog("" + response.getErrorMsg() + ",获取授权码失败");
					}

				}

			}
		}, key, secret, imei);
		NetManager.getInstance().getReqMgr().addRequest(requestVerify);
	}

	/**
	 * Every failure path ends here; confirming finishes the activity, and onDestroy then reports
	 * mBackType, KC_PCR_CANCEL unless changed.
	 */
	private void showErrorDialog(String msg) {
		DialogHintFragment mDialogHintFragment = DialogHintFragment.newInstance("error", "message:" + msg);
		mDialogHintFragment.setOnConfirmListener(new OnConfirmListener() {

			@Override
			public void onConfirm() {
				finish();
			}
		});
		mDialogHintFragment.show(getSupportFragmentManager(), null);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Without an ID number, Back pops one back-stack entry at a time and finishes only when the
	 * stack is empty; with one, the default handling runs unless mCanBackPressed is false, in
	 * which case the activity finishes directly.
	 */
	@Override
	public void onBackPressed() {
		if (idNumberIsEmpty()) {
			if (getFragmentCount() > 0) {
				popFragment();
			} else {
				finish();
			}
		} else {
			if (mCanBackPressed) {
				super.onBackPressed();
			} else {
				finish();
			}
		}
	}

	public void setCanBackPressed(boolean flag) {
		mCanBackPressed = flag;
	}

	private int getFragmentCount() {
		return getSupportFragmentManager().getBackStackEntryCount();
	}

	/**
	 * 根据状态进入不同的页面
	 */
	public void back() {
		// Queues count + 1 pops, e.g. three pops for two entries, and then the status page
		// replaces the container; nothing happens when the stack is already empty.
		int count = getFragmentCount();
		if (count > 0) {
			for (int i = 0; i < count + 1; i++) {
				popFragment();
			}
			loadStatusFragment();
		}
	}

	/**
	 * 身份证是否为空
	 */
	public boolean idNumberIsEmpty() {
		return TextUtils.isEmpty(PersonalCreditReportEngine.getInstance().getIdNumber());
	}

	/**
	 * 加载各种状态下的Fragment
	 */
	private void loadStatusFragment() {
		// LOGOUT returns to MainFragment; each logged-in status maps to its own page, all replaced
		// without a back-stack entry. Any other status leaves the current page as it is.
		ReportStatus reportStatusString = AccessData.readReportStatus(MainActivity.this);
		if (reportStatusString.equals(ReportStatus.LOGOUT)) {
			replaceMainFragment();
		} else {
			switch (reportStatusString) {
			case LOGGED_NONE_REPORT:
				replaceNoneReportStatusFragment();
				break;
			case LOGGED_REPORT_CREATED:
				replaceReportCreatedStatusFragment();
				break;
			case LOGGED_REPORT_CREATING:
				replaceReportCreatingStatusFragment();
				break;
			case LOGGED_REPORT_OLD:
				replaceReportOldStatusFragment();
				break;
			case LOGGED_NONE_CREDIT_INFO:
				replaceNoneCreditInfoStatusFragment();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 设置是否回调
	 */
	public void setIsCallBack(boolean flag) {
		mIsCallBack = flag;
	}

	/**
	 * 设置是否成功返回报告
	 */
	public void setIsReportOk(boolean flag) {
		mIsGetReprot = flag;
	}

	public void setReport(String report) {
		mReport = report;
	}

	private String getReport() {
		return mReport;
	}

	/**
	 * 设置失败放回的类型
	 */
	public void setBackType(BackType backType) {
		mBackType = backType;
	}

	/**
	 * Reports the outcome once per destroy: nothing if mIsCallBack is false, onSucceed with the
	 * stored report after setIsReportOk(true), otherwise onFailed. Each listed type is passed on
	 * unchanged and any other type is sent as KC_PCR_CANCEL.
	 */
	@Override
	protected void onDestroy() {
		if (mIsCallBack) {
			if (!mIsGetReprot) {
				switch (mBackType) {
				case KC_PCR_NONE_CREDIT_INFO:
					PersonalCreditReportEngine.getInstance().getListener().onFailed(BackType.KC_PCR_NONE_CREDIT_INFO);
					break;
				case KC_PCR_NONE_REPORT:
					PersonalCreditReportEngine.getInstance().getListener().onFailed(BackType.KC_PCR_NONE_REPORT);
					break;
				case KC_PCR_REPORT_DATA_EXCEPTION:
					PersonalCreditReportEngine.getInstance().getListener().onFailed(BackType.KC_PCR_REPORT_DATA_EXCEPTION);
					break;
				case KC_PCR_REPORT_CREATING:
					PersonalCreditReportEngine.getInstance().getListener().onFailed(BackType.KC_PCR_REPORT_CREATING);
					break;
				case KC_PCR_CANCEL:
					PersonalCreditReportEngine.getInstance().getListener().onFailed(BackType.KC_PCR_CANCEL);
					break;
				default:
					PersonalCreditReportEngine.getInstance().getListener().onFailed(BackType.KC_PCR_CANCEL);
					break;

				}
			} else {
				PersonalCreditReportEngine.getInstance().getListener().onSucceed(getReport());
			}
		}
		super.onDestroy();
	}

	public void replaceMainFragment() {
		replaceFragment(new MainFragment(), false);
	}

	/**
	 * 判断前后是否是同一页面
	 */
	public boolean isSameFragment(Fragment fragment) {
		// Callers rely on the container already holding a fragment, which onCreate ensures by
		// adding MainFragment first.
		System.out.println(getSupportFragmentManager().findFragmentById(R.id.kc_pcr_container).getClass().getName() + "---->" + fragment.getClass().getName());
		if (fragment.getClass().getName() == getSupportFragmentManager().findFragmentById(R.id.kc_pcr_container).getClass().getName()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Login, help and credit-info request pages push a back-stack entry so Back returns to the
	 * page below, while the status pages further down replace without one.
	 */
	public void replaceLoginFragment() {
		replaceFragment(new LoginFragment(), true);
	}

	public void replaceLoginIdNumberFragment() {
		replaceFragment(new LoginIdNumberFragment(), true);
	}

	public void replaceOriginalLoginFragment() {
		replaceFragment(new LoginOriginalFragment(), true);
	}

	public void replaceReportOldStatusFragment() {
		replaceFragment(LoggedStatusReportOldFragment.newInstance(), false);
	}

	public void replaceReportCreatingStatusFragment() {
		replaceFragment(LoggedStatusReportCreatingFragment.newInstance(), false);
	}

	public void replaceReportCreatedStatusFragment() {
		replaceFragment(new LoggedStatusReportCreatedFragment(), false);
	}

	public void replaceNoneReportStatusFragment() {
		replaceFragment(new LoggedStatusNoneReportFragment(), false);
	}

	public void replaceNoneCreditInfoStatusFragment() {
		replaceFragment(new LoggedStatusNoneCreditInfoFragment(), false);

	}

	public void replaceHelp() {
		replaceFragment(new HelpFragment(), true);
	}

	/**
	 * The caller decides whether the code page gets a back-stack entry.
	 */
	public void replaceAuthenticationCode(boolean flag) {
		replaceFragment(new AuthenticationCodeFragment(), flag);
	}

	public void replaceApplyForCreditInfo() {
		ApplyForCreditInfoFragment applyForCreditInfoFragment = ApplyForCreditInfoFragment.newInstance();
		replaceFragment(applyForCreditInfoFragment, true);
	}

	public void replaceApplyForCreditInfoResultFragment(boolean flag) {
		ApplyForCreditInfoResultFragment applyForCreditInfoResultFragment = ApplyForCreditInfoResultFragment.newInstance();
		replaceFragment(applyForCreditInfoResultFragment, flag);
	}

	/**
	 * Skips the transaction when the container already shows a fragment of the same class, so
	 * repeated calls do not stack duplicates. Tag and back-stack name are both the fully qualified
	 * class name, which popFragment(Class) depends on.
	 */
	public void replaceFragment(Fragment fragment, boolean isContained) {
		if (!isSameFragment(fragment)) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.setCustomAnimations(R.anim.kc_pcr_slide_in_right, R.anim.kc_pcr_slide_out_left, R.anim.kc_pcr_slide_in_left, R.anim.kc_pcr_slide_out_right);
			fragmentTransaction.replace(R.id.kc_pcr_container, fragment, fragment.getClass().getName());
			if (isContained) {
				fragmentTransaction.addToBackStack(fragment.getClass().getName());
			}
			fragmentTransaction.commit();
		}
	}

	public void popFragment() {
		try {
			getSupportFragmentManager().popBackStack();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Queues one pop per entry counted now; unlike back(), it loads no page afterwards.
	 */
	public void popAllStackFragment() {
		int count = getFragmentCount();
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				popFragment();
			}
		}
	}

	public void popFragment(Class<? extends Fragment> clazz) {
		// The inclusive flag also removes the named entry itself; it is found only if
		// replaceFragment pushed it with isContained true.
		getSupportFragmentManager().popBackStack(clazz.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	public void finishPersonalCreditReport() {
		finish();
	}

	/**
	 * Background task that reads the remote config parameter "DVC_Automation" and stores true only
	 * for "YES" in any letter case, false for every other value.
	 */
	private class ObtainConfigParams extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			String DVCState = MobclickAgent.getConfigParams(MainActivity.this, "DVC_Automation");
			if (DVCState.equalsIgnoreCase("YES")) {
				AccessData.writeDVCState(MainActivity.this, true);
			} else {
				AccessData.writeDVCState(MainActivity.this, false);
			}
			return null;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Returning false without calling super keeps the touch from reaching any view.
		if (mIsCanClick) {
			return super.dispatchTouchEvent(ev);
		} else {
			return false;
		}
	}

}
