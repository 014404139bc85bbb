/*
 * Collects a feedback message, an optional contact and an optional photo, and posts them to the
 * feedback endpoint. A photo comes from the gallery (request code 1) or the camera (request code
 * 2). It is then cropped to a 150x150 square (request code 3), written as a JPEG under picDirPath
 * and uploaded at once. The server's image URL is kept in uploadedImageUrl and sent as
 * feedback_img when the user submits. photoPath, compressedPhotoPath and uploadedImageUrl carry
 * state between these steps, so each step reads what the one before it wrote. Both requests sign
 * their URL with a 16-character slice of an MD5 of the current time in seconds plus the stored
 * key.
 */
package com.ixtetix.flashloanpre.mine.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ixtetix.flashloanpre.R;
import com.ixtetix.flashloanpre.base.BaseActivity;
import com.ixtetix.flashloanpre.net.NetConstantParams;
import com.ixtetix.flashloanpre.utils.MD5Util;
import com.ixtetix.flashloanpre.utils.NetCallBack;
import com.ixtetix.flashloanpre.utils.PermissionUtils;
import com.ixtetix.flashloanpre.utils.RequestClient;
import com.ixtetix.flashloanpre.utils.volley.OnVolleyResponseListener;
import com.ixtetix.flashloanpre.utils.volley.PostRequest;
import com.ixtetix.flashloanpre.utils.volley.VolleyManager;
import com.ixtetix.flashloanpre.view.LoadingDialog;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener{

    ProgressDialog progressDialog;

    /**
     * Held as a field so the anonymous callbacks below can use the activity as the Context for
     * toasts, dialogs and the clipboard service.
     */
    private Context context = this;
    private String logTag = "FeedbackActivity";

    private ImageView backImage;
    private TextView titleText;

    private EditText feedbackEdit, contactEdit;
    private TextView lastCountText;

    private TextView addPhotoText;
    private ImageView feedbackImage;
    private Button submitButton;
    private TextView qqGroupText;

    //存储的路径
    private File picDirFile;
    //自己Dialog的PopupWindow
    private ClipIconPopupWindow clipPopupWindow;
    //压缩后的图片路径
    private String compressedPhotoPath;
    //存放压缩图片的文件夹
    private String picDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/head_pic";
    //照相后的图片路径
    private String photoPath;

    //上传成功后的图片后台接口返回的图片地址
    private String uploadedImageUrl = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    public void initView() {
        qqGroupText = (TextView) findViewById(R.id.tv_qq);
        backImage = (ImageView) findViewById(R.id.title_back_iv);
        titleText = (TextView) findViewById(R.id.title_tv);
        titleText.setText(getString(R.string.sm_setting_roast_feedback_str));
        feedbackEdit = (EditText) findViewById(R.id.feedback_et);
        // Each edit updates the remaining-character hint and whether submit is enabled.
        feedbackEdit.addTextChangedListener(feedbackTextWatcher);  //侦听文本框内容
        lastCountText = (TextView) findViewById(R.id.last_count_tv);
        contactEdit = (EditText) findViewById(R.id.et_contact);
        // Edits to the contact field re-check the feedback field, not the contact itself, to set
        // the submit button.
        contactEdit.addTextChangedListener(contactTextWatcher);  //侦听文本框内容
        addPhotoText = (TextView) findViewById(R.id.add_photo_tv);
        feedbackImage = (ImageView) findViewById(R.id.feedback_iv);
        submitButton = (Button) findViewById(R.id.feedback_submit_btn);

        //给TextView加下划线
        qqGroupText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    @Override
    public void initListener() {
        backImage.setOnClickListener(this);
        addPhotoText.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        qqGroupText.setOnLongClickListener(this);
    }

    @Override
    public void fillData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_back_iv:
                finish();
                break;
            case R.id.add_photo_tv:
                showPhotoChooser(FeedbackActivity.this, false);
                break;
            case R.id.feedback_submit_btn:
                submitFeedback();
                break;
            default:
                break;
        }
    }

    /**
     * Index 0 opens the gallery picker with request code 1, and index 1 opens the camera through
     * openCamera. On API 23 and above the camera opens only if the CAMERA permission is already
     * granted; otherwise a toast is shown and no permission is requested here. Any exception while
     * launching is caught and reported with that same toast.
     */
    public void showPhotoChooser(final Context context, boolean withDeleteOption) {
        CharSequence[] items;
        items = new CharSequence[] { "相册", "拍照" };
        new AlertDialog.Builder(context)
                .setTitle("选择图片")
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            Intent pickIntent = new Intent(Intent.ACTION_PICK);
                            pickIntent.setType("image/*");
                            // Request code 1 makes onActivityResult crop the URI returned in the
                            // result intent.
                            startActivityForResult(
                                    pickIntent, 1);
                        } else {
                            try {
                                if (Build.VERSION.SDK_INT >= 23) {
                                    // 检查该权限是否已经获取
                                    boolean ifHasPermission = PermissionUtils.hasPermission(context, Manifest.permission.CAMERA);
                                    // 权限是否已经 授权 GRANTED---授权  DENIED---拒绝
                                    if (ifHasPermission) {
                                        //有权限，调用相机拍照
                                        openCamera(context);
                                    } else {
                                        Toast.makeText(context, "启动相机失败，请检查设备并开放权限！", Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    //执行6.0以下的代码
                                    openCamera(context);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                showToast("启动相机失败，请检查设备并开放权限！");
                            }

                        }
                    }
                }).create().show();
    }

    /**
     * Launches the camera with EXTRA_OUTPUT pointing at a new file, so the full image is written
     * there and not returned in the result intent. This is why onActivityResult case 2 rebuilds
     * the URI from photoPath.
     */
    private void openCamera(Context context) {
        //检查SD卡是否存在
        String state = Environment.getExternalStorageState();
        // Storage must be mounted because the camera output file lives under picDirPath on
        // external storage.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            //检查SD卡是否存在
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                Toast.makeText(context, "未检测到内存卡", Toast.LENGTH_SHORT);

            } else {
                Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                //创建File文件
                File destDir = new File(picDirPath);
                // mkdirs returns false when the folder already exists; the result is ignored
                // because only the folder's existence matters.
                destDir.mkdirs();
                //照完相后图片的全路径
                photoPath = picDirPath+"/IMG"+System.currentTimeMillis()+".jpg";
                openCameraIntent.putExtra(
                        MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(new File(photoPath)));
                startActivityForResult(
                        openCameraIntent, 2);
            }
        } else {
            Toast.makeText(context, "未找到存储卡，无法存储照片！",
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println(" resultCode ||||||||||||||||||||||||||||||||||"+resultCode+"data||||"+data);
        if (resultCode == RESULT_OK) {
            switch (requestCode){
                case 1:
                    try {
                        // The gallery result carries the chosen image's URI in data.
                        cropImage(data.getData());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    try {
                        // Uses the path stored before the camera was launched, since the capture
                        // was written to that file.
                        cropImage(Uri.fromFile(new File(photoPath)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 3:
                    try {
                        // Without a result intent there is no cropped bitmap to save.
                        if (data != null) {
                            saveCroppedBitmap(data);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * 保存裁剪之后的图片数据
     *
     * @param picdata
     */
    private void saveCroppedBitmap(Intent picdata) {
        // The crop request sets return-data, so the cropped bitmap arrives as the "data"
        // parcelable extra. When there are no extras, nothing is saved or uploaded.
        Bundle extras = picdata.getExtras();
        if (extras != null) {
            Bitmap photoBmp = extras.getParcelable("data");
            picDirFile = new File(picDirPath);
            picDirFile.mkdirs();// 创建照片的存储目录
            // Each crop gets a new millisecond-stamped name, so earlier files stay in place and
            // compressedPhotoPath always names the latest one.
            compressedPhotoPath = picDirPath+"/"+System.currentTimeMillis()+".jpg";
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(compressedPhotoPath);
                // uploadImage reads the file at compressedPhotoPath, so it is called only after
                // compress has written the bitmap into it.
                photoBmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                // Hides the add-photo prompt and shows the cropped bitmap in its place.
                addPhotoText.setVisibility(View.GONE);
                feedbackImage.setImageBitmap(photoBmp);
                //上传图片到服务器,接口返回图片地址，在提交的时候，当成参数传给后台
                uploadImage();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    fos.flush();
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 裁剪图片方法实现
     *
     * @param uri
     */
    public void cropImage(Uri uri) {
        // Sends the image to the crop action with request code 3, asking for a 1:1 region scaled
        // to 150x150 pixels. For example, a 3000x2000 photo yields a square area scaled down to
        // 150x150. return-data asks for the bitmap itself in the result, which saveCroppedBitmap
        // relies on.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);

        startActivityForResult(intent, 3);
    }


    /**
     * Posts the cropped JPEG as the multipart field upfile together with ut=21. The signature is
     * the time in seconds concatenated with the stored key, hashed by MD5Util and cut to
     * characters 8 through 23, 16 in all. auth_tms carries the same time so both sides use one
     * value. If hashing throws, after_md5 stays empty and the URL is still built.
     */
    private void uploadImage() {
        String urlStr = null;
        String after_md5 = "";
        String key = null;
        String did = "";
        did = NetConstantParams.getDid(context);

        // 时间戳
        long time = System.currentTimeMillis();
        // Milliseconds become whole seconds, e.g. 12345678 becomes 12345.
        time /= 1000;
        // key
        key = time + NetConstantParams.getKey(context);
        try {
            // MD5加密后的串
            after_md5 = MD5Util.md5(key).substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Unlike the feedback URL, this one also carries auth_uid.
        urlStr = NetConstantParams.uploadMediaUrl +after_md5 +
                "&auth_tms="+ time +"&auth_did="+did+
                "&auth_uid="+ NetConstantParams.getUid(context);
        try {
            RequestParams params = new RequestParams();
            params.put("ut", 21);
            params.put("upfile", new File(compressedPhotoPath));
            RequestClient.request(urlStr, params, new NetCallBack() {
                @Override
                public void onResponse(String response) {
                    Log.e("success", response.toString());
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int rs_code = jsonObject.optInt("rs_code");
                        String rs_msg = jsonObject.optString("rs_msg");
                        JSONObject details = jsonObject.optJSONObject("details");
                        // Code 1000 stores the returned img_url, 4002 asks the user to log in, and
                        // any other code shows the server's rs_msg. Only the 1000 case changes
                        // uploadedImageUrl.
                        if (rs_code == 1000) {
                            uploadedImageUrl = details.optString("img_url");
                        } else if(rs_code == 4002){
                            showToast("请先登录！");
                        } else {
                            showToast(rs_msg);
                        }
                    } catch (JSONException e){
                        e.printStackTrace();
                        // A body that is not valid JSON is reported as a failed upload.
                        showToast("图片上传失败，请重试！");
                    }
                }
                @Override
                public void onError(Throwable error) {
                    Log.e("success", error.toString());
                    showToast("图片上传失败，请重试！");
                }
            });
        } catch (FileNotFoundException e) {
            // If the file at compressedPhotoPath cannot be opened, no request is sent and
            // uploadedImageUrl keeps its previous value.
            e.printStackTrace();

        }
    }



    /**
     * Builds a signed URL the same way as uploadImage, without auth_uid. It posts the content, the
     * Android release, the app version code, the uploaded image URL and the contact. Content that
     * is empty after trimming stops here with a toast; this includes whitespace-only text that the
     * watcher still allowed. submit sends whatever uploadedImageUrl holds at that moment, which is
     * the empty initial value if no upload has succeeded.
     */
    private void submitFeedback() {
        progressDialog = new ProgressDialog(this);
        String urlStr = null;
        String after_md5 = "";
        String key = null;
        // 时间戳
        long time = System.currentTimeMillis();
        time /= 1000;
        // key
        key = NetConstantParams.getKey(context);

        // 时间戳加key
        String key_all = time + key;
        String did = NetConstantParams.getDid(context);
        try {
            // MD5加密后的串
            after_md5 = MD5Util.md5(key_all).substring(8, 24);
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        urlStr = NetConstantParams.sendFeedbackUrl + after_md5
                + "&auth_tms=" + time + "&auth_did=" + did;

        /**
         * 这里是post请求
         */
        Map<String, String> map = new HashMap<String, String>();
        String content = feedbackEdit.getText().toString().trim();
        String tel = contactEdit.getText().toString().trim();
        if(!"".equals(content)){
            map.put("content", content);
            map.put("sys_v", Build.VERSION.RELEASE);

            // Stays 0 if the package lookup fails, so app_v is then sent as "0".
            int versionCode = 0;
            PackageManager manager = getPackageManager();
            try {
                PackageInfo info = manager.getPackageInfo(getPackageName(), 0);

                versionCode = info.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            map.put("app_v", versionCode + "");
            // Empty unless an upload has succeeded; a later successful upload replaces an earlier
            // URL.
            map.put("feedback_img", uploadedImageUrl);
            // The trimmed contact is sent even when empty.
            map.put("tel", tel);
            OnVolleyResponseListener<String> onHttpResponseListener = new OnVolleyResponseListener<String>() {
                @Override
                public void onError(VolleyError error) {
                    // Errors close the loading dialog and tell the user the feedback was not sent.
                    LoadingDialog.dismiss();
                    Toast.makeText(context, "反馈失败，请稍后重试！", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onSuccess(String response) {
                    // Only the toast signals success; the fields keep their text and the activity
                    // stays open.
                    LoadingDialog.dismiss();
                    System.out.println(logTag +"***********"+ response);
                    Toast.makeText(context, "反馈成功！", Toast.LENGTH_LONG).show();
                }
            };
            PostRequest<String> request = new PostRequest<String>(urlStr, String.class, onHttpResponseListener);
            request.setAutoParse(false);
            request.putEncryptedParams(key, map);
            // Shown before the request is queued; both listener callbacks dismiss it.
            LoadingDialog.show(context, false);

            VolleyManager.addRequest(request, null);
        } else {
            Toast.makeText(context, "反馈内容不能为空！", Toast.LENGTH_LONG).show();
        }
    }

    //反馈内容部分
    private final TextWatcher feedbackTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Shows 100 minus the current length as the remaining count, e.g. 30 characters gives
            // 70.
            lastCountText.setText("最多还可以输入" + (100 - s.length()) + "字");

            // Any character, spaces included, enables submit here; submitFeedback trims the text
            // and rejects whitespace-only content.
            if (s.length() > 0) {
                submitButton.setEnabled(true);
                submitButton.setBackgroundResource(R.drawable.btn_shape);
            } else {
                submitButton.setEnabled(false);
                submitButton.setBackgroundResource(R.drawable.btn_shape_normal_feedback);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    //联系方式部分
    private final TextWatcher contactTextWatcher = new TextWatcher() {

        // Checks the trimmed feedback text, so editing the contact disables submit when the
        // feedback holds only spaces, unlike the feedback watcher.
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            //没有加判断联系方式“手机号”是否正确的规则
            if (!feedbackEdit.getText().toString().trim().equals("")) {
                submitButton.setEnabled(true);
                submitButton.setBackgroundResource(R.drawable.btn_shape);
            } else {
                submitButton.setEnabled(false);
                submitButton.setBackgroundResource(R.drawable.btn_shape_normal_feedback);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    //点击popupWindow各项监听器
    private View.OnClickListener clipClickListener = new View.OnClickListener() {
        // Closes the popup first, then sends the camera button to request code 2 and the album
        // button to request code 1. These match the codes the dialog chooser uses, so
        // onActivityResult handles both paths the same way.
        @Override
        public void onClick(View v) {
            clipPopupWindow.dismissDialog();
            switch (v.getId()) {
                //头像裁剪PopupWindow“拍照选项”
                case R.id.btn_me_infor_clip_photo:
                    //用户点击了从照相机获取，再次判断SD卡是否存在

                    try {
                        // Repeats openCamera's steps: a mounted-storage check, a fresh timestamped
                        // photoPath, and EXTRA_OUTPUT pointing at that file.
                        String state = Environment.getExternalStorageState();
                        if (state.equals(Environment.MEDIA_MOUNTED)) {
                            //创建File文件
                            Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            File destDir = new File(picDirPath);
                            destDir.mkdirs();
                            //照完相后图片的全路径
                            photoPath = picDirPath+"/IMG"+System.currentTimeMillis()+".jpg";
                            openCameraIntent.putExtra(
                                    MediaStore.EXTRA_OUTPUT,
                                    Uri.fromFile(new File(photoPath)));
                            startActivityForResult(
                                    openCameraIntent, 2);
                            //相机关闭弹窗
                            if (clipPopupWindow != null) {
                                clipPopupWindow.dismissDialog();
                            }
                        } else {
                            Toast.makeText(context, "未检测到内存卡", Toast.LENGTH_SHORT);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast("启动相机失败，请检查设备并开放权限！");
                    }
                    break;

                //头像裁剪PopupWindow“相册选项”
                case R.id.btn_me_infor_clip_album:
                    Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
                    pickIntent.setDataAndType(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            "image/*");
                    //图片返回后的路径1
                    photoPath = FeedbackActivity.this.getIntent().getStringExtra("data");
                    startActivityForResult(
                            pickIntent, 1);
                    //相册关闭弹窗
                    if (clipPopupWindow != null) {
                        clipPopupWindow.dismissDialog();
                    }
                    break;
            }
        }
    };

    /**
     * Only the group text registers this listener, so a long press copies the fixed group number
     * to the clipboard and confirms with a toast. Returning true consumes the event.
     */
    @Override
    public boolean onLongClick(View v) {
        String qqGroupTxt = "123456789";
        ClipboardManager cmb = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(qqGroupTxt);
        Toast.makeText(context, "复制QQ群号成功", Toast.LENGTH_LONG).show();
        return true;
    }

}
