/*
 * Shows the "other" institutions from the server's data.rest array in a pull-to-refresh list, with
 * an auto-scrolling banner as the list header. createView builds the views and the banner.
 * loadData picks the preference files and attaches the header and adapter. initViews wires banner
 * clicks, item clicks and pull-to-refresh. onResume, pull-to-refresh and the reload text all call
 * refreshList, which turns LoanFragment.sortIndex into sort parameters for fetchInstitutions. That
 * method either reads the cached "Institution" string when offline or sends an encrypted POST,
 * caches the decrypted reply, and feeds parseInstitutions and the banner. cachePrefs and
 * partnerAdapter are only assigned in loadData, so it must run before any fetch or parse.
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixtetix.flashloanpre.R;
import com.ixtetix.flashloanpre.base.BaseFragment;
import com.ixtetix.flashloanpre.main.activity.H5WebActivity;
import com.ixtetix.flashloanpre.main.activity.PartnerDetailsActivity;
import com.ixtetix.flashloanpre.main.adapter.PartnerAdapter;
import com.ixtetix.flashloanpre.main.bean.BanerBean;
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
import com.ixtetix.flashloanpre.view.convenientbanner.ConvenientBanner;
import com.ixtetix.flashloanpre.view.convenientbanner.holder.CBViewHolderCreator;
import com.ixtetix.flashloanpre.view.convenientbanner.listener.OnItemClickListener;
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

public class OtherLoanFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = OtherLoanFragment.class.getSimpleName();//fragment的TAG


    private SharedPreferences userPrefs;
    private SharedPreferences cachePrefs;
    /**
     * Static, so every instance of this class shares it; it is set once a view is created and is
     * never reset here.
     */
    public static boolean viewCreated;
    private ConvenientBanner banner;//顶部广告banner控件
    /**
     * Replaced by each successful response that has a non-empty banner_list. The banner click
     * handler indexes it by page position, so its order must match bannerImages.
     */
    private List<BanerBean> banners = new ArrayList<>();//广告列表
    /**
     * The banner gets this list object in createView. After that it is only cleared and refilled
     * in place, followed by banner.notifyDataSetChanged().
     */
    private List<String> bannerImages = new ArrayList<>();//广告图片对应的url列表

    /**
     * Reassigned by parseInstitutions. The item click handler reads it at position - 1 because the
     * banner header takes list position 0.
     */
    private List<Institution> institutions = new ArrayList<>();//所有机构列表（其他）
    private PartnerAdapter partnerAdapter;//机构合作的适配器
    private Context context;//context
    private RelativeLayout tipLayout;
    private ListView institutionList;
    private TextView reloadText;//重新加载文字
    private RelativeLayout reloadLayout;//重新加载布局
    private PtrClassicFrameLayout ptrFrame;//ptr框架
    /**
     * Reused across clicks; each click overwrites the "name" entry before the event is sent.
     */
    private HashMap<String, String> eventParams = new HashMap<>();//统计事件参数
    private View lineView;//分割线View

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set after BaseFragment's onViewCreated has run.
        viewCreated = true;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        View view = inflater.inflate(R.layout.fragment_loan_new, container, false);
        tipLayout = (RelativeLayout) view.findViewById(R.id.rl_tip);
        tipLayout.setVisibility(View.GONE);
        reloadText = (TextView) view.findViewById(R.id.tv_reload);
        reloadLayout = (RelativeLayout) view.findViewById(R.id.rl_reload);
        institutionList = (ListView) view.findViewById(R.id.lv_other_institution);
        institutionList.setVisibility(View.VISIBLE);
        lineView = view.findViewById(R.id.view_line);
        ptrFrame = (PtrClassicFrameLayout) view.findViewById(R.id.store_house_ptr_frame);
        // Keeps the pull-down header visible while a refresh is in progress.
        ptrFrame.setKeepHeaderWhenRefresh(true);

        //初始化顶部广告栏
        banner = new ConvenientBanner(getActivity());
        // bannerImages is still empty here; pages appear once a response refills it and calls
        // notifyDataSetChanged.
        banner.setPages(new CBViewHolderCreator() {
            @Override
            public Object createHolder() {
                return new NetworkImageHolderView();
            }
        }, bannerImages)
                .setPageIndicator(new int[]{R.mipmap.thumb_normal, R.mipmap.thumb_highlight});
        banner.setParentView(ptrFrame);


        return view;
    }

    @Override
    public void loadData() {
        // Each package name gets its own cache and user prefs files. An unknown package falls back
        // to the same files as "com.ixtetix.flashloan". RecommendLoanFragment picks identical
        // names, so both fragments share one "Institution" cache entry.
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
        //添加banner作为表头
        institutionList.addHeaderView(banner);
        //初始化机构合作的adapter
        partnerAdapter = new PartnerAdapter(context, institutions);
        // The banner header was added just before this call, which shifts every institution down
        // by one list position.
        institutionList.setAdapter(partnerAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment neither starts the banner nor fetches, so only the visible tab sends a
        // request on resume.
        if (!isHidden()) {
            banner.startTurning(3000);//自动滚动的间隔时间
            Log.e("onResume", TAG);
            if (NetConstantParams.getUid(context).equals("0")) {
                //用户未登陆
                lineView.setVisibility(View.GONE);
            } else {
                lineView.setVisibility(View.VISIBLE);
            }
            // Every resume sends a new request, or reads the cache when offline.
            refreshList();
        }
    }

    /**
     * 刷新列表
     */
    public void refreshList() {
        // Only sortIndex 1 sends sort_f 1, with "rate_sort". Indexes 0, 2 and 3 send "sort",
        // "limit_max" and "date_max" with sort_f 0. Any other value falls back to the same call as
        // index 0. The last four arguments are always 0.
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

    @Override
    public void initViews() {
        // A tap on the reload text goes to onClick, which retries the fetch with the current sort.
        reloadText.setOnClickListener(this);
        //设置广告点击事件监听
        banner.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(int position) {
                // position is the banner page index in banners. A banner with an empty detail_url
                // does nothing when tapped.
                if (!TextUtils.isEmpty(banners.get(position).getDetail_url())) {
                    Intent intent = new Intent(getActivity(), H5WebActivity.class);
                    intent.putExtra("title", banners.get(position).getTitle());
                    intent.putExtra("url", banners.get(position).getDetail_url());
                    startActivity(intent);
                }
            }
        });
        //设置下拉刷新的事件监听
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A refresh is only allowed when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // After a 1000 ms delay, refreshList queues the request and refreshComplete
                // collapses the header at once. The header does not wait for the response.
                ptrFrame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshList();
                        ptrFrame.refreshComplete();
                    }
                }, 1000);
            }
        });

        institutionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracts 1 so that the list position of the banner header (0) is skipped. For
                // example, the first institution is at position 1 and maps to index 0.
                eventParams.put("name", "" + institutions.get(position - 1).getName());
                // Sends an analytics event whose "name" parameter is the tapped institution's
                // name.
                MobclickAgent.onEvent(context, "10052", eventParams);
                Intent intent = new Intent(context, PartnerDetailsActivity.class);
                // The details screen gets only the institution id.
                intent.putExtra("id", institutions.get(position - 1).getId());
                startActivity(intent);
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Only reloadText registers this listener here, so every click means "retry".
        refreshList();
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
        if (isHidden() || getParentFragment().isHidden()) {
            return;//fragment或其父fragment不可见，不发送请求
        } else {
            Log.e(TAG, TAG + TAG);
        }
        //没有网络
        if (!NetWorkUtils.isNetworkAvailable()) {
            //加载用户缓存的Institution 数据
            String InstitutionJsonStr = cachePrefs.getString("Institution", "");
            //缓存为空
            if (TextUtils.isEmpty(InstitutionJsonStr)) {
                // No request is made offline, so the dialog is closed and the reload layout is the
                // only content shown.
                LoadingDialog.dismiss();
                //显示重新加载控件
                reloadLayout.setVisibility(View.VISIBLE);
            } else {
                // parseInstitutions shows and dismisses the loading dialog itself.
                parseInstitutions(InstitutionJsonStr);

            }
            // The network warning is shown in both offline branches, even when cached data was
            // loaded.
            showSubmittedDialog(getResources().getString(R.string.check_network));

        } else {
            LoadingDialog.dismiss();
            //隐藏重新加载控件
            reloadLayout.setVisibility(View.GONE);
            //有网络
            long auth_tms = System.currentTimeMillis() / 1000;
            final String key = NetConstantParams.getKey(context);
            // Plain string concatenation. For example, auth_tms 12345 and key "abc" give
            // "12345abc".
            String auth_key = auth_tms + key;
            //获取did
            String auth__did = NetConstantParams.getDid(context);
            //由auth_key的MD5截取的secretKey
            String secretKey = "";
            try {
                // Keeps the 16 characters at indices 8 to 23 of the digest string. If hashing
                // throws, secretKey stays empty and the URL is built without it.
                secretKey = MD5Util.md5(auth_key).substring(8, 24);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // secretKey is appended directly to newIndexUrl, then auth_tms and auth_did are added
            // as query parameters.
            final String url = NetConstantParams.newIndexUrl + secretKey + "&auth_tms=" + auth_tms + "&auth_did=" + auth__did;
            Map<String, String> params = new HashMap<>();
            params.put("t", 9 + "");//type
            params.put("sort", sortTag);
            params.put("sort_f", sortFlag + "");
            // Only the first page is ever requested.
            params.put("pg_id", "0");//获取第几页
            params.put("uid", NetConstantParams.getUid(context) + "");

            Log.e(TAG, NetConstantParams.newIndexUrl);

            // Volley delivers these callbacks after the request queued below completes.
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
                        // optInt returns 0 when rs_code is missing, so such a response takes the
                        // default branch.
                        int rs_code = jo.optInt("rs_code");
                        String rs_msg = jo.optString("rs_msg");
                        String details = jo.optString("details");
                        switch (rs_code) {
                            // Only rs_code 1000 is acted on; any other code only dismisses the
                            // loading dialog.
                            case 1000:

                                // Uses the same key that encrypts the request params below.
                                String dataStr = AESUtil.getInstance().decrypt(key, details);
                                LogUtil.logLongMessage(TAG, dataStr);
                                // commit() writes synchronously, so the offline path later reads
                                // this exact decrypted string.
                                cachePrefs.edit().putString("Institution", dataStr).commit();
                                //解析
                                parseInstitutions(dataStr);
                                //解析广告
                                JSONObject dataObj = new JSONObject(dataStr);
                                // banner_list sits at the top level of the decrypted JSON, while
                                // institutions sit under data.rest.
                                JSONArray dataArray = dataObj.optJSONArray("banner_list");
                                // An empty banner_list leaves the previous banners and images
                                // unchanged.
                                if (dataArray.length() > 0) {
                                    Gson gson = new Gson();
                                    banners = gson.fromJson(dataArray.toString(), new TypeToken<List<BanerBean>>() {
                                    }.getType());
                                    bannerImages.clear();
                                    //大于一条的时候无限轮播
                                    if (banners.size() > 1) {
                                        for (int i = 0; i < banners.size(); i++) {
                                            bannerImages.add(banners.get(i).getImg_url());
                                        }
                                        banner.notifyDataSetChanged();
                                        banner.setCanLoop(true);
                                    } else {//一条数据的时候只显示一条广告
                                        bannerImages.add(banners.get(0).getImg_url());
                                        banner.notifyDataSetChanged();
                                        banner.setCanLoop(false);
                                    }
                                }
                                break;
                            default:
                                LoadingDialog.dismiss();
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LoadingDialog.dismiss();
                    }
                }
            });
            stringRequest.setAutoParse(false);
            // The dialog is shown before the request is queued. It is dismissed in onError, in
            // parseInstitutions, or when the response cannot be used.
            LoadingDialog.show(context, false);
            // The params are encrypted with the same key that decrypts the response.
            stringRequest.putEncryptedParams(key, params);
            VolleyManager.addRequest(stringRequest, null);
        }
    }

    /**
     * 解析所有机构并更新
     *
     * @param dataStr 解密后的数据
     */
    public void parseInstitutions(String dataStr) {
        // Shown again here because the offline path calls this method without a prior show.
        LoadingDialog.show(context, false);
        try {
            JSONObject dataObj = new JSONObject(dataStr);
            JSONObject dataObjData = dataObj.optJSONObject("data");
            // A missing "data" object or "rest" array leaves institutions and the adapter
            // unchanged.
            JSONArray dataArray = dataObjData == null ? null : dataObjData.optJSONArray("rest");
            if (dataArray != null) {
                Gson gson = new Gson();
                institutions = gson.fromJson(dataArray.toString(), new TypeToken<List<Institution>>() {
                }.getType());
                // The adapter and the institutions field now hold the same new list, so click
                // positions map onto what is displayed.
                partnerAdapter.setInstitutions(institutions);
            }
            LoadingDialog.dismiss();
            System.out.println(TAG + "机构列表＝＝＝＝" + institutions.size());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs on both the success path and the JSONException path, so the dialog never stays open
        // after parsing.
        LoadingDialog.dismiss();

    }

}
