/*
 * Shows and edits the basic-information step of a phone-loan application: loan amount and term,
 * name, ID number, education, living city and address, and bank card number. fillData prefills the
 * form from SharedPreferences, using a cached "User" JSON record when one exists and separate
 * per-field keys otherwise. Each row opens an editor or picker with startActivityForResult, and
 * onActivityResult stores the returned value in a field and its label according to the request
 * code. The next button runs submitBaseInfo, which posts the fields encrypted; on success
 * requestAndGoNext fetches the user record, caches it under "User" and opens the identity step
 * with the amount and term as integers. A separate gallery or camera-and-crop path sets
 * selectedImagePath and uploads that file as the card photo, keeping the returned URL in
 * cardPhotoUrl.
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
import com.google.gson.reflect.TypeToken;
import com.ixtetix.flashloanpre.R;
import com.ixtetix.flashloanpre.base.BaseActivity;
import com.ixtetix.flashloanpre.main.utils.InformationUtil;
import com.ixtetix.flashloanpre.mine.activity.CityActivity;
import com.ixtetix.flashloanpre.mine.activity.InformationEdittextActivity;
import com.ixtetix.flashloanpre.mine.activity.InformationSingleSelectedActivity;
import com.ixtetix.flashloanpre.mine.bean.CityBean;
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

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机贷-基本信息页面
 */
public class BaseInforShouJiDaiActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Static, so one list is shared by every instance in the process; fillData adds the current
     * instance each time it runs.
     */
    public static List<Activity> activityStack = new ArrayList<>();
    /**
     * Alias of this activity that the anonymous listeners and callbacks below use as their
     * Context.
     */
    private Context context = this;
    /**
     * Turns the per-field JSON strings kept in preferences back into Option and CityBean objects
     * in fillData.
     */
    private Gson gson = new Gson();
    private ImageView titleBackIv;
    private TextView titleTv;
    private RelativeLayout loanAmountRl;
    private TextView loanAmountTv;
    private RelativeLayout loanDeadlineRl;
    private TextView loanDeadlineTv;
    private RelativeLayout basicInfoNameRl;
    private TextView nameTv;
    private RelativeLayout identityRl;
    private TextView idTv;
    private RelativeLayout educationRl;
    private TextView educationTv;
    private RelativeLayout sexRl;
    private TextView sexTv;
    private RelativeLayout liveCityRl;
    private TextView liveCityTv;
    private RelativeLayout liveAddressRl;
    private TextView liveAddressTv;
    private RelativeLayout cardNoRl;
    private TextView cardNoTv;
    private RelativeLayout accountCityRl;
    private TextView accountCityTv;
    private TextView bankCardTv;
    private ImageView bankCardIv; //银行卡图片
    private Button nextBtn;

    /**
     * Starts from the "uid" intent extra in initData, but fillData and requestAndGoNext replace it
     * with NetConstantParams.getUid; it is sent both as auth_uid in the URL and as the uid form
     * value.
     */
    private String uid;
    /**
     * Loan product id from the "xd_id" extra, 0 when the extra is absent; it is submitted as xd_id
     * and handed on to the identity step.
     */
    private int xdId;
    /**
     * Empty until fillData reads a stored card_photo URL or an upload returns img_url.
     */
    private String cardPhotoUrl = "";
    //选择银行卡照片
    private String imageDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/flashloan";
    /**
     * Set from imageDirPath in saveCroppedBitmap, which creates the directory before writing the
     * cropped JPEG into it.
     */
    private File imageDir;
    /**
     * Where the camera is told to write its full-size shot; openCamera sets it and request 0 in
     * onActivityResult reads it back instead of looking at the result intent.
     */
    private String photoFilePath = "";
    /**
     * Path of the file uploadCardPhoto sends: either the gallery file found through the MediaStore
     * DATA column or the cropped JPEG written by saveCroppedBitmap.
     */
    private String selectedImagePath = "";
    /**
     * Used only inside the gallery branch of onActivityResult, where it is closed right after the
     * path is read.
     */
    private Cursor cursor;
    private ProgressDialog progressDialog;
    private CityBean accountCity;//开户城市
    private CityBean accountFirstCity; //开户省份
    private CityBean liveCity;//居住城市
    private CityBean liveFirstCity;//居住省份
    /**
     * Full ID number; the label shows only "**" and the last four characters, so this field holds
     * the value that is submitted and passed back to the editor.
     */
    private String idCard;
    /**
     * Full bank card number; like idCard, only its last four characters are shown, so submission
     * and editing rely on this field.
     */
    private String cardNo;
    /**
     * Chosen education option; its key is submitted as education, and while it is null
     * submitBaseInfo sends an empty value and therefore stops.
     */
    private Option educationOption;
    /**
     * Filled from saved data or request 29; submitBaseInfo does not send it.
     */
    private Option sexOption;
    /**
     * Living address; submitBaseInfo sends an empty string when it is null, which blocks
     * submission.
     */
    private String address;
    /**
     * Resolves to the same preferences file as userPrefs for a given package name; it supplies the
     * cached "User" JSON record.
     */
    private SharedPreferences loginPrefs;
    /**
     * Source of the per-field keys read when no "User" record is cached.
     */
    private SharedPreferences userPrefs;
    /**
     * Editor over userPrefs created in fillData; requestAndGoNext writes through its own local
     * editor instead.
     */
    private SharedPreferences.Editor prefsEditor;

    /**
     * Reads the launch extras; fillData later overwrites uid with the stored value.
     */
    @Override
    public void initData() {
        super.initData();
        this.uid = this.getIntent().getStringExtra("uid");
        this.xdId = this.getIntent().getIntExtra("xd_id", 0);
    }


    /**
     * Uses the shared basic-information layout; initView hides the sex, account-city and bank-card
     * parts of it.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_base_infor;
    }

    @Override
    public void initView() {
        titleBackIv = (ImageView) findViewById(R.id.title_back_iv);
        titleTv = (TextView) findViewById(R.id.title_tv);
        titleTv.setText("手机贷");
        loanAmountRl = (RelativeLayout) findViewById(R.id.loan_amount_rl);
        loanAmountTv = (TextView) findViewById(R.id.loan_amount_tv);
        loanDeadlineRl = (RelativeLayout) findViewById(R.id.loan_deadline_rl);
        loanDeadlineTv = (TextView) findViewById(R.id.loan_deadline_tv);
        basicInfoNameRl = (RelativeLayout) findViewById(R.id.basic_information_name_rl);
        nameTv = (TextView) findViewById(R.id.bi_name_tv);
        identityRl = (RelativeLayout) findViewById(R.id.identity_rl);
        idTv = (TextView) findViewById(R.id.bi_id_tv);
        educationRl = (RelativeLayout) findViewById(R.id.education_level_rl);
        educationTv = (TextView) findViewById(R.id.bi_education_level_tv);
        sexRl = (RelativeLayout) findViewById(R.id.sex_rl);
        sexTv = (TextView) findViewById(R.id.bi_sex_tv);
        // The sex row is hidden, so sexOption can only come from saved data on this screen.
        sexRl.setVisibility(View.GONE);
        liveCityRl = (RelativeLayout) findViewById(R.id.live_city_rl);
        liveCityTv = (TextView) findViewById(R.id.bi_live_city_tv);
        liveAddressRl = (RelativeLayout) findViewById(R.id.live_address_rl);
        liveAddressTv = (TextView) findViewById(R.id.live_address_tv);
        cardNoRl = (RelativeLayout) findViewById(R.id.card_no_rl);
        cardNoTv = (TextView) findViewById(R.id.bi_card_no_tv);
        accountCityRl = (RelativeLayout) findViewById(R.id.account_city_rl);
        accountCityTv = (TextView) findViewById(R.id.bi_account_city_tv);
        // Account city is hidden as well, so accountCity only comes from the "city" key or
        // card_zone_id in saved data.
        accountCityRl.setVisibility(View.GONE);
        bankCardTv = (TextView) findViewById(R.id.bank_card_tv);
        // Bank card label and image are hidden here, although the image still gets a click
        // listener and a URL loaded in fillData.
        bankCardTv.setVisibility(View.GONE);
        bankCardIv = (ImageView) findViewById(R.id.bank_card_iv);
        bankCardIv.setVisibility(View.GONE);
        nextBtn = (Button) findViewById(R.id.next_btn);
    }

    @Override
    public void initListener() {
        // Every row, hidden ones included, goes to onClick, which dispatches on the view id.
        titleBackIv.setOnClickListener(this);
        loanAmountRl.setOnClickListener(this);
        loanDeadlineRl.setOnClickListener(this);
        basicInfoNameRl.setOnClickListener(this);
        identityRl.setOnClickListener(this);
        educationRl.setOnClickListener(this);
        sexRl.setOnClickListener(this);
        liveCityRl.setOnClickListener(this);
        liveAddressRl.setOnClickListener(this);
        cardNoRl.setOnClickListener(this);
        accountCityRl.setOnClickListener(this);
        bankCardIv.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
    }

    /**
     * Registers the instance, picks the preference file, configures ImageLoader and prefills the
     * form, preferring the cached "User" record over the separate keys.
     */
    @Override
    public void fillData() {
        activityStack.add(this);
        uid = NetConstantParams.getUid(context);
        String packageName = context.getPackageName();
        // Each known package name maps to its own preferences file and any other package falls
        // back to ShanDaiUser, so builds with different package names keep separate user data.
        switch (packageName) {
            case "com.ixtetix.flashloan":
                userPrefs = context.getSharedPreferences("ShanDaiUser", Context.MODE_PRIVATE);
                break;
            case "com.ixtetix.flashloanpre":
                userPrefs = context.getSharedPreferences("ShanDaiUserPre", Context.MODE_PRIVATE);
                break;
            case "com.ixtetix.flashloanhdk":
                userPrefs = context.getSharedPreferences("ShanDaiUserHDK", Context.MODE_PRIVATE);
                break;
            case "com.ixtetix.flashloanljq":
                userPrefs = context.getSharedPreferences("ShanDaiUserLJQ", Context.MODE_PRIVATE);
                break;
            default:
                userPrefs = context.getSharedPreferences("ShanDaiUser", Context.MODE_PRIVATE);
                break;
        }
        // Editor kept on the field; the prefill code below only reads.
        prefsEditor = userPrefs.edit();
        //获取ImageLoader实例
        ImageLoader imageLoader = ImageLoader.getInstance();
        // Placeholder shown in bankCardIv while the saved card photo URL is loading.
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.photo_loading).build();
        // The app cache directory backs the unlimited disk cache configured below.
        File reserveCacheFile = StorageUtils.getCacheDirectory(context);
        //ImageLoader配置
        ImageLoaderConfiguration imageLoaderConfiguration = new ImageLoaderConfiguration.Builder(context)
                .memoryCacheExtraOptions(480, 800)
                .diskCacheExtraOptions(480, 800, null)
                .threadPoolSize(3)
                .threadPriority(3)
                .tasksProcessingOrder(QueueProcessingType.FIFO) //设置图片下载和显示的工作队列
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024)
                .memoryCacheSizePercentage(13)
                .diskCache(new UnlimitedDiskCache(reserveCacheFile)) //自定义缓存路径
                .diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileCount(100)
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator()) //用哈希码生成缓存文件名
                .imageDownloader(new BaseImageDownloader(context))    //图片拉取
                .imageDecoder(new BaseImageDecoder(true))     //自定义图片解码
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .writeDebugLogs()
                .build();
        //全局初始化
        imageLoader.init(imageLoaderConfiguration);
        // Same package-to-file mapping as above, so loginPrefs and userPrefs end up on one file.
        switch (packageName) {
            case "com.ixtetix.flashloan":
                loginPrefs = context.getSharedPreferences("ShanDaiUser", Context.MODE_PRIVATE);
                break;
            case "com.ixtetix.flashloanpre":
                loginPrefs = context.getSharedPreferences("ShanDaiUserPre", Context.MODE_PRIVATE);
                break;
            case "com.ixtetix.flashloanhdk":
                loginPrefs = context.getSharedPreferences("ShanDaiUserHDK", Context.MODE_PRIVATE);
                break;
            case "com.ixtetix.flashloanljq":
                loginPrefs = context.getSharedPreferences("ShanDaiUserLJQ", Context.MODE_PRIVATE);
                break;
            default:
                loginPrefs = context.getSharedPreferences("ShanDaiUser", Context.MODE_PRIVATE);
                break;
        }
        //加载已存的数据
        String userInfo = loginPrefs.getString("User", "");
        // Logs only whether a record exists, not its content.
        Log.e("用户信息＝", userInfo.equals("") ? "empty" : "saved");
        // No cached record: fall back to the individual keys.
        if (userInfo.equals("")) {
            nameTv.setText(userPrefs.getString("real_name", ""));
            idCard = userPrefs.getString("id", "");
            if (!idCard.equals("")) {
                // Masks to "**" plus the last four characters, e.g. an ID ending in 1234 shows
                // "**1234"; the stored value must have at least four characters.
                idTv.setText("**" + idCard.substring(idCard.length() - 4, idCard.length()));
            }
            String educationJson = userPrefs.getString("education", "");
            // Gson returns null for an empty string, so a missing key leaves educationOption null
            // and the label untouched.
            educationOption = gson.fromJson(educationJson, Option.class);
            if (educationOption != null) {
                educationTv.setText(educationOption.getName());
            }
            String sexString = userPrefs.getString("sex", "");
            // Same null-on-empty handling as education; the sex label is hidden anyway.
            sexOption = gson.fromJson(sexString, Option.class);
            if (sexOption != null) {
                sexTv.setText(sexOption.getName());
            }
            cardNo = userPrefs.getString("card_no", "");
            if (!cardNo.equals("")) {
                // Same masking as the ID number, again needing at least four characters.
                cardNoTv.setText("**" + cardNo.substring(cardNo.length() - 4, cardNo.length()));
            }
            String firstCityString = userPrefs.getString("firstCity", "");
            // Province and city are stored as separate CityBean JSON strings; the label is
            // "province-city" when both parse and only the city name when the province is missing.
            accountFirstCity = gson.fromJson(firstCityString, CityBean.class);
            String cityString = userPrefs.getString("city", "");
            Log.e("开户城市", cityString + "***");
            accountCity = gson.fromJson(cityString, CityBean.class);
            if (accountCity != null) {
                if (accountFirstCity != null) {
                    accountCityTv.setText(accountFirstCity.getZone_name() + "-" + accountCity.getZone_name());
                } else {
                    accountCityTv.setText(accountCity.getZone_name());
                }
            }
        } else {
            try {
                // The cached record is Gson's reflection of an org.json JSONObject as written by
                // requestAndGoNext, which is why the fields are read from its nested
                // nameValuePairs object.
                JSONObject details = new JSONObject(userInfo);
                JSONObject detailsObj = details.optJSONObject("nameValuePairs");
                //姓名
                String name = detailsObj.optString("username");
                nameTv.setText(name);
                //身份证
                idCard = detailsObj.optString("iden_card");
                if (!idCard.equals("")) {
                    idTv.setText("**" + idCard.substring(idCard.length() - 4, idCard.length()));
                }
                //教育信息
                int education = detailsObj.optInt("education", 0);
                List<Option> educationOps = InformationUtil.educationOptions;
                if (educationOps != null && educationOps.size() > 0) {
                    for (int j = 0; j < educationOps.size(); j++) {
                        if (educationOps.get(j).getKey() == education) {
                            educationOption = educationOps.get(j);
                            educationTv.setText(educationOption.getName());
                        }
                    }
                }
                //居住地区
                int liveZoneId = detailsObj.optInt("zone_id");
                Log.e("live_zone_id=", "" + liveZoneId);
                Gson gsonCity = new Gson();
                // Loads the bundled city tree through CityActivity.readCityJson and reads
                // details.all into top-level CityBean entries, each with its list of subs.
                JSONObject jsonObject = new JSONObject(CityActivity.readCityJson(context));
                int coders = jsonObject.optInt("rs_code");
                String rs_msg = jsonObject.optString("rs_msg");
                JSONObject details1 = jsonObject.optJSONObject("details");
                JSONArray all = details1.optJSONArray("all");
                List<CityBean> detailslists = gsonCity.fromJson(all.toString(), new TypeToken<List<CityBean>>() {
                }.getType());
                if (liveZoneId != 0) {
                    for (int k = 0; k < detailslists.size(); k++) {
                        // Top-level entries match on the first four digits of the zone id. E.g.
                        // liveZoneId 320105 matches an entry whose id starts with 3201; if that
                        // entry has no subs it is the city itself, otherwise the sub whose full id
                        // equals 320105 is chosen and shown as "parent-child".
                        if (String.valueOf(detailslists.get(k).getZone_id()).substring(0, 4).equals(String.valueOf(liveZoneId).substring(0, 4))) {
                            List<CityBean> CityBeanLists = detailslists.get(k).getSubs();
                            if (CityBeanLists.size() == 0) {
                                liveCity = detailslists.get(k);
                                liveCityTv.setText(liveCity.getZone_name());
                            } else {
                                for (int l = 0; l < CityBeanLists.size(); l++) {
                                    if (String.valueOf(CityBeanLists.get(l).getZone_id()).equals(String.valueOf(liveZoneId))) {
                                        liveCity = CityBeanLists.get(l);
                                        liveCityTv.setText(detailslists.get(k).getZone_name() + "-" + liveCity.getZone_name());
                                    }
                                }
                            }
                        }
                    }
                }
                //地址
                address = detailsObj.optString("address");
                // The address is shown in full, unlike the ID and card numbers.
                liveAddressTv.setText(address);
                //性别
                int sex = detailsObj.optInt("sex", 0);
                List<Option> sexOps = InformationUtil.sexOptions;
                if (sexOps != null && sexOps.size() > 0) {
                    for (int k = 0; k < sexOps.size(); k++) {
                        if (sexOps.get(k).getKey() == sex) {
                            sexOption = sexOps.get(k);
                            sexTv.setText(sexOption.getName());
                        }
                    }
                }
                //银行卡号
                cardNo = detailsObj.optString("card_no");
                // Here only numbers longer than four characters are masked, while the fallback
                // branch masks any non-empty number.
                if (cardNo.length() > 4) {
                    cardNoTv.setText("**" + cardNo.substring(cardNo.length() - 4, cardNo.length()));
                }
                //开户城市
                int cardZoneId = detailsObj.optInt("card_zone_id");
                for (int k = 0; k < detailslists.size(); k++) {
                    if (detailslists.get(k).getZone_id() != 0 && (cardZoneId != 0)) {
                        if (String.valueOf(detailslists.get(k).getZone_id()).substring(0, 4).equals((String.valueOf(cardZoneId).substring(0, 4)))) {
                            List<CityBean> CityBeanLists = detailslists.get(k).getSubs();
                            if (CityBeanLists.size() == 0) {
                                accountCity = detailslists.get(k);
                                accountCityTv.setText(accountCity.getZone_name());
                            } else {
                                for (int l = 0; l < CityBeanLists.size(); l++) {
                                    if (String.valueOf(CityBeanLists.get(l).getZone_id()).equals(String.valueOf(cardZoneId))) {
                                        accountCity = CityBeanLists.get(l);
                                        accountCityTv.setText(detailslists.get(k).getZone_name() + "-" + accountCity.getZone_name());
                                    }
                                }
                            }
                        }
                    }
                }
                //银行卡图片
                cardPhotoUrl = detailsObj.optString("card_photo");
                bankCardIv.setScaleType(ImageView.ScaleType.FIT_XY);
                // Loads the stored URL through the ImageLoader configured above, stretching it to
                // fill the card image view.
                imageLoader.displayImage(cardPhotoUrl, bankCardIv, options);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each row opens an editor or picker whose result comes back to onActivityResult under the
        // request code given here.
        switch (v.getId()) {
            case R.id.title_back_iv:
                this.finish();
                break;
            case R.id.loan_amount_rl:
                Intent loanAmouontIntent = new Intent(context, InformationEdittextActivity.class);
                String LAamountStr = loanAmountTv.getText().toString().trim();
                // The shown amount ends in a one-character unit added in onActivityResult, so it
                // is cut off before editing: "5000元" becomes "5000".
                if (LAamountStr.length() > 0) {
                    loanAmouontIntent.putExtra("content", LAamountStr.substring(0, LAamountStr.length() - 1));
                } else {
                    loanAmouontIntent.putExtra("content", "");
                }
                // Request 344 returns the bare number, and onActivityResult adds the 元 unit again.
                loanAmouontIntent.putExtra("requestCode", 344);
                startActivityForResult(loanAmouontIntent, 344);
                break;
            case R.id.loan_deadline_rl:
                Intent loanDeadlineIntent = new Intent(context, InformationEdittextActivity.class);
                String LDdeadlineStr = loanDeadlineTv.getText().toString().trim();
                if (LDdeadlineStr.length() > 0) {
                    // Same suffix handling as the amount: "30天" is passed as "30", and request 345
                    // adds 天 back.
                    loanDeadlineIntent.putExtra("content", LDdeadlineStr.substring(0, LDdeadlineStr.length() - 1));
                } else {
                    loanDeadlineIntent.putExtra("content", "");
                }
                loanDeadlineIntent.putExtra("requestCode", 345);
                startActivityForResult(loanDeadlineIntent, 345);
                break;
            case R.id.basic_information_name_rl:
                Intent nameIntent = new Intent(context, InformationEdittextActivity.class);
                nameIntent.putExtra("content", nameTv.getText());
                nameIntent.putExtra("requestCode", 26);
                startActivityForResult(nameIntent, 26);
                break;
            case R.id.identity_rl:
                Intent identityIntent = new Intent(context, InformationEdittextActivity.class);
                // Passes the full ID number rather than the masked label text.
                identityIntent.putExtra("content", idCard);
                identityIntent.putExtra("requestCode", 27);
                startActivityForResult(identityIntent, 27);
                break;
            case R.id.education_level_rl:
                Intent educationIntent = new Intent(context, InformationSingleSelectedActivity.class);
                // Preselects the current label only once an option has been chosen, so the picker
                // starts empty otherwise.
                if (educationOption != null) {
                    educationIntent.putExtra("content", educationTv.getText());
                }
                educationIntent.putExtra("requestCode", 28);
                // The picker receives the whole option list and returns the chosen Option under
                // "result".
                educationIntent.putExtra("options", (Serializable) InformationUtil.educationOptions);
                startActivityForResult(educationIntent, 28);
                break;
            case R.id.sex_rl:
                Intent sexIntent = new Intent(context, InformationSingleSelectedActivity.class);
                sexIntent.putExtra("content", sexTv.getText());
                sexIntent.putExtra("options", (Serializable) InformationUtil.sexOptions);
                sexIntent.putExtra("requestCode", 29);
                startActivityForResult(sexIntent, 29);
                break;
            case R.id.card_no_rl:
                Intent cardNoIntent = new Intent(context, InformationEdittextActivity.class);
                // Passes the full card number, not the masked label.
                cardNoIntent.putExtra("content", cardNo);
                cardNoIntent.putExtra("requestCode", 4);
                startActivityForResult(cardNoIntent, 4);
                break;
            case R.id.account_city_rl:
                Intent accountCityIntent = new Intent(context, CityActivity.class);
                // CityActivity returns "result" and "firstCity" for both city rows; request code 5
                // marks this as the account city and 33 as the living city.
                accountCityIntent.putExtra("requestCode", 5);
                startActivityForResult(accountCityIntent, 5);
                break;
            case R.id.live_city_rl:
                Intent city = new Intent(this, CityActivity.class);
                city.putExtra("requestCode", 33);
                startActivityForResult(city, 33);
                break;
            case R.id.live_address_rl:
                Intent liveAddIntent = new Intent(this, InformationEdittextActivity.class);
                liveAddIntent.putExtra("content", liveAddressTv.getText());
                // This second put replaces the content extra set on the line above, so the editor
                // receives the stored address, which may be null; the result comes back as request
                // 34.
                liveAddIntent.putExtra("content", address);
                startActivityForResult(liveAddIntent, 34);
                break;
            case R.id.bank_card_iv:
                Log.e("调用相机", "");
                // Opens the album-or-camera chooser for the card photo.
                showPhotoChooser(context, false);
                break;
            case R.id.next_btn:
                // Only amount and term are checked here; submitBaseInfo checks the remaining
                // fields itself.
                if (loanAmountTv.getText().toString().trim().equals("") || loanDeadlineTv.getText().toString().trim().equals("")) {
                    showToast("贷款金额和贷款期限不能为空！");
                } else {
                    submitBaseInfo();
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode) {
            Log.i("返回数据", "");
            String text = "";
            switch (requestCode) {
                case 33:
                    // The province is optional; with it the label reads "province-city", without
                    // it only the city name.
                    liveCity = (CityBean) data.getSerializableExtra("result");
                    liveFirstCity = (CityBean) data.getSerializableExtra("firstCity");
                    if (liveFirstCity != null) {
                        liveCityTv.setText(liveFirstCity.getZone_name() + "-" + liveCity.getZone_name());
                    } else {
                        liveCityTv.setText(liveCity.getZone_name());
                    }
                    break;
                case 27:
                    idCard = data.getExtras().getString("result");
                    // Keeps the full ID in idCard and shows "**" plus its last four characters.
                    idTv.setText("**" + idCard.substring(idCard.length() - 4, idCard.length()));
                    break;
                case 26:
                    text = data.getExtras().getString("result");
                    nameTv.setText(text);
                    break;
                case 34:
                    address = data.getExtras().getString("result");
                    liveAddressTv.setText(address);
                    break;
                case 28:
                    educationOption = (Option) data.getSerializableExtra("result");
                    Log.e("教育信息", "" + educationOption.getKey());
                    educationTv.setText(educationOption.getName());
                    break;
                case 29:
                    sexOption = (Option) data.getSerializableExtra("result");
                    sexTv.setText(sexOption.getName());
                    break;
                case 4:
                    cardNo = data.getExtras().getString("result");
                    cardNoTv.setText("**" + cardNo.substring(cardNo.length() - 4, cardNo.length()));
                    break;
                case 5:
                    accountCity = (CityBean) data.getSerializableExtra("result");
                    accountFirstCity = (CityBean) data.getSerializableExtra("firstCity");
                    if (accountFirstCity != null) {
                        accountCityTv.setText(accountFirstCity.getZone_name() + "-" + accountCity.getZone_name());
                    } else {
                        accountCityTv.setText(accountCity.getZone_name());
                    }
                    break;
                case 344:
                    String LAamountStr = data.getExtras().getString("result");
                    // Appends the 元 unit that onClick and requestAndGoNext strip as a single
                    // character.
                    loanAmountTv.setText(LAamountStr + "元");
                    break;
                case 345:
                    String LDdeadline = data.getExtras().getString("result");
                    // Appends 天, stripped the same way before editing and before parsing the term.
                    loanDeadlineTv.setText(LDdeadline + "天");
                    break;
                case 0:
                    // Camera shot finished: the full image is at photoFilePath, so it goes to the
                    // crop screen, whose result returns as request 11.
                    startCrop(Uri.fromFile(new File(photoFilePath)));
                    break;
                case 11:
                    if (data != null) {
                        // Crop result: the bitmap in the extras is written to a file and uploaded.
                        saveCroppedBitmap(data);
                    }
                    break;
                case 1:
                    // Gallery pick: the bitmap is decoded from the returned URI, and the file path
                    // is looked up in the MediaStore DATA column to become selectedImagePath.
                    ContentResolver resolver = context.getContentResolver();
                    Uri originalUri = data.getData(); // 获得图片的uri
                    try {
                        Bitmap bm = MediaStore.Images.Media.getBitmap(resolver, originalUri); // 先得到bitmap图片
                        String[] proj = {MediaStore.Images.Media.DATA};
                        cursor = context.getContentResolver().query(originalUri, proj, null, null, null);
                        if (cursor != null) {
                            cursor.moveToFirst();
                            int column_index = cursor.getColumnIndex(proj[0]);
                            selectedImagePath = cursor.getString(column_index);
                            cursor.close();
                        }
                        if (bm != null) {
                            // The preview is half size in each dimension, e.g. 2000x1500 becomes
                            // 1000x750; the upload sends the file at selectedImagePath, not this
                            // bitmap.
                            Bitmap bitmap = ImageTools.zoomBitmap(bm, bm.getWidth() / 2, bm.getHeight() / 2);
                            bm.recycle();
                            uploadCardPhoto(); //读入图片之后立即调用网络上传方法
                            bankCardIv.setImageBitmap(bitmap);
                            bankCardIv.setScaleType(ImageView.ScaleType.FIT_XY);
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    if (data != null) {
                        // Handled like request 11: the cropped bitmap is saved and uploaded.
                        saveCroppedBitmap(data);
                    }
                    break;
            }
        }

    }

    /**
     * Builds the signed URL, gathers the fields into a map, refuses to send if any value is empty
     * and otherwise posts them encrypted with the user key.
     */
    private void submitBaseInfo() {
        progressDialog = new ProgressDialog(context);
        JSONArray array = new JSONArray();
        // Timestamp in seconds, used both in the signature and as auth_tms.
        long timestamp = System.currentTimeMillis() / 1000;
        String key = NetConstantParams.getKey(context);
        String signature = timestamp + key;
        String did = NetConstantParams.getDid(context);
        String sn = "";
        try {
            // sn is characters 8 to 23 of the MD5 of timestamp and key joined, e.g. timestamp 100
            // and key "k" hash "100k"; if hashing throws, sn stays empty and the request is still
            // built.
            sn = MD5Util.md5(signature).substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        array.put(xdId);
        // The signature, timestamp, device id and uid are appended to the apply URL as query
        // parameters.
        String url = NetConstantParams.newApplyUrl + sn + "&auth_tms=" + timestamp + "&auth_did=" + did + "&auth_uid=" + uid;
        Map map = new HashMap();
        // ""+uid turns a null uid into "null", so a missing uid does not count as empty in the
        // check below.
        map.put("uid", "" + uid);
        map.put("xd_id", "" + xdId);
        map.put("step", "0");
        map.put("username", "" + nameTv.getText().toString());
        map.put("iden_card", idCard);
        // A missing choice becomes an empty value, which the check below treats as incomplete.
        if (educationOption != null) {
            map.put("education", "" + educationOption.getKey());
        } else {
            map.put("education", "");
        }
        if (liveCity != null) {
            map.put("zone_id", "" + liveCity.getZone_id());
        } else {
            map.put("zone_id", "");
        }
        map.put("address", address != null ? address : "");
        if (cardNo != null) {
            map.put("card_no", cardNo);
        } else {
            map.put("card_no", "");
        }
        String[] temp = {"贷款金额", "贷款期限", "您的姓名", "身份证号", "最高学历", "您的性别", "所在城市", "居住地址", "银行卡号"};
        // Any empty value aborts with one toast; HashMap iteration order decides which empty key
        // is logged.
        for (Object obj : map.entrySet()) {
            if ((((Map.Entry) obj).getValue()).equals("")) {
                Log.e("此项为空＝", (String) (((Map.Entry) obj).getKey()));
                Toast.makeText(context, "请完整填写信息！", Toast.LENGTH_LONG).show();
                return;
            }
        }
        PostRequest postRequest = new PostRequest(url, String.class, new OnVolleyResponseListener<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    Log.e("1-1-1-1-1", "" + response);
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("rs_code");
                    String msg = jsonObject.optString("rs_msg");
                    // Only rs_code 1000 continues to requestAndGoNext; any other code closes the
                    // dialog and shows rs_msg.
                    if (code == 1000) {
                        Toast.makeText(context, "保存成功", Toast.LENGTH_LONG).show();
                        requestAndGoNext();
                    } else {
                        LoadingDialog.dismiss();
                        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    Log.e("JSONException", "" + e1.getMessage());
                }
            }

            @Override
            public void onError(VolleyError error) {
                Log.e("baseinfo save", error.toString());
                LoadingDialog.dismiss();
            }
        });
        // Auto parsing is turned off and onSuccess parses the raw string itself.
        postRequest.setAutoParse(false);
        postRequest.putEncryptedParams(key, map); //加密发送
        // The loading dialog shown here is dismissed on failure in the callbacks above, and
        // otherwise in the callbacks of requestAndGoNext.
        LoadingDialog.show(context, false);
        VolleyManager.addRequest(postRequest, null);
    }

    /**
     * 保存成功后获取基本信息并跳转到下一步
     */
    private void requestAndGoNext() {
        // Same signing scheme as submitBaseInfo, with uid read again from NetConstantParams.
        long timestamp = System.currentTimeMillis() / 1000;
        // Final so the callback can decrypt the response with the same key used to encrypt the
        // request.
        final String key = NetConstantParams.getKey(context);
        String signature = timestamp + key;
        String did = NetConstantParams.getDid(context);
        String sn = "";
        uid = NetConstantParams.getUid(context);
        try {
            sn = MD5Util.md5(signature).substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = NetConstantParams.userInfoUrl + sn + "&auth_tms=" + timestamp + "&auth_did=" + did + "&auth_uid=" + uid;
        Map map = new HashMap();
        map.put("uid", "" + uid);
        PostRequest postRequest = new PostRequest(url, String.class, new OnVolleyResponseListener<String>() {
            @Override
            public void onSuccess(String response) {
                Log.e("手机贷-baseinfo", response.toString());
                // Closes the loading dialog that submitBaseInfo opened, before the response is
                // even parsed.
                LoadingDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("rs_code");
                    String msg = jsonObject.optString("rs_msg");
                    if (code == 1000) {
                        String encryptData = jsonObject.optString("details");
                        // details arrives as an encrypted string and is decrypted with the user
                        // key into the user record.
                        String decryptData = AESUtil.getInstance().decrypt(key, encryptData); //解密返回的结果
                        JSONObject decryptObject = new JSONObject(decryptData);
                        Log.e("手机贷-baseinfo", decryptObject.toString());
                        String packageName = context.getPackageName();
                        // Same package-to-file mapping as fillData, so the record lands where
                        // fillData looks for it.
                        switch (packageName) {
                            case "com.ixtetix.flashloan":
                                userPrefs = context.getSharedPreferences("ShanDaiUser", Context.MODE_PRIVATE);
                                break;
                            case "com.ixtetix.flashloanpre":
                                userPrefs = context.getSharedPreferences("ShanDaiUserPre", Context.MODE_PRIVATE);
                                break;
                            case "com.ixtetix.flashloanhdk":
                                userPrefs = context.getSharedPreferences("ShanDaiUserHDK", Context.MODE_PRIVATE);
                                break;
                            case "com.ixtetix.flashloanljq":
                                userPrefs = context.getSharedPreferences("ShanDaiUserLJQ", Context.MODE_PRIVATE);
                                break;
                            default:
                                userPrefs = context.getSharedPreferences("ShanDaiUser", Context.MODE_PRIVATE);
                                break;
                        }
                        SharedPreferences.Editor prefsEditor = userPrefs.edit();
                        Gson gson = new Gson();
                        // Gson serializes the JSONObject by reflection, producing the
                        // nameValuePairs wrapper that fillData unwraps.
                        String json = gson.toJson(decryptObject); //Java转换成Json
                        prefsEditor.putString("User", json);
                        // commit writes synchronously, so the record is stored before the next
                        // screen starts.
                        prefsEditor.commit();

                        Intent intent = new Intent(context, IdentityInformationShouJiDaiActivity.class);
                        intent.putExtra("uid", uid);
                        intent.putExtra("xd_id", xdId);
                        String moneyTv = loanAmountTv.getText().toString().trim();
                        String monthTv = loanDeadlineTv.getText().toString().trim();
                        // Strips the unit suffix and parses, e.g. "5000元" gives 5000 and "30天"
                        // gives 30; a non-numeric value throws NumberFormatException, caught below
                        // with the format toast.
                        intent.putExtra("money", Integer.valueOf(moneyTv.substring(0, moneyTv.length() - 1)));
                        intent.putExtra("month", Integer.valueOf(monthTv.substring(0, monthTv.length() - 1)));
                        startActivity(intent);
                    } else {
                        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    showToast("贷款金额和贷款期限格式有误！");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                Log.e("baseinfo ", error.toString());
                LoadingDialog.dismiss();
            }
        });
        postRequest.setAutoParse(false);
        postRequest.putEncryptedParams(key, map);
        VolleyManager.addRequest(postRequest, null);
    }

    //选择银行卡上传图片
    public void showPhotoChooser(Context context, boolean new_photo) {
        // Index 0 is the album and index 1 the camera, matching the which check below.
        CharSequence[] items = {"相册", "拍照"};
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle("选择图片").setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    // The gallery result returns as request 1 with the picked image URI.
                    startActivityForResult(intent, 1);
                } else {
                    try {
                        // On API 23 and above the camera opens only if CAMERA is already granted;
                        // no permission request is made here.
                        if (Build.VERSION.SDK_INT >= 23) {
                            boolean hasWritePermission = PermissionUtils.hasPermission(context, Manifest.permission.CAMERA);
                            if (hasWritePermission) {
                                openCamera(BaseInforShouJiDaiActivity.this.context);
                            } else {
                                showToast("启动相机失败，请检查设备并开放权限！");
                            }

                        } else {
                            openCamera(BaseInforShouJiDaiActivity.this.context);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });
        builder.create().show();
    }

    private void openCamera(Context context) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                Toast.makeText(context, "未检测到内存卡", Toast.LENGTH_SHORT);
            } else {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                new File(imageDirPath).mkdirs(); // Create the storage directory if it does not exist
                // Timestamped name, e.g. IMG followed by the current milliseconds and .jpg inside
                // imageDirPath, kept in photoFilePath for request 0.
                photoFilePath = imageDirPath + "/IMG" + System.currentTimeMillis() + ".jpg";
                // EXTRA_OUTPUT tells the camera to write the full image to that file; the result
                // returns as request 0.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoFilePath)));
                startActivityForResult(intent, 0);
            }
        } else {
            Toast.makeText(context, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks the crop activity for a square 150x150 crop returned inline in the result's "data"
     * extra, arriving as request 11.
     */
    public void startCrop(Uri uri) {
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
     * Writes the cropped bitmap from the "data" extra as a quality-100 JPEG under imageDirPath,
     * shows it and uploads that file.
     */
    private void saveCroppedBitmap(Intent data) {
        Bundle extras = data.getExtras();
        // Without extras nothing is written, shown or uploaded.
        if (extras != null) {
            Bitmap bitmap = extras.getParcelable("data");
            imageDir = new File(imageDirPath);
            imageDir.mkdirs();
            // A new timestamped file name per crop, so earlier crops are not overwritten.
            selectedImagePath = imageDirPath + "/" + System.currentTimeMillis() + ".jpg";
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(selectedImagePath);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                bankCardIv.setImageBitmap(bitmap);
                bankCardIv.setScaleType(ImageView.ScaleType.FIT_XY);
                // selectedImagePath now names the freshly written JPEG, which uploadCardPhoto
                // sends.
                uploadCardPhoto();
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
     * 上传银行卡照片
     */
    private void uploadCardPhoto() {
        progressDialog = new ProgressDialog(context);
        long timestamp = System.currentTimeMillis() / 1000;
        // Same signature as the other requests: characters 8 to 23 of the MD5 of timestamp plus
        // key.
        String s = timestamp + NetConstantParams.getKey(context);
        String did = NetConstantParams.getDid(context);
        String sn = "";
        try {
            sn = MD5Util.md5(s).substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = NetConstantParams.uploadMediaUrl + sn + "&auth_tms=" + timestamp + "&auth_did=" + did + "&auth_uid=" + NetConstantParams.getUid(context);
        try {
            RequestParams requestParams = new RequestParams();
            requestParams.put("ut", 5);
            // Attaching the file can throw FileNotFoundException, which is caught below before the
            // loading dialog has been shown.
            requestParams.put("upfile", new File(selectedImagePath));
            LoadingDialog.show(context, false);
            RequestClient.request(url, requestParams, new NetCallBack() {
                @Override
                public void onResponse(String response) {
                    LoadingDialog.dismiss();
                    Log.e("success", response.toString());
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int code = jsonObject.optInt("rs_code");
                        JSONObject details = jsonObject.optJSONObject("details");
                        // 1000 stores the returned img_url in cardPhotoUrl; 1002 shows the
                        // too-large toast and the failure image; any other code changes nothing.
                        if (code == 1000) {
                            cardPhotoUrl = details.optString("img_url");
                            Log.e("cardUrl", cardPhotoUrl);
                        } else if (code == 1002) {
                            Toast.makeText(context, "图片太大，请重新选择！", Toast.LENGTH_LONG).show();
                            bankCardIv.setImageResource(R.mipmap.add_photo_fail);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    LoadingDialog.dismiss();
                    // Any transport error swaps the preview for the failure image, leaving
                    // cardPhotoUrl as it was.
                    bankCardIv.setImageResource(R.mipmap.add_photo_fail);
                    Log.e("success", throwable.toString());
                }
            });
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }


}
