/*
 * Shows the user's loan orders of type "2" in a list, fetched again each time the page is resumed
 * while visible or becomes visible in a pager. Identifiers and the key are loaded once in
 * onCreate, and the list and adapter are built in onCreateView over a shared order list.
 * loadOrders derives a hash from the current seconds plus the key for the URL, sends the user id
 * and type through putEncryptedParams, and on a reply decrypts the details field and fills the
 * list or shows the empty text. Tapping a row opens the details screen for that order id.
 */
package com.ixtetix.flashloanpre.mine.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixtetix.flashloanpre.R;
import com.ixtetix.flashloanpre.main.activity.OrderDetailsActivity;
import com.ixtetix.flashloanpre.mine.adapter.MyLoanPendingAdapter;
import com.ixtetix.flashloanpre.mine.bean.LoanOrder;
import com.ixtetix.flashloanpre.net.NetConstantParams;
import com.ixtetix.flashloanpre.utils.AESUtil;
import com.ixtetix.flashloanpre.utils.MD5Util;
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
import org.json.JSONObject;

public class MyLoanFragment3 extends Fragment {

    private String tag = "MyLoanFragment2";

    private ListView listView;
    private TextView emptyTextView;

    /**
     * Shared between the adapter and the click handler; each load with a positive count replaces
     * it with a newly parsed list.
     */
    private List<LoanOrder> loanOrders = new ArrayList<>();

    private MyLoanPendingAdapter adapter;

    private String userId;
    /**
     * One key serves the URL hash, the encrypted parameters and the reply decryption.
     */
    private String aesKey;
    private String deviceId;
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched once at creation; a later change of user or key needs a new fragment instance.
        aesKey = NetConstantParams.getKey(getContext());
        deviceId = NetConstantParams.getDid(getContext());
        userId = NetConstantParams.getUid(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here; the fragment manager adds the view to container.
        View view = inflater.inflate(R.layout.fragment_item_list3, container, false);
        listView = (ListView) view.findViewById(R.id.listView3);

        // Starts with the empty list; later loads swap data in through setOrders.
        adapter = new MyLoanPendingAdapter(getContext(), loanOrders);
        emptyTextView = (TextView) view.findViewById(R.id.my_loan_fail_tv);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                MobclickAgent.onEvent(getContext(), "10031");
                Intent intent = new Intent(getActivity(), OrderDetailsActivity.class);
                intent.putExtra("uid", userId);
                // Position i maps straight to loanOrders because the adapter shows that same list.
                intent.putExtra("id", loanOrders.get(i).getId());
                startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the visible page reloads on resume; other pages load when they become visible.
        if (getUserVisibleHint()) {
            loadOrders();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager can make a page visible before it is attached; onResume loads it then.
        if (isVisibleToUser && isAdded()) {
            loadOrders();
        }
    }

    /**
     * Requests type "2" orders; the views are updated later, from the listener.
     */
    public void loadOrders() {
        progressDialog = new ProgressDialog(getActivity());
        //时间
        long time = System.currentTimeMillis() / 1000;
        // Text concatenation, e.g. 42 with key "xy" gives "42xy".
        String sign = time + aesKey;
        String signStr = "";

        //签名：MD5(时间戳 + key) 的中间16位
        try {
            // Characters 8 through 23 of the digest string; if md5 throws, signStr stays empty and
            // the request is still sent.
            signStr = MD5Util.md5(sign).substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The hash sits directly after myOrdersUrl, followed by the auth query parameters, with no
        // URL encoding.
        String url = NetConstantParams.myOrdersUrl + signStr + "&auth_tms=" + time +
                "&auth_did=" + deviceId + "&auth_uid=" + userId;

        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("uid", userId);
        // Fixed order type for this page.
        paramsMap.put("t", "2");

        PostRequest postRequest = new PostRequest<String>(url, String.class,
                new OnVolleyResponseListener<String>() {
                    @Override
                    public void onSuccess(String response) {
                        System.out.println(tag + "***********"+response);
                        // Closed before parsing so that errors below cannot leave it showing.
                        LoadingDialog.dismiss();
                        try {
                            JSONObject jObj = new JSONObject(response);
                            System.out.println(tag + "***********"+jObj.toString());
                            int rs_code = jObj.optInt("rs_code");
                            String details = jObj.optString("details");
                            // Nothing happens unless rs_code is 1000 and details is non-empty;
                            // optInt gives 0 for a missing code.
                            if (rs_code == 1000 && !"".equals(details)) {
                                String json = AESUtil.getInstance().decrypt(aesKey,details);
                                System.out.println(tag + "***********"+json);
                                JSONObject jo = new JSONObject(json);

                                JSONArray ja_data = jo.optJSONArray("data");
                                // A missing or zero count shows the empty text in place of the
                                // list.
                                int count = jo.optInt("count");
                                if (count > 0) {
                                    Gson gson = new Gson();
                                    // The TypeToken subclass preserves List<LoanOrder> so the
                                    // elements come out as LoanOrder objects.
                                    loanOrders = gson.fromJson(ja_data.toString(),
                                            new TypeToken<List<LoanOrder>>() {
                                            }.getType());
                                    adapter.setOrders(loanOrders);
                                    emptyTextView.setVisibility(View.GONE);
                                    listView.setVisibility(View.VISIBLE);
                                    System.out.println("我的贷款MyLoanFragment3＝" + loanOrders.size());
                                } else {
                                    listView.setVisibility(View.GONE);
                                    emptyTextView.setVisibility(View.VISIBLE);
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        // A failed request only closes the dialog.
                        LoadingDialog.dismiss();
                    }
                });

        // Shown before queuing so a callback always has a dialog to close.
        LoadingDialog.show(getActivity(), false);

        // The listener receives the raw reply String and parses it by hand.
        postRequest.setAutoParse(false);
        postRequest.putEncryptedParams(aesKey, paramsMap);
        // Sent asynchronously through VolleyManager; results reach the views via the listener.
        VolleyManager.addRequest(postRequest, null);
    }
}
