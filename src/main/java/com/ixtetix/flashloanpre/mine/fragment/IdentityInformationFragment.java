/*
 * Shows and edits the identity and work details of the user's profile as one page of a multi-page
 * form. onCreateView picks a preferences file, binds the rows and fills them from the saved "User"
 * JSON. Tapping a row opens an editor activity with a request code, and onActivityResult matches
 * that code to put the result back into the row. Date picks are sent to the server at once through
 * updateField, and a city pick is saved through ChangeEdittextActivity.saveField. The identity key
 * (1, 2/3, or other) decides which rows are visible on both the load path and the edit path.
 */
package com.ixtetix.flashloanpre.mine.fragment;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixtetix.flashloanpre.R;
import com.ixtetix.flashloanpre.main.activity.MyDataActivity;
import com.ixtetix.flashloanpre.mine.activity.ChangeEdittextActivity;
import com.ixtetix.flashloanpre.mine.activity.ChangeSingleSelectedActivity;
import com.ixtetix.flashloanpre.mine.activity.CityActivity;
import com.ixtetix.flashloanpre.mine.activity.CompanyTelEdittextActivity;
import com.ixtetix.flashloanpre.mine.bean.CityBean;
import com.ixtetix.flashloanpre.mine.bean.Option;
import com.ixtetix.flashloanpre.net.NetConstantParams;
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
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each clickable row is a RelativeLayout paired with a value TextView, and some rows also have a
 * caption TextView that is relabelled by identity type. The Option and CityBean fields keep the
 * chosen objects alongside the text shown in the rows.
 */
public class IdentityInformationFragment extends Fragment implements View.OnClickListener {
    public Button nextBtn;
    private Context context;
    private RelativeLayout identityTypeRl;
    private RelativeLayout companyNameRl;
    private RelativeLayout companyTypeRl;
    private RelativeLayout entryTimeRl;
    private RelativeLayout companyCityRl;
    private RelativeLayout companyAddressRl;
    private TextView identityTypeTv;
    private TextView companyNameStr;
    private TextView companyNameTv;
    private TextView companyTypeTv;
    private TextView entryTimeTv;
    private TextView entryTimeStr;
    private TextView companyCityTv;
    private TextView companyAddressTv;
    private TextView industryTv;
    /**
     * Set from the saved record or from the identity picker, and null until one of those succeeds.
     * The entry-date picker reads it to choose the saved key and the earliest allowed date, and
     * the name editor gets its key as "type".
     */
    public Option identityTypeOption;
    public Option companyTypeOption;
    public Option industryOption;
    /**
     * Parent of the chosen city. Only the city picker's "firstCity" extra sets it, and null means
     * a top-level entry was picked.
     */
    private CityBean firstCity;
    /**
     * Filled either by the zone-id lookup in loadUserInfo or by the city picker, and the picker
     * path saves its zone id as "gsd_zone_id".
     */
    public CityBean companyCity;
    /**
     * Kept as a String as well as in its TextView because the address editor is opened with this
     * field, not the view text, as its starting content.
     */
    public String companyAddress;
    private RelativeLayout companyPhoneRl;
    private TextView companyPhoneTv;
    private RelativeLayout schoolSystemRl;
    private TextView schoolSystemTv;
    private TextView schoolSystemStr;
    private RelativeLayout industryRl;
    private RelativeLayout professionRl;
    private RelativeLayout workYearsRl;
    private RelativeLayout firstWorkDateRl;
    private RelativeLayout gradeRl;
    private TextView firstWorkDateTv;
    private TextView workYearsTv;
    private TextView professionText;
    private TextView gradeTv;
    public Option gradeOption;
    public Option professionOption;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    Gson gson = new Gson();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // The layout is inflated without attaching, as a Fragment's onCreateView needs, and the
        // returned view is what the host places on screen.
        View view=inflater.inflate(R.layout.second_page_view, container, false);
        context = getActivity();
        // Each app package reads its own preferences file. An unknown package falls back to the
        // same file as com.ixtetix.flashloan. loadUserInfo parses the "User" record from whichever
        // file is picked here.
        switch (context.getPackageName()){
            case "com.ixtetix.flashloan":
                sharedPreferences = context.getSharedPreferences("ShanDaiUser",Context.MODE_PRIVATE);
                break;
            case "com.ixtetix.flashloanpre":
                sharedPreferences = context.getSharedPreferences("ShanDaiUserPre",Context.MODE_PRIVATE);
                break;
            case "com.ixtetix.flashloanhdk":
                sharedPreferences = context.getSharedPreferences("ShanDaiUserHDK",Context.MODE_PRIVATE);
                break;
            case "com.ixtetix.flashloanljq":
                sharedPreferences = context.getSharedPreferences("ShanDaiUserLJQ",Context.MODE_PRIVATE);
                break;
            default:
                sharedPreferences = context.getSharedPreferences("ShanDaiUser",Context.MODE_PRIVATE);
                break;
        }
        // An editor is taken from whichever preferences file the switch picked.
        editor = sharedPreferences.edit();
        Log.e("**********",""+ Calendar.getInstance().getTimeInMillis());
        Log.e("**********","157680000");

        // initViews must run before loadUserInfo, which writes into the views and visibilities
        // that initViews binds.
        initViews(view);
        loadUserInfo();
        return view;
    }

    /**
     * Binds every row and value view by id and routes all row clicks and the next button to this
     * fragment's onClick, which tells them apart by view id.
     */
    private void initViews(View view) {
        identityTypeRl = (RelativeLayout) view.findViewById(R.id.identity_type_rl);
        companyNameRl = (RelativeLayout) view.findViewById(R.id.company_name_rl);
        companyTypeRl = (RelativeLayout) view.findViewById(R.id.company_type_rl);
        entryTimeRl = (RelativeLayout) view.findViewById(R.id.entry_time_rl);
        companyPhoneRl = (RelativeLayout) view.findViewById(R.id.company_phone_rl);
        schoolSystemRl = (RelativeLayout) view.findViewById(R.id.school_system_rl);
        industryRl = (RelativeLayout) view.findViewById(R.id.industry_rl);
        workYearsRl = (RelativeLayout) view.findViewById(R.id.work_years_rl);
        professionRl = (RelativeLayout) view.findViewById(R.id.profession_rl);
        gradeRl = (RelativeLayout) view.findViewById(R.id.grade_rl);
        firstWorkDateRl = (RelativeLayout) view.findViewById(R.id.first_work_date_rl);
        companyCityRl = (RelativeLayout) view.findViewById(R.id.company_city_rl);
        companyAddressRl = (RelativeLayout) view.findViewById(R.id.company_address_rl);
        identityTypeTv = (TextView) view.findViewById(R.id.identity_type_tv);
        companyNameStr = (TextView) view.findViewById(R.id.company_name_str);
        companyNameTv = (TextView) view.findViewById(R.id.company_name_tv);
        companyTypeTv = (TextView) view.findViewById(R.id.company_type_tv);
        entryTimeStr = (TextView) view.findViewById(R.id.entry_time_str);
        entryTimeTv = (TextView) view.findViewById(R.id.entry_time_tv);
        companyPhoneTv = (TextView) view.findViewById(R.id.company_phone_tv);
        schoolSystemStr = (TextView) view.findViewById(R.id.school_system_str);
        schoolSystemTv = (TextView) view.findViewById(R.id.school_system_tv);
        industryTv = (TextView) view.findViewById(R.id.industry_tv);
        professionText = (TextView) view.findViewById(R.id.profession_tv);
        companyCityTv = (TextView) view.findViewById(R.id.company_city_tv);
        companyAddressTv = (TextView) view.findViewById(R.id.company_address_tv);
        firstWorkDateTv = (TextView) view.findViewById(R.id.first_work_date_tv);
        gradeTv = (TextView) view.findViewById(R.id.grade_tv);
        workYearsTv = (TextView) view.findViewById(R.id.work_years_tv);
        nextBtn = (Button) view.findViewById(R.id.next_btn);

        identityTypeRl.setOnClickListener(this);
        companyNameRl.setOnClickListener(this);
        companyTypeRl.setOnClickListener(this);
        entryTimeRl.setOnClickListener(this);
        companyPhoneRl.setOnClickListener(this);
        schoolSystemRl.setOnClickListener(this);
        industryRl.setOnClickListener(this);
        professionRl.setOnClickListener(this);
        workYearsRl.setOnClickListener(this);
        companyCityRl.setOnClickListener(this);
        companyAddressRl.setOnClickListener(this);
        firstWorkDateRl.setOnClickListener(this);
        gradeRl.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
    }
    /**
     * Does nothing when no "User" string is stored. Otherwise it parses it, reads the inner
     * "nameValuePairs" object and fills the rows for the stored identity type. A missing inner
     * object or any other runtime error is caught by the outer catch, and the rows filled so far
     * stay as they are.
     */
    private void loadUserInfo(){
        int type;
        long toCompanyTime;
        long toSchoolTime;
        JSONObject jsonObject;
        // An absent key gives "", which the check below treats as nothing saved.
        String user = sharedPreferences.getString("User","");
                Log.e("22222222222222222",user);
        if(!user.equals("")){
            Log.e("333333333333",user);
            JSONObject object = null;
            try {
                object = new JSONObject(user);
                // optJSONObject returns null when the key is absent, so the next optInt then
                // throws and control goes to the outer catch.
                jsonObject = object.optJSONObject("nameValuePairs");
                type = jsonObject.optInt("type");
                List<Option> list = MyDataActivity.typeOptions;
                // The loop does not stop at a match, so if several options share a key the last
                // one wins. If none match, identityTypeOption stays null and the label keeps its
                // layout text.
                for (int i = 0;i<list.size();i++){
                    if(type==list.get(i).getKey()){
                        identityTypeOption = list.get(i);
                        identityTypeTv.setText(identityTypeOption.getName());
                    }
                }
                // Key 1 shows the school rows, keys 2 and 3 show the work rows, and any other key
                // hides five of the work rows.
                if(type==1){
                    companyNameRl.setVisibility(View.VISIBLE);
                    companyNameStr.setText("学校名称");
                    companyNameTv.setText(jsonObject.optString("school_name"));

                    entryTimeRl.setVisibility(View.VISIBLE);
                    entryTimeStr.setText("入学日期");

                    // optInt gives 0 for an absent or non-numeric value, and that 0 is passed
                    // straight to formatDate.
                    toSchoolTime = jsonObject.optInt("to_school_time");
                    Log.e("入职时间",""+jsonObject.optInt("to_school_time"));
                    Log.e("入职时间",""+toSchoolTime);
                    entryTimeTv.setText(TimestampUtils.formatDate(toSchoolTime));

                    schoolSystemRl.setVisibility(View.VISIBLE);
                    // The school-system row shows the stored "grade" number, with 0 when it is
                    // absent.
                    schoolSystemTv.setText(""+jsonObject.optInt("grade",0));

                }else if(type==2 || type==3){
                    // The entry date is formatted from "to_company_time" here and set again from
                    // the same key a few lines below.
                    toCompanyTime = jsonObject.optInt("to_company_time");
                    companyNameRl.setVisibility(View.VISIBLE);
                    entryTimeTv.setText(TimestampUtils.formatDate(toCompanyTime));

                    entryTimeRl.setVisibility(View.VISIBLE);

                    companyPhoneRl.setVisibility(View.VISIBLE);
                    companyCityRl.setVisibility(View.VISIBLE);
                    schoolSystemRl.setVisibility(View.GONE);
                    companyAddressRl.setVisibility(View.VISIBLE);
                    companyTypeRl.setVisibility(View.VISIBLE);
                    industryRl.setVisibility(View.VISIBLE);
                    professionRl.setVisibility(View.VISIBLE);
                    workYearsRl.setVisibility(View.VISIBLE);
                    // Work years show 0 when "work_experience" is absent.
                    workYearsTv.setText(""+jsonObject.optInt("work_experience",0));
                    firstWorkDateRl.setVisibility(View.VISIBLE);
                    gradeRl.setVisibility(View.VISIBLE);

                    companyNameTv.setText(jsonObject.optString("company_name"));
                    String company_type = jsonObject.optString("company_type","");
                    // Both "" and "0" mean no company type, so the lookup is skipped and the row
                    // keeps its layout text.
                    if (!company_type.equals("")&&!company_type.equals("0")){
                    List<Option> companyTypeOptions = MyDataActivity.companyTypeOptions;
                        for (int i =0;i<companyTypeOptions.size();i++){
                            // Integer.valueOf throws on a non-numeric string. The outer catch
                            // takes that, and the work fields after this point are left unfilled.
                            if(Integer.valueOf(company_type)==companyTypeOptions.get(i).getKey()){
                                companyTypeTv.setText(companyTypeOptions.get(i).getName());
                                companyTypeOption = companyTypeOptions.get(i);
                            }
                        }
                    }
                    // optInt with a default of 0 gives 0 for a missing date, so the row shows
                    // whatever formatDate makes of 0.
                    entryTimeTv.setText(TimestampUtils.formatDate(jsonObject.optInt("to_company_time",0)));
                    firstWorkDateTv.setText(TimestampUtils.formatDate(jsonObject.optInt("work_time",0)));
                    companyPhoneTv.setText(jsonObject.optString("company_tel"));

                    // Profession, grade and industry each use the same lookup: read an int key,
                    // scan the matching MyDataActivity option list, and keep the last Option whose
                    // key is equal, with its name shown.
                    int p = jsonObject.optInt("profession");
                    Log.e("职业＝",""+p);
                    List<Option> professionOptions = MyDataActivity.professionOptions;
                    for (int i = 0;i<professionOptions.size();i++){
                        if(p==professionOptions.get(i).getKey()){
                            professionOption = professionOptions.get(i);
                            professionText.setText(professionOption.getName());
                            Log.e("职业＝",professionOption.getName());
                        }
                    }
                    // The address is kept in the field as well as the view so that the address
                    // editor opens with it.
                    companyAddress = jsonObject.optString("company_address");
                    companyAddressTv.setText(companyAddress);
                    int w = jsonObject.optInt("work_grade");
                    Log.e("级别=",""+w);
                    Log.e("级别=","*******************");


                    List<Option> gradeOptions = MyDataActivity.gradeOptions;
                    for (int i = 0;i<gradeOptions.size();i++){
                        if(w==gradeOptions.get(i).getKey()){
                            gradeOption = gradeOptions.get(i);
                            gradeTv.setText(gradeOption.getName());
                        }
                    }
                    int industry = jsonObject.optInt("industry");
                    List<Option> industryOptions = MyDataActivity.industryOptions;
                    for (int i = 0;i<industryOptions.size();i++){
                        if(industry==industryOptions.get(i).getKey()){
                            industryOption = industryOptions.get(i);
                            industryTv.setText(industryOption.getName());
                        }
                    }
                    // Like optInt above, an absent "work_experience" shows 0 and the city lookup
                    // below still runs.
                    workYearsTv.setText(""+jsonObject.optInt("work_experience",0));
                    Log.e("职业＝",""+p);
                    //读城市的json文件
                    int zone_id = jsonObject.optInt("gsd_zone_id");
                    Gson gson = new Gson();
                    // A zone id of 0 (absent) skips the city lookup, and the city row keeps its
                    // layout text.
                    if (zone_id!=0){
                        try {
                            // readCityJson supplies the bundled city list. A JSONException from it
                            // is caught here, so the rest of the page keeps its values.
                            JSONObject country_json = new JSONObject(CityActivity.readCityJson(context));

                            int rs_code = country_json.optInt("rs_code");
                            String rs_msg = country_json.optString("rs_msg");
                            JSONObject detail = country_json.optJSONObject("details");
                            JSONArray all = detail.optJSONArray("all");
                            // The "details"."all" array is parsed with Gson into top-level
                            // CityBean entries, each holding its child cities in getSubs.
                            List<CityBean> countries = gson.fromJson(all.toString(), new TypeToken<List<CityBean>>(){}.getType());

                            for(int i = 0;i<countries.size();i++){
                                // A top-level entry matches when the first four digits of its zone
                                // id equal those of the saved id. For example, a saved 110105 and
                                // an entry 110100 both give "1101". A zone id shorter than four
                                // characters makes substring throw, and that goes to the outer
                                // catch.
                                String country_zone_id = String.valueOf(countries.get(i).getZone_id()).substring(0,4);
                                String zoneid = String.valueOf(zone_id).substring(0,4);
                                if(country_zone_id.equals(zoneid)){
                                    List<CityBean> cities = countries.get(i).getSubs();
                                    // A matching entry with no children is itself the city, shown
                                    // by its own name alone.
                                    if(cities.size()==0){
                                        companyCity= countries.get(i);
                                        companyCityTv.setText(companyCity.getZone_name());
                                    }else {
                                            // Otherwise a child must equal the saved id in full.
                                            // For 110105 the row shows "<entry name>-<child
                                            // name>", and with no such child the row is left
                                            // unchanged.
                                            for(int j=0;j<cities.size();j++){
                                               if(String.valueOf(cities.get(j).getZone_id()).equals(String.valueOf(zone_id))){
                                                   companyCity = cities.get(j);
                                                   companyCityTv.setText(countries.get(i).getZone_name()+"-"+companyCity.getZone_name());
                                               }
                                            }
                                    }
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }else {
                    // For identity types other than 1, 2 and 3, the work-only rows are hidden and
                    // the rest keep their layout visibility.
                    workYearsRl.setVisibility(View.GONE);
                    companyPhoneRl.setVisibility(View.GONE);
                    industryRl.setVisibility(View.GONE);
                    firstWorkDateRl.setVisibility(View.GONE);
                    gradeRl.setVisibility(View.GONE);

                }
            } catch (Exception e) {
                // Reached for any runtime error while filling, such as a malformed "User" string
                // or a missing inner object, and the page keeps what was set before the error.
                e.printStackTrace();
            }
        }


    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Each row opens an editor with its own request code, and onActivityResult uses the same
        // code to decide which view and field take the result. The two date rows use an inline
        // DatePickerDialog instead and save as soon as a date is set.
        switch (v.getId()){
            case R.id.identity_type_rl:
                intent = new Intent(context,ChangeSingleSelectedActivity.class);
                // The editors receive the row's current text as "content", and the option lists
                // receive the choices as a Serializable extra.
                intent.putExtra("content",identityTypeTv.getText());
                intent.putExtra("options",(Serializable)MyDataActivity.typeOptions);
                intent.putExtra("requestCode",6);
                startActivityForResult(intent,6);
                break;
            case R.id.company_name_rl:
                intent = new Intent(context, ChangeEdittextActivity.class);
                intent.putExtra("content",companyNameTv.getText());
                // The name editor gets the identity key only when an identity has been chosen,
                // otherwise the "type" extra is left out.
                if(identityTypeOption!=null){
                    intent.putExtra("type",identityTypeOption.getKey());
                }
                intent.putExtra("requestCode",8);
                startActivityForResult(intent,8);
                break;
            case R.id.industry_rl:
                intent = new Intent(context, ChangeSingleSelectedActivity.class);
                intent.putExtra("content",industryTv.getText());
                intent.putExtra("options",(Serializable)MyDataActivity.industryOptions);
                intent.putExtra("requestCode",109);
                startActivityForResult(intent,109);
                break;
            case R.id.company_type_rl:
                intent = new Intent(context, ChangeSingleSelectedActivity.class);
                intent.putExtra("content",companyTypeTv.getText());
                intent.putExtra("requestCode",7);
                intent.putExtra("options",(Serializable)MyDataActivity.companyTypeOptions);
                startActivityForResult(intent,7);
                break;
            case R.id.company_city_rl:
                // The city picker gets no current value. It returns "result" and "firstCity",
                // which are handled under code 30.
                intent = new Intent(context, CityActivity.class);
                intent.putExtra("requestCode",30);
                startActivityForResult(intent,30);
                break;
            case R.id.company_address_rl:
                intent = new Intent(context, ChangeEdittextActivity.class);
                // Starts from the stored address String, not the view text.
                intent.putExtra("content",companyAddress);
                intent.putExtra("requestCode",31);
                startActivityForResult(intent,31);
                break;
            case R.id.school_system_rl:
                intent = new Intent(context, ChangeEdittextActivity.class);
                intent.putExtra("content",schoolSystemTv.getText());
                intent.putExtra("requestCode",32);
                startActivityForResult(intent,32);
                break;
            case R.id.entry_time_rl:
                // The dialog opens on today's date.
                Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                int monthOfYear = c.get(Calendar.MONTH);
                int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int y, int i1, int i2) {
                        String s = "";
                        // The month from the picker is zero-based, so only January to September
                        // (i1 0 to 8) get a leading zero, and the day is never padded. For
                        // example, y=2015, i1=2 and day 5 give "2015-03-5", while i1=10 and day 21
                        // give "2015-11-21".
                        if(i1<9){
                            s =""+y+"-0"+(i1+1)+"-"+i2;
                        }else {
                            s =""+y+"-"+(i1+1)+"-"+i2;
                        }
                        Toast.makeText(context,s,Toast.LENGTH_SHORT).show();
                        entryTimeTv.setText(s);
                        // A student's date is saved under "to_school_time", the other types' under
                        // "to_company_time": the keys that loadUserInfo reads back.
                        updateField(identityTypeOption!=null&&identityTypeOption.getKey()==1?"to_school_time":"to_company_time",TimestampUtils.dateToTimestamp(s));
                    }
                },year,monthOfYear,dayOfMonth);
                // No date after the current moment can be picked.
                dialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
                if(identityTypeOption!=null){
                    if(identityTypeOption.getKey()==1) {
                        Calendar c1 = Calendar.getInstance();
                        // The floor is the start of 1 January 2011. It applies only when the
                        // identity key is 1.
                        c1.set(2011, Calendar.JANUARY, 1, 0, 0, 0);
                        c1.set(Calendar.MILLISECOND, 0);
                        dialog.getDatePicker().setMinDate(c1.getTimeInMillis());
                        Log.e("=====",""+c1.getTimeInMillis());
                    }
                }
                dialog.show();
                break;
            case R.id.work_years_rl:
                intent = new Intent(context, ChangeEdittextActivity.class);
                intent.putExtra("content",workYearsTv.getText());
                intent.putExtra("requestCode",111);
                startActivityForResult(intent,111);
                break;
            case R.id.profession_rl:
                intent = new Intent(context, ChangeSingleSelectedActivity.class);
                // Unlike the other selectors, the profession picker gets the chosen Option object
                // as "content" rather than the row text.
                intent.putExtra("content",professionOption);
                intent.putExtra("options",(Serializable)MyDataActivity.professionOptions);
                intent.putExtra("requestCode",11);
                startActivityForResult(intent,11);
                break;
            case R.id.grade_rl:
                intent = new Intent(context, ChangeSingleSelectedActivity.class);
                intent.putExtra("content",gradeTv.getText());
                intent.putExtra("options",(Serializable)MyDataActivity.gradeOptions);
                intent.putExtra("requestCode",110);
                startActivityForResult(intent,110);
                break;
            case R.id.company_phone_rl:
                intent = new Intent(context, CompanyTelEdittextActivity.class);
                intent.putExtra("requestCode",108);
                // Opens the phone editor with "from" set to 1, and its result comes back under
                // request code 108.
                intent.putExtra("from",1);
                startActivityForResult(intent,108);
                break;
            case R.id.first_work_date_rl:
                Calendar c1 = Calendar.getInstance();
                int year1 = c1.get(Calendar.YEAR);
                int monthOfYear1 = c1.get(Calendar.MONTH);
                int dayOfMonth1 = c1.get(Calendar.DAY_OF_MONTH);
                // The first-work-date dialog also opens on today, saves through the same date
                // formatting, and differs from the entry-date dialog only in its target view, key
                // and floor.
                DatePickerDialog dialog1 = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int y, int i1, int i2) {
                        String s = "";
                        if(i1<9){
                            s =""+y+"-0"+(i1+1)+"-"+i2;
                        }else {
                            s =""+y+"-"+(i1+1)+"-"+i2;
                        }
                        Toast.makeText(context,s,Toast.LENGTH_SHORT).show();
                        firstWorkDateTv.setText(s);
                        // Always saved under "work_time", the key loadUserInfo reads for this row.
                        updateField("work_time",TimestampUtils.dateToTimestamp(s));
                    }
                },year1,monthOfYear1,dayOfMonth1);
                dialog1.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
                // Here the 2011-01-01 floor applies for every identity type.
                Calendar c2 = Calendar.getInstance();
                c2.set(2011, Calendar.JANUARY, 1, 0, 0, 0);
                c2.set(Calendar.MILLISECOND, 0);
                dialog1.getDatePicker().setMinDate(c2.getTimeInMillis());
                Log.e("=====",""+c2.getTimeInMillis());
                dialog1.show();
                break;
            case R.id.next_btn:
                // Moves to the next page through a static method on the host activity.
                MyDataActivity.showAssetsInfoFragment();
                break;
        }
    }


    /**
     * Resets the page to the company wording before a new identity is applied. It hides eight of
     * the rows, while phone, industry, first work date and grade are left for the identity switch
     * to set.
     */
    private void hideOptionalFields(){
        workYearsRl.setVisibility(View.GONE);
        companyNameRl.setVisibility(View.GONE);
        entryTimeRl.setVisibility(View.GONE);
        companyTypeRl.setVisibility(View.GONE);
        schoolSystemRl.setVisibility(View.GONE);
        professionRl.setVisibility(View.GONE);
        companyCityRl.setVisibility(View.GONE);
        companyAddressRl.setVisibility(View.GONE);
        companyNameStr.setText("公司名称");
        entryTimeStr.setText("入职日期");
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK, so cancelled editors change nothing. Each case below reads
        // "result" from the returned Intent.
        if(-1==resultCode){
            Log.i("返回数据","");
            switch (requestCode){
                case 6:
                    // The returned Option replaces the old identity and is what the date dialogs
                    // check from now on.
                    identityTypeOption = (Option) data.getSerializableExtra("result");
                    identityTypeTv.setText(identityTypeOption.getName());
                    // Hiding first means each branch only has to show its own rows. In the default
                    // branch every row except the identity type ends up hidden.
                    hideOptionalFields();
                    switch (identityTypeOption.getKey()){
                        case 1:
                            // For a student, the name and date rows are relabelled to the school
                            // wording and cleared, and all work rows are hidden.
                            companyNameRl.setVisibility(View.VISIBLE);
                            entryTimeRl.setVisibility(View.VISIBLE);
                            schoolSystemRl.setVisibility(View.VISIBLE);

                            companyNameStr.setText("学校名称");
                            schoolSystemStr.setText("学制");
                            companyNameTv.setText("");
                            entryTimeStr.setText("入学日期");
                            entryTimeTv.setText("");
                            companyPhoneRl.setVisibility(View.GONE);
                            companyCityRl.setVisibility(View.GONE);
                            companyAddressRl.setVisibility(View.GONE);
                            companyTypeRl.setVisibility(View.GONE);
                            industryRl.setVisibility(View.GONE);
                            professionRl.setVisibility(View.GONE);
                            professionRl.setVisibility(View.GONE);
                            firstWorkDateRl.setVisibility(View.GONE);
                            gradeRl.setVisibility(View.GONE);
                            break;
                        case 2:
                        case 3:
                            // Types 2 and 3 show the company rows and clear the name and entry
                            // date. workYearsRl stays hidden by hideOptionalFields, and the
                            // school-system row is shown under the work-years caption.
                            companyNameRl.setVisibility(View.VISIBLE);
                            entryTimeRl.setVisibility(View.VISIBLE);
                            companyPhoneRl.setVisibility(View.VISIBLE);
                            companyCityRl.setVisibility(View.VISIBLE);
                            schoolSystemRl.setVisibility(View.VISIBLE);
                            companyAddressRl.setVisibility(View.VISIBLE);
                            companyTypeRl.setVisibility(View.VISIBLE);
                            industryRl.setVisibility(View.VISIBLE);
                            professionRl.setVisibility(View.VISIBLE);
                            professionRl.setVisibility(View.VISIBLE);
                            schoolSystemStr.setText("工作年限");
                            firstWorkDateRl.setVisibility(View.VISIBLE);
                            gradeRl.setVisibility(View.VISIBLE);
                            companyNameTv.setText("");
                            entryTimeTv.setText("");

                            break;
                        default:
                            // These four rows are the ones hideOptionalFields leaves alone, so
                            // they are hidden here.
                            companyPhoneRl.setVisibility(View.GONE);
                            industryRl.setVisibility(View.GONE);
                            firstWorkDateRl.setVisibility(View.GONE);
                            gradeRl.setVisibility(View.GONE);
                            break;
                    }

                    break;
                case 8:
                    String companyName = data.getExtras().getString("result");
                    companyNameTv.setText(companyName);
                    break;
                case 7:
                    companyTypeOption = (Option) data.getSerializableExtra("result");
                    companyTypeTv.setText(companyTypeOption.getName());
                    break;
                case 30:
                    // With a parent city the row shows "parent-city", and without one just the
                    // chosen name.
                    firstCity = (CityBean) data.getSerializableExtra("firstCity");
                    companyCity = (CityBean) data.getSerializableExtra("result");
                    if(null!=firstCity){
                        companyCityTv.setText(firstCity.getZone_name()+"-"+companyCity.getZone_name());
                    }else {
                        companyCityTv.setText(companyCity.getZone_name());
                    }
                    // Only the city result is saved from here, under "gsd_zone_id", the key
                    // loadUserInfo reads back to rebuild this label.
                    ChangeEdittextActivity.saveField(getActivity(), "gsd_zone_id", companyCity.getZone_id(), null);
                    break;
                case 31:
                    // The address is kept in the field as well as shown, so the next edit opens
                    // with it.
                    companyAddress = data.getExtras().getString("result");
                    companyAddressTv.setText(companyAddress);
                    break;
                case 32:
                    String schoolSystem = data.getExtras().getString("result");
                    schoolSystemTv.setText(schoolSystem);
                    break;
                case 108:
                    String companyTel = data.getExtras().getString("result");
                    companyPhoneTv.setText(companyTel);
                    break;
                case 109:
                    industryOption = (Option) data.getSerializableExtra("result");
                    industryTv.setText(industryOption.getName());
                    break;
                case 110:
                    gradeOption = (Option) data.getSerializableExtra("result");
                    gradeTv.setText(gradeOption.getName());
                    break;
                case 111:
                    String workYears = data.getExtras().getString("result");
                    workYearsTv.setText(workYears);
                    break;
                case 11:
                    professionOption = (Option) data.getSerializableExtra("result");
                    professionText.setText(professionOption.getName());
                    break;
            }
        }

    }
    /**
     * Sends one changed field to the user-info endpoint. The query string carries a signature, the
     * time, the device id and the uid. The body holds uid plus key/value, encrypted with the same
     * nonce used in the signature. The loading dialog stays up until either callback runs, and
     * only a reply whose rs_code is not 1000 is shown to the user.
     */
    public void updateField(String key, String value) {
        // The time is in whole seconds, and the same value goes into the signature input and into
        // auth_tms.
        long currentTime = System.currentTimeMillis() / 1000;
        String nonce = NetConstantParams.getKey(context);
        // The signature input is the seconds value followed directly by the nonce as text, for
        // example 1500000000 and "k" giving "1500000000k".
        String code = currentTime + nonce;
        // 设备id
        String deviceId = NetConstantParams.getDid(context);
        String uid = NetConstantParams.getUid(context);
        String auth_pwd = "";
        try {
            // The signature is characters 8 to 23 of the MD5 string, 16 characters. If hashing
            // throws, auth_pwd stays "" and the request is still sent with an empty signature.
            // This string is appended directly after updateUserInfoUrl, followed by auth_tms,
            // auth_did and auth_uid.
            auth_pwd = MD5Util.md5(code).substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // 拼接字符串
        String url = NetConstantParams.updateUserInfoUrl + auth_pwd
                + "&auth_tms=" + currentTime + "&auth_did=" + deviceId
                + "&auth_uid=" + uid;

        // The body holds only uid and the one key passed in, so each call updates a single field.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("uid", uid);
        params.put(key, value);
        // Typed as String because auto-parsing is turned off below, so onSuccess receives the raw
        // reply body.
        PostRequest<String> request = new PostRequest<>(
                url, String.class, new OnVolleyResponseListener<String>() {
            @Override
            public void onError(VolleyError error) {
                LoadingDialog.dismiss();
            }

            @Override
            public void onSuccess(String response) {
                LoadingDialog.dismiss();
                try {
                    JSONObject object = new JSONObject(response);
                    int rs_code = object.optInt("rs_code");
                    String rs_msg = object.optString("rs_msg");
                    // A reply of 1000 passes silently, any other code shows rs_msg, and a reply
                    // that is not JSON only prints a stack trace.
                    if(rs_code!=1000){
                        Toast.makeText(context,rs_msg,Toast.LENGTH_LONG).show();
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        });
        request.setAutoParse(false);
        // The params are encrypted with the same nonce that went into the signature, so both must
        // come from the same getKey call.
        request.putEncryptedParams(nonce, params);
        // The dialog is shown before the request is queued, and both callbacks dismiss it.
        LoadingDialog.show(context, false);
        VolleyManager.addRequest(request, null);
    }
}
