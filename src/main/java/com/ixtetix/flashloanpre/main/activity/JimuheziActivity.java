/*
 * Collects a loan applicant's profile and loan terms on one form, submits them as an encrypted,
 * signed request, and then opens the web page the server returns. The form is first prefilled from
 * the user JSON cached in a per-package shared preferences file, and the saved zone id is matched
 * against the city list. Each row's click starts a text editor or single-choice picker with a
 * request code, and onActivityResult routes the result back by that code into the shown text and,
 * for choices, into the Option and CityBean fields. submitApply then builds its parameters from
 * those view texts and fields and refuses to send if any value is empty. The response leads to an
 * H5 page, a clear-and-exit prompt, or a toast.
 */
package com.ixtetix.flashloanpre.main.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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
import com.ixtetix.flashloanpre.utils.MD5Util;
import com.ixtetix.flashloanpre.utils.volley.OnVolleyResponseListener;
import com.ixtetix.flashloanpre.utils.volley.PostRequest;
import com.ixtetix.flashloanpre.utils.volley.VolleyManager;
import com.ixtetix.flashloanpre.view.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for every row and the button, so onClick tells them apart
 * by view id.
 */
public class JimuheziActivity extends BaseActivity implements View.OnClickListener {
    private ImageView titleBackImage;
    private TextView titleTv;
    /**
     * Tap targets for each form row; initListener registers every one of them with this activity.
     */
    private RelativeLayout loanAmountRl, loanDeadlineRl, informationNameRl, identityRl, liveAddressRl, workYearsRl, workIncomeRl,
            creditCardLimitRl, creditCardNoRl, withoutChildrenRl, maritalStatusRl, emergencyContactPersonNameRl, contactPhoneRl, withYouRelationshipRl,liveCityRl;
    /**
     * These views both display values and are read back as the submitted values in submitApply, so
     * any unit suffix added for display is also sent.
     */
    private TextView loanAmountTv, loanDeadlineTv, nameTv, idTv, liveAddressTv, workYearsTv, workIncomeTv, maritalStatusTv, creditCardLimitTv,liveCityTv,
            creditCardNoTv, withoutChildrenTv, emergencyContactPersonNameTv, contactPhoneTv, withYouRelationshipTv;
    /**
     * The user preferences file picked by package name, assigned in fillData and again in the
     * request's success callback.
     */
    private SharedPreferences sharedPreferences;
    private Button applyButton;
    private String uid;
    private String h5Url;
    private int xdId;
    private int orderId;
    /**
     * Choices returned by the pickers, or matched by key in fillData; each stays null until one of
     * those sets it, and the apply check blocks submission while the child, marriage or
     * relationship option is null.
     */
    private Option marriageOption, loanAmountOption, loanDeadlineOption, childStatusOption, sosNexusOption;
    /**
     * zoneCity is the selected city whose zone id is submitted; firstCity is the parent returned
     * by the city picker and is used only for the displayed label.
     */
    private CityBean zoneCity,firstCity;
    /**
     * idCard and creditNo hold the full numbers while their views show only a masked tail; they
     * start empty so an unset value is caught by the empty-value check in submitApply.
     */
    private String title, liveAddress, idCard = "", creditNo = "";
    /**
     * Passed through unchanged to the H5 activity after a successful submission.
     */
    private int makeOrder = 0;
    private Context context;
    private ProgressDialog progressDialog;
    @Override
    public void initData() {
        // Runs before the views are looked up; missing int extras default to 0 and missing strings
        // to null.
        super.initData();
        // Later methods use context for intents, preferences and dialogs, so it must be set here
        // before fillData or onClick run.
        context=this;
        uid = getIntent().getStringExtra("uid");
        xdId = getIntent().getIntExtra("xd_id", 0);
        title = getIntent().getStringExtra("title");
        makeOrder = getIntent().getIntExtra("make_order", 0);
        orderId = getIntent().getIntExtra("id", 0);
        Log.e("积木盒子", orderId + "");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_jimuhezi;
    }

    @Override
    public void initView() {
        titleBackImage = (ImageView) findViewById(R.id.title_back_iv);

        titleTv = (TextView) findViewById(R.id.title_tv);
        // The title comes from the launch intent, so initData must have run before this line.
        titleTv.setText(title);


        loanAmountRl = (RelativeLayout) findViewById(R.id.loan_amount_rl);
        loanAmountTv = (TextView) findViewById(R.id.loan_amount_tv);
        loanDeadlineRl = (RelativeLayout) findViewById(R.id.loan_deadline_rl);
        loanDeadlineTv = (TextView) findViewById(R.id.loan_deadline_tv);

        informationNameRl = (RelativeLayout) findViewById(R.id.information_name_rl);
        nameTv = (TextView) findViewById(R.id.name_tv);
        identityRl = (RelativeLayout) findViewById(R.id.identity_rl);
        idTv = (TextView) findViewById(R.id.id_tv);
        liveAddressRl = (RelativeLayout) findViewById(R.id.live_address_rl);
        liveAddressTv = (TextView) findViewById(R.id.live_address_tv);
        liveCityRl=(RelativeLayout)findViewById(R.id.live_city_rl);
        liveCityTv=(TextView)findViewById(R.id.live_city_tv);
        // The city row is forced visible here, so its visibility in the layout does not decide
        // whether it shows on this screen.
        liveCityRl.setVisibility(View.VISIBLE);
        workYearsRl = (RelativeLayout) findViewById(R.id.work_years_rl);
        workYearsTv = (TextView) findViewById(R.id.work_years_tv);
        workIncomeRl = (RelativeLayout) findViewById(R.id.work_income_rl);
        workIncomeTv = (TextView) findViewById(R.id.work_income_tv);
        creditCardLimitRl = (RelativeLayout) findViewById(R.id.credit_card_limit_rl);
        creditCardLimitTv = (TextView) findViewById(R.id.credit_card_limit_tv);
        creditCardNoRl = (RelativeLayout) findViewById(R.id.credit_card_no_rl);
        creditCardNoTv = (TextView) findViewById(R.id.credit_card_no_tv);
        withoutChildrenRl = (RelativeLayout) findViewById(R.id.without_children_rl);
        withoutChildrenTv = (TextView) findViewById(R.id.without_children_tv);
        maritalStatusRl = (RelativeLayout) findViewById(R.id.marital_status_rl);
        maritalStatusTv = (TextView) findViewById(R.id.marital_status_tv);
        emergencyContactPersonNameRl = (RelativeLayout) findViewById(R.id.emergency_contact_person_name_rl);
        emergencyContactPersonNameTv = (TextView) findViewById(R.id.emergency_contact_person_name_tv);
        contactPhoneRl = (RelativeLayout) findViewById(R.id.contact_phone_rl);
        contactPhoneTv = (TextView) findViewById(R.id.contact_phone_tv);
        withYouRelationshipRl = (RelativeLayout) findViewById(R.id.with_you_relationship_rl);
        withYouRelationshipTv = (TextView) findViewById(R.id.with_you_relationship_tv);
        applyButton = (Button) findViewById(R.id.immediately_apply_btn);
    }

    @Override
    public void initListener() {
        // Every row plus the back icon and apply button share one handler; a row added to the
        // layout needs both a line here and a case in onClick.
        titleBackImage.setOnClickListener(this);
        loanAmountRl.setOnClickListener(this);
        loanDeadlineRl.setOnClickListener(this);
        informationNameRl.setOnClickListener(this);
        identityRl.setOnClickListener(this);
        liveAddressRl.setOnClickListener(this);
        workYearsRl.setOnClickListener(this);
        workIncomeRl.setOnClickListener(this);
        creditCardLimitRl.setOnClickListener(this);
        creditCardNoRl.setOnClickListener(this);
        withoutChildrenRl.setOnClickListener(this);
        maritalStatusRl.setOnClickListener(this);
        emergencyContactPersonNameRl.setOnClickListener(this);
        contactPhoneRl.setOnClickListener(this);
        withYouRelationshipRl.setOnClickListener(this);
        applyButton.setOnClickListener(this);
        liveCityRl.setOnClickListener(this);

    }

    @Override
    public void fillData() {

        // The preferences file name depends on the running package; unknown packages fall back to
        // the same file as the first case. The same switch is repeated in the success callback, so
        // the two must be kept in step.
        switch (context.getPackageName()) {
            case "com.ixtetix.flashloan":
                sharedPreferences = context.getSharedPreferences("ShanDaiUser", Context.MODE_PRIVATE);
                break;
            case "com.ixtetix.flashloanpre":
                sharedPreferences = context.getSharedPreferences("ShanDaiUserPre", Context.MODE_PRIVATE);

                break;
            case "com.ixtetix.flashloanhdk":
                sharedPreferences = context.getSharedPreferences("ShanDaiUserHDK", Context.MODE_PRIVATE);
                break;
            case "com.ixtetix.flashloanljq":

                sharedPreferences = context.getSharedPreferences("ShanDaiUserLJQ", Context.MODE_PRIVATE);

                break;
            default:
                sharedPreferences = context.getSharedPreferences("ShanDaiUser", Context.MODE_PRIVATE);
                break;
        }
        // The cached user is one JSON string under the key User; an empty string skips prefill
        // entirely and leaves every row blank.
        String result = sharedPreferences.getString("User", "");
        if (!result.equals("")) {
            JSONObject jsonresult = null;
            try {
                jsonresult = new JSONObject(result);

                // The profile fields are read from a nested nameValuePairs object, not from the
                // top level of the stored JSON.
                JSONObject jsonData = jsonresult.optJSONObject("nameValuePairs");
                Log.e("user:", jsonData.toString());

                nameTv.setText(jsonData.optString("username"));
                // The income is shown with a three-character unit suffix; the income row's click
                // handler strips exactly three characters, so the suffix length must not change.
                workIncomeTv.setText(jsonData.optString("salary_bank_public") + "元／月");
                workYearsTv.setText(jsonData.optString("work_experience"));

                idCard = jsonData.optString("iden_card");
                // Only the last four characters are shown after two asterisks, e.g. a number
                // ending 1234 shows **1234, while idCard keeps the full value for editing and
                // submitting.
                if (!idCard.equals("")) {
                    idTv.setText("**" + idCard.substring(idCard.length() - 4, idCard.length()));
                }
                liveAddressTv.setText(jsonData.optString("address"));

                // optInt yields 0 when zone_id is absent, which skips the city matching below.
                int zoneid = jsonData.optInt("zone_id");
                Log.e("live_zone_id=",zoneid+"");
                Gson gson = new Gson();
                // The city list is read from the same JSON that CityActivity uses; the entries sit
                // in the details.all array and are mapped to CityBean with Gson.
                String cityJson=CityActivity.readCityJson(context);
                JSONObject obj = new JSONObject(cityJson);
                int rs_code = obj.optInt("rs_code");
                String rs_message = obj.optString("rs_msg");
                obj = obj.optJSONObject("details");
                List<CityBean> cityBeanList = gson.fromJson(obj.optJSONArray("all").toString(), new TypeToken<List<CityBean>>() {
                }.getType());

                // match the saved zone id: first 4 digits pick the province, the full id picks the city
                if (zoneid != 0) {
                    // The loop does not stop at the first hit, so if several provinces share the
                    // four-digit prefix the last match wins. For example a saved id 12345678
                    // matches a province with id 12340000 because both start with 1234.
                    for (int i = 0; i < cityBeanList.size(); i++) {

                        if (String.valueOf(cityBeanList.get(i).getZone_id()).substring(0, 4).equals(String.valueOf(zoneid).substring(0, 4))) {
                            List<CityBean> subCityBeanList = cityBeanList.get(i).getSubs();
                            // A province with no sub-cities is itself the selection and is shown
                            // alone; otherwise only a sub-city with exactly the saved id is
                            // selected, and it is shown as Province-City.
                            if (subCityBeanList.size() == 0) {
                                zoneCity = cityBeanList.get(i);
                                liveCityTv.setText(zoneCity.getZone_name());
                            } else {
                                for (int j = 0; j < subCityBeanList.size(); j++) {
                                    if (String.valueOf(subCityBeanList.get(j).getZone_id()).equals(String.valueOf(zoneid))) {
                                        zoneCity = subCityBeanList.get(j);
                                        liveCityTv.setText(cityBeanList.get(i).getZone_name() + "-" + zoneCity.getZone_name());
                                    }
                                }
                            }
                        }
                    }
                }
                Log.e("credit_limit",""+jsonData.optInt("credit_limit"));
                // The limit is shown as an integer, so a missing value appears as 0 rather than
                // blank.
                creditCardLimitTv.setText("" + jsonData.optInt("credit_limit"));
                creditNo = jsonData.optString("credit_no");
                if (!creditNo.equals("")) {
                    // Same masking as the id number: two asterisks and the last four characters,
                    // with the full number kept in creditNo.
                    creditCardNoTv.setText("**" + creditNo.substring(creditNo.length() - 4, creditNo.length()));
                }
                int mh = jsonData.optInt("marriage");
                // The stored integer is matched to an Option by key; if no key matches,
                // marriageOption stays null and the apply button will ask for the form to be
                // completed.
                List<Option> marriageOptions = InformationUtil.marriageOptions;
                if (marriageOptions != null && marriageOptions.size() > 0 && marriageOptions != null && marriageOptions.size() > 0) {
                    for (int i = 0; i < marriageOptions.size(); i++) {
                        if (mh == marriageOptions.get(i).getKey()) {
                            marriageOption = marriageOptions.get(i);
                            maritalStatusTv.setText(marriageOption.getName());
                        }
                    }
                }
                // Child status follows the same key lookup; the last matching option sets both the
                // field and the shown text.
                int childrenStatus = jsonData.optInt("child_status");
                Log.e(" 子女状况=", childrenStatus + "");
                List<Option> childStatusList = InformationUtil.childStatusOptions;
                if (childStatusList != null && childStatusList.size() > 0 && childStatusList != null && childStatusList.size() > 0) {
                    for (int i = 0; i < childStatusList.size(); i++) {
                        if (childrenStatus == childStatusList.get(i).getKey()) {
                            childStatusOption = childStatusList.get(i);
                            withoutChildrenTv.setText(childStatusOption.getName());
                            Log.e(" 子女状况=", childStatusOption.getName());
                        }
                    }
                }
                // Contact name and phone are shown as stored, with no masking.
                emergencyContactPersonNameTv.setText(jsonData.optString("sos_name"));
                contactPhoneTv.setText(jsonData.optString("sos_phone"));
                // The relationship is again resolved by key, so a stored value missing from the
                // relationship options leaves sosNexusOption null.
                int sos_nexus = jsonData.optInt("sos_nexus");
                List<Option> sosNexusList = InformationUtil.relationshipOptions;
                if (sosNexusList != null && sosNexusList.size() > 0) {
                    for (int i = 0; i < sosNexusList.size(); i++) {
                        if (sos_nexus == sosNexusList.get(i).getKey()) {
                            sosNexusOption = sosNexusList.get(i);
                            withYouRelationshipTv.setText(sosNexusOption.getName());
                        }
                    }
                }

            } catch (JSONException e) {
                // A parse error stops prefill at that point; rows already filled keep their values
                // and later rows stay blank.
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Each row opens an editor or picker with the current value as content and the same
        // request code both as an extra and as the startActivityForResult code; onActivityResult
        // switches on that code, so the two numbers must match per row.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.title_back_iv:
                finish();
                break;
            case R.id.loan_amount_rl:
                intent = new Intent(context, InformationSingleSelectedActivity.class);
                intent.putExtra("content", loanAmountTv.getText());
                // The option list travels as a Serializable extra, so its runtime list type must
                // be serializable for the intent to carry it.
                intent.putExtra("options", (Serializable) InformationUtil.loanAmountOptions);
                intent.putExtra("requestCode", 420);
                startActivityForResult(intent, 420);
                break;
            case R.id.loan_deadline_rl:
                intent = new Intent(context, InformationSingleSelectedActivity.class);
                intent.putExtra("content", loanDeadlineTv.getText());
                intent.putExtra("options", (Serializable) InformationUtil.loanDeadlineOptions);
                intent.putExtra("requestCode", 430);
                startActivityForResult(intent, 430);
                break;

            case R.id.information_name_rl:
                intent = new Intent(context, InformationEdittextActivity.class);
                intent.putExtra("content", nameTv.getText());
                intent.putExtra("requestCode", 26);
                startActivityForResult(intent, 26);
                break;

            case R.id.identity_rl:
                intent = new Intent(context, InformationEdittextActivity.class);
                // The editor receives the full id number held in idCard, not the masked text shown
                // in the row.
                intent.putExtra("content", idCard);
                intent.putExtra("requestCode", 27);
                startActivityForResult(intent, 27);
                break;
            case R.id.live_address_rl:
                intent = new Intent(this, InformationEdittextActivity.class);
                intent.putExtra("content", liveAddressTv.getText());
                intent.putExtra("requestCode", 34);
                startActivityForResult(intent, 34);
                break;
            case R.id.live_city_rl:
                // The city picker is started without the current selection, so it always opens
                // fresh.
                intent = new Intent(this, CityActivity.class);
                intent.putExtra("requestCode", 33);
                startActivityForResult(intent, 33);
                break;
            case R.id.work_years_rl:
                intent = new Intent(context, InformationEdittextActivity.class);
                intent.putExtra("content", workYearsTv.getText().toString().trim());
                intent.putExtra("requestCode", 46);
                startActivityForResult(intent, 46);
                break;
            case R.id.work_income_rl:
                // The unit suffix is removed before editing and added back when the result
                // returns. For example 5000元／月 has length 7, and subSequence(0, 4) passes 5000 to
                // the editor.
                String income = workIncomeTv.getText().toString().trim();
                intent = new Intent(context, InformationEdittextActivity.class);
                // strip the trailing unit before editing
                if (income.length() > 3) {
                    intent.putExtra("content", workIncomeTv.getText().subSequence(0, (workIncomeTv.getText().length() - 3)));
                } else {
                    intent.putExtra("content", "");
                }

                intent.putExtra("requestCode", 12);
                startActivityForResult(intent, 12);

                break;
            case R.id.credit_card_limit_rl:
                intent = new Intent(context, InformationEdittextActivity.class);
                intent.putExtra("content", creditCardLimitTv.getText().toString().trim());
                intent.putExtra("requestCode", 47);
                startActivityForResult(intent, 47);
                break;
            case R.id.credit_card_no_rl:
                intent = new Intent(context, InformationEdittextActivity.class);
                // As with the id row, the full card number is sent to the editor, not the masked
                // view text.
                intent.putExtra("content", creditNo);
                intent.putExtra("requestCode", 410);
                startActivityForResult(intent, 410);
                break;
            case R.id.marital_status_rl:
                intent = new Intent(context, InformationSingleSelectedActivity.class);
                intent.putExtra("content", maritalStatusTv.getText());
                intent.putExtra("options", (Serializable) InformationUtil.marriageOptions);
                intent.putExtra("requestCode", 450);
                startActivityForResult(intent, 450);
                break;

            case R.id.emergency_contact_person_name_rl:
                intent = new Intent(context, InformationEdittextActivity.class);
                intent.putExtra("content", emergencyContactPersonNameTv.getText());
                intent.putExtra("requestCode", 23);
                startActivityForResult(intent, 23);
                break;
            case R.id.contact_phone_rl:
                intent = new Intent(context, InformationEdittextActivity.class);
                intent.putExtra("content", contactPhoneTv.getText());
                intent.putExtra("requestCode", 24);
                startActivityForResult(intent, 24);
                break;

            case R.id.with_you_relationship_rl:
                intent = new Intent(context, InformationSingleSelectedActivity.class);
                intent.putExtra("content", withYouRelationshipTv.getText());
                intent.putExtra("options", (Serializable) InformationUtil.relationshipOptions);
                intent.putExtra("requestCode", 440);
                startActivityForResult(intent, 440);
                break;
            case R.id.without_children_rl:
                intent = new Intent(context, InformationSingleSelectedActivity.class);
                intent.putExtra("content", withoutChildrenTv.getText());
                intent.putExtra("options", (Serializable) InformationUtil.childStatusOptions);
                intent.putExtra("requestCode", 22);
                startActivityForResult(intent, 22);
                break;
            case R.id.immediately_apply_btn:
                // The amount and term texts are checked first; if either is empty the toast is
                // shown and the method returns before any numeric check.
                if (TextUtils.isEmpty(loanAmountTv.getText().toString().trim())||TextUtils.isEmpty(loanDeadlineTv.getText().toString().trim())){
                    showToast("贷款金额，期限不能为空");
                    return;
                }
                // The option names are parsed as integers to apply the term rules: 20000 with 3
                // months is rejected, 5000 with 24 months is rejected, and exactly 10000 passes
                // both checks since neither comparison includes equality.
                if (Integer.parseInt(loanAmountOption.getName()) > 10000 && Integer.parseInt(loanDeadlineOption.getName()) < 6) {
                    showToast("金额大于1万,期限最低为6个月");
                    break;
                } else if (Integer.parseInt(loanAmountOption.getName()) < 10000 && Integer.parseInt(loanDeadlineOption.getName()) > 12) {
                    showToast("金额小于1万,期限最高为12个月");
                    break;
                } else if (childStatusOption == null || marriageOption == null || sosNexusOption == null) {
                    showToast("请完善信息！");
                    break;
                }
                // An analytics event is recorded once every check has passed, just before the
                // request is built.
                MobclickAgent.onEvent(context, "10055");
                submitApply();
                break;


        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK returns are handled; a cancelled editor or picker leaves the field and
        // its text as they were.
        if (RESULT_OK == resultCode) {
            Log.i("返回数据", "");
            Bundle bundle = null;
            switch (requestCode) {
                case 26:
                    // Text editors return their value as the string extra result; pickers return a
                    // serializable Option under the same key.
                    bundle = data.getExtras();
                    String name = bundle.getString("result");
                    nameTv.setText(name);
                    break;
                case 27:
                    bundle = data.getExtras();
                    // The full returned number replaces idCard, and that full value is what
                    // submitApply sends.
                    idCard = bundle.getString("result");
                    // idCard keeps the full number and only the view is masked. A result shorter
                    // than 4 characters is shown whole after the mask.
                    idTv.setText("**" + idCard.substring(Math.max(0, idCard.length() - 4), idCard.length()));
                    break;
                case 12:
                    bundle = data.getExtras();
                    String income = bundle.getString("result");
                    // The unit suffix is added back so the row keeps the format the click handler
                    // and fillData expect.
                    workIncomeTv.setText(income + "元／月");

                    break;
                case 22:
                    // Replacing the option field also changes the key submitted for child status,
                    // not just the shown text.
                    childStatusOption = (Option) data.getSerializableExtra("result");
                    withoutChildrenTv.setText(childStatusOption.getName());
                    break;
                case 23:
                    bundle = data.getExtras();
                    String contactPerson = bundle.getString("result");
                    emergencyContactPersonNameTv.setText(contactPerson);
                    break;
                case 24:
                    bundle = data.getExtras();
                    String contactPhone = bundle.getString("result");
                    contactPhoneTv.setText(contactPhone);
                    break;
                case 21:
                    // Request code 21 stores the marriage choice the same way as code 450.
                    marriageOption = (Option) data.getSerializableExtra("result");
                    maritalStatusTv.setText(marriageOption.getName());
                    break;
                case 34:
                    liveAddress = data.getExtras().getString("result");
                    liveAddressTv.setText(liveAddress);
                    break;
                case 33:
                    zoneCity = (CityBean) data.getSerializableExtra("result");
                    // The city picker may also return the parent city as firstCity; when present
                    // the label reads Parent-City, otherwise only the chosen city's name is shown.
                    firstCity = (CityBean) data.getSerializableExtra("firstCity");
                    if (firstCity != null) {
                        liveCityTv.setText(firstCity.getZone_name() + "-" + zoneCity.getZone_name());
                    } else {
                        liveCityTv.setText(zoneCity.getZone_name());
                    }
                    break;
                case 44:
                    // Codes 44 and 45 set only the displayed text and leave loanAmountOption and
                    // loanDeadlineOption as they were.
                    bundle = data.getExtras();
                    String money = bundle.getString("result");
                    loanAmountTv.setText(money + "元");
                    break;
                case 45:
                    bundle = data.getExtras();
                    String deadlineText = bundle.getString("result");
                    loanDeadlineTv.setText(deadlineText + "月");
                    break;
                case 46:
                    bundle = data.getExtras();
                    String time = bundle.getString("result");
                    workYearsTv.setText(time);
                    break;
                case 47:
                    bundle = data.getExtras();
                    String limit = bundle.getString("result");
                    creditCardLimitTv.setText(limit);
                    break;
                case 410:
                    creditNo = data.getExtras().getString("result");
                    // The full card number is kept in creditNo; Math.max keeps the substring start
                    // at 0 for results shorter than four characters.
                    creditCardNoTv.setText("**" + creditNo.substring(Math.max(0, creditNo.length() - 4), creditNo.length()));
                    break;
                case 420:
                    loanAmountOption = (Option) data.getSerializableExtra("result");
                    // The picker's option drives the term rules, while the view text including its
                    // yuan suffix is what submitApply sends as money.
                    loanAmountTv.setText(loanAmountOption.getName() + "元");
                    break;
                case 430:
                    loanDeadlineOption = (Option) data.getSerializableExtra("result");
                    // Same pattern for the term: the option feeds the checks and the suffixed text
                    // is submitted as month.
                    loanDeadlineTv.setText(loanDeadlineOption.getName() + "月");
                    break;
                case 440:
                    sosNexusOption = (Option) data.getSerializableExtra("result");
                    // The relationship option's key is sent as sos_nexus.
                    withYouRelationshipTv.setText(sosNexusOption.getName());
                    break;
                case 450:
                    marriageOption = (Option) data.getSerializableExtra("result");
                    maritalStatusTv.setText(marriageOption.getName());
                    break;
            }


        }

    }

    private void submitApply() {
        Log.e("###", "###");

        // A ProgressDialog is created here, but the indicator actually shown and dismissed around
        // the request is LoadingDialog.
        progressDialog = new ProgressDialog(context);
        // The timestamp is in whole seconds, and the same value is both signed and sent as
        // auth_tms.
        long auth_tms = System.currentTimeMillis() / 1000;
        String key = NetConstantParams.getKey(context);
        // The string to sign is the timestamp followed directly by the key, e.g. T and key K give
        // the string TK.
        String sign_str = auth_tms + key;
        String auth_did = NetConstantParams.getDid(context);
        String auth_sig = "";
        // signature: middle 16 chars of MD5(timestamp + key)
        try {
            // Characters 8 to 23 of the 32-character hex digest are kept. If hashing throws,
            // auth_sig stays empty and the URL carries an empty signature.
            auth_sig = MD5Util.md5(sign_str).substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The base URL is followed directly by the signature, then the timestamp, device id and
        // uid as query parameters.
        String urlString = NetConstantParams.h5ApplyUrl + auth_sig + "&auth_tms=" + auth_tms + "&auth_did=" + auth_did + "&auth_uid=" + uid;
        // Most values are taken from the view texts, so money, month and salary_bank_public
        // include the unit suffixes added for display.
        Map<String, String> param2 = new HashMap<String, String>();
        param2.put("uid", uid);
        param2.put("xd_id", xdId + "");
        param2.put("money", loanAmountTv.getText().toString().trim());
        param2.put("month", loanDeadlineTv.getText().toString().trim());
        param2.put("username", nameTv.getText().toString().trim());
        // The full id and card numbers from the fields are sent, not the masked text shown in
        // their rows.
        param2.put("iden_card", idCard);
        param2.put("credit_no", creditNo);
        param2.put("address", liveAddressTv.getText().toString().trim());
        param2.put("work_experience", workYearsTv.getText().toString().trim());
        param2.put("salary_bank_public", workIncomeTv.getText().toString().trim());
        param2.put("credit_limit", creditCardLimitTv.getText().toString().trim());
        // These three keys read option fields that the apply checks in onClick have already
        // confirmed are non-null.
        param2.put("child_status", "" + childStatusOption.getKey());
        param2.put("marriage", "" + marriageOption.getKey());
        param2.put("sos_name", emergencyContactPersonNameTv.getText().toString().trim());
        param2.put("sos_phone", contactPhoneTv.getText().toString().trim());
        param2.put("sos_nexus", "" + sosNexusOption.getKey());
        // Without a chosen city the zone id is left empty, which the check below then reports as
        // incomplete.
        if (zoneCity != null) {
            param2.put("zone_id", "" + zoneCity.getZone_id());
        } else {
            param2.put("zone_id", "");
        }


        Log.e("credit_no", "" + creditNo);

        // Any empty value aborts with a toast before a request is made, e.g. an unset credit card
        // number or no city chosen.
        for (Map.Entry<String, String> entry : param2.entrySet()) {
            if (entry.getValue().equals("")) {
                Log.e("此项为空＝", entry.getKey());
                Toast.makeText(context, "请填写完整信息！", Toast.LENGTH_LONG).show();
                return;
            }
        }

        // The response handler is a callback run after the request completes; both paths dismiss
        // the LoadingDialog shown just before the request is queued.
        PostRequest<String> postRequest = new PostRequest<>(urlString, String.class, new OnVolleyResponseListener<String>() {
            @Override
            public void onError(VolleyError volleyError) {
                LoadingDialog.dismiss();
                showToast("很抱歉，没有找到网络！");
            }

            @Override
            public void onSuccess(String s) {
                LoadingDialog.dismiss();
                System.out.println("H5==========" + s);
                try {
                    // The response is parsed by hand; details holds an encrypted string that is
                    // decrypted only when rs_code is 1000.
                    JSONObject jsonObject = new JSONObject(s);
                    int rs_code = jsonObject.optInt("rs_code");
                    String rs_msg = jsonObject.optString("rs_msg");
                    String detail = jsonObject.optString("details");
                    String red_dot = jsonObject.optString("red_dot");
                    // The preferences file is chosen again with the same package switch as
                    // fillData, so red_dot is written to the same file the user data came from.
                    switch (context.getPackageName()) {
                        case "com.ixtetix.flashloan":
                            sharedPreferences = getSharedPreferences("ShanDaiUser", Context.MODE_PRIVATE);
                            break;
                        case "com.ixtetix.flashloanpre":
                            sharedPreferences = getSharedPreferences("ShanDaiUserPre", Context.MODE_PRIVATE);
                            break;
                        case "com.ixtetix.flashloanhdk":
                            sharedPreferences = getSharedPreferences("ShanDaiUserHDK", Context.MODE_PRIVATE);
                            break;
                        case "com.ixtetix.flashloanljq":
                            sharedPreferences = getSharedPreferences("ShanDaiUserLJQ", Context.MODE_PRIVATE);
                            break;
                        default:
                            sharedPreferences = getSharedPreferences("ShanDaiUser", Context.MODE_PRIVATE);
                            break;
                    }
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // red_dot is saved for every response code, before the branch on rs_code.
                    editor.putString("red_dot", red_dot);
                    editor.commit();
                    if (rs_code == 1000) {
                        //H5成功
                        String dee1 = AESUtil.getInstance().decrypt(key, detail);

                        Log.e("H5***********", dee1);
                        JSONObject jobj = new JSONObject(dee1);
                        h5Url = jobj.optString("url");
                        // The id in the decrypted reply overwrites orderId, and that new id is
                        // what the H5 page receives.
                        orderId = jobj.optInt("id");
                        Log.e("url", h5Url);

                        // The H5 activity receives this activity's own launch values plus the
                        // returned url and id.
                        Intent intent = new Intent(context, H5ApplyActivity.class);
                        intent.putExtra("title", title);
                        intent.putExtra("uid", uid);
                        intent.putExtra("xd_id", xdId);
                        intent.putExtra("url", h5Url);
                        intent.putExtra("id", orderId);

                        intent.putExtra("make_order", makeOrder);
                        startActivity(intent);
                    } else if (rs_code == 9023) {
                        // The message is shown both as a toast and as a dialog that asks whether
                        // to exit.
                        Toast.makeText(context, rs_msg + "\n 确定退出吗？", Toast.LENGTH_LONG).show();
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        // Confirming wipes every entry of this package's user preferences file
                        // and dismisses the dialog. The activity itself stays open.
                        builder.setTitle("提示").setMessage(rs_msg + "\n 确定退出吗？").setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SharedPreferences.Editor userEditor = sharedPreferences.edit();
                                userEditor.clear();
                                userEditor.commit();
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                    } else {
                        Toast.makeText(context, rs_msg, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("数据异常，请稍后重试！");
                }

            }
        });
        // Automatic parsing is turned off for this request, and onSuccess parses the raw string
        // itself.
        postRequest.setAutoParse(false);
        // The parameter map is encrypted with the same key used for the signature, so key must
        // come from the same call as the one used to sign.
        postRequest.putEncryptedParams(key, param2);
        // The loading indicator is shown before the request is queued so that either callback can
        // dismiss it.
        LoadingDialog.show(context, false);
        // The request runs in the background, and this method returns before either callback runs.
        VolleyManager.addRequest(postRequest, null);
    }
}
