/*
 * Lets the user fill seven image slots from the camera or the gallery, uploads each image to a
 * server and keeps the returned image URLs in the user JSON cached in SharedPreferences. At start,
 * fillData reads that cached JSON and shows any image URL already stored for a slot. A tap on a
 * slot records its index in pendingPhotoType and then opens a chooser dialog or the camera.
 * onActivityResult branches on the request code, writes the image to disk or resolves its path
 * into selectedImagePath, and calls uploadImage with pendingPhotoType + 2. The upload callback
 * stores the server URL in userJson and writes the whole object back to the preferences.
 * pendingPhotoType, selectedImagePath and cameraImagePath are shared between these steps and must
 * be set before the result that reads them arrives.
 */
package com.ixtetix.flashloanpre.main.activity;

import android.app.Activity;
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
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.PermissionChecker;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ixtetix.flashloanpre.R;
import com.ixtetix.flashloanpre.base.BaseActivity;
import com.ixtetix.flashloanpre.net.NetConstantParams;
import com.ixtetix.flashloanpre.utils.FileUtils;
import com.ixtetix.flashloanpre.utils.ImageTools;
import com.ixtetix.flashloanpre.utils.MD5Util;
import com.ixtetix.flashloanpre.utils.NetCallBack;
import com.ixtetix.flashloanpre.utils.RequestClient;
import com.ixtetix.flashloanpre.view.LoadingDialog;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class PictureInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set to this activity in initData; the dialog and camera helpers use it for permission
     * checks, dialogs and content queries.
     */
    private Context context;
    private ImageView backButton;
    private TextView titleText;

    /**
     * Query result for the gallery item's "_data" column, used only while resolving a picked image
     * to a file path, and closed straight after.
     */
    private Cursor mediaCursor;
    /**
     * Path of the file that uploadImage compresses and sends. It is read when uploadImage is
     * called, so every branch assigns it before the upload starts.
     */
    private String selectedImagePath;

    private ImageView identityFrontImage, identityBackImage, bankCardFrontImage, bankCardBackImage;
    private ImageView selfieImage, workPhotoImage;

    /**
     * Index of the slot the user last tapped, from 0 to 6; -1 until the first tap. Result handlers
     * switch on it, so a result that arrives while it is -1 matches no case and uploads nothing.
     */
    private int pendingPhotoType = -1;
    /**
     * Folder on external storage that holds camera captures and re-encoded bitmaps; each writer
     * calls mkdirs on it first.
     */
    private String photoDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/flashloan";
    /**
     * Target file handed to the camera app, in the form photoDir/IMG<millis>.jpg; the camera
     * result branch reads it back.
     */
    private String cameraImagePath;

    /**
     * Preference file whose "User" entry holds the cached user JSON; fillData reads it and the
     * upload callback rewrites it.
     */
    private SharedPreferences prefs;

    /**
     * Inner map of the cached user JSON, keyed by names such as iden_correct_side. It stays null
     * when the "User" preference is empty.
     */
    private JSONObject userJson;

    private ImageLoader imageLoader;
    /**
     * Parsed from NetConstantParams.getUid in initData. Integer.valueOf throws
     * NumberFormatException if the uid is not a decimal integer.
     */
    private int userId;

    /**
     * The URL fields start as "" and hold each slot's server image URL: first from the cache in
     * fillData, then from successful uploads.
     */
    private String identityFrontUrl = "";
    private String identityBackUrl = "";
    private String sceneUrl = "";
    private String placeholderUrl = "";
    /**
     * Assigned in saveCropResult only to create photoDir.
     */
    private File cacheDir;
    private ImageView houseImageView;
    private String creditPhotoUrl = "";
    private String cardPhotoUrl = "";
    private String workPhotoUrl = "";
    private String housePhotoUrl = "";

    /**
     * Resolves the context and picks the preferences file before the view methods run.
     */
    @Override
    public void initData() {
        super.initData();
        context = this;

        // Each application id gets its own preferences file, so builds installed side by side keep
        // separate user caches; an unknown package falls back to the same file as
        // com.ixtetix.flashloan.
        switch (context.getPackageName()) {
            case "com.ixtetix.flashloan":
                prefs = context.getSharedPreferences("ShanDaiUser", Context.MODE_PRIVATE);
                break;
            case "com.ixtetix.flashloanpre":
                prefs = context.getSharedPreferences("ShanDaiUserPre", Context.MODE_PRIVATE);
                break;
            case "com.ixtetix.flashloanhdk":
                prefs = context.getSharedPreferences("ShanDaiUserHDK", Context.MODE_PRIVATE);
                break;
            case "com.ixtetix.flashloanljq":
                prefs = context.getSharedPreferences("ShanDaiUserLJQ", Context.MODE_PRIVATE);
                break;
            default:
                prefs = context.getSharedPreferences("ShanDaiUser", Context.MODE_PRIVATE);
                break;
        }

        // Throws if the stored uid is empty or not numeric, which would stop initialisation.
        userId = Integer.valueOf(NetConstantParams.getUid(context));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_picture_info;
    }

    /**
     * Binds the title bar and the seven slot image views.
     */
    @Override
    public void initView() {
        backButton = (ImageView) findViewById(R.id.title_back_iv);
        titleText = (TextView) findViewById(R.id.title_tv);

        titleText.setText("图片材料");

        identityFrontImage = (ImageView) findViewById(R.id.identity_front_picture_iv);
        identityBackImage = (ImageView) findViewById(R.id.identity_back_picture_iv);
        bankCardFrontImage = (ImageView) findViewById(R.id.bank_card_front_picture_iv);
        bankCardBackImage = (ImageView) findViewById(R.id.bank_card_back_picture_iv);
        selfieImage = (ImageView) findViewById(R.id.oneself_live_iv);
        workPhotoImage = (ImageView) findViewById(R.id.iv_work_photo);
        houseImageView = (ImageView) findViewById(R.id.iv_house_photo);
    }

    /**
     * The title back button finishes the activity. All seven slot views share onClick, which tells
     * them apart by view id.
     */
    @Override
    public void initListener() {
        backButton.setOnClickListener(this);
        identityFrontImage.setOnClickListener(this);
        identityBackImage.setOnClickListener(this);
        bankCardFrontImage.setOnClickListener(this);
        selfieImage.setOnClickListener(this);
        workPhotoImage.setOnClickListener(this);
        houseImageView.setOnClickListener(this);
        bankCardBackImage.setOnClickListener(this);
    }

    @Override
    public void fillData() {
        imageLoader = ImageLoader.getInstance();
        // While a URL downloads, each slot shows the photo_loading image. Downloads are cached on
        // disk, so a later visit can display them without fetching again.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.photo_loading).cacheOnDisk(true).build();
        // 尝试加载图片
        String jsons = prefs.getString("User", "");
        Log.e("PictureInfoActivity缓存信息", jsons);
        Log.e("PictureInfoActivity缓存信息", "**********************");

        // With no cached JSON the slots keep their layout images and userJson stays null.
        if (!jsons.equals("")) {
            try {
                // The cache is written by Gson from a JSONObject, which nests the entries under
                // "nameValuePairs", so that wrapper is removed here. If it is missing, userJson is
                // null and the catch below handles the resulting exception.
                userJson = new JSONObject(jsons)
                        .optJSONObject("nameValuePairs");
                Log.e("user=", userJson.toString());

                // Each slot is set to FIT_XY and filled only if its key holds a non-empty string;
                // optString returns "" for an absent key, so missing keys leave the view as it is.
                identityFrontImage.setScaleType(ImageView.ScaleType.FIT_XY);
                identityFrontUrl = userJson.optString("iden_correct_side");
                if (!TextUtils.isEmpty(identityFrontUrl)) {
                    imageLoader.displayImage(identityFrontUrl, identityFrontImage,
                            options);
                }
                identityBackImage.setScaleType(ImageView.ScaleType.FIT_XY);
                identityBackUrl = userJson.optString("iden_opposite_side");
                if (!TextUtils.isEmpty(identityBackUrl)) {
                    imageLoader.displayImage(identityBackUrl, identityBackImage,
                            options);
                }
                selfieImage.setScaleType(ImageView.ScaleType.FIT_XY);
                sceneUrl = userJson.optString("iden_scene");
                if (!TextUtils.isEmpty(sceneUrl)) {
                    imageLoader.displayImage(sceneUrl, selfieImage,
                            options);
                }
                bankCardFrontImage.setScaleType(ImageView.ScaleType.FIT_XY);
                cardPhotoUrl = userJson.optString("card_photo");
                if (!TextUtils.isEmpty(cardPhotoUrl)) {
                    imageLoader.displayImage(cardPhotoUrl, bankCardFrontImage,
                            options);
                }
                workPhotoImage.setScaleType(ImageView.ScaleType.FIT_XY);
                workPhotoUrl = userJson.optString("work_photo");
                if (!TextUtils.isEmpty(workPhotoUrl)) {
                    imageLoader.displayImage(workPhotoUrl, workPhotoImage,
                            options);
                }

                houseImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                housePhotoUrl = userJson.optString("house_photo");
                if (!TextUtils.isEmpty(housePhotoUrl)) {
                    imageLoader.displayImage(housePhotoUrl, houseImageView,
                            options);
                }

                // The bank_card_back view shows the "credit_photo" URL. This matches the upload
                // path, where slot 6 becomes upload type 8, which is stored under credit_photo.
                bankCardBackImage.setScaleType(ImageView.ScaleType.FIT_XY);
                creditPhotoUrl = userJson.optString("credit_photo");
                if (!TextUtils.isEmpty(creditPhotoUrl)) {
                    imageLoader.displayImage(creditPhotoUrl, bankCardBackImage,
                            options);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Records which slot was tapped (0 to 6) before opening a picker, because the asynchronous
     * result only says which app answered, not which slot it was for.
     */
    @Override
    public void onClick(View paramView) {
        switch (paramView.getId()) {
            case R.id.identity_front_picture_iv:
                pendingPhotoType = 0;
                showPickDialog(context, false);
                break;
            case R.id.identity_back_picture_iv:
                pendingPhotoType = 1;
                showPickDialog(context, false);
                break;
            // The live-photo slot goes straight to the camera with no gallery choice.
            case R.id.oneself_live_iv:
                pendingPhotoType = 2;
                openCamera(context);
                break;
            case R.id.bank_card_front_picture_iv:
                pendingPhotoType = 3;
                showPickDialog(context, false);
                break;
            // Slot indices follow the later upload types rather than the layout order:
            // bank_card_back is 6, house is 5 and work is 4.
            case R.id.bank_card_back_picture_iv:
                pendingPhotoType = 6;
                showPickDialog(context, false);
                break;
            case R.id.iv_house_photo:
                pendingPhotoType = 5;
                showPickDialog(context, false);
                break;
            case R.id.iv_work_photo:
                pendingPhotoType = 4;
                showPickDialog(context, false);
                break;

            case R.id.title_back_iv:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Offers gallery (item 0) or camera (item 1). A gallery pick returns with request code 1 and a
     * camera capture with request code 0, both handled in onActivityResult.
     */
    public void showPickDialog(Context context, boolean showCanel) {
        CharSequence[] items = {"相册", "拍照"};
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("选择图片")
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            Intent picIntent = new Intent(Intent.ACTION_PICK);
                            picIntent
                                    .setType("image/*");
                            startActivityForResult(picIntent, 1);
                        } else
                            try {
                                // Runtime camera permission exists from API 23 (Android 6.0). A
                                // result of 0 equals PackageManager.PERMISSION_GRANTED; when it is
                                // not granted, only a toast is shown and no permission request is
                                // made.
                                if (Build.VERSION.SDK_INT >= 23) {
                                    if (PermissionChecker.checkSelfPermission(PictureInfoActivity.this.context,
                                            "android.permission.CAMERA") == 0) {
                                        openCamera(PictureInfoActivity.this.context);
                                    } else {
                                        PictureInfoActivity.this.showToast("启动相机失败，请检查设备并开放权限！");
                                    }
                                } else {
                                    openCamera(PictureInfoActivity.this.context);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                    }
                }).create().show();

        // Runs as soon as the dialog is shown, before the user picks anything.
        Log.e("PictureInfoActivity已选择", "－－－－－－－－－－－－－－");
    }

    /**
     * Starts the system camera so it writes its capture straight to a new file under photoDir; the
     * result comes back with request code 0.
     */
    private void openCamera(Context paramContext) {
        // 0 is PERMISSION_GRANTED. This check also covers direct taps on the live-photo slot,
        // which skip the dialog's own check.
        if (PermissionChecker.checkSelfPermission(paramContext, "android.permission.CAMERA") == 0) {
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                if (!Environment.getExternalStorageState().equals(
                        "mounted")) {
                    Toast.makeText(paramContext, "未检测到内存卡", 0);
                } else {
                    Intent cameraIntent = new Intent(
                            "android.media.action.IMAGE_CAPTURE");
                    // The folder must exist before the camera app can write into it.
                    new File(photoDir).mkdirs();
                    cameraImagePath = photoDir + "/IMG"
                            + System.currentTimeMillis() + ".jpg";
                    // "output" is the MediaStore.EXTRA_OUTPUT key. With it, the camera saves the
                    // full image to cameraImagePath and returns no data bitmap, so the result
                    // branch works from the path alone.
                    cameraIntent.putExtra("output",
                            Uri.fromFile(new File(cameraImagePath)));
                    startActivityForResult(cameraIntent, 0);
                }
            } else {
                Toast.makeText(paramContext, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
            }
        } else {
            showToast("启动相机失败，请检查设备并开放权限！");
        }
    }

    /**
     * Asks a crop activity for a square 150x150 crop of the given image. It returns with request
     * code 11, handled by saveCropResult.
     */
    public void cropImage(Uri paramUri) {
        Log.e("PictureInfoActivity小米5", "开始裁减");
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(paramUri, "image/*");
        // aspectX and aspectY of 1 lock the crop frame to a square. "return-data" true asks for
        // the cropped bitmap in the result extras under "data" instead of in a file.
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 11);
    }

    /**
     * Like cropImage, but the caller picks the output size and the request code. It also asks for
     * JPEG output without face detection; for example, cropImageWithSize(uri, 500, 500, 3) comes
     * back to the request-code-3 branch.
     */
    public void cropImageWithSize(Uri paramUri, int paramInt1, int paramInt2,
                                  int paramRequestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(paramUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", paramInt1);
        intent.putExtra("outputY", paramInt2);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, paramRequestCode);
    }

    /**
     * Sends the file at selectedImagePath to the media endpoint as "upfile", with the numeric type
     * as "ut". The type (2 to 8) picks which user field receives the returned URL. A loading
     * dialog is shown and is dismissed on every path that ends the request.
     */
    private void uploadImage(final int type) {
        LoadingDialog.showWithMessage(context, "图片上传...", false);

        // Whole seconds since the epoch; for example, 1234567 ms gives 1234.
        long timestamp = System.currentTimeMillis() / 1000;
        // The signature input is the seconds value followed directly by the key string; for
        // example, seconds 1234 and key "k" give "1234k".
        String tmsKey = timestamp + NetConstantParams.getKey(context);
        String md5TmsKey = "";
        String did = NetConstantParams.getDid(context);
        try {
            // Only characters 8 through 23 of the digest string are kept, 16 characters in all. If
            // hashing throws, the value stays "" and the request still goes out.
            md5TmsKey = MD5Util.md5(tmsKey).substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The truncated digest is appended directly after uploadMediaUrl with no separator,
        // followed by the timestamp, device id and user id as auth_tms, auth_did and auth_uid
        // query parameters.
        String uploadUrl = NetConstantParams.uploadMediaUrl + md5TmsKey + "&auth_tms=" + timestamp + "&auth_did=" + did + "&auth_uid=" + NetConstantParams.getUid(context);

        // the auth parameters are left out of the log
        System.out.println("PictureInfoActivity-upload_image_url:"
                + NetConstantParams.uploadMediaUrl);
        try {

            com.loopj.android.http.RequestParams requestsParams = new com.loopj.android.http.RequestParams();
            requestsParams.put("ut", type);
            // The file is compressed when the params are built, so selectedImagePath must already
            // point to a readable file. A missing file throws FileNotFoundException, which is
            // caught at the end of the method.
            requestsParams.put("upfile",
                    FileUtils.compressImage(selectedImagePath));

            // The callback captures the final type, so each response updates the slot it was
            // started for even if pendingPhotoType changes before it returns.
            RequestClient.request(uploadUrl, requestsParams, new NetCallBack() {
                @Override
                public void onResponse(String response) {
                    LoadingDialog.dismiss();
                    Log.e("success", response.toString());

                    try {
                        JSONObject object = new JSONObject(response);
                        int rs_code = object.optInt("rs_code");
                        String rs_msg = object.optString("rs_msg");
                        JSONObject details = object.optJSONObject("details");

                        // rs_code 1000 marks success. The URL comes from details.img_url and is
                        // written both to the slot's field and to userJson.
                        if (rs_code == 1000) {
                            // Types and keys: 2 is iden_correct_side, 3 is iden_opposite_side, 4
                            // is iden_scene, 5 is card_photo, 6 is work_photo, 7 is house_photo
                            // and 8 is credit_photo; these are the same keys fillData reads.
                            if (type == 2) {
                                identityFrontUrl = details.optString("img_url");

                                userJson.put("iden_correct_side", identityFrontUrl);

                                Log.e("iden_correct_side", identityFrontUrl);
                            } else if (type == 3) {
                                identityBackUrl = details.optString("img_url");

                                userJson.put("iden_opposite_side", identityBackUrl);

                                Log.e("iden_opposite_side", identityBackUrl);
                            } else if (type == 4) {
                                sceneUrl = details.optString("img_url");

                                userJson.put("iden_scene", sceneUrl);

                                Log.e("iden_scene", sceneUrl);
                            } else if (type == 5) {
                                cardPhotoUrl = details.optString("img_url");

                                userJson.put("card_photo", cardPhotoUrl);

                                Log.e("cardUrl", cardPhotoUrl);
                            } else if (type == 6) {
                                workPhotoUrl = details.optString("img_url");

                                userJson.put("work_photo", workPhotoUrl);

                                Log.e("work_photo_url", workPhotoUrl);
                            } else if (type == 7) {
                                housePhotoUrl = details.optString("img_url");

                                userJson.put("house_photo", housePhotoUrl);

                                Log.e("house_photo_url", housePhotoUrl);
                            } else if (type == 8) {
                                creditPhotoUrl = details.optString("img_url");

                                userJson.put("credit_photo", creditPhotoUrl);

                                Log.e("credit_photo", creditPhotoUrl);
                            }

                            // The whole user object is saved again as "User", so the next fillData
                            // shows the new URL. commit writes synchronously on the callback's
                            // thread.
                            SharedPreferences.Editor editor = prefs.edit();
                            Gson gson = new Gson();
                            // Gson serializes the JSONObject's internal map, which produces the
                            // "nameValuePairs" wrapper that fillData removes.
                            String jsons = gson.toJson(userJson);
                            Log.e("jsons", jsons);
                            editor.putString("User", jsons);
                            editor.commit();

                        } else {
                            // On a non-1000 code, the server's message is shown and the slot's
                            // image is replaced with add_photo_fail; the stored URL and the cache
                            // stay unchanged.
                            Toast.makeText(context, rs_msg, Toast.LENGTH_LONG).show();

                            if (type == 2) {
                                identityFrontImage
                                        .setImageResource(R.mipmap.add_photo_fail);
                            } else if (type == 3) {
                                identityBackImage
                                        .setImageResource(R.mipmap.add_photo_fail);
                            } else if (type == 4) {
                                selfieImage
                                        .setImageResource(R.mipmap.add_photo_fail);
                            } else if (type == 5) {
                                bankCardFrontImage
                                        .setImageResource(R.mipmap.add_photo_fail);
                            } else if (type == 6) {
                                workPhotoImage
                                        .setImageResource(R.mipmap.add_photo_fail);
                            } else if (type == 7) {
                                houseImageView
                                        .setImageResource(R.mipmap.add_photo_fail);
                            } else if (type == 8) {
                                bankCardBackImage
                                        .setImageResource(R.mipmap.add_photo_fail);
                            }
                        }
                    } catch (JSONException e) {
                        System.out.println("Exception:"
                                + e.getMessage());
                    }
                }

                // Network failures only dismiss the dialog and log; the slot keeps whatever image
                // it was showing.
                @Override
                public void onError(Throwable e) {
                    LoadingDialog.dismiss();
                    Log.e("exception", e.toString());
                }
            });
        } catch (FileNotFoundException localFileNotFoundException) {
            // Reached when the image file cannot be opened for compression; no request is sent.
            LoadingDialog.dismiss();
            localFileNotFoundException.printStackTrace();
        }
    }

    /**
     * Branches on the request code: 0 is a camera capture, 1 is a gallery pick, 2 and 3 are the
     * crop chain, and 11 is a cropImage result. Cancelled results, meaning anything other than
     * RESULT_OK, are ignored entirely.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode) {
            Log.i("返回数据", "");

            switch (requestCode) {
                // A camera capture is uploaded from cameraImagePath first. A square crop is then
                // requested on the same file, and its result (request 11) is displayed in the
                // slot.
                case 0:
                    Log.e("小米5", "开启相机");
                    selectedImagePath = cameraImagePath;
                    // Every branch in this method maps slot n to upload type n + 2; for example,
                    // slot 6 (bank_card_back) becomes type 8, stored as credit_photo.
                    switch (pendingPhotoType) {
                        case 0:
                            uploadImage(2);
                            break;
                        case 1:
                            uploadImage(3);
                            break;
                        case 2:
                            uploadImage(4);
                            break;
                        case 3:
                            uploadImage(5);
                            break;
                        case 4:
                            uploadImage(6);
                            break;
                        case 5:
                            uploadImage(7);
                            break;
                        case 6:
                            uploadImage(8);
                            break;
                    }

                    cropImage(Uri.fromFile(new File(cameraImagePath)));
                    break;

                // Cropped bitmaps are returned in the extras, so a null intent means there is
                // nothing to save.
                case 11:
                    if (data != null) {
                        saveCropResult(data);
                    }
                    break;

                // Result of cropImageWithSize. The path of the returned Uri is tried as a file
                // first. Only when that fails and the bitmap comes back in the extras is it
                // written to a new file and uploaded.
                case 3:
                    Uri imageUri = data.getData();
                    Bitmap photo = null;
                    if (imageUri != null) {
                        // decodeFile returns null when the path is not a readable image file, for
                        // example a content Uri whose path does not exist on disk.
                        photo = BitmapFactory.decodeFile(imageUri.getPath());
                    }
                    if (photo == null) {
                        Bundle extra = data.getExtras();
                        if (extra != null) {
                            photo = (Bitmap) extra.get("data");

                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);

                            new File(photoDir).mkdirs();

                            // A timestamped name in photoDir, in the form photoDir/<millis>.jpg,
                            // keeps each re-encoded image in a new file.
                            selectedImagePath = photoDir + "/"
                                    + System.currentTimeMillis()
                                    + ".jpg";

                            FileOutputStream out = null;
                            try {
                                out = new FileOutputStream(selectedImagePath);
                                photo.compress(Bitmap.CompressFormat.JPEG, 100, out);

                                // The upload starts while the stream is still open; compressImage
                                // reads the file when uploadImage is called.
                                switch (pendingPhotoType) {
                                    case 0:
                                        uploadImage(2);
                                        break;
                                    case 1:
                                        uploadImage(3);
                                        break;
                                    case 2:
                                        uploadImage(4);
                                        break;
                                    case 3:
                                        uploadImage(5);
                                        break;
                                    case 4:
                                        uploadImage(6);
                                        break;
                                    case 5:
                                        uploadImage(7);
                                        break;
                                    case 6:
                                        uploadImage(8);
                                        break;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // If the stream could not be opened, out is null, and the
                                // exception from flush is caught and printed here.
                                try {
                                    out.flush();
                                    out.close();
                                } catch (Exception localException7) {
                                    localException7.printStackTrace();
                                }
                            }
                        }
                    }
                    break;
                // A gallery pick: the bitmap is loaded for display, and the image's file path is
                // resolved for the upload.
                case 1:
                    ContentResolver localContentResolver = context
                            .getContentResolver();
                    Uri localUri = data.getData();
                    try {
                        // The full-size bitmap is read through the ContentResolver;
                        // FileNotFoundException and IOException are caught below, and no upload
                        // happens in that case.
                        Bitmap localBitmap = MediaStore.Images.Media.getBitmap(
                                localContentResolver, localUri);

                        // "_data" is the MediaStore column holding the file path. If there is no
                        // cursor, no such column or no row, the Uri's own path is used instead.
                        String[] str = {"_data"};
                        mediaCursor = context.getContentResolver().query(
                                localUri, str, null, null, null);
                        if (mediaCursor == null) {
                            selectedImagePath = localUri.getPath();
                        } else {
                            int i = mediaCursor
                                    .getColumnIndex(str[0]);
                            if (mediaCursor.moveToFirst() && i >= 0) {
                                selectedImagePath = mediaCursor
                                        .getString(i);
                            } else {
                                selectedImagePath = localUri.getPath();
                            }
                            mediaCursor.close();
                        }
                        if (localBitmap != null) {
                            // The preview is scaled to half width and half height, for example
                            // 4000x3000 to 2000x1500. The original is then recycled, so only the
                            // scaled copy is kept for the view.
                            Bitmap localBitmap2 = ImageTools
                                    .zoomBitmap(
                                            localBitmap,
                                            localBitmap.getWidth() / 2,
                                            localBitmap.getHeight() / 2);
                            localBitmap.recycle();
                            // Each case shows the preview in its slot and starts the upload of
                            // selectedImagePath, which was already set above. The order of display
                            // and upload differs between cases.
                            switch (pendingPhotoType) {
                                case 0:
                                    uploadImage(2);
                                    identityFrontImage
                                            .setImageBitmap(localBitmap2);
                                    identityFrontImage
                                            .setScaleType(ImageView.ScaleType.FIT_XY);
                                    break;
                                case 1:
                                    uploadImage(3);
                                    identityBackImage
                                            .setImageBitmap(localBitmap2);
                                    identityBackImage
                                            .setScaleType(ImageView.ScaleType.FIT_XY);
                                    break;
                                case 2:
                                    uploadImage(4);
                                    selfieImage
                                            .setImageBitmap(localBitmap2);
                                    selfieImage
                                            .setScaleType(ImageView.ScaleType.FIT_XY);
                                    break;
                                case 3:
                                    uploadImage(5);
                                    bankCardFrontImage
                                            .setImageBitmap(localBitmap2);
                                    bankCardFrontImage
                                            .setScaleType(ImageView.ScaleType.FIT_XY);
                                    break;
                                case 4:
                                    workPhotoImage.setImageBitmap(localBitmap2);
                                    workPhotoImage
                                            .setScaleType(ImageView.ScaleType.FIT_XY);
                                    uploadImage(6);
                                    break;
                                case 5:
                                    houseImageView.setImageBitmap(localBitmap2);
                                    houseImageView
                                            .setScaleType(ImageView.ScaleType.FIT_XY);
                                    uploadImage(7);
                                    break;
                                case 6:
                                    bankCardBackImage.setImageBitmap(localBitmap2);
                                    bankCardBackImage
                                            .setScaleType(ImageView.ScaleType.FIT_XY);
                                    uploadImage(8);
                                    break;
                            }
                        }
                        // Leaves the switch once the pick has been handled. The catches below end
                        // at the outer break.
                        break;
                    } catch (FileNotFoundException localFileNotFoundException) {
                        localFileNotFoundException.printStackTrace();
                    } catch (IOException localIOException) {
                        localIOException.printStackTrace();
                    }
                    break;

                // Starts a 500x500 crop whose result comes back as request code 3. The image is
                // the returned Uri, or, when no intent data is returned, a file under the external
                // storage root named by "tempName" in the "temp" preferences.
                case 2:
                    Uri imageUri1;
                    if (data != null) {
                        imageUri1 = data.getData();
                        System.out.println("Data");
                    } else {
                        System.out.println("File");
                        // An empty "tempName" yields the external storage root itself, which the
                        // crop step then receives as its input.
                        SharedPreferences temp = context.getSharedPreferences("temp", Context.MODE_PRIVATE);
                        String tempName = temp.getString("tempName", "");
                        imageUri1 = Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
                                tempName));
                    }
                    cropImageWithSize(imageUri1, 500, 500, 3);
                    break;
            }
        }
    }

    /**
     * Stores the cropped bitmap from a request-11 result as a new JPEG in photoDir, points
     * selectedImagePath at it and shows it in the slot for pendingPhotoType; it starts no upload.
     */
    private void saveCropResult(Intent data) {
        Bundle extras = data.getExtras();
        if (extras != null) {
            // "data" holds the bitmap because cropImage set return-data to true.
            Bitmap resultBitmap = (Bitmap) extras.getParcelable("data");

            cacheDir = new File(photoDir);
            cacheDir.mkdirs();

            // The path is replaced before the write, so the next upload uses the cropped file, not
            // the camera original.
            selectedImagePath = photoDir + "/"
                    + System.currentTimeMillis()
                    + ".jpg";

            FileOutputStream out = null;
            try {
                out = new FileOutputStream(selectedImagePath);
                resultBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

                // The same slot order as onClick (0 to 6); a pendingPhotoType of -1 only writes
                // the file.
                switch (pendingPhotoType) {
                    case 0:
                        identityFrontImage.setScaleType(ImageView.ScaleType.FIT_XY);
                        identityFrontImage.setImageBitmap(resultBitmap);
                        break;
                    case 1:
                        identityBackImage.setScaleType(ImageView.ScaleType.FIT_XY);
                        identityBackImage.setImageBitmap(resultBitmap);
                        break;
                    case 2:
                        selfieImage.setScaleType(ImageView.ScaleType.FIT_XY);
                        selfieImage.setImageBitmap(resultBitmap);
                        break;
                    case 3:
                        bankCardFrontImage.setScaleType(ImageView.ScaleType.FIT_XY);
                        bankCardFrontImage.setImageBitmap(resultBitmap);
                        break;
                    case 4:
                        workPhotoImage.setScaleType(ImageView.ScaleType.FIT_XY);
                        workPhotoImage.setImageBitmap(resultBitmap);
                        break;

                    case 5:
                        houseImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        houseImageView.setImageBitmap(resultBitmap);
                        break;

                    case 6:
                        bankCardBackImage.setScaleType(ImageView.ScaleType.FIT_XY);
                        bankCardBackImage.setImageBitmap(resultBitmap);
                        break;

                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // A null stream, left when opening failed, makes flush throw; the exception is
                // caught and printed here.
                try {
                    out.flush();
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


}
