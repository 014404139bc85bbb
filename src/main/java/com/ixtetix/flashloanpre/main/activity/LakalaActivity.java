/*
 * Shows a web page in a bridge web view, using the title, url, make_order, uid and xd_id values
 * passed in the launching intent. The BaseActivity hooks read those extras and pick the preference
 * files by package name, bind the title bar, and load the page with a "submitFromWeb" handler.
 * They also install a chrome client that sends web file-chooser requests to an image picker, whose
 * result comes back through onActivityResult under request code 111. Leaving through the title-bar
 * icon, or pressing back with no web history when make_order is 1, asks whether a loan application
 * was submitted. A yes posts a signed, encrypted request; on rs_code 1000 it bumps a stored
 * counter, sets a red-dot flag and closes.
 */
package com.ixtetix.flashloanpre.main.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.TakePicture;
import com.ixtetix.flashloanpre.R;
import com.ixtetix.flashloanpre.base.BaseActivity;
import com.ixtetix.flashloanpre.net.NetConstantParams;
import com.ixtetix.flashloanpre.utils.MD5Util;
import com.ixtetix.flashloanpre.utils.volley.OnVolleyResponseListener;
import com.ixtetix.flashloanpre.utils.volley.PostRequest;
import com.ixtetix.flashloanpre.utils.volley.VolleyManager;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LakalaActivity extends BaseActivity {

	private TextView titleView;
	private ImageView backImageView;
	private BridgeWebView webView;
	private String title;
	private String url;
	/**
	 * When this is 1, pressing back with no web history opens the exit dialog instead of closing
	 * the screen.
	 */
	private int makeOrder;

	private Context context;
	private SharedPreferences shanDaiPrefs;
	/**
	 * Read from the "clickId" key of shanDaiPrefs, defaulting to 0, when the user confirms the
	 * application.
	 */
	private int clickId;
	private ProgressDialog progressDialog;
	/**
	 * Sent as the xd_id form parameter of the submission request.
	 */
	private int xdId;
	private String uid;
	private boolean enabled = true;
	private ProgressBar progressBar;
	private SharedPreferences userPrefs;
	/**
	 * Editor of userPrefs, used to write the "red_dot" flag after a successful submission.
	 */
	private SharedPreferences.Editor editor;

	@Override
	public void initData() {
		super.initData();
		context = this;
		title = getIntent().getStringExtra("title");
		url = getIntent().getStringExtra("url");
		makeOrder = getIntent().getIntExtra("make_order", 0);
		uid = getIntent().getStringExtra("uid");
		xdId = getIntent().getIntExtra("xd_id", 0);

		// Each package name gets its own user preference file; an unknown package shares the file
		// of the first case.
		switch (getPackageName()) {
		case "com.ixtetix.flashloan":
			userPrefs = getSharedPreferences("ShanDaiUser",Context.MODE_PRIVATE);
			break;
		case "com.ixtetix.flashloanpre":
			userPrefs = getSharedPreferences("ShanDaiUserPre",Context.MODE_PRIVATE);
			break;
		case "com.ixtetix.flashloanhdk":
			userPrefs = getSharedPreferences("ShanDaiUserHDK",Context.MODE_PRIVATE);
			break;
		case "com.ixtetix.flashloanljq":
			userPrefs = getSharedPreferences("ShanDaiUserLJQ",Context.MODE_PRIVATE);
		break;
		default:
			userPrefs = getSharedPreferences("ShanDaiUser",Context.MODE_PRIVATE);
		}
		editor = userPrefs.edit();
	}

	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		getLayoutId();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_lakala;
	}

	@Override
	public void initView() {
		backImageView = (ImageView) findViewById(R.id.title_back_iv);
		backImageView.setImageResource(R.mipmap.icon_h5_x);
		titleView = (TextView) findViewById(R.id.title_tv);
		backImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showExitDialog();
			}
		});
		titleView.setText(title);

		progressBar = (ProgressBar) findViewById(R.id.web_view_progressbar);
		webView = (BridgeWebView) findViewById(R.id.web_view_lakala);
	}

	@Override
	public void initListener() {

	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	public void fillData() {
		// An empty url extra loads the bundled asset page instead; both branches register the same
		// "submitFromWeb" handler.
		if (url.equals("")) {
			webView.loadUrl("file:///android_asset/demo.html");
			webView.registerHandler("submitFromWeb", new TakePicture());
		} else {
			Log.e("lakala", url);
			webView.loadUrl(url);
			webView.registerHandler("submitFromWeb", new TakePicture());
		}

		// The three openFileChooser overloads carry no @Override; each funnels into the
		// one-argument form, which stores the callback for onActivityResult.
		webView.setWebChromeClient(new CustomWebChromeClient() {

			public void openFileChooser(ValueCallback<Uri> uploadMsg,
					String acceptType, String capture) {
				openFileChooser(uploadMsg);
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg,
					String acceptType) {
				openFileChooser(uploadMsg);
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				uploadCallback = uploadMsg;
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				// result is handled in onActivityResult under request code 111
				startActivityForResult(intent, 111);
			}

			@TargetApi(Build.VERSION_CODES.LOLLIPOP)
			@Override
			public boolean onShowFileChooser(WebView view,
					ValueCallback<Uri[]> filePathCallback,
					FileChooserParams fileChooserParams) {
				// A still-pending earlier callback gets null so that request completes before the
				// new one is stored; returning true means this code will deliver the result
				// itself.
				if (uploadCallbackArray != null) {
					uploadCallbackArray.onReceiveValue(null);
				}
				uploadCallbackArray = filePathCallback;
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				// result is handled in onActivityResult under request code 111
				startActivityForResult(intent, 111);
				return true;
			}
		});

	}

	@Override
	public void onBackPressed() {
		// Back first walks the web history, and only then leaves the screen or asks.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			if (makeOrder == 1) {
				showExitDialog();
			} else {
				super.onBackPressed();
			}
		}
	}

	private void showExitDialog() {
		// Same package-name mapping as in initData, but for the file that holds the xd_id counter
		// and clickId; it is looked up each time the dialog opens.
		switch (getPackageName()) {
		case "com.ixtetix.flashloan":
			shanDaiPrefs = context.getSharedPreferences("ShanDai",
					Context.MODE_PRIVATE);
			break;
		case "com.ixtetix.flashloanpre":
			shanDaiPrefs = context.getSharedPreferences("ShanDaiPre",
					Context.MODE_PRIVATE);
			break;
		case "com.ixtetix.flashloanhdk":
			shanDaiPrefs = context.getSharedPreferences("ShanDaiHDK",
					Context.MODE_PRIVATE);
			break;
		case "com.ixtetix.flashloanljq":
			shanDaiPrefs = context.getSharedPreferences("ShanDaiLJQ",
					Context.MODE_PRIVATE);
			break;
		default:
			shanDaiPrefs = context.getSharedPreferences("ShanDai",
					Context.MODE_PRIVATE);
			break;
		}

		// The negative button just closes the screen; the positive one records an analytics event,
		// reads clickId and starts submitOrder.
		new AlertDialog.Builder(context).setMessage("您是否提交了贷款申请？")
				.setNegativeButton("只是逛逛", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				}).setPositiveButton("已经申请", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						MobclickAgent.onEvent(context, "10027");
						clickId = shanDaiPrefs.getInt("clickId", 0);
						dialog.dismiss();
						submitOrder();
					}
				}).show();
	}

	private void submitOrder() {
		progressDialog = new ProgressDialog(context);
		// Time in whole seconds. For a time of 100 and key "k", the MD5 input is "100k";
		// characters 8 to 23 of the 32-character hex digest form the 16-character signature.
		long time = System.currentTimeMillis() / 1000;
		String authKey = NetConstantParams.getKey(context);
		String key = String.valueOf(time) + authKey;
		String did = NetConstantParams.getDid(context);
		String authSn = "";
		// signature: middle 16 characters of the MD5 of timestamp + key
		try {
			authSn = MD5Util.md5(key).substring(8, 24);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The query carries the signature, the same timestamp, the device id and the uid, so the
		// server can rebuild the signature.
		String urlPage = NetConstantParams.alertLoanUrl + authSn + "&auth_tms="
				+ time + "&auth_did=" + did + "&auth_uid=" + uid;
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("xd_id", xdId + "");

		// Auto-parsing is switched off below, so onSuccess gets the raw response text and parses
		// the JSON itself.
		PostRequest<String> request = new PostRequest<String>(urlPage,
				String.class, new OnVolleyResponseListener<String>() {
					@Override
					public void onError(VolleyError paramVolleyError) {
						// The progress dialog shown before sending is dismissed in both callbacks.
						progressDialog.dismiss();
						Log.e("getVerifyCodePost ",
								paramVolleyError.toString());

						showToast("很抱歉，没有找到网络！");
					}

					@Override
					public void onSuccess(String paramJSONObject) {

						progressDialog.dismiss();
						System.out.println("H5==========" + paramJSONObject);
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(paramJSONObject);
							int code = jsonObject.optInt("rs_code");
							String msg = jsonObject.optString("rs_msg");
							jsonObject.optString("details");
							// On success the xd_id counter in shanDaiPrefs goes up by one (2
							// becomes 3), red_dot is set to "1" in userPrefs, and the screen
							// closes. Any other code shows rs_msg. A parse failure is only logged.
							if (code == 1000) {
								int xdId = shanDaiPrefs.getInt("xd_id", 0);
								shanDaiPrefs.edit().putInt("xd_id", xdId + 1)
										.commit();
								editor.putString("red_dot", "1");
								editor.commit();
								finish();
							} else {
								Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

		request.setAutoParse(false);
		// The uid and xd_id form fields are encrypted with the same key that is used for the
		// signature.
		request.putEncryptedParams(authKey, params);
		progressDialog.show();
		VolleyManager.addRequest(request, null);

	}

	/**
	 * Passes JavaScript alerts and confirms straight to the default WebChromeClient handling.
	 */
	public class CustomWebChromeClient extends WebChromeClient {

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				JsResult result) {
			return super.onJsConfirm(view, url, message, result);
		}
	}

	/**
	 * Pending chooser callbacks: the single-Uri form is used by the openFileChooser overloads, the
	 * array form by onShowFileChooser.
	 */
	ValueCallback<Uri> uploadCallback;
	ValueCallback<Uri[]> uploadCallbackArray;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled pick or an empty result delivers null, so the page's chooser still
		// completes. Each callback is cleared after use so a later result is not delivered twice.
		if (requestCode == 111 && (uploadCallback != null || uploadCallbackArray != null)) {
			Uri imageUri = null;
			if (data != null && resultCode == Activity.RESULT_OK) {
				imageUri = data.getData();
			}
			if (uploadCallback != null) {
				uploadCallback.onReceiveValue(imageUri);
				uploadCallback = null;
			}
			if (uploadCallbackArray != null) {
				uploadCallbackArray.onReceiveValue(imageUri == null ? null : new Uri[] { imageUri });
				uploadCallbackArray = null;
			}
		}
	}
}
