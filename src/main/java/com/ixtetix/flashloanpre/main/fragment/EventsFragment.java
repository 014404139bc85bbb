/*
 * Drives a tab screen that combines a share/payment header, a horizontal gallery of upcoming
 * events and a paged news list, all fed by signed, AES-encrypted POST requests. createView
 * inflates the layout and three header views, initViews picks the preference files by package
 * name, and loadData wires adapters and listeners before the first fetches. Each request signs the
 * current second with the key from NetConstantParams, and each response is decrypted with that
 * same key when rs_code is 1000. Event and first-page news results are cached in cachePreferences
 * so the offline branches can show them. Pull-to-refresh and load-more move pageIndex and
 * isLoadingMore, which decide which page is asked for and whether results replace or extend the
 * list.
 */
package com.ixtetix.flashloanpre.main.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixtetix.flashloanpre.R;
import com.ixtetix.flashloanpre.base.BaseFragment;
import com.ixtetix.flashloanpre.main.activity.LoginActivity;
import com.ixtetix.flashloanpre.main.activity.NewsDetailActivity;
import com.ixtetix.flashloanpre.main.activity.OneYuanPayActivity;
import com.ixtetix.flashloanpre.main.activity.UpcomingEventDetailActivity;
import com.ixtetix.flashloanpre.main.activity.UpcomingEventsActivity;
import com.ixtetix.flashloanpre.main.adapter.GalleryAdapter;
import com.ixtetix.flashloanpre.main.adapter.NewsAdapter;
import com.ixtetix.flashloanpre.main.bean.ComingEvent;
import com.ixtetix.flashloanpre.main.bean.News;
import com.ixtetix.flashloanpre.main.bean.ShareBean;
import com.ixtetix.flashloanpre.net.NetConstantParams;
import com.ixtetix.flashloanpre.utils.AESUtil;
import com.ixtetix.flashloanpre.utils.MD5Util;
import com.ixtetix.flashloanpre.utils.NetWorkUtils;
import com.ixtetix.flashloanpre.utils.volley.OnVolleyResponseListener;
import com.ixtetix.flashloanpre.utils.volley.PostRequest;
import com.ixtetix.flashloanpre.utils.volley.VolleyManager;
import com.ixtetix.flashloanpre.view.LoadingDialog;
import com.ixtetix.flashloanpre.view.SharePopupWindow;
import com.ixtetix.flashloanpre.view.ptrloadmordview.XListView;
import com.mob.tools.utils.UIHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides the list gestures and header clicks, the share callbacks from PlatformActionListener are
 * turned into Messages and routed back to this class's handleMessage through UIHandler.
 */
public class EventsFragment extends BaseFragment implements Handler.Callback, View.OnClickListener, PlatformActionListener, XListView.IXListViewListener {

    private static final String logTag = EventsFragment.class.getSimpleName();

    /**
     * Built in loadShareInfo only when the share block's type is 1; until then it stays null.
     */
    private ShareBean shareBean;
    private ImageView backImage;
    private TextView titleText, partakeText, allEventsText;
    private RelativeLayout mainLayout, shareLayout;
    /**
     * The three head views are inflated without a parent in createView and become header rows of
     * newsListView in loadData.
     */
    private View headFirstView, headSecondView, headThirdView, viewDivider, viewLine;

    private RecyclerView horizontalRecycler;
    /**
     * Read by the gallery click listener by position; parseComingEvents swaps in a new list when
     * it gets a non-empty result.
     */
    private List<ComingEvent> comingEvents = new ArrayList<>();
    private GalleryAdapter galleryAdapter;

    private Button onePayButton, shareButton;
    // 新闻
    private XListView newsListView;
    /**
     * Holds the most recent page returned by loadNews.
     */
    private List<News> fetchedNews = new ArrayList<>();
    /**
     * Given to NewsAdapter at creation; load-more appends to it and the row click listener indexes
     * into it.
     */
    private List<News> newsList = new ArrayList<>();
    private ArrayList<News> newsBuffer = new ArrayList<>();

    private NewsAdapter newsAdapter;
    private Handler handler;

    /**
     * indexPreferences stores the "indexFragment" value; cachePreferences stores the decrypted
     * events JSON under "ComingEvent" and the first news page under "NewsListCache".
     */
    private SharedPreferences indexPreferences, cachePreferences;

    private SharePopupWindow sharePopupWindow;

    /**
     * Page number sent by the next non-refresh loadNews call; it grows by one after each
     * successful non-refresh page.
     */
    private int pageIndex = 0;
    private static int sIndex = 0;

    private String userId;
    /**
     * Chooses between appending and replacing in loadNews; only onLoadMore sets it to true, while
     * loadData, onResume, onHiddenChanged and a refresh clear it.
     */
    private boolean isLoadingMore;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_events, container, false);
        // The head views' child widgets are found through each head view's own findViewById, since
        // they are not yet part of the fragment's hierarchy.
        headFirstView = getActivity().getLayoutInflater().inflate(R.layout.fragment_event_head_first, null);
        headSecondView = getActivity().getLayoutInflater().inflate(R.layout.fragment_event_head_second, null);
        headThirdView = getActivity().getLayoutInflater().inflate(R.layout.fragment_event_head_third, null);
        backImage = (ImageView) inflate.findViewById(R.id.title_back_iv);
        mainLayout = (RelativeLayout) inflate.findViewById(R.id.main);
        titleText = (TextView) inflate.findViewById(R.id.title_tv);
        viewDivider = inflate.findViewById(R.id.view);
        horizontalRecycler = (RecyclerView) headSecondView.findViewById(R.id.recyclerview_horizontal);
        allEventsText = (TextView) headSecondView.findViewById(R.id.tv_all_events);
        newsListView = (XListView) inflate.findViewById(R.id.lv_news);
        onePayButton = (Button) headFirstView.findViewById(R.id.btn_one_pay);
        partakeText = (TextView) headFirstView.findViewById(R.id.tv_partake);
        shareButton = (Button) headFirstView.findViewById(R.id.btn_share);
        viewLine = headFirstView.findViewById(R.id.viewline);
        shareLayout = (RelativeLayout) headFirstView.findViewById(R.id.rl_share);
        return inflate;
    }

    @Override
    public void initViews() {
        // each app flavour keeps its own preference files
        switch (getActivity().getPackageName()) {
            case "com.ixtetix.flashloan": {
                indexPreferences = getActivity().getSharedPreferences("changeIndex", Context.MODE_PRIVATE);
                cachePreferences = getActivity().getSharedPreferences("ShanDaiCache", Context.MODE_PRIVATE);
                viewLine.setVisibility(View.VISIBLE);
                shareLayout.setVisibility(View.VISIBLE);
            }
            break;
            case "com.ixtetix.flashloanpre": {
                indexPreferences = getActivity().getSharedPreferences("changeIndexPre", Context.MODE_PRIVATE);
                cachePreferences = getActivity().getSharedPreferences("ShanDaiCachePre", Context.MODE_PRIVATE);
            }
            break;
            case "com.ixtetix.flashloanhdk": {
                indexPreferences = getActivity().getSharedPreferences("changeIndexHDK", Context.MODE_PRIVATE);
                cachePreferences = getActivity().getSharedPreferences("ShanDaiCacheHDK", Context.MODE_PRIVATE);
            }
            break;
            case "com.ixtetix.flashloanljq": {
                indexPreferences = getActivity().getSharedPreferences("changeIndexLJQ", Context.MODE_PRIVATE);
                cachePreferences = getActivity().getSharedPreferences("ShanDaiCacheLJQ", Context.MODE_PRIVATE);
            }
            break;
            // An unknown package falls back to the same files as com.ixtetix.flashloan but keeps
            // the share row hidden. Only com.ixtetix.flashloan shows viewLine and shareLayout.
            default: {
                indexPreferences = getActivity().getSharedPreferences("changeIndex", Context.MODE_PRIVATE);
                cachePreferences = getActivity().getSharedPreferences("ShanDaiCache", Context.MODE_PRIVATE);
            }
            break;
        }
        // ShareSDK must be initialised before any share platform reports back through the listener
        // methods below.
        ShareSDK.initSDK(getActivity());
        backImage.setVisibility(View.GONE);
        titleText.setText("好事");
    }

    @Override
    public void loadData() {
        horizontalRecycler.setFocusable(false);
        // The false flag makes the first header unselectable; headers are added before setAdapter,
        // which older ListView versions require.
        newsListView.addHeaderView(headFirstView, null, false);
        newsListView.addHeaderView(headSecondView);
        newsListView.addHeaderView(headThirdView);
        // Enabling both gestures is what lets the list call onRefresh and onLoadMore.
        newsListView.setPullLoadEnable(true);
        newsListView.setPullRefreshEnable(true);
        onePayButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        allEventsText.setOnClickListener(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        horizontalRecycler.setLayoutManager(linearLayoutManager);
        // The adapter starts on the same list object as comingEvents; later lists reach it through
        // updateEvents.
        galleryAdapter = new GalleryAdapter(getActivity(), comingEvents);
        horizontalRecycler.setAdapter(galleryAdapter);
        galleryAdapter.setOnItemClickListener(new GalleryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                MobclickAgent.onEvent(getActivity(), "10047");
                Intent intent = new Intent(getActivity(), UpcomingEventDetailActivity.class);
                Bundle bundle = new Bundle();
                // Reads the field at click time, so it follows whatever list parseComingEvents
                // last assigned.
                bundle.putParcelable("comingevent", comingEvents.get(position));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // newsList
        newsAdapter = new NewsAdapter(getActivity(), newsList);
        newsListView.setAdapter(newsAdapter);
        newsListView.setXListViewListener(this);
        // Created here on the calling thread; onRefresh and onLoadMore post their delayed work to
        // it, so they depend on loadData having run.
        handler = new Handler();

        newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the first four rows are the list's header views
                if (position > 3) {
                    Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
                    // Row 4 maps to newsList index 0, row 5 to index 1, and so on.
                    News news = newsList.get(position - 4);
                    // The click count is kept as a string: "12" is parsed, incremented and stored
                    // back as "13" before the item is put in the Bundle; a non-numeric value
                    // throws NumberFormatException.
                    news.setClick_num(Integer.parseInt(news.getClick_num()) + 1 + "");
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("news", newsList.get(position - 4));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
        // First fetch: share info, events, then news page pageIndex (0 at this point) without the
        // refresh path.
        isLoadingMore = false;
        loadShareInfo();
        loadComingEvents();
        loadNews(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the tab resumes it records index 0 and reloads events and share info; news is
        // only redrawn, for example to show click counts raised by the row listener.
        indexPreferences.edit().putInt("indexFragment", 0).commit();
        isLoadingMore = false;
        loadComingEvents();
        loadShareInfo();
        newsAdapter.notifyDataSetChanged();

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs the same reload as onResume when the fragment is shown again after being hidden.
        if (!hidden) {
            indexPreferences.edit().putInt("indexFragment", 0).commit();
            isLoadingMore = false;
            loadComingEvents();
            loadShareInfo();
            newsAdapter.notifyDataSetChanged();
        }
    }

    private void loadShareInfo() {
        // Seconds since the epoch; the same value goes into the signature and the auth_tms
        // parameter.
        long auth_tms = System.currentTimeMillis() / 1000;
        final String key = NetConstantParams.getKey(getActivity());
        String sign_src = auth_tms + key;
        String auth_did = NetConstantParams.getDid(getActivity());
        String sign = "";
        try {
            // The signature is characters 8 to 23 of the MD5 result of timestamp plus key; for
            // auth_tms 100 the source string is "100" followed by the key. If MD5 fails, sign
            // stays empty and the request is still sent.
            sign = MD5Util.md5(sign_src).substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The signature follows the base URL directly, then timestamp, device id and user id as
        // query parameters.
        final String url = NetConstantParams.articleOtherUrl + sign + "&auth_tms=" + auth_tms + "&auth_did=" + auth_did + "&auth_uid=" + NetConstantParams.getUid(getActivity());
        final Map<String, Object> params = new HashMap<>();
        // The body has a single fixed entry, encrypted with the same key by putEncryptedParams.
        params.put("temp", "temp");
        PostRequest postRequest = new PostRequest<String>(url, String.class, new OnVolleyResponseListener<String>() {

            @Override
            public void onError(VolleyError volleyError) {
                Log.e("getNewsList ", volleyError.toString());
                Toast.makeText(getActivity(), "很抱歉，请稍后再试！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String response) {
                Log.d("一元还息人数和分享", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int rs = jsonObject.optInt("rs_code");
                    String rs_msg = jsonObject.optString("rs_msg");
                    String details = jsonObject.optString("details");
                    // Only rs_code 1000 leads to decrypting details; any other code shows rs_msg
                    // as a toast.
                    if (rs == 1000) {
                        String info = AESUtil.getInstance().decrypt(key, details);
                        Log.e("一元还息人数和分享", info);
                        JSONObject json = new JSONObject(info);
                        JSONObject shareJson = json.optJSONObject("share");
                        JSONObject yuanJson = json.optJSONObject("yuan");
                        if (shareJson != null) {
                            int type = shareJson.optInt("type");
                            // A share type other than 1 makes the button unclickable and leaves
                            // shareBean unchanged.
                            if (type != 1) {
                                shareButton.setClickable(false);
                            } else {
                                shareButton.setClickable(true);
                                shareBean = new ShareBean();
                                shareBean.setImageUrl(shareJson.optString("share_img"));
                                shareBean.setText(shareJson.optString("introduce"));
                                shareBean.setTitle(shareJson.optString("title"));
                                shareBean.setUrl(shareJson.optString("jump_url"));

                            }
                        }
                        if (yuanJson != null) {
                            // For partake_no 25 the text becomes "25人参与"; a missing number shows
                            // 0.
                            partakeText.setText(yuanJson.optInt("partake_no") + "人参与");
                        }

                    } else {
                        showToast(rs_msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // With auto parsing off, the raw response string reaches onSuccess for manual JSON and AES
        // handling.
        postRequest.setAutoParse(false);
        postRequest.putEncryptedParams(key, params);
        VolleyManager.addRequest(postRequest, null);
    }

    private void loadComingEvents() {
        // Offline, the last saved events JSON is shown if there is one, and the network toast
        // appears either way.
        if (!NetWorkUtils.isNetworkAvailable()) {
            String cache = cachePreferences.getString("ComingEvent", "");
            if (!TextUtils.isEmpty(cache)) {
                parseComingEvents(cache);
            }
            showToast(getResources().getString(R.string.check_network));
        } else {
            // The dialog is dismissed at the start of both onError and onSuccess, so a failed
            // parse still closes it.
            LoadingDialog.show(getActivity(), false);
            long auth_tms = System.currentTimeMillis() / 1000;
            final String key = NetConstantParams.getKey(getActivity());
            String sign_src = auth_tms + key;

            String auth_did = NetConstantParams.getDid(getActivity());
            String sign = "";
            try {
                sign = MD5Util.md5(sign_src).substring(8, 24);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            final String url = NetConstantParams.activityIndexUrl + sign + "&auth_tms=" + auth_tms + "&auth_did=" + auth_did + "&auth_uid=" + NetConstantParams.getUid(getActivity());
            final Map<String, Object> params = new HashMap<>();
            // Events are asked for with these two fixed sort fields.
            params.put("sort", "sort");
            params.put("sort_f", "0");
            PostRequest postRequest = new PostRequest<String>(url, String.class, new OnVolleyResponseListener<String>() {

                @Override
                public void onError(VolleyError volleyError) {
                    LoadingDialog.dismiss();
                    Log.e("活动", volleyError.toString());
                    showToast("网络错误，稍后再试");
                }

                @Override
                public void onSuccess(String response) {
                    LoadingDialog.dismiss();
                    Log.d("活动列表＝＝", response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int rs = jsonObject.optInt("rs_code");
                        String rs_msg = jsonObject.optString("rs_msg");
                        String details = jsonObject.optString("details");
                        if (rs == 1000) {
                            String info = AESUtil.getInstance().decrypt(key, details);
                            // The decrypted JSON is saved before parsing, so the offline branch
                            // reads exactly the format parseComingEvents expects.
                            cachePreferences.edit().putString("ComingEvent", info).commit();
                            Log.e("活动列表＝＝", info);
                            parseComingEvents(info);
                        } else {
                            showToast(rs_msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            postRequest.setAutoParse(false);
            postRequest.putEncryptedParams(key, params);
            VolleyManager.addRequest(postRequest, null);

        }
    }

    /**
     * Expects a JSON array of events. The comingEvents field is replaced only by a non-empty
     * result, and the gallery click listener reads positions from this field. Only a non-empty
     * result is pushed to the gallery adapter.
     */
    private void parseComingEvents(String info) {
        JSONArray activitysjsonArray = null;
        try {
            // Parsing into a JSONArray first makes a non-array payload end in the JSONException
            // handler; Gson then maps the array text to ComingEvent objects.
            activitysjsonArray = new JSONArray(info);
            Gson gson = new Gson();
            List<ComingEvent> parsedEvents = gson.fromJson(activitysjsonArray.toString(), new TypeToken<List<ComingEvent>>() {
            }.getType());
            if (parsedEvents != null && parsedEvents.size() > 0) {
                comingEvents = parsedEvents;
                galleryAdapter.updateEvents(comingEvents);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void loadNews(final boolean isToBeRefreshed) {
        // Offline, a cached first page replaces the adapter's rows and pageIndex becomes 1, so the
        // next load-more asks for page 1; with no cache pageIndex goes back to 0.
        if (!NetWorkUtils.isNetworkAvailable()) {
            ArrayList<News> cache = getCachedNewsList();
            if (cache != null && cache.size() > 0) {
                newsAdapter.setNewsList(cache);
                pageIndex = 1;
            } else {
                pageIndex = 0;
            }
        } else {
            long auth_tms = System.currentTimeMillis() / 1000;
            final String key = NetConstantParams.getKey(getActivity());
            String sign_src = auth_tms + key;

            String auth_did = NetConstantParams.getDid(getActivity());
            String sign = "";
            try {
                sign = MD5Util.md5(sign_src).substring(8, 24);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            final String url = NetConstantParams.articleIndexUrl + sign + "&auth_tms=" + auth_tms + "&auth_did=" + auth_did + "&auth_uid=" + NetConstantParams.getUid(getActivity());
            Map<String, Object> params = new HashMap<>();
            // A refresh always requests page 0; pageIndex is reset to 1 only if it was above 0,
            // e.g. 3 becomes 1, and a refresh never advances it.
            if (isToBeRefreshed) {
                isLoadingMore = false;
                if (pageIndex > 0) {
                    pageIndex = 1;
                }
                params.put("page", 0);
            } else {
                params.put("page", pageIndex + "");
            }

            // Pages hold five articles.
            params.put("pagesize", 5 + "");
            PostRequest postRequest = new PostRequest<String>(url, String.class, new OnVolleyResponseListener<String>() {
                @Override
                public void onError(VolleyError volleyError) {
                    Log.e("getNewsList ", volleyError.toString());
                    Toast.makeText(getActivity(), "很抱歉，请稍后再试！", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(String response) {
                    Log.d("新闻列表＝＝", response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int rs = jsonObject.optInt("rs_code");
                        String rs_msg = jsonObject.optString("rs_msg");
                        String details = jsonObject.optString("details");
                        if (rs == 1000) {
                            String info = AESUtil.getInstance().decrypt(key, details);
                            Log.e("新闻列表＝＝", info);
                            JSONObject dataJson = new JSONObject(info);
                            JSONArray articleArray = dataJson.optJSONArray("Article");
                            Gson gson = new Gson();
                            // A non-empty "Article" array tells the list more may follow; a
                            // missing or empty one turns that off and just redraws.
                            if (articleArray != null && articleArray.length() > 0) {
                                newsListView.setHasMore(true);
                                fetchedNews = gson.fromJson(articleArray.toString(), new TypeToken<List<News>>() {
                                }.getType());
                                if (fetchedNews != null && fetchedNews.size() > 0) {
                                    // Non-refresh pages advance the index (0 becomes 1 after the
                                    // first load), while refreshed page 0 is the only result
                                    // written to the cache.
                                    if (!isToBeRefreshed) {
                                        pageIndex++;
                                    } else {
                                        cacheNewsList(fetchedNews);
                                    }
                                    // Load-more appends to newsList and redraws; any other result
                                    // is handed to the adapter with setNewsList, replacing its
                                    // rows.
                                    if (isLoadingMore) {
                                        newsList.addAll(fetchedNews);
                                        newsAdapter.notifyDataSetChanged();
                                    } else {
                                        newsAdapter.setNewsList(fetchedNews);
                                    }

                                }
                            } else {
                                newsListView.setHasMore(false);
                                newsAdapter.notifyDataSetChanged();
                            }
                        } else {
                            showToast(rs_msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            postRequest.setAutoParse(false);
            postRequest.putEncryptedParams(key, params);
            VolleyManager.addRequest(postRequest, null);
        }
    }

    /**
     * Clears the key and then writes the Gson JSON of the given list, each change committed
     * synchronously.
     */
    public void cacheNewsList(List<News> newsList) {
        cachePreferences.edit().putString("NewsListCache", null).commit();
        Gson gson = new Gson();
        String cache = gson.toJson(newsList);
        cachePreferences.edit().putString("NewsListCache", cache).commit();
    }

    /**
     * Returns null when nothing is stored or the stored text is empty; otherwise a new ArrayList
     * built from the Gson-decoded array.
     */
    public ArrayList<News> getCachedNewsList() {
        ArrayList<News> newsList = null;
        String cache = cachePreferences.getString("NewsListCache", null);
        if (!TextUtils.isEmpty(cache)) {
            Gson gson = new Gson();
            News[] newsArray = gson.fromJson(cache, News[].class);
            newsList = (ArrayList<News>) new ArrayList<>(Arrays.asList(newsArray));
        }
        return newsList;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_one_pay: {
                userId = NetConstantParams.getUid(getActivity());
                // A user id of "0" is treated as not logged in; login is started with request code
                // 102 so onActivityResult can open the same page afterwards.
                if (userId.equals("0")) {
                    startActivityForResult(new Intent(getActivity(), LoginActivity.class), 102);
                } else {
                    Intent intent = new Intent(getActivity(), OneYuanPayActivity.class);
                    intent.putExtra("url", NetConstantParams.oyuanIndexUrl).putExtra("title", "一元还息");
                    startActivity(intent);
                }
            }
            break;
            case R.id.btn_share: {
                userId = NetConstantParams.getUid(getActivity());
                // Same login check as above, using request code 103 for the second page.
                if (userId.equals("0")) {
                    startActivityForResult(new Intent(getActivity(), LoginActivity.class), 103);
                } else {
                    Intent intent = new Intent(getActivity(), OneYuanPayActivity.class);
                    intent.putExtra("url", NetConstantParams.oyuanNewIndexUrl).putExtra("title", "一起变土豪");
                    startActivity(intent);
                }
            }
            break;
            case R.id.tv_all_events: {
                Intent intent = new Intent(getActivity(), UpcomingEventsActivity.class);
                startActivity(intent);
            }
            break;
            default: {
            }
            break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful login, 102 opens the one-yuan page and 103 the share page, matching
        // the buttons that started the login.
        if (Activity.RESULT_OK == resultCode) {
            Intent intent = new Intent(getActivity(), OneYuanPayActivity.class);
            if (requestCode == 102) {
                intent.putExtra("url", NetConstantParams.oyuanIndexUrl);
                intent.putExtra("title", "一元还息");
            } else if (requestCode == 103) {
                intent.putExtra("url", NetConstantParams.oyuanNewIndexUrl);
                intent.putExtra("title", "一起变土豪");
            }
            startActivity(intent);
        }
    }

    /**
     * Only the pull-to-refresh indicator is stopped here.
     */
    private void stopListLoading() {
        newsListView.stopRefresh();
    }

    @Override
    public void onRefresh() {
        // After one second it re-requests share info and news page 0; the indicator is stopped
        // right after the requests are queued, not when they finish, and also when offline.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (NetWorkUtils.isNetworkAvailable()) {
                    loadShareInfo();
                    loadNews(true);
                    galleryAdapter.notifyDataSetChanged();
                } else {
                    showToast(getResources().getString(R.string.check_network));
                }
                stopListLoading();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        // After 1.5 seconds it sets isLoadingMore before calling loadNews, so a successful page is
        // appended instead of replacing the list.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (NetWorkUtils.isNetworkAvailable()) {
                    isLoadingMore = true;
                    loadNews(false);
                    galleryAdapter.notifyDataSetChanged();
                } else {
                    showToast(getResources().getString(R.string.check_network));
                }
            }
        }, 1500);
    }

    // 分享
    @Override
    public void onCancel(Platform platform, int i) {
        // Cancel is sent as what 0, which handleMessage treats as not failed.
        Message msg = new Message();
        msg.what = 0;
        UIHandler.sendMessage(msg, EventsFragment.this);
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        // Completion leaves what at 0 and carries the action code and platform in arg2 and obj;
        // handleMessage does not read them.
        Message msg = new Message();
        msg.arg1 = 1;
        msg.arg2 = i;
        msg.obj = platform;
        UIHandler.sendMessage(msg, EventsFragment.this);
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        Message msg = new Message();
        // Errors are sent as what 1, the only value that shows the failure toast.
        msg.what = 1;
        UIHandler.sendMessage(msg, EventsFragment.this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Every message closes the share popup if one exists; returning false reports the message
        // as not consumed.
        if (msg.what == 1) {
            Toast.makeText(getActivity(), "分享失败", Toast.LENGTH_SHORT).show();
        }
        if (sharePopupWindow != null) {
            sharePopupWindow.dismiss();
        }
        return false;
    }
}
