/*
 * Shows an order's signed agreement and lets the user submit it for withdrawal. initData reads the
 * user id and order id from the launching intent, and fillData then fetches the agreement, so it
 * needs both ids and the views found in initView. loadAgreement and submitWithdraw build the same
 * signed URL from a seconds timestamp, the key and device id from NetConstantParams, and the user
 * id. Both send uid and id as parameters encrypted with that key. The agreement reply is decrypted
 * with the same key and its HTML is shown in the WebView. A successful submit returns RESULT_OK to
 * the caller and closes the screen.
 */
package com.ixtetix.flashloanpre.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ixtetix.flashloanpre.R;
import com.ixtetix.flashloanpre.base.BaseActivity;
import com.ixtetix.flashloanpre.net.NetConstantParams;
import com.ixtetix.flashloanpre.utils.AESUtil;
import com.ixtetix.flashloanpre.utils.MD5Util;
import com.ixtetix.flashloanpre.utils.volley.OnVolleyResponseListener;
import com.ixtetix.flashloanpre.utils.volley.PostRequest;
import com.ixtetix.flashloanpre.utils.volley.VolleyManager;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SignedAgreementActivity extends BaseActivity implements 
View.OnClickListener{

	private Context activityContext = this;
	private String logTag = "SignedAgreementActivity";
	private ImageView titleBackView;
	private TextView titleText;
	private WebView contentWebView;
	private Button withdrawButton;
	private String userId;
	/**
	 * Order id from the "id" extra. It is 0 when the extra is missing and is sent as its decimal
	 * string, so 0 becomes "0".
	 */
	private int orderId;
	
	@Override
	public void initData() {
		super.initData();
		Intent data = getIntent();
		// Null if the intent has no "uid" extra, and string concatenation then puts "null" into
		// the query.
		userId = data.getStringExtra("uid");
		orderId = data.getIntExtra("id", 0);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_signed_agreement;
	}

	@Override
	public void initView() {
		titleBackView = (ImageView) findViewById(R.id.title_back_iv);
		titleText = (TextView) findViewById(R.id.title_tv);
		contentWebView = (WebView) findViewById(R.id.content_wv);
		withdrawButton = (Button) findViewById(R.id.signed_withdraw_btn);
	}

	@Override
	public void initListener() {
		titleBackView.setOnClickListener(this);
		withdrawButton.setOnClickListener(this);
	}

	@Override
	public void fillData() {
		titleText.setText("签约协议");
		loadAgreement();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_iv:
			finish();
			break;
		case R.id.signed_withdraw_btn:
			// The analytics event is logged before the request is built, so every tap is counted
			// whatever the reply.
			MobclickAgent.onEvent(activityContext, "10007");
			submitWithdraw();
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * 提交签约
	 */
	private void submitWithdraw(){
		// Seconds, not milliseconds: 1700000000123 ms gives 1700000000. The same variable feeds
		// both the digest and auth_tms, so the two always match.
		long timeStarmp = System.currentTimeMillis() / 1000;
		String signKey= NetConstantParams.getKey(activityContext);
		String requestKey = timeStarmp + signKey;
		String auth_key = "";
		String authDid = NetConstantParams.getDid(activityContext);
		try {
			// Keeps characters 8 through 23 of the digest string, 16 in all. If hashing throws,
			// auth_key stays empty and the request is still sent with it.
			auth_key = MD5Util.md5(requestKey).substring(8,24);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// auth_key is appended with no parameter name of its own, so orderSignUrl supplies
		// whatever precedes it.
		String requestUrl = NetConstantParams.orderSignUrl +auth_key + "&auth_tms=" + timeStarmp
				+ "&auth_did=" + authDid + "&auth_uid=" + userId;

		Map<String , String> params = new HashMap<String, String>();
		params.put("uid", userId);
		params.put("id", orderId + "");
		
		PostRequest<String> stringRequest = new PostRequest<String>(requestUrl, String.class, 
				new OnVolleyResponseListener<String>() {

					@Override
					public void onError(VolleyError error) {
						showToast("网络异常，请稍后重试");
					}

					@Override
					public void onSuccess(String response) {
						System.out.println(logTag+"签约并提现***********"+response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							int rsCode = jsonObject.optInt("rs_code");
							String rsMessage = jsonObject.optString("rs_msg");
							// 1000 is the only code treated as success. The server's rs_msg is
							// shown in both branches.
							if(rsCode == 1000){
								showToast(rsMessage);
								Intent data = new Intent();
								// The empty result intent only signals RESULT_OK to an activity
								// that started this one for a result.
								setResult(RESULT_OK, data);
								finish();
							}else{
								showToast(rsMessage);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
		stringRequest.setAutoParse(false);
		// The uid and id pairs are encrypted with the same signKey used to build the digest.
		stringRequest.putEncryptedParams(signKey, params);
		VolleyManager.addRequest(stringRequest, null);
	}
	
	
	/**
	 * 加载签订的协议内容
	 */
	private void loadAgreement() {
		long timeStarmp = System.currentTimeMillis() / 1000;
		String signKey= NetConstantParams.getKey(activityContext);
		String requestKey = timeStarmp + signKey;
		String auth_key = "";
		String authDid = NetConstantParams.getDid(activityContext);
		try {
			auth_key = MD5Util.md5(requestKey).substring(8,24);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		String requetsUrl = NetConstantParams.agreementsUrl +auth_key + "&auth_tms=" + timeStarmp
				+ "&auth_did=" + authDid + "&auth_uid=" + userId;
		
		Map<String , String> params = new HashMap<String, String>();
		params.put("uid", userId);
		params.put("id", orderId + "");

		
		PostRequest<String> stringRequest = new PostRequest<String>(requetsUrl, String.class,
				new OnVolleyResponseListener<String>() {

					// A network error shows nothing, and the WebView stays empty.
					@Override
					public void onError(VolleyError error) {

					}

					@Override
					public void onSuccess(String response) {
						System.out.println(logTag+"协议内容***********"+response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							int rsCode = jsonObject.optInt("rs_code");
							String rsMessage = jsonObject.optString("rs_msg");
							String details = jsonObject.optString("details");
							// An empty details string counts as failure even with code 1000 and
							// falls through to the rs_msg toast.
							if (rsCode == 1000 && !"".equals(details)) {// 数据请求成功
								try {
									// details is decrypted with the signKey read for this request.
									// The result is JSON whose r_agreements field holds the HTML
									// page.
									details = AESUtil.getInstance().decrypt(signKey, details);
									Log.e("*********", details);
									String agreementStr = new JSONObject(details).optString("r_agreements");
									// JavaScript is enabled before loading so that scripts in the
									// agreement HTML can run.
									contentWebView.getSettings().setJavaScriptEnabled(true);
									contentWebView.loadDataWithBaseURL("", agreementStr, "text/html", "UTF-8", "");
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								showToast(rsMessage);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
		stringRequest.setAutoParse(false);
		stringRequest.putEncryptedParams(signKey, params);
		VolleyManager.addRequest(stringRequest, null);

	}

}
