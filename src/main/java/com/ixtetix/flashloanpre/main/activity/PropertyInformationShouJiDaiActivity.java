/*
 * Collects the property and income answers for a loan application, checks the required ones and
 * posts them. Values come from the intent extras and from a SharedPreferences file picked by
 * package name. fillData fills the labels either from per-field saved keys or from a cached user
 * JSON, turning integer codes into Option entries. Row clicks open an editor or a single-choice
 * screen, and onActivityResult writes the answer back into the label and Option fields. The next
 * button runs submitPropertyInfo; if the server accepts, fetchUserDetails reloads and caches the
 * user record and then opens OtherInformationShouJiDaiActivity.
 */
package com.ixtetix.flashloanpre.main.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.ixtetix.flashloanpre.utils.MD5Util;
import com.ixtetix.flashloanpre.utils.volley.OnVolleyResponseListener;
import com.ixtetix.flashloanpre.utils.volley.PostRequest;
import com.ixtetix.flashloanpre.utils.volley.VolleyManager;
import com.ixtetix.flashloanpre.view.LoadingDialog;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own OnClickListener, so one switch on view ids in onClick serves the back arrow, all
 * eight form rows and the next button.
 */
public class PropertyInformationShouJiDaiActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backImage;
    private TextView titleText;

    private RelativeLayout workIncomeLayout;
    private RelativeLayout otherIncomeLayout;
    private RelativeLayout carInfoLayout;
    private RelativeLayout houseLayout;
    private RelativeLayout otherLoanLayout;
    private RelativeLayout withoutHouseLoanLayout;
    private RelativeLayout withoutCreditLayout;
    private RelativeLayout withoutLoanRecordLayout;

    private TextView workIncomeText;
    private TextView otherIncomeText;
    private TextView carInfoText;
    private TextView houseText;
    private TextView otherLoanText;
    private TextView withoutHouseLoanText;
    private TextView withoutCreditCardText;
    private TextView withoutLoanRecordText;

    private Button nextButton;
    private Context context;

    /**
     * userId, xdId, money and month come from the intent in initData and are forwarded unchanged
     * to the next screen, except that fetchUserDetails first replaces userId with
     * NetConstantParams.getUid.
     */
    private String userId;
    private int xdId;
    private int money;
    private int month;

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private Gson gson = new Gson();

    /**
     * Holds the current choice for each single-choice row. fillData or onActivityResult sets it,
     * and submitPropertyInfo reads its key; null means nothing has been chosen yet.
     */
    public Option carInfo;
    public Option house;
    public Option hasLoan;
    public Option withoutHouseLoan;
    public Option withoutCreditCard;


    @Override
    public void initData() {
        super.initData();
        context = this;
        // Each known package name gets its own preferences file, so each app variant keeps a
        // separate saved user. An unknown package falls back to the same file as the first branch.
        if(context.getPackageName().equals("com.ixtetix.flashloan")){
            preferences = context.getSharedPreferences("ShanDaiUser", Context.MODE_PRIVATE);
        }else if(context.getPackageName().equals("com.ixtetix.flashloanpre")){
            preferences = context.getSharedPreferences("ShanDaiUserPre", Context.MODE_PRIVATE);
        }else if(context.getPackageName().equals("com.ixtetix.flashloanhdk")){
            preferences = context.getSharedPreferences("ShanDaiUserHDK", Context.MODE_PRIVATE);
        }else if(context.getPackageName().equals("com.ixtetix.flashloanljq")){
            preferences = context.getSharedPreferences("ShanDaiUserLJQ", Context.MODE_PRIVATE);
        }else{
            preferences = context.getSharedPreferences("ShanDaiUser", Context.MODE_PRIVATE);
        }
        editor = preferences.edit();

        Intent intent=getIntent();
        userId=intent.getStringExtra("uid");
        // A missing extra defaults to 0 for xd_id, money and month, while uid stays null.
        xdId=intent.getIntExtra("xd_id", 0);
        money=intent.getIntExtra("money", 0);
        month=intent.getIntExtra("month", 0);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_property_information;
    }

    @Override
    public void initView() {
        this.backImage = (ImageView) findViewById(R.id.title_back_iv);
        this.titleText = (TextView) findViewById(R.id.title_tv);
        this.titleText.setText("手机贷");

        workIncomeLayout = (RelativeLayout) findViewById(R.id.work_income_rl);
        otherIncomeLayout = (RelativeLayout) findViewById(R.id.other_income_rl);
        // The other-income and other-loan rows are hidden, so the user cannot edit them here, yet
        // submitPropertyInfo still reads their labels. Their values therefore come only from the
        // layout defaults or from fillData.
        otherIncomeLayout.setVisibility(View.GONE);
        carInfoLayout = (RelativeLayout) findViewById(R.id.car_infor_rl);
        houseLayout = (RelativeLayout) findViewById(R.id.house_rl);
        otherLoanLayout = (RelativeLayout) findViewById(R.id.other_loan_rl);
        otherLoanLayout.setVisibility(View.GONE);
        withoutHouseLoanLayout = (RelativeLayout) findViewById(R.id.without_house_loan_rl);
        withoutHouseLoanLayout.setVisibility(View.VISIBLE);
        withoutCreditLayout = (RelativeLayout) findViewById(R.id.without_credit_rl);
        withoutLoanRecordLayout = (RelativeLayout) findViewById(R.id.without_success_loan_record_rl);

        workIncomeText = (TextView) findViewById(R.id.work_income_tv);
        otherIncomeText = (TextView) findViewById(R.id.other_income_tv);
        carInfoText = (TextView) findViewById(R.id.car_infor_tv);
        houseText = (TextView) findViewById(R.id.house_tv);
        otherLoanText = (TextView) findViewById(R.id.other_loan_tv);
        withoutHouseLoanText = (TextView) findViewById(R.id.without_house_loan_tv);
        withoutCreditCardText = (TextView) findViewById(R.id.without_credit_card_tv);
        withoutLoanRecordText = (TextView) findViewById(R.id.without_success_loan_record_tv);

        nextButton = (Button) findViewById(R.id.next_btn);

    }

    @Override
    public void initListener() {
        this.backImage.setOnClickListener(this);
        this.workIncomeLayout.setOnClickListener(this);
        this.otherIncomeLayout.setOnClickListener(this);
        this.carInfoLayout.setOnClickListener(this);
        this.houseLayout.setOnClickListener(this);
        this.otherLoanLayout.setOnClickListener(this);
        this.withoutHouseLoanLayout.setOnClickListener(this);
        this.withoutCreditLayout.setOnClickListener(this);
        this.withoutLoanRecordLayout.setOnClickListener(this);
        this.nextButton.setOnClickListener(this);
    }

    @Override
    public void fillData() {
        // Adds this instance to the static activityStack held by BaseInforShouJiDaiActivity.
        BaseInforShouJiDaiActivity.activityStack.add(this);
        String userInfo = preferences.getString("User", "");
        // An empty "User" entry means no cached user record, so each field is restored from its
        // own key. Choice fields are stored as Gson JSON of an Option, and Gson returns null for
        // an empty string, so a missing key leaves that label untouched.
        if (userInfo.equals("")) { // 首次录入
            this.workIncomeText.setText(preferences.getString("work_income",""));
            this.otherIncomeText.setText(preferences.getString("other_income","选填"));
            Log.e("#############", preferences.getString("other_income","选填"));
            Log.e("#############", "-----------------");
            String carInfos = preferences.getString("car_infor","");
            // Whatever fromJson returns replaces the field, so a missing key also clears any
            // earlier choice to null.
            carInfo = gson.fromJson(carInfos, Option.class);
            if (carInfo!=null){
                this.carInfoText.setText(carInfo.getName());
            }

            String houseInfo = preferences.getString("house","");
            house = gson.fromJson(houseInfo, Option.class);
            if(house!=null){
                this.houseText.setText(house.getName());
            }
            String withoutHouseLoanInfo = preferences.getString("without_house_loan","");
            withoutHouseLoan = gson.fromJson(withoutHouseLoanInfo, Option.class);
            if(withoutHouseLoan!=null){
                this.withoutHouseLoanText.setText(withoutHouseLoan.getName());
            }
            String withoutCreditCardInfo = preferences.getString("without_credit_card","");
            withoutCreditCard = gson.fromJson(withoutCreditCardInfo, Option.class);
            if(withoutCreditCard!=null){
                this.withoutCreditCardText.setText(withoutCreditCard.getName());
            }
            String hasLoanInfo = preferences.getString("without_success_loan_record","");
            hasLoan = gson.fromJson(hasLoanInfo, Option.class);
            if(hasLoan!=null){
                this.withoutLoanRecordText.setText(hasLoan.getName());
            }
         }else {
            try {
                // The cached record is written in fetchUserDetails by Gson-serialising an org.json
                // JSONObject, which wraps the real fields in a "nameValuePairs" object. That is
                // why the fields are read one level down here.
                JSONObject object = new JSONObject(userInfo);
                object = object.optJSONObject("nameValuePairs");
                // The "元／月" suffix is appended here and stripped again (its last three characters)
                // in onClick and submitPropertyInfo. A missing key gives the bare suffix, which is
                // three characters long and so is treated as empty.
                this.workIncomeText.setText(object.optString("salary_bank_public")+"元／月");
                // When the key is absent the label shows the "选填" placeholder without the
                // "元／月" suffix.
                this.otherIncomeText.setText(object.has("salary_bank_other")?object.optString("salary_bank_other")+"元／月":"选填");
                // optInt returns 0 for a missing key. The loop does not break, so if two options
                // share a key the later one wins; with no match the field stays as it was and the
                // label keeps its layout text.
                int car_type = object.optInt("car_type");
                List<Option> carInfor = InformationUtil.carTypeOptions;
                if(carInfor!=null&&carInfor.size()>0){
                    for (int i=0;i<carInfor.size();i++){
                        if(car_type==carInfor.get(i).getKey()){
                            carInfo = carInfor.get(i);
                            this.carInfoText.setText(carInfo.getName());
                        }
                    }
                }
                int houseInfo = object.optInt("house_type");
                List<Option> houseOptions = InformationUtil.houseTypeOptions;
                if(houseOptions!=null&&houseOptions.size()>0){
                    for (int i=0;i<houseOptions.size();i++){
                        if(houseInfo==houseOptions.get(i).getKey()){
                            house = houseOptions.get(i);
                            this.houseText.setText(house.getName());
                        }
                    }
                }
                // Shown as a bare number with no suffix, and a missing key shows "0".
                // submitPropertyInfo sends this label's text as is.
                this.otherLoanText.setText(object.optInt("otherloan")+"");
                int houseLoanInfo = object.optInt("house_loan");
                // The three yes/no questions all resolve their codes against the same
                // InformationUtil.yesNoOptions list.
                List<Option> whLoans = InformationUtil.yesNoOptions;
                if(whLoans!=null&&whLoans.size()>0){
                    for (int i=0;i<whLoans.size();i++){
                        if(houseLoanInfo==whLoans.get(i).getKey()){
                            withoutHouseLoan = whLoans.get(i);
                            this.withoutHouseLoanText.setText(withoutHouseLoan.getName());
                        }
                    }
                }
                int creditCardInfo = object.optInt("credit_card");
                List<Option> credits = InformationUtil.yesNoOptions;
                if(credits!=null&&credits.size()>0){
                    for (int i=0;i<credits.size();i++){
                        if(creditCardInfo==credits.get(i).getKey()){
                            withoutCreditCard = credits.get(i);
                            this.withoutCreditCardText.setText(withoutCreditCard.getName());
                        }
                    }
                }
                int hasLoanInfo = object.optInt("has_loan");
                List<Option> loans = InformationUtil.yesNoOptions;
                if(loans!=null&&loans.size()>0){
                    for (int i=0;i<loans.size();i++){
                        if(hasLoanInfo==loans.get(i).getKey()){
                            hasLoan = loans.get(i);
                            this.withoutLoanRecordText.setText(hasLoan.getName());
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Request codes tie each launch to its handling in onActivityResult: 12 and 13 for income
        // text, 14 for car, 15 for house, 16 to 18 for the yes/no questions and 35 for other
        // loans. The two sides must stay in step.
        switch (view.getId()){
            case R.id.title_back_iv:
                // 返回
                finish();
                break;

            case R.id.work_income_rl:
                String work = (String) this.workIncomeText.getText().toString().trim();
                Intent work_intent = new Intent(context,InformationEdittextActivity.class);
                // Strips the three-character "元／月" suffix before editing. For example, "5000元／月"
                // (7 characters) becomes "5000", while a bare suffix of exactly three characters
                // sends "".
                if(work.length()>3){
                    work_intent.putExtra("content", workIncomeText.getText().subSequence(0, workIncomeText.getText().length()-3));
                }else {
                    work_intent.putExtra("content","");
                }
                work_intent.putExtra("requestCode",12);
                startActivityForResult(work_intent,12);
                break;

            case R.id.other_income_rl:
                Intent otherIntent = new Intent(context,InformationEdittextActivity.class);
                String other = (String) this.otherIncomeText.getText().toString().trim();
                // A two-character label, such as the "选填" placeholder, matches neither branch, so
                // no content extra is sent and the editor opens without a preset value.
                if(other.equals("填写")){
                    otherIntent.putExtra("content", other);
                }else if(other.length()>3){
                    otherIntent.putExtra("content", other.substring(0, other.length()-3));
                }
                otherIntent.putExtra("requestCode",13);
                startActivityForResult(otherIntent,13);
                break;

            case R.id.car_infor_rl:
                Intent house_infoIntent = new Intent(context,InformationSingleSelectedActivity.class);
                house_infoIntent.putExtra("content", carInfoText.getText());
                // The cast lets the options list travel as an Intent extra. The runtime list
                // object must itself be Serializable for the extra to be written.
                house_infoIntent.putExtra("options",(Serializable)InformationUtil.carTypeOptions);
                house_infoIntent.putExtra("requestCode",14);
                startActivityForResult(house_infoIntent,14);
                break;

            case R.id.house_rl:
                Intent carInfoIntent = new Intent(context,InformationSingleSelectedActivity.class);
                carInfoIntent.putExtra("content", houseText.getText());
                carInfoIntent.putExtra("options",(Serializable)InformationUtil.houseTypeOptions);
                carInfoIntent.putExtra("requestCode",15);
                startActivityForResult(carInfoIntent,15);

                break;

            case R.id.other_loan_rl:
                Intent otherLoanIntent = new Intent(this,InformationEdittextActivity.class);
                otherLoanIntent.putExtra("content", otherLoanText.getText());
                otherLoanIntent.putExtra("requestCode",35);
                startActivityForResult(otherLoanIntent,35);
                break;

            case R.id.without_house_loan_rl:
                Intent house_loanIntent = new Intent(context,InformationSingleSelectedActivity.class);
                house_loanIntent.putExtra("content", withoutHouseLoanText.getText());
                house_loanIntent.putExtra("options",(Serializable)InformationUtil.yesNoOptions);
                house_loanIntent.putExtra("requestCode",16);
                startActivityForResult(house_loanIntent,16);

                break;

            case R.id.without_credit_rl:
                Intent credit_cardIntent = new Intent(context,InformationSingleSelectedActivity.class);
                credit_cardIntent.putExtra("content", withoutCreditCardText.getText());
                credit_cardIntent.putExtra("options",(Serializable)InformationUtil.yesNoOptions);
                credit_cardIntent.putExtra("requestCode",17);
                startActivityForResult(credit_cardIntent,17);

                break;

            case R.id.without_success_loan_record_rl:
                Intent loanIntent = new Intent(context,InformationSingleSelectedActivity.class);
                loanIntent.putExtra("options",(Serializable)InformationUtil.yesNoOptions);
                loanIntent.putExtra("content", withoutLoanRecordText.getText());
                loanIntent.putExtra("requestCode",18);
                startActivityForResult(loanIntent,18);

                break;
            case R.id.next_btn:
                submitPropertyInfo();
                break;
        }
    }

    /**
     * 提交资产信息
     */
    private void submitPropertyInfo() {
        ProgressDialog progressDialog = new ProgressDialog(context);
        JSONArray jsonArray = new JSONArray();
        // The auth token is characters 8 to 23 of the MD5 string of the seconds timestamp followed
        // by the key. The same timestamp goes into the URL as auth_tms. If hashing throws, unitId
        // stays "" and the request still goes out with an empty token.
        long t = System.currentTimeMillis() / 1000;
        String key = NetConstantParams.getKey(context);
        String string = t + key;
        String did = NetConstantParams.getDid(context);
        String unitId = "";
        try {
            unitId = MD5Util.md5(string).substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        jsonArray.put(xdId);
        String urls = NetConstantParams.newApplyUrl
                + unitId + "&auth_tms=" + t + "&auth_did="
                + did + "&auth_uid=" + userId;

        // Only the entries put before the check loop are required: uid, xd_id, step,
        // salary_bank_public, house_type, car_type and house_loan. Any of them set to "" blocks
        // the submit.
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", "" + userId);
        map.put("xd_id", "" + xdId);
        map.put("step", "0");
        String salary_bank_public = this.workIncomeText.getText().toString().trim(); // 您的收入，单位元／月
        // A label such as "3000元／月" sends "3000". A label of three characters or fewer, such as
        // the bare suffix, sends "" and fails the check below.
        if (!salary_bank_public.equals("")&&salary_bank_public.length()>3){
            map.put("salary_bank_public", salary_bank_public.substring(0,salary_bank_public.length()-3));
        }else {
            map.put("salary_bank_public", "");
        }
        String salary_bank_other = this.otherIncomeText.getText().toString(); // 您的其他收入，单位元／月
        // The untouched placeholder or an empty label sends "0". Otherwise the suffix is cut, so
        // "800元／月" sends "800".
        if (salary_bank_other.equals("") || salary_bank_other.equals("选填")){
            salary_bank_other = "0";
        }else {
            salary_bank_other = salary_bank_other.substring(0,salary_bank_other.length()-3);
        }
        if (house!=null){
            map.put("house_type", ""+house.getKey()); // 您的房产情况
        }else {
            map.put("house_type", "");
        }
        if (carInfo!=null){
            map.put("car_type", ""+carInfo.getKey());// 您的车产情况
        }else {
            map.put("car_type", "");
        }
        if (withoutHouseLoan!=null){
            map.put("house_loan", ""+withoutHouseLoan.getKey()); // 是否有房贷
        }else {
            map.put("house_loan", "");
        }

        // Stops at the first empty value, before any dialog or request. HashMap iteration order is
        // unspecified, so which missing key is logged first can vary.
        for (Map.Entry<String,String> entry : map.entrySet()){
            if (entry.getValue().equals("")){
                Log.e("此项为空＝",entry.getKey());
                Toast.makeText(context,"请完整填写信息！",Toast.LENGTH_LONG).show();
                return;
            }
        }

        // These entries are added after the check, so an empty other-loan label or an unanswered
        // credit-card or loan-record question never blocks the submit. The last two are simply
        // left out of the request.
        map.put("salary_bank_other", salary_bank_other);
        map.put("otherloan", this.otherLoanText.getText().toString().trim());
        if (withoutCreditCard!=null){
            map.put("credit_card", ""+withoutCreditCard.getKey());
        }
        if (hasLoan!=null){
            map.put("has_loan", ""+hasLoan.getKey());
        }

        // Both callbacks dismiss the shared LoadingDialog on every failure path. On success it
        // stays open for the follow-up request.
        PostRequest request = new PostRequest<>(urls, String.class, new OnVolleyResponseListener<String>() {

            @Override
            public void onError(VolleyError error) {
                LoadingDialog.dismiss();
                Toast.makeText(context, "提交失败，请重试！", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(String result) {
                try {
                    // The callback parses the raw response by hand: rs_code 1000 means accepted,
                    // and any other code shows rs_msg to the user.
                    JSONObject json = new JSONObject(result);
                    int rs_code = json.optInt("rs_code");
                    String rs_msg = json.optString("rs_msg");

                    if (rs_code == 1000) {
                        Toast.makeText(context, "保存成功！", Toast
                                .LENGTH_LONG).show();
                        // Chains into the second request. This screen does not advance until the
                        // user record has been re-fetched and cached.
                        fetchUserDetails();
                    } else {
                        LoadingDialog.dismiss();
                        Toast.makeText(context,rs_msg,Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    LoadingDialog.dismiss();
                    e.printStackTrace();
                }
            }

        });

        request.setAutoParse(false);
        // The field map is handed to putEncryptedParams with the same key that fed the token
        // digest.
        request.putEncryptedParams(key, map);
        // The loading dialog shown here is dismissed when this submit fails or is rejected, and
        // otherwise in fetchUserDetails' callbacks.
        LoadingDialog.show(context,false);
        VolleyManager.addRequest(request, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode) {
            Log.i("返回数据", "");
            switch (requestCode) {
                case 12:
                    String work = data.getExtras().getString("result");
                    // The suffix is added back so that the three-character strip in onClick and
                    // submitPropertyInfo gets the bare number again. For example, a result of
                    // "6000" is shown as "6000元／月".
                    this.workIncomeText.setText(work+"元／月");
                    break;

                case 13:
                    String other = data.getExtras().getString("result");
                    this.otherIncomeText.setText(other+"元／月");
                    break;

                case 14:
                    // Replaces the selection even if the same option was chosen again, so
                    // submitPropertyInfo always sends the latest key.
                    carInfo = (Option) data.getSerializableExtra("result");
                    this.carInfoText.setText(carInfo.getName());
                    break;

                case 15:
                    house = (Option) data.getSerializableExtra("result");
                    this.houseText.setText(house.getName());
                    break;

                case 16:
                    this.withoutHouseLoan = (Option) data.getSerializableExtra("result");
                    // This local String shadows the TextView field of the same name, which is why
                    // the field is reached through this on the next line.
                    String withoutHouseLoanText = this.withoutHouseLoan.getName();
                    this.withoutHouseLoanText.setText(withoutHouseLoanText);
                    break;

                case 17:
                    this.withoutCreditCard = (Option) data.getSerializableExtra("result");
                    String withoutCreditCardText = this.withoutCreditCard.getName();
                    this.withoutCreditCardText.setText(withoutCreditCardText);
                    break;

                case 18:
                    this.hasLoan = (Option) data.getSerializableExtra("result");
                    String loanRecordText = this.hasLoan.getName();
                    this.withoutLoanRecordText.setText(loanRecordText);
                    break;

                case 35:
                    String otherLoan = data.getExtras().getString("result");
                    // Stored without a suffix, because submitPropertyInfo sends this label's
                    // trimmed text directly as otherloan.
                    this.otherLoanText.setText(otherLoan );
                    break;
            }
        }

    }

    /**
     * 拉取用户信息并保存，然后进入下一步
     */
    private void fetchUserDetails(){
        // Builds the token the same way as submitPropertyInfo, with a fresh timestamp. The uid now
        // comes from NetConstantParams rather than the intent, and that value is also forwarded to
        // the next screen.
        long t = System.currentTimeMillis() / 1000;
        String key = NetConstantParams.getKey(context);
        String string = t + key;
        String did = NetConstantParams.getDid(context);
        String unitId = "";
        userId = NetConstantParams.getUid(context);
        try {
            unitId = MD5Util.md5(string).substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String  urls = NetConstantParams.userInfoUrl
                + unitId + "&auth_tms=" + t + "&auth_did="
                + did + "&auth_uid=" + userId;
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", "" + userId);
        PostRequest request = new PostRequest<>(urls, String.class,new OnVolleyResponseListener<String>() {
            @Override
            public void onError(VolleyError error) {
                Log.e("手机贷-propertyinfo ", error.toString());
                LoadingDialog.dismiss();
            }

            @Override
            public void onSuccess(String result) {
                Log.e("手机贷-propertyinfo", result.toString());

                // Dismissed before parsing, so the dialog closes whether the code is accepted,
                // rejected or the body fails to parse.
                LoadingDialog.dismiss();
                try {
                    JSONObject json = new JSONObject(result);

                    int rs_code = json.optInt("rs_code");
                    String rs_msg = json.optString("rs_msg");

                    if (rs_code == 1000) {

                        // "details" holds the user record as an encrypted string decrypted with
                        // the request key. Re-parsing it as a JSONObject throws on non-JSON
                        // output, and the broad catch below turns any such failure into a retry
                        // toast.
                        String details = json.optString("details");
                        details = AESUtil.getInstance().decrypt(key,details);
                        details = new JSONObject(details).toString();
                        Log.e("手机贷-propertyinfo",  new JSONObject(details).toString());
                        SharedPreferences.Editor editor = preferences.edit();
                        // Gson serialises the JSONObject's internal map, so a record like
                        // {"car_type":2} is stored as {"nameValuePairs":{"car_type":2}}. fillData
                        // expects exactly this wrapper.
                        editor.putString("User",new Gson().toJson(new JSONObject(details)));
                        // commit writes synchronously, so the cached record is saved before the
                        // next screen is started.
                        editor.commit();

                        // This activity is not finished here, so it stays on the back stack
                        // beneath the next screen.
                        Intent intent = new Intent(context,OtherInformationShouJiDaiActivity.class);
                        intent.putExtra("uid",userId);
                        intent.putExtra("xd_id",xdId);
                        intent.putExtra("money",money);
                        intent.putExtra("month",month);
                        startActivity(intent);

                    } else {
                        Toast.makeText(context,rs_msg,Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(context,"获取信息失败，请重试！",Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }

            }
        });

        request.setAutoParse(false);
        request.putEncryptedParams(key, map);
        VolleyManager.addRequest(request, null);
    }
}
