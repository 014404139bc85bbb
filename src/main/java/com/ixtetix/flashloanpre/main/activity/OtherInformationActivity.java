/*
 * Runs one screen of a loan application where the user fills in loan purpose, household
 * registration type, marriage and child status, two emergency contacts and three identity photos,
 * then submits them. On start it restores earlier answers, either from separate preference entries
 * or from the cached user JSON, and maps each stored numeric key back to an Option from the lists
 * in InformationUtil. Each row opens a selection or text-entry screen under its own request code,
 * and onActivityResult writes the returned Option or string into a field and its TextView. Photos
 * from the camera, gallery or crop screen land in photoPath and are sent by uploadPhoto, which
 * keeps the returned image URLs for submitForm. submitForm refuses to send while any value is
 * empty; a successful submit bumps a stored counter, finishes the registered form screens,
 * refreshes the cached user record and opens the success screen.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//其他信息 手动填写
public class OtherInformationActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Stays -1 until a photo view is tapped, and the result switches act only on 0, 1 and 2, so -1
     * uploads nothing. Those switches map photoType 0, 1 and 2 to upload types 2, 3 and 4, which
     * uploadPhoto and showUploadFailed use to pick the URL field and view.
     */
    private int photoType = -1;//区分照片类型 0：身份证正面 1：身份证反面 2：本人生活照

    /**
     * User id from the launching intent; it is sent as a form field and as auth_uid in the submit
     * and refresh URLs. A missing extra leaves it null, and string concatenation then sends the
     * text "null".
     */
    private String uid;
    /**
     * Loan record id, amount and term from the intent, each 0 when the extra is missing. All three
     * go into the submitted form, and money and month are also stored in preferences after a
     * successful submit.
     */
    private int xdId, money, month;
    private ImageView titleBackIv;
    private TextView titleTv;
    private RelativeLayout loanUsageRl;
    private RelativeLayout accountTypeRl;
    private RelativeLayout maritalStatusRl;
    private RelativeLayout withoutChildrenRl;
    private ImageView identityFrontPictureIv;
    private ImageView identityBackPictureIv;
    private ImageView oneselfLiveIv;
    private RelativeLayout emergencyContactPersonNameRl;
    private RelativeLayout contactPhoneRl;
    private RelativeLayout withYouRelationshipRl;
    private RelativeLayout emergencyContactPerson2NameRl;
    private RelativeLayout contactPhone2Rl;
    private RelativeLayout contactAddress2Rl;
    private RelativeLayout withYouRelationship2Rl;
    private TextView loanUsageTv;
    private TextView accountTypeTv;
    private TextView maritalStatusTv;
    private TextView withoutChildrenTv;
    private TextView emergencyContactPersonNameTv;
    private TextView contactPhoneTv;
    private TextView withYouRelationshipTv;
    private TextView emergencyContactPerson2NameTv;
    private TextView contactPhone2Tv;
    private TextView contactAddress2Tv;
    private TextView withYouRelationship2Tv;
    private Button saveAndSubmitBtn;

    /**
     * Selections are kept as whole Option objects so the TextView can show getName() while
     * submitForm sends getKey(). A null option is submitted as an empty string, which blocks
     * submission.
     */
    private Option loanUsageOption;//资金用途
    private Option accountTypeOption;//户口类型
    private Option maritalStatusOption;//婚姻状态
    private Option childStatusOption;//子女情况
    private Option relationshipOption;//紧急联系人关系1
    private Option relationship2Option;//紧急联系人关系2

    private Context context;
    /**
     * Preference file chosen per package in initData. It holds the cached User JSON, the draft
     * answers read when no user is cached, and the xd_id counter.
     */
    private SharedPreferences sharedPrefs;
    /**
     * Created in initData and replaced in refreshUserInfo just before it writes User.
     */
    private SharedPreferences.Editor prefsEditor;
    private Gson gson = new Gson();

    /**
     * Start empty and are filled either from the cached user record in fillData or from a
     * successful upload. submitForm will not send while any of the three is still empty.
     */
    private String identityFrontUrl = "";//身份证照片正面
    private String identityBackUrl = "";//身份证照片反面
    private String oneselfLiveUrl = "";//本人生活照

    @Override
    public void initData() {
        // The preference file and intent values set below are read later by fillData, submitForm
        // and refreshUserInfo.
        super.initData();
        context = this;
        //获取存储信息SharedPreferences对象
        switch (context.getPackageName()) {
            //判断应用类型
            case "com.ixtetix.flashloan":
                sharedPrefs = context.getSharedPreferences("ShanDaiUser", Context.MODE_PRIVATE);
                break;
            case "com.ixtetix.flashloanpre":
                sharedPrefs = context.getSharedPreferences("ShanDaiUserPre", Context.MODE_PRIVATE);
                break;
            case "com.ixtetix.flashloanhdk":
                sharedPrefs = context.getSharedPreferences("ShanDaiUserHDK", Context.MODE_PRIVATE);
                break;
            case "com.ixtetix.flashloanljq":
                sharedPrefs = context.getSharedPreferences("ShanDaiUserLJQ", Context.MODE_PRIVATE);
                break;
            default:
                sharedPrefs = context.getSharedPreferences("ShanDaiUser", Context.MODE_PRIVATE);
                break;
        }
        prefsEditor = sharedPrefs.edit();
        // Intent extras: a missing string gives null, and a missing int gives the default 0.
        uid = getIntent().getStringExtra("uid");
        xdId = getIntent().getIntExtra("xd_id", 0);
        money = getIntent().getIntExtra("money", 0);
        month = getIntent().getIntExtra("month", 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_other_information;
    }

    @Override
    public void initView() {
        titleBackIv = (ImageView) findViewById(R.id.title_back_iv);
        titleTv = (TextView) findViewById(R.id.title_tv);
        // The title is set in code, overriding whatever text the layout holds.
        titleTv.setText("示例机构");
        loanUsageRl = (RelativeLayout) findViewById(R.id.loan_usage_rl);
        accountTypeRl = (RelativeLayout) findViewById(R.id.account_type_rl);
        maritalStatusRl = (RelativeLayout) findViewById(R.id.marital_status_rl);
        withoutChildrenRl = (RelativeLayout) findViewById(R.id.without_children_rl);
        identityFrontPictureIv = (ImageView) findViewById(R.id.identity_front_picture_iv);
        identityBackPictureIv = (ImageView) findViewById(R.id.identity_back_picture_iv);
        oneselfLiveIv = (ImageView) findViewById(R.id.oneself_live_iv);
        emergencyContactPersonNameRl = (RelativeLayout) findViewById(R.id.emergency_contact_person_name_rl);
        contactPhoneRl = (RelativeLayout) findViewById(R.id.contact_phone_rl);
        withYouRelationshipRl = (RelativeLayout) findViewById(R.id.with_you_relationship_rl);
        emergencyContactPerson2NameRl = (RelativeLayout) findViewById(R.id.emergency_contact_person2_name_rl);
        contactPhone2Rl = (RelativeLayout) findViewById(R.id.contact_phone2_rl);
        contactAddress2Rl = (RelativeLayout) findViewById(R.id.contact_address2_rl);
        withYouRelationship2Rl = (RelativeLayout) findViewById(R.id.with_you_relationship2_rl);
        loanUsageTv = (TextView) findViewById(R.id.loan_usage_tv);
        accountTypeTv = (TextView) findViewById(R.id.account_type_tv);
        maritalStatusTv = (TextView) findViewById(R.id.marital_status_tv);
        withoutChildrenTv = (TextView) findViewById(R.id.without_children_tv);
        emergencyContactPersonNameTv = (TextView) findViewById(R.id.emergency_contact_person_name_tv);
        contactPhoneTv = (TextView) findViewById(R.id.contact_phone_tv);
        withYouRelationshipTv = (TextView) findViewById(R.id.with_you_relationship_tv);
        emergencyContactPerson2NameTv = (TextView) findViewById(R.id.emergency_contact_person2_name_tv);
        contactPhone2Tv = (TextView) findViewById(R.id.contact_phone2_tv);
        contactAddress2Tv = (TextView) findViewById(R.id.contact_address2_tv);
        withYouRelationship2Tv = (TextView) findViewById(R.id.with_you_relationship2_tv);
        saveAndSubmitBtn = (Button) findViewById(R.id.save_and_submit_btn);
    }

    @Override
    public void initListener() {
        // This activity is the single click listener for the back icon, every row, the three photo
        // views and the submit button; onClick tells them apart by view id.
        titleBackIv.setOnClickListener(this);
        loanUsageRl.setOnClickListener(this);
        accountTypeRl.setOnClickListener(this);
        maritalStatusRl.setOnClickListener(this);
        withoutChildrenRl.setOnClickListener(this);
        identityFrontPictureIv.setOnClickListener(this);
        identityBackPictureIv.setOnClickListener(this);
        oneselfLiveIv.setOnClickListener(this);
        contactPhoneRl.setOnClickListener(this);
        withYouRelationshipRl.setOnClickListener(this);
        emergencyContactPersonNameRl.setOnClickListener(this);
        emergencyContactPerson2NameRl.setOnClickListener(this);
        contactPhone2Rl.setOnClickListener(this);
        contactAddress2Rl.setOnClickListener(this);
        withYouRelationship2Rl.setOnClickListener(this);
        saveAndSubmitBtn.setOnClickListener(this);
    }

    @Override
    public void fillData() {
        // Registers this screen in the shared list so a successful submit can finish it together
        // with the other form screens.
        BaseInforActivity.activities.add(this);
        // 取得UIL实例
        ImageLoader imageLoader = ImageLoader.getInstance();
        // 配置参数
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                // 图片加载前的默认图片
                .showImageOnLoading(R.mipmap.photo_loading)
                .build();
        // Cache directory for the image loader's disk cache, taken from the library's storage
        // helper.
        File cacheDir = StorageUtils.getCacheDirectory(context);
        // 创建配置(初始化ImageLoader)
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
                .imageDownloader(new BaseImageDownloader(context)).imageDecoder(new BaseImageDecoder(true))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .writeDebugLogs()
                .build();
        // 初始化
        imageLoader.init(config);
        // An empty User string means no server record has been cached yet, so the draft is rebuilt
        // from separate preference keys. Otherwise the cached record is used and those draft keys
        // are ignored.
        String userStr = sharedPrefs.getString("User", "");
        Log.e("缓存信息", "" + userStr.length());
        Log.e("缓存信息", "**********************");
        if (userStr.equals("")) {
            String loanUsageStr = sharedPrefs.getString("loan_usage", "");
            // Gson returns null for an empty string, so a missing key leaves the option null and
            // its TextView as laid out.
            loanUsageOption = gson.fromJson(loanUsageStr, Option.class);
            if (loanUsageOption != null) {
                loanUsageTv.setText(loanUsageOption.getName());
            }

            String accountTypeStr = sharedPrefs.getString("account_type", "");
            accountTypeOption = gson.fromJson(accountTypeStr, Option.class);
            if (accountTypeOption != null) {
                accountTypeTv.setText(accountTypeOption.getName());
            }

            String maritalStatusStr = sharedPrefs.getString("marital_status", "");
            maritalStatusOption = gson.fromJson(maritalStatusStr, Option.class);
            if (maritalStatusOption != null) {
                maritalStatusTv.setText(maritalStatusOption.getName());
            }

            String childStatusStr = sharedPrefs.getString("without_children", "");
            childStatusOption = gson.fromJson(childStatusStr, Option.class);
            if (childStatusOption != null) {
                withoutChildrenTv.setText(childStatusOption.getName());
            }

            // Only the first contact's name, phone and relationship have draft keys here. The
            // second contact and the three photo URLs stay empty on this path.
            emergencyContactPersonNameTv.setText(sharedPrefs.getString("contact_person", ""));
            contactPhoneTv.setText(sharedPrefs.getString("contact_phone", ""));
            String relationshipStr = sharedPrefs.getString("relationship", "");
            relationshipOption = gson.fromJson(relationshipStr, Option.class);
            if (relationshipOption != null) {
                withYouRelationshipTv.setText(relationshipOption.getName());
            }
        } else {
            try {
                // refreshUserInfo saves Gson's serialization of a JSONObject, which nests the real
                // fields under nameValuePairs, so the lookup goes one level down. If that key is
                // absent, jsonObject becomes null and the next call throws into the catch below.
                JSONObject jsonObject = new JSONObject(userStr);
                jsonObject = jsonObject.optJSONObject("nameValuePairs");
                Log.e("user=", "" + jsonObject.length());
                //处理 信息的显示
                int k = jsonObject.optInt("usage");//资金用途
                Log.e("贷款用途=", "" + k);
                List<Option> optionList = InformationUtil.loanUsageOptions;
                for (int i = 0; i < optionList.size(); i++) {
                    if (k == optionList.get(i).getKey()) {
                        loanUsageOption = optionList.get(i);
                        loanUsageTv.setText(loanUsageOption.getName());
                        Log.e("贷款用途=", loanUsageOption.getName());
                    }
                }

                // Same key-to-Option lookup as for the loan purpose, this time against the
                // registration type list.
                k = jsonObject.optInt("register_type");//户口类型
                optionList = InformationUtil.registerTypeOptions;
                for (int i = 0; i < optionList.size(); i++) {
                    if (k == optionList.get(i).getKey()) {
                        accountTypeOption = optionList.get(i);
                        accountTypeTv.setText(accountTypeOption.getName());
                    }
                }

                // Marriage key matched against the marriage option list in the same way.
                k = jsonObject.optInt("marriage");//婚姻状况
                optionList = InformationUtil.marriageOptions;
                for (int i = 0; i < optionList.size(); i++) {
                    if (k == optionList.get(i).getKey()) {
                        maritalStatusOption = optionList.get(i);
                        maritalStatusTv.setText(maritalStatusOption.getName());
                    }
                }

                // Child status key matched against the child status option list.
                k = jsonObject.optInt("child_status");//子女情况
                Log.e(" 子女状况=", "" + k);
                optionList = InformationUtil.childStatusOptions;
                for (int i = 0; i < optionList.size(); i++) {
                    if (k == optionList.get(i).getKey()) {
                        childStatusOption = optionList.get(i);
                        withoutChildrenTv.setText(childStatusOption.getName());
                        Log.e(" 子女状况=", childStatusOption.getName());
                    }
                }

                // URLs from the record are kept in the fields as well as displayed, so submitForm
                // can resend them without a new upload.
                identityFrontPictureIv.setScaleType(ImageView.ScaleType.FIT_XY);
                identityFrontUrl = jsonObject.optString("iden_correct_side");
                imageLoader.displayImage(identityFrontUrl, identityFrontPictureIv, options);

                identityBackPictureIv.setScaleType(ImageView.ScaleType.FIT_XY);
                identityBackUrl = jsonObject.optString("iden_opposite_side");
                imageLoader.displayImage(identityBackUrl, identityBackPictureIv, options);

                oneselfLiveIv.setScaleType(ImageView.ScaleType.FIT_XY);
                oneselfLiveUrl = jsonObject.optString("iden_scene");
                imageLoader.displayImage(oneselfLiveUrl, oneselfLiveIv, options);

                emergencyContactPersonNameTv.setText(jsonObject.optString("sos_name"));
                contactPhoneTv.setText(jsonObject.optString("sos_phone"));

                // First contact's relationship key matched against relationshipOptions.
                k = jsonObject.optInt("sos_nexus");//紧急联系人关系1
                optionList = InformationUtil.relationshipOptions;
                for (int i = 0; i < optionList.size(); i++) {
                    if (k == optionList.get(i).getKey()) {
                        relationshipOption = optionList.get(i);
                        withYouRelationshipTv.setText(relationshipOption.getName());
                    }
                }

                emergencyContactPerson2NameTv.setText(jsonObject.optString("sos_name2"));
                contactPhone2Tv.setText(jsonObject.optString("sos_phone2"));
                contactAddress2Tv.setText(jsonObject.optString("sos_address2"));
                // optionList still refers to relationshipOptions from the block above, so the
                // second relationship is matched against the same list.
                k = jsonObject.optInt("sos_nexus2");//紧急联系人关系2
                for (int i = 0; i < optionList.size(); i++) {
                    if (k == optionList.get(i).getKey()) {
                        relationship2Option = optionList.get(i);
                        withYouRelationship2Tv.setText(relationship2Option.getName());
                    }
                }

            } catch (Exception e) {
                // Any parse failure is only printed. Fields filled before the failure keep their
                // values, and the rest stay as laid out.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Request codes sent here must match the cases in onActivityResult: 0x13 to 0x19 for the
        // first group of fields, and 0x27, 0x28, 41 and 43 for the second contact. 0x27 and 0x28
        // are written there as 39 and 40.
        switch (v.getId()) {
            case R.id.title_back_iv:
                finish();
                break;
            case R.id.loan_usage_rl://选择资金用途
                Intent loanUsageIntent = new Intent(context, InformationSingleSelectedActivity.class);
                // The current text goes along as content and the code is repeated as an extra. The
                // option list is cast to Serializable to fit in the intent, and the chosen Option
                // comes back under the extra result.
                loanUsageIntent.putExtra("content", loanUsageTv.getText());
                loanUsageIntent.putExtra("options", (Serializable) InformationUtil.loanUsageOptions);
                loanUsageIntent.putExtra("requestCode", 0x13);
                startActivityForResult(loanUsageIntent, 0x13);
                break;
            case R.id.account_type_rl://选择户口类型
                Intent accountTypeIntent = new Intent(context, InformationSingleSelectedActivity.class);
                accountTypeIntent.putExtra("content", accountTypeTv.getText());
                accountTypeIntent.putExtra("options", (Serializable) InformationUtil.registerTypeOptions);
                accountTypeIntent.putExtra("requestCode", 0x14);
                startActivityForResult(accountTypeIntent, 0x14);
                break;
            case R.id.marital_status_rl://选择婚姻状态
                Intent maritalIntent = new Intent(context, InformationSingleSelectedActivity.class);
                maritalIntent.putExtra("content", maritalStatusTv.getText());
                maritalIntent.putExtra("options", (Serializable) InformationUtil.marriageOptions);
                maritalIntent.putExtra("requestCode", 0x15);
                startActivityForResult(maritalIntent, 0x15);
                break;
            case R.id.without_children_rl://子女情况
                Intent withoutChildrenIntent = new Intent(context, InformationSingleSelectedActivity.class);
                withoutChildrenIntent.putExtra("content", withoutChildrenTv.getText());
                withoutChildrenIntent.putExtra("options", (Serializable) InformationUtil.childStatusOptions);
                withoutChildrenIntent.putExtra("requestCode", 0x16);
                startActivityForResult(withoutChildrenIntent, 0x16);
                break;
            case R.id.identity_front_picture_iv://身份证照片正面
                // photoType is set before the picker opens so the later result handler knows which
                // view and which upload type the image belongs to.
                photoType = 0;
                showPhotoPicker(context, false);
                break;
            case R.id.identity_back_picture_iv://身份证照片反面
                photoType = 1;
                showPhotoPicker(context, false);
                break;
            // The personal photo skips the gallery choice and goes straight to openCamera, with no
            // runtime permission check on this path.
            case R.id.oneself_live_iv://本人生活照
                Log.e("小米5", "start");
                photoType = 2;
                openCamera(context);
                break;
            case R.id.emergency_contact_person_name_rl://紧急联系人姓名1
                // Text fields use the edit screen, which returns a plain string under result
                // rather than an Option.
                Intent epnIntent = new Intent(context, InformationEdittextActivity.class);
                epnIntent.putExtra("content", emergencyContactPersonNameTv.getText());
                epnIntent.putExtra("requestCode", 0x17);
                startActivityForResult(epnIntent, 0x17);
                break;
            case R.id.contact_phone_rl://电话1
                Intent cpIntent = new Intent(context, InformationEdittextActivity.class);
                cpIntent.putExtra("content", contactPhoneTv.getText());
                cpIntent.putExtra("requestCode", 0x18);
                startActivityForResult(cpIntent, 0x18);
                break;
            case R.id.with_you_relationship_rl://紧急联系人关系1
                Intent wyrIntent = new Intent(context, InformationSingleSelectedActivity.class);
                wyrIntent.putExtra("content", withYouRelationshipTv.getText());
                wyrIntent.putExtra("options", (Serializable) InformationUtil.relationshipOptions);
                wyrIntent.putExtra("requestCode", 0x19);
                startActivityForResult(wyrIntent, 0x19);
                break;
            case R.id.emergency_contact_person2_name_rl://紧急联系人姓名2
                Intent epn2Intent = new Intent(context, InformationEdittextActivity.class);
                epn2Intent.putExtra("content", emergencyContactPerson2NameTv.getText());
                epn2Intent.putExtra("requestCode", 0x27);
                startActivityForResult(epn2Intent, 0x27);
                break;
            case R.id.contact_phone2_rl://电话2
                Intent cp2Intent = new Intent(context, InformationEdittextActivity.class);
                cp2Intent.putExtra("content", contactPhone2Tv.getText());
                cp2Intent.putExtra("requestCode", 0x28);
                startActivityForResult(cp2Intent, 0x28);
                break;
            case R.id.contact_address2_rl://地址2
                Intent ca2Intent = new Intent(context, InformationEdittextActivity.class);
                ca2Intent.putExtra("content", contactAddress2Tv.getText());
                // The second contact's address and relationship use decimal request codes 43 and
                // 41, matched by the same decimal cases in onActivityResult.
                ca2Intent.putExtra("requestCode", 43);
                startActivityForResult(ca2Intent, 43);
                break;
            case R.id.with_you_relationship2_rl://关系2
                Intent wyr2Intent = new Intent(context, InformationSingleSelectedActivity.class);
                wyr2Intent.putExtra("content", withYouRelationship2Tv.getText());
                wyr2Intent.putExtra("options", (Serializable) InformationUtil.relationshipOptions);
                wyr2Intent.putExtra("requestCode", 41);
                startActivityForResult(wyr2Intent, 41);
                break;
            case R.id.save_and_submit_btn://保存并提交
                // The analytics event is recorded before validation, so it fires even when
                // submitForm rejects the form.
                MobclickAgent.onEvent(context, "10028");
                submitForm();
                break;
        }
    }

    private void submitForm() {
        // This dialog object is not shown; the visible progress indicator is LoadingDialog further
        // down.
        final ProgressDialog progressDialog = new ProgressDialog(context);
        JSONArray childArray = new JSONArray();
        // Seconds since the epoch. It is concatenated in front of the key, so timestamp 1000 and
        // key "k" give "1000k" to hash, and the same value is also sent as auth_tms.
        long auth_tms = System.currentTimeMillis() / 1000;
        String auth_pwd = NetConstantParams.getKey(context);
        String auth_pwd1 = auth_tms + auth_pwd;
        String auth_did = NetConstantParams.getDid(context);
        String auth_a = "";
        try {
            // Keeps characters 8 through 23 of the string MD5Util returns, 16 characters in all.
            // If hashing throws, auth_a stays empty and the request is still built.
            auth_a = MD5Util.md5(auth_pwd1).substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        childArray.put(xdId);
        // SUBMIT_LOAN_URL is joined directly to auth_a, so it must already end with the query
        // parameter that takes that value; the other auth values follow as named parameters.
        String submitOtherInfoUrl = NetConstantParams.SUBMIT_LOAN_URL + "" + auth_a + "&auth_tms=" + auth_tms + "&auth_did=" + auth_did + "&auth_uid=" + uid;
        // The key is used again in putEncryptedParams to encrypt the form map.
        final String finalAuth_pwd = auth_pwd;
        // Every value is a String. An unset option becomes an empty string rather than being left
        // out, so the emptiness check below catches it.
        final Map<String, String> otherInfo = new HashMap<>();
        otherInfo.put("uid", uid + "");
        otherInfo.put("xd_id", xdId + "");
        // The step value is always "1" for this screen.
        otherInfo.put("step", "1");
        otherInfo.put("money", "" + money);
        otherInfo.put("month", "" + month);
        if (childStatusOption != null) {
            otherInfo.put("child_status", childStatusOption.getKey() + "");
        } else {
            otherInfo.put("child_status", "");
        }
        if (loanUsageOption != null) {
            otherInfo.put("usage", loanUsageOption.getKey() + "");
        } else {
            otherInfo.put("usage", "");
        }
        if (accountTypeOption != null) {
            otherInfo.put("register_type", accountTypeOption.getKey() + "");
        } else {
            otherInfo.put("register_type", "");
        }
        if (maritalStatusOption != null) {
            otherInfo.put("marriage", maritalStatusOption.getKey() + "");
        } else {
            otherInfo.put("marriage", "");
        }
        // Text fields are read from the TextViews at submit time, so whatever an edit screen
        // returned is what gets sent.
        otherInfo.put("sos_name", emergencyContactPersonNameTv.getText().toString());
        otherInfo.put("sos_phone", contactPhoneTv.getText().toString());
        if (relationshipOption != null) {
            otherInfo.put("sos_nexus", relationshipOption.getKey() + "");
        } else {
            otherInfo.put("sos_nexus", "");
        }
        otherInfo.put("sos_name2", emergencyContactPerson2NameTv.getText().toString());
        otherInfo.put("sos_phone2", contactPhone2Tv.getText().toString());
        otherInfo.put("sos_address2", contactAddress2Tv.getText().toString());
        if (relationship2Option != null) {
            otherInfo.put("sos_nexus2", relationship2Option.getKey() + "");
        } else {
            otherInfo.put("sos_nexus2", "");
        }
        // These URLs come from fillData or uploadPhoto. A photo whose upload has not finished, or
        // whose first upload failed, is still empty here and blocks the submit.
        otherInfo.put("iden_correct_side", identityFrontUrl);
        otherInfo.put("iden_opposite_side", identityBackUrl);
        otherInfo.put("iden_scene", oneselfLiveUrl);

        // The first empty value found aborts with one toast and no request; HashMap iteration
        // order decides which key gets logged. Values built by concatenation, such as xd_id, money
        // and month, are never empty even when they are 0.
        for (Map.Entry s : otherInfo.entrySet()) {
            if (s.getValue().equals("")) {
                Log.e("此项为空＝", (String) s.getKey());
                Toast.makeText(context, "请完善信息！", Toast.LENGTH_LONG).show();
                return;
            }
        }

        //处理提交成功的返回信息
        PostRequest<String> requestPost = new PostRequest<>(submitOtherInfoUrl, String.class, new OnVolleyResponseListener<String>() {
            @Override
            public void onError(VolleyError error) {
                // Both callbacks close the loading dialog opened just before the request was
                // queued.
                LoadingDialog.dismiss();
                Toast.makeText(context, "提交失败，请检查网络后重试！", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(String response) {
                LoadingDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // 1000 is the only code treated as success. Any other code shows the server's
                    // rs_msg and leaves the form open for another try.
                    int code = jsonObject.optInt("rs_code");
                    String msg = jsonObject.optString("rs_msg");
                    if (code == 1000) {
                        Toast.makeText(context, "已成功提交贷款申请！", Toast.LENGTH_LONG).show();
                        // The counter stays in the user's file chosen in initData, where
                        // refreshUserInfo also writes the refreshed "User".
                        int xd_id = sharedPrefs.getInt("xd_id", 0);
                        // commit writes synchronously, so the counter and the loan terms are
                        // stored before the screens close. A stored xd_id of 2, for example,
                        // becomes 3.
                        sharedPrefs.edit().putInt("xd_id", xd_id + 1).putInt("money", money).putInt("month", month).commit();
                        //清除页面->刷新页面
                        Log.e("activities.size()", "" + BaseInforActivity.activities.size());
                        // Finishes every registered form screen, this one included, since fillData
                        // added it. k only counts finished screens for the log.
                        int k = 0;
                        if (BaseInforActivity.activities.size() > 0) {
                            for (Activity s : BaseInforActivity.activities) {
                                if (s != null) {
                                    Log.e("activities", "" + k);
                                    s.finish();
                                    k++;
                                }
                            }
                        }
                        // Runs after finish has been requested; the refresh request is only queued
                        // here, and its callback later writes User into sharedPrefs.
                        refreshUserInfo();
                        // Opens the success screen from this finishing activity, using the stored
                        // context.
                        startActivity(new Intent(context, SubmitSuccessActivity.class));
                    } else {
                        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Automatic parsing is off, so onSuccess receives the raw response string and reads
        // rs_code itself.
        requestPost.setAutoParse(false);
        // The form map is encrypted with the same key that went into the auth hash of the URL.
        requestPost.putEncryptedParams(finalAuth_pwd, otherInfo);
        LoadingDialog.show(context, false);
        // The request is queued asynchronously, so submitForm returns at once and the result
        // arrives in the listener above.
        VolleyManager.addRequest(requestPost, null);
    }

    public void showPhotoPicker(final Context context, boolean defaultFromCamera) {
        // Item 0 opens the gallery under request code 1; item 1 opens the camera, whose result
        // comes back under request code 0. Both use the photoType set by the caller.
        CharSequence[] items = new CharSequence[]{"相册", "拍照"};
        AlertDialog.Builder dialog = new AlertDialog.Builder(context)
                .setTitle("选择图片")
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            Intent intent = new Intent(Intent.ACTION_PICK);
                            intent.setType("image/*");
                            startActivityForResult(intent, 1);
                        } else {
                            try {
                                // Runtime permissions apply from API 23, so only there is the
                                // camera permission checked first; without it only a toast is
                                // shown. Below 23 the camera opens directly.
                                if (Build.VERSION.SDK_INT >= 23) {
                                    if (PermissionUtils.hasPermission(context, Manifest.permission.CAMERA)) {
                                        // Both callers pass the activity's own context, so the
                                        // field and the parameter are the same object here.
                                        openCamera(OtherInformationActivity.this.context);
                                    } else {
                                        showToast("启动相机失败，请检查设备并开放权限！");
                                    }
                                } else {
                                    openCamera(OtherInformationActivity.this.context);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
        // The dialog is created and shown right away. The click handler runs later, after this
        // method has returned.
        dialog.create().show();
        Log.e("已选择", "－－－－－－－－－－－－－－");
    }

    private void openCamera(Context context) {
        // Without mounted external storage there is no place for photoDir, so only a toast is
        // shown and no camera request is made.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                Toast.makeText(context, "未检测到内存卡", Toast.LENGTH_SHORT);
            } else {
                // Creates photoDir and a new file name of IMG plus the current milliseconds plus
                // .jpg. The name is remembered in tempPhotoPath, and the camera app is told to
                // write the full-size picture there.
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                new File(photoDir).mkdirs();
                tempPhotoPath = photoDir + "/"
                        + "IMG" + System.currentTimeMillis() + ".jpg";
                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(new File(tempPhotoPath)));
                startActivityForResult(intent,
                        0);
            }
        } else {
            Toast.makeText(context, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Used only to look up the file path of a gallery pick in onActivityResult.
     */
    private Cursor mediaCursor;
    /**
     * Target file of the last camera request; read back when request code 0 returns.
     */
    private String tempPhotoPath;
    /**
     * Evaluated when the activity object is built. Every captured, cropped or re-saved photo goes
     * into this folder.
     */
    private String photoDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/flashloan";
    /**
     * The file that the next uploadPhoto call sends. The camera, gallery and crop handlers each
     * set it just before they upload.
     */
    private String photoPath;
    /**
     * Directory handle created and filled in handleCroppedData.
     */
    private File imageFile;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled picker, camera, crop or edit screen leaves
        // every field as it was.
        if (Activity.RESULT_OK == resultCode) {
            Log.i("返回数据", "");
            switch (requestCode) {
                case 0:
                    Log.e("小米5", "开启相机");
                    // The camera wrote to the path chosen in openCamera, so that file is uploaded
                    // as it is. The same file then goes to the crop screen, whose result under
                    // request code 11 is saved and uploaded again by handleCroppedData.
                    photoPath = tempPhotoPath;
                    switch (photoType) {
                        case 0:
                            uploadPhoto(2);//身份证正面
                            break;
                        case 1:
                            uploadPhoto(3);//身份证反面
                            break;
                        case 2:
                            uploadPhoto(4);//本人生活照
                            break;
                    }
                    cropPhoto(Uri.fromFile(new File(tempPhotoPath)));
                    break;
                case 1:
                    ContentResolver resolver = context.getContentResolver();
                    // The picked image's content URI; a full bitmap is loaded from it for display.
                    Uri originalUri = data.getData();
                    Bitmap myBitmap = null;
                    try {
                        myBitmap = MediaStore.Images.Media.getBitmap(
                                resolver, originalUri);
                        final String[] filePathColumn = {MediaStore.Images.Media.DATA};

                        // The DATA column gives the file path of the picked image. When the
                        // provider returns no cursor, the URI's own path is used instead.
                        mediaCursor = context.getContentResolver().query(
                                originalUri, filePathColumn, null, null, null);
                        if (mediaCursor != null) {
                            mediaCursor.moveToFirst();
                            int columnIndex = mediaCursor.getColumnIndex(filePathColumn[0]);
                            photoPath = mediaCursor.getString(columnIndex);
                            mediaCursor.close();
                        } else {
                            photoPath = originalUri.getPath();
                        }

                        if (myBitmap != null) {
                            // The display copy is half size, so 4000 by 3000 becomes 2000 by 1500,
                            // and the full bitmap is recycled. The upload reads the original file
                            // at photoPath, not this scaled copy.
                            Bitmap newBitmap = ImageTools.zoomBitmap(
                                    myBitmap, myBitmap.getWidth() / 2,
                                    myBitmap.getHeight() / 2);
                            myBitmap.recycle();
                            // The upload starts before the view changes. If it fails, its callback
                            // later replaces this image with the failure icon.
                            switch (photoType) {
                                case 0:
                                    uploadPhoto(2);//身份证正面
                                    identityFrontPictureIv.setImageBitmap(newBitmap);
                                    identityFrontPictureIv.setScaleType(ImageView.ScaleType.FIT_XY);
                                    break;
                                case 1:
                                    uploadPhoto(3);//身份证反面
                                    identityBackPictureIv.setImageBitmap(newBitmap);
                                    identityBackPictureIv.setScaleType(ImageView.ScaleType.FIT_XY);
                                    break;
                                case 2:
                                    uploadPhoto(4);//本人生活照
                                    oneselfLiveIv.setImageBitmap(newBitmap);
                                    oneselfLiveIv.setScaleType(ImageView.ScaleType.FIT_XY);
                                    break;
                            }
                        }

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;

                case 2:
                    Uri uri;
                    // The URI comes from the result when present. Otherwise it is built from the
                    // file name saved under tempName in the temp preferences, resolved against
                    // external storage.
                    if (data != null) {
                        uri = data.getData();
                        System.out.println("Data");
                    } else {
                        System.out.println("File");
                        String fileName = getSharedPreferences("temp", Context.MODE_PRIVATE).getString("tempName", "");
                        File temp = new File(Environment.getExternalStorageDirectory(), fileName);
                        uri = Uri.fromFile(temp);
                    }
                    // Asks for a 500 by 500 square crop, with the result returned under request
                    // code 3.
                    cropPhotoWithSize(uri, 500, 500, 3);
                    break;
                case 3:
                    // A crop result is read first as a file from the returned URI, then from the
                    // inline bitmap in the extras. Only the extras path writes a new JPEG into
                    // photoDir and uploads it.
                    Uri mImageCaptureUri = data.getData();
                    Bitmap bitmap = null;
                    if (mImageCaptureUri != null) {
                        bitmap = BitmapFactory.decodeFile(mImageCaptureUri.getPath());
                    }
                    if (bitmap == null) {
                        Bundle bundle = data.getExtras();

                        if (bundle != null) {
                            bitmap = (Bitmap) bundle.get("data");
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                            new File(photoDir).mkdirs();
                            // A new name of the current milliseconds plus .jpg, so earlier saved
                            // photos are not overwritten.
                            photoPath = photoDir + "/"
                                    + System.currentTimeMillis() + ".jpg";
                            FileOutputStream fos = null;
                            try {
                                fos = new FileOutputStream(photoPath);
                                // Quality 100 is the highest JPEG setting; the written file is
                                // what uploadPhoto sends.
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
                                        fos);
                                switch (photoType) {
                                    case 0:
                                        uploadPhoto(2);//身份证正面
                                        break;
                                    case 1:
                                        uploadPhoto(3);//身份证反面
                                        break;
                                    case 2:
                                        uploadPhoto(4);//本人生活照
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
                    break;
                case 0x13:
                    // Picker results come back as the same Option type that was sent in the
                    // request, under the extra result.
                    loanUsageOption = (Option) data.getSerializableExtra("result");
                    loanUsageTv.setText(loanUsageOption.getName());
                    break;
                case 0x14:
                    accountTypeOption = (Option) data.getSerializableExtra("result");
                    accountTypeTv.setText(accountTypeOption.getName());
                    break;
                case 0x15:
                    maritalStatusOption = (Option) data.getSerializableExtra("result");
                    maritalStatusTv.setText(maritalStatusOption.getName());
                    break;
                case 0x16:
                    childStatusOption = (Option) data.getSerializableExtra("result");
                    withoutChildrenTv.setText(childStatusOption.getName());
                    break;
                case 0x17:
                    // Edit screen results are a String extra named result. setText shows an empty
                    // field if the extra is null.
                    String emergencyContactPersonName = data.getExtras().getString("result");
                    emergencyContactPersonNameTv.setText(emergencyContactPersonName);
                    break;
                case 0x18:
                    String contactPhone = data.getExtras().getString("result");
                    contactPhoneTv.setText(contactPhone);
                    break;
                case 0x19:
                    relationshipOption = (Option) data.getSerializableExtra("result");
                    withYouRelationshipTv.setText(relationshipOption.getName());
                    break;
                // 39 and 40 are the decimal values of 0x27 and 0x28, the codes sent for the second
                // contact's name and phone.
                case 39:
                    String emergencyContactPerson2Name = data.getExtras().getString("result");
                    emergencyContactPerson2NameTv.setText(emergencyContactPerson2Name);
                    break;
                case 40:
                    String contactPhone2 = data.getExtras().getString("result");
                    contactPhone2Tv.setText(contactPhone2);
                    break;
                case 41:
                    relationship2Option = (Option) data.getSerializableExtra("result");
                    withYouRelationship2Tv.setText(relationship2Option.getName());
                    break;
                case 43:
                    String contactAddress2 = data.getExtras().getString("result");
                    contactAddress2Tv.setText(contactAddress2);
                    break;
                // Code 11 is the crop launched by cropPhoto after a camera shot. A null data
                // intent is skipped.
                case 11:
                    if (data != null) {
                        handleCroppedData(data);
                    }
                    break;
                default:
                    break;
            }
        }
    }


    public void cropPhoto(Uri uri) {
        // Requests a 1:1, 150 by 150 crop that returns the picture inline as a bitmap in the data
        // extra. The result comes back under request code 11, where handleCroppedData saves and
        // uploads it.
        Log.e("小米5", "开始裁减");
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 11);
    }

    /**
     * 裁剪
     */
    public void cropPhotoWithSize(Uri uri, int szW, int szH, int resultCode) {
        // Same crop request as cropPhoto but with a size chosen by the caller and JPEG output. The
        // parameter named resultCode is used as the request code; for example, the code 2 handler
        // passes 3.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", szW);
        intent.putExtra("outputY", szH);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, resultCode);
    }

    private void handleCroppedData(Intent data) {
        // The crop returns only an inline bitmap, so it is written to a new timestamped file in
        // photoDir before the upload, because uploadPhoto sends the file at photoPath.
        Bundle extras = data.getExtras();
        if (extras != null) {
            Bitmap bitmap = extras.getParcelable("data");//结果是一个名为data的Bitmap对象
            imageFile = new File(photoDir);
            imageFile.mkdirs();
            photoPath = photoDir + "/" + System.currentTimeMillis() + ".jpg";
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(photoPath);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                // The view shows the cropped bitmap at once. The stored URL changes only when the
                // upload reports success.
                switch (photoType) {
                    case 0:
                        identityFrontPictureIv.setScaleType(ImageView.ScaleType.FIT_XY);
                        identityFrontPictureIv.setImageBitmap(bitmap);
                        uploadPhoto(2);//身份证正面
                        break;
                    case 1:
                        identityBackPictureIv.setScaleType(ImageView.ScaleType.FIT_XY);
                        identityBackPictureIv.setImageBitmap(bitmap);
                        uploadPhoto(3);//身份证反面
                        break;
                    case 2:
                        oneselfLiveIv.setScaleType(ImageView.ScaleType.FIT_XY);
                        oneselfLiveIv.setImageBitmap(bitmap);
                        uploadPhoto(4);//本人生活照
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    // Closing the stream in finally releases the file whether or not the write and
                    // upload call threw.
                    fos.flush();
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void showUploadFailed(int uploadType, String msg) {
        // Upload types 2, 3 and 4 map to the front, back and personal photo views. The URL field
        // is left as it was, so an earlier successful upload still counts in submitForm.
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
        if (uploadType == 2) {
            identityFrontPictureIv.setImageResource(R.mipmap.add_photo_fail);
        } else if (uploadType == 3) {
            identityBackPictureIv.setImageResource(R.mipmap.add_photo_fail);
        } else if (uploadType == 4) {
            oneselfLiveIv.setImageResource(R.mipmap.add_photo_fail);
        }
    }

    private void uploadPhoto(final int uploadType) {
        // Builds the same timestamp, key and hash query as submitForm. The form is sent
        // unencrypted as multipart fields ut, for the type code, and upfile, for the file.
        long auth_tms = System.currentTimeMillis() / 1000;
        String auth_pwd = NetConstantParams.getKey(context);
        String auth_pwd1 = auth_tms + auth_pwd;
        String auth_did = NetConstantParams.getDid(context);
        String auth_a = "";
        try {
            auth_a = MD5Util.md5(auth_pwd1).substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // auth_uid here comes from NetConstantParams.getUid, while submitForm and refreshUserInfo
        // use the uid extra from the intent.
        String uploadPhotoUrl = NetConstantParams.uploadMediaUrl + auth_a + "&auth_tms=" + auth_tms + "&auth_did=" + auth_did + "&auth_uid=" + NetConstantParams.getUid(context);
        try {
            RequestParams params = new RequestParams();  //实例化一个请求包
            params.put("ut", uploadType);
            // The File is built now, so a later change of photoPath does not affect this request.
            // A missing file makes params.put throw FileNotFoundException, and then no request is
            // sent.
            File file = new File(photoPath);
            params.put("upfile", file);
            // The callbacks run later. uploadType is final, so each callback still knows which URL
            // field and view it belongs to.
            RequestClient.request(uploadPhotoUrl, params, new NetCallBack() {
                @Override
                public void onError(Throwable throwable) {
                    Log.e("success", throwable.toString());
                    showUploadFailed(uploadType, "图片上传失败，请检查网络后重试！");
                }

                @Override
                public void onResponse(String json) {
                    Log.e("success", json.toString());
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        int rs_code = jsonObject.optInt("rs_code");
                        String rs_msg = jsonObject.optString("rs_msg");
                        JSONObject details = jsonObject.optJSONObject("details");
                        // On 1000 the img_url from details replaces the URL field for this type.
                        // submitForm then sends that URL instead of the file.
                        if (rs_code == 1000) {
                            if (uploadType == 2) {
                                identityFrontUrl = details.optString("img_url");
                                Log.e("url2", identityFrontUrl);
                            } else if (uploadType == 3) {
                                identityBackUrl = details.optString("img_url");
                                Log.e("url3", identityBackUrl);
                            } else if (uploadType == 4) {
                                oneselfLiveUrl = details.optString("img_url");
                                Log.e("url4", oneselfLiveUrl);
                            }
                        } else {
                            // Any other code shows the server's message and swaps in the failure
                            // icon for this photo.
                            showUploadFailed(uploadType, rs_msg);
                        }
                    } catch (JSONException e) {
                        // 返回数据无法解析时不做处理
                    }
                }
            });
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

    }

    private void refreshUserInfo() {
        // Fetches the user record with the same auth query scheme as submitForm, sending only the
        // uid, encrypted with the key. Failures are only logged, so the cached User stays as it
        // was.
        long auth_tms = System.currentTimeMillis() / 1000;
        String auth_pwd = NetConstantParams.getKey(context);
        String auth_pwd1 = auth_tms + auth_pwd;
        String auth_did = NetConstantParams.getDid(context);
        String auth_a = "";
        try {
            auth_a = MD5Util.md5(auth_pwd1).substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = NetConstantParams.userInfoUrl + "" + auth_a + "&auth_tms=" + auth_tms + "&auth_did=" + auth_did + "&auth_uid=" + uid;
        Map<String, String> map = new HashMap<>();
        map.put("uid", uid + "");
        final String finalAuth_pwd = auth_pwd;
        PostRequest<String> requestPost = new PostRequest<>(url, String.class, new OnVolleyResponseListener<String>() {
            @Override
            public void onError(VolleyError error) {
                Log.e("getLoanListPost ", error.toString());
            }

            @Override
            public void onSuccess(String response) {
                Log.e("刷新用户信息", response.toString());
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int rs_code = jsonObject.optInt("rs_code");
                    String rs_msg = jsonObject.optString("rs_msg");
                    if (rs_code == 1000) {
                        // details arrives as an encrypted string and is decrypted with the same
                        // key used for the request.
                        String str = jsonObject.optString("details");
                        //解密
                        String m;
                        m = AESUtil.getInstance().decrypt(finalAuth_pwd, str);
                        JSONObject details = new JSONObject(m);
                        Log.e("-----", details.toString());
                        //储存用户信息
                        prefsEditor = sharedPrefs.edit();
                        // Gson serializes the JSONObject's internal fields, so the stored string
                        // nests the data under nameValuePairs, which fillData unwraps.
                        String User = new Gson().toJson(details);
                        prefsEditor.putString("User", User);
                        prefsEditor.commit();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Raw string response, as in submitForm, so rs_code and details are parsed here by hand.
        requestPost.setAutoParse(false);
        requestPost.putEncryptedParams(finalAuth_pwd, map);
        VolleyManager.addRequest(requestPost, null);
    }
}
