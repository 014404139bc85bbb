/*
 * Collects the second step of a phone-loan application (marital and child status and two emergency
 * contacts, plus identity photos on views this screen hides), pre-fills it from cached data and
 * submits it as an order. initData picks the preferences file and reads the loan figures from the
 * launching intent. initView hides the rows this screen does not use, and fillData sets up the
 * image loader and fills the form from the cached "User" record or from single saved answers.
 * onClick opens picker, editor, gallery or camera screens whose results come back through
 * onActivityResult by request code; photos pass through optional cropping, a JPEG file and
 * uploadImage. submitOrder requires every parameter to be non-empty and posts a signed, encrypted
 * request; on success it finishes every activity in the shared stack, and refreshUserInfo then
 * rewrites the cached "User" record.
 */
package com.ixtetix.flashloanpre.main.activity;

import android.Manifest;
import android.app.Activity;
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
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.ixtetix.flashloanpre.R;
import com.ixtetix.flashloanpre.base.BaseActivity;
import com.ixtetix.flashloanpre.main.utils.InformationUtil;
import com.ixtetix.flashloanpre.mine.activity.InformationEdittextActivity;
import com.ixtetix.flashloanpre.mine.activity.InformationSingleSelectedActivity;
import com.ixtetix.flashloanpre.mine.bean.Option;
import com.ixtetix.flashloanpre.net.NetConstantParams;
import com.ixtetix.flashloanpre.utils.AESUtil;
import com.ixtetix.flashloanpre.utils.ImageTools;
import com.ixtetix.flashloanpre.utils.MD5Util;
import com.ixtetix.flashloanpre.utils.NetCallBack;
import com.ixtetix.flashloanpre.utils.PermissionUtils;
import com.ixtetix.flashloanpre.utils.RequestClient;
import com.ixtetix.flashloanpre.utils.volley.OnVolleyResponseListener;
import com.ixtetix.flashloanpre.utils.volley.PostRequest;
import com.ixtetix.flashloanpre.utils.volley.VolleyManager;
import com.ixtetix.flashloanpre.view.LoadingDialog;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shares state between callbacks only through its fields. Each selected Option, imagePath and
 * photoTarget must be set by an earlier callback before submitOrder or uploadImage reads it.
 */
public class OtherInformationShouJiDaiActivity extends BaseActivity implements View.OnClickListener {
    private ImageView titleBackIv;
    private TextView titleTv;

    private RelativeLayout loanUsageRl;
    private RelativeLayout accountTypeRl;
    private RelativeLayout maritalStatusRl;
    private RelativeLayout withoutChildrenRl;

    private ImageView identityFrontIv;
    private ImageView identityBackIv;
    private TextView identityTv;
    private TextView oneselfLiveTv;
    private ImageView oneselfLiveIv;
    private LinearLayout identityPicLayout;

    private RelativeLayout emergencyContactNameRl;
    private RelativeLayout contactPhoneRl;
    private RelativeLayout withYouRelationshipRl;

    private TextView loanUsageTv;
    private TextView accountTypeTv;
    private TextView maritalStatusTv;
    private TextView withoutChildrenTv;
    private TextView emergencyContactNameTv;
    private TextView contactPhoneTv;
    private TextView withYouRelationshipTv;
    private Button saveButton;

    /**
     * Parses the Option JSON stored under single preference keys when no full user record is
     * cached.
     */
    private Gson gson = new Gson();

    // 上一页传过来的数据
    private String uid;
    /**
     * xdId, money and loanMonth come from intent extras with a default of 0 and are sent unchanged
     * as xd_id, money and loanday. A missing extra therefore becomes "0", which is not empty and
     * passes the completeness check in submitOrder.
     */
    private int xdId;
    private int money;
    private int loanMonth;
    /**
     * Records which image view started the current photo flow: 0 front identity, 1 back identity,
     * 2 live photo. The upload type sent is always this value plus 2. While it is still -1, no
     * switch case matches, so no photo is shown or uploaded.
     */
    private int photoTarget = -1;

    /**
     * Assigned in initData from the package name; fillData, submitOrder and refreshUserInfo all
     * read or write this same file.
     */
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    /**
     * Each Option stays null until the user picks a value or fillData restores one. submitOrder
     * turns a null into an empty parameter, which blocks submission. Loan usage and account type
     * are kept but never sent.
     */
    private Option loanUsageOption;
    private Option accountTypeOption;
    private Option maritalStatusOption;
    private Option childStatusOption;
    private Option relationshipOption;
    private Option relationship2Option;
    private Context context;
    /**
     * Path of the file that uploadImage sends. The gallery branch sets it from the media store
     * query, and the crop branches set it to a newly written JPEG, so it must be assigned before
     * each uploadImage call.
     */
    private String imagePath;
    /**
     * Evaluated once when the activity object is built; the camera file and every saved JPEG go
     * into this folder, which is created on demand with mkdirs.
     */
    private String imageSavePath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/flashloan";
    /**
     * The camera writes its full-size photo here through EXTRA_OUTPUT, and request code 0 reads it
     * back to start cropping.
     */
    private String cameraImagePath;

    /**
     * Start empty, then take the URLs from the cached record or from a successful upload response.
     * None of the three is added to the order parameters.
     */
    private String identityFrontUrl = "";
    private String identityBackUrl = "";
    private String oneselfLiveUrl = "";
    private File imageDirectory;

    private LinearLayout oneselfLayout;
    private View viewLine1;
    private View viewLine2;
    private TextView emergencyContact2NameTv;
    private RelativeLayout emergencyContact2NameRl;
    private TextView contactPhone2Tv;
    private RelativeLayout contactPhone2Rl;
    private TextView contactAddress2Tv;
    private RelativeLayout contactAddress2Rl;
    private RelativeLayout withYouRelationship2Rl;
    private TextView withYouRelationship2Tv;
    private Cursor cursor;
    int count = 0;

    @Override
    public void initData() {
        super.initData();
        context = this;
        switch (context.getPackageName()) {
            case "com.ixtetix.flashloan":
                sharedPreferences = context.getSharedPreferences("ShanDaiUser", MODE_PRIVATE);
                break;
            case "com.ixtetix.flashloanpre":
                sharedPreferences = context.getSharedPreferences("ShanDaiUserPre", MODE_PRIVATE);
                break;
            case "com.ixtetix.flashloanhdk":
                sharedPreferences = context.getSharedPreferences("ShanDaiUserHDK", MODE_PRIVATE);
                break;
            case "com.ixtetix.flashloanljq":
                sharedPreferences = context.getSharedPreferences("ShanDaiUserLJQ", MODE_PRIVATE);
                break;
            default:
                sharedPreferences = context.getSharedPreferences("ShanDaiUser", MODE_PRIVATE);
                break;
        }
        // Created once here; refreshUserInfo replaces it with a new editor before writing.
        editor = sharedPreferences.edit();
        // When the launcher passes no uid, this field is null and the string concatenations below
        // produce the text null instead of an empty value.
        uid = getIntent().getStringExtra("uid");
        xdId = getIntent().getIntExtra("xd_id", 0);
        money = getIntent().getIntExtra("money", 0);
        loanMonth = getIntent().getIntExtra("month", 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_other_information;
    }

    @Override
    public void initView() {
        // Finds every view and sets the title. It also hides the loan-usage and account-type rows
        // and the identity photo section, so their click cases in onClick cannot be reached from
        // this layout.
        titleBackIv = (ImageView) findViewById(R.id.title_back_iv);
        titleTv = (TextView) findViewById(R.id.title_tv);
        titleTv.setText("手机贷");

        loanUsageRl = (RelativeLayout) findViewById(R.id.loan_usage_rl);
        loanUsageRl.setVisibility(View.GONE);
        accountTypeRl = (RelativeLayout) findViewById(R.id.account_type_rl);
        accountTypeRl.setVisibility(View.GONE);
        maritalStatusRl = (RelativeLayout) findViewById(R.id.marital_status_rl);
        withoutChildrenRl = (RelativeLayout) findViewById(R.id.without_children_rl);
        identityFrontIv = (ImageView) findViewById(R.id.identity_front_picture_iv);
        identityBackIv = (ImageView) findViewById(R.id.identity_back_picture_iv);
        oneselfLiveTv = (TextView) findViewById(R.id.oneself_live_tv);
        oneselfLiveIv = (ImageView) findViewById(R.id.oneself_live_iv);
        viewLine1 = (View) findViewById(R.id.view_line1);
        viewLine2 = (View) findViewById(R.id.view_line2);
        identityPicLayout = (LinearLayout) findViewById(R.id.ll_identity_pic);
        oneselfLayout = (LinearLayout) findViewById(R.id.ll_oneself);
        identityTv = (TextView) findViewById(R.id.identity_tv);
        // Hides the labels, separator lines and containers of the identity and live photo section
        // together, so the layout shows only the personal and contact rows.
        oneselfLiveTv.setVisibility(View.GONE);
        viewLine1.setVisibility(View.GONE);
        viewLine2.setVisibility(View.GONE);
        identityPicLayout.setVisibility(View.GONE);
        identityTv.setVisibility(View.GONE);
        oneselfLayout.setVisibility(View.GONE);
        emergencyContactNameRl = (RelativeLayout) findViewById(R.id.emergency_contact_person_name_rl);
        contactPhoneRl = (RelativeLayout) findViewById(R.id.contact_phone_rl);
        withYouRelationshipRl = (RelativeLayout) findViewById(R.id.with_you_relationship_rl);
        emergencyContact2NameRl= (RelativeLayout) findViewById(R.id.emergency_contact_person2_name_rl);
        contactPhone2Rl= (RelativeLayout) findViewById(R.id.contact_phone2_rl);
        contactAddress2Rl= (RelativeLayout) findViewById(R.id.contact_address2_rl);
        withYouRelationship2Rl= (RelativeLayout) findViewById(R.id.with_you_relationship2_rl);

        loanUsageTv = (TextView) findViewById(R.id.loan_usage_tv);
        accountTypeTv = (TextView) findViewById(R.id.account_type_tv);
        maritalStatusTv = (TextView) findViewById(R.id.marital_status_tv);
        withoutChildrenTv = (TextView) findViewById(R.id.without_children_tv);
        emergencyContactNameTv = (TextView) findViewById(R.id.emergency_contact_person_name_tv);
        contactPhoneTv = (TextView) findViewById(R.id.contact_phone_tv);
        withYouRelationshipTv = (TextView) findViewById(R.id.with_you_relationship_tv);
        emergencyContact2NameTv= (TextView) findViewById(R.id.emergency_contact_person2_name_tv);
        contactPhone2Tv= (TextView) findViewById(R.id.contact_phone2_tv);
        contactAddress2Tv= (TextView) findViewById(R.id.contact_address2_tv);
        withYouRelationship2Tv= (TextView) findViewById(R.id.with_you_relationship2_tv);
        saveButton = (Button) findViewById(R.id.save_and_submit_btn);
    }

    @Override
    public void initListener() {
        // Every clickable row, image and the save button use this activity as listener, so
        // onClick's switch on view id is the single dispatch point.
        titleBackIv.setOnClickListener(this);
        loanUsageRl.setOnClickListener(this);
        accountTypeRl.setOnClickListener(this);
        maritalStatusRl.setOnClickListener(this);
        withoutChildrenRl.setOnClickListener(this);
        identityFrontIv.setOnClickListener(this);
        identityBackIv.setOnClickListener(this);
        oneselfLiveIv.setOnClickListener(this);
        contactPhoneRl.setOnClickListener(this);
        withYouRelationshipRl.setOnClickListener(this);
        emergencyContactNameRl.setOnClickListener(this);
        emergencyContact2NameRl.setOnClickListener(this);
        contactPhone2Rl.setOnClickListener(this);
        contactAddress2Rl.setOnClickListener(this);
        withYouRelationship2Rl.setOnClickListener(this);
        saveButton.setOnClickListener(this);

    }

    @Override
    public void fillData() {
        // Adds this screen to the shared stack so that a successful submission can finish it
        // together with the screens opened before it.
        BaseInforShouJiDaiActivity.activityStack.add(this);

        // The placeholder image is shown while each cached photo URL loads.
        ImageLoader imageLoader = ImageLoader.getInstance();
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.photo_loading).build();
        File cacheDir = StorageUtils.getCacheDirectory(context);//获取到缓存的目录地址
        // Memory cache of 2 MB as an LRU, disk cache limited to 50 MB and 100 files under the app
        // cache folder, three loader threads in FIFO order. The loader is initialised here, before
        // any displayImage call below.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .memoryCacheExtraOptions(480, 800)
                .diskCacheExtraOptions(480, 800, null)
                .threadPoolSize(3)
                .threadPriority(3)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024)
                .memoryCacheSizePercentage(13)
                .diskCache(new UnlimitedDiskCache(cacheDir))
                .diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileCount(100)
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .imageDownloader(new BaseImageDownloader(context))
                .imageDecoder(new BaseImageDecoder(true))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .writeDebugLogs()
                .build();
        imageLoader.init(config);

        // An empty string means no full user record has been cached. Otherwise the value is the
        // Gson form written by refreshUserInfo.
        String userJson = sharedPreferences.getString("User", "");
        Log.e("缓存信息", userJson);
        Log.e("缓存信息", "**********************");

        // Gson returns null for an empty string, so a key that was never saved leaves its Option
        // null and its text view unchanged. Only the first contact is restored on this path; the
        // second contact's fields keep their layout text.
        if (userJson.equals("")) {  // 用户缓存信息为空时，读取单项保存的信息
            String loanUsageJson = sharedPreferences.getString("loan_usage", "");
            loanUsageOption = gson.fromJson(loanUsageJson, Option.class);
            if (loanUsageOption != null) loanUsageTv.setText(loanUsageOption.getName());
            String accountTypeJson = sharedPreferences.getString("account_type", "");
            accountTypeOption = gson.fromJson(accountTypeJson, Option.class);
            if (accountTypeOption != null) accountTypeTv.setText(accountTypeOption.getName());
            String maritalStatusJson = sharedPreferences.getString("marital_status", "");
            maritalStatusOption = gson.fromJson(maritalStatusJson, Option.class);
            if (maritalStatusOption != null) maritalStatusTv.setText(maritalStatusOption.getName());
            String withoutChildrenJson = sharedPreferences.getString("without_children", "");
            childStatusOption = gson.fromJson(withoutChildrenJson, Option.class);
            if (childStatusOption != null) withoutChildrenTv.setText(childStatusOption.getName());
            // Plain strings are stored for the contact name and phone, so they are set directly,
            // with an empty default.
            emergencyContactNameTv.setText(sharedPreferences.getString("contact_person", ""));
            contactPhoneTv.setText(sharedPreferences.getString("contact_phone", ""));
            String relationshipJson = sharedPreferences.getString("relationship", "");
            relationshipOption = gson.fromJson(relationshipJson, Option.class);
            if (relationshipOption != null) withYouRelationshipTv.setText(relationshipOption.getName());
        } else {    // 缓存有信息, 重新设置一下页面
            try {
                // Gson serialises an org.json JSONObject through its internal map field, so the
                // real values sit under nameValuePairs. If that object is absent, the log call
                // below throws and the catch leaves the form unfilled.
                JSONObject jsonObject = new JSONObject(userJson).optJSONObject("nameValuePairs");
                Log.e("user=", jsonObject.toString());
                // optInt gives 0 for a missing key. A record without "usage" therefore selects any
                // option whose key is 0.
                int usageKey = jsonObject.optInt("usage");
                Log.e("贷款用途=", usageKey + "");
                // Every coded field is restored the same way: a linear scan of the static option
                // list for a matching key. If several options share a key, the last one wins. A
                // null or empty list, or no match, leaves the Option null and the text unchanged.
                List<Option> usages = InformationUtil.loanUsageOptions;
                if (usages != null && usages.size() > 0) {
                    for (int i = 0; i < usages.size(); i++) {
                        if (usageKey == usages.get(i).getKey()) {
                            loanUsageOption = usages.get(i);
                            loanUsageTv.setText(loanUsageOption.getName());
                            Log.e("贷款用途=", loanUsageOption.getName());
                        }

                    }
                }
                // Restores the account type by the same key scan, even though its row is hidden.
                int accountKey = jsonObject.optInt("register_type");
                List<Option> accountTypes = InformationUtil.registerTypeOptions;
                if (accountTypes != null && accountTypes.size() > 0) {
                    for (int i = 0; i < accountTypes.size(); i++) {
                        if (accountKey == accountTypes.get(i).getKey()) {
                            accountTypeOption = accountTypes.get(i);
                            accountTypeTv.setText(accountTypeOption.getName());
                        }
                    }
                }
                // Marriage key looked up in the marriage option list the same way.
                int maritalKey = jsonObject.optInt("marriage");
                List<Option> maritalStatusList = InformationUtil.marriageOptions;
                if (maritalStatusList != null && maritalStatusList.size() > 0) {
                    for (int i = 0; i < maritalStatusList.size(); i++) {
                        if (maritalKey == maritalStatusList.get(i).getKey()) {
                            maritalStatusOption = maritalStatusList.get(i);
                            maritalStatusTv.setText(maritalStatusOption.getName());
                        }
                    }
                }
                // Child status key looked up the same way; the logs show both the raw key and the
                // matched name.
                int childStatueKey = jsonObject.optInt("child_status");
                Log.e(" 子女状况=", childStatueKey + "");
                List<Option> childStatueList = InformationUtil.childStatusOptions;
                if (childStatueList != null && childStatueList.size() > 0) {
                    for (int i = 0; i < childStatueList.size(); i++) {
                        if (childStatueKey == childStatueList.get(i).getKey()) {
                            childStatusOption = childStatueList.get(i);
                            withoutChildrenTv.setText(childStatusOption.getName());
                            Log.e(" 子女状况=", childStatusOption.getName());
                        }
                    }
                }

                // Each photo URL is kept in its field as well as displayed. optString returns an
                // empty string when the key is missing, and that empty URL is still passed to the
                // loader.
                identityFrontIv.setScaleType(ImageView.ScaleType.FIT_XY);
                identityFrontUrl = jsonObject.optString("iden_correct_side");
                imageLoader.displayImage(identityFrontUrl, identityFrontIv, options);

                identityBackIv.setScaleType(ImageView.ScaleType.FIT_XY);
                identityBackUrl = jsonObject.optString("iden_opposite_side");
                imageLoader.displayImage(identityBackUrl, identityBackIv, options);

                oneselfLiveIv.setScaleType(ImageView.ScaleType.FIT_XY);
                oneselfLiveUrl = jsonObject.optString("iden_scene");
                imageLoader.displayImage(oneselfLiveUrl, oneselfLiveIv, options);
                //设置紧急联系人1
                emergencyContactNameTv.setText(jsonObject.optString("sos_name"));
                // The first contact's relationship is stored as a numeric code and mapped back to
                // an Option through the relationship list.
                contactPhoneTv.setText(jsonObject.optString("sos_phone"));
                int sos_nexus = jsonObject.optInt("sos_nexus");
                List<Option> relationshipList = InformationUtil.relationshipOptions;
                if (relationshipList != null && relationshipList.size() > 0) {
                    for (int i = 0; i < relationshipList.size(); i++) {
                        if (sos_nexus == relationshipList.get(i).getKey()) {
                            relationshipOption = relationshipList.get(i);
                            withYouRelationshipTv.setText(relationshipOption.getName());
                        }
                    }
                }
                //设置紧急联系人2
                emergencyContact2NameTv.setText(jsonObject.optString("sos_name2"));
                // Second contact name, phone and address are plain strings in the record.
                contactPhone2Tv.setText(jsonObject.optString("sos_phone2"));
                contactAddress2Tv.setText(jsonObject.optString("sos_address2"));
                int sos_nexus2 = jsonObject.optInt("sos_nexus2");
                // Reuses the same relationship list for the second contact's code, with the same
                // scan rule.
                if (relationshipList != null && relationshipList.size() > 0) {
                    for (int i = 0; i < relationshipList.size(); i++) {
                        if (sos_nexus2 == relationshipList.get(i).getKey()) {
                            relationship2Option = relationshipList.get(i);
                            withYouRelationship2Tv.setText(relationship2Option.getName());
                        }
                    }
                }

            } catch (Exception e) {
                // Fields set before the failing line keep their values; everything after it stays
                // unfilled.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Each selector row starts a picker or text editor with the current text as "content". The
        // request code is passed both as an extra and as the result code, and onActivityResult
        // matches on it. Photo views first set photoTarget, because the results arrive later with
        // no other record of which image they belong to.
        switch (view.getId()) {
            case R.id.title_back_iv:
                finish();
                break;
            case R.id.loan_usage_rl:
                Intent intent0 = new Intent(context, InformationSingleSelectedActivity.class);
                intent0.putExtra("content", loanUsageTv.getText());
                // The cast requires the static option list to be Serializable; otherwise it throws
                // ClassCastException before the picker starts.
                intent0.putExtra("options", (Serializable) InformationUtil.loanUsageOptions);
                intent0.putExtra("requestCode", 19);
                startActivityForResult(intent0, 19);
                break;

            case R.id.marital_status_rl:
                Intent intent3 = new Intent(context, InformationSingleSelectedActivity.class);
                intent3.putExtra("content", maritalStatusTv.getText());
                intent3.putExtra("options", (Serializable) InformationUtil.marriageOptions);
                intent3.putExtra("requestCode", 21);
                startActivityForResult(intent3, 21);
                break;
            case R.id.without_children_rl:
                Intent intent4 = new Intent(context, InformationSingleSelectedActivity.class);
                intent4.putExtra("content", withoutChildrenTv.getText());
                intent4.putExtra("options", (Serializable) InformationUtil.childStatusOptions);
                intent4.putExtra("requestCode", 22);
                startActivityForResult(intent4, 22);
                break;
            case R.id.identity_front_picture_iv:
                photoTarget = 0;
                // The front and back identity images offer a choice of gallery or camera.
                showPhotoPickerDialog(context, false);
                break;
            case R.id.identity_back_picture_iv:
                photoTarget = 1;
                showPhotoPickerDialog(context, false);
                break;
            case R.id.oneself_live_iv:
                Log.e("小米5", "start");
                photoTarget = 2;
                // The live photo goes straight to the camera, with no gallery choice and without
                // the permission check made in the picker dialog.
                openCamera(context);
                break;
            case R.id.emergency_contact_person_name_rl:
                Intent intent5 = new Intent(context, InformationEdittextActivity.class);
                intent5.putExtra("content", emergencyContactNameTv.getText());
                intent5.putExtra("requestCode", 23);
                startActivityForResult(intent5, 23);
                break;
            case R.id.contact_phone_rl:
                Intent intent6 = new Intent(context, InformationEdittextActivity.class);
                intent6.putExtra("content", contactPhoneTv.getText());
                intent6.putExtra("requestCode", 24);
                startActivityForResult(intent6, 24);
                break;
            case R.id.with_you_relationship_rl:
                Intent intent7 = new Intent(context, InformationSingleSelectedActivity.class);
                intent7.putExtra("content", withYouRelationshipTv.getText());
                intent7.putExtra("options", (Serializable) InformationUtil.relationshipOptions);
                intent7.putExtra("requestCode", 25);
                startActivityForResult(intent7, 25);
                break;
            case R.id.emergency_contact_person2_name_rl:
                Intent intent39 = new Intent(context, InformationEdittextActivity.class);
                intent39.putExtra("content", emergencyContact2NameTv.getText());
                intent39.putExtra("requestCode", 39);
                startActivityForResult(intent39, 39);
                break;
            case R.id.contact_phone2_rl:
                Intent intent40 = new Intent(context, InformationEdittextActivity.class);
                intent40.putExtra("content", contactPhone2Tv.getText());
                intent40.putExtra("requestCode", 40);
                startActivityForResult(intent40, 40);
                break;
            case R.id.contact_address2_rl:
                Intent intent43 = new Intent(context, InformationEdittextActivity.class);
                intent43.putExtra("content", contactAddress2Tv.getText());
                intent43.putExtra("requestCode", 43);
                startActivityForResult(intent43, 43);
                break;
            case R.id.with_you_relationship2_rl:
                Intent intent46 = new Intent(context, InformationSingleSelectedActivity.class);
                intent46.putExtra("content", withYouRelationship2Tv.getText());
                intent46.putExtra("options", (Serializable) InformationUtil.relationshipOptions);
                // The second relationship uses request code 346, and onActivityResult handles that
                // code.
                intent46.putExtra("requestCode", 346);
                startActivityForResult(intent46, 346);
                break;
            case R.id.account_type_rl:
                Intent intent2 = new Intent(context, InformationSingleSelectedActivity.class);
                intent2.putExtra("content", accountTypeTv.getText());
                intent2.putExtra("options", (Serializable) InformationUtil.registerTypeOptions);
                intent2.putExtra("requestCode", 20);
                startActivityForResult(intent2, 20);
                break;

            case R.id.save_and_submit_btn:
                // Records an analytics event for the save button before validation, so it is
                // counted even when submission stops on an empty field.
                MobclickAgent.onEvent(context, "10054");
                submitOrder();
                break;
        }
    }

    /**
     * Signs the request with the MD5 hex of seconds-since-epoch joined with the key, keeping
     * characters 8 to 23. A 32-character digest yields 16 characters, for example digest positions
     * 8..23 of "0123456789abcdef..." become "89abcdef...". If hashing throws, the signature stays
     * empty and the request is still built.
     */
    private void submitOrder() {
        ProgressDialog progressDialog = new ProgressDialog(context);
        JSONArray jsonArray = new JSONArray();
        long time = System.currentTimeMillis() / 1000;
        String key = NetConstantParams.getKey(context);
        String strBefore = time + key;
        String did = NetConstantParams.getDid(context);
        String auth_eky = "";
        try {
            String MD5String = MD5Util.md5(strBefore);
            auth_eky = MD5String.substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        jsonArray.put(xdId);
        String path = NetConstantParams.SUBMIT_ORDER_URL;
        // The signature is appended directly to the base URL, followed by the timestamp, device id
        // and uid as query parameters; the same timestamp and key must be used here and in the
        // hash.
        String url = path + auth_eky + "&auth_tms=" + time + "&auth_did=" + did + "&auth_uid=" + uid;

        // step is fixed at "1". Amount and term are the raw integers from the intent, so 5000 and
        // 3 are sent as "5000" and "3".
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("uid", "" + uid);
        paramsMap.put("xd_id", "" + xdId);
        paramsMap.put("step", "1");
        paramsMap.put("money", "" + money);
        paramsMap.put("loanday", "" + loanMonth);
        // A missing selection becomes an empty string, which the loop below rejects, so all four
        // coded fields must be chosen before anything is sent.
        if (childStatusOption != null) {
            paramsMap.put("child_status", "" + childStatusOption.getKey());
        } else {
            paramsMap.put("child_status", "");
        }
        if (maritalStatusOption != null) {
            paramsMap.put("marriage", "" + maritalStatusOption.getKey());
        } else {
            paramsMap.put("marriage", "");
        }
        // Text fields are read from the views as displayed, so whatever fillData or an editor
        // result last put there is sent.
        paramsMap.put("sos_name", emergencyContactNameTv.getText().toString());
        paramsMap.put("sos_phone", contactPhoneTv.getText().toString());
        if (relationshipOption != null) {
            paramsMap.put("sos_nexus", "" + relationshipOption.getKey());
        } else {
            paramsMap.put("sos_nexus", "");
        }
        paramsMap.put("sos_name2", emergencyContact2NameTv.getText().toString());
        paramsMap.put("sos_phone2", contactPhone2Tv.getText().toString());
        paramsMap.put("sos_address2", contactAddress2Tv.getText().toString());
        if (relationship2Option != null) {
            paramsMap.put("sos_nexus2", "" + relationship2Option.getKey());
        } else {
            paramsMap.put("sos_nexus2", "");
        }

        // 任一项为空时提示完善信息
        Set<Map.Entry<String, String>> set = paramsMap.entrySet();
        for (Map.Entry<String, String> entry : set) {
            if (entry.getValue().equals("")) {
                Log.e("此项为空＝", entry.getKey());
                Toast.makeText(context, "请完善信息！", Toast.LENGTH_LONG).show();
                return;
            }
        }
        PostRequest<String> getLoanListPost = new PostRequest<>(url,
                String.class, new OnVolleyResponseListener<String>() {
            @Override
            public void onSuccess(String response) {
                // Closes the loading dialog opened just before the request was queued; this
                // happens on every success response, whatever its code.
                LoadingDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int rs_code = jsonObject.optInt("rs_code");
                    String rs_msg = jsonObject.optString("rs_msg");
                    // Only rs_code 1000 is treated as success; any other code shows the server's
                    // rs_msg instead.
                    if (rs_code == 1000) {
                        Toast.makeText(context, "成功生成订单！", Toast.LENGTH_LONG).show();
                        // Increments the stored xd_id counter by one after each accepted order;
                        // commit writes synchronously.
                        int xdId = sharedPreferences.getInt("xd_id", 0);
                        sharedPreferences.edit().putInt("xd_id", xdId + 1).commit();
                        // Finishes every non-null activity in the shared stack, including this
                        // one. The counter i only feeds the log, and the stack itself is not
                        // cleared here.
                        int activities = BaseInforShouJiDaiActivity.activityStack.size();
                        Log.e("activities.size()", activities+"");
                        if (activities > 0) {
                            int i = 0;
                            for (Activity ac : BaseInforShouJiDaiActivity.activityStack) {   // 如果堆栈不为空，按顺序杀死所有activity
                                if (ac != null) {
                                    Log.e("activities", i+"");
                                   ac.finish();
                                    i ++;
                                }
                            }
                        }
                        // Runs after the screens are finished so that the next time the form opens
                        // it reads an up-to-date "User" record.
                        refreshUserInfo();
                    } else {
                        Toast.makeText(context, rs_msg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A response that is not valid JSON is only printed; the dialog is already
                    // closed, and no message is shown.
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(VolleyError error) {
                LoadingDialog.dismiss();
                Toast.makeText(context, "网络异常，订单提交失败，请稍后重试！", Toast.LENGTH_LONG).show();
            }
        });
        // Caching is off and auto-parsing is off, so onSuccess receives the raw string. The
        // parameters are encrypted with the same key used for the signature.
        getLoanListPost.setShouldCache(false);
        getLoanListPost.setAutoParse(false);
        getLoanListPost.putEncryptedParams(key, paramsMap);
        // The dialog must be shown before enqueueing, because both callbacks dismiss it.
        LoadingDialog.show(context, false);
        VolleyManager.addRequest(getLoanListPost, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode) {
            Log.i("返回数据", "");
            switch (requestCode) {
                // The camera wrote the photo to cameraImagePath, so the returned intent is not
                // used; cropping that file continues through request 11.
                case 0:
                    Log.e("小米5","开启相机");
                    File file = new File(cameraImagePath);
                    startCrop(Uri.fromFile(file));
                    break;
                // The gallery path decodes the full bitmap and then queries the media store's DATA
                // column for the file path, because uploadImage sends a file rather than the
                // bitmap.
                case 1: // 相册图片
                    Bitmap newBitmap = null;
                    ContentResolver resolver = context.getContentResolver();
                    Uri originalUri = data.getData(); // 获得图片的uri
                    try {
                        Bitmap originalBitmap = MediaStore.Images.Media.getBitmap(resolver, originalUri);
                        String[] proj = {MediaStore.Images.Media.DATA};
                        // 查询媒体库中该图片的文件路径
                        cursor = context.getContentResolver().query(originalUri, proj, null, null, null);
                        // 将光标移至开头 ，这个很重要，不小心很容易引起越界
                        cursor.moveToFirst();
                        // 获得图片路径列的索引值
                        int column_index = cursor.getColumnIndex(proj[0]);
                        // 最后根据索引值获取图片路径
                        imagePath = cursor.getString(column_index);
                        // The path has been read, so the cursor can be closed before the bitmap
                        // work.
                        cursor.close();

                        if (originalBitmap != null) {
                            // Halves both sides before display; a 4000×3000 photo becomes
                            // 2000×1500. The original is recycled once the scaled copy exists.
                            newBitmap = ImageTools.zoomBitmap(originalBitmap, originalBitmap.getWidth() / 2,
                                    originalBitmap.getHeight() / 2);
                            originalBitmap.recycle();
                            // The upload starts before the preview is set. If the upload fails,
                            // its callback later replaces this preview with the failure image.
                            switch (photoTarget) {
                                case 0://身份正面照
                                    uploadImage(2);
                                    identityFrontIv.setImageBitmap(newBitmap);
                                    identityFrontIv.setScaleType(ImageView.ScaleType.FIT_XY);
                                    break;
                                case 1: //身份反面照
                                    uploadImage(3);
                                    identityBackIv.setImageBitmap(newBitmap);
                                    identityBackIv.setScaleType(ImageView.ScaleType.FIT_XY);
                                    break;
                                case 2:
                                    uploadImage(4);
                                    oneselfLiveIv.setImageBitmap(newBitmap);
                                    oneselfLiveIv.setScaleType(ImageView.ScaleType.FIT_XY);//本人生活照
                                    break;
                            }
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;


                // With no returned intent, the image file is named by "tempName" in the "temp"
                // preferences under external storage. Either source is cropped square at 500×500,
                // and the result returns as request 3.
                case 2: {
                    Uri uri;
                    if (data != null) {
                        uri = data.getData();
                        System.out.println("Data");
                    } else {
                        System.out.println("File");
                        SharedPreferences share = context.getSharedPreferences("temp", Context.MODE_PRIVATE);
                        String tempName = share.getString("tempName", "");
                        File temp = new File(Environment.getExternalStorageDirectory(), tempName);
                        uri = Uri.fromFile(temp);
                    }
                    cropImage(uri, 500, 500, 3);
                    break;
                }

                // Uses the cropped file when its path decodes. Otherwise it takes the bitmap from
                // the "data" extra, saves it as a JPEG and uploads it. No image view is updated on
                // this path.
                case 3: {
                    Uri uri = data.getData();
                    Bitmap image = uri != null ? BitmapFactory.decodeFile(uri.getPath()) : null;
                    if (image == null) {
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            Bitmap bitmap = (Bitmap) bundle.get("data");
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                            File directory = new File(imageSavePath);
                            directory.mkdirs();
                            // Each save gets a new name from the current milliseconds, such as
                            // <folder>/<millis>.jpg, so earlier files are not overwritten.
                            imagePath = imageSavePath + "/" + System.currentTimeMillis() + ".jpg";
                            FileOutputStream fos = null;
                            try {
                                fos = new FileOutputStream(imagePath);
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                // The upload type follows photoTarget plus 2, as in the gallery
                                // branch.
                                switch (photoTarget) {
                                    case 0://身份正面照
                                        uploadImage(2);
                                        break;
                                    case 1: //身份反面照
                                        uploadImage(3);
                                        break;
                                    case 2:
                                        uploadImage(4);
                                        break;
                                }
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
                }
                break;

                // Result of startCrop; the cropped bitmap travels in the extras because
                // return-data is set.
                case 11: {
                    if (data != null) {
                        saveCroppedBitmap(data);
                    }
                    break;
                }

                // Single-select pickers return the chosen Option as a Serializable "result" extra,
                // which replaces both the field and its label.
                case 19://贷款用途
                    loanUsageOption = (Option) data.getSerializableExtra("result");
                    loanUsageTv.setText(loanUsageOption.getName());
                    break;
                case 20://账户类型
                    accountTypeOption = (Option) data.getSerializableExtra("result");
                    accountTypeTv.setText(accountTypeOption.getName());
                    break;
                case 21://婚姻情况
                    maritalStatusOption = (Option) data.getSerializableExtra("result");
                    maritalStatusTv.setText(maritalStatusOption.getName());
                    break;
                case 22://子女情况
                    childStatusOption = (Option) data.getSerializableExtra("result");
                    withoutChildrenTv.setText(childStatusOption.getName());
                    break;
                // Text editors return a plain string under "result".
                case 23:
                    String emergencyContactName = data.getExtras().getString("result");
                    emergencyContactNameTv.setText(emergencyContactName);
                    break;
                case 24:
                    String myphone = data.getExtras().getString("result");
                    contactPhoneTv.setText(myphone);
                    break;
                case 25:
                    relationshipOption = (Option) data.getSerializableExtra("result");
                    withYouRelationshipTv.setText(relationshipOption.getName());
                    break;
                case 39:
                    String emergencyContact2Name = data.getExtras().getString("result");
                    emergencyContact2NameTv.setText(emergencyContact2Name);
                    break;
                case 40:
                    String phone2 = data.getExtras().getString("result");
                    contactPhone2Tv.setText(phone2);
                    break;
                case 43:
                    String contactAddress2Name = data.getExtras().getString("result");
                    contactAddress2Tv.setText(contactAddress2Name);
                    break;
                // Second relationship, matching request code 346 from onClick.
                case 346:
                    relationship2Option = (Option) data.getSerializableExtra("result");
                    withYouRelationship2Tv.setText(relationship2Option.getName());
                    break;
            }
        }
    }

    /**
     * The crop result carries a small bitmap under "data", 150×150 as requested by startCrop. It
     * is written as a quality-100 JPEG to a new timestamped file, and imagePath is set first
     * because uploadImage reads it. The bitmap is then shown on the view chosen by photoTarget and
     * uploaded with type photoTarget plus 2.
     */
    private void saveCroppedBitmap(Intent picdata) {
        Bundle bundle = picdata.getExtras();
        if (bundle != null) {
            Bitmap photo = bundle.getParcelable("data");
            imageDirectory = new File(imageSavePath);
            imageDirectory.mkdirs();
            imagePath = imageSavePath + "/" + System.currentTimeMillis() + ".jpg";
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(imagePath);
                photo.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                // Each case shows the cropped bitmap first and then uploads; a failed upload later
                // swaps in the failure image.
                switch (photoTarget) {
                    case 0://身份正面照
                        identityFrontIv.setScaleType(ImageView.ScaleType.FIT_XY);
                        identityFrontIv.setImageBitmap(photo);
                        uploadImage(2);
                        break;
                    case 1: //身份反面照
                        identityBackIv.setScaleType(ImageView.ScaleType.FIT_XY);
                        identityBackIv.setImageBitmap(photo);

                        uploadImage(3);
                        break;
                    case 2:
                        oneselfLiveIv.setScaleType(ImageView.ScaleType.FIT_XY);
                        oneselfLiveIv.setImageBitmap(photo);
                        uploadImage(4);
                        break;

                }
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
     * Item 0 opens the gallery for any image type with request 1; item 1 opens the camera. From
     * API 23 the camera opens only if the CAMERA permission is already granted, and otherwise only
     * a toast appears, with no permission request.
     */
    public void showPhotoPickerDialog(final Context context, final boolean isCorp) {
        String[] strings = {"相册", "拍照",};
        AlertDialog.Builder b = new AlertDialog.Builder(context).setTitle("选择图片")
                .setItems(strings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            Intent intent = new Intent(Intent.ACTION_PICK);
                            intent.setType("image/*");
                            startActivityForResult(intent, 1);
                        } else {
                            try {
                                if (Build.VERSION.SDK_INT >= 23) {
                                    boolean hasReadBluetoothPermission = PermissionUtils.hasPermission(context, Manifest.permission.CAMERA);
                                    if (hasReadBluetoothPermission) {
                                        // Uses the activity's context field rather than the
                                        // dialog's parameter; both refer to this activity when
                                        // called from onClick.
                                        openCamera(OtherInformationShouJiDaiActivity.this.context);
                                    } else {
                                        showToast("启动相机失败，请检查设备并开放权限！");
                                    }
                                } else {
                                    openCamera(OtherInformationShouJiDaiActivity.this.context);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
        AlertDialog dialog = b.create();
        dialog.show();
        Log.e("已选择", "－－－－－－－－－－－－－－");
    }

    /**
     * Needs mounted external storage. It creates the save folder, names the target IMG<millis>.jpg
     * and passes it as EXTRA_OUTPUT, so the full-size photo lands in that file and request 0 finds
     * it through cameraImagePath.
     */
    private void openCamera(Context context) {
        boolean i = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (i) {
            String sdcardState = Environment.getExternalStorageState();
            if (!Environment.MEDIA_MOUNTED.equals(sdcardState)) {
                Toast.makeText(context, "未检测到内存卡", Toast.LENGTH_SHORT);
            } else {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File fileDir = new File(imageSavePath);
                fileDir.mkdirs();
                cameraImagePath = imageSavePath + "/IMG" + String.valueOf(System.currentTimeMillis()) + ".jpg";
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraImagePath)));
                startActivityForResult(intent, 0);
            }
        }else {
            Toast.makeText(context, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks the system crop screen for a 1:1 crop scaled to 150×150 and returned as a bitmap in the
     * extras; the result arrives as request 11 and goes to saveCroppedBitmap.
     */
    public void startCrop(Uri uri) {
        Log.e("小米5","开始裁减");
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 下面这个crop=true是设置在开启的Intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 11);
    }

    /**
     * 裁剪图片
     *
     * @param uri
     * @param outputX
     * @param outputY
     * @param requestCode
     */
    public void cropImage(Uri uri, int outputX, int outputY, int requestCode) {
        // Same crop request as startCrop, but with caller-chosen size and result code, JPEG output
        // and no face detection; request 2 uses it with 500×500 and code 3.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");

        // Tell cropping app the aspect ratio.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // Tell cropping app resulting image size.
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("noFaceDetection", true); // no face detection
        intent.putExtra("return-data", true);
        startActivityForResult(intent, requestCode);
    }

    // photoTarget  0 身份正面照   1身份反面照  2本人生活照

    private void uploadImage(final int index) {
        // Signs the request as submitOrder does, but takes auth_uid from NetConstantParams instead
        // of the uid extra. It sends the file at imagePath as a multipart "upfile" with type
        // index, which is 2 front, 3 back, 4 live.
        long time = System.currentTimeMillis() / 1000;
        String strBefore = time + NetConstantParams.getKey(context);
        String did = NetConstantParams.getDid(context);
        String auth_uid = NetConstantParams.getUid(context);
        String auth_eky = "";
        try {
            String MD5String = MD5Util.md5(strBefore);
            auth_eky = MD5String.substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String path = NetConstantParams.uploadMediaUrl;
        String url = path + auth_eky + "&auth_tms=" + time + "&auth_did=" + did + "&auth_uid=" + auth_uid;
        try {
            RequestParams params = new RequestParams();
            params.put("ut", index);
            // Adding a missing file throws FileNotFoundException here; the catch below only prints
            // it, so nothing is uploaded and no failure image or toast appears.
            params.put("upfile", new File(imagePath));

            RequestClient.request(url, params, new NetCallBack() {
                @Override
                public void onResponse(String response) {
                    Log.e("success",response.toString());
                    try{
                        JSONObject jsonObject = new JSONObject(response);
                        int rs_code = jsonObject.optInt("rs_code");
                        String rs_msg = jsonObject.optString("rs_msg");
                        JSONObject details = jsonObject.optJSONObject("details");
                        // On rs_code 1000 the returned img_url is stored in the field for this
                        // index; other codes show the server message and the failure image.
                        if (rs_code == 1000) {
                            if (index == 2) {
                                identityFrontUrl = details.optString("img_url");
                                Log.e("url2", identityFrontUrl);
                            } else if (index == 3) {
                                identityBackUrl = details.optString("img_url");
                                Log.e("url3", identityBackUrl);

                            }else if(index==4){
                                oneselfLiveUrl=details.optString("img_url");
                                Log.e("url4", oneselfLiveUrl);
                            }
                        } else {
                            showUploadFailed(index, rs_msg);
                        }
                    }catch (JSONException e) {
                        e.printStackTrace();
                        // A response that is not JSON is shown as an upload failure for the same
                        // image.
                        showUploadFailed(index, "图片上传失败，请重试！");
                    }

                }

                @Override
                public void onError(Throwable throwable) {
                    Log.e("success",throwable.toString());
                    // Transport errors use the generic network failure message.
                    showUploadFailed(index, "网络异常，图片上传失败，请重试！");
                }
            });
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the message and replaces the preview with the failure image; an index outside 2 to 4
     * only shows the toast.
     */
    private void showUploadFailed(int index, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
        if (index == 2) {
            identityFrontIv.setImageResource(R.mipmap.add_photo_fail);
        } else if (index == 3) {
            identityBackIv.setImageResource(R.mipmap.add_photo_fail);
        } else if (index == 4) {
            oneselfLiveIv.setImageResource(R.mipmap.add_photo_fail);
        }
    }

    /**
     * Fetches the current user record after an order succeeds. The uid is posted encrypted with
     * the key, and the "details" field of a success response is AES-decrypted with the same key.
     * The decrypted JSON is stored under "User" in the Gson form that fillData reads through
     * nameValuePairs. Failures are only logged or toasted and the cache keeps its old value.
     */
    private void refreshUserInfo() {
        long time1 = System.currentTimeMillis() / 1000;
        final String key = NetConstantParams.getKey(context);
        String str = time1 + key;
        String did1 = NetConstantParams.getDid(context);
        String auth_eky1 = "";
        try {
            String MD5String1 = MD5Util.md5(str);
            // Same 16-character signature slice as submitOrder, computed from a fresh timestamp.
            auth_eky1 = MD5String1.substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String path = NetConstantParams.userInfoUrl;
        String url = path + auth_eky1 + "&auth_tms=" + time1 + "&auth_did=" + did1 + "&auth_uid=" + uid;
        Map<String, String> map = new HashMap<>();
        map.put("uid", "" + uid);

        PostRequest<String> getLoanListPost = new PostRequest<>(url,
                String.class, new OnVolleyResponseListener<String>() {
            @Override
            public void onSuccess(String response) {
                Log.e("刷新用户信息", response.toString());
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int rs_code = jsonObject.optInt("rs_code");
                    String rs_msg = jsonObject.optString("rs_msg");
                    if (rs_code == 1000) {
                        String details = jsonObject.optString("details");
                        String userInfoStr = AESUtil.getInstance().decrypt(key, details);
                        JSONObject userInfoJson = new JSONObject(userInfoStr);
                        Log.e("-----", userInfoJson.toString());
                        // A new editor replaces the field so the write uses the current
                        // preferences file.
                        editor = sharedPreferences.edit();
                        Gson gson = new Gson();
                        // Serialising the JSONObject with Gson wraps its values in a
                        // nameValuePairs object, which is why fillData unwraps that key.
                        String json = gson.toJson(userInfoJson);
                        editor.putString("User", json);
                        editor.commit();
                    } else {
                        showToast(rs_msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                Log.e("getLoanListPost ", volleyError.toString());
            }
        });
        getLoanListPost.setShouldCache(false);
        getLoanListPost.setAutoParse(false);
        // Only uid is sent, encrypted with the key that also decrypts the response; no loading
        // dialog is used, so this runs in the background after the screens close.
        getLoanListPost.putEncryptedParams(key, map);
        VolleyManager.addRequest(getLoanListPost, null);
    }
}
