/*
 * Shows a loan application web page in a WebView, set up from intent extras, and tells a server
 * about the outcome when the user leaves. initData reads the extras and picks a preferences file
 * by package name, initView configures the WebView and its clients, and fillData loads the url, so
 * fillData needs the state both of the others set. Leaving goes through makeOrder: 1 asks whether
 * the user applied and may post a signed apply request, 2 with a nonzero id posts a cancel notice,
 * and any other value just closes. The activity also answers the page's file-upload requests with
 * a gallery, camera or video pick and sends the resulting Uri to whichever WebView callback is
 * waiting.
 */
package com.ixtetix.flashloanpre.main.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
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
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class H5ApplyActivity extends BaseActivity implements ReWebChomeClient.OpenFileChooserCallBack {

    /**
     * The activity itself, used for dialogs, preferences, content queries and the network calls.
     */
    private Context context;

    private WebView webView;
    private ProgressBar progressBar;

    private ImageView titleBackView;
    private TextView titleView;
    private String title;

    /**
     * Record id sent to the cancel endpoint; 0 means there is none, so backing out with makeOrder
     * 2 closes without any request.
     */
    private int id;
    private int xdId;
    private String uid;
    private String url;
    /**
     * Selects the exit behaviour in handleBackPress and onBackPressed: 1 shows the "did you apply"
     * dialog, 2 sends a cancel notice when id is nonzero, and anything else just finishes.
     */
    private int makeOrder;
    /**
     * isH5 and whichForm only matter together: the page url is sent as jump_url only when isH5 is
     * 1 and whichForm is 4.
     */
    private int isH5;
    private int whichForm;
    private ProgressDialog progressDialog;
    /**
     * Per-package preferences file, assigned only in showExitDialog. The apply success handler
     * reads and writes it, so submitApply relies on showExitDialog having run first.
     */
    private SharedPreferences prefs;
    /**
     * Holds the "clickId" value read from prefs at the moment the user confirms the application.
     */
    private int clickId;

    /**
     * Per-package user preferences; the apply response writes its red_dot value here.
     */
    private SharedPreferences userPrefs;
    private SharedPreferences.Editor prefsEditor;

    @Override
    public void initData() {
        // Missing int extras default to 0, which makes makeOrder, id, isH5 and whichForm take
        // their "none" branches.
        super.initData();
        this.context = this;
        title = getIntent().getStringExtra("title");
        uid = getIntent().getStringExtra("uid");
        url = getIntent().getStringExtra("url");
        Log.e("uid--------", uid);
        xdId = getIntent().getIntExtra("xd_id", 0);
        id = getIntent().getIntExtra("id", 0);
        makeOrder = getIntent().getIntExtra("make_order", 0);
        isH5 = getIntent().getIntExtra("is_h5",0);
        whichForm = getIntent().getIntExtra("which_form",0);

        // Each package name keeps its own user preferences file. An unknown package falls back to
        // the same file as the first case.
        switch (getPackageName()) {
            case "com.ixtetix.flashloan":
                userPrefs = context.getSharedPreferences("ShanDaiUser", MODE_PRIVATE);
                break;
            case "com.ixtetix.flashloanpre":
                userPrefs = context.getSharedPreferences("ShanDaiUserPre", MODE_PRIVATE);
                break;
            case "com.ixtetix.flashloanhdk":
                userPrefs = context.getSharedPreferences("ShanDaiUserHDK", MODE_PRIVATE);
                break;
            case "com.ixtetix.flashloanljq":
                userPrefs = context.getSharedPreferences("ShanDaiUserLJQ", MODE_PRIVATE);
                break;
            default:
                userPrefs = context.getSharedPreferences("ShanDaiUser", MODE_PRIVATE);
                break;
        }

        prefsEditor = userPrefs.edit();

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    public void initView() {
        // The title back icon calls handleBackPress, which ignores the WebView history, unlike the
        // system back key.
        titleBackView = (ImageView) findViewById(R.id.title_back_iv);
        titleBackView.setImageResource(R.mipmap.icon_h5_x);
        titleView = (TextView) findViewById(R.id.title_tv);
        titleBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("左上角返回",makeOrder+"=="+id);
                Log.d("合作平台*************",
                        "make_order="+makeOrder+"id = "+id);
                handleBackPress();
            }
        });

        titleView.setText(title);

        progressBar = (ProgressBar) findViewById(R.id.web_view_progressbar);

        webView = (WebView) findViewById(R.id.web_view);
        // JavaScript and DOM storage are enabled so the loaded page's scripts and local storage
        // work.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBlockNetworkImage(false);
        // setMixedContentMode is only called from API 21, where the setter exists; it lets a
        // secure page load some insecure resources.
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setBuiltInZoomControls(false);
        webView.requestFocus();
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Geolocation data goes into the app's private "database" directory.
        String dir = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setGeolocationDatabasePath(dir);
        webView.getSettings().setDomStorageEnabled(true);

        // Software rendering is forced for this WebView.
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // Downloads are not handled in the WebView; each download url is handed to another app
        // through an ACTION_VIEW intent.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        // The chrome client gets this activity as its OpenFileChooserCallBack, so the page's file
        // inputs arrive at openFileChooserCallBack or showFileChooserCallBack below.
        webView.setWebViewClient(new ReWebViewClient(this, progressBar));
        webView.setWebChromeClient(new ReWebChomeClient(this));

        // Makes sure ImageUtil's image directory exists before any image is written there; mkdirs
        // also creates missing parents.
        createImageDir();

        // removeJavascriptInterface only exists from API 11, so the call is guarded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            removeJsInterfaces();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Example: with makeOrder 2 and id 0 the screen closes at once; with id 5 notifyOrderCancel
     * runs and the screen closes only if the server answers rs_code 1000, otherwise it stays open.
     */
    private void handleBackPress() {
        if (makeOrder == 1) {
            showExitDialog();
        } else if (makeOrder == 2) {
            if (id != 0) {
                notifyOrderCancel();
            } else {
                finish();
            }

        } else {
            finish();
        }
    }

    /**
     * Creates the image directory only when it is missing; an existing directory is left alone.
     */
    private void createImageDir() {
        String path = ImageUtil.getImageDir();
        File f = new File(path);
        if (!f.exists()) {
            f.mkdirs();
        }

    }

    /**
     * Takes these three named JavaScript interfaces out of the page's reach.
     */
    @SuppressLint("JavascriptInterface")
    private void removeJsInterfaces() {
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
    }

    /**
     * Steps back through web history first. Only on the first page does makeOrder decide what
     * happens.
     */
    @Override
    public void onBackPressed() {
        Log.e("goback", webView.canGoBack()+"");
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            if (makeOrder == 1) {
                showExitDialog();
            } else {
                // Unlike handleBackPress, this path sends the cancel notice and closes straight
                // away without waiting for the server's reply.
                if (makeOrder == 2 && id != 0) {
                    notifyOrderCancel();
                }
                super.onBackPressed();
            }

        }

    }

    private void showExitDialog() {
        // Chooses the same per-package file pattern as initData, but for the general preferences
        // file that the apply result updates.
        switch (getPackageName()) {
            case "com.ixtetix.flashloan":
                prefs = context.getSharedPreferences("ShanDai", MODE_PRIVATE);
                break;
            case "com.ixtetix.flashloanpre":
                prefs = context.getSharedPreferences("ShanDaiPre", MODE_PRIVATE);
                break;
            case "com.ixtetix.flashloanhdk":
                prefs = context.getSharedPreferences("ShanDaiHDK", MODE_PRIVATE);
                break;
            case "com.ixtetix.flashloanljq":
                prefs = context.getSharedPreferences("ShanDaiLJQ", MODE_PRIVATE);
                break;
            default:
                prefs = context.getSharedPreferences("ShanDai", MODE_PRIVATE);
                break;
        }


        // Two buttons: the negative one just closes the screen. The positive one logs an analytics
        // event, reads clickId and starts submitApply; the dialog is dismissed before the request
        // is sent.
        new AlertDialog.Builder(context)
                .setMessage("您是否提交了贷款申请？")
                .setNegativeButton("只是逛逛", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        H5ApplyActivity.this.finish();
                    }
                }).setPositiveButton("已经申请",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //友盟统计，点击已经申请按钮
                        MobclickAgent.onEvent(H5ApplyActivity.this.context, "10027");

                        clickId = prefs.getInt("clickId",0);
                        dialog.dismiss();
                        submitApply();
                    }
                }).show();
    }

    //补单
    private void submitApply() {
        progressDialog = new ProgressDialog(context);

        // Auth key: the timestamp in seconds is joined with the app key, hashed with MD5, and
        // substring(8, 24) keeps 16 characters starting at index 8. If hashing throws, auth_key
        // stays empty and the request is still sent.
        long timeStamp = System.currentTimeMillis() / 1000;
        String key = NetConstantParams.getKey(context);
        String enString = timeStamp + key;
        String did = NetConstantParams.getDid(context);
        String auth_key = "";
        try {
            auth_key = MD5Util.md5(enString).substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The base URL is followed directly by the auth key, then by the auth_tms, auth_did and
        // auth_uid query parameters.
        String path = NetConstantParams.alertLoanUrl + auth_key + "&auth_tms="
                + timeStamp + "&auth_did=" + did + "&auth_uid=" + uid;

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("uid", uid);
        // xd_id goes into the body as a string, e.g. 12 becomes "12".
        params.put("xd_id", xdId + "");

        if (isH5==1&&whichForm==4){
            params.put("jump_url", url);
        }
        PostRequest<String> request = new PostRequest<String>(path, String.class,
                new OnVolleyResponseListener<String>() {

                    @Override
                    public void onError(VolleyError error) {
                        // The loading dialog shown before the request is dismissed on both the
                        // error and the success paths.
                        LoadingDialog.dismiss();
                        Log.e("getVerifyCodePost ", error.toString());
                        showToast("很抱歉，没有找到网络！");

                    }

                    @Override
                    public void onSuccess(String response) {

                        LoadingDialog.dismiss();
                        System.out.println("H5=========="+response);
                        try {
                            JSONObject resultObject = new JSONObject(response);
                            int rsCode = resultObject.optInt("rs_code");
                            String rsMsg = resultObject.optString("rs_msg");
                            resultObject.optString("details");
                            String redDot =  resultObject.optString("red_dot");

                            // The package name maps to a flag, and the flag maps back to the same
                            // user preferences file that initData chose.
                            int flag = 0;
                            switch (context.getPackageName()) {
                                case "com.ixtetix.flashloan":
                                    flag = 0;
                                    break;
                                case "com.ixtetix.flashloanpre":
                                    flag = 1;
                                    break;
                                case "com.ixtetix.flashloanhdk":
                                    flag = 2;
                                    break;
                                case "com.ixtetix.flashloanljq":
                                    flag = 3;
                                    break;
                                default:
                                    flag = -1;
                                    break;
                            }

                            switch (flag) {
                                case 0:
                                    userPrefs = getSharedPreferences("ShanDaiUser", MODE_PRIVATE);
                                    break;
                                case 1:
                                    userPrefs = getSharedPreferences("ShanDaiUserPre", MODE_PRIVATE);
                                    break;
                                case 2:
                                    userPrefs = getSharedPreferences("ShanDaiUserHDK", MODE_PRIVATE);
                                    break;
                                case 3:
                                    userPrefs = getSharedPreferences("ShanDaiUserLJQ", MODE_PRIVATE);
                                    break;
                                default:
                                    userPrefs = getSharedPreferences("ShanDaiUser", MODE_PRIVATE);
                                    break;
                            }


                            // red_dot is stored whatever rs_code the server returns.
                            SharedPreferences.Editor editor = userPrefs.edit();
                            editor.putString("red_dot",redDot);
                            editor.commit();
                            // Success raises the "xd_id" counter in prefs by one (e.g. 3 becomes
                            // 4) and closes the screen.
                            if (rsCode == 1000) {
                                prefs.edit().putInt("xd_id",prefs.getInt("xd_id",0)+1).commit();
                                finish();
                            } else {
                                Toast.makeText(context, rsMsg, Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        // The response string is parsed by hand in onSuccess; the body params are handed over with
        // the same key used for the auth hash.
        request.setAutoParse(false);
        request.putEncryptedParams(key, params);
        LoadingDialog.show(context, false);
        VolleyManager.addRequest(request, null);
    }

    @Override
    public void initListener() {

    }


    @Override
    public void fillData() {
        // Loads the url from the intent into the WebView set up in initView.
        Log.e("url", url);
        webView.loadUrl(url);
    }

    /**
     * 订单取消，通知服务端
     */
    private void notifyOrderCancel() {
        Log.e("合作平台回调","-----------------");
        long timeStamp = System.currentTimeMillis() / 1000;
        String key = NetConstantParams.getKey(context);
        String enString = timeStamp + key;
        String did = NetConstantParams.getDid(context);
        String auth_key = "";
        try {
            auth_key = MD5Util.md5(enString).substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String path = NetConstantParams.h5StatusUrl + auth_key + "&auth_tms="
                + timeStamp + "&auth_did=" + did + "&auth_uid=" + uid;

        Log.d("合作平台*************",path);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", id);

        PostRequest<String> request = new PostRequest<String>(path, String.class,
                new OnVolleyResponseListener<String>() {

                    @Override
                    public void onError(VolleyError error) {
                        Log.e("getVerifyCodePost ", error.toString());
                        // On a network error the user sees a toast and the screen stays open.
                        showToast("很抱歉，没有找到网络！");
                    }

                    @Override
                    public void onSuccess(String response) {

                        Log.d("合作平台*************",response);
                        try {
                            JSONObject resultObject = new JSONObject(response);
                            int rsCode = resultObject.optInt("rs_code");
                            if (rsCode == 1000) {
                                finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        request.setAutoParse(false);
        request.putEncryptedParams(key, params);
        VolleyManager.addRequest(request, null);
    }

    /**
     * The pending page callback for the single-Uri chooser path; it is cleared once answered so
     * the page gets one answer.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * The pending page callback for the Uri-array chooser path, cleared the same way.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    AlertDialog.Builder dialogBuilder;
    /**
     * Camera output path, kept across instance state so a capture result can still be found if the
     * activity is recreated while the camera app is open.
     */
    String filePath;
    int counter = 0;

    @Override
    public void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType) {
        Log.e("FileChooserCallBack-A", "openFileChooserCallBack-A");

        uploadMessage = uploadMsg;
        if (uploadMsg == null) {
            uploadMessage.onReceiveValue(null);
        } else {
            showFileChooser();
        }
    }


    @Override
    public void showFileChooserCallBack(ValueCallback<Uri[]> filePathCallback,
                                      WebChromeClient.FileChooserParams fileChooserParams) {
        Log.e("FileChooserCallBack-B", "openFileChooserCallBack-B");
        uploadMessageAboveL = filePathCallback;
        showFileChooserAboveL();
    }

    /**
     * The list items come from R.array.options by index: 0 picks an image (request 1002), 1
     * captures a photo into the temp path (1001), and 2 records video at EXTRA_VIDEO_QUALITY 1,
     * which is high quality (1006).
     */
    public void showFileChooser() {
        dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setOnCancelListener(new ReOnCancelListener());
        dialogBuilder.setTitle("相册/拍照/录像");
        dialogBuilder.setItems(R.array.options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    startActivityForResult(intent, 1002);
                } else if (which == 1) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, getUriFromPath(getTempImagePath()));
                    startActivityForResult(intent, 1001);
                } else if (which == 2) {
                    Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                    startActivityForResult(intent, 1006);
                }
            }
        });
        dialogBuilder.show();
    }

    /**
     * Same three choices as showFileChooser but with request codes 1003, 1004 and 1005, so
     * onActivityResult answers the array callback.
     */
    public void showFileChooserAboveL() {
        dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setOnCancelListener(new ReOnCancelListener());
        dialogBuilder.setTitle("选择相册/拍照/录像");
        dialogBuilder.setItems(R.array.options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    startActivityForResult(intent, 1003);
                } else if (which == 1) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, getUriFromPath(getTempImagePath()));
                    startActivityForResult(intent, 1004);
                } else if (which == 2) {
                    Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                    startActivityForResult(intent, 1005);
                }
            }
        });
        dialogBuilder.show();
    }


    /**
     * Builds a file: Uri for the camera's EXTRA_OUTPUT.
     */
    private Uri getUriFromPath(String filePath) {
        File file = new File(filePath);
        Uri uri = Uri.fromFile(file);
        return uri;
    }


    /**
     * Dismissing the picker without choosing an item answers the page with no file, so the page is
     * not left waiting.
     */
    private class ReOnCancelListener implements DialogInterface.OnCancelListener {
        @Override
        public void onCancel(DialogInterface dialog) {
            answerNoFile();
        }
    }

    /** tells the page that no file was picked and forgets its pending callback */
    private void answerNoFile() {
        // Both callbacks are checked because either chooser path may be pending; this runs on
        // dialog cancel and also after any exception in onActivityResult.
        if (uploadMessage != null) {
            uploadMessage.onReceiveValue(null);
            uploadMessage = null;
        }
        if (uploadMessageAboveL != null) {
            uploadMessageAboveL.onReceiveValue(null);
            uploadMessageAboveL = null;
        }
    }

    /**
     * When external storage is mounted, the path is a fixed temp.jpg in its root, so each capture
     * overwrites the last one. Otherwise the previous filePath is returned unchanged, possibly
     * null.
     */
    public String getTempImagePath() {
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            filePath = Environment.getExternalStorageDirectory().getPath() + "/temp.jpg";
        }
        return filePath;
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the camera path before the activity may be destroyed while the camera app runs.
        outState.putString("filePath", filePath);
        Log.d("abc", "onSaveInstanceState");
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A filePath already set is kept; only an empty one is replaced with the saved value.
        if (TextUtils.isEmpty(filePath)) {
            filePath = savedInstanceState.getString("filePath");
        }
        Log.d("abd", "onRestoreInstanceState");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent){
        try {

            if (requestCode == 1001 || requestCode == 1002) {
                if (resultCode == Activity.RESULT_OK) {
                    Uri result = null;
                    // A camera given EXTRA_OUTPUT may return no intent, in which case the image is
                    // taken from the known temp file path.
                    if (intent == null) {
                        if (TextUtils.isEmpty(filePath)) {
                            return;
                        }
                        result = Uri.parse("file://" + filePath);
                    } else {
                        result = intent.getData();
                        // An intent without data means the image has to be read from the temp
                        // file: it is decoded, inserted into the MediaStore, and then re-encoded
                        // by compressToFile.
                        if (result == null) {
                            Bitmap bm = BitmapFactory.decodeFile(getTempImagePath());
                            result = Uri.parse(MediaStore.Images.Media.insertImage(context.getContentResolver(), bm, null, null));
                            result = compressToFile(uploadMessage, result);
                        } else if (result.getScheme().equals("content")) {
                            ContentResolver cr = context.getContentResolver();
                            Cursor cursor = cr.query(result,
                                    new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
                            if (cursor != null) {
                                if (cursor.moveToFirst()) {
                                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                                    if (index > -1) {
                                        String value = cursor.getString(index);
                                        result = Uri.parse("file://" + value);
                                    }
                                }
                                cursor.close();
                            }
                        }
                    }
                    Log.e("success", (result+"==") );
                    uploadMessage.onReceiveValue(result);
                    uploadMessage = null;
                } else {
                    // A cancelled pick or capture answers the page with null.
                    uploadMessage.onReceiveValue(null);
                }
            }

            if (requestCode == 1003 || requestCode == 1004) {
                Uri[] result = null;
                // If the result is not OK, result stays null and the page is answered with null
                // below.
                if (resultCode == Activity.RESULT_OK) {
                    Uri obj = null;
                    if (intent == null) {
                        if (TextUtils.isEmpty(filePath)) {
                            return;
                        }
                        obj = Uri.parse("file://" + filePath);
                    } else {
                        obj = intent.getData();
                        if (obj == null) {
                            // Same fallback as the single path, but the decoded bitmap is recycled
                            // after compressToFileAboveL has finished with the MediaStore copy.
                            Bitmap bm = BitmapFactory.decodeFile(getTempImagePath());
                            obj = Uri.parse(MediaStore.Images.Media.insertImage(context.getContentResolver(), bm, null, null));
                            obj = compressToFileAboveL(uploadMessageAboveL, obj);
                            bm.recycle();
                        } else if (obj.getScheme().equals("content")) {
                            ContentResolver cr = context.getContentResolver();
                            Cursor cursor = cr.query(obj,
                                    new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
                            if (cursor != null) {
                                if (cursor.moveToFirst()) {
                                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                                    if (index > -1) {
                                        String value = cursor.getString(index);
                                        obj = Uri.parse("file://" + value);
                                    }
                                }
                                cursor.close();
                            }
                        }
                    }
                    Log.e("result", (obj+"---") );
                    // The array callback receives a single-element array holding the chosen file.
                    result = new Uri[]{obj};
                }

                uploadMessageAboveL.onReceiveValue(result);
                uploadMessageAboveL = null;
            }

            if (requestCode == 1006 || requestCode == 1005) {
                // Video results are routed by SDK level, not by request code: Lollipop and later
                // answer the array callback, and an absent Uri becomes null rather than an empty
                // array.
                Uri result = intent == null ? null : intent.getData();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    uploadMessageAboveL.onReceiveValue(result == null ? null : new Uri[]{result});
                    uploadMessageAboveL = null;
                } else {
                    uploadMessage.onReceiveValue(result);
                    uploadMessage = null;
                }
            }

        } catch (Exception e) {
            // Any exception is logged and every pending callback is answered with null.
            Log.e("Exception", "onActivityResult", e);
            answerNoFile();
        }
    }

    /**
     * Finds the file behind a MediaStore Uri, re-encodes it as JPEG at quality 80 into ImageUtil's
     * temp file, and returns that file's Uri. It returns null when the query finds no row.
     */
    private Uri compressToFile(ValueCallback<Uri> uploadMessage, Uri uri) {

        Uri result = null;
        ContentResolver cr = this.getContentResolver();
        Cursor cursor = cr.query(uri, new String[]{MediaStore.Images.ImageColumns.DATA},
                null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                String imgPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                Bitmap bm = BitmapFactory.decodeFile(imgPath);
                File f = new File(ImageUtil.getTempFilePath());
                try {
                    FileOutputStream out = new FileOutputStream(f);
                    bm.compress(Bitmap.CompressFormat.JPEG, 80, out);
                    out.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    uploadMessage.onReceiveValue(null);
                }
                result = Uri.fromFile(f);
            }
        } catch (Exception e) {
            uploadMessage.onReceiveValue(null);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Array-callback twin of compressToFile with the same lookup, JPEG quality 80 re-encode and
     * temp file. It answers the array callback with null when something fails.
     */
    private Uri compressToFileAboveL(ValueCallback<Uri[]> uploadMessageAboveL, Uri uri) {
        Uri result = null;
        ContentResolver cr = this.getContentResolver();
        Cursor cursor = cr.query(uri, new String[]{MediaStore.Images.ImageColumns.DATA},
                null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                String imgPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                Bitmap bm = BitmapFactory.decodeFile(imgPath);
                File f = new File(ImageUtil.getTempFilePath());
                try {
                    FileOutputStream out = new FileOutputStream(f);
                    bm.compress(Bitmap.CompressFormat.JPEG, 80, out);
                    out.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    uploadMessageAboveL.onReceiveValue(null);
                }
                result = Uri.fromFile(f);
            }
        } catch (Exception e) {
            uploadMessageAboveL.onReceiveValue(null);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

}
