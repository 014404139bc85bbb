/*
 * Shows a credit-card web page whose address is fetched from the server each time the page is
 * loaded. createView inflates the web layout and keeps its views. initViews configures the WebView
 * and then calls loadPage, which onResume and a tap on the tips text also call. loadPage sends a
 * signed, encrypted POST and, on a success code, decrypts the response details to get the URL the
 * WebView opens. Navigations the loaded page starts go to H5WebActivity instead, and any failure
 * swaps the WebView for the tips text.
 */
package com.ixtetix.flashloanpre.main.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ixtetix.flashloanpre.R;
import com.ixtetix.flashloanpre.base.BaseFragment;
import com.ixtetix.flashloanpre.main.activity.H5WebActivity;
import com.ixtetix.flashloanpre.net.NetConstantParams;
import com.ixtetix.flashloanpre.utils.AESUtil;
import com.ixtetix.flashloanpre.utils.MD5Util;
import com.ixtetix.flashloanpre.utils.NetWorkUtils;
import com.ixtetix.flashloanpre.utils.volley.OnVolleyResponseListener;
import com.ixtetix.flashloanpre.utils.volley.PostRequest;
import com.ixtetix.flashloanpre.utils.volley.VolleyManager;
import com.ixtetix.flashloanpre.view.LoadingDialog;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @desc 信用卡
 */
public class CreditFragment extends BaseFragment {

    /**
     * Prefix for the System.out messages printed by the request callbacks.
     */
    public final static String TAG = CreditFragment.class.getSimpleName();

    private WebView webView;
    private ProgressBar progressBar;
    private TextView titleView;
    private ImageView backButton;
    private TextView tipsView;
    /**
     * Last URL taken from a decrypted server response and passed to webView.loadUrl.
     */
    private String currentUrl;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.activity_h5_web, container, false);
        backButton = rootView.findViewById(R.id.title_back_iv);
        backButton.setVisibility(View.GONE);
        titleView = rootView.findViewById(R.id.title_tv);
        titleView.setText("信用卡");
        tipsView = rootView.findViewById(R.id.tv_tips);
        // Tapping the failure message repeats the whole request with a new timestamp and
        // signature.
        tipsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //重新加载链接
                loadPage();
            }
        });
        progressBar = rootView
                .findViewById(R.id.web_view_progressbar);

        webView = rootView.findViewById(R.id.web_view);
        return rootView;
    }

    @Override
    public void initViews() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8"); // 内容编码
        webView.getSettings().setBuiltInZoomControls(false); // 不增加屏幕显示控制按钮
        webView.requestFocus();
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY); // 设置滚动条风格
        // The WebView does not save downloads itself. The URL goes to any app that handles
        // ACTION_VIEW. If no app does, the ActivityNotFoundException is only printed, so the user
        // sees nothing.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LoadingDialog.dismiss();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LoadingDialog.show(getActivity(),true);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent intent = new Intent(getActivity(), H5WebActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("title", "信用卡");
                intent.putExtra("from", "cf");
                startActivity(intent);
                return true;
            }
        });
        /**
         * Android 3.0以上jsInterface安全漏洞处理
         */
        if (Build.VERSION.SDK_INT >= 11) {
            // removeJavascriptInterface only exists from API level 11, so older devices skip the
            // call.
            removeJsInterfaces();
        }
        loadPage();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this screen requests a fresh signed URL and
        // reloads the page.
        loadPage();
    }

    private void loadPage() {
        if (!NetWorkUtils.isNetworkAvailable()) {
            webView.setVisibility(View.GONE);
            tipsView.setVisibility(View.VISIBLE);
            tipsView.setText("加载失败，请稍后重试");
        } else {
            String uid = NetConstantParams.getUid(getActivity());
            // Seconds since the epoch. The same value feeds both the signature and auth_tms, so
            // the two match.
            long tmp = System.currentTimeMillis() / 1000;
            final String key = NetConstantParams.getKey(getActivity());
            String keyStr = tmp + key;
            String did = NetConstantParams.getDid(
                    getActivity());
            String authKey = "";
            try {
                // Takes characters 8 to 23 (16 in all) of the MD5 result of the timestamp followed
                // by the key. For tmp 1000 and key k, the hashed string is 1000k. The md5 result
                // must be at least 24 characters long, or substring throws. If md5 throws either
                // checked exception, authKey stays empty and the request is still sent.
                authKey = MD5Util.md5(keyStr).substring(8,24);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // authKey is appended straight after creditCardUrl with no separator, followed by the
            // timestamp, device id and uid parameters.
            String url = NetConstantParams.creditCardUrl + authKey +
                    "&auth_tms=" + tmp + "&auth_did=" + did + "&auth_uid=" + uid;
            Map<String, Object> params = new HashMap<>();
            // The body carries only this placeholder pair, which putEncryptedParams encrypts with
            // the same key.
            params.put("temp", "temp");
            PostRequest post = new PostRequest(url, String.class, new
                    OnVolleyResponseListener<String>() {


                        @Override
                        public void onError(VolleyError error) {
                            System.out.println(TAG + error.getMessage());
                            webView.setVisibility(View.GONE);
                            tipsView.setVisibility(View.VISIBLE);
                            tipsView.setText("加载失败，请稍后再试");
                        }

                        @Override
                        public void onSuccess(String response) {
                            System.out.println(TAG + "***********" + response);
                            try {
                                JSONObject jo = new JSONObject(response);
                                int rs_code = jo.optInt("rs_code");
                                String details = jo.optString("details");

                                // Only rs_code 1000 counts as success. optInt gives 0 when the
                                // field is missing, which falls to the failure branch.
                                if (rs_code == 1000) {
                                    // key is the final local captured when loadPage ran, so
                                    // decryption uses the same key that encrypted the request.
                                    String detail = AESUtil.getInstance().decrypt(key, details);
                                    System.out.println(TAG + "details" + detail);
                                    // An empty decrypted string changes nothing, so whichever view
                                    // was visible before stays visible.
                                    if (!TextUtils.isEmpty(detail)) {
                                        JSONObject joDetail = new JSONObject(detail);
                                        currentUrl = joDetail.optString("url");
                                        webView.setVisibility(View.VISIBLE);
                                        tipsView.setVisibility(View.GONE);
                                        webView.loadUrl(currentUrl);
                                    }
                                } else {
                                    webView.setVisibility(View.GONE);
                                    tipsView.setVisibility(View.VISIBLE);
                                    tipsView.setText("加载失败，请稍后再试");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                webView.setVisibility(View.GONE);
                                tipsView.setVisibility(View.VISIBLE);
                                tipsView.setText("加载失败，请稍后再试");
                            }
                        }
                    });
            post.setAutoParse(false);
            post.putEncryptedParams(key, params);
            VolleyManager.addRequest(post, null);
        }
    }

    @Override
    public void loadData() {

    }

    // 这些js接口存在安全漏洞，删除这些js接口
    private void removeJsInterfaces() {
        // Removes these three names from the WebView so that scripts in loaded pages cannot reach
        // objects by them.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
    }

}
