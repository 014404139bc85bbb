/*
 * Shows the credit products matched to a loan request and submits one application covering all of
 * them. fillData picks a preferences file by package name and reads the stored money and month. It
 * then fetches the matched list and the user profile, and onResume fetches the list again. Each of
 * the three requests builds the same signed URL from the current Unix time, key, device id and
 * uid, encrypts its parameters with the key, and queues through VolleyManager. The products field
 * is replaced by each successful list load; it is what the adapter shows, what the confirm button
 * checks and what submitApply sends.
 */
package com.ixtetix.flashloanpre.main.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixtetix.flashloanpre.R;
import com.ixtetix.flashloanpre.base.BaseActivity;
import com.ixtetix.flashloanpre.main.adapter.CreditProductAdapter;
import com.ixtetix.flashloanpre.main.bean.CreditProduct;
import com.ixtetix.flashloanpre.net.NetConstantParams;
import com.ixtetix.flashloanpre.utils.AESUtil;
import com.ixtetix.flashloanpre.utils.MD5Util;
import com.ixtetix.flashloanpre.utils.volley.OnVolleyResponseListener;
import com.ixtetix.flashloanpre.utils.volley.PostRequest;
import com.ixtetix.flashloanpre.utils.volley.VolleyManager;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubmitSuccessActivity extends BaseActivity {

	// title
	private ImageView backIv;
	private TextView titleTv;
	private TextView countTv;

	// 用户点击提交申请，申请成功界面
	private ListView listView;

	private CreditProductAdapter adapter;
	private Button confirmBtn;

	/**
	 * Set to the activity itself at construction, so it is available before any lifecycle method
	 * runs.
	 */
	private Context context = this;

	private AlertDialog.Builder dialogBuilder;
	// 匹配到的产品的
	private List<CreditProduct> products = new ArrayList<CreditProduct>();

	// 借款金额
	private int money;
	// 借款期限
	private int month;

	// 借款时存储的一些数据信息
	private SharedPreferences prefs;

	private String uid;

	private String tag = "SubmitSuccessActivity";

	@Override
	protected int getLayoutId() {
		return R.layout.activity_submit_success;
	}

	@Override
	public void initView() {

		backIv = (ImageView) findViewById(R.id.title_back_iv);
		titleTv = (TextView) findViewById(R.id.title_tv);
		countTv = (TextView) findViewById(R.id.count_tv);

		listView = (ListView) findViewById(R.id.submit_success_lv);
		// The adapter starts over the still-empty list; loadMatchedProducts later hands it each
		// new list through updateProducts.
		adapter = new CreditProductAdapter(context, products);
		listView.setAdapter(adapter);
		// Run here on the empty list; it is run again after every load, because the fixed height
		// must follow the row count.
		setListViewHeight(listView);

		confirmBtn = (Button) findViewById(R.id.success_confirm_btn);
	}

	@Override
	public void initListener() {

		backIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		confirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				MobclickAgent.onEvent(SubmitSuccessActivity.this, "10005");

				// Counts products whose status is not 1, and any such product blocks submission
				// with a prompt to fill in supplementary information. Example: statuses [1, 0, 1]
				// give count 1 and show the dialog, while [1, 1] or an empty list give 0 and call
				// submitApply.
				int count = 0;
				for (int i = 0; i < products.size(); i++) {

					if (products.get(i).getStatus() != 1) {
						count++;
					}
				}
				if (count > 0) {
					dialogBuilder = new AlertDialog.Builder(context);
					dialogBuilder.setTitle("提示框").setMessage("请填写补充信息")
							.setPositiveButton("确认", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					dialogBuilder.show();

				} else {
					submitApply();

				}
			}
		});

	}

	@Override
	public void fillData() {

		titleTv.setText("匹配成功");

		// uid must be read before the loaders below, since all of them put it in the URL and the
		// body.
		uid = NetConstantParams.getUid(context);

		// Each listed package id has its own preferences file. Any other package falls back to
		// "ShanDaiUser", the same file as "com.ixtetix.flashloan".
		switch (getPackageName()) {

			case "com.ixtetix.flashloan":
				prefs = getSharedPreferences("ShanDaiUser", MODE_PRIVATE);
				break;
			case "com.ixtetix.flashloanpre":
				prefs = getSharedPreferences("ShanDaiUserPre", MODE_PRIVATE);
				break;
			case "com.ixtetix.flashloanhdk":
				prefs = getSharedPreferences("ShanDaiUserHDK", MODE_PRIVATE);
				break;
			case "com.ixtetix.flashloanljq":
				prefs = getSharedPreferences("ShanDaiUserLJQ", MODE_PRIVATE);
				break;

			default:
				prefs = getSharedPreferences("ShanDaiUser", MODE_PRIVATE);
				break;

		}

		// Both default to 0 when nothing was stored under these keys; submitApply sends them as
		// strings.
		money = prefs.getInt("money", 0);
		month = prefs.getInt("month", 0);

		// Depends on prefs and uid being set above, so these calls must stay after them.
		loadMatchedProducts();

		loadUserInfo();
	}

	private void loadUserInfo() {

		// The signature is the MD5 of the seconds timestamp joined with the key, cut to characters
		// 8 to 23 (16 characters). The same timestamp is sent as auth_tms. If hashing throws, sign
		// stays empty and the request is still sent.
		long t = System.currentTimeMillis() / 1000;


		String key = NetConstantParams.getKey(context);

		String preSign = t + key;
		String did = NetConstantParams.getDid(context);


		String sign = "";
		try {
			sign = MD5Util.md5(preSign).substring(8, 24);

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();

		}

		String url = NetConstantParams.userInfoUrl + sign + "&auth_tms=" + t
				+ "&auth_did=" + did + "&auth_uid=" + uid;

		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid + "");

		PostRequest<String> stringRequest = new PostRequest<String>(url,
				String.class, new OnVolleyResponseListener<String>() {

					@Override
					public void onError(VolleyError error) {
						Log.e("getLoanListPost ", error.toString());

					}

					@Override
					public void onSuccess(String response) {

                        Log.e("刷新用户信息", response.toString());
						try {
							JSONObject jsonObject = new JSONObject(response);
							int rs_code = jsonObject.optInt("rs_code");
							String rs_msg = jsonObject.optString("rs_msg");

							switch (rs_code) {

								case 1000:

									String details = jsonObject
											.optString("details");

									// The details field is decrypted with the same key that
									// encrypted the request parameters.
									String dec = AESUtil.getInstance().decrypt(
											key, details);

									JSONObject userObject = new JSONObject(dec);

									Log.e("-----", userObject.toString());

									SharedPreferences.Editor editor = prefs
											.edit();
									// Stores the decrypted profile under "User" in the preferences
									// file chosen in fillData, and commit writes it synchronously.
									// Any rs_code other than 1000 leaves the stored profile as it
									// was.
									editor.putString("User", new Gson()
											.toJson(userObject));
									editor.commit();
									break;

								default:
									break;
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				});

		// Auto-parse is off so the listener receives the raw string, which each handler parses and
		// decrypts itself.
		stringRequest.setAutoParse(false);

		stringRequest.putEncryptedParams(key, params);

		VolleyManager.addRequest(stringRequest, null);
	}

	@Override
	protected void onResume() {
		super.onResume();

		MobclickAgent.onResume(this);

		// Refetches the list on every return to the foreground, so the confirm check uses the
		// latest statuses from the server.
		loadMatchedProducts();

	}

	@Override
	protected void onPause() {
		super.onPause();

		MobclickAgent.onPause(this);

	}

	// 用户进行申请提交
	private void submitApply() {

		// Same signing scheme as loadUserInfo, with a fresh timestamp for this request.
		long t = System.currentTimeMillis() / 1000;

		long auth_tms = t;
		String key = NetConstantParams.getKey(context);

		String preSign = auth_tms + key;
		String did = NetConstantParams.getDid(context);


		String sign = "";
		try {
			sign = MD5Util.md5(preSign).substring(8, 24);

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();

		}

		// The URL reads uid from NetConstantParams at call time, while the body uses the uid field
		// read in fillData.
		String url = NetConstantParams.applyUrl + sign + "&auth_tms=" + auth_tms
				+ "&auth_did=" + did + "&auth_uid="
				+ NetConstantParams.getUid(context);

		// A raw map because it mixes string values with the JSONArray of product ids under xd_id.
		Map params = new HashMap();
		params.put("uid", uid + "");

		params.put("usage", "1");

		params.put("money", money + "");
		params.put("month", month + "");


		// Sends the id of every product currently held. For example, three matched products give a
		// three-element array.
		JSONArray jsonArray = new JSONArray();
		for (CreditProduct p : products) {

			jsonArray.put(p.getXd_id());
		}
		params.put("xd_id", jsonArray);

		PostRequest<String> stringRequest = new PostRequest<String>(url,
				String.class, new OnVolleyResponseListener<String>() {

					@Override
					public void onError(VolleyError error) {
						Toast.makeText(context, "网络异常，请稍后重试",
								Toast.LENGTH_LONG).show();
					}

					@Override
					public void onSuccess(String response) {

						System.out.println(tag + "***********" + response);
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(response);
							int rs_code = jsonObject.optInt("rs_code");
							String rs_msg = jsonObject.optString("rs_msg");

							if (1000 == rs_code) {

								// On rs_code 1000 the activity closes and opens MainActivity; any
								// other code shows the server's rs_msg instead.
								finish();
								Intent mIntent = new Intent(
										SubmitSuccessActivity.this,
										MainActivity.class);
								startActivity(mIntent);
								finish();

							} else {

								Toast.makeText(context, rs_msg,
										Toast.LENGTH_LONG).show();

							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

				});

		stringRequest.setAutoParse(false);

		stringRequest.putEncryptedParams(key, params);

		VolleyManager.addRequest(stringRequest, null);
	}

	/**
	 * Gives the list a fixed height: the sum of every row's measured height plus one divider
	 * between each pair of rows, so all rows are laid out at once. Example: three rows of 120 px
	 * with a 2 px divider give 360 + 2 × 2 = 364 px.
	 */
	public static void setListViewHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter != null) {
			int totalHeight = 0;
			for (int i = 0; i < adapter.getCount(); i++) {

				// Each row is built fresh, with no recycled view, and measure(0, 0) measures it
				// with unspecified width and height.
				View view = adapter.getView(i, null, listView);
				view.measure(0, 0);

				totalHeight += view.getMeasuredHeight();

			}
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight
					+ (listView.getDividerHeight() * (adapter.getCount() - 1));
			listView.setLayoutParams(params);
		}
	}

	/**
	 * 获取匹配到的信贷产品列表
	 */
	private void loadMatchedProducts() {

		long t = System.currentTimeMillis() / 1000;
		long auth_tms = t;

		String key = NetConstantParams.getKey(context);

		String preSign = auth_tms + key;
		String did = NetConstantParams.getDid(context);

		String sign = "";
		try {
			sign = MD5Util.md5(preSign).substring(8, 24);

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();

		}

		String url = NetConstantParams.loanListUrl + sign + "&auth_tms=" + auth_tms
				+ "&auth_did=" + did + "&auth_uid=" + uid;

		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid + "");

		PostRequest<String> stringRequest = new PostRequest<String>(url,
				String.class, new OnVolleyResponseListener<String>() {

					@Override
					public void onError(VolleyError error) {
						Log.e("getLoanListPost ", error.toString());
					}

					@Override
					public void onSuccess(String response) {
						System.out.println("getLoanListPost=========="+response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							int rs_code = jsonObject.optInt("rs_code");
							String rs_msg = jsonObject.optString("rs_msg");

							switch (rs_code) {

								case 1000:

									String details = jsonObject
											.optString("details");

									String dec = AESUtil.getInstance().decrypt(
											key, details);

									JSONObject detailObj = new JSONObject(dec);

									// If "data" is absent this is null and the toString below
									// throws, which the catch swallows, so the previous list
									// stays.
									JSONArray jsonArray = detailObj
											.optJSONArray("data");
									// The header count comes from the server field, not from the
									// array length.
									int count = detailObj.optInt("count");

									countTv.setText("成功匹配" + count + "家放款机构");

									Gson gson = new Gson();
									// Replaces the field itself, so the confirm check and
									// submitApply see this result. The adapter must be updated and
									// the height recomputed, since the row count can change.
									products = gson
											.fromJson(
													jsonArray.toString(),
													new TypeToken<List<CreditProduct>>() {
													}.getType());
									adapter.updateProducts(products);
									setListViewHeight(listView);

									System.out.println("=======" + dec);
									break;

								default:
									break;
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				});

		stringRequest.setAutoParse(false);

		stringRequest.putEncryptedParams(key, params);

		VolleyManager.addRequest(stringRequest, null);
	}
}
