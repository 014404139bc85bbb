/*
 * Collects a loan applicant's basic details on one form and submits them. The fields are loan
 * amount and term, name, ID number, education, sex, home city, address, bank card number, card
 * city and a bank card photo. When the screen opens, fillData prefills it from SharedPreferences,
 * using either a cached profile JSON stored under "User" or separate per-field keys. Each row
 * starts an editor or picker activity with its own request code, and onActivityResult stores the
 * returned value in a field and shows it, masked where sensitive, in a label. The card photo comes
 * from the gallery or the camera plus a crop, and its upload fills cardPhotoUrl. The next button
 * runs submitInfo, then saveAndNext, which caches the fresh profile and opens
 * IdentityInformationActivity.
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
import android.text.TextUtils;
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
import java.lang.reflect.Type;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the single click listener for every row, the photo and the next button, and
 * dispatches on the view id in onClick.
 */
public class BaseInforActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Alias for this activity, used as the Context for preferences, dialogs, toasts, image loading
     * and network calls.
     */
    private Context context = BaseInforActivity.this;
    private TextView titleText;
    private Gson gson = new Gson();
    private ImageView titleBackImage;
    private TextView loanAmountText;
    private TextView loanDeadlineText;
    private TextView nameText;
    private TextView identityText;
    private TextView educationText;       //学历
    private TextView sexText;          //性别
    private TextView liveCityText;     //居住城市
    private TextView liveAddressText;  //居住地址
    private TextView cardNoText;       //银行卡号
    private TextView accountCityText;  //开户城市
    private RelativeLayout loanAmountLayout;
    private RelativeLayout loanDeadlineLayout;
    private RelativeLayout nameLayout;
    private RelativeLayout identityLayout;
    private RelativeLayout educationLayout;       //学历
    private RelativeLayout sexLayout;          //性别
    private RelativeLayout liveCityLayout;     //居住城市
    private RelativeLayout liveAddressLayout;  //居住地址
    private RelativeLayout cardNoLayout;       //银行卡号
    private RelativeLayout accountCityLayout;  //开户城市
    /**
     * Parent city picked together with liveCity; when present it is shown before a dash, as in
     * "Parent-Child".
     */
    private CityBean liveFirstCity;
    /**
     * Only this city's zone id is sent as zone_id; the parent city is for display.
     */
    private CityBean liveCity;
    /**
     * Its zone id is sent as card_zone_id; it is set from the city picker (request 5), from cached
     * per-field prefs or from the cached profile.
     */
    private CityBean accountCity;
    private ImageView bankCardImage;
    /**
     * Starts empty, so submitInfo refuses to send until an upload succeeds or the cached profile
     * supplies a card_photo URL.
     */
    private String cardPhotoUrl = "";
    private Button nextButton;
    private ProgressDialog progressDialog;
    /**
     * Read from the launching intent in initData, then replaced in fillData and saveAndNext by the
     * uid from NetConstantParams.
     */
    private String uid;
    /**
     * Loan product id from the "xd_id" extra, 0 when absent; it is sent with the application and
     * passed on to the next screen.
     */
    private int xdId;
    private File saveDir;
    /**
     * Folder under the external storage root that holds camera shots and cropped images.
     */
    private String saveDirPath = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/flashloan";
    /**
     * Target file the camera writes into; set in openCamera and read back when request 0 returns.
     */
    private String photoPath = "";
    /**
     * File that uploadCardImage sends; set by the gallery branch (request 1) or by
     * saveCroppedBitmap.
     */
    private String imagePath = "";

    /**
     * Static list shared by all instances; fillData appends the current activity each time it
     * runs.
     */
    public static List<Activity> activities = new ArrayList<>();
    /**
     * Preferences file chosen by package name, so each app variant keeps its own user data.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Holds the full ID number while the label shows only its last four characters; the full value
     * goes to the editor and into the request.
     */
    private String idCard;
    /**
     * Selected education option; its key is what is submitted, its name is what is shown.
     */
    private Option education;
    private Option sex;
    private String address;
    /**
     * Full card number; the label shows only "**" plus the last four characters.
     */
    private String cardNo;
    private CityBean accountFirstCity;

    private Cursor cursor;

    @Override
    public void initData() {
        super.initData();
        uid = getIntent().getStringExtra("uid");
        xdId = getIntent().getIntExtra("xd_id", 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_base_infor;
    }

    @Override
    public void initView() {
        titleBackImage = (ImageView) findViewById(R.id.title_back_iv);
        titleText = (TextView) findViewById(R.id.title_tv);
        titleText.setText("示例贷款");
        loanAmountLayout = (RelativeLayout) findViewById(R.id.loan_amount_rl);
        loanAmountText = (TextView) findViewById(R.id.loan_amount_tv);
        loanDeadlineLayout = (RelativeLayout) findViewById(R.id.loan_deadline_rl);
        loanDeadlineText = (TextView) findViewById(R.id.loan_deadline_tv);

        nameLayout = (RelativeLayout) findViewById(R.id.basic_information_name_rl);
        nameText = (TextView) findViewById(R.id.bi_name_tv);
        identityLayout = (RelativeLayout) findViewById(R.id.identity_rl);
        identityText = (TextView) findViewById(R.id.bi_id_tv);
        educationLayout = (RelativeLayout) findViewById(R.id.education_level_rl);
        educationText = (TextView) findViewById(R.id.bi_education_level_tv);
        sexLayout = (RelativeLayout) findViewById(R.id.sex_rl);
        sexText = (TextView) findViewById(R.id.bi_sex_tv);
        liveCityLayout = (RelativeLayout) findViewById(R.id.live_city_rl);
        liveCityText = (TextView) findViewById(R.id.bi_live_city_tv);
        liveAddressLayout = (RelativeLayout) findViewById(R.id.live_address_rl);
        liveAddressText = (TextView) findViewById(R.id.live_address_tv);
        cardNoLayout = (RelativeLayout) findViewById(R.id.card_no_rl);
        cardNoText = (TextView) findViewById(R.id.bi_card_no_tv);
        accountCityLayout = (RelativeLayout) findViewById(R.id.account_city_rl);
        accountCityText = (TextView) findViewById(R.id.bi_account_city_tv);
        bankCardImage = (ImageView) findViewById(R.id.bank_card_iv);

        nextButton = (Button) findViewById(R.id.next_btn);
    }

    @Override
    public void initListener() {
        titleBackImage.setOnClickListener(this);
        loanAmountLayout.setOnClickListener(this);
        loanDeadlineLayout.setOnClickListener(this);
        nameLayout.setOnClickListener(this);
        identityLayout.setOnClickListener(this);
        educationLayout.setOnClickListener(this);
        sexLayout.setOnClickListener(this);
        liveCityLayout.setOnClickListener(this);
        liveAddressLayout.setOnClickListener(this);
        cardNoLayout.setOnClickListener(this);
        accountCityLayout.setOnClickListener(this);
        bankCardImage.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    @Override
    public void fillData() {
        activities.add(this);
        uid = NetConstantParams.getUid(context);
        String packageName = getPackageName();
        // Maps each of four known package names to its own preferences file; any other package
        // falls back to the same file as the first.
        switch (packageName) {
            case "com.ixtetix.flashloan":
                prefs = context.getSharedPreferences("ShanDaiUser", MODE_PRIVATE);
                break;
            case "com.ixtetix.flashloanpre":
                prefs = context.getSharedPreferences("ShanDaiUserPre", MODE_PRIVATE);
                break;
            case "com.ixtetix.flashloanhdk":
                prefs = context.getSharedPreferences("ShanDaiUserHDK", MODE_PRIVATE);
                break;
            case "com.ixtetix.flashloanljq":
                prefs = context.getSharedPreferences("ShanDaiUserLJQ", MODE_PRIVATE);
                break;
            default:
                prefs = context.getSharedPreferences("ShanDaiUser", MODE_PRIVATE);
                break;
        }
        prefsEditor = prefs.edit();   //编辑
        // The display options show a loading placeholder until the remote card photo arrives.
        ImageLoader imageLoader = ImageLoader.getInstance();
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.photo_loading)
                .build();
        File cacheDir = StorageUtils.getCacheDirectory(context);
        // Global image loader setup: decoded images are capped at 480x800, there is a 2 MB LRU
        // memory cache and a disk cache in the app cache directory, and three threads take tasks
        // in FIFO order.
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context)
                .memoryCacheExtraOptions(480, 800)//设置在内存中缓存的图片的大小
                .diskCacheExtraOptions(480, 800, null)
                .threadPoolSize(3)
                .threadPriority(3)
                .tasksProcessingOrder(QueueProcessingType.FIFO)//设置Task从任务队列中取出任务的方式，FIFO先进先出
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024))//设置内存缓存的默认实现，LRU算法
                .memoryCacheSize(2 * 1024 * 1024)
                .memoryCacheSizePercentage(13)
                .diskCache(new UnlimitedDiskCache(cacheDir))//设置磁盘缓存
                .diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileCount(100)
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())//设置文件命名规则
                .imageDownloader(new BaseImageDownloader(context))//设置图片下载器
                .imageDecoder(new BaseImageDecoder(true))//设置图片解码器
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())//设置默认的图片显示选项
                .writeDebugLogs()
                .build();
        imageLoader.init(configuration);
        // Recomputes prefs with the same mapping through an index, so it always yields the same
        // file as the first switch; for example the second listed package gives index 1 and the
        // "Pre" file.
        int packageIndex = -1;
        switch (packageName) {
            case "com.ixtetix.flashloan":
                packageIndex = 0;
                break;
            case "com.ixtetix.flashloanpre":
                packageIndex = 1;
                break;
            case "com.ixtetix.flashloanhdk":
                packageIndex = 2;
                break;
            case "com.ixtetix.flashloanljq":
                packageIndex = 3;
                break;
        }
        switch (packageIndex) {
            case 0:
                prefs = context.getSharedPreferences("ShanDaiUser", MODE_PRIVATE);
                break;
            case 1:
                prefs = context.getSharedPreferences("ShanDaiUserPre", MODE_PRIVATE);
                break;
            case 2:
                prefs = context.getSharedPreferences("ShanDaiUserHDK", MODE_PRIVATE);
                break;
            case 3:
                prefs = context.getSharedPreferences("ShanDaiUserLJQ", MODE_PRIVATE);
                break;
            default:
                prefs = context.getSharedPreferences("ShanDaiUser", MODE_PRIVATE);
                break;
        }
        // An empty "User" string means no profile has been cached, so the fields are read from
        // their separate keys instead.
        String userJson = prefs.getString("User", "");
        Log.e("用户信息＝", "length=" + userJson.length());
        if (userJson.equals("")) {
            //基本信息
            String name = prefs.getString("real_name", "");
            nameText.setText(name);
            idCard = prefs.getString("id", "");
            // Masks the ID as "**" plus its last four characters; for example "ABCDEFGH1234" shows
            // as "**1234".
            if (!idCard.equals("")) {
                identityText.setText("**" + idCard.substring(idCard.length() - 4, idCard.length()));
            }
            String educationStr = prefs.getString("education", "");
            // Gson returns null for an empty string, so a missing key leaves education null and
            // its label unchanged.
            education = gson.fromJson(educationStr, Option.class);
            if (education != null) {
                educationText.setText(education.getName());
            }
            String sexStr = prefs.getString("sex", "");
            sex = gson.fromJson(sexStr, Option.class);
            if (sex != null) {
                sexText.setText(sex.getName());
            }
            cardNo = prefs.getString("card_no", "");
            if (!cardNo.equals("")) {
                cardNoText.setText("**" + cardNo.substring(cardNo.length() - 4, cardNo.length()));
            }
            // The first city and the city are stored as separate JSON strings; the label joins
            // them as "First-City" only when both parse.
            String accountFirstCityStr = prefs.getString("firstCity", "");
            accountFirstCity = gson.fromJson(accountFirstCityStr, CityBean.class);
            String accountCityStr = prefs.getString("city", "");
            Log.e("开户城市",accountCityStr+"***");
            accountCity = gson.fromJson(accountCityStr, CityBean.class);
            if (accountCity != null) {
                if (accountFirstCity != null) {
                    accountCityText.setText(accountFirstCity.getZone_name() + "-" + accountCity.getZone_name());
                } else {
                    accountCityText.setText(accountCity.getZone_name());
                }
            }
        } else {
            try {
                // saveAndNext stores the profile with gson.toJson on an org.json JSONObject, and
                // Gson serialises that object's internal map field named "nameValuePairs", so the
                // real fields sit under that key.
                JSONObject obj = new JSONObject(userJson).optJSONObject("nameValuePairs");
                nameText.setText(obj.optString("username"));
                idCard = obj.optString("iden_card");
                if (!idCard.equals("")) {
                    identityText.setText("**" + idCard.substring(idCard.length() - 4, idCard.length()));
                }
                // Maps the numeric education code to its Option by key (0 if absent); the loop
                // does not break, so the last matching option wins.
                int educationInt = obj.optInt("education", 0);
                List<Option> educationList = InformationUtil.educationOptions;
                if (educationList != null && educationList.size() > 0) {
                    for (int i = 0; i < educationList.size(); i++) {
                        if (educationList.get(i).getKey() == educationInt) {
                            education = educationList.get(i);
                            educationText.setText(education.getName());
                        }
                    }

                }

                //居住城市
                int live_zone_id = obj.optInt("zone_id");
                Log.e("live_zone_id=", "" + live_zone_id);
                Gson gson = new Gson();
                // Loads the city list used by CityActivity and parses "details.all" into CityBean
                // objects; the TypeToken carries the generic List type for Gson.
                String city = CityActivity.readCityJson(context);
                JSONObject jsonObject = new JSONObject(city);
                int rs_code = jsonObject.optInt("rs_code");
                String rs_msg = jsonObject.optString("rs_msg");
                JSONObject details = jsonObject.optJSONObject("details");
                JSONArray all = details.optJSONArray("all");
                Type liveCityType = new TypeToken<List<CityBean>>() {
                }.getType();
                List<CityBean> liveCities = gson.fromJson(all.toString(), liveCityType);
                if (live_zone_id != 0) {
                    for (int i = 0; i < liveCities.size(); i++) {
                        // A top-level city matches when its zone id shares the first four digits
                        // with the stored id; for example 310105 matches a top-level 310100. If
                        // that entry has no subs it is the city itself, otherwise the exact id is
                        // looked up among its subs and shown as "Top-Sub".
                        if (String.valueOf(liveCities.get(i).getZone_id()).substring(0, 4).equals(String.valueOf(live_zone_id).substring(0, 4))) {
                            List<CityBean> subs = liveCities.get(i).getSubs();
                            if (subs.size() == 0) {
                                liveCity = liveCities.get(i);
                                liveCityText.setText(liveCity.getZone_name());
                            } else {
                                for (int k = 0; k < subs.size(); k++) {
                                    if (String.valueOf(subs.get(k).getZone_id()).equals(String.valueOf(live_zone_id))) {
                                        liveCity = subs.get(k);
                                        liveCityText.setText(liveCities.get(i).getZone_name() + "-" + liveCity.getZone_name());
                                    }
                                }
                            }
                        }
                    }
                }
                address = obj.optString("address");
                liveAddressText.setText(address);
                int sexInt = obj.optInt("sex", 0);
                List<Option> sexList = InformationUtil.sexOptions;
                if (sexList != null && sexList.size() > 0) {
                    for (int i = 0; i < sexList.size(); i++) {
                        if (sexList.get(i).getKey() == sexInt) {
                            sex = sexList.get(i);
                            sexText.setText(sex.getName());
                        }
                    }

                }

//                银行卡号
//                开户城市
                cardNo = obj.optString("card_no");
                // The card number is masked only when it is longer than four characters, so an
                // empty or short value leaves the label as it is.
                if (cardNo.length() > 4) {
                    cardNoText.setText("**" + cardNo.substring(cardNo.length() - 4, cardNo.length()));
                }
                int accountCityId = obj.optInt("card_zone_id");

                // Same prefix-then-exact lookup as the live city, applied to card_zone_id; both
                // ids must be non-zero before any substring is taken.
                for (int i = 0; i < liveCities.size(); i++) {
                    if (liveCities.get(i).getZone_id() != 0&& accountCityId != 0) {
                    if (String.valueOf(liveCities.get(i).getZone_id()).substring(0, 4).equals(String.valueOf(accountCityId).substring(0, 4))) {
                        List<CityBean> subs = liveCities.get(i).getSubs();
                        if (subs.size() == 0) {
                            accountCity = liveCities.get(i);
                            accountCityText.setText(accountCity.getZone_name());
                        } else {
                            for (int k = 0; k < subs.size(); k++) {
                                if (String.valueOf(subs.get(k).getZone_id()).equals(String.valueOf(accountCityId))) {
                                    accountCity = subs.get(k);
                                    accountCityText.setText(liveCities.get(i).getZone_name() + "-" + accountCity.getZone_name());
                                }
                            }
                        }
                    }
            }
                }

                // Reusing the cached photo URL lets the form be submitted without uploading the
                // photo again; ImageLoader fetches and shows it, stretched to fill the view.
                cardPhotoUrl=obj.optString("card_photo");
                bankCardImage.setScaleType(ImageView.ScaleType.FIT_XY);
                imageLoader.displayImage(cardPhotoUrl, bankCardImage, options);


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.title_back_iv:
                finish();
                break;
            case R.id.loan_amount_rl:
                intent = new Intent(context, InformationEdittextActivity.class);
                String loanAmount = loanAmountText.getText().toString().trim();
                // The label carries a one-character unit suffix that onActivityResult appends; it
                // is stripped before editing, so "5000" plus the suffix is passed as "5000".
                if (loanAmount.length() > 0) {
                    intent.putExtra("content", loanAmount.substring(0, loanAmount.length() - 1));
                } else {
                    intent.putExtra("content", "");
                }
                intent.putExtra("requestCode", 44);
                startActivityForResult(intent, 44);

                break;
            case R.id.loan_deadline_rl:
                intent = new Intent(context, InformationEdittextActivity.class);
                String loanDeadline = loanDeadlineText.getText().toString().trim();
                // Same suffix stripping for the term label, whose unit is appended when request 45
                // returns.
                if (loanDeadline.length() > 0) {
                    intent.putExtra("content", loanDeadline.substring(0, loanDeadline.length() - 1));
                } else {
                    intent.putExtra("content", "");
                }
                intent.putExtra("requestCode", 45);
                startActivityForResult(intent, 45);

                break;
            case R.id.basic_information_name_rl:
                intent = new Intent(context, InformationEdittextActivity.class);
                intent.putExtra("content", nameText.getText());
                intent.putExtra("requestCode", 26);
                startActivityForResult(intent, 26);

                break;
            case R.id.identity_rl:
                intent = new Intent(context, InformationEdittextActivity.class);
                // Passes the full ID kept in idCard, not the masked label text.
                intent.putExtra("content", idCard);

                intent.putExtra("requestCode", 27);
                startActivityForResult(intent, 27);

                break;
            case R.id.education_level_rl:
                intent = new Intent(context, InformationSingleSelectedActivity.class);
                // The current choice is passed only once an option exists, so the picker opens
                // with nothing selected the first time.
                if (education != null) {
                    intent.putExtra("content", educationText.getText());
                }
                intent.putExtra("requestCode", 28);
                // The options list is sent as a Serializable extra, which needs the runtime list
                // to be serializable.
                intent.putExtra("options", (Serializable) InformationUtil.educationOptions);
                startActivityForResult(intent, 28);
                break;
            case R.id.sex_rl:
                intent = new Intent(context, InformationSingleSelectedActivity.class);
                intent.putExtra("content", sexText.getText());
                intent.putExtra("options", (Serializable) InformationUtil.sexOptions);
                intent.putExtra("requestCode", 29);
                startActivityForResult(intent, 29);

                break;
            case R.id.live_city_rl:
                // CityActivity returns the chosen city as "result" and its parent as "firstCity";
                // request 33 stores them as the live city.
                intent = new Intent(this, CityActivity.class);
                intent.putExtra("requestCode", 33);
                startActivityForResult(intent, 33);
                break;
            case R.id.live_address_rl:
                intent = new Intent(this, InformationEdittextActivity.class);
                intent.putExtra("content", liveAddressText.getText());
                intent.putExtra("content", address);
                startActivityForResult(intent, 34);

                break;
            case R.id.card_no_rl:
                intent = new Intent(context, InformationEdittextActivity.class);
                intent.putExtra("content", cardNo);
                intent.putExtra("requestCode", 4);
                startActivityForResult(intent, 4);
                break;
            case R.id.account_city_rl:
                // Same city picker; request 5 stores the returned pair as the card city instead.
                intent = new Intent(context, CityActivity.class);
                intent.putExtra("requestCode", 5);
                startActivityForResult(intent, 5);

                break;
            case R.id.bank_card_iv:
                Log.e("调用相机", "");
                // Offers a choice between the gallery (request 1) and the camera (request 0,
                // followed by a crop).
                showPhotoDialog(context, false);
                break;
            case R.id.next_btn:
                // Only amount and term are checked here; every other field is checked for
                // emptiness inside submitInfo.
                String loanAmount11 = loanAmountText.getText().toString().trim();
                String loanDeadline11 = loanDeadlineText.getText().toString().trim();
                if(TextUtils.isEmpty(loanAmount11)||TextUtils.isEmpty(loanDeadline11)){
                    showToast("贷款金额和贷款期限不能为空！");
                    return;
                }

                submitInfo();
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
            switch (requestCode) {

                case 44:
                    String content44 = data.getExtras().getString("result");
                    // Appends the unit suffix; onClick and saveAndNext each strip exactly one
                    // trailing character, which relies on this single-character suffix.
                    loanAmountText.setText(content44+"元");
                    break;
                case 45:
                    String content45 = data.getExtras().getString("result");
                    loanDeadlineText.setText(content45+"月");
                    break;

                case 4:
                    cardNo = data.getExtras().getString("result");
                    // Math.max keeps short inputs valid; for example "123" shows as "**123".
                    cardNoText.setText("**" + cardNo.substring(Math.max(0, cardNo.length() - 4), cardNo.length()));
                    break;
                case 5:
                    // Stores the picked card city and its parent, and shows them as "Parent-Child"
                    // when a parent was returned.
                    accountCity = (CityBean) data.getSerializableExtra("result");
                    accountFirstCity = (CityBean) data.getSerializableExtra("firstCity");
                    if (accountFirstCity != null) {
                        accountCityText.setText(accountFirstCity.getZone_name() + "-" + accountCity.getZone_name());
                    } else {
                        accountCityText.setText(accountCity.getZone_name());
                    }
                    break;

                case 0:
                    // The camera has written the full image to photoPath; it goes to the crop
                    // step, whose result arrives as request 11.
                    cropImage(Uri.fromFile(new File(photoPath)));
                    break;
                case 1:
                    // Gallery pick: the image is decoded for the preview, and its file path is
                    // resolved through the MediaStore DATA column, falling back to the URI path
                    // when that column is absent or null.
                    ContentResolver resolver = context.getContentResolver();
                    Uri uri = data.getData();
                    Bitmap bmp;
                    Bitmap bitmap;
                    try {
                        bitmap = MediaStore.Images.Media.getBitmap(resolver, uri);
                        String[] proj = {MediaStore.Images.Media.DATA};
                        cursor = context.getContentResolver().query(uri, proj, null, null, null);
                        if (cursor != null) {
                            cursor.moveToFirst();
                            //获取指定列的索引
                            int colum_index = cursor.getColumnIndex(proj[0]);
                            imagePath = cursor.getString(colum_index);
                            cursor.close();
                            if (imagePath == null) {
                                imagePath = uri.getPath();
                            }
                        } else {
                            imagePath = uri.getPath();
                        }
                        if (bitmap != null) {
                            int width = bitmap.getWidth();
                            int height = bitmap.getHeight();
                            // The preview is scaled to half size; for example 4000x3000 becomes
                            // 2000x1500. The full bitmap is recycled once the scaled copy exists.
                            bmp = ImageTools.zoomBitmap(bitmap, width / 2, height / 2);
                            bitmap.recycle(); //回收
                            // The upload reads the file at imagePath, which is why the path must
                            // be resolved before this call.
                            uploadCardImage();
                            bankCardImage.setImageBitmap(bmp);
                            bankCardImage.setScaleType(ImageView.ScaleType.FIT_XY);

                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    // Request 2 is handled like request 11: the bitmap in the result extras is
                    // saved and uploaded.
                    if (data != null) {
                        saveCroppedBitmap(data);
                    }
                    break;
                case 33:
                    // Stores the picked home city and its parent; zone_id is later taken from
                    // liveCity only.
                    liveCity = (CityBean) data.getSerializableExtra("result");
                    liveFirstCity = (CityBean) data.getSerializableExtra("firstCity");
                    if (liveFirstCity != null) {
                        liveCityText.setText(liveFirstCity.getZone_name() + "-" + liveCity.getZone_name());
                    } else {
                        liveCityText.setText(liveCity.getZone_name());
                    }
                    break;
                case 34:
                    // The address is kept in a field because submitInfo reads the field, not the
                    // label.
                    address = data.getExtras().getString("result");
                    liveAddressText.setText(address);
                    break;
                case 11:
                    if (data != null) {
                        saveCroppedBitmap(data);
                    }
                    break;

                case 26:
                    String name = data.getExtras().getString("result");
                    nameText.setText(name);
                    break;


                case 27:
                    idCard = data.getExtras().getString("result");
                    // Keeps the full ID in idCard and shows only "**" plus its last four
                    // characters.
                    identityText.setText("**" + idCard.substring(idCard.length() - 4, idCard.length()));
                    break;
                case 28:
                    // The picker returns the chosen Option whole; its key is submitted and its
                    // name is displayed.
                    education = (Option) data.getSerializableExtra("result");
                    Log.e("教育信息", education.getKey() + "");

                    educationText.setText(education.getName());
                    break;
                case 29:
                    sex = (Option) data.getSerializableExtra("result");
                    sexText.setText(sex.getName());
                    break;

                default:
                    break;
            }

        }
    }

    private void submitInfo() {
        // Builds the signed URL: the current time in seconds is concatenated with the user key,
        // MD5-hashed, and characters 8 to 23 of the digest (16 characters) become the auth token,
        // followed by the time, device id and uid.
        progressDialog = new ProgressDialog(context);
        JSONArray array = new JSONArray();
        long auth_tms = System.currentTimeMillis() / 1000;
        String key = NetConstantParams.getKey(context);
        String source = auth_tms + key;
        String auth_did = NetConstantParams.getDid(context);
        String authStr = "";

        try {
            authStr = MD5Util.md5(source).substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        array.put(xdId);
        String urlString = NetConstantParams.newApplyUrl + authStr + "&auth_tms="
                + auth_tms + "&auth_did=" + auth_did + "&auth_uid=" + uid;
        // Collects every field for step 0 of the application; unset options and cities become
        // empty strings so that the check below catches them.
        Map<String, String> map = new HashMap<>();
        map.put("uid", "" + uid);
        map.put("xd_id", "" + xdId);
        map.put("step", "0");
        map.put("username", "" + nameText.getText().toString());
        map.put("iden_card", idCard);
        if (education != null) {
            map.put("education", "" + education.getKey());
        } else {
            map.put("education", "");
        }
        if (sex != null) {
            map.put("sex", "" + sex.getKey());
        } else {
            map.put("sex", "");
        }
        if (liveCity != null) {
            map.put("zone_id", "" + liveCity.getZone_id());
        } else {
            map.put("zone_id", "");
        }

        map.put("address", address);
        if (cardNo != null) {
            map.put("card_no", cardNo);
        } else {
            map.put("card_no", "");
        }

        if (accountCity != null) {
            map.put("card_zone_id", "" + accountCity.getZone_id());
        } else {
            map.put("card_zone_id", "");
        }
        map.put("card_photo", cardPhotoUrl);
        PostRequest request;
        String[] texts = new String[]{"贷款金额", "贷款期限", "您的姓名", "身份证号", "最高学历", "您的性别", "所在城市", "居住地址", "银行卡号"};
        // Any null or empty value aborts with one toast and logs the key; for example, with no
        // uploaded photo card_photo is "" and nothing is sent.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (entry.getValue() == null || entry.getValue().equals("")) {
                Log.e("此项为空＝", entry.getKey());
                Toast.makeText(context, "请完整填写信息！",
                        Toast.LENGTH_LONG).show();
                return;
            }
        }

        // The raw response is parsed by hand: rs_code 1000 shows a success toast and calls
        // saveAndNext while the loading dialog stays open, and any other code closes the dialog
        // and shows rs_msg.
        request = new PostRequest<String>(urlString,
                String.class, new OnVolleyResponseListener<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    int rsCode = obj.optInt("rs_code");
                    String rsMsg = obj.optString("rs_msg");
                    if (rsCode == 1000) {
                        Toast.makeText(context, "保存成功",
                                Toast.LENGTH_LONG).show();
                        saveAndNext();
                    } else {
                        LoadingDialog.dismiss();
                        Toast.makeText(context, rsMsg,
                                Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    LoadingDialog.dismiss();
                    Toast.makeText(context, "保存失败，请重试",
                            Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }


            }

            @Override
            public void onError(VolleyError error) {
                LoadingDialog.dismiss();
                Toast.makeText(context, "保存失败，请重试",
                        Toast.LENGTH_LONG).show();
            }
        });
        // Auto-parsing is off so onSuccess receives the raw string; the form map is encrypted with
        // the same key used in the auth hash.
        request.setAutoParse(false);
        request.putEncryptedParams(key, map);
        // The loading dialog is shown before the request is queued; saveAndNext or an error path
        // closes it.
        LoadingDialog.show(context, false);
        VolleyManager.addRequest(request, null);
    }

    private void saveAndNext() {
        // Refetches the user profile with a freshly signed URL, since the timestamp and token are
        // recomputed for each request.
        long auth_tms = System.currentTimeMillis() / 1000;
        String key = NetConstantParams.getKey(context);
        String source = auth_tms + key;
        String auth_did = NetConstantParams.getDid(context);
        String authStr = "";
        uid = NetConstantParams.getUid(context);
        try {
            authStr = MD5Util.md5(source).substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String urlString = NetConstantParams.userInfoUrl + authStr + "&auth_tms="
                + auth_tms + "&auth_did=" + auth_did + "&auth_uid=" + uid;

        Map<String, String> map = new HashMap<>();
        map.put("uid", "" + uid);
        PostRequest request = new PostRequest<String>(urlString,
                String.class, new OnVolleyResponseListener<String>() {
            @Override
            public void onSuccess(String response) {
                Log.e("示例贷款-baseinfo", response.toString());
                // Closes the loading dialog left open by submitInfo, whatever the response holds.
                LoadingDialog.dismiss();
                try {
                    JSONObject userJsonobj = new JSONObject(response);
                    int rsCode = userJsonobj.optInt("rs_code");
                    String rsMsg = userJsonobj.optString("rs_msg");
                    if (rsCode == 1000) {
                        String details = userJsonobj.optString("details");
                        // The profile arrives as an AES-encrypted "details" string, decrypted with
                        // the user key before it is parsed.
                        String tt = AESUtil.getInstance().decrypt(key, details);
                        JSONObject obj = new JSONObject(tt);
                        Log.e("示例贷款-baseinfo", obj.toString());
                        String packageName = context.getPackageName();
                        int ss = -1;
                        // Same package-to-preferences mapping as in fillData, so the profile is
                        // written to the file that fillData reads.
                        switch (packageName) {
                            case "com.ixtetix.flashloan":
                                ss = 0;
                                break;
                            case "com.ixtetix.flashloanpre":
                                ss = 1;
                                break;
                            case "com.ixtetix.flashloanhdk":
                                ss = 2;
                                break;
                            case "com.ixtetix.flashloanljq":
                                ss = 3;
                                break;
                        }
                        switch (ss) {
                            case 0:
                                prefs = context.getSharedPreferences("ShanDaiUser", MODE_PRIVATE);
                                break;
                            case 1:
                                prefs = context.getSharedPreferences("ShanDaiUserPre", MODE_PRIVATE);
                                break;
                            case 2:
                                prefs = context.getSharedPreferences("ShanDaiUserHDK", MODE_PRIVATE);
                                break;
                            case 3:
                                prefs = context.getSharedPreferences("ShanDaiUserLJQ", MODE_PRIVATE);
                                break;
                            default:
                                prefs = context.getSharedPreferences("ShanDaiUser", MODE_PRIVATE);
                                break;
                        }

                        SharedPreferences.Editor editor = prefs.edit();
                        Gson gson = new Gson();
                        // Serialising the JSONObject with Gson wraps its fields in
                        // "nameValuePairs", the shape that fillData unwraps when the screen is
                        // opened again.
                        editor.putString("User", gson.toJson(obj));
                        // commit writes synchronously, so the profile is stored before the next
                        // screen starts.
                        editor.commit();
                        Intent intent = new Intent(context, IdentityInformationActivity.class);
                        intent.putExtra("uid", uid);
                        intent.putExtra("xd_id", xdId);
                        String loanAmount = loanAmountText.getText().toString().trim();
                        String loanDeadline = loanDeadlineText.getText().toString().trim();
                        // Drops the one-character unit suffix and parses the rest as an integer;
                        // for example "5000" plus the suffix becomes 5000. A value that is not
                        // numeric throws into the catch below, which shows a failure toast.
                        intent.putExtra("money", Integer.valueOf(loanAmount.substring(0,loanAmount.length()-1)));
                        intent.putExtra("month", Integer.valueOf(loanDeadline.substring(0,loanDeadline.length()-1)));
                        startActivity(intent);
                    } else {
                        Toast.makeText(context, rsMsg,
                                Toast.LENGTH_LONG).show();
                    }

                }catch (Exception e){
                    Toast.makeText(context, "信息获取失败，请重试",
                            Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }

            }

            @Override
            public void onError
                    (VolleyError error) {
                Log.e("baseinfo ", error.toString());
                LoadingDialog.dismiss();
            }
        });
        request.setAutoParse(false);
        request.putEncryptedParams(key, map);
        VolleyManager.addRequest(request, null);
    }

    public void showPhotoDialog(Context context, boolean cancelable) {
        // Item 0 opens the gallery with request 1; item 1 opens the camera. On API 23 and above
        // the camera opens only if CAMERA is already granted, otherwise a toast is shown.
        final String[] items = new String[]{"相册", "拍照"};
        new AlertDialog.Builder(context).setTitle("选择图片").setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    startActivityForResult(intent, 1);
                } else {
                    try {
                        if (Build.VERSION.SDK_INT >= 23) {
                            if (PermissionUtils.hasPermission(context, Manifest.permission.CAMERA)) {
                                // The activity's context field is named explicitly because the
                                // method parameter hides it inside this listener.
                                openCamera(BaseInforActivity.this.context);
                            } else {
                                showToast("启动相机失败，请检查设备并开放权限！");
                            }
                        } else {
                            openCamera(BaseInforActivity.this.context);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).create().show();
    }

    private void openCamera(Context context) {
        // Needs mounted external storage, because the camera is told to write its full-size image
        // into saveDirPath.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {//存在sd卡

            Intent intent = new Intent(
                    android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            String sdStatus = Environment.getExternalStorageState();
            if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
                Toast.makeText(context, "未检测到内存卡", Toast.LENGTH_SHORT);
            } else {
                File dirFile = new File(saveDirPath);
                dirFile.mkdirs();
                // A timestamped name gives each shot a fresh file; photoPath is kept so the result
                // handler for request 0 can find it.
                photoPath = saveDirPath + "/IMG" + System.currentTimeMillis() + ".jpg";
                // EXTRA_OUTPUT makes the camera save to this file instead of returning a
                // thumbnail; the result for request 0 carries no image data.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
                startActivityForResult(intent, 0);
            }
        } else {
            Toast.makeText(context, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks the system crop activity for a square 150x150 image returned as a bitmap in the "data"
     * extra (return-data true), delivered as request 11.
     */
    public void cropImage(Uri uri) {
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

    private void saveCroppedBitmap(Intent data) {
        // A result without extras is ignored. Otherwise the cropped bitmap is written as a JPEG at
        // quality 100 to a new timestamped file, shown in the preview and uploaded.
        Bundle bundle = data.getExtras();
        if (bundle != null) {
            Bitmap bitmap = bundle.getParcelable("data");
            saveDir = new File(saveDirPath);
            saveDir.mkdirs();
            imagePath = saveDirPath + "/" + System.currentTimeMillis() + ".jpg";
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(imagePath);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                bankCardImage.setImageBitmap(bitmap);
                bankCardImage.setScaleType(ImageView.ScaleType.FIT_XY);
                // The upload is started after compress has written the bitmap into the stream for
                // imagePath, because uploadCardImage sends that file.
                uploadCardImage();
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

    private void uploadCardImage() {
        // Uploads the file at imagePath as multipart form data, with "ut" 5 and the file under
        // "upfile", to a URL signed the same way as the other requests.
        progressDialog = new ProgressDialog(context);
        long auth_tms = System.currentTimeMillis() / 1000;
        String key = NetConstantParams.getKey(context);
        String source = auth_tms + key;
        String auth_did = NetConstantParams.getDid(context);
        String authStr = "";

        try {
            authStr = MD5Util.md5(source).substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String uploadFileUrl = NetConstantParams.uploadMediaUrl + authStr
                + "&auth_tms=" + auth_tms + "&auth_did=" + auth_did + "&auth_uid=" + NetConstantParams.getUid(context);
        try {
            RequestParams params = new RequestParams();
            params.put("ut", 5);
            File file = new File(imagePath);
            // Putting the file throws FileNotFoundException when imagePath does not exist; this
            // happens before the loading dialog is shown, so no dialog is left open.
            params.put("upfile", file);
            LoadingDialog.show(context, false);
            RequestClient.request(uploadFileUrl, params, new NetCallBack() {
                @Override
                public void onResponse(String response) {
                    LoadingDialog.dismiss();
                    Log.e("success", response.toString());
                    try {
                        JSONObject object = new JSONObject(response);
                        int rs_code = object.optInt("rs_code");
                        JSONObject details = object.optJSONObject("details");
                        // rs_code 1000 stores details.img_url as the card photo URL that
                        // submitInfo requires. 1002 shows a toast and the failure image. Any other
                        // code leaves both the preview and the URL unchanged.
                        if (rs_code == 1000) {
                            cardPhotoUrl = details.optString("img_url");
                            Log.e("cardUrl", cardPhotoUrl);
                        } else if (rs_code == 1002) {
                            Toast.makeText(context, "图片太大，请重新选择！",
                                    Toast.LENGTH_LONG).show();
                            bankCardImage.setImageResource(R.mipmap.add_photo_fail);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable error) {
                    LoadingDialog.dismiss();
                    bankCardImage.setImageResource(R.mipmap.add_photo_fail);
                    Log.e("success", error.toString());
                }
            });
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }
}
