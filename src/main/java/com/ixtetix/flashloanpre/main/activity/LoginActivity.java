/*
 * Runs a phone-number login screen with two modes, SMS code and password, switched by two tabs.
 * The launch extras and the widgets are set up in the BaseActivity hooks. Taps are checked in
 * onClick and then passed to login or sendVerifyCode. Both requests sign their URL with an MD5 of
 * the current seconds plus a device key, send parameters encrypted with that key, and show a
 * loading dialog that their callbacks dismiss. A successful login stores user data in
 * package-specific preferences, then either opens a matching screen or returns the uid to the
 * caller through setResult. loginMode is shared state that steers validation, request parameters
 * and error handling.
 */
package com.ixtetix.flashloanpre.main.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.ixtetix.flashloanpre.R;
import com.ixtetix.flashloanpre.base.BaseActivity;
import com.ixtetix.flashloanpre.myapplication.MyApplication;
import com.ixtetix.flashloanpre.net.NetConstantParams;
import com.ixtetix.flashloanpre.utils.AESUtil;
import com.ixtetix.flashloanpre.utils.CheckPhone;
import com.ixtetix.flashloanpre.utils.CommonWebviewUtilActivity;
import com.ixtetix.flashloanpre.utils.MD5Util;
import com.ixtetix.flashloanpre.utils.NetWorkUtils;
import com.ixtetix.flashloanpre.utils.PhoneUtil;
import com.ixtetix.flashloanpre.utils.volley.OnVolleyResponseListener;
import com.ixtetix.flashloanpre.utils.volley.PostRequest;
import com.ixtetix.flashloanpre.utils.volley.VolleyManager;
import com.ixtetix.flashloanpre.view.CustomDialog;
import com.ixtetix.flashloanpre.view.LoadingDialog;
import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Comes from the "isback" extra; when true and the login response gives matching_xd 0, the
	 * matching screen is opened with isback set and this screen closes.
	 */
	private boolean isBack;
	private Context context;
	private Context activityContext = this;
	private int xdId;
	private int isH5;
	private int whichForm;
	private int makeOrder;
	/**
	 * Stays -1 when the extra is absent; the value 0 makes this screen wait for results from the
	 * screens it opens and pass the uid back to its own caller.
	 */
	private int from = -1;
	/**
	 * Stays -1 until a successful response with details sets it; only the value 0 sends the user
	 * on to the matching screen.
	 */
	private int matchingXd = -1;

	private View pwdLine;
	private View verifyLine;
	private LinearLayout verifyCodeLayout;
	private LinearLayout passwordLayout;
	private TextView findPwdText;
	private TextView pwdLoginText;
	private TextView verifyLoginText;
	private EditText passwordEditText;
	private int loginMode = 0;// 0 代表短信登陆，1 代表密码登陆
	private ImageView backIcon;
	private TextView titleText;
	private EditText phoneEditText;
	private EditText verifyCodeEditText;
	private LinearLayout getVerifyCodeLayout;
	private TextView getCodeText;
	private TextView resendHintText;
	private Button confirmButton;
	private CheckBox loginCheckBox;
	private RelativeLayout tab1Layout;
	private RelativeLayout tab2Layout;
	private ImageView mobileCancelIcon;
	private ProgressDialog progressDialog;
	private String TAG = "LoginActivity";
	private SharedPreferences userPrefs;
	private SharedPreferences cachePrefs;
	/**
	 * Set from userdata on login, or from the set-password screen's result under request code 2;
	 * it is the value handed back to the caller.
	 */
	private int uid;
	/**
	 * Kept in a field so onDestroy can cancel a countdown that is still running.
	 */
	private TimeCount timeCount;

	@Override
	public void initData() {
		super.initData();
		MyApplication.getInstance().loginActivity = this;
		context = this;
		// Missing extras fall back to false, 0, and -1 for from.
		isBack = getIntent().getBooleanExtra("isback", false);
		xdId = getIntent().getIntExtra("xd_id", 0);
		isH5 = getIntent().getIntExtra("is_h5", 0);
		whichForm = getIntent().getIntExtra("which_form", 0);
		makeOrder = getIntent().getIntExtra("make_order", 0);
		from = getIntent().getIntExtra("from", -1);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_login;
	}

	@Override
	public void initView() {
		backIcon = (ImageView) findViewById(R.id.title_back_iv);
		titleText = (TextView) findViewById(R.id.title_tv);
		titleText.setText("登录");

		phoneEditText = (EditText) findViewById(R.id.phone_number_et);
		phoneEditText.addTextChangedListener(phoneWatcher);

		mobileCancelIcon = (ImageView) findViewById(R.id.mobile_cancel_iv);
		verifyCodeEditText = (EditText) findViewById(R.id.verify_code_et);
		verifyCodeEditText.addTextChangedListener(verifyCodeWatcher);
		passwordEditText = (EditText) findViewById(R.id.password_et);
		passwordEditText.addTextChangedListener(passwordWatcher);
		getVerifyCodeLayout = (LinearLayout) findViewById(R.id.ll_get_verify_code_btn);
		loginCheckBox = (CheckBox) findViewById(R.id.login_cb);
		confirmButton = (Button) findViewById(R.id.confirm_btn);
		getCodeText = (TextView) findViewById(R.id.tv_get_code);

		resendHintText = (TextView) findViewById(R.id.tv_show_text);
		tab1Layout = (RelativeLayout) findViewById(R.id.tab1_rl);
		tab2Layout = (RelativeLayout) findViewById(R.id.tab2_rl);

		passwordLayout = (LinearLayout) findViewById(R.id.ll_pwd);
		verifyCodeLayout = (LinearLayout) findViewById(R.id.ll_verify_code);
		findPwdText = (TextView) findViewById(R.id.tv_find_pwd);
		verifyLoginText = (TextView) findViewById(R.id.tv_verify_login);
		pwdLoginText = (TextView) findViewById(R.id.tv_pwd_login);

		verifyLine = findViewById(R.id.line1);
		pwdLine = findViewById(R.id.line2);
	}

	@Override
	public void initListener() {
		backIcon.setOnClickListener(this);
		mobileCancelIcon.setOnClickListener(this);
		getVerifyCodeLayout.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		loginCheckBox.setOnClickListener(this);
		tab1Layout.setOnClickListener(this);
		tab2Layout.setOnClickListener(this);
		findPwdText.setOnClickListener(this);
	}

	@Override
	public void fillData() {
		// loginMode is still 0 here, so the screen opens on the SMS-code tab.
		selectTab(loginMode);
		findPwdText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		findPwdText.getPaint().setAntiAlias(true);// 抗锯齿
	}

	/**
	 * Clears both tabs first, then highlights one; an index other than 0 or 1 leaves both grey and
	 * the layouts unchanged. It does not set loginMode, so callers must update that themselves.
	 */
	private void selectTab(int index) {
		resetTabs();
		switch (index) {
		case 0:
			verifyLoginText.setTextColor(getResources().getColor(R.color.main_green));
			verifyLine.setVisibility(View.VISIBLE);
			verifyCodeLayout.setVisibility(View.VISIBLE);
			passwordLayout.setVisibility(View.GONE);
			findPwdText.setVisibility(View.GONE);
			break;
		case 1:
			pwdLoginText.setTextColor(getResources().getColor(R.color.main_green));
			pwdLine.setVisibility(View.VISIBLE);
			verifyCodeLayout.setVisibility(View.GONE);
			passwordLayout.setVisibility(View.VISIBLE);
			findPwdText.setVisibility(View.VISIBLE);
			break;
		}

	}

	private void resetTabs() {
		verifyLoginText.setTextColor(getResources().getColor(R.color.font_normal_color));
		pwdLoginText.setTextColor(getResources().getColor(R.color.font_normal_color));
		verifyLine.setVisibility(View.INVISIBLE);
		pwdLine.setVisibility(View.INVISIBLE);
	}

	TextWatcher phoneWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// The clear icon appears once text is entered; it is hidden again only by the clear
			// tap, not when the field is emptied by typing.
			if (s.length() > 0) {
				mobileCancelIcon.setVisibility(View.VISIBLE);
			}
			// Enables the button when the phone has exactly 11 characters and either the code has
			// 4 trimmed characters or the password has 8 to 12, whichever tab is shown. For
			// example, an 11-digit phone, an empty code and the password "abcdefgh" enable it.
			if (s.length() == 11
					&& (verifyCodeEditText.getText().toString().trim()
							.length() == 4 || (passwordEditText.getText()
							.toString().trim().length() >= 8 && passwordEditText
							.getText().toString().trim().length() <= 12))) {
				confirmButton.setTextColor(getResources().getColor(
						R.color.pure_white));
				confirmButton.setEnabled(true);
			} else {
				confirmButton.setEnabled(false);
			}
		}
	};

	TextWatcher verifyCodeWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Checks only that the raw code length is 4 and the phone is not empty, not its length
			// or format. Each watcher overwrites the button state, so the field edited last
			// decides it.
			if (s.length() == 4
					&& !TextUtils.isEmpty(phoneEditText.getText().toString()
							.trim())) {
				confirmButton.setTextColor(getResources().getColor(
						R.color.pure_white));
				confirmButton.setEnabled(true);
			} else {
				confirmButton.setEnabled(false);
			}
		}
	};

	TextWatcher passwordWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// The range 8 to 12 is inclusive and uses the raw length, while the phone watcher
			// trims the password before counting.
			if (s.length() <= 12
					&& s.length() >= 8
					&& !TextUtils.isEmpty(phoneEditText.getText().toString()
							.trim())) {
				confirmButton.setTextColor(getResources().getColor(
						R.color.pure_white));
				confirmButton.setEnabled(true);
			} else {
				confirmButton.setEnabled(false);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Clearing the phone also clears the password but leaves the SMS code in place.
		case R.id.mobile_cancel_iv:
			phoneEditText.setText("");
			mobileCancelIcon.setVisibility(View.GONE);
			passwordEditText.setText("");
			break;
		case R.id.confirm_btn:
			// The analytics event is recorded on every tap, before any check.
			MobclickAgent.onEvent(activityContext, "10026");

			// SMS mode checks the phone format and a 4-character code before the network and
			// agreement checks. Password mode skips the format check and relies on the watcher
			// having enabled the button.
			if (loginMode == 0) {
				if (CheckPhone.isMobileNo(phoneEditText.getText().toString()
						.trim())
						&& verifyCodeEditText.getText().toString().trim()
								.length() == 4) {
					if (NetWorkUtils.isNetworkAvailable()) {
						// The agreement box must be ticked. Tapping the box also opens the
						// agreement page below.
						if (loginCheckBox.isChecked()) {
							login();
						} else {
							showToast(getResources().getString(
									R.string.agreement));
						}
					} else {
						showToast(getResources().getString(R.string.check_network));
					}
				} else {
					showToast("请输入正确格式的手机号和验证码！");
				}
			} else if (loginMode == 1) {
				if (NetWorkUtils.isNetworkAvailable()) {
					if (loginCheckBox.isChecked()) {
						login();
					} else {
						showToast(getResources().getString(R.string.agreement));
					}
				} else {
					showToast(getResources().getString(R.string.check_network));
				}
			}
			break;
		case R.id.tab1_rl:
			selectTab(0);
			// selectTab runs before loginMode changes, which is harmless because selectTab does
			// not read the field.
			loginMode = 0;
			break;
		case R.id.tab2_rl:
			loginMode = 1;
			selectTab(1);
			break;
		case R.id.tv_find_pwd:
			Intent intent = new Intent(this, SetPasswordActivity.class);
			intent.putExtra("from",from);
			// Request code 2 makes onActivityResult read the uid from the set-password result
			// rather than from the field.
			if(from==0){
				startActivityForResult(intent,2);
			}else{
				startActivity(intent);
			}
			break;
		case R.id.ll_get_verify_code_btn:
			System.out.println("LoginActivity是否格式正确："
					+ CheckPhone.isMobileNo(phoneEditText.getText()
							.toString().trim()));
			// Only a phone number that passes CheckPhone triggers the code request; otherwise a
			// toast is shown and no request is sent.
			if (CheckPhone.isMobileNo(phoneEditText.getText().toString().trim()))
				sendVerifyCode();
			else
				Toast.makeText(activityContext, "请输入正确格式的手机号！",
						Toast.LENGTH_LONG).show();
			break;
		case R.id.login_cb:
			// A CheckBox toggles its own checked state on click, so this tap both changes the
			// agreement state and opens the agreement page.
			Intent about = new Intent(this, CommonWebviewUtilActivity.class);
			about.putExtra("title", "闪贷用户协议");
			about.putExtra("url", NetConstantParams.sdzcAboutUrl);
			startActivity(about);
			break;

		case R.id.title_back_iv:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a signed sign-in request from the current mode's fields and queues it. The callback
	 * stores the returned user data and decides where to navigate next.
	 */
	private void login() {
		// The same seconds value is hashed and also sent as auth_tms, so the two always match.
		long currentTime = System.currentTimeMillis() / 1000;
		String key = NetConstantParams.getKey(activityContext);
		// For example, with currentTime 12345 and key K, the hashed string is "12345K".
		String auth_sign_source = currentTime + key;
		String auth_did = NetConstantParams.getDid(activityContext);
		String auth_sign = "";

		try {
			// Keeps characters 8 to 23 of the MD5 string, 16 characters in all. If hashing throws,
			// auth_sign stays empty and the request is still sent.
			auth_sign = MD5Util.md5(auth_sign_source).substring(8, 24);

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// The signature is appended directly after signInUrl, followed by the auth_tms and
		// auth_did query parameters.
		final String url_token = NetConstantParams.signInUrl + auth_sign
				+ "&auth_tms=" + currentTime + "&auth_did=" + auth_did;
		HashMap<String, Object> params = new HashMap<>();
		params.put("mobile", phoneEditText.getText().toString()
				.trim());

		// The channel from the app's meta-data is sent as sd_ref.
		params.put("sd_ref",
				PhoneUtil.getMetaData(context, "UMENG_CHANNEL"));
		Log.e("sd_ref",
				PhoneUtil.getMetaData(context, "UMENG_CHANNEL"));
		// SMS mode sends checksms only. Password mode sends passwd together with is_note_code "1".
		if (loginMode == 0) {
			params.put("checksms", verifyCodeEditText.getText().toString()
					.trim());
		} else if (loginMode == 1) {
			params.put("passwd", passwordEditText.getText().toString().trim());
			params.put("is_note_code", "1");
		}

		PostRequest<String> request = new PostRequest<>(url_token,
				String.class, new OnVolleyResponseListener<String>() {
			@Override
			public void onError(VolleyError error) {
				LoadingDialog.dismiss();
				Log.d(TAG, error.toString());
				Toast.makeText(activityContext, "登录失败稍后再试",
						Toast.LENGTH_LONG).show();
			}

			@Override
			public void onSuccess(String result) {
				// Dismissing in both callbacks pairs with the show call made just before the
				// request is queued.
				LoadingDialog.dismiss();
				System.out.println(TAG + "----" + result);
				try {
					JSONObject json = new JSONObject(result);
					int rs_code = json.optInt("rs_code");// 返回编码
					final String rs_msg = json.optString("rs_msg");// 错误信息
					String details = json.optString("details");// 返回信息

					// 1000 is the only code treated as success.
					if (rs_code == 1000) {
						// When details is empty, nothing is stored and navigation still runs with
						// matchingXd unchanged, -1 at first, so the else branch returns the
						// current uid field.
						if (!details.equals("")) {
							// Details are decrypted with the same key used for signing and for
							// encrypting the parameters.
							String jsonStr = AESUtil.getInstance().decrypt(
									key, details); // 解密后字符串

							JSONObject obj = new JSONObject(jsonStr);

							JSONObject userinfo = obj
									.optJSONObject("userinfo");
							JSONObject userdata = obj.optJSONObject("userdata");
							JSONObject sharejson = obj.optJSONObject("share");
							uid = userdata.optInt("uid");
							matchingXd = userdata.optInt("matching_xd");
							TalkingDataAppCpa.onRegister(uid + "");
							String packageName = context.getPackageName();
							int tag = -1;
							// The running package name selects one of four pairs of preference
							// files. An unlisted name falls through to the default pair, which
							// matches tag 0.
							switch (packageName) {
								case "com.ixtetix.flashloan":
									tag = 0;
									break;
								case "com.ixtetix.flashloanpre":
									tag = 1;
									break;
								case "com.ixtetix.flashloanhdk":
									tag = 2;
									break;
								case "com.ixtetix.flashloanljq":
									tag = 3;
									break;
							}
							switch (tag) {
								case 0:
									userPrefs = context.getSharedPreferences("ShanDaiUser", Activity.MODE_PRIVATE);
									cachePrefs = context.getSharedPreferences("ShanDaiCache", Activity.MODE_PRIVATE);
									break;
								case 1:
									userPrefs = context.getSharedPreferences("ShanDaiUserPre", Activity.MODE_PRIVATE);
									cachePrefs = context.getSharedPreferences("ShanDaiCachePre", Activity.MODE_PRIVATE);
									break;
								case 2:
									userPrefs = context.getSharedPreferences("ShanDaiUserHDK", Activity.MODE_PRIVATE);
									cachePrefs = context.getSharedPreferences("ShanDaiCacheHDK", Activity.MODE_PRIVATE);
									break;
								case 3:
									userPrefs = context.getSharedPreferences("ShanDaiUserLJQ", Activity.MODE_PRIVATE);
									cachePrefs = context.getSharedPreferences("ShanDaiCacheLJQ", Activity.MODE_PRIVATE);
									break;
								default:
									userPrefs = context.getSharedPreferences("ShanDaiUser", Activity.MODE_PRIVATE);
									cachePrefs = context.getSharedPreferences("ShanDaiCache", Activity.MODE_PRIVATE);
									break;
							}
							SharedPreferences.Editor editor = userPrefs.edit();
							// This local uid shadows the field. It is read from userinfo and only
							// decides whether the full userinfo JSON is stored. The uid returned
							// later is the field set from userdata.
							int uid = userinfo.optInt("uid");
							Log.i("uid", userinfo.optInt("uid") + "");
							if (uid != 0) {
								Gson gson = new Gson();
								String userinfostr = gson.toJson(userinfo);
								//把用户信息全部保存
								editor.putString("User", userinfostr);
							}
							Gson gson = new Gson();

							//分享
							cachePrefs.edit()
									.putString("sharebean", gson.toJson(sharejson)).commit();
							//编辑器保存
							editor.putInt("loan_cnt",userdata.optInt("loan_cnt"));
							editor.putInt("uid", userdata.optInt("uid"));
							editor.putString("tel",userdata.optString("tel"));
							editor.putInt("is_passwd",userdata.optInt("is_passwd"));
							editor.putInt("matching_xd", matchingXd);
							editor.putInt("user_status", userdata.optInt("user_status"));
							editor.commit();
							System.out.println("已经保存！");
						}

						Intent intent = new Intent(new Intent(
							LoginActivity.this,
							MatchInfoNewActivity.class));
						
						// matching_xd 0 with from 0 waits for the matching screen under request
						// code 1 and passes its result on in onActivityResult. matching_xd 0 with
						// isBack opens it and closes this screen. Every other case returns the uid
						// with RESULT_OK.
						if (matchingXd == 0 && from == 0) {
							startActivityForResult(intent,1);
						} else if (matchingXd == 0 && isBack) {
							intent.putExtra("isback", true);
							startActivity(intent);
							finish();
						} else {
							Intent intent1 = new Intent();
							intent1.putExtra("uid", uid);
							setResult(Activity.RESULT_OK, intent1);
							Log.e("登录结束uid ＝ ", uid+"");
							finish();
						}
						
					} else {
						// On failure, SMS mode shows the server message as a toast. Password mode
						// builds a CustomDialog whose button switches back to the SMS tab and
						// clears all three fields.
						if (loginMode == 0) {
							Toast.makeText(activityContext, rs_msg,
								Toast.LENGTH_LONG).show();
						} else {
							new CustomDialog(activityContext, rs_msg,
								new View.OnClickListener() {

									@Override
									public void onClick(View arg0) {
										loginMode = 0;
										selectTab(0);
										phoneEditText.setText("");
										verifyCodeEditText.setText("");
										passwordEditText.setText("");
										mobileCancelIcon
											.setVisibility(View.GONE);
									}
								});
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		request.setAutoParse(false);
		// The parameters are encrypted with the key that also fed the signature.
		request.putEncryptedParams(key, params);
		LoadingDialog.show(context, false);
		VolleyManager.addRequest(request, null);
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {//requestCode和resultCode就是传进去和返回来的数字
		super.onActivityResult(requestCode,resultCode,data);
		Log.e(TAG, "requestCode-resultCode"+requestCode+"**"+resultCode);
		// Any request code with RESULT_OK closes this screen and returns the uid. Code 2 takes the
		// uid from the returned extras. Code 1 returns the uid already set by login. Other results
		// leave the screen open.
		if (Activity.RESULT_OK == resultCode) {
			Intent intent = new Intent();
			if(requestCode==2){
			uid = data.getExtras().getInt("uid");
			}
			intent.putExtra("uid", uid);
			setResult(Activity.RESULT_OK, intent);
			Log.e("LoginActivity登录结束uid ＝ ", uid+"");
			finish();
		}
	}

	/**
	 * Requests an SMS code using the same time-and-key signature as login. It sends the app
	 * version code, the phone number, a fixed telid "1" and uid "0".
	 */
	private void sendVerifyCode() {
		progressDialog = new ProgressDialog(activityContext);
		long currentTime = System.currentTimeMillis() / 1000;
		String key = NetConstantParams.getKey(activityContext);
		String auth_sign_source = currentTime + key;
		String auth_did = NetConstantParams.getDid(activityContext);
		String auth_sign = "";

		try {
			auth_sign = MD5Util.md5(auth_sign_source)
					.substring(8, 24);

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		final String url_getVerificationCode = NetConstantParams.getVerifyCodeUrl
				+ auth_sign + "&auth_tms=" + currentTime + "&auth_did="
				+ auth_did;
		final HashMap<String, Object> params = new HashMap<>();
		int versionCode = 0;
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			// versionCode stays 0 if the package lookup fails.
			versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		params.put("app_v", versionCode + "");
		params.put("mobile", phoneEditText.getText().toString().trim());
		params.put("telid", "1");
		params.put("uid", "0");

		PostRequest<String> request = new PostRequest<>(
				url_getVerificationCode, String.class,
				new OnVolleyResponseListener<String>() {
					@Override
					public void onError(VolleyError error) {
						LoadingDialog.dismiss();
						Log.e("getVerifyCodePost ", error.toString());
						showToast("很抱歉，没有找到网络！");
					}

					@Override
					public void onSuccess(String result) {
						LoadingDialog.dismiss();
						System.out.println("getVerifyCodePost==========" + result);
						try {
							JSONObject json = new JSONObject(result);
							int rs_code = json.optInt("rs_code");// 返回编码
							String rs_msg = json.optString("rs_msg");// 错误信息
							// Success disables the send button, shows the hint and starts the
							// countdown. Any other code shows the server's message and leaves the
							// button usable.
							if (rs_code == 1000) {
								Toast.makeText(activityContext, "已发送！",
										Toast.LENGTH_LONG).show();
								getVerifyCodeLayout.setEnabled(false);
								resendHintText.setVisibility(View.VISIBLE);
								startCountDown();
							} else {
								Toast.makeText(activityContext, rs_msg,
										Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

		request.setAutoParse(false);
		request.putEncryptedParams(key, params);
		LoadingDialog.show(context, false);
		VolleyManager.addRequest(request, null);
	}

	private void startCountDown() {
		// Runs for 60 seconds with one tick per second.
		timeCount = new TimeCount(60 * 1000, 1000);
		timeCount.start();
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops later ticks from updating the views of a destroyed screen.
		if (timeCount != null) {
			timeCount.cancel();
			timeCount = null;
		}
		super.onDestroy();
	}

	/**
	 * Declared as an inner class so its callbacks can reach the activity's views.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// The button is disabled again on each tick, so it stays locked until onFinish.
			getVerifyCodeLayout.setEnabled(false);
			// Integer division truncates, so 45300 ms left shows "45秒".
			getCodeText.setText(millisUntilFinished / 1000 + "秒");
			getCodeText.setTextColor(Color.parseColor("#FF892F"));
			resendHintText.setText("后重发");
			resendHintText.setTextColor(getResources().getColor(
					R.color.pure_white));
		}

		@Override
		public void onFinish() {
			getCodeText.setTextColor(getResources().getColor(R.color.pure_white));
			getCodeText.setText("重新发送");
			resendHintText.setVisibility(View.GONE);
			getVerifyCodeLayout.setEnabled(true);
		}
	}
}
