/*
 * Shows a list of partner institutions fetched by a signed, encrypted POST, and falls back to a
 * locally cached copy when the network is down. Lifecycle callbacks (loadData, onResume,
 * onHiddenChanged) and user actions (reload tap, pull to refresh, activity result) all lead to
 * refreshState or loadSortedData. These pick the sort parameters from LoanFragment.sortIndex and
 * call requestInstitutions. On success the decrypted detail is cached under "Institution", may
 * trigger a once-per-user pop-up, and is rendered by showInstitutions, which swaps a new list into
 * the shared adapter. loadData must pick the preference files before any request, because
 * requestInstitutions reads cachePrefs and userPrefs.
 */
package com.ixtetix.flashloanpre.main.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixtetix.flashloanpre.R;
import com.ixtetix.flashloanpre.base.BaseFragment;
import com.ixtetix.flashloanpre.main.activity.LoginActivity;
import com.ixtetix.flashloanpre.main.activity.OneYuanPayActivity;
import com.ixtetix.flashloanpre.main.activity.PartnerDetailsActivity;
import com.ixtetix.flashloanpre.main.adapter.PartnerAdapter;
import com.ixtetix.flashloanpre.main.bean.Institution;
import com.ixtetix.flashloanpre.net.NetConstantParams;
import com.ixtetix.flashloanpre.utils.AESUtil;
import com.ixtetix.flashloanpre.utils.LogUtil;
import com.ixtetix.flashloanpre.utils.MD5Util;
import com.ixtetix.flashloanpre.utils.NetWorkUtils;
import com.ixtetix.flashloanpre.utils.volley.OnVolleyResponseListener;
import com.ixtetix.flashloanpre.utils.volley.PostRequest;
import com.ixtetix.flashloanpre.utils.volley.VolleyManager;
import com.ixtetix.flashloanpre.view.CustomDialog;
import com.ixtetix.flashloanpre.view.LoadingDialog;
import com.ixtetix.flashloanpre.view.ptrloadmordview.PtrClassicFrameLayout;
import com.daldetec.loan.PPDLoanAgent;
import com.galsanex.sdk.GFDAgent;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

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
 * Implements OnClickListener only for the reload text, whose tap re-requests the list with the
 * current sort.
 */
public class MatchLoanFragment extends BaseFragment implements View.OnClickListener{
    /**
     * Static, so it is shared by every instance; it is set true once a view exists and is never
     * reset here.
     */
    public static boolean viewCreated = false;
    private TextView reloadText;//重新加载
    private RelativeLayout reloadLayout;
    private ListView institutionList;//机构列表
    private SharedPreferences cachePrefs, userPrefs;
    private PartnerAdapter adapter;
    /**
     * showInstitutions replaces this whole list, and the item click handler indexes it, so it must
     * stay the same list the adapter shows.
     */
    private List<Institution> institutions = new ArrayList<>();
    /**
     * Reused for every item click; the "name" entry is overwritten before each analytics event.
     */
    private HashMap<String, String> statsParams = new HashMap<>();

    /**
     * This value is taken when the fragment is built, and createView assigns it again from the
     * attached activity; the later code reads the reassigned value.
     */
    private Context context = MatchLoanFragment.this.getActivity();
    private static final String TAG = MatchLoanFragment.class.getSimpleName();
    private View lineView;//分割线
    private PtrClassicFrameLayout refreshLayout;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_loan_new, container, false);
        context = MatchLoanFragment.this.getActivity();

        reloadText = (TextView) view.findViewById(R.id.tv_reload);
        reloadLayout = (RelativeLayout)view.findViewById(R.id.rl_reload);
        institutionList = (ListView) view.findViewById(R.id.lv_other_institution);

        // An empty ViewStub header takes list position 0, so every item is shifted down by one,
        // which the click handler undoes with position - 1.
        institutionList.addHeaderView(new ViewStub(getActivity()));

        refreshLayout = (PtrClassicFrameLayout) view.findViewById(R.id.store_house_ptr_frame);
        // Keeps the pull header in view while the delayed reload runs.
        refreshLayout.setKeepHeaderWhenRefresh(true);

        lineView=(View) view.findViewById(R.id.view_line);
        return view;
    }

    @Override
    public void loadData() {
        // The adapter has to exist before any response arrives, because showInstitutions calls
        // adapter.setInstitutions without a null check.
        adapter=new PartnerAdapter(context, institutions);
        institutionList.setAdapter(adapter);
        // The package name picks the preference files, so each build keeps its own cache and user
        // data; an unknown package shares the files of com.ixtetix.flashloan.
        switch (context.getPackageName()) {
            case "com.ixtetix.flashloan":
                cachePrefs = context.getSharedPreferences("ShanDaiCache", Context.MODE_PRIVATE);
                userPrefs = context.getSharedPreferences("ShanDaiUser", Context.MODE_PRIVATE);
                break;
            case "com.ixtetix.flashloanpre":
                cachePrefs = context.getSharedPreferences("ShanDaiCachePre", Context.MODE_PRIVATE);
                userPrefs = context.getSharedPreferences("ShanDaiUserPre", Context.MODE_PRIVATE);
                break;
            case "com.ixtetix.flashloanhdk":
                cachePrefs = context.getSharedPreferences("ShanDaiCacheHDK", Context.MODE_PRIVATE);
                userPrefs = context.getSharedPreferences("ShanDaiUserHDK", Context.MODE_PRIVATE);
                break;
            case "com.ixtetix.flashloanljq":
                cachePrefs = context.getSharedPreferences("ShanDaiCacheLJQ", Context.MODE_PRIVATE);
                userPrefs = context.getSharedPreferences("ShanDaiUserLJQ", Context.MODE_PRIVATE);
                break;
            default:
                cachePrefs = context.getSharedPreferences("ShanDaiCache", Context.MODE_PRIVATE);
                userPrefs = context.getSharedPreferences("ShanDaiUser", Context.MODE_PRIVATE);

                break;
        }

        refreshState();
    }

    @Override
    public void initViews() {
        reloadText.setOnClickListener(this);
        institutionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracting one skips the header row; for example a tap on list position 1 opens
                // institutions.get(0).
                statsParams.put("name", "" + institutions.get(position - 1).getName());
                // Reports the tap as an analytics event, with the institution name as a parameter.
                MobclickAgent.onEvent(context, "10052", statsParams);
                Intent intent = new Intent(context, PartnerDetailsActivity.class);
                intent.putExtra("id", institutions.get(position - 1).getId());
                startActivity(intent);
            }
        });

        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Starts a refresh only when the list cannot scroll further up, so a pull in
                // mid-list scrolls instead.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Waits 1500 ms, then reloads with the current sort and closes the refresh header.
                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadSortedData();
                        refreshLayout.refreshComplete();
                    }
                }, 1500);
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Only reloadText registers this listener, so any click here means reload.
        loadSortedData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs while the fragment is hidden in its parent; a refresh then is
        // skipped, and onHiddenChanged does it once the fragment is shown.
        if (!isHidden()) {
            refreshState();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            refreshState();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode,data);
        // Request code 110 comes from showPayDialog's login step: a login that succeeds goes
        // straight on to the pay page. Any other successful result reloads the list with the
        // default "sort" order.
        if(Activity.RESULT_OK==resultCode){
            if (requestCode == 110) {
                Intent intent = new Intent(getActivity(), OneYuanPayActivity.class);
                intent.putExtra("url", NetConstantParams.oyuanNewIndexUrl);
                intent.putExtra("title", "一起变土豪");
                startActivity(intent);
            } else {
                Log.e(TAG, "重新匹配成功");
                requestInstitutions("sort", 0, 0, 0, 0, 0);
            }
        }
    }

    /**
     * Hides the divider when there is no user ("0" uid) or no matching value ("0"), then reloads
     * the list.
     */
    public void refreshState() {
        String uid = NetConstantParams.getUid(getActivity());
        String xd = NetConstantParams.getMatchingXd(getActivity());
        Log.e(TAG, uid + "---" + xd);
        if (NetConstantParams.getUid(getActivity()).equals("0") || NetConstantParams.getMatchingXd(getActivity()).equals("0")) {
            lineView.setVisibility(View.GONE);
        }else {
            lineView.setVisibility(View.VISIBLE);
        }
        loadSortedData();
    }


    public void loadSortedData() {
        // Maps the shared sort index to request parameters: 0 sends "sort", 1 sends "rate_sort"
        // with sort_f 1, 2 sends "limit_max", 3 sends "date_max", and any other index falls back
        // to "sort".
        switch (LoanFragment.sortIndex) {
            case 0:
                requestInstitutions("sort", 0, 0, 0, 0, 0);
                break;
            case 1:
                requestInstitutions("rate_sort", 1, 0, 0, 0, 0);
                break;
            case 2:
                requestInstitutions("limit_max", 0, 0, 0, 0, 0);
                break;
            case 3:
                requestInstitutions("date_max", 0, 0, 0, 0, 0);
                break;
            default:
                requestInstitutions("sort", 0, 0, 0, 0, 0);
                break;
        }
    }

    /**
     * Only mSort and mSort_f reach the request body. Nothing happens unless both this fragment and
     * its parent are visible, which also requires that a parent fragment exists.
     */
    public void requestInstitutions(String mSort, final int mSort_f, int tkt, int tkt_sk, int cs, int uml) {
        if (!isHidden() && !getParentFragment().isHidden()) {
            if (!NetWorkUtils.isNetworkAvailable()) {
                // When offline, the last cached response is rendered if there is one; otherwise
                // the reload layout is shown. The network toast appears in both cases.
                String instResponse = cachePrefs.getString("Institution", "");
                if (TextUtils.isEmpty(instResponse)) {
                    LoadingDialog.dismiss();
                    reloadLayout.setVisibility(View.VISIBLE);
                } else {
                    showInstitutions(instResponse);
                }
                showToast(getResources().getString(R.string.check_network));
            } else {
                LoadingDialog.dismiss();
                reloadLayout.setVisibility(View.GONE);

                // Seconds, not milliseconds, since the epoch; the same value goes into the hash
                // and into the auth_tms query parameter.
                final long timestamp = System.currentTimeMillis() / 1000;
                final String key = NetConstantParams.getKey(getActivity());

                // The key is never placed in the URL; only its MD5 mix with the timestamp is sent,
                // so checking it needs the same key.
                String sourceSign = timestamp + key;
                String did = NetConstantParams.getDid(getActivity());

                String authCode = "";//身份校验码 = MD5(auth_tms + key) 的第 8 到 24 个字符
                try {
                    authCode = MD5Util.md5(sourceSign).substring(8, 24);
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // The URL carries the auth code, timestamp and device id as query values;
                // newIndexUrl has to end where the auth code value begins.
                final String url = NetConstantParams.newIndexUrl + authCode + "&auth_tms=" + timestamp + "&auth_did=" + did;

                // These fields are encrypted with the same key by putEncryptedParams before the
                // request is queued.
                final Map<String, String> params = new HashMap<>();
                params.put("t", "9");
                params.put("sort", mSort);
                params.put("sort_f", mSort_f + "");

                params.put("pg_id", "0");

                params.put("uid", NetConstantParams.getUid(context) + "");

                Log.e(TAG, url);
                // The listener gets the raw body as a string, since auto parsing is turned off
                // below.
                PostRequest request = new PostRequest<>(url, String.class, new OnVolleyResponseListener<String>() {

                    @Override
                    public void onError(VolleyError volleyError) {
                        LoadingDialog.dismiss();
                        Log.e("volleyError", volleyError.toString());
                    }

                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int rs_code = jsonObject.optInt("rs_code");

                            final String rs_msg = jsonObject.optString("rs_msg");
                            final String details = jsonObject.optString("details");

                            // 1000 is the only success code. Its "details" field is AES text that
                            // is decrypted with the same key that was used for signing and for
                            // encrypting the body.
                            if (rs_code == 1000) {

                                String detail = AESUtil.getInstance().decrypt(key, details);

                                LogUtil.logLongMessage(TAG, detail);



                                JSONObject dataJson = new JSONObject(detail);

                                // The "other" block is optional: without it the list is still
                                // cached and shown.
                                JSONObject otherJson = dataJson.optJSONObject("other");
                                if (otherJson != null) {
                                    Gson gson = new Gson();
                                    SharedPreferences.Editor editor = cachePrefs.edit();
                                    userPrefs.edit();

                                    // The "share" object is stored as a JSON string under
                                    // "sharebean" for use elsewhere.
                                    JSONObject jsonObject1 = otherJson.optJSONObject("share");
                                    if (jsonObject1 != null) {
                                        editor.putString("sharebean", gson.toJson(jsonObject1));
                                        editor.commit();
                                    }

                                    JSONObject payJson = otherJson.optJSONObject("pop_box");

                                    // A pop-up is shown only when status is 1. Its type (1 or 2)
                                    // picks the dialog, and a per-user flag prevents repeats. For
                                    // example uid "42" stores "42" under "42isPopShare", so later
                                    // responses see the match and skip the type 1 dialog.
                                    if (payJson != null) {
                                        String uid = NetConstantParams.getUid(getActivity());
                                        int status = payJson.optInt("status");
                                        int type = payJson.optInt("type");
                                        String isPopShare = cachePrefs.getString(uid + "isPopShare", "");
                                        String isPopRegis = cachePrefs.getString(uid + "isPopRegis", "");
                                        // A missing user_status counts as 2. Status 2 allows both
                                        // dialog types, status 1 allows only type 2, and any other
                                        // status shows no pop-up.
                                        int userStatus = userPrefs.getInt("user_status", 2);

                                        switch (userStatus) {
                                            case 2:
                                                if (!isHidden() && !uid.equals("0")) {
                                                    if (status == 1) {
                                                        if (type == 1) {
                                                            if (!uid.equals(isPopShare)) {
                                                                editor.putString(uid + "isPopShare", uid);
                                                                showPayDialog(type);
                                                            }
                                                        } else if (type == 2) {
                                                            if (!uid.equals(isPopRegis)) {
                                                                editor.putString(uid + "isPopRegis", uid);
                                                                showPayDialog(type);
                                                            }
                                                        }
                                                        // Commits any flag written in either branch; it runs
                                                        // even when no dialog was shown.
                                                        editor.commit();
                                                    }
                                                }
                                                break;
                                            case 1:
                                                if (!isHidden() && !uid.equals("0")) {
                                                    if (status == 1) {
                                                        if (type == 2) {
                                                            if (!uid.equals(isPopRegis)) {
                                                                editor.putString(uid + "isPopRegis", uid);
                                                                showPayDialog(type);
                                                                editor.commit();
                                                            }
                                                        }
                                                    }
                                                }

                                                break;
                                        }


                                    }
                                }

                                // Saves the whole decrypted detail for the offline path in
                                // requestInstitutions, then renders it.
                                cachePrefs.edit().putString("Institution", detail).commit();

                                showInstitutions(detail);


                            } else {
                                // Any other code shows the server message with an exit prompt.
                                // Confirming clears all of cachePrefs, including the list cache
                                // and pop-up flags, and logs out of both SDK agents; userPrefs are
                                // left as they are.
                                LoadingDialog.dismiss();
                                AlertDialog.Builder exitBuilder = new AlertDialog.Builder(context);
                                exitBuilder.setTitle("提示").setMessage(rs_msg + "\n 确定退出吗？")
                                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                SharedPreferences.Editor editor = cachePrefs.edit();
                                                editor.clear();
                                                editor.commit();

                                                GFDAgent.getInstance().logout();//取消GFD SDK用户的登录状态

                                                PPDLoanAgent.getInstance().logout(context); //取消拍拍贷SDK用户的登录状态
                                            }
                                        });

                                exitBuilder.show();
                            }

                        } catch (Exception e) {
                            LoadingDialog.dismiss();
                            e.printStackTrace();
                        }
                    }
                });
                request.setAutoParse(false);
                LoadingDialog.show(context,false);
                request.putEncryptedParams(key, params);
                VolleyManager.addRequest(request, null);
            }
        }
    }
    /**
     * Expects a "data" object holding two arrays. "rest" is used when the matching value is "0"
     * and "marry" otherwise. If the chosen array is absent, the list shown does not change.
     */
    public void showInstitutions(String result) {
        LoadingDialog.show(context,false);
        JSONObject responseObject = null;
        try {
            responseObject = new JSONObject(result);
            JSONObject detailsObject = responseObject.optJSONObject("data");
            JSONArray array;
            List<Institution> institutionList;
            if (NetConstantParams.getMatchingXd(getActivity()).equals("0")) {
                array = detailsObject.optJSONArray("rest");
            } else {
                array = detailsObject.optJSONArray("marry");
            }
            if (array != null) {
                Gson gson = new Gson();
                institutionList = gson.fromJson(array.toString(), new TypeToken<List<Institution>>() {
                }.getType());
                // Reassigns the field so the click handler indexes the same list the adapter now
                // shows.
                institutions = institutionList;
                adapter.setInstitutions(institutions);
            }

            LoadingDialog.dismiss();
            System.out.println(TAG + "机构列表＝＝＝＝" + institutions.size());

            LoadingDialog.dismiss();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Shows the pop-up for the given type. Its button sends a user who is not logged in to login
     * with request code 110, which onActivityResult turns into the pay page. A logged-in user gets
     * an analytics event for the type and opens the pay page directly.
     */
    private void showPayDialog(final int type) {
        new CustomDialog(getActivity(), new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (NetConstantParams.getUid(getActivity()).equals("0")) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(intent, 110);
                } else {
                    if (type == 1) {
                        MobclickAgent.onEvent(getActivity(), "10061");
                    } else if (type == 2) {
                        MobclickAgent.onEvent(getActivity(), "10062");
                    }
                    Intent intent = new Intent(getActivity(), OneYuanPayActivity.class);
                    intent.putExtra("url", NetConstantParams.oyuanNewIndexUrl);
                    intent.putExtra("title", "一起变土豪");
                    startActivity(intent);
                }
            }
        }, type);
    }
}
