/*
 * Shows the recommended institutions from the server's data.recommend array in a pull-to-refresh
 * list, or a tip layout when that array is empty. It reuses OtherLoanFragment's layout, request
 * format, encryption and cache key, but has no banner and no reload layout. An empty ViewStub
 * header keeps list positions offset by one, so the shared position - 1 lookup works. loadData
 * sets the adapter and prefs, and initViews wires item clicks and pull-to-refresh. onResume and
 * pull-to-refresh go through refreshList, then fetchInstitutions, then parseInstitutions.
 * cachePrefs and partnerAdapter come only from loadData, so it must run before any fetch.
 */
package com.ixtetix.flashloanpre.main.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixtetix.flashloanpre.R;
import com.ixtetix.flashloanpre.base.BaseFragment;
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
import com.ixtetix.flashloanpre.view.LoadingDialog;
import com.ixtetix.flashloanpre.view.ptrloadmordview.PtrClassicFrameLayout;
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

public class RecommendLoanFragment extends BaseFragment {
    public static final String TAG = RecommendLoanFragment.class.getSimpleName();
    private SharedPreferences userPrefs;
    private SharedPreferences cachePrefs;
    /**
     * Static and shared by all instances; it is set once a view is created and never reset here.
     */
    public static boolean viewCreated;
    /**
     * Reassigned when a non-empty recommend array is parsed. An empty array keeps the previous
     * list.
     */
    private List<Institution> institutions = new ArrayList<>();//所有机构列表（推荐）
    private PartnerAdapter partnerAdapter;//机构合作的适配器
    private Context context;//context
    private RelativeLayout tipLayout;
    private ListView institutionList;
    private PtrClassicFrameLayout ptrFrame;//ptr框架
    private HashMap<String, String> eventParams = new HashMap<>();//统计事件参数
    private View lineView;//分割线View

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;

    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        View view = inflater.inflate(R.layout.fragment_loan_new, container, false);
        tipLayout = (RelativeLayout) view.findViewById(R.id.rl_tip);
        institutionList = (ListView) view.findViewById(R.id.lv_other_institution);
        // An empty ViewStub used as a header shifts institutions to start at list position 1,
        // matching the banner offset in OtherLoanFragment.
        ViewStub viewStub = new ViewStub(getActivity());
        institutionList.addHeaderView(viewStub);
        lineView = view.findViewById(R.id.view_line);
        ptrFrame = (PtrClassicFrameLayout) view.findViewById(R.id.store_house_ptr_frame);
        // Keeps the pull-down header visible while a refresh is in progress.
        ptrFrame.setKeepHeaderWhenRefresh(true);
        return view;
    }

    @Override
    public void loadData() {
        //初始化机构列表
        partnerAdapter = new PartnerAdapter(context, institutions);
        // Set after createView added the ViewStub header, so the header is part of the list.
        institutionList.setAdapter(partnerAdapter);
        // Same package-name mapping as OtherLoanFragment, so both read the one "Institution"
        // entry.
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
    }

    @Override
    public void initViews() {
        institutionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracts 1 so that the ViewStub header at position 0 is skipped.
                eventParams.put("name", "" + institutions.get(position - 1).getName());
                // Sends an analytics event whose "name" parameter is the tapped institution's
                // name.
                MobclickAgent.onEvent(context, "10052", eventParams);
                Intent intent = new Intent(context, PartnerDetailsActivity.class);
                intent.putExtra("id", institutions.get(position - 1).getId());
                startActivity(intent);
            }
        });

        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // After a 1500 ms delay, refreshList queues the request and refreshComplete
                // collapses the header without waiting for the response.
                ptrFrame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshList();
                        ptrFrame.refreshComplete();
                    }
                }, 1500);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the visible tab updates the divider and fetches on resume.
        if (!isHidden()) {
            if (NetConstantParams.getUid(context).equals("0")) {
                //用户未登陆
                lineView.setVisibility(View.GONE);
            } else {
                lineView.setVisibility(View.VISIBLE);
            }
            refreshList();
        }
    }

    public void refreshList() {
        // Same mapping as OtherLoanFragment: only index 1 sends "rate_sort" with sort_f 1, and
        // unknown indexes fall back to "sort".
        switch (LoanFragment.sortIndex) {
            case 0:
                fetchInstitutions("sort", 0, 0, 0, 0, 0);
                break;
            case 1:
                fetchInstitutions("rate_sort", 1, 0, 0, 0, 0);
                break;
            case 2:
                fetchInstitutions("limit_max", 0, 0, 0, 0, 0);
                break;
            case 3:
                fetchInstitutions("date_max", 0, 0, 0, 0, 0);
                break;
            default:
                fetchInstitutions("sort", 0, 0, 0, 0, 0);
                break;
        }
    }

    /**
     * 加载数据
     *
     * @param sortTag   排序字段
     * @param sortFlag  排序方式
     * @param gps_x     未使用
     * @param gps_y     未使用
     * @param addrCodeX 未使用
     * @param addrCodeY 未使用
     */
    public void fetchInstitutions(String sortTag, int sortFlag,
                                  int gps_x, int gps_y, int addrCodeX, int addrCodeY) {
        // Skips the request while this fragment or its parent is hidden.
        if (isHidden() || getParentFragment().isHidden()) {
            return;//fragment或其父fragment不可见，不发送请求
        }
        Log.e(TAG, TAG);
        //没有网络
        if (!NetWorkUtils.isNetworkAvailable()) {
            // Offline, this reads the decrypted string last stored by either fragment.
            final String userJsonStr = cachePrefs.getString("Institution", "");
            if (TextUtils.isEmpty(userJsonStr)) {

                // This fragment has no reload layout, so an empty cache leaves the list as it was.
                LoadingDialog.dismiss();

            } else {
                parseInstitutions(userJsonStr);
            }
            // The network warning is shown even when cached data was parsed.
            showSubmittedDialog(getResources().getString(R.string.check_network));

        } else {
            LoadingDialog.dismiss();
            // Unix time in seconds, sent as auth_tms and part of the hashed string.
            long auth_tms = System.currentTimeMillis() / 1000;
            final String key = NetConstantParams.getKey(context);
            String auth_key = auth_tms + key;
            //获取did
            String auth__did = NetConstantParams.getDid(context);
            //由auth_key的MD5截取的secretKey
            String secretKey = "";
            try {
                // Keeps the 16 characters at indices 8 to 23 of the digest. If hashing throws,
                // secretKey stays empty.
                secretKey = MD5Util.md5(auth_key).substring(8, 24);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Same URL shape as OtherLoanFragment: secretKey directly after newIndexUrl, then
            // auth_tms and auth_did.
            final String url = NetConstantParams.newIndexUrl + secretKey + "&auth_tms=" + auth_tms + "&auth_did=" + auth__did;
            Map<String, String> params = new HashMap<>();
            params.put("t", 9 + "");//type
            params.put("sort", sortTag);
            params.put("sort_f", sortFlag + "");
            // Only the first page is requested.
            params.put("pg_id", 0 + "");//获取第几页
            params.put("uid", NetConstantParams.getUid(context) + "");

            Log.e(TAG, NetConstantParams.newIndexUrl);

            PostRequest<String> stringRequest = new PostRequest<String>(url, String.class, new OnVolleyResponseListener<String>() {

                @Override
                public void onError(VolleyError error) {
                    LoadingDialog.dismiss();
                    Log.e("volleyError", error.toString());
                }

                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject jo = new JSONObject(response);
                        // A missing rs_code reads as 0 and takes the default branch.
                        int rs_code = jo.optInt("rs_code");
                        String rs_msg = jo.optString("rs_msg");
                        String details = jo.optString("details");
                        switch (rs_code) {
                            case 1000:

                                // Decrypted with the same key that encrypts the params below.
                                // Codes other than 1000 only dismiss the loading dialog.
                                String dataStr = AESUtil.getInstance().decrypt(key, details);
                                LogUtil.logLongMessage(TAG, dataStr);
                                // Overwrites the shared cache entry, so OtherLoanFragment's
                                // offline path sees this response too.
                                cachePrefs.edit().putString("Institution", dataStr).commit();
                                //解析
                                parseInstitutions(dataStr);
                                break;
                            default:
                                LoadingDialog.dismiss();
                                break;
                        }
                    } catch (Exception e) {
                        // Catches decryption and JSON failures; the dialog is dismissed and the
                        // list keeps its old contents.
                        LoadingDialog.dismiss();
                        e.printStackTrace();
                    }
                }
            });
            stringRequest.setAutoParse(false);
            // Shown before the request is queued; dismissed in onError, in parseInstitutions, or
            // when the response is unusable.
            LoadingDialog.show(context, false);
            // The params are encrypted with the same key used for decryption in onSuccess.
            stringRequest.putEncryptedParams(key, params);
            VolleyManager.addRequest(stringRequest, null);
        }
    }

    /**
     * 解析推荐机构并更新
     *
     * @param dataStr 解密后的数据
     */
    public void parseInstitutions(String dataStr) {
        // Shown here as well because the offline path calls this method without a prior show.
        LoadingDialog.show(context, false);
        try {
            JSONObject dataObj = new JSONObject(dataStr);
            JSONObject dataObjData = dataObj.optJSONObject("data");
            JSONArray dataArray = dataObjData.optJSONArray("recommend");
            // A missing "recommend" array changes neither the views nor the adapter.
            if (dataArray != null) {
                // A non-empty array shows the list and hides the tip. An empty one hides the list
                // and shows the tip, while the adapter keeps its old items.
                if (dataArray.length() > 0) {
                    institutionList.setVisibility(View.VISIBLE);
                    tipLayout.setVisibility(View.GONE);
                    Gson gson = new Gson();
                    institutions = gson.fromJson(dataArray.toString(), new TypeToken<List<Institution>>() {
                    }.getType());
                    // The adapter and the field share the new list, so click positions match what
                    // is displayed.
                    partnerAdapter.setInstitutions(institutions);
                    LoadingDialog.dismiss();
                } else {
                    institutionList.setVisibility(View.GONE);
                    tipLayout.setVisibility(View.VISIBLE);
                }
            }
            System.out.println(TAG + "机构列表＝＝＝＝" + institutions.size());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs on every path that reaches here, including JSONException, so the dialog is closed
        // after parsing.
        LoadingDialog.dismiss();
    }
}
