/*
 * Drives a loan application form. The form is filled from a cached user record, or failing that
 * from separately cached option choices. The user edits each row through child activities, a
 * year/month picker or date dialogs, uploads identity and life photos, and submits the whole form.
 * Each editable row launches an activity with its own request code, and onActivityResult writes
 * the returned value into a field, its TextView or both; submitApplication later reads from that
 * mix of fields and view texts. The identity type Option decides which rows are visible, which
 * keys are sent and which amount and term limits apply. Photo uploads and a successful submission
 * rewrite the cached user JSON in shared preferences, and a successful submission opens
 * GeiNiHuaH5Activity with a URL decrypted from the response.
 */
package com.ixtetix.flashloanpre.main.activity;

import android.Manifest;
import android.app.DatePickerDialog;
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
import android.support.v4.content.PermissionChecker;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixtetix.flashloanpre.R;
import com.ixtetix.flashloanpre.base.BaseActivity;
import com.ixtetix.flashloanpre.main.utils.InformationUtil;
import com.ixtetix.flashloanpre.mine.activity.CityActivity;
import com.ixtetix.flashloanpre.mine.activity.CompanyTelEdittextActivity;
import com.ixtetix.flashloanpre.mine.activity.InformationEdittextActivity;
import com.ixtetix.flashloanpre.mine.activity.InformationSingleSelectedActivity;
import com.ixtetix.flashloanpre.mine.bean.CityBean;
import com.ixtetix.flashloanpre.mine.bean.Option;
import com.ixtetix.flashloanpre.net.NetConstantParams;
import com.ixtetix.flashloanpre.utils.AESUtil;
import com.ixtetix.flashloanpre.utils.ImageTools;
import com.ixtetix.flashloanpre.utils.LogUtil;
import com.ixtetix.flashloanpre.utils.MD5Util;
import com.ixtetix.flashloanpre.utils.NetCallBack;
import com.ixtetix.flashloanpre.utils.RequestClient;
import com.ixtetix.flashloanpre.utils.TimestampUtils;
import com.ixtetix.flashloanpre.utils.volley.OnVolleyResponseListener;
import com.ixtetix.flashloanpre.utils.volley.PostRequest;
import com.ixtetix.flashloanpre.utils.volley.VolleyManager;
import com.ixtetix.flashloanpre.view.LoadingDialog;
import com.ixtetix.flashloanpre.view.pickerview.OptionsPickerView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 给你花
 */
public class GeiNiHuaActivity extends BaseActivity implements View.OnClickListener, OptionsPickerView.OnOptionsSelectListener {
    private static final String TAG = GeiNiHuaActivity.class.getSimpleName();
    private ImageView backButton;
    private TextView titleView;
    private Button nextButton;

    /**
     * Tapping the front or back tile offers album or camera, while the live tile goes straight to
     * the camera; after a failed upload showUploadFailed swaps the tile image for a failure
     * picture.
     */
    private ImageView frontPictureView;
    private ImageView backPictureView;
    private ImageView livePictureView;

    // 金额
    private RelativeLayout loanAmountLayout;
    // 工作年限
    private RelativeLayout workYearsLayout;
    // 期限
    private RelativeLayout loanDeadlineLayout;
    // 姓名
    private RelativeLayout informationNameLayout;
    // 手机号码
    private RelativeLayout phoneLayout;
    // 身份证号
    private RelativeLayout identityLayout;
    // 身份证有效期
    private RelativeLayout identityValidLayout;
    // qq
    private RelativeLayout qqLayout;
    //求证材料,身份证明Layout
    private LinearLayout idCardPhotoLayout;
    //求证材料，生活照
    private LinearLayout livePhotoLayout;

    //申请工作信息
    // 身份类型
    private RelativeLayout identityTypeLayout;
    //公司信息
    //公司名称
    private RelativeLayout companyNameLayout;
    //公司类型
    private RelativeLayout companyTypeLayout;
    // 公司电话
    private RelativeLayout companyPhoneLayout;
    //公司城市
    private RelativeLayout companyCityLayout;
    //入职时间
    private RelativeLayout entryTimeLayout;
    //工资收入
    private RelativeLayout workIncomeLayout;
    //职位名称
    private RelativeLayout positionNameLayout;
    //公司地址
    private RelativeLayout companyAddressLayout;
    /**
     * Shown only for identity type 1; its text is submitted under the key address, while restoring
     * from the cache reads dorm_address instead.
     */
    private RelativeLayout dormAddressLayout;

    //申请人信息
    // 房产
    private RelativeLayout houseLayout;
    //婚姻状况
    private RelativeLayout maritalStatusLayout;
    //教育信息
    private RelativeLayout educationLayout;
    //有无孩子
    private RelativeLayout withoutChildrenLayout;
    /**
     * Opens pickerView with the year and month lists; visible only for identity type 1 and hidden
     * for types 2 and 3.
     */
    private RelativeLayout graduationLayout;
    //生活地址
    private RelativeLayout lifeAddressLayout;

    //社保
    private RelativeLayout socialSecurityLayout;
    //公积金
    private RelativeLayout providentFundLayout;
    /**
     * Shows the name of identityType; the Option's key, not this text, drives row visibility and
     * what is submitted.
     */
    private TextView identityTypeView;

    //公司/学校名称标签
    private TextView companyNameLabelView;
    //公司名称
    private TextView companyNameView;
    //公司类型
    private TextView companyTypeView;
    //公司电话
    private TextView companyPhoneView;
    //公司城市
    private TextView companyCityView;
    /**
     * Display only; the submitted company address comes from the companyAddress field, so both are
     * set together, as the request 31 handler does.
     */
    private TextView companyAddressView;

    // 入职时间
    private TextView entryTimeView;
    //工作年限
    private TextView workYearsView;
    //工作收入
    private TextView workIncomeView;
    //职位名称
    private TextView positionNameView;
    //申请金额
    private TextView loanAmountView;
    //贷款期限
    private TextView loanDeadlineView;
    //申请人信息
    //真实姓名
    private TextView nameView;
    //申请人手机号码
    private TextView phoneView;
    //申请人身份证号码
    private TextView idView;
    //申请人身份证有效期
    private TextView idValidView;
    //最高学历
    private TextView educationView;
    // 房产信息
    private TextView houseView;
    //婚姻状况
    private TextView maritalStatusView;

    //申请人qq
    private TextView qqView;

    //住宿地址/学校地址
    private TextView dormAddressView;

    //社保,公积金
    private TextView socialSecurityView;
    /**
     * The submitted is_fund value is the key of providentFund, not this text.
     */
    private TextView providentFundView;
    //有无孩子
    private TextView withoutChildrenView;
    //毕业年月
    private TextView graduationView;
    //生活地址
    private TextView lifeAddressView;

    /**
     * First-level city returned alongside a company city choice; when present, the city text reads
     * as its name, a dash, then selectedCity's name.
     */
    private CityBean firstCity;
    /**
     * Read from the launch intent; fetchIdentityInfo replaces it with NetConstantParams.getUid
     * after a successful submission.
     */
    private String uid;
    /**
     * Product id from the launch intent, 0 when absent; it is submitted as xd_id and passed on to
     * GeiNiHuaH5Activity.
     */
    private int xdId;
    /**
     * Full id number kept for submission and for reopening the id editor; idView only ever shows
     * ** plus its last four characters.
     */
    private String idCard;
    private String phone;
    private String qq;
    /**
     * Mirror of positionNameView; submission reads the view text, not this field.
     */
    private String positionName;
    //收入
    private String workIncome;
    //申请金额
    private String loanAmount;
    //申请期限
    private String loanMonths;
    //申请人姓名
    private String name;
    //H5地址
    private String url;
    /**
     * Launch title, forwarded unchanged to GeiNiHuaH5Activity after a successful submission.
     */
    private String title;
    //缓存用户信息
    private String userJson;
    /**
     * Inner object of the cached user record (the value under nameValuePairs), or a fresh object
     * created by the first successful upload when nothing was cached; uploads add photo URLs to it
     * before writing it back to preferences.
     */
    private JSONObject userObject;


    /**
     * Directory object for storageDir, recreated and mkdirs'd each time a cropped bitmap is saved.
     */
    private File saveDir;
    /**
     * Path of the file uploadPicture sends; set from the camera target path, the gallery query, or
     * a freshly written cropped JPEG just before each upload call.
     */
    private String picturePath;
    /**
     * Cursor from the gallery path query; closed as soon as the path column has been read.
     */
    private Cursor cursor;
    /**
     * Target file handed to the camera intent; the request 0 handler reads it back because the
     * image is written there rather than returned in the result intent.
     */
    private String cameraPhotoPath;
    /**
     * Launch extra id, forwarded unchanged to GeiNiHuaH5Activity.
     */
    private int itemId;
    //判断点击是否为立即下单
    private int makeOrder;
    /**
     * Chosen company or school city; its zone id is submitted as gsd_zone_id, and while it is null
     * an empty string is sent, which blocks submission.
     */
    private CityBean selectedCity;
    /**
     * Null until loaded from cache or chosen; while null, submission sends type as an empty string
     * and the completeness check stops it.
     */
    private Option identityType;
    private Option companyType;
    private Option house;
    private Option maritalStatus;
    private Option education;
    private Option childStatus;
    private Option socialSecurity;
    private Option providentFund;
    /**
     * Shared ImageLoader instance, obtained in fillData before the cached photo URLs are
     * displayed.
     */
    private ImageLoader imageLoader;
    private String workYearsInput;
    private String lifeAddress;
    private String currentYear;
    private String currentMonth;
    private String defaultYear;
    private String defaultMonth;
    /**
     * Year/month picker for the graduation date; created in fillData after initDateOptions has
     * filled its lists.
     */
    private OptionsPickerView pickerView;
    private Context context;
    /**
     * Per-package user store; initData picks the file, and uploadPicture and fetchIdentityInfo
     * reassign it with the same package rule before they write.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    /**
     * Shared Gson used to parse cached Option and CityBean JSON in fillData; the city lookups and
     * the cache writers create their own local instances.
     */
    Gson gson = new Gson();

    //申请人身份证正面图
    private String identityFrontUrl = "";
    //申请人身份证背面图
    private String identityBackUrl = "";
    //申请人生活照
    private String identitySceneUrl = "";
    //公司地址
    private String companyAddress = "";
    //申请人住宿地址
    private String dormAddress = "";
    /**
     * Which photo tile was last tapped: 0 front, 1 back, 2 live, and -1 before any tap. The upload
     * calls map these to ut 2, 3 and 4.
     */
    private int pictureType = -1;

    /**
     * Working folder for camera shots and cropped photos under the external storage root; each
     * writer creates it on demand with mkdirs.
     */
    private String storageDir = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/flashloan";
    private final String tempPhotoPath = storageDir + "/temp.jpg";
    /**
     * Graduation years, filled by initDateOptions with 35 consecutive years starting at the
     * current year.
     */
    private ArrayList<String> yearOptions = new ArrayList<>();
    /**
     * Second picker column; it holds one shared month list, so onOptionsSelect always reads index
     * 0.
     */
    private ArrayList<ArrayList<String>> monthOptions = new ArrayList<>();
    /**
     * Twelve two-digit month labels, 01 to 12, so the picked month keeps its leading zero in the
     * graduation text.
     */
    private ArrayList<String> monthList = new ArrayList<>();

    /**
     * Reads per-session state before the view is built: the preferences file, the cached user JSON
     * and the launch extras. fillData depends on userJson and preferences being set here; userJson
     * is the empty string when nothing is cached, which selects fillData's no-cache path.
     */
    @Override
    public void initData() {
        super.initData();
        context = this;

        // The preferences file name depends on the running package, so each package keeps its own
        // user cache; an unknown package falls back to the same file as the first case.
        // uploadPicture and fetchIdentityInfo repeat this mapping and must stay in step with it.
        switch (getPackageName()) {
            case "com.ixtetix.flashloan":
                preferences = context.getSharedPreferences("ShanDaiUser", MODE_PRIVATE);
                break;
            case "com.ixtetix.flashloanhdk":
                preferences = context.getSharedPreferences("ShanDaiUserHDK", MODE_PRIVATE);
                break;
            case "com.ixtetix.flashloanljq":
                preferences = context.getSharedPreferences("ShanDaiUserLJQ", MODE_PRIVATE);
                break;
            case "com.ixtetix.flashloanpre":
                preferences = context.getSharedPreferences("ShanDaiUserPre", MODE_PRIVATE);
                break;
            default:
                preferences = context.getSharedPreferences("ShanDaiUser", MODE_PRIVATE);
                break;
        }

        editor = preferences.edit();
        // 取得用户缓存
        userJson = preferences.getString("User", "");

        // Missing extras give null for the strings and 0 for the ints; all five values are
        // forwarded, or in uid's case also sent, after a successful submission.
        uid = getIntent().getStringExtra("uid");
        xdId = getIntent().getIntExtra("xd_id", 0);
        title = getIntent().getStringExtra("title");
        makeOrder = getIntent().getIntExtra("make_order", 0);
        itemId = getIntent().getIntExtra("id", 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_gei_ni_hua;
    }

    /**
     * Binds every row layout and value view by id and sets the fixed title text. initListener and
     * fillData dereference these fields, so this must run before both.
     */
    @Override
    public void initView() {
        backButton = (ImageView) findViewById(R.id.title_back_iv);

        titleView = (TextView) findViewById(R.id.title_tv);
        titleView.setText("给你花");

        loanAmountLayout = (RelativeLayout) findViewById(R.id.loan_amount_rl);
        loanDeadlineLayout = (RelativeLayout) findViewById(R.id.loan_deadline_rl);
        informationNameLayout = (RelativeLayout) findViewById(R.id.information_name_rl);
        phoneLayout = (RelativeLayout) findViewById(R.id.phone_number_rl);
        identityLayout = (RelativeLayout) findViewById(R.id.identity_rl);
        identityValidLayout = (RelativeLayout) findViewById(R.id.identity_valid_rl);
        qqLayout = (RelativeLayout) findViewById(R.id.qq_rl);
        identityTypeLayout = (RelativeLayout) findViewById(R.id.identity_type_rl);

        //公司名称
        companyNameLayout = (RelativeLayout) findViewById(R.id.company_name_rl);
        //公司类型
        companyTypeLayout = (RelativeLayout) findViewById(R.id.company_type_rl);
        //公司电话
        companyPhoneLayout = (RelativeLayout) findViewById(R.id.company_phone_rl);
        //职位名称
        positionNameLayout = (RelativeLayout) findViewById(R.id.position_name_rl);
        //公司地址
        companyAddressLayout = (RelativeLayout) findViewById(R.id.company_address_rl);
        //身份证有效期
        identityValidLayout = (RelativeLayout) findViewById(R.id.identity_valid_rl);
        //教育信息
        educationLayout = (RelativeLayout) findViewById(R.id.education_level_rl);

        socialSecurityLayout = (RelativeLayout) findViewById(R.id.social_security_rl);
        providentFundLayout = (RelativeLayout) findViewById(R.id.provident_fund_rl);

        houseLayout = (RelativeLayout) findViewById(R.id.house_rl);
        maritalStatusLayout = (RelativeLayout) findViewById(R.id.marital_status_rl);

        //qq
        qqLayout = (RelativeLayout) findViewById(R.id.qq_rl);

        //住宿/学校地址
        dormAddressLayout = (RelativeLayout) findViewById(R.id.dormroom_address_rl);
        workIncomeLayout = (RelativeLayout) findViewById(R.id.work_income_rl);
        workYearsLayout = (RelativeLayout) findViewById(R.id.work_years_rl);
        idCardPhotoLayout = (LinearLayout) findViewById(R.id.ll_idcard_photo);
        livePhotoLayout = (LinearLayout) findViewById(R.id.ll_live_photo);

        entryTimeLayout = (RelativeLayout) findViewById(R.id.entry_time_rl);
        companyCityLayout = (RelativeLayout) findViewById(R.id.company_city_rl);
        withoutChildrenLayout = (RelativeLayout) findViewById(R.id.without_children_rl);
        lifeAddressLayout = (RelativeLayout) findViewById(R.id.life_address_rl);//生活地址,个人信息
        //身份证正反面照片
        frontPictureView = (ImageView) findViewById(R.id.identity_front_picture_iv);
        backPictureView = (ImageView) findViewById(R.id.identity_back_picture_iv);
        livePictureView = (ImageView) findViewById(R.id.oneself_live_iv);
        //毕业年月
        graduationLayout = (RelativeLayout) findViewById(R.id.graduation_rl);


        identityTypeView = (TextView) findViewById(R.id.identity_type_tv);
        companyNameLabelView = (TextView) findViewById(R.id.company_name_str);
        companyNameView = (TextView) findViewById(R.id.company_name_tv);
        companyTypeView = (TextView) findViewById(R.id.company_type_tv);
        companyPhoneView = (TextView) findViewById(R.id.company_phone_tv);
        positionNameView = (TextView) findViewById(R.id.position_name_tv);
        companyCityView = (TextView) findViewById(R.id.company_city_tv);
        companyAddressView = (TextView) findViewById(R.id.company_address_tv);
        dormAddressView = (TextView) findViewById(R.id.dormroom_address_tv);

        entryTimeView = (TextView) findViewById(R.id.entry_time_tv);
        workIncomeView = (TextView) findViewById(R.id.work_income_tv);
        withoutChildrenView = (TextView) findViewById(R.id.without_children_tv);
        graduationView = (TextView) findViewById(R.id.graduation_tv);
        workYearsView = (TextView) findViewById(R.id.work_years_tv);
        lifeAddressView = (TextView) findViewById(R.id.life_address_tv);

        loanAmountView = (TextView) findViewById(R.id.loan_amount_tv);
        loanDeadlineView = (TextView) findViewById(R.id.loan_deadline_tv);

        //姓名、手机号码
        nameView = (TextView) findViewById(R.id.name_tv);
        phoneView = (TextView) findViewById(R.id.phone_number_tv);
        //身份证号码
        idView = (TextView) findViewById(R.id.id_tv);
        idValidView = (TextView) findViewById(R.id.id_valid_tv);
        //教育信息
        educationView = (TextView) findViewById(R.id.bi_education_level_tv);
        //房产
        houseView = (TextView) findViewById(R.id.house_tv);
        //婚姻状况
        maritalStatusView = (TextView) findViewById(R.id.marital_status_tv);
        //qq
        qqView = (TextView) findViewById(R.id.qq_tv);

        //社保
        socialSecurityView = (TextView) findViewById(R.id.social_security_tv);
        //公积金
        providentFundView = (TextView) findViewById(R.id.provident_fund_tv);
        maritalStatusView = (TextView) findViewById(R.id.marital_status_tv);
        nextButton = (Button) findViewById(R.id.next_btn);
    }


    /**
     * Routes clicks on the back icon, the form rows, the photo tiles and the submit button to
     * onClick, which dispatches on view id; a row not registered here never opens its editor even
     * when it is visible.
     */
    @Override
    public void initListener() {
        backButton.setOnClickListener(this);
        loanAmountLayout.setOnClickListener(this);
        loanDeadlineLayout.setOnClickListener(this);
        informationNameLayout.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);
        identityLayout.setOnClickListener(this);
        qqLayout.setOnClickListener(this);
        identityTypeLayout.setOnClickListener(this);
        maritalStatusLayout.setOnClickListener(this);
        dormAddressLayout.setOnClickListener(this);
        //公司名称
        companyNameLayout.setOnClickListener(this);
        //公司类型
        companyTypeLayout.setOnClickListener(this);
        //公司电话
        companyPhoneLayout.setOnClickListener(this);
        //职位名称
        positionNameLayout.setOnClickListener(this);
        //公司地址
        companyAddressLayout.setOnClickListener(this);
        //入职时间(具体日期)
        entryTimeLayout.setOnClickListener(this);
        //公司城市
        companyCityLayout.setOnClickListener(this);
        //有无孩子
        withoutChildrenLayout.setOnClickListener(this);
        //身份证有效期
        identityValidLayout.setOnClickListener(this);
        //教育信息，学历
        educationLayout.setOnClickListener(this);

        //社保,公积金
        socialSecurityLayout.setOnClickListener(this);
        providentFundLayout.setOnClickListener(this);

        houseLayout.setOnClickListener(this);
        qqLayout.setOnClickListener(this);
        //收入
        workIncomeLayout.setOnClickListener(this);
        //工作年限
        workYearsLayout.setOnClickListener(this);

        idCardPhotoLayout.setOnClickListener(this);
        livePhotoLayout.setOnClickListener(this);


        //身份证图片
        frontPictureView.setOnClickListener(this);
        backPictureView.setOnClickListener(this);
        //生活照片
        livePictureView.setOnClickListener(this);
        //毕业年月 pickerView
        graduationLayout.setOnClickListener(this);
        //生活地址
        lifeAddressLayout.setOnClickListener(this);
        // 确认按钮
        nextButton.setOnClickListener(this);
    }

    /**
     * Builds the graduation picker and image loader, then fills the form from one of two sources.
     * With no cached user record it reads standalone preference keys holding Option and CityBean
     * JSON; with a cached record it reads fields from its nameValuePairs object and maps numeric
     * codes back to Option entries. In both paths the identity type key decides which rows are
     * shown.
     */
    @Override
    public void fillData() {

        // Must run before any setPicker call in onClick, and only once, because it appends to the
        // option lists instead of resetting them.
        initDateOptions();
        pickerView = new OptionsPickerView(this);
        pickerView.setCyclic(true);
        pickerView.setOnOptionsSelectListener(this);
        imageLoader = ImageLoader.getInstance();
        //填充默认值
        //填充图片展示方式
        DisplayImageOptions mDiOption1 = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.photo_loading)
                .cacheOnDisk(true)
                .build();

        Log.e("GeiNiHua缓存信息", userJson.equals("") ? "无缓存" : "已缓存");
        Log.e("GeiNiHua缓存信息", "**********************");


        // No cached user: restore from individual keys. Gson returns null for an empty string, so
        // a missing identity_type leaves identityType null and this whole block does nothing,
        // keeping the layout's default visibility.
        if (userJson.equals("")) {

            String identityTypeJson = preferences.getString("identity_type", "");
            identityType = gson.fromJson(identityTypeJson, Option.class);
            if (identityType != null) {
                identityTypeView.setText(identityType.getName());
                int identityTypeCode = identityType.getKey();
                // Key 1 switches to the school layout: personal and work rows are hidden, while
                // school name (relabelled), dorm address, graduation and city rows are shown.
                if (identityTypeCode == 1) {
                    maritalStatusLayout.setVisibility(View.GONE);
                    educationLayout.setVisibility(View.GONE);
                    houseLayout.setVisibility(View.GONE);
                    providentFundLayout.setVisibility(View.GONE);
                    socialSecurityLayout.setVisibility(View.GONE);
                    workIncomeLayout.setVisibility(View.GONE);
                    workYearsLayout.setVisibility(View.GONE);
                    lifeAddressLayout.setVisibility(View.GONE);
                    withoutChildrenLayout.setVisibility(View.GONE);
                    dormAddressLayout.setVisibility(View.VISIBLE);
                    graduationLayout.setVisibility(View.VISIBLE);
                    companyCityLayout.setVisibility(View.VISIBLE);
                    companyNameLayout.setVisibility(View.VISIBLE);
                    companyNameLabelView.setText("学校名称");
                } else if (identityTypeCode == 2 || identityTypeCode == 3) {
                    // Keys 2 and 3 share the work layout: graduation is hidden, every work,
                    // company and personal-status row is shown, and each cached value is restored
                    // when its key is present.
                    graduationLayout.setVisibility(View.GONE);
                    maritalStatusLayout.setVisibility(View.VISIBLE);
                    educationLayout.setVisibility(View.VISIBLE);
                    houseLayout.setVisibility(View.VISIBLE);
                    providentFundLayout.setVisibility(View.VISIBLE);
                    socialSecurityLayout.setVisibility(View.VISIBLE);
                    workIncomeLayout.setVisibility(View.VISIBLE);
                    entryTimeLayout.setVisibility(View.VISIBLE);
                    withoutChildrenLayout.setVisibility(View.VISIBLE);
                    lifeAddressLayout.setVisibility(View.VISIBLE);
                    workYearsLayout.setVisibility(View.VISIBLE);
                    companyNameLayout.setVisibility(View.VISIBLE);
                    companyTypeLayout.setVisibility(View.VISIBLE);
                    companyPhoneLayout.setVisibility(View.VISIBLE);
                    positionNameLayout.setVisibility(View.VISIBLE);
                    companyCityLayout.setVisibility(View.VISIBLE);
                    companyAddressLayout.setVisibility(View.VISIBLE);
                    companyNameLabelView.setText("公司名称");
                    String companyTypeJson = preferences.getString("company_type", "");
                    companyType = gson.fromJson(companyTypeJson, Option.class);
                    if (companyType != null) {
                        companyTypeView.setText(companyType.getName());
                    }
                    String companyName = preferences.getString("company_name", "");
                    companyNameView.setText(companyName);

                    //城市信息
                    String FirstCityJson = preferences.getString("company_first_city", "");
                    // A stored first-level city makes the text read first-city dash selected-city;
                    // with only the selected city stored, its name alone is shown, and with
                    // neither the view is left as it was.
                    firstCity = gson.fromJson(FirstCityJson, CityBean.class);

                    String cityJson = preferences.getString("company_city", "");
                    selectedCity = gson.fromJson(cityJson, CityBean.class);
                    if (selectedCity != null) {
                        if (firstCity != null) {
                            companyCityView.setText(firstCity.getZone_name() + "-" + selectedCity.getZone_name());
                        } else {
                            companyCityView.setText(selectedCity.getZone_name());
                        }

                    }
                    // Missing address keys default to empty strings, so the views and fields are
                    // cleared rather than left null.
                    companyAddress = preferences.getString("company_address", "");
                    companyAddressView.setText(companyAddress);

                    lifeAddress = preferences.getString("address", "");
                    lifeAddressView.setText(lifeAddress);

                    // 房产，有无
                    String houseJson = preferences.getString("house", "");
                    house = gson.fromJson(houseJson, Option.class);
                    if (house != null) {
                        houseView.setText(house.getName());
                    }
                    // 婚姻状况
                    String maritalStatusJson = preferences.getString("marital_status", "");
                    maritalStatus = gson.fromJson(maritalStatusJson, Option.class);
                    if (maritalStatus != null) {
                        maritalStatusView.setText(maritalStatus.getName());
                    }
                    String childStatusJson = preferences.getString("without_children", "");
                    childStatus = gson.fromJson(childStatusJson, Option.class);
                    if (childStatus != null) {
                        withoutChildrenView.setText(childStatus.getName());
                    }
                    String educationJson = preferences.getString("education", "");
                    education = gson.fromJson(educationJson, Option.class);
                    if (education != null) {
                        educationView.setText(education.getName());
                    }
                }
            }
        } else {

            // Cached record path. The record was written by Gson from an org.json JSONObject,
            // which nests its entries under nameValuePairs, so that inner object holds the real
            // fields. Any exception in this block is caught at the end and stops the rest of the
            // fill at that point.
            try {

                userObject = new JSONObject(userJson).optJSONObject("nameValuePairs");

                LogUtil.log("user", userObject.toString());
                // optString gives an empty string for a missing key, so the masked id is written
                // only when an id exists; substring takes its last four characters, e.g. an id
                // ending in 1234 shows **1234, and a shorter value throws into the outer catch.
                idCard = userObject.optString("iden_card");
                nameView.setText(userObject.optString("username"));
                //只显示身份证后四位
                if (!TextUtils.isEmpty(idCard))
                    idView.setText("**" + idCard.substring(idCard.length() - 4, idCard.length()));
                // iden_outdate is read as an int timestamp and formatted by TimestampUtils; a
                // missing key gives 0.
                int idOutation = userObject.optInt("iden_outdate");
                idValidView.setText(TimestampUtils.formatDate(idOutation));

                qqView.setText(userObject.optString("qq"));
                //身份证正面照片
                frontPictureView.setScaleType(ImageView.ScaleType.FIT_XY);
                // Photo URLs are kept in fields so submission can resend them when the user
                // uploads nothing new; displayImage loads each one asynchronously with the loading
                // placeholder and disk caching.
                identityFrontUrl = userObject.optString("iden_correct_side");
                Log.e("iden_correct_side", "iden_correct_side");
                System.out.print("iden_correct_side" + identityFrontUrl);
                imageLoader.displayImage(identityFrontUrl, frontPictureView, mDiOption1);
                //身份证反面照片
                backPictureView.setScaleType(ImageView.ScaleType.FIT_XY);
                identityBackUrl = userObject.optString("iden_opposite_side");
                imageLoader.displayImage(identityBackUrl, backPictureView, mDiOption1);
                //生活照
                livePictureView.setScaleType(ImageView.ScaleType.FIT_XY);
                identitySceneUrl = userObject.optString("iden_scene");
                imageLoader.displayImage(identitySceneUrl, livePictureView, mDiOption1);

                // Maps the stored type code to an Option by key; if no option matches,
                // identityType keeps its previous value and no name is shown, yet the raw code
                // still drives the branches below.
                int identityTypeCode = userObject.optInt("type");
                List<Option> identityTypeOptions = InformationUtil.identityTypeOptions;

                for (int i = 0; i < identityTypeOptions.size(); i++) {
                    if (identityTypeCode == identityTypeOptions.get(i).getKey()) {
                        identityType = identityTypeOptions.get(i);
                        identityTypeView.setText(identityType.getName());
                    }
                }


                // Student layout: the same rows as the no-cache student branch, with entry time
                // also hidden, plus school name, dorm address and graduation text restored from
                // the record.
                if (identityTypeCode == 1) {
                    maritalStatusLayout.setVisibility(View.GONE);
                    educationLayout.setVisibility(View.GONE);
                    houseLayout.setVisibility(View.GONE);
                    providentFundLayout.setVisibility(View.GONE);
                    socialSecurityLayout.setVisibility(View.GONE);
                    workIncomeLayout.setVisibility(View.GONE);
                    workYearsLayout.setVisibility(View.GONE);
                    withoutChildrenLayout.setVisibility(View.GONE);
                    lifeAddressLayout.setVisibility(View.GONE);
                    entryTimeLayout.setVisibility(View.GONE);

                    dormAddressLayout.setVisibility(View.VISIBLE);
                    companyNameLayout.setVisibility(View.VISIBLE);

                    graduationLayout.setVisibility(View.VISIBLE);
                    companyCityLayout.setVisibility(View.VISIBLE);
                    companyNameLabelView.setText("学校名称");
                    companyNameView.setText(userObject.optString("school_name"));
                    dormAddressView.setText(userObject.optString("dorm_address"));
                    graduationView.setText(userObject.optString("graduation_time"));

                    // Restores the city from gsd_zone_id by scanning the city JSON that
                    // CityActivity.readCityJson returns; a JSONException from that data is printed
                    // and the city view is left unchanged.
                    int city_id = userObject.optInt("gsd_zone_id");
                    Gson gson = new Gson();
                    try {
                        JSONObject object = new JSONObject(CityActivity.readCityJson(context));
                        int rsCode = object.optInt("rs_code");
                        String rsMessage = object.optString("rs_msg");
                        JSONObject details = object.optJSONObject("details");
                        List<CityBean> cityBeen = null;
                        // details.all is parsed as the list of top-level CityBean entries, each of
                        // which may carry a subs list.
                        cityBeen = gson.fromJson(details.optJSONArray("all").toString(), new TypeToken<List<CityBean>>() {
                        }.getType());
                        String keyStr = city_id + "";

                        if (!TextUtils.isEmpty(keyStr)) {
                            // A zone id of 0, the optInt default for a missing key, means no city
                            // and skips the search.
                            if (city_id != 0) {
                                //遍历省级属地
                                for (int i = 0; i < cityBeen.size(); i++) {
                                    //匹配市级中的id
                                    if (String.valueOf(cityBeen.get(i).getZone_id()).substring(0, 4).equals(String.valueOf(city_id).substring(0, 4))) {
                                        // Top-level entries match on the first four digits of the
                                        // id. Example: gsd_zone_id 330102 has prefix 3301, so an
                                        // entry with id 330100 matches; if it has no subs it
                                        // becomes the selection, otherwise its subs are searched
                                        // for exactly 330102 and the text becomes parent name,
                                        // dash, sub name.
                                        List<CityBean> subs = cityBeen.get(i).getSubs();
                                        if (subs.size() == 0) {
                                            selectedCity = cityBeen.get(i);
                                            companyCityView.setText(selectedCity.getZone_name());
                                        } else {
                                            //遍历所有区县级属地
                                            for (int j = 0; j < subs.size(); j++) {
                                                //如果区县级的id==gsd_zone_id,那说明返回的gsd_zone_id就是区县的id
                                                if (String.valueOf(subs.get(j).getZone_id()).equals(String.valueOf(city_id))) {
                                                    //设置选中城市bean
                                                    selectedCity = subs.get(j);
                                                    companyCityView.setText(cityBeen.get(i).getZone_name() + "-" + selectedCity.getZone_name());
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                } else if (identityTypeCode == 2 || identityTypeCode == 3) {
                    // Types 2 and 3 show the full work and personal set and hide graduation,
                    // mirroring the no-cache branch.
                    graduationLayout.setVisibility(View.GONE);
                    maritalStatusLayout.setVisibility(View.VISIBLE);
                    educationLayout.setVisibility(View.VISIBLE);
                    houseLayout.setVisibility(View.VISIBLE);
                    providentFundLayout.setVisibility(View.VISIBLE);
                    socialSecurityLayout.setVisibility(View.VISIBLE);
                    workIncomeLayout.setVisibility(View.VISIBLE);
                    lifeAddressLayout.setVisibility(View.VISIBLE);
                    workYearsLayout.setVisibility(View.VISIBLE);
                    entryTimeLayout.setVisibility(View.VISIBLE);
                    withoutChildrenLayout.setVisibility(View.VISIBLE);

                    companyNameLayout.setVisibility(View.VISIBLE);
                    companyAddressLayout.setVisibility(View.VISIBLE);
                    companyTypeLayout.setVisibility(View.VISIBLE);
                    companyPhoneLayout.setVisibility(View.VISIBLE);
                    positionNameLayout.setVisibility(View.VISIBLE);
                    companyCityLayout.setVisibility(View.VISIBLE);

                    //房产
                    int houseTypeCode = userObject.optInt("house_type");
                    // Each option field is rebuilt by finding the Option whose key equals the
                    // stored code; a code with no match leaves that field and its view unchanged,
                    // and if several match the last one wins.
                    List<Option> houseTypes = InformationUtil.houseTypeOptions;
                    for (int i = 0; i < houseTypes.size(); i++) {
                        if (houseTypeCode == houseTypes.get(i).getKey()) {
                            house = houseTypes.get(i);
                            houseView.setText(house.getName());
                        }
                    }

                    int marriageCode = userObject.optInt("marriage");
                    List<Option> marriages = InformationUtil.marriageOptions;
                    for (int i = 0; i < marriages.size(); i++) {

                        if (marriageCode == marriages.get(i).getKey()) {
                            maritalStatus = marriages.get(i);
                            maritalStatusView.setText(maritalStatus.getName());
                        }
                    }
//教育信息

                    int educationCode = userObject.optInt("education", 0);
                    // The education lookup passes 0 as the default code explicitly and null-checks
                    // its list before the scan.
                    List<Option> educations = InformationUtil.educationOptions;

                    if (educations != null) {
                        for (int i = 0; i < educations.size(); i++) {
                            if (educations.get(i).getKey() == educationCode) {
                                education = educations.get(i);
                                educationView.setText(education.getName());
                            }
                        }
                    }
//有无孩子
                    int childStatusCode = userObject.optInt("child_status");
                    // The local list shadows the childStatus field, which is why the assignment
                    // below goes through GeiNiHuaActivity.this.
                    List<Option> childStatus = InformationUtil.childStatusOptions;
                    for (int i = 0; i < childStatus.size(); i++) {
                        if (childStatusCode == childStatus.get(i).getKey()) {
                            GeiNiHuaActivity.this.childStatus = childStatus.get(i);
                            withoutChildrenView.setText(GeiNiHuaActivity.this.childStatus.getName());
                        }
                    }

                    // is_fund and is_security codes go through the same key lookup, into fundTypes
                    // and securityTypes respectively.
                    int fund = userObject.optInt("is_fund");
                    Log.e("公积金=", childStatusCode + "");
                    List<Option> fundTypes = InformationUtil.fundTypes;
                    for (int i = 0; i < fundTypes.size(); i++) {
                        if (fund == fundTypes.get(i).getKey()) {
                            providentFund = fundTypes.get(i);
                            providentFundView.setText(providentFund.getName());
                            Log.e("公积金=", providentFund.getName());
                        }
                    }

                    int socstatusCode = userObject.optInt("is_security");
                    Log.e("社保=", childStatusCode + "");
                    List<Option> socialTypes = InformationUtil.securityTypes;
                    for (int i = 0; i < socialTypes.size(); i++) {
                        if (socstatusCode == socialTypes.get(i).getKey()) {
                            socialSecurity = socialTypes.get(i);
                            socialSecurityView.setText(socialSecurity.getName());

                        }
                    }


                    //公司信息
                    companyNameLabelView.setText("公司名称");
                    companyNameView.setText(userObject.optString("company_name"));
                    // company_type is read as a string; empty or 0 means none, otherwise it is
                    // parsed with Integer.valueOf and compared numerically with each option key.
                    String companyTypeStr = userObject.optString("company_type", "");
                    if (!companyTypeStr.equals("") && !companyTypeStr.equals("0")) {
                        List<Option> options = InformationUtil.companyTypeOptions;
                        for (int i = 0; i < options.size(); i++) {
                            if (Integer.valueOf(companyTypeStr) == options.get(i).getKey()) {
                                companyTypeView.setText(options.get(i).getName());
                                companyType = options.get(i);
                            }
                        }
                    }

                    //公司电话
                    companyPhoneView.setText(userObject.optString("company_tel"));


                    // A to_company_time of 0, including a missing key, leaves entry time blank
                    // instead of formatting the epoch.
                    int entryTime = userObject.optInt("to_company_time");

                    if (entryTime == 0) {
                        entryTimeView.setText("");
                    } else {
                        entryTimeView.setText("" + TimestampUtils.formatDate(userObject.optInt("to_company_time", 0)));
                    }
                    //工作经验
                    workYearsView.setText(userObject.optInt("work_experience") + "");
                    // Income is shown with the three-character suffix 元／月; the income editor and
                    // submission strip those characters to get the number back, e.g. 8000元／月 gives
                    // 8000.
                    workIncomeView.setText(userObject.optString("salary_bank_public") + "元／月");

                    // Same city restoration as the student branch above.
                    int city_id = userObject.optInt("gsd_zone_id");
                    Gson gson = new Gson();
                    try {
                        JSONObject object = new JSONObject(CityActivity.readCityJson(context));
                        int rsCode = object.optInt("rs_code");
                        String rsMessage = object.optString("rs_msg");
                        JSONObject details = object.optJSONObject("details");
                        List<CityBean> cityBeen = null;
                        cityBeen = gson.fromJson(details.optJSONArray("all").toString(), new TypeToken<List<CityBean>>() {
                        }.getType());
                        String keyStr = city_id + "";
                        if (!TextUtils.isEmpty(keyStr)) {
                            if (city_id != 0) {
                                //遍历省级属地
                                for (int i = 0; i < cityBeen.size(); i++) {
                                    //匹配市级中的id
                                    if (String.valueOf(cityBeen.get(i).getZone_id()).substring(0, 4).equals(String.valueOf(city_id).substring(0, 4))) {
                                        List<CityBean> subs = cityBeen.get(i).getSubs();
                                        if (subs.size() == 0) {
                                            selectedCity = cityBeen.get(i);
                                            companyCityView.setText(selectedCity.getZone_name());
                                        } else {
                                            //遍历所有区县级属地
                                            for (int j = 0; j < subs.size(); j++) {
                                                //如果区县级的id==gsd_zone_id,那说明返回的gsd_zone_id就是区县的id
                                                if (String.valueOf(subs.get(j).getZone_id()).equals(String.valueOf(city_id))) {
                                                    //设置选中城市bean
                                                    selectedCity = subs.get(j);
                                                    companyCityView.setText(cityBeen.get(i).getZone_name() + "-" + selectedCity.getZone_name());
                                                }
                                            }
                                        }

                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Company and life addresses are stored in fields because the address editors
                    // and submission read those fields, not the views.
                    companyAddress = userObject.optString("company_address");

                    companyAddressView.setText(companyAddress);
                    positionName = userObject.optString("position_name");
                    positionNameView.setText(positionName);

                    lifeAddress = userObject.optString("address");
                    lifeAddressView.setText(lifeAddress);

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Dispatches by view id. Text and option rows open an editor activity seeded with the current
     * value as content and with a request code that onActivityResult uses to route the result
     * back; date rows use DatePickerDialog, the graduation row uses pickerView, and photo tiles
     * record pictureType before picking or shooting.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Request 38 returns the company phone as a plain string result.
            case R.id.company_phone_rl:
                Intent intentToCompanyTelA = new Intent(this, CompanyTelEdittextActivity.class);
                intentToCompanyTelA.putExtra("content", companyPhoneView.getText());
                startActivityForResult(intentToCompanyTelA, 38);
                break;
            // The amount view holds the number plus the one-character 元 suffix, e.g. 5000元, so
            // dropping the last character hands 5000 back to the editor; the editor also receives
            // the request code as an extra.
            case R.id.loan_amount_rl:
                Intent amountIntent = new Intent(context, InformationEdittextActivity.class);
                String string = loanAmountView.getText().toString().trim();
                if (string.length() > 0) {
                    amountIntent.putExtra("content", string.substring(0, string.length() - 1));
                } else {
                    amountIntent.putExtra("content", "");
                }
                amountIntent.putExtra("requestCode", 540);
                startActivityForResult(amountIntent, 540);
                break;
            // Same as the amount row, stripping the one-character 月 suffix from the term, e.g. 6月
            // becomes 6.
            case R.id.loan_deadline_rl:
                Intent deadlineIntent = new Intent(context, InformationEdittextActivity.class);
                String stringDeadLine = loanDeadlineView.getText().toString().trim();
                if (stringDeadLine.length() > 0) {
                    deadlineIntent.putExtra("content", stringDeadLine.substring(0, stringDeadLine.length() - 1));
                } else {
                    deadlineIntent.putExtra("content", "");
                }
                deadlineIntent.putExtra("requestCode", 541);
                startActivityForResult(deadlineIntent, 541);
                break;
            // The full idCard value is passed, not the masked view text.
            case R.id.identity_rl:
                Intent identityIntent = new Intent(context, InformationEdittextActivity.class);
                identityIntent.putExtra("content", idCard);
                identityIntent.putExtra("requestCode", 27);
                startActivityForResult(identityIntent, 27);
                break;
            // The current education name is passed only once an option has been chosen or
            // restored.
            case R.id.education_level_rl:
                Intent educationIntent = new Intent(context, InformationSingleSelectedActivity.class);
                if (education != null) {
                    educationIntent.putExtra("content", educationView.getText());
                }
                educationIntent.putExtra("requestCode", 28);
                educationIntent.putExtra("options", (Serializable) InformationUtil.educationOptions);
                startActivityForResult(educationIntent, 28);
                break;

            // Strips the three-character 元／月 suffix; a text of three characters or fewer is
            // treated as empty.
            case R.id.work_income_rl:
                String workIncomeText = workIncomeView.getText().toString().trim();
                Intent workIncomeIntent = new Intent(context, InformationEdittextActivity.class);
                if (workIncomeText.length() > 3) {
                    workIncomeIntent.putExtra("content", workIncomeView.getText().subSequence(0, workIncomeView.getText().length() - 3));
                } else {
                    workIncomeIntent.putExtra("content", "");
                }
                workIncomeIntent.putExtra("requestCode", 12);
                startActivityForResult(workIncomeIntent, 12);
                break;
            // Records an event through MobclickAgent, then validates and submits the form.
            case R.id.next_btn:
                MobclickAgent.onEvent(context, "10056");
                submitApplication();
                break;
            case R.id.information_name_rl:
                Intent nameIntent = new Intent(context, InformationEdittextActivity.class);
                nameIntent.putExtra("content", nameView.getText());
                nameIntent.putExtra("requestCode", 26);
                startActivityForResult(nameIntent, 26);
                break;
            case R.id.phone_number_rl:
                Intent phoneIntent = new Intent(this, InformationEdittextActivity.class);
                phoneIntent.putExtra("content", phoneView.getText());
                phoneIntent.putExtra("requestCode", 542);
                startActivityForResult(phoneIntent, 542);
                break;
            // Id expiry date: the picker opens on today and writes a year-month-day string back
            // into idValidView, which submission converts with dateToTimestamp.
            case R.id.identity_valid_rl:
                Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog datePicker = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                        String dete = null;
                        // Months arrive zero-based, so i1 + 1 is shown and padded below 10 while
                        // the day is not padded: 5 March 2030 gives 2030-03-5.
                        if (i1 < 9) {
                            dete = i + "-0" + (i1 + 1) + "-" + i2;
                        } else {
                            dete = i + "-" + (i1 + 1) + "-" + i2;
                        }

                        Toast.makeText(context, dete, Toast.LENGTH_SHORT).show();
                        idValidView.setText(dete);
                    }
                }, year, month, day);
                // The upper bound is built on a lenient Calendar, so day 32 of December 2050 rolls
                // over to 1 January 2051, keeping the current time of day.
                Calendar instance = Calendar.getInstance();
                instance.set(Calendar.YEAR, 2050);
                instance.set(Calendar.MONTH, 11);
                instance.set(Calendar.DAY_OF_MONTH, 32);
                datePicker.getDatePicker().setMaxDate(instance.getTimeInMillis());
                // The lower bound is ten seconds before now, so past days are excluded while today
                // stays selectable.
                datePicker.getDatePicker().setMinDate(new Date().getTime() - 10000);
                datePicker.show();
                break;

            case R.id.qq_rl://qq号

                Intent intentToQQ = new Intent(this, InformationEdittextActivity.class);
                intentToQQ.putExtra("content", qqView.getText());
                intentToQQ.putExtra("requestCode", 544);
                startActivityForResult(intentToQQ, 544);
                break;
            // Request 6 returns an Option; its handler rebuilds the visible rows for the new type.
            case R.id.identity_type_rl://身份类型
                Intent intentToIdentityType = new Intent(context, InformationSingleSelectedActivity.class);
                intentToIdentityType.putExtra("content", identityTypeView.getText());
                intentToIdentityType.putExtra("options", (Serializable) InformationUtil.identityTypeOptions);
                intentToIdentityType.putExtra("requestCode", 6);
                startActivityForResult(intentToIdentityType, 6);
                break;
            case R.id.company_name_rl://公司名称,学校名称
                Intent companyNameIntent = new Intent(context, InformationEdittextActivity.class);
                companyNameIntent.putExtra("content", companyNameView.getText());
                companyNameIntent.putExtra("requestCode", 8);
                startActivityForResult(companyNameIntent, 8);
                break;
            case R.id.company_type_rl://公司类型
                Intent intentToCompanyTpe = new Intent(context, InformationSingleSelectedActivity.class);
                intentToCompanyTpe.putExtra("content", companyTypeView.getText());//公司类型
                intentToCompanyTpe.putExtra("requestCode", 7);
                intentToCompanyTpe.putExtra("options", (Serializable) InformationUtil.companyTypeOptions);
                startActivityForResult(intentToCompanyTpe, 7);
                break;
            case R.id.position_name_rl://职位名称
                Intent intentToPositionName = new Intent(context, InformationEdittextActivity.class);
                intentToPositionName.putExtra("content", positionNameView.getText());
                intentToPositionName.putExtra("requestCode", 548);
                startActivityForResult(intentToPositionName, 548);
                break;
            // CityActivity receives the company name text as content; request 30 returns the
            // chosen city together with its first-level city.
            case R.id.company_city_rl://公司城市
                Intent companyCityIntent = new Intent(context, CityActivity.class);
                companyCityIntent.putExtra("content", companyNameView.getText());
                companyCityIntent.putExtra("requestCode", 30);
                startActivityForResult(companyCityIntent, 30);
                break;
            // The editor is seeded from the companyAddress field, which is what the request 31
            // handler updates alongside the view.
            case R.id.company_address_rl://公司地址
                Intent intentToCompanyAddres = new Intent(context, InformationEdittextActivity.class);
                intentToCompanyAddres.putExtra("content", companyAddress);
                intentToCompanyAddres.putExtra("requestCode", 31);
                startActivityForResult(intentToCompanyAddres, 31);
                break;

            case R.id.life_address_rl://生活地址
                Intent intentToLifeAddress = new Intent(context, InformationEdittextActivity.class);
                intentToLifeAddress.putExtra("content", lifeAddress);
                intentToLifeAddress.putExtra("requestCode", 549);
                startActivityForResult(intentToLifeAddress, 549);
                break;

            case R.id.dormroom_address_rl://住宿/学校地址
                Intent intentToDormAddress = new Intent(context, InformationEdittextActivity.class);
                intentToDormAddress.putExtra("content", dormAddressView.getText());
                intentToDormAddress.putExtra("requestCode", 545);
                startActivityForResult(intentToDormAddress, 545);
                break;
            // Shows the year/month picker and sets its lists on every tap; the choice arrives in
            // onOptionsSelect.
            case R.id.graduation_rl://毕业年月
                pickerView.show();
                pickerView.setTitle("毕业年月");
                pickerView.setPicker(yearOptions, monthOptions, null, false);
                pickerView.setCancelable(false);
                break;
            // Entry date: never later than now, and for type 1 also no earlier than 2011; the
            // chosen date is stored as text and converted to a timestamp at submission.
            case R.id.entry_time_rl:
                Calendar cl = Calendar.getInstance();
                int cYear = cl.get(Calendar.YEAR);
                int cMonth = cl.get(Calendar.MONTH);
                int cDay = cl.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog cDatePicker = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                        String dete = null;

                        // Same month zero-padding as the id expiry picker, with the day left
                        // unpadded.
                        if (i1 < 9) {
                            dete = i + "-0" + (i1 + 1) + "-" + i2;
                        } else {
                            dete = i + "-" + (i1 + 1) + "-" + i2;
                        }

                        Toast.makeText(context, dete, Toast.LENGTH_SHORT).show();
                        entryTimeView.setText(dete);
                    }
                }, cYear, cMonth, cDay);
                cDatePicker.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
                // With no identity type chosen yet, no lower bound is set either.
                if (identityType != null) {
                    if (identityType.getKey() == 1) {
                        // For students the earliest entry date is the start of 1 January 2011.
                        // Other types get no lower bound.
                        Calendar instance1 = Calendar.getInstance();
                        instance1.set(2011, Calendar.JANUARY, 1, 0, 0, 0);
                        instance1.set(Calendar.MILLISECOND, 0);
                        cDatePicker.getDatePicker().setMinDate(instance1.getTimeInMillis());
                        Log.e("=====", instance1.getTimeInMillis() + "");
                    }
                }
                cDatePicker.show();
                break;

            case R.id.work_years_rl:
                Intent workYearsIntent = new Intent(context, InformationEdittextActivity.class);
                workYearsIntent.putExtra("content", workYearsView.getText().toString().trim());
                workYearsIntent.putExtra("requestCode", 46);
                startActivityForResult(workYearsIntent, 46);
                break;
            case R.id.house_rl:
                Intent houseIntent = new Intent(context, InformationSingleSelectedActivity.class);
                houseIntent.putExtra("content", houseView.getText());
                houseIntent.putExtra("options", (Serializable) InformationUtil.houseTypeOptions);
                houseIntent.putExtra("requestCode", 15);
                startActivityForResult(houseIntent, 15);
                break;
            case R.id.marital_status_rl:
                Intent maritalIntent = new Intent(context, InformationSingleSelectedActivity.class);
                maritalIntent.putExtra("content", maritalStatusView.getText());
                maritalIntent.putExtra("options", (Serializable) InformationUtil.marriageOptions);
                maritalIntent.putExtra("requestCode", 21);
                startActivityForResult(maritalIntent, 21);
                break;
            case R.id.without_children_rl:
                Intent withoutChildrenIntent = new Intent(context, InformationSingleSelectedActivity.class);
                withoutChildrenIntent.putExtra("content", withoutChildrenView.getText());
                withoutChildrenIntent.putExtra("options", (Serializable) InformationUtil.childStatusOptions);
                withoutChildrenIntent.putExtra("requestCode", 22);
                startActivityForResult(withoutChildrenIntent, 22);
                break;
            case R.id.social_security_rl:
                Intent socialSecurityIntent = new Intent(context, InformationSingleSelectedActivity.class);
                socialSecurityIntent.putExtra("content", socialSecurityView.getText());
                socialSecurityIntent.putExtra("options", (Serializable) InformationUtil.securityTypes);
                socialSecurityIntent.putExtra("requestCode", 546);
                startActivityForResult(socialSecurityIntent, 546);
                break;

            case R.id.provident_fund_rl:
                Intent providentFundIntent = new Intent(context, InformationSingleSelectedActivity.class);
                providentFundIntent.putExtra("content", providentFundView.getText());
                providentFundIntent.putExtra("options", (Serializable) InformationUtil.fundTypes);
                providentFundIntent.putExtra("requestCode", 547);
                startActivityForResult(providentFundIntent, 547);
                break;

            // Front tile: pictureType 0, later uploaded with ut 2. The dialog offers album
            // (request 1) or camera (request 0).
            case R.id.identity_front_picture_iv://身份证正面相机,点击
                pictureType = 0;
                showPhotoPicker(context, false);
                break;
            // Back tile: pictureType 1, uploaded with ut 3.
            case R.id.identity_back_picture_iv://身份证反面相机,点击
                pictureType = 1;
                showPhotoPicker(context, false);
                break;
            // The live photo skips the album choice and opens the camera directly; pictureType 2
            // maps to ut 4.
            case R.id.oneself_live_iv://拍摄生活照
                pictureType = 2;
                openCamera(context);
                break;
            // Closes the form without saving; edits made on this screen are not written to
            // preferences.
            case R.id.title_back_iv:
                finish();
                break;
        }
    }

    /**
     * Fills the graduation picker lists: one shared month list of 01 to 12 and 35 years from the
     * current year, e.g. 2024 yields 2024 to 2058. It appends rather than resets, so a second call
     * would duplicate every entry.
     */
    private void initDateOptions() {
        monthList.add("01");
        monthList.add("02");
        monthList.add("03");
        monthList.add("04");
        monthList.add("05");
        monthList.add("06");
        monthList.add("07");
        monthList.add("08");
        monthList.add("09");
        monthList.add("10");
        monthList.add("11");
        monthList.add("12");
        monthOptions.add(monthList);

        Calendar c1 = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1; both values are kept as strings.
        defaultYear = currentYear = c1.get(Calendar.YEAR) + "";
        defaultMonth = currentMonth = (c1.get(Calendar.MONTH) + 1) + "";
        Integer.parseInt(defaultYear);
        for (int i = 0; i < 35; i++) {
            yearOptions.add(Integer.parseInt(defaultYear) + i + "");
        }
    }

    /**
     * 弹出选择图片来源（相册/拍照）的对话框
     */
    public void showPhotoPicker(Context context, boolean isForHeadpic) {
        CharSequence[] items = {"相册", "拍照"};
        AlertDialog picDialog = new AlertDialog.Builder(context)
                .setTitle("选择图片")
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 0 opens the system picker for any image, returning under request 1;
                        // item 1 goes to the camera, returning under request 0.
                        if (which == 0) {// 相册
                            Intent i = new Intent(Intent.ACTION_PICK);
                            i.setType("image/*");
                            startActivityForResult(i, 1);
                        } else {
                            try {
                                // On Android 6.0 and later the camera permission is checked first
                                // and a toast is shown when it is missing; earlier releases go
                                // straight to openCamera, which checks the permission again
                                // itself.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    if (PermissionChecker.checkSelfPermission(GeiNiHuaActivity.this.context, Manifest.permission.CAMERA) == PermissionChecker.PERMISSION_GRANTED) {
                                        openCamera(GeiNiHuaActivity.this.context);
                                    } else {
                                        showToast("启动相机失败，请检查设备并开放权限！");
                                    }

                                } else {
                                    openCamera(GeiNiHuaActivity.this.context);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).create();
        picDialog.show();
        Log.e("PictureInfoActivity已选择", "－－－－－－－－－－－－－－");
    }


    /**
     * Launches the system camera to write a full-size JPEG into a new file under storageDir, with
     * the result arriving under request 0. It needs the camera permission and mounted external
     * storage; otherwise no camera is started.
     */
    private void openCamera(Context context) {
        if (PermissionChecker.checkSelfPermission(context, Manifest.permission.CAMERA) == PermissionChecker.PERMISSION_GRANTED) {
            String sdCardState = Environment.getExternalStorageState();
            if (sdCardState.equals(Environment.MEDIA_MOUNTED)) {

                String state = Environment.getExternalStorageState();
                if (!state.equals(Environment.MEDIA_MOUNTED)) {
                    Toast.makeText(context, "未检测到内存卡", 0);
                } else {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    File sdDir = new File(storageDir);
                    sdDir.mkdirs();
                    // A millisecond timestamp in the name keeps successive shots apart, e.g. IMG
                    // followed by the current millis and .jpg; the path is kept in a field for the
                    // request 0 handler.
                    cameraPhotoPath = storageDir + "/" + "IMG" + System.currentTimeMillis() + ".jpg";
                    intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraPhotoPath)));
                    startActivityForResult(intent, 0);
                }
            } else {
                Toast.makeText(context, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
            }

        } else {
            showToast("启动相机失败，请检查设备并开放权限！");
        }
    }

    /**
     * Handles request 11 results: takes the small bitmap returned under data, writes it at JPEG
     * quality 100 to a new timestamped file, points picturePath at it and shows it in the tile
     * chosen by pictureType. It does not upload; the camera photo was already uploaded before
     * cropping began.
     */
    private void saveCroppedPicture(Intent intent) {
        FileOutputStream fout = null;

        Bundle extras = intent.getExtras();
        if (null != extras) {
            // cropImage asks for return-data, so the cropped image arrives inline as a Parcelable
            // bitmap rather than as a file.
            Bitmap bitmap = extras.getParcelable("data");

            saveDir = new File(storageDir);
            saveDir.mkdirs();
            picturePath = storageDir + "/" + System.currentTimeMillis() + ".jpg";
            try {
                fout = new FileOutputStream(picturePath);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
                switch (pictureType) {
                    case 0:
                        frontPictureView.setScaleType(ImageView.ScaleType.FIT_XY);
                        frontPictureView.setImageBitmap(bitmap);
                        break;
                    case 1:
                        backPictureView.setScaleType(ImageView.ScaleType.FIT_XY);
                        backPictureView.setImageBitmap(bitmap);
                        break;
                    case 2:
                        livePictureView.setScaleType(ImageView.ScaleType.FIT_XY);
                        livePictureView.setImageBitmap(bitmap);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The stream is flushed and closed in finally; when opening failed, fout is null
                // and the resulting exception is caught and printed here.
                try {
                    fout.flush();
                    fout.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Starts the system crop action on the given image as a 1:1 square of 150x150 pixels,
     * returning the bitmap inline under request 11, which saveCroppedPicture handles.
     */
    public void cropImage(Uri uri) {
        Log.e("PictureInfoActivity小米5", "开始裁减");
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
        startActivityForResult(intent, 11);
    }

    /**
     * Same crop request with a caller-chosen output size and request code, JPEG output and face
     * detection off; the request 2 handler uses it for a 500x500 crop returned under request 3.
     */
    public void cropImageWithSize(Uri uri, int outputX, int outputY, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("outputFormat", "JPEG");// 图片格式
        intent.putExtra("noFaceDetection", true);// 不进行人脸识别
        intent.putExtra("return-data", true);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Uploads the file at picturePath as form data with fields ut (2 front, 3 back, 4 live, 5 from
     * the request 3 handler) and upfile, behind a modal loading dialog. The URL carries a
     * signature built from the current time and the stored key. On rs_code 1000 the returned
     * img_url goes into the matching field and into userObject, which is then saved as the cached
     * user.
     */
    private void uploadPicture(final int ut) {

        LoadingDialog.showWithMessage(context, "图片上传...", false);
        // Signature: seconds since the epoch concatenated with the key, MD5-hashed, keeping
        // characters 8 to 23 of the digest string (16 characters). The same seconds value is sent
        // as auth_tms along with device id and uid; if hashing fails, authkey stays empty.
        long authTms = System.currentTimeMillis() / 1000;
        String authTmks = NetConstantParams.getKey(context);
        String authTs = authTms + authTmks;
        String authDis = NetConstantParams.getDid(context);
        String authkey = "";
        try {
            authkey = MD5Util.md5(authTs).substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        final String upload_image_url = NetConstantParams.uploadMediaUrl + authkey
                + "&auth_tms=" + authTms + "&auth_did=" + authDis + "&auth_uid="
                + NetConstantParams.getUid(context);
        System.out.println("PictureInfoActivity-upload_image_url:"
                + upload_image_url);
        try {
            RequestParams params = new RequestParams();
            // A missing file throws FileNotFoundException here, which the catch below handles by
            // dismissing the dialog and showing a toast.
            params.put("ut", ut);
            params.put("upfile", new File(picturePath));
            // The callbacks run after the request completes; both dismiss the loading dialog
            // before doing anything else.
            RequestClient.request(upload_image_url, params, new NetCallBack() {
                @Override
                public void onResponse(String response) {
                    LoadingDialog.dismiss();
                    Log.e("success", response.toString());
                    try {
                        JSONObject object = new JSONObject(response);
                        int code = object.optInt("rs_code");
                        String msg = object.optString("rs_msg");
                        JSONObject details = object.optJSONObject("details");
                        if (code == 1000) {
                            // The two branches differ only in creating userObject when nothing was
                            // cached, in which case the saved record holds just the photo URLs
                            // uploaded so far.
                            if (userObject != null) {
                                if (ut == 2) {
                                    identityFrontUrl = details.optString("img_url");
                                    userObject.put("iden_correct_side", identityFrontUrl);
                                    Log.e("iden_correct_side", identityFrontUrl);
                                } else if (ut == 3) {
                                    identityBackUrl = details.optString("img_url");
                                    userObject.put("iden_opposite_side", identityBackUrl);
                                    Log.e("iden_opposite_side", identityBackUrl);
                                } else if (ut == 4) {
                                    identitySceneUrl = details.optString("img_url");
                                    userObject.put("iden_scene", identitySceneUrl);
                                    Log.e("iden_scene", identitySceneUrl);
                                }
                            } else {
                                userObject = new JSONObject();
                                if (ut == 2) {
                                    identityFrontUrl = details.optString("img_url");
                                    userObject.put("iden_correct_side", identityFrontUrl);
                                    Log.e("iden_correct_side", identityFrontUrl);
                                } else if (ut == 3) {
                                    identityBackUrl = details.optString("img_url");
                                    userObject.put("iden_opposite_side", identityBackUrl);
                                    Log.e("iden_opposite_side", identityBackUrl);
                                } else if (ut == 4) {
                                    identitySceneUrl = details.optString("img_url");
                                    userObject.put("iden_scene", identitySceneUrl);
                                    Log.e("iden_scene", identitySceneUrl);
                                }
                            }

                            // Same package-to-file mapping as initData, so the upload writes to
                            // the store that fillData reads.
                            switch (context.getPackageName()) {
                                case "com.ixtetix.flashloan":
                                    preferences = context.getSharedPreferences("ShanDaiUser", MODE_PRIVATE);
                                    break;
                                case "com.ixtetix.flashloanpre":
                                    preferences = context.getSharedPreferences("ShanDaiUserPre", MODE_PRIVATE);
                                    break;
                                case "com.ixtetix.flashloanhdk":
                                    preferences = context.getSharedPreferences("ShanDaiUserHDK", MODE_PRIVATE);
                                    break;
                                case "com.ixtetix.flashloanljq":
                                    preferences = context.getSharedPreferences("ShanDaiUserLJQ", MODE_PRIVATE);
                                    break;
                                default:
                                    preferences = context.getSharedPreferences("ShanDaiUser", MODE_PRIVATE);
                                    break;
                            }

                            SharedPreferences.Editor editor = preferences.edit();
                            Gson gson = new Gson();
                            // Serialising the JSONObject through Gson nests its entries under
                            // nameValuePairs, the shape fillData reads back. The local userJson
                            // shadows the field, so the field keeps its old value until the
                            // activity is recreated.
                            String userJson = gson.toJson(userObject);
                            editor.putString("User", userJson);
                            Log.e("userjsooooon", userJson);
                            editor.commit();
                        } else {
                            // A non-success code shows the server message and the failure image on
                            // the tile for this ut.
                            showUploadFailed(ut, msg);
                        }

                    } catch (JSONException e) {
                        System.out.println("Exception:" + e.getMessage());
                    }
                }

                @Override
                public void onError(Throwable error) {
                    LoadingDialog.dismiss();
                    Log.e("exception", error.toString());
                    showUploadFailed(ut, "图片上传失败，请重试");
                }
            });

        } catch (FileNotFoundException e) {
            // Reached when the upload file cannot be opened; nothing was sent, so the tile and URL
            // field stay as they were.
            e.printStackTrace();
            LoadingDialog.dismiss();
            Toast.makeText(context, "图片上传失败，请重试", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Toasts msg and replaces the tile for ut 2, 3 or 4 with the failure image; other ut values
     * only toast. The stored URL field keeps its previous value, so an earlier successful photo is
     * still submitted.
     */
    private void showUploadFailed(int ut, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
        if (ut == 2) {
            frontPictureView.setImageResource(R.mipmap.add_photo_fail);
        } else if (ut == 3) {
            backPictureView.setImageResource(R.mipmap.add_photo_fail);
        } else if (ut == 4) {
            livePictureView.setImageResource(R.mipmap.add_photo_fail);
        }
    }


    /**
     * Builds the form map, applies per-type amount and term limits, refuses to send if any value
     * is empty, then posts the map encrypted with the stored key. uid and xd_id are always
     * included; everything else depends on identityType. On success it refreshes the cached user,
     * decrypts the response details to get a URL and opens GeiNiHuaH5Activity with the launch
     * extras.
     */
    private void submitApplication() {

        ProgressDialog progressDialog = new ProgressDialog(context);

        JSONArray array = new JSONArray();
        long authTms = System.currentTimeMillis() / 1000;
        final String authTmsKey = NetConstantParams.getKey(context);
        String authTs = authTms + authTmsKey;
        String authDis = NetConstantParams.getDid(context);
        String authkey = "";
        try {
            // Same signature scheme as uploadPicture, but auth_uid comes from the uid field rather
            // than NetConstantParams.
            authkey = MD5Util.md5(authTs).substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        array.put(xdId);
        String loan_submit_url = NetConstantParams.LOAN_SUBMIT_URL + authkey
                + "&auth_tms=" + authTms + "&auth_did=" + authDis + "&auth_uid="
                + uid;

        final Map<String, String> keyValueList = new HashMap<>();
        keyValueList.put("uid", "" + uid);
        keyValueList.put("xd_id", xdId + "");
        // Without an identity type only type is added, as an empty string, so the completeness
        // check below always stops the submission.
        if (identityType != null) {
            int identityTypeCode = identityType.getKey();
            Log.e("身份类型", "" + identityTypeCode);
            keyValueList.put("type", identityTypeCode + "");
            // loanAmount and loanMonths are set only by the 540 and 541 result handlers, so a form
            // restored from the cache still needs both entered on this screen before it can be
            // submitted.
            keyValueList.put("money", loanAmount == null ? "" : loanAmount);
            keyValueList.put("month", loanMonths == null ? "" : loanMonths);

            keyValueList.put("username", nameView.getText() + "");
            keyValueList.put("iden_card", idCard == null ? "" : idCard);
            Log.e("iden_outdate", TimestampUtils.dateToTimestamp(idValidView.getText().toString().trim()));
            // The expiry text is turned back into a timestamp with dateToTimestamp and
            // concatenated into a string for the map.
            keyValueList.put("iden_outdate", TimestampUtils.dateToTimestamp(idValidView.getText().toString().trim()) + "");
            keyValueList.put("qq", qqView.getText().toString() + "");
            // Photo URLs come from the cache or from successful uploads; an empty one blocks
            // submission.
            keyValueList.put("iden_correct_side", "" + identityFrontUrl);
            keyValueList.put("iden_opposite_side", "" + identityBackUrl);
            keyValueList.put("iden_scene", "" + identitySceneUrl);

            // Student limits: a term outside 1 to 9 months or an amount outside 500 to 3000 aborts
            // with a toast, e.g. 10 months or 3500. Empty values skip these checks and are caught
            // by the completeness loop instead.
            if (identityTypeCode == 1) {

                //学生
                //只有学生类型传递相应的值

                if (!TextUtils.isEmpty(loanMonths) &&
                        (Integer.parseInt(loanMonths) > 9 || Integer.parseInt(loanMonths) < 1)) {
                    showToast("学生贷款期限1-9个月，请重新输入");
                    return;
                }
                if (!TextUtils.isEmpty(loanAmount) &&
                        (Integer.parseInt(loanAmount) > 3000 || Integer.parseInt(loanAmount) < 500)) {
                    showToast("学生贷款范围500-3000，请重新输入");
                    return;
                }

                // For students the school name is read from the company name view, and the dorm
                // address is sent under the shared key address.
                keyValueList.put("school_name", companyNameView.getText().toString() + "");//学校名称

                keyValueList.put("address", dormAddressView.getText() + "");//住宿/学校地址
                //城市id

                if (selectedCity != null) {
                    keyValueList.put("gsd_zone_id", selectedCity.getZone_id() + "");
                } else {
                    keyValueList.put("gsd_zone_id", "");
                }

                keyValueList.put("graduation_time", graduationView.getText().toString() + "");
            } else if (identityTypeCode == 2 || identityTypeCode == 3) {


                // Limits for types 2 and 3: term 1 to 12 months and amount 500 to 10000, e.g. 12
                // months with 10000 passes while 13 months fails.
                if (!TextUtils.isEmpty(loanMonths) &&
                        (Integer.parseInt(loanMonths) > 12 || Integer.parseInt(loanMonths) < 1)) {
                    showToast("成人贷款期限1-12个月，请重新输入");
                    return;
                }
                if (!TextUtils.isEmpty(loanAmount) &&
                        (Integer.parseInt(loanAmount) > 10000 || Integer.parseInt(loanAmount) < 500)) {
                    showToast("成为贷款范围500-10000，请重新输入");
                    return;
                }

                // Names and phone come from view text and addresses from their fields; work_income
                // is the displayed text with its suffix, while salary_bank_public below strips it.
                keyValueList.put("company_name", companyNameView.getText().toString() + "");//公司信息-名称
                keyValueList.put("position_name", positionNameView.getText().toString() + "");//职位名称
                keyValueList.put("company_address", companyAddress);//公司地址
                keyValueList.put("address", lifeAddress);//生活地址
                keyValueList.put("company_tel", companyPhoneView.getText().toString().trim());//公司电话
                keyValueList.put("work_income", workIncomeView.getText().toString().trim());
                keyValueList.put("work_experience", workYearsView.getText().toString().trim());
                Log.e("to_company_time", TimestampUtils.dateToTimestamp(entryTimeView.getText().toString().trim()));
                // The entry date text is converted with dateToTimestamp and put into the map as
                // returned.
                keyValueList.put("to_company_time", TimestampUtils.dateToTimestamp(entryTimeView.getText().toString().trim()));

                workIncome = workIncomeView.getText().toString().trim();
                // Income of three characters or fewer, including an empty view, sends an empty
                // salary and blocks submission; otherwise the 元／月 suffix is dropped, e.g. 8000元／月
                // sends 8000.
                if (workIncome.equals("") || workIncome.length() <= 3) {
                    keyValueList.put("salary_bank_public", "");
                } else {
                    keyValueList.put("salary_bank_public", workIncome.substring(0, workIncome.length() - 3));
                }
                // Each unset Option sends an empty string, which the completeness loop rejects, so
                // every option row must be chosen for types 2 and 3.
                if (socialSecurity != null) {
                    keyValueList.put("is_security", socialSecurity.getKey() + "");//社保
                } else {
                    keyValueList.put("is_security", "");//社保

                }
                if (providentFund != null) {
                    keyValueList.put("is_fund", providentFund.getKey() + "");//公积金
                } else {
                    keyValueList.put("is_fund", "");

                }
                if (education != null) {
                    keyValueList.put("education", education.getKey() + "");//学历
                } else {
                    keyValueList.put("education", "");

                }
                if (house != null) {
                    keyValueList.put("house_type", house.getKey() + "");//房产
                } else {
                    keyValueList.put("house_type", "");

                }
                if (maritalStatus != null) {
                    keyValueList.put("marriage", maritalStatus.getKey() + "");//婚姻状况
                } else {
                    keyValueList.put("marriage", "");

                }

                if (childStatus != null) {
                    keyValueList.put("child_status", childStatus.getKey() + "");//有无孩子
                } else {
                    keyValueList.put("child_status", "");

                }
                if (companyType != null) {
                    keyValueList.put("company_type", companyType.getKey() + "");//公司类型
                } else {
                    keyValueList.put("company_type", "");

                }

                //城市id
                if (selectedCity != null) {
                    keyValueList.put("gsd_zone_id", selectedCity.getZone_id() + "");
                } else {
                    keyValueList.put("gsd_zone_id", "");
                }
            }
        } else {
            keyValueList.put("type", "");
        }


        // 有未填写的项则提示并中止提交
        for (Map.Entry<String, String> entry : keyValueList.entrySet()) {
            // The first null or empty value found aborts with one toast and a log of its key;
            // HashMap iteration order decides which key is reported.
            if (entry.getValue() == null || entry.getValue().equals("")) {
                Log.e("此项为空＝", entry.getKey());
                Toast.makeText(context, "请完整填写信息！", Toast.LENGTH_LONG).show();
                return;
            }

        }

        // rs_code 1000 means the application was accepted; any other code toasts rs_msg and stays
        // on the form.
        PostRequest<String> request = new PostRequest<String>(loan_submit_url, String.class, new OnVolleyResponseListener<String>() {
            @Override
            public void onError(VolleyError e) {
                LoadingDialog.dismiss();
                Toast.makeText(context, "提交失败，请检查网络后重试", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(String s) {
                LoadingDialog.dismiss();
                try {
                    JSONObject object = new JSONObject(s);
                    int code = object.optInt("rs_code");
                    String msg = object.optString("rs_msg");
                    String details = object.optString("details");
                    if (code == 1000) {
                        //提交成功
                        Toast.makeText(context, "已成功提交贷款申请！", Toast.LENGTH_LONG).show();

                        //提交成功重新请求接口，刷新用户信息
                        fetchIdentityInfo();

                        // details is decrypted with the same key used to encrypt the parameters
                        // and parsed as JSON holding url; the fetchIdentityInfo call just above
                        // runs independently of this navigation.
                        String keyJson = AESUtil.getInstance().decrypt(authTmsKey, details);
                        Log.e("给你花H5", keyJson);
                        JSONObject keyObject = new JSONObject(keyJson);
                        url = keyObject.optString("url");
                        // The launch extras are passed through unchanged, together with the
                        // decrypted url.
                        Intent intent = new Intent(context, GeiNiHuaH5Activity.class);
                        intent.putExtra("title", title);
                        intent.putExtra("uid", uid);
                        intent.putExtra("xd_id", xdId);
                        intent.putExtra("url", url);
                        intent.putExtra("make_order", makeOrder);
                        intent.putExtra("id", itemId);
                        startActivity(intent);
                    } else {
                        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // A 100000 ms timeout with zero retries and no backoff, so the submission gets one long
        // attempt and is never re-sent by the retry policy.
        request.setRetryPolicy(new DefaultRetryPolicy(100000, 0, 0f));
        // The raw response string is delivered and parsed by hand in onSuccess.
        request.setAutoParse(false);
        // The form map is encrypted with the stored key before being attached to the request.
        request.putEncryptedParams(authTmsKey, keyValueList);
        // The modal loading dialog appears only once validation has passed; both callbacks dismiss
        // it.
        LoadingDialog.show(context, false);
        VolleyManager.addRequest(request, null);
    }


    /**
     * Only RESULT_OK (-1) results are handled; a cancelled editor leaves every field unchanged.
     * Text editors return a string extra named result, single-choice screens return a Serializable
     * Option under result, and the photo flows chain camera, gallery and crop requests into
     * uploadPicture.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (-1 == resultCode) {
            String result;
            Log.i("返回数据", "");
            Bitmap bitmap;
            ContentResolver resolver = context.getContentResolver();
            Uri mImageCaptureUri;
            Bitmap mBitmap;
            switch (requestCode) {
                // Work years are kept as the raw string; submission reads the view text.
                case 46://工作年限
                    workYearsInput = data.getExtras().getString("result");
                    workYearsView.setText(workYearsInput + "");
                    break;
                case 38:
                    String companyPhoneStr = data.getExtras().getString("result");
                    companyPhoneView.setText(companyPhoneStr);
                    break;
                // Changing identity type first hides every type-specific row, then reveals the set
                // for the new type and refills it from the cached record when there is one, so
                // rows from the previous type never stay visible.
                case 6://身份类型
                    identityType = (Option) data.getSerializableExtra("result");
                    identityTypeView.setText(identityType.getName());
                    hideSections();
                    try {
                        int identityTypeCode = identityType.getKey();
                        if (identityTypeCode == 1) {//学生
                            maritalStatusLayout.setVisibility(View.GONE);
                            educationLayout.setVisibility(View.GONE);
                            houseLayout.setVisibility(View.GONE);
                            providentFundLayout.setVisibility(View.GONE);
                            socialSecurityLayout.setVisibility(View.GONE);
                            workIncomeLayout.setVisibility(View.GONE);
                            entryTimeLayout.setVisibility(View.GONE);
                            withoutChildrenLayout.setVisibility(View.GONE);
                            lifeAddressLayout.setVisibility(View.GONE);
                            graduationLayout.setVisibility(View.VISIBLE);
                            dormAddressLayout.setVisibility(View.VISIBLE);
                            companyCityLayout.setVisibility(View.VISIBLE);
                            companyNameLayout.setVisibility(View.VISIBLE);
                            companyNameLabelView.setText("学校名称");
                            // Uses the userJson read in initData, so photo URLs saved by uploads
                            // during this visit are not seen here.
                            if (!TextUtils.isEmpty(userJson)) {

                                // This local userObject shadows the field, which is left
                                // unchanged.
                                JSONObject userObject = new JSONObject(userJson).optJSONObject("nameValuePairs");
                                companyNameView.setText(userObject.optString("school_name"));
                                graduationView.setText(userObject.optString("graduation_time"));
                                dormAddressView.setText(userObject.optString("dorm_address"));

                                int city_id = userObject.optInt("gsd_zone_id");
                                Gson gson = new Gson();
                                try {
                                    JSONObject object = new JSONObject(CityActivity.readCityJson(context));
                                    int rsCode = object.optInt("rs_code");
                                    String rsMessage = object.optString("rs_msg");
                                    JSONObject details = object.optJSONObject("details");
                                    List<CityBean> cityBeen = null;
                                    cityBeen = gson.fromJson(details.optJSONArray("all").toString(), new TypeToken<List<CityBean>>() {
                                    }.getType());
                                    String keyStr = city_id + "";
                                    if (!TextUtils.isEmpty(keyStr)) {
                                        if (city_id != 0) {
                                            //遍历省级属地
                                            for (int i = 0; i < cityBeen.size(); i++) {
                                                //匹配市级中的id
                                                if (String.valueOf(cityBeen.get(i).getZone_id()).substring(0, 4).equals(String.valueOf(city_id).substring(0, 4))) {
                                                    List<CityBean> subs = cityBeen.get(i).getSubs();
                                                    if (subs.size() == 0) {
                                                        selectedCity = cityBeen.get(i);
                                                        companyCityView.setText(selectedCity.getZone_name());
                                                    } else {
                                                        for (int j = 0; j < subs.size(); j++) {
                                                            if (String.valueOf(subs.get(j).getZone_id()).equals(String.valueOf(city_id))) {
                                                                //设置选中城市bean
                                                                selectedCity = subs.get(j);
                                                                companyCityView.setText(cityBeen.get(i).getZone_name() + "-" + selectedCity.getZone_name());
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // No cache: only the school label is set and the name cleared;
                                // other values already entered remain.
                                companyNameLabelView.setText("学校名称");
                                companyNameView.setText("");
                            }
                        } else if (identityTypeCode == 2 || identityTypeCode == 3) {
                            // With a cache, the rows are shown and company fields, work years,
                            // phone, entry time, city and addresses are refilled; house, marriage,
                            // education, children and benefit choices keep their current values.
                            if (!TextUtils.isEmpty(userJson)) {
                                JSONObject userObject = new JSONObject(userJson).optJSONObject("nameValuePairs");
                                graduationLayout.setVisibility(View.GONE);

                                withoutChildrenLayout.setVisibility(View.VISIBLE);
                                maritalStatusLayout.setVisibility(View.VISIBLE);
                                educationLayout.setVisibility(View.VISIBLE);
                                houseLayout.setVisibility(View.VISIBLE);
                                providentFundLayout.setVisibility(View.VISIBLE);
                                socialSecurityLayout.setVisibility(View.VISIBLE);
                                workIncomeLayout.setVisibility(View.VISIBLE);
                                workYearsLayout.setVisibility(View.VISIBLE);
                                entryTimeLayout.setVisibility(View.VISIBLE);
                                companyCityLayout.setVisibility(View.VISIBLE);

                                companyNameLayout.setVisibility(View.VISIBLE);
                                companyTypeLayout.setVisibility(View.VISIBLE);
                                lifeAddressLayout.setVisibility(View.VISIBLE);
                                companyPhoneLayout.setVisibility(View.VISIBLE);
                                positionNameLayout.setVisibility(View.VISIBLE);
                                companyAddressLayout.setVisibility(View.VISIBLE);
                                //公司信息--名称
                                companyNameLabelView.setText("公司名称");
                                companyNameView.setText(userObject.optString("company_name"));

                                String companyTypeStr = userObject.optString("company_type", "");
                                if (!companyTypeStr.equals("") && !companyTypeStr.equals("0")) {
                                    List<Option> options = InformationUtil.companyTypeOptions;
                                    for (int i = 0; i < options.size(); i++) {
                                        if (Integer.valueOf(companyTypeStr) == options.get(i).getKey()) {
                                            companyTypeView.setText(options.get(i).getName());
                                            companyType = options.get(i);
                                        }
                                    }
                                }
// 工作年限
                                workYearsView.setText(userObject.optInt("work_experience") + "");
                                // 公司电话
                                companyPhoneView.setText(userObject.optString("company_tel"));

//入职时间
                                entryTimeView.setText(userObject.optInt("to_company_time", 0) == 0 ? "" : TimestampUtils.formatDate(userObject.optInt("to_company_time", 0)) + "");
                                int city_id = userObject.optInt("gsd_zone_id");
                                Log.e(TAG, city_id + "---city_id");
                                Gson gson = new Gson();
                                try {
                                    JSONObject object = new JSONObject(CityActivity.readCityJson(context));
                                    int rsCode = object.optInt("rs_code");
                                    String rsMessage = object.optString("rs_msg");
                                    JSONObject details = object.optJSONObject("details");
                                    List<CityBean> cityBeen = null;
                                    cityBeen = gson.fromJson(details.optJSONArray("all").toString(), new TypeToken<List<CityBean>>() {
                                    }.getType());
                                    String keyStr = city_id + "";
                                    if (!TextUtils.isEmpty(keyStr)) {
                                        if (city_id != 0) {
                                            //遍历省级属地
                                            for (int i = 0; i < cityBeen.size(); i++) {
                                                //匹配市级中的id
                                                if (String.valueOf(cityBeen.get(i).getZone_id()).substring(0, 4).equals(String.valueOf(city_id).substring(0, 4))) {
                                                    Log.e(TAG, cityBeen.get(i).getZone_id() + "---" + String.valueOf(city_id).substring(0, 4));
                                                    List<CityBean> subs = cityBeen.get(i).getSubs();
                                                    if (subs.size() == 0) {
                                                        selectedCity = cityBeen.get(i);
                                                        companyCityView.setText(selectedCity.getZone_name());
                                                    } else {
                                                        for (int j = 0; j < subs.size(); j++) {
                                                            if (String.valueOf(subs.get(j).getZone_id()).equals(String.valueOf(city_id))) {
                                                                //设置选中城市bean
                                                                selectedCity = subs.get(j);
                                                                companyCityView.setText(cityBeen.get(i).getZone_name() + "-" + selectedCity.getZone_name());
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                lifeAddress = userObject.optString("address");
                                lifeAddressView.setText(lifeAddress);
                                companyAddress = userObject.optString("company_address");
                                companyAddressView.setText(companyAddress);
                                positionName = userObject.optString("position_name");
                                positionNameView.setText(positionName);
                            } else {

                                // Without a cache the work rows are only made visible; values
                                // already entered remain.
                                maritalStatusLayout.setVisibility(View.VISIBLE);
                                educationLayout.setVisibility(View.VISIBLE);
                                houseLayout.setVisibility(View.VISIBLE);
                                providentFundLayout.setVisibility(View.VISIBLE);
                                socialSecurityLayout.setVisibility(View.VISIBLE);
                                workIncomeLayout.setVisibility(View.VISIBLE);
                                workYearsLayout.setVisibility(View.VISIBLE);
                                withoutChildrenLayout.setVisibility(View.VISIBLE);
                                entryTimeLayout.setVisibility(View.VISIBLE);
                                lifeAddressLayout.setVisibility(View.VISIBLE);
                                companyCityLayout.setVisibility(View.VISIBLE);

                                companyNameLayout.setVisibility(View.VISIBLE);
                                companyTypeLayout.setVisibility(View.VISIBLE);
                                companyPhoneLayout.setVisibility(View.VISIBLE);
                                positionNameLayout.setVisibility(View.VISIBLE);
                                companyAddressLayout.setVisibility(View.VISIBLE);
                                //公司信息--名称
                                companyNameLabelView.setText("公司名称");
                            }
                        } else {
                            // Any other key leaves the form with all type-specific rows hidden.
                            hideSections();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 7://公司类型
                    companyType = (Option) data.getSerializableExtra("result");
                    companyTypeView.setText(companyType.getName());
                    break;
                case 8://选中公司名称
                    result = data.getExtras().getString("result");
                    companyNameView.setText(result);
                    break;
                // The amount is kept without suffix in loanAmount and shown with 元, and the term
                // below likewise with 月; the row click handlers strip that one character again.
                case 540://申请贷款金额
                    loanAmount = data.getExtras().getString("result");
                    loanAmountView.setText(loanAmount + "元");
                    break;
                case 541://贷款期限
                    loanMonths = data.getExtras().getString("result");
                    loanDeadlineView.setText(loanMonths + "月");
                    break;
                case 542:
                    phone = data.getExtras().getString("result");
                    phoneView.setText(phone);
                    break;
                case 544://选中QQ
                    qq = data.getExtras().getString("result");
                    Log.e("qqStr", qq + "");
                    qqView.setText(qq);
                    break;
                case 546:
                    socialSecurity = (Option) data.getSerializableExtra("result");
                    socialSecurityView.setText(socialSecurity.getName());
                    break;
                case 547:
                    providentFund = (Option) data.getSerializableExtra("result");
                    providentFundView.setText(providentFund.getName());
                    break;
                case 548://职位名称
                    positionName = data.getExtras().getString("result");
                    Log.e("position_name", positionName + "");
                    positionNameView.setText(positionName);
                    break;
                case 545://住宿/学校地址
                    dormAddress = data.getExtras().getString("result");
                    dormAddressView.setText(dormAddress);
                    break;
                case 549://生活地址
                    lifeAddress = data.getExtras().getString("result");
                    lifeAddressView.setText(lifeAddress);
                    break;
                case 22://有无孩子
                    childStatus = (Option) data.getSerializableExtra("result");
                    withoutChildrenView.setText(childStatus.getName());
                    break;
                case 21:
                    maritalStatus = (Option) data.getSerializableExtra("result");
                    maritalStatusView.setText(maritalStatus.getName());
                    break;
                case 15:
                    house = (Option) data.getSerializableExtra("result");
                    houseView.setText(house.getName());
                    break;
                case 31:
                    companyAddress = data.getExtras().getString("result");
                    companyAddressView.setText(companyAddress);
                    break;
                case 32:
                    data.getExtras().getString("result");
                    break;
                // CityActivity returns the chosen city under result and its first-level city under
                // firstCity; with no first-level city only the chosen name is shown.
                case 30:
                    firstCity = (CityBean) data.getSerializableExtra("firstCity");
                    selectedCity = (CityBean) data.getSerializableExtra("result");
                    if (firstCity != null) {
                        companyCityView.setText(firstCity.getZone_name() + "-" + selectedCity.getZone_name());
                    } else {
                        companyCityView.setText(selectedCity.getZone_name());
                    }

                    break;
                case 28:
                    education = (Option) data.getSerializableExtra("result");
                    Log.e("教育信息", education.getKey() + "");
                    educationView.setText(education.getName());
                    break;
                case 26:
                    name = data.getExtras().getString("result");
                    nameView.setText(name);
                    break;
                case 27:
                    // The masked display needs an id of at least four characters, e.g. an id
                    // ending in 1234 shows **1234; the full value stays in idCard for submission.
                    idCard = data.getExtras().getString("result");
                    idView.setText("**" + idCard.substring(idCard.length() - 4, idCard.length()));
                    break;
                case 12:
                    workIncome = data.getExtras().getString("result");
                    workIncomeView.setText(workIncome + "元／月");
                    break;
                // Camera result: the photo file is uploaded at once for the tapped tile, then the
                // same file is sent to the 150x150 crop under request 11, whose result is only
                // saved and displayed.
                case 0:
                    Log.e("小米5", "开启相机");
                    picturePath = cameraPhotoPath;
                    switch (pictureType) {
                        case 0:
                            uploadPicture(2);
                            break;
                        case 1:
                            uploadPicture(3);
                            break;
                        case 2:
                            uploadPicture(4);
                            break;
                    }
                    cropImage(Uri.fromFile(new File(cameraPhotoPath)));
                    break;
                // Gallery result: reads the full bitmap, finds a file path for the upload, and
                // shows a half-size copy in the tapped tile.
                case 1:
                    mImageCaptureUri = data.getData();
                    Bitmap mBitmapTmp = null;
                    try {
                        mBitmapTmp = MediaStore.Images.Media.getBitmap(resolver, mImageCaptureUri);
                        String[] projection = {MediaStore.Images.Media.DATA};
                        // The DATA column supplies the file path of the chosen image, which is
                        // what the upload needs.
                        cursor = context.getContentResolver().query(mImageCaptureUri, projection, null, null, null);

                        if (cursor != null) {
                            boolean hasRow = cursor.moveToFirst();

                            int columnIndex = cursor
                                    .getColumnIndex(projection[0]);
                            // The upload uses the file path from the MediaStore DATA column. When
                            // the query returns no cursor, row or column, the Uri's own path is used.
                            picturePath = hasRow && columnIndex >= 0 ? cursor.getString(columnIndex) : mImageCaptureUri.getPath();
                            cursor.close();
                        } else {
                            picturePath = mImageCaptureUri.getPath();
                        }
                        if (null != mBitmapTmp) {
                            // Halves each dimension for display, e.g. 4000x3000 becomes 2000x1500;
                            // the original is recycled, and the upload still sends the file at
                            // picturePath, not this bitmap.
                            mBitmap = ImageTools.zoomBitmap(mBitmapTmp,
                                    mBitmapTmp.getWidth() / 2,
                                    mBitmapTmp.getHeight() / 2);
                            mBitmapTmp.recycle();
                            // uploadPicture is asynchronous, so the tile shows the local image at
                            // once and is replaced by the failure image only if the upload later
                            // fails.
                            switch (pictureType) {
                                case 0:
                                    uploadPicture(2);
                                    frontPictureView.setImageBitmap(mBitmap);
                                    frontPictureView.setScaleType(ImageView.ScaleType.FIT_XY);
                                    break;
                                case 1:
                                    uploadPicture(3);
                                    backPictureView.setImageBitmap(mBitmap);
                                    backPictureView.setScaleType(ImageView.ScaleType.FIT_XY);
                                    break;
                                case 2:
                                    uploadPicture(4);
                                    livePictureView.setImageBitmap(mBitmap);
                                    livePictureView.setScaleType(ImageView.ScaleType.FIT_XY);
                                    break;
                            }
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    break;
                // Request 2: takes the returned image Uri, or when no data comes back, a file
                // under the external storage root named by tempName in the temp preferences, and
                // crops it to 500x500 under request 3.
                case 2:
                    Log.e("aaa", "crop");
                    Uri uri;
                    if (data != null) {
                        uri = data.getData();
                        System.out.println("Data");
                    } else {
                        System.out.println("File");
                        String fileName = context.getSharedPreferences("temp", Context.MODE_PRIVATE).getString("tempName", "");
                        uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), fileName));
                    }
                    cropImageWithSize(uri, 500, 500, 3);
                    break;
                // Request 3: tries to decode a file at the returned Uri's path; if that yields
                // nothing, takes the inline bitmap, writes it as a timestamped JPEG at quality
                // 100, points picturePath at it and uploads with the ut matching pictureType (3
                // gives ut 5).
                case 3:
                    Log.e("aaa", "crop_picture");
                    Uri imageUrl = data.getData();
                    FileOutputStream fout = null;
                    Bitmap bm = null;
                    if (imageUrl != null) {
                        bm = BitmapFactory.decodeFile(imageUrl.getPath());
                    }
                    if (bm == null) {
                        Bundle extras = data.getExtras();
                        if (extras != null) {
                            bitmap = (Bitmap) extras.get("data");
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                            File file = new File(storageDir);
                            file.mkdirs();
                            picturePath = storageDir + "/" + System.currentTimeMillis() + ".jpg";
                            try {
                                fout = new FileOutputStream(picturePath);
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
                                switch (pictureType) {
                                    case 0:
                                        uploadPicture(2);
                                        break;
                                    case 1:
                                        uploadPicture(3);
                                        break;
                                    case 2:
                                        uploadPicture(4);
                                        break;
                                    case 3:
                                        uploadPicture(5);
                                        break;
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                try {
                                    fout.flush();
                                    fout.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    break;
                // Request 11 is the crop started after a camera shot; its inline bitmap is saved
                // and shown by saveCroppedPicture.
                case 11:
                    if (null != data) {
                        saveCroppedPicture(data);
                    }

                    break;
            }
        }
    }

    // 隐藏所有按身份类型显示的信息栏
    private void hideSections() {
        // Hides all eighteen rows whose visibility depends on identity type; identity, loan, name,
        // phone, id, expiry and qq rows are untouched. Callers re-show the rows for the chosen
        // type afterwards.
        companyNameLayout.setVisibility(View.GONE);
        companyTypeLayout.setVisibility(View.GONE);
        companyPhoneLayout.setVisibility(View.GONE);
        companyCityLayout.setVisibility(View.GONE);
        positionNameLayout.setVisibility(View.GONE);
        companyAddressLayout.setVisibility(View.GONE);
        entryTimeLayout.setVisibility(View.GONE);
        workIncomeLayout.setVisibility(View.GONE);
        maritalStatusLayout.setVisibility(View.GONE);
        houseLayout.setVisibility(View.GONE);
        educationLayout.setVisibility(View.GONE);
        providentFundLayout.setVisibility(View.GONE);
        socialSecurityLayout.setVisibility(View.GONE);
        dormAddressLayout.setVisibility(View.GONE);
        withoutChildrenLayout.setVisibility(View.GONE);
        workYearsLayout.setVisibility(View.GONE);
        graduationLayout.setVisibility(View.GONE);
        lifeAddressLayout.setVisibility(View.GONE);

    }

    /**
     * Refreshes the cached user after a successful submission: posts uid with the usual signature,
     * decrypts details with the stored key and saves the result as the User preference. It does
     * not update the form or the userJson field, and failures are only logged.
     */
    private void fetchIdentityInfo() {
        long authTms = System.currentTimeMillis() / 1000;
        final String authTmsKey = NetConstantParams.getKey(context);
        String authTs = authTms + authTmsKey;
        String authDis = NetConstantParams.getDid(context);
        String authkey = "";
        // uid is reassigned from NetConstantParams before signing, so later uses of the field see
        // that value.
        uid = NetConstantParams.getUid(context);
        try {
            authkey = MD5Util.md5(authTs).substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = NetConstantParams.userInfoUrl + authkey
                + "&auth_tms=" + authTms + "&auth_did=" + authDis + "&auth_uid="
                + uid;
        Map<String, String> map = new HashMap<>();
        map.put("uid", "" + uid);
        PostRequest<String> request = new PostRequest<String>(url, String.class, new OnVolleyResponseListener<String>() {
            @Override
            public void onError(VolleyError e) {
                Log.e("identityinfo ", e.toString());
                LoadingDialog.dismiss();
            }

            @Override
            public void onSuccess(String s) {
                Log.e("给你花-identityinfo", s.toString());
                LoadingDialog.dismiss();
                try {
                    JSONObject object = new JSONObject(s);
                    int code = object.optInt("rs_code");
                    String msg = object.optString("rs_msg");

                    // Only rs_code 1000 rewrites the cache; any other code leaves the stored
                    // record as it was.
                    if (code == 1000) {
                        //成功
                        String details = object.optString("details");
                        String keyJson = AESUtil.getInstance().decrypt(authTmsKey, details);
                        JSONObject keyObject = new JSONObject(keyJson);
                        Log.e("给你花-identityinfo", keyObject.toString());

                        // Same package-to-file mapping as initData and uploadPicture.
                        switch (context.getPackageName()) {
                            case "com.ixtetix.flashloan":
                                preferences = context.getSharedPreferences("ShanDaiUser", MODE_PRIVATE);
                                break;
                            case "com.ixtetix.flashloanpre":
                                preferences = context.getSharedPreferences("ShanDaiUserPre", MODE_PRIVATE);
                                break;
                            case "com.ixtetix.flashloanhdk":
                                preferences = context.getSharedPreferences("ShanDaiUserHDK", MODE_PRIVATE);
                                break;
                            case "com.ixtetix.flashloanljq":
                                preferences = context.getSharedPreferences("ShanDaiUserLJQ", MODE_PRIVATE);
                                break;
                            default:
                                preferences = context.getSharedPreferences("ShanDaiUser", MODE_PRIVATE);
                                break;
                        }
                        SharedPreferences.Editor editor = preferences.edit();
                        Gson gson = new Gson();
                        // Written in the same nameValuePairs shape as the upload path, so fillData
                        // can read it on the next visit.
                        String userJson = gson.toJson(keyObject);
                        editor.putString("User", userJson);
                        editor.commit();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        request.setAutoParse(false);
        request.putEncryptedParams(authTmsKey, map);
        VolleyManager.addRequest(request, null);

    }

    /**
     * Builds the graduation text from the picked year and month labels; the third column index is
     * ignored.
     */
    @Override
    public void onOptionsSelect(int options1, int option2, int options3) {
        // Year string followed by the two-digit month label with no separator, e.g. 2027 and 06
        // give 202706, which is later sent as graduation_time.
        graduationView.setText(yearOptions.get(options1) + monthOptions.get(0).get(option2));
    }
}
