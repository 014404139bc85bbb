/*
 * Hosts the app's four bottom tabs (loan, events, me, credit) and switches between them by hiding
 * and showing fragments kept in static fields. onCreate and onResume read red-dot flags from a
 * SharedPreferences file chosen by package name, and use them to show or hide the badge on the tab
 * bar. The nested receiver takes push payloads as JSON and either clears the stored user data or
 * re-requests the red-dot state from the server. The result is written back to the same
 * preferences file and, when the me tab is visible, to its dot views. A second back press within
 * two seconds ends the process.
 */
package com.ixtetix.flashloanpre.main.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.ixtetix.flashloanpre.R;
import com.ixtetix.flashloanpre.getui.PushDemoReceiver;
import com.ixtetix.flashloanpre.main.fragment.CreditFragment;
import com.ixtetix.flashloanpre.main.fragment.EventsFragment;
import com.ixtetix.flashloanpre.main.fragment.LoanFragment;
import com.ixtetix.flashloanpre.main.fragment.MeFragment;
import com.ixtetix.flashloanpre.myapplication.MyApplication;
import com.ixtetix.flashloanpre.net.NetConstantParams;
import com.ixtetix.flashloanpre.utils.AESUtil;
import com.ixtetix.flashloanpre.utils.CheckVersionUtil;
import com.ixtetix.flashloanpre.utils.MD5Util;
import com.ixtetix.flashloanpre.utils.volley.OnVolleyResponseListener;
import com.ixtetix.flashloanpre.utils.volley.PostRequest;
import com.ixtetix.flashloanpre.utils.volley.VolleyManager;
import com.igexin.sdk.PushManager;
import com.daldetec.loan.PPDLoanAgent;
import com.galsanex.sdk.GFDAgent;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import qiu.niorgai.StatusBarCompat;

public class MainActivity extends FragmentActivity implements View.OnClickListener {
	private String tag = MainActivity.class.getSimpleName();
	private Context context = MainActivity.this;
	/**
	 * Window in milliseconds for the second back press that exits the app.
	 */
	private static final long TIME_INTERVAL = 2000;// 设置点击的延迟时间
	/**
	 * Starts at 0, so the first back press is always farther than TIME_INTERVAL from it and only
	 * shows the toast.
	 */
	private long lastExitClickTime = 0;

	private RelativeLayout loanTab;
	private RelativeLayout eventsTab;
	private RelativeLayout meTab;
	private RelativeLayout creditTab;
	private ImageView loanIcon;
	private ImageView eventsIcon;
	private ImageView meIcon;
	private ImageView creditIcon;
	private TextView loanLabel;
	private TextView creditLabel;
	private TextView eventsLabel;
	private TextView meLabel;

	/**
	 * These are static so the static receiver can reach them without an activity reference. They
	 * are reset in onCreate, and after that showFragment only shows an existing fragment and never
	 * adds it again.
	 */
	public static LoanFragment loanFragment;
	public static EventsFragment eventsFragment;
	public static MeFragment meFragment;
	public static CreditFragment creditFragment;
	/**
	 * Reassigned in several places to whichever preferences file the current step reads, so its
	 * value depends on the last method that ran.
	 */
	private SharedPreferences preferences;
	Gson gson = new Gson();
	private MyBroadCastReceive broadcastReceiver;
	/**
	 * Tab index from the launching intent's "index" extra; -1 means none was given.
	 */
	private int initialIndex = -1;
	/**
	 * Badge on the tab bar; static so the receiver's network callback can change its visibility.
	 * It is null until initViews runs.
	 */
	public static TextView msgText;

	/**
	 * No state is written here, not even the framework's, so a recreated activity starts with no
	 * saved fragment state.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// 有意不保存状态
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		//修改statusBar颜色
		StatusBarCompat.setStatusBarColor(this ,getResources().getColor(R.color.title_background));

		broadcastReceiver = new MyBroadCastReceive();
		loanFragment = null;
		eventsFragment = null;
		meFragment = null;
		creditFragment = null;
		//设置首页位置
		initialIndex = getIntent().getIntExtra("index", -1);

		//检查版本更新
		CheckVersionUtil checkVersionUtil = new  CheckVersionUtil(MainActivity.this);
		checkVersionUtil.checkVersion(0);
		// initViews must run before showFragment, because updateTabIcons and the badge code below
		// use the views it finds.
		initViews();
		bindClickListeners();
		if(initialIndex != -1){
			showFragment(initialIndex);
		}else{
			showFragment(0);
		}

		// Maps the running package name to a variant number 0–3; an unknown name keeps 0 and so
		// uses the same file as variant 0.
		int who = 0;
		String proPackageName = getPackageName();
		switch(proPackageName)
		{
			case "com.ixtetix.flashloan":
				who = 0;
				break;

			case "com.ixtetix.flashloanpre":
				who = 1;
				break;

			case "com.ixtetix.flashloanhdk":
				who = 2;
				break;

			case "com.ixtetix.flashloanljq":
				who = 3;
				break;
		}

		switch(who)
		{
			case 0:
				preferences = getSharedPreferences("ShanDaiUser", Context.MODE_PRIVATE);
				break;
			case 1:
				preferences = getSharedPreferences("ShanDaiUserPre", Context.MODE_PRIVATE);
				break;
			case 2:
				preferences = getSharedPreferences("ShanDaiUserHDK", Context.MODE_PRIVATE);
				break;
			case 3:
				preferences = getSharedPreferences("ShanDaiUserLJQ", Context.MODE_PRIVATE);
				break;
			default :
				preferences = getSharedPreferences("ShanDaiUser", Context.MODE_PRIVATE);
				break;
		}


		// A stored value of exactly "1" in either flag shows the badge; a missing key defaults to
		// "0" and hides it.
		String stringB = preferences.getString("adopt_pass_la_red_dot", "0");
		String repayAdoptPassStr = preferences.getString("repay_adopt_pass_la_red_dot", "0");
		//放款中的点
		if (repayAdoptPassStr.equals("1") || stringB.equals("1")) {
			msgText.setVisibility(View.VISIBLE);
		} else {
			msgText.setVisibility(View.GONE);
		}
		// Registered under MainActivity.class, the same class requestRedDot passes to
		// isActivityRunning before touching the me tab's views.
		MyApplication.registerActivity(this , MainActivity.class);


		/*注册个推*/
		PushManager.getInstance().initialize(this.getApplicationContext());

		// Copies the push receiver's static payload log, if any, into the log output; nothing else
		// uses it.
		StringBuilder sb = new StringBuilder();
		if (PushDemoReceiver.payloadLog != null) {
			sb.append(PushDemoReceiver.payloadLog);
			Log.e(1 + "", PushDemoReceiver.payloadLog.toString());
		}
		Log.e("&&&&&&&&&&&&&&", sb.toString());


		// 记录本activity的创建事件
		PPDLoanAgent.getInstance().onLaunchCreate(this);
	}

	/**
	 * Re-reads the badge flags on every resume, so values written by the receiver while the
	 * activity was in the background show up here.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		String proPackageName = getPackageName();
		String stringB;
		int who = 0;
		switch(proPackageName)
		{
			case "com.ixtetix.flashloan":
				who = 0;
				preferences = getSharedPreferences("ShanDaiUser", Context.MODE_PRIVATE);
				stringB = preferences.getString("adopt_pass_la_red_dot", "0");
				break;

			case "com.ixtetix.flashloanpre":
				who = 1;
				preferences = getSharedPreferences("ShanDaiUserPre", Context.MODE_PRIVATE);
				stringB = preferences.getString("adopt_pass_la_red_dot", "0");
				break;

			case "com.ixtetix.flashloanhdk":
				who = 2;
				preferences = getSharedPreferences("ShanDaiUserHDK", Context.MODE_PRIVATE);
				stringB = preferences.getString("adopt_pass_la_red_dot", "0");
				break;

			case "com.ixtetix.flashloanljq":
				who = 3;
				preferences = getSharedPreferences("ShanDaiUserLJQ", Context.MODE_PRIVATE);
				stringB = preferences.getString("adopt_pass_la_red_dot", "0");
				break;
			default :
				who = 0;
				preferences = getSharedPreferences("ShanDaiUser", Context.MODE_PRIVATE);
				stringB = preferences.getString("adopt_pass_la_red_dot", "0");
				break;
		}

		String repayAdoptPassStr = preferences.getString("repay_adopt_pass_la_red_dot", "0");
		if (repayAdoptPassStr.equals("1")||stringB.equals("1")) {
			msgText.setVisibility(View.VISIBLE);
		} else {
			msgText.setVisibility(View.GONE);
		}

		// A second, per-variant file holds the tab to switch to on resume; only a stored value of
		// 2 changes the tab.
		switch(who)
		{
			case 0:
				preferences = getSharedPreferences("changeIndex", Context.MODE_PRIVATE);
				break;
			case 1:
				preferences = getSharedPreferences("changeIndexPre", Context.MODE_PRIVATE);
				break;
			case 2:
				preferences = getSharedPreferences("changeIndexHDK", Context.MODE_PRIVATE);
				break;
			case 3:
				preferences = getSharedPreferences("changeIndexJQK", Context.MODE_PRIVATE);
				break;
			default :
				preferences = getSharedPreferences("changeIndex", Context.MODE_PRIVATE);
				break;
		}
		// indexFragment 2 opens tab 1 (events); the default 1 or any other value leaves the
		// current tab unchanged.
		int index = preferences.getInt("indexFragment", 1);
		if (index == 2) {
			showFragment(1);
		}


		// 记录本activity的恢复事件
		PPDLoanAgent.getInstance().onLaunchResume(this);
	}

	public void initViews() {
		loanTab = (RelativeLayout) findViewById(R.id.rl_loan);
		eventsTab = (RelativeLayout) findViewById(R.id.rl_events);
		meTab = (RelativeLayout) findViewById(R.id.rl_me);
		creditTab = (RelativeLayout) findViewById(R.id.rl_credit);

		loanIcon = (ImageView) findViewById(R.id.iv_loan);
		eventsIcon = (ImageView) findViewById(R.id.iv_events);
		meIcon = (ImageView) findViewById(R.id.iv_me);
		creditIcon = (ImageView) findViewById(R.id.iv_credit);

		loanLabel = (TextView) findViewById(R.id.tv_loan);
		creditLabel = (TextView) findViewById(R.id.tv_credit);
		eventsLabel = (TextView) findViewById(R.id.tv_events);
		meLabel = (TextView) findViewById(R.id.tv_me);
		msgText = (TextView) findViewById(R.id.tv_msg);
	}

	public void bindClickListeners() {
		loanTab.setOnClickListener(this);
		eventsTab.setOnClickListener(this);
		meTab.setOnClickListener(this);
		creditTab.setOnClickListener(this);
	}

	/**
	 * Tab ids map to indexes as loan 0, events 1, me 2, credit 3; the order differs from the field
	 * order.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_loan:
			showFragment(0);
			break;
		case R.id.rl_credit:
			showFragment(3);
			break;
		case R.id.rl_events:
			showFragment(1);
			break;
		case R.id.rl_me:
			// Only the me tab logs an analytics event and picks a preferences file before it
			// switches.
			MobclickAgent.onEvent(context,"10036");
			String packageName = context.getPackageName();
			switch(packageName){
				case "com.ixtetix.flashloan":
						preferences = getSharedPreferences("ShanDaiUser", Context.MODE_PRIVATE);
					break;
				case "com.ixtetix.flashloanpre":
						preferences = getSharedPreferences("ShanDaiUserPre", Context.MODE_PRIVATE);
					break;
				case "com.ixtetix.flashloanhdk":
						preferences = getSharedPreferences("ShanDaiUserHDK", Context.MODE_PRIVATE);
					break;

				case "com.ixtetix.flashloanljq":
					preferences = getSharedPreferences("ShanDaiUserJQK", Context.MODE_PRIVATE);
							break;
				default :
					preferences = getSharedPreferences("ShanDaiUser", Context.MODE_PRIVATE);
					break;
			}

				showFragment(2);

			break;
		}
	}

	/**
	 * Builds one transaction that hides every fragment already created, then adds the chosen one
	 * on first use or shows it after that. Each fragment is added to R.id.fl_content at most once
	 * while its static field is non-null. An index outside 0–3 hides everything and highlights no
	 * tab.
	 */
	public void showFragment(int index) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		hideAllFragments(fragmentTransaction);
		updateTabIcons(index);

		switch (index) {
		case 0:
			if (loanFragment == null) {
				loanFragment = new LoanFragment();
				fragmentTransaction.add(R.id.fl_content, loanFragment);
			} else {
				fragmentTransaction.show(loanFragment);
			}
			break;
		case 1:
			if (eventsFragment == null) {
				eventsFragment = new EventsFragment();
				fragmentTransaction.add(R.id.fl_content, eventsFragment);
			} else {
				fragmentTransaction.show(eventsFragment);
			}
			break;
		case 2:
			if (meFragment == null) {
				meFragment = new MeFragment();
				fragmentTransaction.add(R.id.fl_content, meFragment);
			} else {
				fragmentTransaction.show(meFragment);
			}
			break;
		case 3:
			if (creditFragment == null) {
				creditFragment = new CreditFragment();
				fragmentTransaction.add(R.id.fl_content, creditFragment);
			} else {
				fragmentTransaction.show(creditFragment);
			}
			break;
		}
		fragmentTransaction.commit();
	}

	/**
	 * Null fields are skipped, since a fragment that was never created has nothing to hide.
	 */
	private void hideAllFragments(FragmentTransaction fragmentTransaction) {
		if (loanFragment != null) {
			fragmentTransaction.hide(loanFragment);
		}

		if (eventsFragment != null) {
			fragmentTransaction.hide(eventsFragment);
		}

		if (meFragment != null) {
			fragmentTransaction.hide(meFragment);
		}

		if (creditFragment != null) {
			fragmentTransaction.hide(creditFragment);
		}
	}

	/**
	 * Resets all four tabs first, so exactly one tab, or none for an unknown index, shows the
	 * hover icon and text colour.
	 */
	private void updateTabIcons(int index) {
		resetTabIcons();
		switch (index) {
		case 0:
			loanIcon.setImageResource(R.mipmap.icon_lend_hover);
			loanLabel.setTextColor(getResources().getColor(R.color.bottom_text_hover));
			break;
		case 1:
			eventsIcon.setImageResource(R.mipmap.icon_event_hover);
			eventsLabel.setTextColor(getResources().getColor(R.color.bottom_text_hover));
			break;
		case 2:
			meIcon.setImageResource(R.mipmap.icon_my_hover);
			meLabel.setTextColor(getResources().getColor(R.color.bottom_text_hover));
			break;
		case 3:
			creditIcon.setImageResource(R.mipmap.xyk_icon_sel);
			creditLabel.setTextColor(getResources().getColor(R.color.bottom_text_hover));
			break;
		}
	}

	private void resetTabIcons() {
		loanIcon.setImageResource(R.mipmap.icon_lend);
		eventsIcon.setImageResource(R.mipmap.icon_event);
		meIcon.setImageResource(R.mipmap.icon_my);
		creditIcon.setImageResource(R.mipmap.xyk_icon_n);

		loanLabel.setTextColor(getResources().getColor(R.color.bottom_text));
		eventsLabel.setTextColor(getResources().getColor(R.color.bottom_text));
		meLabel.setTextColor(getResources().getColor(R.color.bottom_text));
		creditLabel.setTextColor(getResources().getColor(R.color.bottom_text));
	}

	/**
	 * Static so it needs no MainActivity instance; it reaches the activity's views only through
	 * the static fields.
	 */
	public static class MyBroadCastReceive extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			SharedPreferences.Editor editor = null;
			// The payload is JSON text in the "json" extra; a missing extra ends handling at once.
			String jsonStr = intent.getStringExtra("json");
			Log.d("广播信息", "＝＝" + jsonStr);
			if (jsonStr == null) {
				return;
			}
			try {
				JSONObject root = new JSONObject(jsonStr);
				JSONObject aps = root.optJSONObject("aps");
				// alert comes from the nested "aps" object and becomes "" when that object is
				// absent. menu uses optInt, so a missing or non-numeric key gives 0, which matches
				// no case.
				String alert = aps != null ? aps.optString("alert") : "";
				int menu = root.optInt("menu");
				String packageName = context.getPackageName();

				// Any package not matched earlier falls through to the last file, unlike onCreate,
				// whose default uses the first file.
				if("com.ixtetix.flashloan".equals(packageName)){
					editor = context.getSharedPreferences("ShanDaiUser", Context.MODE_PRIVATE).edit();
				}
				else if("com.ixtetix.flashloanpre".equals(packageName))
				{
					editor = context.getSharedPreferences("ShanDaiUserPre", Context.MODE_PRIVATE).edit();
				}
				else if("com.ixtetix.flashloanhdk".equals(packageName))
				{
					editor = context.getSharedPreferences("ShanDaiUserHDK", Context.MODE_PRIVATE).edit();
				}
				else
				{
					editor = context.getSharedPreferences("ShanDaiUserLJQ", Context.MODE_PRIVATE).edit();
				}


				switch (menu) {
					// Shows the alert text, then wipes every key in the user preferences file,
					// red-dot flags included, and logs the agent out.
					case 1003:
						Toast.makeText(context, alert, Toast.LENGTH_LONG).show();
						editor.clear();
						editor.commit();
						GFDAgent.getInstance().logout();

						break;
					// Codes 1050, 1102, 1106 and 1109 refresh the red dots; 1051 and any other
					// code only log or do nothing.
					case 1050:
						Log.e("menu", menu+"");
						requestRedDot(context);

						break;
					case 1051:
						Log.e("menu", menu + "");

						break;
					case 1102:
						Log.e("menu", menu + "");
						requestRedDot(context);
						break;
					case 1106:
						Log.e("menu", menu + "");
						requestRedDot(context);
						break;
					case 1109:
						Log.e("menu", menu + "");
						requestRedDot(context);
						break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		/**
		 * 接收广播重新请求小红点
		 * @param context
		 */
		private void requestRedDot(Context context) {

			SharedPreferences.Editor editor = null;
			String packageName = context.getPackageName();

			if("com.ixtetix.flashloan".equals(packageName)){
                editor = context.getSharedPreferences("ShanDaiUser", Context.MODE_PRIVATE).edit();
			}
			else if("com.ixtetix.flashloanpre".equals(packageName))
			{
                editor = context.getSharedPreferences("ShanDaiUserPre", Context.MODE_PRIVATE).edit();
			}
			else if("com.ixtetix.flashloanhdk".equals(packageName))
			{
                editor = context.getSharedPreferences("ShanDaiUserHDK", Context.MODE_PRIVATE).edit();
			}

			else
			{
                 editor = context.getSharedPreferences("ShanDaiUserLJQ", Context.MODE_PRIVATE).edit();
			}


			// Seconds since the epoch; for example 1,234,567 ms gives 1,234.
			final long timestamp = System.currentTimeMillis() / 1000;
			String finalUrl = null;
			final String key = NetConstantParams.getKey(context);
			final String did = NetConstantParams.getDid(context);
			String token = "";
			final String uid = NetConstantParams.getUid(context);

			try {
				// The token is characters 8 to 23 (16 characters) of the MD5 of the seconds value
				// joined to the key as text. If hashing throws, token stays "" and the request is
				// still sent.
				token = MD5Util.md5(timestamp+ key).substring(8, 24);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// The token, time, device id and user id go into the query string, and the body
			// carries only the encrypted uid.
			finalUrl = NetConstantParams.ORDER_RED_DOT_URL+ token + "&auth_tms=" + timestamp + "&auth_did=" + did + "&auth_uid=" + uid;

			Map<String, String> params = new HashMap<String, String>();
			params.put("uid", "" + uid);
			// Copied to a final local so the anonymous listener can use it.
			final SharedPreferences.Editor finalEditor = editor;
			PostRequest request = new PostRequest<String>(finalUrl, String.class, new OnVolleyResponseListener<String>() {

				@Override
				public void onError(VolleyError error) {
					Log.e("me_OrderRedDot", error.toString());
				}

				@Override
				public void onSuccess(String response) {
					try {
						JSONObject data = new JSONObject(response);
						int statusOfRequest = data.optInt("rs_code");
						String rs_msg = data.optString("rs_msg");

						// Only rs_code 1000 changes anything; any other code, or a missing one
						// read as 0, leaves stored flags and views as they were.
						if (statusOfRequest==1000){
							String details = data.optString("details");

							// details is decrypted with the same key used to sign the request and
							// to encrypt the body, then parsed as JSON. A failure here reaches the
							// catch below.
							String decrypt = AESUtil.getInstance().decrypt(key,details);
							JSONObject detail = new JSONObject(decrypt);
							Log.e("广播接收小红点",detail+"");

							// Each flag uses optInt, so a missing field counts as 0.
							int apply = detail.optInt("apply");
							int adopt = detail.optInt("adopt");
							int repayment = detail.optInt("repayment");
							int notAdopt = detail.optInt("not_adopt");
							int repayAdoptPass = detail.optInt("repay_adopt");

							//放款状态


							if (adopt == 1) {
								// Both branches store the same decimal text, for example 1 becomes
								// "1", the form that onCreate and onResume compare against.
								finalEditor.putString("adopt_pass_la_red_dot", adopt + "");
							}else{
								finalEditor.putString("adopt_pass_la_red_dot",  adopt + "");
							}

							if (repayAdoptPass==1){
								finalEditor.putString("repay_adopt_pass_la_red_dot", repayAdoptPass + "");
							}else{
								finalEditor.putString("repay_adopt_pass_la_red_dot",  repayAdoptPass + "");
							}

							finalEditor.putString("applying_red_dot", apply + "");
							finalEditor.putString("repaymenting_red_dot", repayment + "");
							finalEditor.putString("not_pass_red_dot", notAdopt + "");

							// All five flags are committed together before any view is touched, so
							// the next onResume sees them even if the views below are skipped.
							finalEditor.commit();

							// Views change only while the activity is registered as running and
							// the me fragment is attached and visible; otherwise only the stored
							// flags change.
							if (MyApplication.isActivityRunning(MainActivity.class)&& meFragment != null&&meFragment.isAdded()&&!meFragment.isHidden()){

								// This block is overridden by the repayAdoptPass block below,
								// which leaves the badge visible exactly when adopt or
								// repayAdoptPass is 1. For example, adopt 0 and repayAdoptPass 1
								// gives GONE, then VISIBLE, and stays VISIBLE.
								if (adopt==1){
									msgText.setVisibility(View.VISIBLE);
									meFragment.applyingRedDot.setVisibility(View.VISIBLE);
								}else{
									msgText.setVisibility(View.GONE);
									if(repayAdoptPass==1){
												msgText.setVisibility(View.VISIBLE);
												 }
										}
								//申请中的点
								if (apply == 1||adopt==1) {
									meFragment.applyingRedDot.setVisibility(View.VISIBLE);
								} else {
									meFragment.applyingRedDot.setVisibility(View.GONE);
								}

								//还款中的点
								if(repayment == 1||repayAdoptPass==1) {
									meFragment.repaymentRedDot.setVisibility(View.VISIBLE);
								} else {
									meFragment.repaymentRedDot.setVisibility(View.GONE);
								}
								if (repayAdoptPass==1){
									msgText.setVisibility(View.VISIBLE);
									meFragment.repaymentRedDot.setVisibility(View.VISIBLE);
								}else{
									msgText.setVisibility(View.GONE);
									if(adopt==1){
										msgText.setVisibility(View.VISIBLE);
									}
								}

								//不通过点
								if (notAdopt == 1) {
									// The not-passed dot follows only not_adopt.
									meFragment.notPassRedDot.setVisibility(View.VISIBLE);
								} else {
									meFragment.notPassRedDot.setVisibility(View.GONE);
								}


							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			// Auto-parsing is off so the listener receives the raw response text and parses it by
			// hand.
			request.setAutoParse(false);
			// The uid map is encrypted with the same key later used to decrypt the response.
			request.putEncryptedParams(key, params);
			VolleyManager.addRequest(request,null);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Every key, back included, returns false; back also goes through the double-press check.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleBackPress();
		}

		return false;
	}

	private void handleBackPress() {
		// For example, a press at 10,000 ms records that time; a press at 11,500 ms (gap 1,500)
		// exits, while one at 12,500 ms (gap 2,500) shows the toast again and resets the time.
		if ((System.currentTimeMillis() - lastExitClickTime) > TIME_INTERVAL) {
			Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
			lastExitClickTime = System.currentTimeMillis();
		} else {
			// finish() is followed by System.exit(0), which ends the whole process and not only
			// this activity.
			finish();
			System.exit(0);
		}
	}
}
