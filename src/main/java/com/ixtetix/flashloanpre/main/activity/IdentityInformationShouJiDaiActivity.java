/*
 * Collects a borrower's identity details for the phone-loan application and posts them as step 0
 * of the apply request. initData picks a preferences file and reads the stored "User" JSON, and
 * fillData uses the views bound in initView, so both must run before it. fillData fills the form
 * either from that JSON or, when it is empty, from separate preference keys, and shows rows by
 * identity key: 1 for school, 2 or 3 for work. Each row opens an editor under a request code, and
 * onActivityResult writes the result back into the text views and into the shared Option, CityBean
 * and companyAddress fields. submitInfo reads those fields, checks for blanks and sends the
 * request; on success fetchUserInfo reloads the profile, saves it and opens
 * PropertyInformationShouJiDaiActivity.
 */
package com.ixtetix.flashloanpre.main.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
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
import com.ixtetix.flashloanpre.mine.activity.CompanyTelEdittextActivity;
import com.ixtetix.flashloanpre.mine.activity.InformationEdittextActivity;
import com.ixtetix.flashloanpre.mine.activity.InformationSingleSelectedActivity;
import com.ixtetix.flashloanpre.mine.bean.CityBean;
import com.ixtetix.flashloanpre.mine.bean.Option;
import com.ixtetix.flashloanpre.net.NetConstantParams;
import com.ixtetix.flashloanpre.utils.AESUtil;
import com.ixtetix.flashloanpre.utils.MD5Util;
import com.ixtetix.flashloanpre.utils.TimestampUtils;
import com.ixtetix.flashloanpre.utils.volley.OnVolleyResponseListener;
import com.ixtetix.flashloanpre.utils.volley.PostRequest;
import com.ixtetix.flashloanpre.utils.volley.VolleyManager;
import com.ixtetix.flashloanpre.view.LoadingDialog;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single onClick handles every clickable row, the back icon and the next button, dispatching on
 * the view id.
 */
public class IdentityInformationShouJiDaiActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleText;//顶部title
    private ImageView titleBackImage;

    private RelativeLayout identityTypeLayout;//身份类型布局
    private RelativeLayout companyNameLayout;//单位名称布局
    private RelativeLayout companyTypeLayout;//单位类型布局
    private RelativeLayout schoolSystemLayout;//学制布局
    private RelativeLayout companyPhoneLayout;//单位电话布局
    private RelativeLayout firstWorkDateLayout;//第一份工作布局
    private RelativeLayout professionLayout;//职业布局
    private RelativeLayout companyCityLayout;//公司城市布局
    private RelativeLayout companyAddressLayout;//公司地址布局
    private RelativeLayout entryTimeLayout;//入职时间布局
    private RelativeLayout workYearsLayout;//工作年限
    private TextView workYearsText;//工作年限textview

    private TextView identityTypeText;//身份类型text
    private TextView companyNameText;//单位名称text
    private TextView entryTimeText;//入职时间text
    private TextView firstWorkDateText;//第一份工作text
    private TextView companyTypeText;//单位类型text
    private TextView schoolSystemText;//学制text
    private TextView companyPhoneText;//单位电话text
    private TextView professionText;//职业text
    private TextView companyCityText;//公司城市text
    private TextView companyAddressText;//公司地址text
    private TextView companyNameLabel;//单位名称标签
    private TextView entryTimeLabel;//入职时间标签

    public Button nextButton;//下一步button

    private Context context;//当前上下文

    /**
     * These three values come from the launching intent, default to 0 when absent, and are
     * forwarded unchanged to the next activity after a successful save.
     */
    private int xdId;//用户申请id
    private int money;//用户要借的金额
    private int month;//用户要借的月份


    //当前用户对应的职业
    public Option professionOption;
    //当前用户对应的身份类型
    public Option identityTypeOption;
    //当前用户对应的公司类型
    public Option companyTypeOption;
    //公司所在城市一级
    public CityBean companyFirstCity;
    //公司所在城市二级
    public CityBean companyCity;

    //选择的日期
    private String selectedDate;

    /**
     * Turns Option and CityBean values stored as JSON strings in preferences back into objects in
     * fillData; an absent key gives "", which Gson parses to null, so the field stays null.
     */
    Gson gson = new Gson();

    /**
     * Assigned in initData from the package name and reassigned in fetchUserInfo, which maps
     * packages differently: a package matching none of the listed names gets ShanDaiUserPre here
     * but ShanDaiUser there.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    /**
     * Never null, because the read uses a "" default; an empty value sends fillData to the per-key
     * fallback branch, and anything else is parsed as the saved profile.
     */
    private String userJson;

    /**
     * Null when the "uid" extra is missing; fetchUserInfo later overwrites it with
     * NetConstantParams.getUid before passing it on.
     */
    private String userId;

    @Override
    public void initData() {
        // The base class setup runs first, before context and the preferences are assigned.
        super.initData();
        context = IdentityInformationShouJiDaiActivity.this;
        // The package name picks the preferences file. The hdk and ljq packages read their own
        // files, and any other package reads ShanDaiUserPre here.
        if ("com.ixtetix.flashloan".equals(context.getPackageName())) {
            preferences = context.getSharedPreferences("ShanDaiUser", Context.MODE_PRIVATE);
        } else if ("com.ixtetix.flashloanhdk".equals(context.getPackageName())) {
            preferences = context.getSharedPreferences("ShanDaiUserHDK", Context.MODE_PRIVATE);
        } else if ("com.ixtetix.flashloanljq".equals(context.getPackageName())) {
            preferences = context.getSharedPreferences("ShanDaiUserLJQ", Context.MODE_PRIVATE);
        } else {
            preferences = context.getSharedPreferences("ShanDaiUserPre", Context.MODE_PRIVATE);
        }
        preferencesEditor = preferences.edit();

        // Holds the profile JSON that fetchUserInfo saves after a successful submit; until one
        // exists this is "".
        userJson = preferences.getString("User", "");

        Intent intent = getIntent();
        userId = intent.getStringExtra("uid");
        // getIntExtra falls back to 0 when the extra is missing, so xd_id, money and month are
        // always defined, even if zero.
        xdId = intent.getIntExtra("xd_id", 0);

        //借款金额和月份
        money = intent.getIntExtra("money", 0);
        month = intent.getIntExtra("month", 0);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_identitify_information;
    }

    @Override
    public void initView() {
        titleBackImage = (ImageView) findViewById(R.id.title_back_iv);
        titleText = (TextView) findViewById(R.id.title_tv);
        // The screen title is fixed here and is not taken from the layout.
        titleText.setText("手机贷");

        identityTypeLayout = (RelativeLayout) findViewById(R.id.identity_type_rl);
        companyNameLayout = (RelativeLayout) findViewById(R.id.company_name_rl);
        companyTypeLayout = (RelativeLayout) findViewById(R.id.company_type_rl);
        entryTimeLayout = (RelativeLayout) findViewById(R.id.entry_time_rl);
        companyPhoneLayout = (RelativeLayout) findViewById(R.id.company_phone_rl);
        firstWorkDateLayout = (RelativeLayout) findViewById(R.id.first_work_date_rl);
        schoolSystemLayout = (RelativeLayout) findViewById(R.id.school_system_rl);
        professionLayout = (RelativeLayout) findViewById(R.id.profession_rl);
        companyCityLayout = (RelativeLayout) findViewById(R.id.company_city_rl);
        companyAddressLayout = (RelativeLayout) findViewById(R.id.company_address_rl);

        // The work-years row is looked up apart from the other rows, but it is toggled and read in
        // the same way.
        workYearsLayout = (RelativeLayout) findViewById(R.id.work_years_rl);
        workYearsText = (TextView) findViewById(R.id.work_years_tv);

        identityTypeText = (TextView) findViewById(R.id.identity_type_tv);
        companyNameLabel = (TextView) findViewById(R.id.company_name_str);
        companyNameText = (TextView) findViewById(R.id.company_name_tv);
        companyTypeText = (TextView) findViewById(R.id.company_type_tv);
        companyPhoneText = (TextView) findViewById(R.id.company_phone_tv);
        firstWorkDateText = (TextView) findViewById(R.id.first_work_date_tv);
        entryTimeLabel = (TextView) findViewById(R.id.entry_time_str);
        entryTimeText = (TextView) findViewById(R.id.entry_time_tv);
        schoolSystemText = (TextView) findViewById(R.id.school_system_tv);
        professionText = (TextView) findViewById(R.id.profession_tv);
        companyCityText = (TextView) findViewById(R.id.company_city_tv);
        companyAddressText = (TextView) findViewById(R.id.company_address_tv);
        nextButton = (Button) findViewById(R.id.next_btn);
    }

    @Override
    public void initListener() {
        // Every listener is this activity, so adding a row means binding it here and adding a
        // matching case to onClick.
        titleBackImage.setOnClickListener(this);
        identityTypeLayout.setOnClickListener(this);
        companyNameLayout.setOnClickListener(this);
        companyTypeLayout.setOnClickListener(this);
        companyPhoneLayout.setOnClickListener(this);
        firstWorkDateLayout.setOnClickListener(this);
        workYearsLayout.setOnClickListener(this);
        entryTimeLayout.setOnClickListener(this);
        schoolSystemLayout.setOnClickListener(this);
        professionLayout.setOnClickListener(this);
        companyCityLayout.setOnClickListener(this);
        companyAddressLayout.setOnClickListener(this);
        nextButton.setOnClickListener(this);

    }

    @Override
    public void fillData() {
        // Registers this instance on the static activityStack of BaseInforShouJiDaiActivity before
        // any data is loaded.
        BaseInforShouJiDaiActivity.activityStack.add(this);
        // An empty userJson means no saved profile, so the values come from separate preference
        // keys; otherwise they come from the saved profile JSON.
        if (userJson.equals("")) {
            //SharePreference中的数据对应显示到页面上
            String identity_type = preferences.getString("identity_type", "");
            // Gson returns null for the "" default, so with no saved identity type nothing is
            // shown and every row keeps its layout visibility.
            identityTypeOption = gson.fromJson(identity_type, Option.class);
            if (identityTypeOption != null) {
                identityTypeText.setText(identityTypeOption.getName());
                int key = identityTypeOption.getKey();
                // Key 1 reuses the company-name and entry-time rows for the school name and
                // enrolment date, so only the labels change.
                if (key == 1) {//学校
                    companyNameLayout.setVisibility(View.VISIBLE);
                    entryTimeLayout.setVisibility(View.VISIBLE);
                    schoolSystemLayout.setVisibility(View.VISIBLE);
                    companyNameLabel.setText("学校名称");
                    entryTimeLabel.setText("入学日期");
                    schoolSystemText.setText(preferences.getString("grade", ""));
                } else if (key == 2 || key == 3) {
                    companyPhoneLayout.setVisibility(View.VISIBLE);
                    companyCityLayout.setVisibility(View.VISIBLE);
                    companyNameLayout.setVisibility(View.VISIBLE);
                    workYearsLayout.setVisibility(View.VISIBLE);
                    companyAddressLayout.setVisibility(View.VISIBLE);

                    // Work types hide the entry-time, company-type, first-work-date and profession
                    // rows, so only phone, city, name, years and address are shown.
                    entryTimeLayout.setVisibility(View.GONE);
                    companyTypeLayout.setVisibility(View.GONE);
                    firstWorkDateLayout.setVisibility(View.GONE);
                    professionLayout.setVisibility(View.GONE);

                    //显示数据
                    String companyTypeOptionStr = preferences.getString("company_type", "");
                    // The company type and profession are restored into their fields even though
                    // their rows are hidden for work types.
                    companyTypeOption = gson.fromJson(companyTypeOptionStr, Option.class);
                    if (companyTypeOption != null) {
                        companyTypeText.setText(companyTypeOption.getName());
                    }

                    companyNameText.setText(preferences.getString("company_name", ""));
                    entryTimeText.setText(preferences.getString("entry_time", ""));


                    String professionOptionStr = preferences.getString("profession", "");
                    professionOption = gson.fromJson(professionOptionStr, Option.class);
                    if (professionOption != null) {
                        professionText.setText(professionOption.getName());
                    }

                    String companyFirstCityStr = preferences.getString("company_first_city", "");
                    companyFirstCity = gson.fromJson(companyFirstCityStr, CityBean.class);
                    String companyCityStr = preferences.getString("company_city", "");
                    companyCity = gson.fromJson(companyCityStr, CityBean.class);

                    // The city text is "province-city" when both levels were saved, or the single
                    // name when only the lower level exists; nothing is shown when no city is
                    // saved.
                    if (companyCity != null) {
                        if (companyFirstCity != null) {
                            companyCityText.setText(companyFirstCity.getZone_name() + "-" + companyCity.getZone_name());
                        } else {
                            companyCityText.setText(companyCity.getZone_name());
                        }
                    }

                    // The address goes into the companyAddress field as well as the view, because
                    // submitInfo and the address editor read the field, not the text.
                    companyAddress = preferences.getString("company_address", "");
                    companyAddressText.setText(companyAddress);

                }
            }
        } else {
            try {
                // fetchUserInfo stores gson.toJson of an org.json JSONObject, which wraps the real
                // keys under nameValuePairs, so the values are read from that inner object; if it
                // is missing, the next call throws and the outer catch stops filling.
                JSONObject userInfoJson = new JSONObject(userJson);
                JSONObject userInfoNamePair = userInfoJson.optJSONObject("nameValuePairs");
                int type = userInfoNamePair.optInt("type");//type,应该为固定的值，判断显示哪个界面

                //身份类型选中值和选项列表
                List<Option> identityTypeList = InformationUtil.identityTypeOptions;
                // The loop keeps the last option whose key equals type; if none matches,
                // identityTypeOption stays null and submitInfo later sends an empty type.
                for (int i = 0; i < identityTypeList.size(); i++) {
                    if (type == (identityTypeList.get(i).getKey())) {
                        identityTypeOption = identityTypeList.get(i);
                        identityTypeText.setText(identityTypeOption.getName());
                    }
                }
                if (type == 1) {//学校
                    companyNameLayout.setVisibility(View.VISIBLE);
                    companyNameLabel.setText("学校名称");
                    companyNameText.setText(userInfoNamePair.optString("school_name"));

                    entryTimeLayout.setVisibility(View.VISIBLE);
                    entryTimeLabel.setText("入学日期");

                    // optInt yields 0 when the key is missing, and that 0 is still passed to
                    // TimestampUtils.formatDate.
                    long to_school_time = userInfoNamePair.optInt("to_school_time");

                    Log.e("入职时间", userInfoNamePair.optInt("to_school_time") + "");
                    Log.e("入职时间", to_school_time + "");
                    entryTimeText.setText(TimestampUtils.formatDate(to_school_time));

                    schoolSystemLayout.setVisibility(View.VISIBLE);
                    // A grade of 0 is shown as blank rather than "0", so submitInfo's empty-value
                    // check rejects it until the user fills it in.
                    int grade = userInfoNamePair.optInt("grade", 0);
                    if (grade == 0) {
                        schoolSystemText.setText("");
                    } else {
                        schoolSystemText.setText(grade + "");
                    }
                } else if (type == 2 || type == 3) {
                    companyPhoneLayout.setVisibility(View.VISIBLE);
                    companyCityLayout.setVisibility(View.VISIBLE);
                    companyNameLayout.setVisibility(View.VISIBLE);
                    workYearsLayout.setVisibility(View.VISIBLE);

                    entryTimeLayout.setVisibility(View.GONE);
                    companyTypeLayout.setVisibility(View.GONE);
                    firstWorkDateLayout.setVisibility(View.GONE);
                    professionLayout.setVisibility(View.GONE);

                    companyAddressLayout.setVisibility(View.VISIBLE);


                    //显示数据
                    workYearsText.setText(userInfoNamePair.optString("work_experience"));
                    companyNameText.setText(userInfoNamePair.optString("company_name"));
                    // "" and "0" both mean no company type; any other non-numeric value makes
                    // Integer.valueOf throw, and the outer catch then skips every field after this
                    // one.
                    String company_type = userInfoNamePair.optString("company_type", "");
                    if (!company_type.equals("")) {
                        if (!company_type.equals("0")) {
                            List<Option> companyTypes = InformationUtil.companyTypeOptions;
                            for (int i = 0; i < companyTypes.size(); i++) {
                                if (Integer.valueOf(company_type) == companyTypes.get(i).getKey()) {
                                    companyTypeText.setText(companyTypes.get(i).getName());
                                    companyTypeOption = companyTypes.get(i);
                                }
                            }
                        }
                    }

                    companyPhoneText.setText(userInfoNamePair.optString("company_tel"));
                    // Missing work_time or to_company_time values default to 0 before formatting.
                    firstWorkDateText.setText(TimestampUtils.formatDate(userInfoNamePair.optInt("work_time", 0)));

                    entryTimeText.setText(TimestampUtils.formatDate(userInfoNamePair.optInt("to_company_time", 0)));


                    Log.e("职业＝", userInfoNamePair.optInt("profession") + "");

                    List<Option> professionOptions = MyDataActivity.professionOptions;
                    //City
                    int zone_id = userInfoNamePair.optInt("gsd_zone_id");
                    Gson gson = new Gson();

                    try {
                        // Reads the province and city list from CityActivity.readCityJson, takes
                        // details.all, and turns it into CityBean objects with their subs lists.
                        String jsonCity = CityActivity.readCityJson(context);
                        JSONObject jsonObject_city = new JSONObject(jsonCity);
                        int rs_code = jsonObject_city.optInt("rs_code");
                        String rs_msg = jsonObject_city.optString("rs_msg");
                        JSONObject details = jsonObject_city.optJSONObject("details");
                        JSONArray all = details.optJSONArray("all");
                        Type type1 = new TypeToken<List<CityBean>>() {
                        }.getType();

                        List<CityBean> provinceList = gson.fromJson(all.toString(), type1);

                        for (int i = 0; i < provinceList.size(); i++) {
                            // A province matches when the first four digits of its zone_id equal
                            // those of the user's zone_id. For example, 1101 matches both 11010000
                            // and 11010500. An id shorter than four digits makes substring throw,
                            // and the catch below handles it.
                            if (String.valueOf(provinceList.get(i).getZone_id()).substring(0, 4).equals(String.valueOf(zone_id).substring(0, 4))) {
                                List<CityBean> subs = provinceList.get(i).getSubs();
                                // A province with no sub-cities is itself the selected city and is
                                // shown alone; otherwise only a sub-city whose zone_id equals the
                                // saved id exactly is selected and shown as "province-city".
                                if (subs.size() == 0) {
                                    companyCity = provinceList.get(i);
                                    companyCityText.setText(companyCity.getZone_name());
                                } else {
                                    for (int k = 0; k < subs.size(); k++) {
                                        if (String.valueOf(subs.get(k).getZone_id()).equals(String.valueOf(zone_id))) {
                                            companyCity = subs.get(k);
                                            companyCityText.setText(provinceList.get(i).getZone_name() + "-" + companyCity.getZone_name());

                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                    // optString without a fallback gives "" for a missing address, which
                    // submitInfo treats as unfilled.
                    companyAddress = userInfoNamePair.optString("company_address");
                    companyAddressText.setText(companyAddress);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Request codes pair each editor with a case in onActivityResult: 6 identity, 11
        // profession, 8 name, 7 company type, 38 phone, 30 city, 31 address, 32 school system, 46
        // work years.
        switch (v.getId()) {
            case R.id.title_back_iv:
                finish();
                break;
            case R.id.identity_type_rl:
                Intent identifyTypeIntent = new Intent(context, InformationSingleSelectedActivity.class);
                // The current value is sent as "content" and the same code is sent as a
                // "requestCode" extra; the options list travels as a Serializable.
                identifyTypeIntent.putExtra("content", identityTypeText.getText());
                identifyTypeIntent.putExtra("options", (Serializable) InformationUtil.identityTypeOptions);
                identifyTypeIntent.putExtra("requestCode", 6);
                startActivityForResult(identifyTypeIntent, 6);
                break;
            case R.id.profession_rl:
                //职业
                Intent professionIntent = new Intent(context, InformationSingleSelectedActivity.class);
                // Unlike the other rows, profession sends the Option object itself as "content"
                // rather than its displayed text.
                professionIntent.putExtra("content", professionOption);
                professionIntent.putExtra("options", (Serializable) InformationUtil.professionOptions);
                professionIntent.putExtra("requestCode", 11);
                startActivityForResult(professionIntent, 11);
                break;
            case R.id.company_name_rl:
                Intent intent = new Intent(context, InformationEdittextActivity.class);
                intent.putExtra("content", companyNameText.getText());//将要修改的内容(上个页面的内容)，放到intent里
                intent.putExtra("requestCode", 8);
                startActivityForResult(intent, 8);
                break;
            case R.id.company_type_rl:
                Intent companyIntent = new Intent(context, InformationSingleSelectedActivity.class);
                companyIntent.putExtra("content", companyTypeText.getText());
                companyIntent.putExtra("requestCode", 7);
                companyIntent.putExtra("options", (Serializable) InformationUtil.companyTypeOptions);
                startActivityForResult(companyIntent, 7);
                break;
            case R.id.company_phone_rl:
                Intent phoneIntent = new Intent(this, CompanyTelEdittextActivity.class);
                phoneIntent.putExtra("content", companyPhoneText.getText());
                // The phone editor gets only "content" and no "requestCode" extra; its result
                // still arrives under code 38.
                startActivityForResult(phoneIntent, 38);
                break;
            case R.id.company_city_rl:
                Intent companyCityIntent = new Intent(context, CityActivity.class);
                companyCityIntent.putExtra("content", companyCityText.getText());
                companyCityIntent.putExtra("requestCode", 30);
                startActivityForResult(companyCityIntent, 30);
                break;
            case R.id.company_address_rl:
                Intent companyAddressIntent = new Intent(context, InformationEdittextActivity.class);
                // The address editor gets the companyAddress field, not the text view, so both
                // must be kept in step when either changes.
                companyAddressIntent.putExtra("content", companyAddress);
                companyAddressIntent.putExtra("requestCode", 31);
                startActivityForResult(companyAddressIntent, 31);
                break;
            case R.id.school_system_rl:
                Intent schoolSystemIntent = new Intent(context, InformationEdittextActivity.class);
                schoolSystemIntent.putExtra("content", schoolSystemText.getText());
                schoolSystemIntent.putExtra("requestCode", 32);
                startActivityForResult(schoolSystemIntent, 32);
                break;
            case R.id.first_work_date_rl:
                // The first-work-date row uses the shared picker, which writes straight into the
                // TextView it is given.
                pickDate(firstWorkDateText);
                break;
            case R.id.work_years_rl:
                Intent workYearsIntent = new Intent(context, InformationEdittextActivity.class);
                workYearsIntent.putExtra("content", workYearsText.getText().toString().trim());
                workYearsIntent.putExtra("requestCode", 46);
                startActivityForResult(workYearsIntent, 46);
                break;
            case R.id.entry_time_rl:
                // The picker opens on the current date; the local month variable here hides the
                // field of the same name.
                Calendar cal = Calendar.getInstance();
                int year = cal.get(Calendar.YEAR);//获取年
                int month = cal.get(Calendar.MONTH);//获取月份，0表示1月份
                int day = cal.get(Calendar.DAY_OF_MONTH);//获取日
                DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        String selectedDate;
                        // monthOfYear runs from 0, so 1 is added and months below 9 get a leading
                        // zero; for example, monthOfYear 2 and dayOfMonth 5 give year + "-03-5",
                        // with the day left unpadded.
                        if (monthOfYear < 9) {
                            selectedDate = year + "-0" + (monthOfYear + 1) + "-" + dayOfMonth;
                        } else {
                            selectedDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                        }
                        Toast.makeText(context, selectedDate, Toast.LENGTH_SHORT).show();
                        // submitInfo later turns this text into a timestamp with
                        // TimestampUtils.dateToTimestamp, so the format built here is what it
                        // receives.
                        entryTimeText.setText(selectedDate);
                    }
                }, year, month, day);
                //最大时间为今天
                datePickerDialog.getDatePicker().setMaxDate((Calendar.getInstance()).getTimeInMillis());

                //如果用户的身份信息是在校,则最小时间为2011年
                if (identityTypeOption != null) {
                    // The minimum date applies only to key 1, the school type; other types keep
                    // only the maximum of today.
                    if (identityTypeOption.getKey() == 1) {
                        Calendar cal11 = Calendar.getInstance();
                        // The minimum is the start of 1 January 2011.
                        cal11.set(2011, Calendar.JANUARY, 1, 0, 0, 0);
                        cal11.set(Calendar.MILLISECOND, 0);
                        datePickerDialog.getDatePicker().setMinDate(cal11.getTimeInMillis());
                        Log.e("=====", "" + cal11.getTimeInMillis());
                    }
                }

                datePickerDialog.show();
                break;
            case R.id.next_btn:
                submitInfo();
                break;
        }
    }

    /**
     * A date picker shared by any TextView: it stores the formatted date in the selectedDate
     * field, shows it in a toast and sets it on dateText, and the latest selectable date is now.
     */
    private void pickDate(final TextView dateText) {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);//获取年
        int month = cal.get(Calendar.MONTH);//获取月份，0表示1月份
        int day = cal.get(Calendar.DAY_OF_MONTH);//获取日
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {

                if (monthOfYear < 9) {
                    selectedDate = year + "-0" + (monthOfYear + 1) + "-" + dayOfMonth;
                } else {
                    selectedDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                }
                Toast.makeText(context, selectedDate, Toast.LENGTH_SHORT).show();
                dateText.setText(selectedDate);
            }
        }, year, month, day);
        //最大时间为今天
        datePickerDialog.getDatePicker().setMaxDate((Calendar.getInstance()).getTimeInMillis());
        datePickerDialog.show();

    }

    /**
     * 提交创建的订单信息到第二步
     */
    private void submitInfo() {
        ProgressDialog dialog = new ProgressDialog(context);

        JSONArray ids = new JSONArray();

        // Seconds since epoch; the timestamp concatenated with the server key is hashed with MD5,
        // and characters 8 to 23 of the result form the auth token placed in the URL.
        long timestamp = System.currentTimeMillis() / 1000L;
        String keyFromServer = NetConstantParams.getKey(context);
        String key = timestamp + keyFromServer;
        String did = NetConstantParams.getDid(context);
        String md5Key = "";

        try {
            // If hashing throws, md5Key stays "" and the request still goes out with an empty
            // token.
            md5Key = MD5Util.md5(key).substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        //配置请求参数
        ids.put(xdId);

        // The URL carries the token, the same timestamp, the device id and the uid, so the
        // timestamp used for hashing and the one sent must be the same value.
        String fullApplyUrl = NetConstantParams.newApplyUrl + md5Key + "&auth_tms=" + timestamp + "&auth_did=" + did + "&auth_uid=" + userId;
        Map<String, String> params = new HashMap<String, String>();
        // Concatenating with "" turns a null userId into the text "null", which passes the
        // empty-value check below.
        params.put("uid", "" + userId);
        params.put("xd_id", "" + xdId);
        // Step 0 marks this screen's part of the application for xd_id.
        params.put("step", "0");

        //身份类型上传
        if (identityTypeOption != null) {
            // Only the fields for the chosen identity type are added, so the empty check below
            // covers only the rows that type shows.
            int identityType = identityTypeOption.getKey();
            Log.e("身份类型", "" + identityType);
            params.put("type", "" + identityType);
            if (identityType == 1) {//学校
                params.put("school_name", "" + companyNameText.getText().toString());
                // The school entry date is sent as the value dateToTimestamp returns for the
                // picker text.
                params.put("to_school_time", TimestampUtils.dateToTimestamp(entryTimeText.getText().toString()));
                params.put("grade", schoolSystemText.getText().toString().trim());
            } else if (identityType == 2 || identityType == 3) {
                params.put("company_name", "" + companyNameText.getText().toString());
                params.put("work_experience", workYearsText.getText().toString().trim());
                params.put("company_address", companyAddress);
                if (companyCity != null) {
                    // With no city chosen the zone id is "", which makes the check below stop the
                    // submit.
                    params.put("gsd_zone_id", "" + companyCity.getZone_id());
                } else {
                    params.put("gsd_zone_id", "");
                }

                params.put("company_tel", companyPhoneText.getText().toString().trim());

                Log.e("first_work_date_tv", "" + firstWorkDateText.getText().toString().trim());
            }
        } else {
            // With no identity chosen, type is "" and the check below always stops the submit.
            params.put("type", "");
        }

        // Any blank value shows one toast and returns before a request is built; HashMap order
        // decides which key gets logged.
        Set<Map.Entry<String, String>> set = params.entrySet();
        for (Map.Entry<String, String> entry : set) {
            if (entry.getValue().equals("")) {
                Log.e("此项为空＝", entry.getKey());
                Toast.makeText(context, "请完整填写信息！", Toast.LENGTH_LONG).show();
                return;
            }
        }

        // On rs_code 1000 the loading dialog stays open and fetchUserInfo takes over; any other
        // code or a bad response dismisses it.
        PostRequest<String> next = new PostRequest<String>(fullApplyUrl, String.class, new OnVolleyResponseListener<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject res = new JSONObject(response);
                    int rs_code = res.optInt("rs_code");
                    String rs_msg = res.optString("rs_msg");
                    if (rs_code == 1000) {
                        Toast.makeText(context, "保存成功！", Toast.LENGTH_LONG).show();
                        fetchUserInfo();
                    } else {
                        LoadingDialog.dismiss();
                        Toast.makeText(context, rs_msg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LoadingDialog.dismiss();
                }
            }

            @Override
            public void onError(VolleyError error) {
                LoadingDialog.dismiss();
                Toast.makeText(context, "网络异常，请稍后重试", Toast.LENGTH_LONG).show();
            }

        });
        // Auto-parsing is off, so onSuccess receives the raw response string and parses the
        // rs_code itself.
        next.setAutoParse(false);
        // The parameters go through putEncryptedParams with the same server key that was used for
        // the auth token.
        next.putEncryptedParams(keyFromServer, params);
        // This loading dialog is dismissed on a failed submit or in fetchUserInfo's callbacks.
        LoadingDialog.show(context, false);
        // The request is queued only after the loading dialog is shown, so each callback path has
        // a dialog to dismiss.
        VolleyManager.addRequest(next, null);
    }

    /**
     * Starts as "" so that, until an address is loaded or edited, submitInfo sends "" and the
     * empty check rejects it.
     */
    public String companyAddress = "";

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // -1 equals Activity.RESULT_OK, so cancelled editors leave every field unchanged.
        if (-1 == resultCode) {
            Log.i("返回数据", "");
            int type1 = 0;
            switch (requestCode) {
                case 6://身份类型
                    // Changing the identity hides every optional row and restores the work labels,
                    // then shows only the rows for the new key.
                    identityTypeOption = (Option) data.getSerializableExtra("result");
                    identityTypeText.setText(identityTypeOption.getName());
                    //先隐藏所有组件
                    companyNameLayout.setVisibility(View.GONE);
                    entryTimeLayout.setVisibility(View.GONE);
                    companyTypeLayout.setVisibility(View.GONE);
                    schoolSystemLayout.setVisibility(View.GONE);
                    companyPhoneLayout.setVisibility(View.GONE);
                    firstWorkDateLayout.setVisibility(View.GONE);
                    professionLayout.setVisibility(View.GONE);
                    companyCityLayout.setVisibility(View.GONE);
                    companyAddressLayout.setVisibility(View.GONE);
                    companyNameLabel.setText("单位名称");
                    entryTimeLabel.setText("入职日期");
                    //根据身份类型重新显示
                    type1 = identityTypeOption.getKey();

                    try {
                        // With no saved profile an empty nameValuePairs object is used, so
                        // optString returns "" and the name field is cleared.
                        JSONObject userInfoJson = new JSONObject(userJson.equals("") ? "{\"nameValuePairs\":{}}" : userJson);
                        JSONObject userInfoNamePair = userInfoJson.optJSONObject("nameValuePairs");
                        if (type1 == 1) {//学校
                            companyNameLayout.setVisibility(View.VISIBLE);
                            entryTimeLayout.setVisibility(View.VISIBLE);
                            schoolSystemLayout.setVisibility(View.VISIBLE);

                            workYearsLayout.setVisibility(View.GONE);

                            companyNameLabel.setText("学校名称");
                            companyNameText.setText("" + userInfoNamePair.optString("school_name"));
                            entryTimeLabel.setText("入学日期");
                            // Switching to school clears the entry date so a work date is not kept
                            // as an enrolment date.
                            entryTimeText.setText("");
                        } else if (type1 == 2 || type1 == 3) {
                            workYearsLayout.setVisibility(View.VISIBLE);
                            companyNameLayout.setVisibility(View.VISIBLE);
                            companyPhoneLayout.setVisibility(View.VISIBLE);
                            companyCityLayout.setVisibility(View.VISIBLE);
                            // Switching to a work type refills the name from the saved profile's
                            // company_name.
                            companyNameText.setText(userInfoNamePair.optString("company_name"));

                            companyAddressLayout.setVisibility(View.VISIBLE);
                        } else {
                            workYearsLayout.setVisibility(View.GONE);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 8://单位名称编辑
                    Bundle bundle = data.getExtras();
                    String resultCompanyName = bundle.getString("result");//将修改后的内容接受到
                    companyNameText.setText(resultCompanyName);
                    break;
                case 7://单位类型编辑
                    companyTypeOption = (Option) data.getSerializableExtra("result");
                    companyTypeText.setText(companyTypeOption.getName());
                    break;
                case 32://学制
                    Bundle bundleSchoolSystem = data.getExtras();
                    String schoolSystemResult = bundleSchoolSystem.getString("result");//将修改后的内容接受到
                    schoolSystemText.setText(schoolSystemResult);
                    break;
                case 38://单位电话
                    Bundle bundleCompanyPhone = data.getExtras();
                    String resultCompanyPhone = bundleCompanyPhone.getString("result");//将修改后的内容接受到
                    companyPhoneText.setText(resultCompanyPhone);
                    break;
                case 46://工作年限
                    Bundle bundleWorkYears = data.getExtras();
                    String resultWorkYears = bundleWorkYears.getString("result");//将修改后的内容接受到
                    workYearsText.setText(resultWorkYears);
                    break;
                case 11://职业
                    professionOption = (Option) data.getSerializableExtra("result");
                    professionText.setText(professionOption.getName());
                    break;
                case 30://公司所在城市
                    // firstCity is null when the chosen city has no parent level, and then only
                    // the city's own name is shown.
                    companyFirstCity = (CityBean) data.getSerializableExtra("firstCity");
                    companyCity = (CityBean) data.getSerializableExtra("result");
                    if (companyFirstCity != null) {
                        companyCityText.setText(companyFirstCity.getZone_name() + "-" + companyCity.getZone_name());
                    } else {
                        companyCityText.setText(companyCity.getZone_name());
                    }
                    break;
                case 31://公司地址
                    // The edited address goes into the field that submitInfo sends, as well as
                    // into the view.
                    companyAddress = data.getExtras().getString("result");
                    companyAddressText.setText(companyAddress);
                    break;
            }
        }
    }

    /**
     * Called only after a successful submit; it reloads the user profile with a fresh token, saves
     * it as "User" and moves on to the property-information step.
     */
    private void fetchUserInfo() {
        long timestamp = System.currentTimeMillis() / 1000L;
        final String key = NetConstantParams.getKey(context);
        String key_after_encode = timestamp + key;
        String did = NetConstantParams.getDid(context);
        // The uid stored by NetConstantParams replaces userId here, and that value is forwarded to
        // the next activity.
        String uid = NetConstantParams.getUid(context);
        String auth_key = "";

        userId = uid;

        try {
            auth_key = MD5Util.md5(key_after_encode).substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String fullInfoUrl = NetConstantParams.userInfoUrl + auth_key + "&auth_tms=" + timestamp + "&auth_did=" + did + "&auth_uid=" + uid;

        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", "" + uid);


        PostRequest<String> request = new PostRequest<String>(fullInfoUrl, String.class, new OnVolleyResponseListener<String>() {
            @Override
            public void onSuccess(String response) {
                Log.e("手机贷-identityinfo", response.toString());
                // Every response closes the loading dialog opened by submitInfo, before rs_code is
                // checked.
                LoadingDialog.dismiss();
                try {
                    JSONObject res = new JSONObject(response);
                    int rs_code = res.optInt("rs_code");
                    String rs_msg = res.optString("rs_msg");
                    if (rs_code == 1000) {
                        // details arrives encrypted and is decrypted with the same server key
                        // before being parsed as JSON.
                        JSONObject details = new JSONObject(AESUtil.getInstance().decrypt(key, res.optString("details")));
                        Log.e("手机贷-identityinfo", details.toString());
                        String channel = context.getPackageName();
                        int channelName = 0;
                        switch (channel) {
                            case "com.ixtetix.flashloan":
                                channelName = 0;
                                break;
                            case "com.ixtetix.flashloanpre":
                                channelName = 1;
                                break;
                            case "com.ixtetix.flashloanhdk":
                                channelName = 2;
                                break;
                            case "com.ixtetix.flashloanljq":
                                channelName = 3;
                                break;
                            default:
                                channelName = -1;
                                break;
                        }
                        switch (channelName) {
                            case 0:
                                preferences = context.getSharedPreferences("ShanDaiUser", Context.MODE_PRIVATE);
                                break;
                            case 1:
                                preferences = context.getSharedPreferences("ShanDaiUserPre", Context.MODE_PRIVATE);
                                break;
                            case 2:
                                preferences = context.getSharedPreferences("ShanDaiUserHDK", Context.MODE_PRIVATE);
                                break;
                            case 3:
                                preferences = context.getSharedPreferences("ShanDaiUserLJQ", Context.MODE_PRIVATE);
                                break;
                            default:
                                preferences = context.getSharedPreferences("ShanDaiUser", Context.MODE_PRIVATE);
                        }
                        SharedPreferences.Editor preferencesEditor = preferences.edit();
                        Gson gson = new Gson();
                        // Serialising the JSONObject with Gson gives the nameValuePairs wrapper
                        // that fillData and onActivityResult read back.
                        String userJson = gson.toJson(details);
                        preferencesEditor.putString("User", userJson);
                        // commit writes synchronously, so the profile is saved before the next
                        // activity starts and reads it.
                        preferencesEditor.commit();

                        // The next step gets the same uid, xd_id, money and month this screen was
                        // started with.
                        Intent intent = new Intent(context, PropertyInformationShouJiDaiActivity.class);
                        intent.putExtra("uid", userId);

                        intent.putExtra("xd_id", xdId);
                        intent.putExtra("money", money);
                        intent.putExtra("month", month);
                        startActivity(intent);


                    } else {
                        Toast.makeText(context, rs_msg, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, "数据异常，请稍后重试", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(VolleyError error) {
                // A network failure here only logs and closes the dialog; no message is shown even
                // though the save itself succeeded.
                Log.e("手机贷-identityinfo ", error.toString());
                LoadingDialog.dismiss();
            }
        });
        request.setAutoParse(false);
        // The uid is passed through putEncryptedParams with the same key that decrypts the
        // response.
        request.putEncryptedParams(key, params);
        VolleyManager.addRequest(request, null);
    }
}
