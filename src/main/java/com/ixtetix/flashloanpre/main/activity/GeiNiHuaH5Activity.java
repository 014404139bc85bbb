/*
 * Shows a partner loan page in a WebView and reports what the user did to the backend when they
 * leave. initData reads the title, uid, url and order flags from the launching Intent, initView
 * sets up the WebView, and fillData loads the url, so each step depends on the state the previous
 * one set. When the user presses back, page history is unwound first; then makeOrder decides
 * whether to ask if a loan was applied for (and post that application) or to send a status notice.
 * The WebView's file-chooser callbacks are answered by letting the user pick a gallery image or
 * take a photo, with results routed by request code.
 */
package com.ixtetix.flashloanpre.main.activity;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ixtetix.flashloanpre.R;
import com.ixtetix.flashloanpre.base.BaseActivity;
import com.ixtetix.flashloanpre.net.NetConstantParams;
import com.ixtetix.flashloanpre.utils.MD5Util;
import com.ixtetix.flashloanpre.utils.volley.OnVolleyResponseListener;
import com.ixtetix.flashloanpre.utils.volley.PostRequest;
import com.ixtetix.flashloanpre.utils.volley.VolleyManager;
import com.ixtetix.flashloanpre.view.LoadingDialog;
import com.ixtetix.flashloanpre.view.customwebview.ImageUtil;
import com.ixtetix.flashloanpre.view.customwebview.ReWebChomeClient;
import com.ixtetix.flashloanpre.view.customwebview.ReWebViewClient;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements the chooser callback interface so the custom chrome client can pass file-upload
 * requests from the page back to this activity.
 */
public class GeiNiHuaH5Activity extends BaseActivity implements ReWebChomeClient.OpenFileChooserCallBack {

    private Context context;

    private String title, uid, url;
    private TextView titleText;
    private ImageView titleBackImage;
    private WebView webView;
    private ProgressBar progressBar;
    private ProgressDialog progressDialog;
    /**
     * userPrefs is chosen in initData and shanDaiPrefs only in showConfirmDialog, so code that
     * reads shanDaiPrefs must run after that dialog has been shown.
     */
    private SharedPreferences userPrefs, shanDaiPrefs;
    private SharedPreferences.Editor userEditor;

    /**
     * Holds the pending single-Uri upload callback; it is answered from onActivityResult (request
     * codes 1001/1002) or from ReOnCancelListener.
     */
    private ValueCallback<Uri> filePathCallback;        // 文件上传
    /**
     * Holds the pending Uri-array upload callback; it is answered from onActivityResult (request
     * codes 1003/1004) or from ReOnCancelListener.
     */
    private ValueCallback<Uri[]> filePathCallbacks;         // 文件上传
    AlertDialog.Builder dialogBuilder;
    int pendingFlag = 0;

    /**
     * All are read from Intent int extras that default to 0, so a missing extra behaves like flag
     * value 0 (for example, no back-press dialog and no partner notice).
     */
    private int xdId, id, makeOrder, isH5, clickId, whichForm;

    @Override
    public void initData() {
        super.initData();
        context = this;

        title = getIntent().getStringExtra("title");
        uid = getIntent().getStringExtra("uid");
        url = getIntent().getStringExtra("url");
        Log.e("uid--------", uid);
        xdId = getIntent().getIntExtra("xd_id", 0);
        id = getIntent().getIntExtra("id", 0);
        makeOrder = getIntent().getIntExtra("make_order", 0);
        isH5 = getIntent().getIntExtra("is_h5", 0);
        whichForm = getIntent().getIntExtra("which_form", 0);

        // Picks the per-package user preferences file, so each app variant built from this code
        // keeps separate stored user data; unknown packages fall back to the same file as the
        // first case.
        switch (getPackageName()) {
            //完整包名
            case "com.ixtetix.flashloan":
                userPrefs = getSharedPreferences("ShanDaiUser", Context.MODE_PRIVATE);
                break;
            case "com.ixtetix.flashloanpre":
                userPrefs = getSharedPreferences("ShanDaiUserPre", Context.MODE_PRIVATE);
                break;
            case "com.ixtetix.flashloanhdk":
                userPrefs = getSharedPreferences("ShanDaiUserHDK", Context.MODE_PRIVATE);
                break;
            case "com.ixtetix.flashloanljq":
                userPrefs = getSharedPreferences("ShanDaiUserLJQ", Context.MODE_PRIVATE);
                break;
            default:
                userPrefs = getSharedPreferences("ShanDaiUser", Context.MODE_PRIVATE);
                break;
        }
        // One editor is kept for the activity's lifetime and later used to set the red_dot flag
        // after a successful application.
        userEditor = userPrefs.edit();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_geinihua_webview;
    }

    @Override
    public void initView() {
        titleBackImage = (ImageView) findViewById(R.id.title_back_iv);
        titleBackImage.setImageResource(R.mipmap.icon_h5_x);
        titleText = (TextView) findViewById(R.id.title_tv);

        // The title-bar close icon finishes the activity directly, skipping the back-press logic,
        // so neither the confirm dialog nor the partner notice is triggered from here.
        titleBackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("左上角返回", makeOrder + "==" + id);
                Log.d("样例产品test*************", "make_order=" + makeOrder + "id = " + id);
                finish();
            }
        });
        titleText.setText(title);

        progressBar = (ProgressBar) findViewById(R.id.web_view_progressbar);

        webView = (WebView) findViewById(R.id.web_view);
        // JavaScript and DOM storage are enabled because the loaded page is a script-driven H5
        // form that keeps state in localStorage.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setBuiltInZoomControls(false);
        //允许js使用localstorage
        webView.getSettings().setDomStorageEnabled(true);
        webView.requestFocus();
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        // 数据库存储执行
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setDatabaseEnabled(true);

        // The app-private "database" directory is created if needed and its path is passed as the
        // geolocation database location below.
        String path = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        // 启用地理定位
        webView.getSettings().setGeolocationEnabled(true);
        //设置定位的数据库路径
        webView.getSettings().setGeolocationDatabasePath(path);
        webView.getSettings().setDomStorageEnabled(true);

        // 禁止硬件加速
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // Downloads are not saved by the WebView; the URL is handed to whichever app handles
        // ACTION_VIEW for it.
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                GeiNiHuaH5Activity.this.startActivity(intent);
            }
        });
        // The chrome client receives this activity as its OpenFileChooserCallBack, which is how
        // file inputs on the page reach openFileChooserCallBack and showFileChooserCallBack.
        webView.setWebChromeClient(new ReWebChomeClient(this));
        webView.setWebViewClient(new ReWebViewClient(this, progressBar));

        // Makes sure the image directory exists before any picked image is compressed into the
        // cache path by compressToCache.
        createImageDir();

        // removeJavascriptInterface only exists from API 11 (Honeycomb), hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            removeUnsafeJsInterfaces();
        }
    }

    /**
     * mkdirs also creates missing parent directories; its boolean result is ignored.
     */
    private void createImageDir() {
        String dir = ImageUtil.getImageDir();

        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    private void removeUnsafeJsInterfaces() {
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
    }

    @Override
    public void onBackPressed() {
        // Page history is unwound first, so the order logic below runs only once the WebView has
        // no earlier page to return to.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {

            // makeOrder 1 shows the apply/browse dialog and returns, so the activity stays open
            // until the user picks a button. makeOrder 2 with a non-zero id also posts the partner
            // notice, but the activity closes right away without waiting for the reply.
            if (makeOrder == 1) {
                showConfirmDialog();
                return;
            }
            if (makeOrder == 2 && id != 0) {
                notifyPartnerCallback();
            }
            super.onBackPressed();
        }
    }

    /**
     * Selects the per-package "ShanDai" preference file the same way initData selects userPrefs;
     * the positive button and the later success handler read and write it.
     */
    private void showConfirmDialog() {
        switch (getPackageName()) {
            //完整包名
            case "com.ixtetix.flashloan":
                shanDaiPrefs = context.getSharedPreferences("ShanDai", Context.MODE_PRIVATE);
                break;
            case "com.ixtetix.flashloanpre":
                shanDaiPrefs = context.getSharedPreferences("ShanDaiPre", Context.MODE_PRIVATE);
                break;
            case "com.ixtetix.flashloanhdk":
                shanDaiPrefs = context.getSharedPreferences("ShanDaiHDK", Context.MODE_PRIVATE);
                break;
            case "com.ixtetix.flashloanljq":
                shanDaiPrefs = context.getSharedPreferences("ShanDaiLJQ", Context.MODE_PRIVATE);
                break;
            default:
                shanDaiPrefs = context.getSharedPreferences("ShanDai", Context.MODE_PRIVATE);
                break;
        }

        new AlertDialog.Builder(context).setMessage("您是否提交了贷款申请？").setNegativeButton("只是逛逛", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        }).setPositiveButton("已经申请", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Records an analytics event for the "already applied" choice before the request
                // is sent.
                MobclickAgent.onEvent(context, "10027");
                clickId = shanDaiPrefs.getInt("clickId", 0);
                dialog.dismiss();
                submitLoanApply();
            }
        }).show();
    }

    /**
     * Posts the loan application for xdId and the user. On rs_code 1000 it increments the stored
     * xd_id counter (for example 2 becomes 3), sets red_dot to "1" and closes the activity. Any
     * other code shows the server message and keeps the page open.
     */
    private void submitLoanApply() {
        progressDialog = new ProgressDialog(context);

        // The signature is built from Unix seconds plus the key from NetConstantParams. If the MD5
        // helper returns a 32-character hex string, substring(8, 24) keeps the 16 middle
        // characters, indices 8 through 23. If hashing throws, sig stays the empty string and the
        // request is still sent.
        long tms = System.currentTimeMillis() / 1000;
        String auth_code = NetConstantParams.getKey(context);
        String sig_params = tms + auth_code;
        String did = NetConstantParams.getDid(context);
        String sig = "";
        try {
            sig = MD5Util.md5(sig_params).substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The signature, timestamp, device id and uid go in the query string, while uid and xd_id
        // are also sent as encrypted body parameters.
        String url_submit_loan_apply = NetConstantParams.alertLoanUrl + sig + "&auth_tms="
                + tms + "&auth_did=" + did + "&auth_uid=" + uid;
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("xd_id", "" + xdId);

        // jump_url is sent only for H5 entries whose which_form is 4; every other combination
        // posts just uid and xd_id.
        if (isH5 == 1 && whichForm == 4) {
            params.put("jump_url", url);
        }

        PostRequest apply_request = new PostRequest<>(url_submit_loan_apply,
                String.class, new OnVolleyResponseListener<String>() {
            @Override
            public void onError(VolleyError error) {
                LoadingDialog.dismiss();
                Log.e("getVerifyCodePost ", error.toString());
                showToast("很抱歉，没有找到网络！");
            }

            @Override
            public void onSuccess(String response) {
                LoadingDialog.dismiss();
                System.out.println("H5==========" + response);
                try {
                    JSONObject baseJsonObject = new JSONObject(response);
                    int rs_code;

                    rs_code = baseJsonObject.optInt("rs_code");

                    String rs_msg = baseJsonObject.optString("rs_msg");
                    baseJsonObject.optString("details");
                    if (rs_code == 1000) {
                        shanDaiPrefs.edit().putInt("xd_id", shanDaiPrefs.getInt("xd_id", 0) + 1).commit();
                        userEditor.putString("red_dot", "1");
                        userEditor.commit();
                        finish();
                    } else {
                        Toast.makeText(context, rs_msg, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        });

        // Auto-parsing is turned off so onSuccess receives the raw body string, which is then
        // parsed by hand as JSON.
        apply_request.setAutoParse(false);
        apply_request.putEncryptedParams(auth_code, params);

        // The loading dialog is shown before the request is queued and dismissed in both onError
        // and onSuccess.
        LoadingDialog.show(context, false);

        VolleyManager.addRequest(apply_request, null);
    }

    @Override
    public void initListener() {

    }

    @Override
    public void fillData() {
        // Loads the url from the Intent; it relies on initView having already created and
        // configured webView.
        webView.loadUrl(url);
    }

    /**
     * 合作平台回调通知
     */
    private void notifyPartnerCallback() {
        Log.e("样例平台回调", "-----------------");
        long tms = System.currentTimeMillis() / 1000;
        String auth_code = NetConstantParams.getKey(context);
        String sig_params = tms + auth_code;
        String did = NetConstantParams.getDid(context);
        String sig = "";
        try {
            sig = MD5Util.md5(sig_params).substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url_submit_loan_apply = NetConstantParams.h5StatusUrl + sig + "&auth_tms="
                + tms + "&auth_did=" + did + "&auth_uid=" + uid;
        Log.d("样例平台*************", NetConstantParams.h5StatusUrl);
        // Unlike submitLoanApply, the body map holds an Integer id, so the value type is Object.
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);

        PostRequest apply_request = new PostRequest<>(url_submit_loan_apply,
                String.class, new OnVolleyResponseListener<String>() {

            @Override
            public void onError(VolleyError error) {
                Log.e("getVerifyCodePost ", error.toString());
                showToast("很抱歉，没有找到网络！");
            }

            @Override
            public void onSuccess(String response) {
                Log.d("样例平台*************", response);
                try {
                    JSONObject baseJsonObject = new JSONObject(response);
                    int rs_code;
                    rs_code = baseJsonObject.optInt("rs_code");

                    baseJsonObject.optString("rs_msg");
                    baseJsonObject.optString("details");
                    if (rs_code == 1000) {
                        finish();
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        });

        apply_request.setAutoParse(false);
        apply_request.putEncryptedParams(auth_code, params);
        VolleyManager.addRequest(apply_request, null);
    }

    /**
     * 调取系统支持上传文件
     *
     * @param filePathCallBack 回调
     * @param acceptType       类型
     */
    @Override
    public void openFileChooserCallBack(ValueCallback<Uri> filePathCallBack, String acceptType) {
        this.filePathCallback = filePathCallBack;

        if (filePathCallback == null) {
            this.filePathCallback.onReceiveValue(null);
        } else {
            showPickerDialogForUri();
        }

    }

    /**
     * 调取系统支持上传文件，以Uri数组回调
     *
     * @param filePathCallBack 回调
     * @param fileChooserParams 参数
     */
    @Override
    public void showFileChooserCallBack(ValueCallback<Uri[]> filePathCallBack, WebChromeClient.FileChooserParams fileChooserParams) {
        this.filePathCallbacks = filePathCallBack;
        showPickerDialogForUris();
    }

    /**
     * Item 0 opens the gallery (request 1002) and item 1 the camera (request 1001). Both codes
     * lead to the single-Uri branch of onActivityResult, which compresses the image before
     * returning it.
     */
    public void showPickerDialogForUri() {
        dialogBuilder = new AlertDialog.Builder(context);
        // The cancel listener answers any pending callback with null, so the page's file input is
        // released when the user dismisses the dialog.
        dialogBuilder.setOnCancelListener(new ReOnCancelListener());
        dialogBuilder.setTitle("选择相册拍照");
        dialogBuilder.setItems(R.array.options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (which == 0) {
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    startActivityForResult(intent, 1002);
                } else if (which == 1) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(intent, 1001 );
                }

            }
        });
        dialogBuilder.show();
    }

    /**
     * Same choices as showPickerDialogForUri but with request codes 1003 (gallery) and 1004
     * (camera), which reach the array branch; that branch returns the image Uri without
     * compressing it.
     */
    public void showPickerDialogForUris() {
        dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setOnCancelListener(new ReOnCancelListener());
        dialogBuilder.setTitle("选择相册拍照");
        dialogBuilder.setItems(R.array.options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (which == 0) {
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    startActivityForResult(intent, 1003);
                } else if (which == 1) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(intent, 1004);
                }

            }
        });
        dialogBuilder.show();
    }

    /**
     * Answers the pending single-Uri or Uri-array callback with null when the dialog is dismissed,
     * so the page sees "no file". It then clears the field so the callback is not answered twice.
     */
    private class ReOnCancelListener implements DialogInterface.OnCancelListener {

        @Override
        public void onCancel(DialogInterface dialog) {
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
            }
            if (filePathCallbacks != null) {
                filePathCallbacks.onReceiveValue(null);
                filePathCallbacks = null;
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Gallery results carry a content Uri in getData. A camera capture without an output
        // target returns only a thumbnail Bitmap in the "data" extra, which is inserted into the
        // media store to get a Uri. Either Uri is then compressed, so the page receives a file Uri
        // in the cache path, or null if compression failed.
        if (requestCode == 1001 || requestCode == 1002) {
            if (resultCode == RESULT_OK) {
                Uri uri = null;

                if (data == null) {
                     filePathCallback.onReceiveValue(null);
                     filePathCallback = null;
                     return;
                }
                    Uri result = data.getData();

                    if (result != null) {
                        uri = compressToCache(result);
                    } else {
                        Bitmap extras = (Bitmap) data.getExtras().get("data");
                        result = Uri.parse(MediaStore.Images.Media.insertImage(context.getContentResolver(), extras, null, null));
                        uri = compressToCache(result);
                    }
                filePathCallback.onReceiveValue(uri);
                filePathCallback = null;
            } else {
                filePathCallback.onReceiveValue(null);
            }
        }

        // results stays null for cancelled or failed picks, so the page gets null, meaning no
        // file. On success it gets a one-element array with the gallery or media-store Uri. The
        // field is cleared afterwards because a callback should only be answered once.
        if (requestCode == 1003 || requestCode == 1004) {
            Uri[] results = null;
            if (resultCode == RESULT_OK) {
                if (data == null) {
                    filePathCallbacks.onReceiveValue(null);
                    filePathCallbacks = null;
                    return;
                } else {
                    Uri uri = data.getData();
                    if (uri == null) {
                        Bitmap extras = (Bitmap) data.getExtras().get("data");
                        uri = Uri.parse(MediaStore.Images.Media.insertImage(context.getContentResolver(), extras, null, null));
                    }
                    results = new Uri[]{uri};
                }

            }
            filePathCallbacks.onReceiveValue(results);
            filePathCallbacks = null;
        }
    }

    /**
     * 将图片压缩保存到缓存文件，返回该文件的Uri；保存失败时返回null
     * @param uri 原图片的Uri
     * @return 压缩后文件的Uri
     */
    private Uri compressToCache(Uri uri) {
        ContentResolver contentResolver = getContentResolver();
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = contentResolver.query(uri, proj, null, null, null);
        String imgPath = null;
        // A cursor with no rows or no DATA column leaves imgPath null, which leads to the null
        // return below.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(proj[0]);
                if (index >= 0) {
                    imgPath = cursor.getString(index);
                }
            }
            cursor.close();
        }
        Bitmap bitmap = imgPath == null ? null : BitmapFactory.decodeFile(imgPath);
        if (bitmap == null) {
            return null;
        }
        File file = new File(ImageUtil.getImageCachePath());
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // The returned Uri points to the compressed cache file, not the original image, so the
        // page uploads the smaller JPEG.
        uri = Uri.fromFile(file);
        return uri;
    }
}
