/*
 * Collects a borrower's identity details, either as a student or as an employee, and restores them
 * from a cached user record or from single preference entries. It then posts them to the server
 * before opening the property-information step. initData picks the preferences file and reads the
 * uid, xd_id, money and month extras, and fillData fills in and shows only the rows that belong to
 * the saved identity type. Each row opens a picker or editor through startActivityForResult, and
 * onActivityResult writes the choice back into the row text and the shared fields identityType,
 * companyType, profession, companyCity and companyAddress. submitInfo builds its parameters from
 * those fields and texts and stops on any empty value; after a successful save, fetchIdentityInfo
 * refreshes the cached user JSON and starts PropertyInformationActivity.
 */
package com.ixtetix.flashloanpre.main.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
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
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows follow the identity type key. Key 1 reuses the company name and entry date rows with school
 * labels and adds the grade row. Keys 2 and 3 show every company row, and other keys show no
 * optional rows.
 */
public class IdentityInformationActivity extends BaseActivity implements View.OnClickListener {

    private ImageView titleBackIcon;
    private TextView titleText;

    /**
     * These rows are made visible per identity type in fillData and onActivityResult, and
     * resetCompanyFields hides all of them again.
     */
    private RelativeLayout identityTypeLayout, companyNameLayout, companyTypeLayout, entryTimeLayout,
            companyPhoneLayout, firstWorkDateLayout, schoolSystemLayout, professionLayout, companyCityLayout, companyAddressLayout;
    /**
     * companyNameLabel and entryTimeLabel are relabelled for key 1, so the same rows and texts
     * carry the school name and the enrollment date.
     */
    private TextView identityTypeText, companyNameLabel, companyNameText, companyTypeText, companyPhoneText, firstWorkDateText,
            entryTimeLabel, entryTimeText, schoolSystemText, professionText, companyCityText, companyAddressText;
    public Button nextButton;


    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private Context context;
    /**
     * Holds the last date formatted by showDatePicker; it is only written, and the same text goes
     * into the target row.
     */
    private String selectedDate;
    /**
     * Cached user record from the "User" key. An empty string sends fillData down the per-key
     * restore path and sends onActivityResult into its blank-row branches.
     */
    private String userJson;
    Gson gson = new Gson();
    /**
     * Chosen options, set by the pickers or matched from the cached record; submitInfo sends their
     * keys. Null means nothing was chosen, which becomes an empty parameter and blocks submission.
     */
    public Option profession, identityType, companyType;
    /**
     * Parent zone of the chosen city, used only to build the "parent-child" row text.
     */
    private CityBean companyFirstCity;
    /**
     * Chosen zone; its zone id is sent as gsd_zone_id.
     */
    public CityBean companyCity;
    /**
     * Kept apart from the row text because it is both submitted and handed back to the editor as
     * the current content.
     */
    public String companyAddress = "";
    /**
     * money and month arrive as intent extras and are only forwarded to
     * PropertyInformationActivity.
     */
    private int money;
    private int month;
    /**
     * Taken from the intent first; fetchIdentityInfo later overwrites it with
     * NetConstantParams.getUid before forwarding it.
     */
    private String uid;
    /**
     * Defaults to 0 when the extra is missing; it is sent as xd_id and forwarded to the next
     * screen.
     */
    private int xdId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_identitify_information;
    }


    @Override
    public void initView() {

        titleBackIcon = (ImageView) findViewById(R.id.title_back_iv);
        titleText = (TextView) findViewById(R.id.title_tv);
        titleText.setText("示例平台");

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
    public void initData() {
        super.initData();
        // context is assigned here and used by every later dialog, toast, picker intent and
        // request, so listeners that use it must not fire before initData has run.
        context = this;
        // The preferences file depends on the package name, matching the files fetchIdentityInfo
        // writes to. Packages not listed read ShanDaiUserPre.
        if ("com.ixtetix.flashloan".equals(getPackageName())) {
            prefs = context.getSharedPreferences("ShanDaiUser", Context.MODE_PRIVATE);
        } else if ("com.ixtetix.flashloanhdk".equals(getPackageName())) {
            prefs = context.getSharedPreferences("ShanDaiUserHDK", Context.MODE_PRIVATE);
        } else if ("com.ixtetix.flashloanljq".equals(getPackageName())) {
            prefs = context.getSharedPreferences("ShanDaiUserLJQ", Context.MODE_PRIVATE);
        } else {
            prefs = context.getSharedPreferences("ShanDaiUserPre", Context.MODE_PRIVATE);
        }
        prefsEditor = prefs.edit();
        // The empty-string default marks that no user record is cached yet.
        userJson = prefs.getString("User", "");
        uid = getIntent().getStringExtra("uid");
        // Missing numeric extras fall back to 0.
        xdId = getIntent().getIntExtra("xd_id", 0);
        money = getIntent().getIntExtra("money", 0);
        month = getIntent().getIntExtra("month", 0);
    }

    @Override
    public void initListener() {
        titleBackIcon.setOnClickListener(this);

        identityTypeLayout.setOnClickListener(this);
        companyNameLayout.setOnClickListener(this);
        companyTypeLayout.setOnClickListener(this);
        companyPhoneLayout.setOnClickListener(this);
        firstWorkDateLayout.setOnClickListener(this);
        entryTimeLayout.setOnClickListener(this);
        schoolSystemLayout.setOnClickListener(this);
        professionLayout.setOnClickListener(this);
        companyCityLayout.setOnClickListener(this);
        companyAddressLayout.setOnClickListener(this);

        nextButton.setOnClickListener(this);
    }

    @Override
    public void fillData() {
        // Registers this screen in BaseInforActivity's shared activities list.
        BaseInforActivity.activities.add(this);

        // With no cached record, each field comes from its own preference entry, and Option and
        // CityBean values are stored as Gson JSON. Gson returns null for an empty string, so a
        // missing entry leaves its row untouched.
        if (userJson.equals("")) {
            String identityTypeJson = prefs.getString("identity_type", "");
            identityType = gson.fromJson(identityTypeJson, Option.class);
            if (identityType != null) {
                identityTypeText.setText(identityType.getName());
                int itKey = identityType.getKey();
                // Key 1 switches the name and date rows to school labels and shows the grade,
                // while keys 2 and 3 restore every company field. Any other key restores only the
                // type text.
                if (itKey == 1) {
                    companyNameLayout.setVisibility(View.VISIBLE);
                    entryTimeLayout.setVisibility(View.VISIBLE);
                    schoolSystemLayout.setVisibility(View.VISIBLE);
                    companyNameLabel.setText("学校名称");
                    entryTimeLabel.setText("入学日期");
                    schoolSystemText.setText(prefs.getString("grade", ""));

                } else if (itKey == 2 || itKey == 3) {

                    companyNameLayout.setVisibility(View.VISIBLE);
                    entryTimeLayout.setVisibility(View.VISIBLE);
                    companyTypeLayout.setVisibility(View.VISIBLE);
                    companyPhoneLayout.setVisibility(View.VISIBLE);
                    firstWorkDateLayout.setVisibility(View.VISIBLE);
                    professionLayout.setVisibility(View.VISIBLE);
                    companyCityLayout.setVisibility(View.VISIBLE);
                    companyAddressLayout.setVisibility(View.VISIBLE);
                    String companyTypeJson = prefs.getString("company_type", "");
                    companyType = gson.fromJson(companyTypeJson, Option.class);
                    if (companyType != null) {
                        companyTypeText.setText(companyType.getName());
                    }
                    companyNameText.setText(prefs.getString("company_name", ""));


                    entryTimeText.setText(prefs.getString("entry_time", ""));

                    String professionJson = prefs.getString("profession", "");
                    profession = gson.fromJson(professionJson, Option.class);
                    if (profession != null) {
                        professionText.setText(profession.getName());
                    }

                    // When a parent zone was saved the text is "parent-child"; for example, parent
                    // "A" and city "B" give "A-B". Without a parent only the city name is shown.
                    String companyFirstCityJson = prefs.getString("company_first_city", "");
                    companyFirstCity = gson.fromJson(companyFirstCityJson, CityBean.class);
                    String companyCityJson = prefs.getString("company_city", "");
                    companyCity = gson.fromJson(companyCityJson, CityBean.class);
                    if (companyCity != null) {
                        if (companyFirstCity != null) {
                            companyCityText.setText(companyFirstCity.getZone_name() + "-" + companyCity.getZone_name());
                        } else {
                            companyCityText.setText(companyCity.getZone_name());
                        }
                    }
                    companyAddress = prefs.getString("company_address", "");
                    companyAddressText.setText(companyAddress);
                }
            }
        } else {
            try {
                // The cached record keeps the user's fields under nameValuePairs. Any exception
                // from here on is printed, and the rest of the restore is skipped, leaving rows as
                // already set.
                JSONObject userObj = new JSONObject(userJson).optJSONObject("nameValuePairs");

                // type is matched against the keys in identityTypeOptions. If no key matches,
                // identityType and its label keep their earlier values.
                int identiType = userObj.optInt("type");
                List<Option> options = InformationUtil.identityTypeOptions;
                for (int i = 0; i < options.size(); i++) {
                    if (identiType == options.get(i).getKey()) {
                        identityType = options.get(i);
                        identityTypeText.setText(identityType.getName());
                    }
                }

                if (identiType == 1) {
                    companyNameLayout.setVisibility(View.VISIBLE);
                    companyNameLabel.setText("学校名称");
                    companyNameText.setText(userObj.optString("school_name"));
                    entryTimeLayout.setVisibility(View.VISIBLE);
                    entryTimeLabel.setText("入学日期");
                    // optInt yields 0 when to_school_time is absent; the value is widened to long
                    // for TimestampUtils.formatDate.
                    long toSchoolTime = userObj.optInt("to_school_time");
                    Log.e("入职时间", "" + userObj.optInt("to_school_time"));
                    Log.e("入职时间", "" + toSchoolTime);
                    entryTimeText.setText(TimestampUtils.formatDate(toSchoolTime));
                    schoolSystemLayout.setVisibility(View.VISIBLE);
                    // A missing grade is read as 0 and shown as the text "0".
                    schoolSystemText.setText(userObj.optInt("grade", 0) + "");
                } else if (identiType == 2 || identiType == 3) {
                    companyNameLayout.setVisibility(View.VISIBLE);
                    entryTimeLayout.setVisibility(View.VISIBLE);
                    companyTypeLayout.setVisibility(View.VISIBLE);
                    firstWorkDateLayout.setVisibility(View.VISIBLE);
                    companyPhoneLayout.setVisibility(View.VISIBLE);
                    professionLayout.setVisibility(View.VISIBLE);
                    companyCityLayout.setVisibility(View.VISIBLE);
                    companyAddressLayout.setVisibility(View.VISIBLE);
                    companyNameText.setText(userObj.optString("company_name"));
                    String companyTypeTxt = userObj.optString("company_type", "");
                    // Both "" and "0" count as no company type. Other text is parsed as an int and
                    // matched to a companyTypeOptions key, and a non-numeric value throws into the
                    // outer catch.
                    if (!companyTypeTxt.equals("") && !companyTypeTxt.equals("0")) {
                        List<Option> companyTypes = InformationUtil.companyTypeOptions;
                        for (int i = 0; i < companyTypes.size(); i++) {
                            if (Integer.valueOf(companyTypeTxt) == companyTypes.get(i).getKey()) {
                                companyTypeText.setText(companyTypes.get(i).getName());
                                companyType = companyTypes.get(i);
                            }
                        }
                    }

                    companyPhoneText.setText(userObj.optString("company_tel"));
                    // Missing work_time and to_company_time values become 0 before they are
                    // formatted.
                    firstWorkDateText.setText(TimestampUtils.formatDate(userObj.optInt("work_time", 0)));
                    entryTimeText.setText(TimestampUtils.formatDate(userObj.optInt("to_company_time", 0)));

                    //职业
                    int professionTxt = userObj.optInt("profession");
                    Log.e("职业＝", "" + professionTxt);
                    List<Option> professions = InformationUtil.professionOptions;
                    for (int i = 0; i < professions.size(); i++) {
                        if (professionTxt == professions.get(i).getKey()) {
                            profession = professions.get(i);
                            professionText.setText(profession.getName());
                            Log.e("职业＝", profession.getName());
                        }
                    }
                    // optInt returns 0 when gsd_zone_id is absent; then no company city is restored.
                    int companyCityTxt = userObj.optInt("gsd_zone_id");
                    Gson gson = new Gson();
                    try {
                        // The city list is read again through CityActivity.readCityJson and parsed
                        // from details.all into top-level zones, each with its subs list.
                        JSONObject object = new JSONObject(CityActivity.readCityJson(context));
                        int code = object.optInt("rs_code");
                        String msg = object.optString("rs_msg");
                        List<CityBean> levelCities = gson.fromJson(
                                object.optJSONObject("details").optJSONArray("all")
                                        .toString(),
                                new TypeToken<List<CityBean>>() {
                                }.getType());
                        // The top-level zone is chosen by its first four digits: a saved id 123456
                        // matches a top-level id 123400 because both begin "1234". If that zone
                        // has no subs it is the city itself; otherwise the sub whose id equals the
                        // saved id in full is chosen. Both ids need at least four digits for
                        // substring(0, 4).
                        for (int i = 0; companyCityTxt != 0 && i < levelCities.size(); i++) {
                            if (String.valueOf(levelCities.get(i).getZone_id()).substring(0, 4).equals(String.valueOf(companyCityTxt).substring(0, 4))) {
                                List<CityBean> citys = levelCities.get(i).getSubs();
                                if (citys.size() == 0) {
                                    companyCity = levelCities.get(i);
                                    companyCityText.setText(companyCity.getZone_name());
                                } else {
                                    for (int j = 0; j < citys.size(); j++) {
                                        if (String.valueOf(citys.get(j).getZone_id()).equals(String.valueOf(companyCityTxt))) {
                                            companyCity = citys.get(j);
                                            companyCityText.setText(levelCities.get(i).getZone_name() + "-" + companyCity.getZone_name());
                                        }
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // Only JSON errors from the city list are caught here, so the company
                        // address below is still restored.
                        e.printStackTrace();
                    }
                    companyAddress = userObj.optString("company_address");
                    companyAddressText.setText(companyAddress);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onClick(View v) {
        // intent stays null for the back, date and next cases, which never start another screen.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.title_back_iv://返回
                finish();
                break;
            case R.id.identity_type_rl://身份类型（学生、上班族）
                intent = new Intent(context, InformationSingleSelectedActivity.class);
                // Each editor or picker receives the current row text as "content". The
                // requestCode extra matches the code passed to startActivityForResult, and
                // onActivityResult dispatches on that same number, so a code must change in both
                // places together.
                intent.putExtra("content", identityTypeText.getText());
                intent.putExtra("options", (Serializable) InformationUtil.identityTypeOptions);
                intent.putExtra("requestCode", 6);
                startActivityForResult(intent, 6);
                break;
            case R.id.company_name_rl://公司名称
                intent = new Intent(context, InformationEdittextActivity.class);
                intent.putExtra("content", companyNameText.getText());
                intent.putExtra("requestCode", 8);
                startActivityForResult(intent, 8);
                break;
            case R.id.company_type_rl://公司类型
                intent = new Intent(context, InformationSingleSelectedActivity.class);
                intent.putExtra("content", companyTypeText.getText());
                intent.putExtra("requestCode", 7);
                intent.putExtra("options", (Serializable) InformationUtil.companyTypeOptions);
                startActivityForResult(intent, 7);
                break;
            case R.id.company_phone_rl://公司电话
                // Unlike the other editors, the phone editor gets no requestCode extra; its result
                // still returns under code 38.
                intent = new Intent(this, CompanyTelEdittextActivity.class);
                intent.putExtra("content", companyPhoneText.getText());
                startActivityForResult(intent, 38);
                break;
            case R.id.first_work_date_rl://首次参加工作日期
                showDatePicker(firstWorkDateText);
                break;
            case R.id.entry_time_rl://入职或入学日期
                // Unlike showDatePicker, this dialog writes straight into entryTimeText and, for
                // students, also sets the earliest date allowed.
                DatePickerDialog dialog = null;
                Calendar calendar = Calendar.getInstance();
                int years = calendar.get(Calendar.YEAR);
                int monts = calendar.get(Calendar.MONTH);//获取月份
                int days = calendar.get(Calendar.DAY_OF_MONTH);//获取日
                dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        String date = "";
                        // monthOfYear is zero-based, so indexes below 9 get a leading zero: index
                        // 3 gives "04" and index 10 gives "11". The day is not padded, so day 5
                        // stays "5".
                        if (monthOfYear < 9) {
                            date = year + "-0" + (monthOfYear + 1) + "-" + dayOfMonth;
                        } else {
                            date = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                        }
                        Toast.makeText(context, date, Toast.LENGTH_SHORT).show();
                        entryTimeText.setText(date);
                    }
                }, years, monts, days);
                DatePicker datePicker = dialog.getDatePicker();
                // Dates after today cannot be picked.
                datePicker.setMaxDate(Calendar.getInstance().getTimeInMillis());
                if (identityType != null) {
                    if (identityType.getKey() == 1) {//学生
                        // calendar2 starts at the current moment and only its year is changed, so
                        // for key 1 the earliest date is today's month and day in year 2011.
                        // calendar.YEAR resolves to the static Calendar.YEAR constant.
                        Calendar calendar2 = Calendar.getInstance();
                        calendar2.set(calendar.YEAR, 2011);
                        datePicker.setMinDate(calendar2.getTimeInMillis());
                        Log.e("=====", "" + calendar2.getTimeInMillis());
                    }
                }
                dialog.show();
                break;
            case R.id.school_system_rl://学制
                intent = new Intent(context, InformationEdittextActivity.class);
                intent.putExtra("content", schoolSystemText.getText());
                intent.putExtra("requestCode", 32);
                startActivityForResult(intent, 32);
                break;
            case R.id.profession_rl://职业
                intent = new Intent(context, InformationSingleSelectedActivity.class);
                // The profession picker receives the Option object itself as content, not the row
                // text as the other pickers do.
                intent.putExtra("content", profession);
                intent.putExtra("options", (Serializable) InformationUtil.professionOptions);
                intent.putExtra("requestCode", 11);
                startActivityForResult(intent, 11);
                break;
            case R.id.company_city_rl://公司城市
                intent = new Intent(context, CityActivity.class);
                intent.putExtra("content", companyCityText.getText());
                intent.putExtra("requestCode", 30);
                startActivityForResult(intent, 30);
                break;
            case R.id.company_address_rl://公司详细地址
                intent = new Intent(context, InformationEdittextActivity.class);
                // The address editor is given the companyAddress field rather than the row text.
                intent.putExtra("content", companyAddress);
                intent.putExtra("requestCode", 31);
                startActivityForResult(intent, 31);
                break;
            case R.id.next_btn://下一步
                submitInfo();
                break;
        }
    }

    /**
     * Used by the first-work-date row. It formats the picked date the same way as the entry-date
     * dialog, stores it in selectedDate, writes it into the given TextView, and blocks future
     * dates.
     */
    private void showDatePicker(final TextView textView) {
        DatePickerDialog dialog = null;
        Calendar calendar = Calendar.getInstance();
        int years = calendar.get(Calendar.YEAR);
        int monts = calendar.get(Calendar.MONTH);//获取月份
        int days = calendar.get(Calendar.DAY_OF_MONTH);//获取日
        dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                if (monthOfYear < 9) {
                    selectedDate = year + "-0" + (monthOfYear + 1) + "-" + dayOfMonth;
                } else {
                    selectedDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                }
                Toast.makeText(context, selectedDate, Toast.LENGTH_SHORT).show();
                textView.setText(selectedDate);
            }
        }, years, monts, days);
        DatePicker datePicker = dialog.getDatePicker();
        datePicker.setMaxDate(Calendar.getInstance().getTimeInMillis());
        dialog.show();
    }


    private void submitInfo() {
        ProgressDialog dialog = new ProgressDialog(context);
        JSONArray allParamsObj = new JSONArray();
        // The timestamp is in seconds, and the same value feeds both the sign and auth_tms, so
        // they must come from this one variable.
        long date = System.currentTimeMillis() / 1000;
        String key = NetConstantParams.getKey(context);
        String originSignStr = date + key;
        String sign = "";
        String did = NetConstantParams.getDid(context);

        try {
            // sign is the 16 characters at indexes 8 through 23 of the MD5 string of timestamp
            // plus key. If hashing throws, sign stays "" and the request is still built.
            String md5Str = MD5Util.md5(originSignStr);
            sign = md5Str.substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        allParamsObj.put(xdId);

        // sign is appended directly after newApplyUrl, followed by the auth_tms, auth_did and
        // auth_uid query values.
        String requestUrl = NetConstantParams.newApplyUrl + sign + "&auth_tms=" + date + "&auth_did=" + did + "&auth_uid=" + uid;
        Map<String, String> apiParams = new HashMap<>();
        apiParams.put("uid", "" + uid);
        apiParams.put("xd_id", "" + xdId);
        // Every submission sends step "0" alongside uid and xd_id.
        apiParams.put("step", "0");

        // With no identity type chosen, type becomes "" and the empty check below rejects the
        // submission.
        if (identityType != null) {
            int identityTypeTxt = identityType.getKey();
            Log.e("身份类型", "" + identityTypeTxt);
            apiParams.put("type", "" + identityTypeTxt);
            // Students send the school name, the entry date converted by
            // TimestampUtils.dateToTimestamp, and the trimmed grade. Keys 2 and 3 send the company
            // fields, and other keys add nothing beyond type.
            if (identityTypeTxt == 1) {//学生
                apiParams.put("school_name", "" + companyNameText.getText().toString());
                apiParams.put("to_school_time", TimestampUtils.dateToTimestamp(entryTimeText.getText().toString()));
                apiParams.put("grade", schoolSystemText.getText().toString().trim());

            } else if (identityTypeTxt == 2 || identityTypeTxt == 3) {//上班族
                apiParams.put("company_name", "" + companyNameText.getText().toString());
                apiParams.put("to_company_time", TimestampUtils.dateToTimestamp(entryTimeText.getText().toString()));

                // Unchosen options and an unchosen city become "" so that the empty check stops
                // the request.
                if (companyType != null) {
                    apiParams.put("company_type", "" + companyType.getKey());
                } else {
                    apiParams.put("company_type", "");
                }
                if (profession != null) {
                    apiParams.put("profession", "" + profession.getKey());
                } else {
                    apiParams.put("profession", "");
                }

                apiParams.put("company_address", companyAddress);

                if (companyCity != null) {
                    apiParams.put("gsd_zone_id", "" + companyCity.getZone_id());
                } else {
                    apiParams.put("gsd_zone_id", "");
                }
                apiParams.put("company_tel", companyPhoneText.getText().toString().trim());
                apiParams.put("work_time", TimestampUtils.dateToTimestamp(firstWorkDateText.getText().toString().trim()));
            }
        } else {
            apiParams.put("type", "");
        }

        // Every value, including the converted dates, is checked. The first empty one is logged by
        // its key and shows a toast, and no request is sent. HashMap order decides which empty key
        // is logged.
        Set<Map.Entry<String, String>> set = apiParams.entrySet();
        Iterator<Map.Entry<String, String>> iterator = set.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> en = iterator.next();
            if (en.getValue().equals("")) {
                Log.e("此项为空＝", en.getKey());
                Toast.makeText(context, "请完整填写信息！", Toast.LENGTH_LONG).show();
                return;
            }
        }
        PostRequest request = new PostRequest<String>(requestUrl, String.class,
                new OnVolleyResponseListener<String>() {
                    @Override
                    public void onSuccess(String response) {
                        JSONObject object = null;
                        try {
                            object = new JSONObject(response);
                            int code = object.optInt("rs_code");
                            String msg = object.optString("rs_msg");
                            // rs_code 1000 is treated as success and leads to fetchIdentityInfo.
                            // Any other code dismisses the loading dialog and shows the server's
                            // rs_msg.
                            if (code == 1000) {
                                Toast.makeText(context, "保存成功！", Toast.LENGTH_LONG).show();
                                fetchIdentityInfo();

                            } else {
                                LoadingDialog.dismiss();
                                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        LoadingDialog.dismiss();
                        Toast.makeText(context, "网络异常，请稍后重试", Toast.LENGTH_LONG).show();
                    }
                }
        );
        // onSuccess parses the response text itself with JSONObject.
        request.setAutoParse(false);
        // The same key that went into the sign is passed along with the parameters to
        // putEncryptedParams.
        request.putEncryptedParams(key, apiParams);
        // The loading dialog is dismissed in this request's listener on failure, and otherwise in
        // fetchIdentityInfo's callbacks.
        LoadingDialog.show(context, false);
        VolleyManager.addRequest(request, null);

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK, so a cancelled picker changes nothing.
        if (-1 == resultCode) {//返回信息
            Log.i("返回数据", "");
            switch (requestCode) {
                case 6://返回身份类型
                    // Every picker returns its value under "result"; the city picker also returns
                    // "firstCity".
                    identityType = (Option) data.getSerializableExtra("result");
                    identityTypeText.setText(identityType.getName());
                    // Hides every row and restores the company labels before showing the set for
                    // the new type, so rows from the previous type do not linger. The row texts
                    // and chosen options are kept.
                    resetCompanyFields();
                    try {
                        int identiTypeTxt = identityType.getKey();

                        if (identiTypeTxt == 1) {
                            // With a cached record, the school fields are refilled from it as in
                            // fillData. Without one, the school name and date texts are cleared.
                            if (!TextUtils.isEmpty(userJson)) {
                                JSONObject userObj = new JSONObject(userJson).optJSONObject("nameValuePairs");
                                companyNameLayout.setVisibility(View.VISIBLE);
                                companyNameLabel.setText("学校名称");
                                companyNameText.setText(userObj.optString("school_name"));
                                entryTimeLayout.setVisibility(View.VISIBLE);
                                entryTimeLabel.setText("入学日期");
                                long toSchoolTime = userObj.optInt("to_school_time");
                                Log.e("入职时间", "" + userObj.optInt("to_school_time"));
                                Log.e("入职时间", "" + toSchoolTime);
                                // An empty formatted date is shown as "".
                                entryTimeText.setText(TextUtils.isEmpty(TimestampUtils.formatDate(toSchoolTime)) ? "" : TimestampUtils.formatDate(toSchoolTime));
                                schoolSystemLayout.setVisibility(View.VISIBLE);
                                schoolSystemText.setText(userObj.optInt("grade", 0) + "");
                            } else {
                                companyNameLayout.setVisibility(View.VISIBLE);
                                entryTimeLayout.setVisibility(View.VISIBLE);
                                schoolSystemLayout.setVisibility(View.VISIBLE);
                                companyNameLabel.setText("学校名称");
                                companyNameText.setText("");
                                entryTimeLabel.setText("入学日期");
                                entryTimeText.setText("");
                            }
                        } else if (identiTypeTxt == 2 || identiTypeTxt == 3) {
                            // This mirrors the cached-record branch of fillData for keys 2 and 3,
                            // and the two copies must be kept in step. Without a record, only the
                            // rows are shown and their texts stay as they were.
                            if (!TextUtils.isEmpty(userJson)) {
                                JSONObject userObj = new JSONObject(userJson).optJSONObject("nameValuePairs");
                                companyNameLayout.setVisibility(View.VISIBLE);
                                entryTimeLayout.setVisibility(View.VISIBLE);
                                companyTypeLayout.setVisibility(View.VISIBLE);
                                firstWorkDateLayout.setVisibility(View.VISIBLE);
                                companyPhoneLayout.setVisibility(View.VISIBLE);
                                professionLayout.setVisibility(View.VISIBLE);
                                companyCityLayout.setVisibility(View.VISIBLE);
                                companyAddressLayout.setVisibility(View.VISIBLE);
                                companyNameText.setText(userObj.optString("company_name"));
                                String companyTypeTxt = userObj.optString("company_type", "");
                                if (!companyTypeTxt.equals("") && !companyTypeTxt.equals("0")) {
                                    List<Option> companyTypes = InformationUtil.companyTypeOptions;
                                    for (int i = 0; i < companyTypes.size(); i++) {
                                        if (Integer.valueOf(companyTypeTxt) == companyTypes.get(i).getKey()) {
                                            companyTypeText.setText(companyTypes.get(i).getName());
                                            companyType = companyTypes.get(i);
                                        }
                                    }
                                }

                                companyPhoneText.setText(userObj.optString("company_tel"));
                                firstWorkDateText.setText(TimestampUtils.formatDate(userObj.optInt("work_time", 0)));
                                entryTimeText.setText(TimestampUtils.formatDate(userObj.optInt("to_company_time", 0)));

                                //职业
                                int professionTxt = userObj.optInt("profession");
                                Log.e("职业＝", "" + professionTxt);
                                List<Option> professions = InformationUtil.professionOptions;
                                for (int i = 0; i < professions.size(); i++) {
                                    if (professionTxt == professions.get(i).getKey()) {
                                        profession = professions.get(i);
                                        professionText.setText(profession.getName());
                                        Log.e("职业＝", profession.getName());
                                    }
                                }
                                int companyCityTxt = userObj.optInt("gsd_zone_id");
                                Gson gson = new Gson();
                                try {
                                    JSONObject object = new JSONObject(CityActivity.readCityJson(context));
                                    int code = object.optInt("rs_code");
                                    String msg = object.optString("rs_msg");
                                    List<CityBean> levelCities = gson.fromJson(
                                            object.optJSONObject("details").optJSONArray("all")
                                                    .toString(),
                                            new TypeToken<List<CityBean>>() {
                                            }.getType());
                                    for (int i = 0; companyCityTxt != 0 && i < levelCities.size(); i++) {
                                        if (String.valueOf(levelCities.get(i).getZone_id()).substring(0, 4).equals(String.valueOf(companyCityTxt).substring(0, 4))) {
                                            List<CityBean> citys = levelCities.get(i).getSubs();
                                            if (citys.size() == 0) {
                                                companyCity = levelCities.get(i);
                                                companyCityText.setText(companyCity.getZone_name());
                                            } else {
                                                for (int j = 0; j < citys.size(); j++) {
                                                    if (String.valueOf(citys.get(j).getZone_id()).equals(String.valueOf(companyCityTxt))) {
                                                        companyCity = citys.get(j);
                                                        companyCityText.setText(levelCities.get(i).getZone_name() + "-" + companyCity.getZone_name());
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                companyAddress = userObj.optString("company_address");
                                companyAddressText.setText(companyAddress);

                            } else {
                                companyNameLayout.setVisibility(View.VISIBLE);
                                entryTimeLayout.setVisibility(View.VISIBLE);
                                companyTypeLayout.setVisibility(View.VISIBLE);
                                companyPhoneLayout.setVisibility(View.VISIBLE);
                                firstWorkDateLayout.setVisibility(View.VISIBLE);
                                professionLayout.setVisibility(View.VISIBLE);
                                companyCityLayout.setVisibility(View.VISIBLE);
                                companyAddressLayout.setVisibility(View.VISIBLE);
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 7://返回公司类型
                    companyType = (Option) data.getSerializableExtra("result");
                    companyTypeText.setText(companyType.getName());
                    break;
                case 8://返回公司名称
                    String companyName = data.getExtras().getString("result");
                    companyNameText.setText(companyName);
                    break;
                case 31://公司地址
                    companyAddress = data.getExtras().getString("result");
                    companyAddressText.setText(companyAddress);
                    break;
                case 11://返回职业
                    profession = (Option) data.getSerializableExtra("result");
                    professionText.setText(profession.getName());
                    break;
                case 30://公司城市
                    // firstCity is null for a top-level city without subs, and then only the city
                    // name is shown.
                    companyFirstCity = (CityBean) data.getSerializableExtra("firstCity");
                    companyCity = (CityBean) data.getSerializableExtra("result");
                    if (companyFirstCity != null) {
                        companyCityText.setText(companyFirstCity.getZone_name() + "-" + companyCity.getZone_name());
                    } else {
                        companyCityText.setText(companyCity.getZone_name());
                    }
                    break;
                case 32://学制
                    String grade = data.getExtras().getString("result");
                    schoolSystemText.setText(grade);
                    break;
                case 38://公司电话
                    String companyTel = data.getExtras().getString("result");
                    companyPhoneText.setText(companyTel);
                    break;

            }
        }
    }

    /**
     * 重置公司信息字段为隐藏状态
     */
    private void resetCompanyFields() {
        companyNameLayout.setVisibility(View.GONE);
        entryTimeLayout.setVisibility(View.GONE);
        companyTypeLayout.setVisibility(View.GONE);
        // The grade row is hidden as well; each caller shows the rows that its type needs.
        schoolSystemLayout.setVisibility(View.GONE);
        companyPhoneLayout.setVisibility(View.GONE);
        firstWorkDateLayout.setVisibility(View.GONE);
        professionLayout.setVisibility(View.GONE);
        companyCityLayout.setVisibility(View.GONE);
        companyAddressLayout.setVisibility(View.GONE);
        // The labels go back to company wording because the student branches overwrite them.
        companyNameLabel.setText("公司名称");
        entryTimeLabel.setText("入职日期");
    }

    /**
     * Runs after a successful save. It loads the user's record with the same timestamp-and-MD5
     * signing as submitInfo, stores the decrypted JSON under "User", and opens
     * PropertyInformationActivity with uid, xd_id, money and month.
     */
    private void fetchIdentityInfo() {
        long date = System.currentTimeMillis() / 1000;
        final String key = NetConstantParams.getKey(context);
        String originSignStr = date + key;
        String sign = "";
        String did = NetConstantParams.getDid(context);
        // uid is replaced by the stored value, and that value is both used for this request and
        // forwarded.
        uid = NetConstantParams.getUid(context);
        try {
            String md5Str = MD5Util.md5(originSignStr);
            sign = md5Str.substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String requestUrl = NetConstantParams.userInfoUrl + sign + "&auth_tms=" + date + "&auth_did=" + did + "&auth_uid=" + uid;
        Map<String, String> apiParams = new HashMap<>();
        apiParams.put("uid", "" + uid);
        PostRequest request = new PostRequest<String>(requestUrl, String.class,
                new OnVolleyResponseListener<String>() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("示例平台-identityinfo", response.toString());
                        // Closes the loading dialog that submitInfo opened, whatever the response
                        // holds.
                        LoadingDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.optInt("rs_code");
                            String msg = jsonObject.optString("rs_msg");

                            if (code == 1000) {
                                String details = jsonObject.optString("details");
                                // The details are decrypted with the same key used to sign and
                                // encrypt the request.
                                String decrepty = AESUtil.getInstance().decrypt(key, details);
                                jsonObject = new JSONObject(decrepty);

                                Log.e("示例平台-identityinfo", jsonObject.toString());

                                String packName = context.getPackageName();
                                // The file is chosen by package name, and the prefs field is
                                // replaced with it.
                                switch (packName) {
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
                                }
                                SharedPreferences.Editor editor = prefs.edit();

                                Gson gson = new Gson();
                                // Serialising the JSONObject with Gson writes its internal map,
                                // which is why fillData and onActivityResult read the fields under
                                // nameValuePairs.
                                String s = gson.toJson(jsonObject);
                                editor.putString("User", s);
                                // commit writes synchronously, so the record is stored before the
                                // next screen starts.
                                editor.commit();

                                // The next step is started only for rs_code 1000. Other codes
                                // leave the user on this screen with the dialog closed.
                                Intent it = new Intent(context, PropertyInformationActivity.class);
                                it.putExtra("uid", uid);
                                it.putExtra("xd_id", xdId);
                                it.putExtra("money", money);
                                it.putExtra("month", month);
                                startActivity(it);
                            }
                        } catch (Exception e) {
                            // Decryption or JSON failures are printed, and no navigation happens.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        Log.e("identityinfo ", error.toString());
                        LoadingDialog.dismiss();
                    }
                }
        );
        request.setAutoParse(false);
        request.putEncryptedParams(key, apiParams);
        VolleyManager.addRequest(request, null);
    }

}
