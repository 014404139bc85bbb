/*
 * Shows the "好事连连" event list. fillData calls loadEvents. With no network it shows the event JSON
 * cached in this package's preferences file, if there is any, and then shows a network toast.
 * Otherwise it sends a signed POST with encrypted parameters, decrypts the details of a success
 * reply with the same key, caches that JSON and shows it. showEvents turns the JSON into the
 * shared events list, and the item click listener reads that list to pass the tapped event to
 * UpcomingEventDetailActivity. loadEvents reads preferences, which initView assigns, so initView
 * has to run first.
 */
package com.ixtetix.flashloanpre.main.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixtetix.flashloanpre.R;
import com.ixtetix.flashloanpre.base.BaseActivity;
import com.ixtetix.flashloanpre.main.adapter.ComingEventAdapter;
import com.ixtetix.flashloanpre.main.bean.ComingEvent;
import com.ixtetix.flashloanpre.myapplication.MyApplication;
import com.ixtetix.flashloanpre.net.NetConstantParams;
import com.ixtetix.flashloanpre.utils.AESUtil;
import com.ixtetix.flashloanpre.utils.MD5Util;
import com.ixtetix.flashloanpre.utils.NetWorkUtils;
import com.ixtetix.flashloanpre.utils.volley.OnVolleyResponseListener;
import com.ixtetix.flashloanpre.utils.volley.PostRequest;
import com.ixtetix.flashloanpre.utils.volley.VolleyManager;
import com.ixtetix.flashloanpre.view.LoadingDialog;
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

/**
 * 好事连连的活动列表界面
 */
public class UpcomingEventsActivity extends BaseActivity {

    /**
     * showEvents replaces this list with each load, and the item click listener indexes into it by
     * row position.
     */
    private List<ComingEvent> events = new ArrayList<>();
    private TextView titleView;
    private ImageView backImageView;
    private ListView eventsListView;
    /**
     * The field initializer runs during construction, so the anonymous listeners and callbacks
     * below can use this activity as their Context.
     */
    private Context context = this;
    /**
     * Assigned in initView. loadEvents reads the "ComingEventList" key from it when offline and
     * writes that key after each successful load.
     */
    private SharedPreferences preferences;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_upcoming_events;
    }

    @Override
    public void initView() {
        // Each package name reads its own preferences file, so builds installed side by side keep
        // separate caches. Any other package shares the "ShanDaiCache" file with
        // com.ixtetix.flashloan.
        switch (getPackageName()) {
            case "com.ixtetix.flashloan":
                preferences = getSharedPreferences("ShanDaiCache", Context.MODE_PRIVATE);
                break;
            case "com.ixtetix.flashloanpre":
                preferences = getSharedPreferences("ShanDaiCachePre", Context.MODE_PRIVATE);
                break;
            case "com.ixtetix.flashloanhdk":
                preferences = getSharedPreferences("ShanDaiCacheHDK", Context.MODE_PRIVATE);
                break;
            case "com.ixtetix.flashloanljq":
                preferences = getSharedPreferences("ShanDaiCacheLJQ", Context.MODE_PRIVATE);
                break;
            default:
                preferences = getSharedPreferences("ShanDaiCache", Context.MODE_PRIVATE);
                break;
        }

        backImageView = (ImageView) findViewById(R.id.title_back_iv);
        titleView = (TextView) findViewById(R.id.title_tv);
        titleView.setText("好事连连");
        eventsListView = (ListView) findViewById(R.id.lv_events);
    }

    @Override
    public void initListener() {
        // 列表
        eventsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Records an analytics event before the detail screen opens.
                MobclickAgent.onEvent(context, "10047");
                Intent intent = new Intent(UpcomingEventsActivity.this, UpcomingEventDetailActivity.class);
                Bundle bundle = new Bundle();
                // The row position is used directly as an index into events, so the list has to
                // match the one the adapter was built from. The cast throws ClassCastException
                // unless ComingEvent implements Parcelable.
                bundle.putParcelable("comingevent", (Parcelable) events.get(position));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        // 返回按钮
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If MainActivity is not running, it is started before this screen finishes, so
                // closing the list does not leave the app without its main screen.
                if (!MyApplication.isActivityRunning(MainActivity.class)) {
                    startActivity(new Intent(UpcomingEventsActivity.this, MainActivity.class));
                }
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // 点击返回的时候，如果主界面已经不在运行就启动主界面
        if (!MyApplication.isActivityRunning(MainActivity.class)) {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }

    @Override
    public void fillData() {
        loadEvents();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Offline, it uses the cache and never sends a request. Online, it signs the URL with the
     * current time and key and posts sort parameters encrypted with that key.
     */
    private void loadEvents() {
        if (!NetWorkUtils.isNetworkAvailable()) {
            // An empty default means nothing has been cached yet, and in that case the list stays
            // as it is.
            String json = preferences.getString("ComingEventList", "");
            if (!TextUtils.isEmpty(json)) {
                showEvents(json);
            }
            // The toast is shown even when cached events were just displayed.
            showToast(getResources().getString(R.string.check_network));
        } else {
            // Both the error and the success callbacks dismiss this dialog.
            LoadingDialog.show(context, false);
            // The timestamp is in whole seconds, and the same value goes into the signature and
            // into auth_tms.
            long tms = System.currentTimeMillis() / 1000;
            String key = NetConstantParams.getKey(context);

            // The signature input is the seconds followed by the key, so tms 100 with key "k"
            // gives "100k".
            String md5String = String.valueOf(tms) + key;
            String md5 = "";
            String did = NetConstantParams.getDid(context);
            try {
                // Keeps the 16 characters at indexes 8 to 23 of the digest string. If hashing
                // throws, md5 stays empty and the request is still sent.
                md5 = MD5Util.md5(md5String).substring(8, 24);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // md5 is appended right after activityIndexUrl, followed by the timestamp, the device
            // id and then the user id as query parameters.
            String url = NetConstantParams.activityIndexUrl + md5 + "&auth_tms=" + tms + "&auth_did=" + did;
            url = url + "&auth_uid=" + NetConstantParams.getUid(this);
            Map<String, Object> params = new HashMap<>();
            params.put("sort", "sort");
            params.put("sort_f", "0");

            PostRequest<String> postRequest = new PostRequest<>(url, String.class,
                    new OnVolleyResponseListener<String>() {
                        @Override
                        public void onError(VolleyError error) {
                            LoadingDialog.dismiss();
                            Log.e("getVerifyCodePost ", error.toString());

                            // Any Volley error, not only a missing connection, ends here.
                            showToast("很抱歉，没有找到网络！");
                        }

                        @Override
                        public void onSuccess(String response) {
                            LoadingDialog.dismiss();
                            Log.d("查看全部活动", response);

                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // Only rs_code 1000 counts as success. Any other code shows
                                // rs_msg. A parse or decrypt failure shows a toast, and the list
                                // keeps what it had.
                                int code = jsonObject.optInt("rs_code");
                                String msg = jsonObject.optString("rs_msg");
                                String details = jsonObject.optString("details");
                                if (code == 1000) {
                                    // details is decrypted with the same key that signed the URL.
                                    // The decrypted JSON is cached with a synchronous commit
                                    // before display, so the offline path can show it later.
                                    String json = AESUtil.getInstance().decrypt(key, details);
                                    preferences.edit().putString("ComingEventList", json).commit();
                                    Log.e("查看全部活动", json);
                                    showEvents(json);
                                } else {
                                    showToast(msg);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                showToast("数据加载失败，请稍后重试");
                            }
                        }
                    });
            // Automatic parsing is off, so onSuccess receives the raw string and parses it itself.
            postRequest.setAutoParse(false);

            // The sort parameters are encrypted with the same key used for the signature and for
            // decrypting the reply.
            postRequest.putEncryptedParams(key, params);
            VolleyManager.addRequest(postRequest, null);
        }
    }

    /**
     * The JSON must be an array. Any other text throws JSONException and shows the failure toast.
     * Gson maps each element to a ComingEvent, and a new adapter is set only when at least one
     * event was parsed.
     */
    private void showEvents(String json) {
        try {
            JSONArray array = new JSONArray(json);
            Gson gson = new Gson();
            events = gson.fromJson(array.toString(), new TypeToken<List<ComingEvent>>() {
            }.getType());
            if (events.size() > 0 && events != null) {
                ComingEventAdapter adapter = new ComingEventAdapter(context, events);
                eventsListView.setAdapter(adapter);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showToast("数据加载失败，请稍后重试");
        }
    }
}
