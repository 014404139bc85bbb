/*
 * Collects a loan applicant's income and asset details on one screen, submits them, and then moves
 * on to OtherInformationActivity. initData picks a preferences file by package name and reads uid,
 * xd_id, money and month from the launching intent. fillData pre-fills the rows either from a
 * cached user record or from separately saved draft values. Each row opens an edit or
 * single-choice screen with its own request code, and onActivityResult writes the returned value
 * back into that row's TextView or Option field. The Next button runs submitInfo; only a
 * successful save chains into fetchUserDetails, which refreshes the cached record before
 * navigating on.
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 填写收入与资产信息
 */

public class PropertyInformationActivity extends BaseActivity implements View.OnClickListener {



    /**
     * Current selections for the five choice rows, set by fillData or onActivityResult; submitInfo
     * reads houseOption and carOption into the request and sends an empty value when either is
     * null.
     */
    public Option noSuccessLoanOption;
    public Option withoutCreditCardOption;
    public Option withoutHouseLoanOption;
    public Option houseOption;
    public Option carOption;
    private ImageView backIv;

    private TextView titleTv;
    private Context context;

    private RelativeLayout mWorkIncomeRl;
    private RelativeLayout mOtherIncomeRl;
    private RelativeLayout mCarInforRl;
    private RelativeLayout mHouseRl;
    private RelativeLayout mOtherLoanRl;

    private RelativeLayout mWithouHouseLoanRl;
    private RelativeLayout mWithoutCreditCardRl;
    private RelativeLayout mWithouSuccessLoanRecordRl;
    private TextView mWorkIncomeTv;
    private TextView mOtherIncomeTv;
    private TextView mCarInforTv;
    private TextView mHouseTv;
    private TextView mOtherLoanTv;
    private TextView mWithouHouseLoanTv;
    private TextView mWithoutCreditCardTv;
    private TextView mWithoutSuccessLoanRecordTv;



    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private Button nextBtn;
    /**
     * Starts as the launching intent's value; fetchUserDetails overwrites it with
     * NetConstantParams.getUid, and that newer value is the one forwarded to the next screen.
     */
    private String uid ;
    /**
     * Reused by fillData to turn saved Option drafts back into objects.
     */
    private Gson gson=new Gson();
    /**
     * Passed in by the previous screen, 0 when absent; xdId is sent as xd_id, and all three are
     * forwarded unchanged to OtherInformationActivity.
     */
    private int xdId;
    private int money;
    private int month;

    @Override
    public void initData() {
        super.initData();


        context = this;

        // The installed package name selects which private preferences file holds the cached user
        // record and the drafts; an unrecognised package uses the same file as the first case.
        switch (context.getPackageName()) {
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

                break;
        }
        prefsEditor=prefs.edit();

       // Missing extras give null for uid and 0 for the three numbers.
       uid  = getIntent().getStringExtra("uid");
        xdId = getIntent().getIntExtra("xd_id", 0);
        money= getIntent().getIntExtra("money", 0);
        month= getIntent().getIntExtra("month", 0);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_property_information;
    }

    @Override
    public void initView() {
        backIv = (ImageView) findViewById(R.id.title_back_iv); // 返回
        titleTv = (TextView) findViewById(R.id.title_tv); // 标题
        titleTv.setText("示例信贷");

        mWorkIncomeRl = (RelativeLayout) findViewById(R.id.work_income_rl);
        mOtherIncomeRl = (RelativeLayout) findViewById(R.id.other_income_rl);
        mCarInforRl = (RelativeLayout) findViewById(R.id.car_infor_rl);
        mHouseRl = (RelativeLayout) findViewById(R.id.house_rl);
        mOtherLoanRl = (RelativeLayout) findViewById(R.id.other_loan_rl);
        mWithouHouseLoanRl = (RelativeLayout) findViewById(R.id.without_house_loan_rl);
        mWithoutCreditCardRl = (RelativeLayout) findViewById(R.id.without_credit_rl);
        mWithouSuccessLoanRecordRl = (RelativeLayout) findViewById(R.id.without_success_loan_record_rl);
        mWorkIncomeTv = (TextView) findViewById(R.id.work_income_tv);
        mOtherIncomeTv = (TextView) findViewById(R.id.other_income_tv);
        mCarInforTv = (TextView) findViewById(R.id.car_infor_tv);
        mHouseTv = (TextView) findViewById(R.id.house_tv);
        mOtherLoanTv = (TextView) findViewById(R.id.other_loan_tv);
        mWithouHouseLoanTv = (TextView) findViewById(R.id.without_house_loan_tv);
        mWithoutCreditCardTv = (TextView) findViewById(R.id.without_credit_card_tv);
        mWithoutSuccessLoanRecordTv = (TextView) findViewById(R.id.without_success_loan_record_tv);
        nextBtn= (Button) findViewById(R.id.next_btn);
    }

    @Override
    public void initListener() {
        backIv.setOnClickListener(this);
        mWorkIncomeRl.setOnClickListener(this);
        mOtherIncomeRl.setOnClickListener(this);
        mCarInforRl.setOnClickListener(this);
        mHouseRl.setOnClickListener(this);
        mOtherLoanRl.setOnClickListener(this);

        mWithouHouseLoanRl.setOnClickListener(this);
        mWithoutCreditCardRl.setOnClickListener(this);
        mWithouSuccessLoanRecordRl.setOnClickListener(this);
        nextBtn.setOnClickListener(this);


    }

    @Override
    public void fillData() {

        BaseInforActivity.activities.add(this);


        // An empty "User" value means no server record is cached, so rows are filled from the
        // separate draft keys; once a record exists it wins and the drafts are ignored.
        String userDetails=  prefs.getString("User", ""); // 本地缓存的用户信息
        if(userDetails.equals("")) {

            // Draft text values are shown exactly as stored; other income falls back to the
            // placeholder 选填, which submitInfo later turns into 0.
            mWorkIncomeTv.setText(prefs.getString("work_income", ""));

            mOtherIncomeTv.setText(prefs.getString("other_income", "选填"));
            Log.e("#############",prefs.getString("other_income", "选填"));
            Log.e("#############","-----------------");
            //car
            String carInfor=prefs.getString("car_infor","");
            // Choice drafts are Option objects saved as JSON; Gson returns null for the empty
            // default string, so each row is only set when a draft exists.
            carOption=gson.fromJson(carInfor,Option.class);

            if (carOption!=null){
                mCarInforTv.setText(carOption.getName());
            }
            //house
            String houseString=prefs.getString("house","");
            houseOption =gson.fromJson(houseString,Option.class);

            if (houseOption!=null){
                mHouseTv.setText(houseOption.getName());
            }

            //withoutHouseLoan

            String wthHouseLoan=prefs.getString("without_house_loan","");
            withoutHouseLoanOption =gson.fromJson(wthHouseLoan,Option.class);
            if (withoutHouseLoanOption !=null){
                mWithouHouseLoanTv.setText(withoutHouseLoanOption.getName());
            }
            //withoutCrditCard
            String credit_card=prefs.getString("without_credit_card","");
            withoutCreditCardOption =gson.fromJson(credit_card,Option.class);

            if (withoutCreditCardOption !=null){
                mWithoutCreditCardTv.setText(withoutCreditCardOption.getName());

            }
            //withoutSuccessLoan
            String withoutSuccessLoanRecord=prefs.getString("without_success_loan_record","");
            noSuccessLoanOption =gson.fromJson(withoutSuccessLoanRecord,Option.class);

            if (noSuccessLoanOption !=null){
                mWithoutSuccessLoanRecordTv.setText(noSuccessLoanOption.getName());

            }




        }else {
            try {
                // The record was written by fetchUserDetails through Gson, which serializes the
                // JSONObject's internal map under "nameValuePairs", so the real fields sit one
                // level down.
                JSONObject user= new JSONObject(userDetails);
                JSONObject userInfo=user.optJSONObject("nameValuePairs");
                // Amounts are displayed with the three-character unit 元／月, which the click
                // handlers and submitInfo strip off again; a missing salary shows as the bare
                // unit.
                mWorkIncomeTv.setText(userInfo.optString("salary_bank_public")+"元／月");
                mOtherIncomeTv.setText(userInfo.has("salary_bank_other") ? userInfo.optString("salary_bank_other")+"元／月" : "选填");
                //car
                int carKey=userInfo.optInt("car_type");

                List<Option> carOps=InformationUtil.carTypeOptions;
                if (carOps!=null && carOps.size()>0){
                    for (int i=0;i<carOps.size();i++){
                        if (carKey == carOps.get(i).getKey()){
                            carOption =carOps.get(i);
                            mCarInforTv.setText(carOption.getName());

                        }
                    }
                }

                int houseKey=userInfo.optInt("house_type");
                List<Option> houseOps=InformationUtil.houseTypeOptions;
                if (houseOps!=null && houseOps.size()>0){
                    for (int i=0;i<houseOps.size();i++){
                        if (houseKey == houseOps.get(i).getKey()){
                            houseOption =houseOps.get(i);
                            mHouseTv.setText(houseOption.getName());
                        }
                    }
                }

                // Unlike the salary fields, otherloan is read as an int, so a missing value
                // displays as 0元／月.
                mOtherLoanTv.setText(userInfo.optInt("otherloan")+"元／月");
                // The three yes/no rows all resolve against InformationUtil.yesNoOptions, using
                // the fields house_loan, credit_card and has_loan respectively.
                int withHouseLoanKey=userInfo.optInt("house_loan");
                List<Option> wHouseLoanOps=InformationUtil.yesNoOptions;
                if (wHouseLoanOps!=null && wHouseLoanOps.size()>0){
                    for (int i=0;i<wHouseLoanOps.size();i++){
                        if (withHouseLoanKey == wHouseLoanOps.get(i).getKey()){
                            withoutHouseLoanOption =wHouseLoanOps.get(i);
                            mWithouHouseLoanTv.setText(withoutHouseLoanOption.getName());
                        }
                    }
                }

                int creditCardKey= userInfo.optInt("credit_card");
                List<Option> cardOptions=InformationUtil.yesNoOptions;
                if (cardOptions!=null && cardOptions.size() >0){
                    for (int i=0;i<cardOptions.size();i++){
                        if (creditCardKey == cardOptions.get(i).getKey()) {
                            withoutCreditCardOption=cardOptions.get(i);
                            mWithoutCreditCardTv.setText(withoutCreditCardOption.getName());
                        }
                    }
                }

                List<Option> ops4=InformationUtil.yesNoOptions;
                if (ops4!=null &&ops4.size()>0){
                    int sucessLoad=userInfo.optInt("has_loan");
                    for(int i = 0; i<ops4.size(); i++){
                        if(sucessLoad == ops4.get(i).getKey()) {
                            noSuccessLoanOption =ops4.get(i);
                            mWithoutSuccessLoanRecordTv.setText(noSuccessLoanOption.getName());
                        }
                    }
                }

            } catch (JSONException e1) {
                // A malformed cached record only prints the trace; rows filled before the failure
                // keep their values.
                e1.printStackTrace();
            }
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back_iv:
                finish();
                break;
            // Text rows open InformationEdittextActivity with the current amount minus its
            // three-character unit as "content"; for example 1200元／月 (7 characters) is sent as
            // 1200, and text of 3 characters or fewer is sent as empty.
            case R.id.other_loan_rl:
                Intent intentOtherLoan=null;
                String other=mOtherLoanTv.getText().toString().trim();
                intentOtherLoan=new Intent(PropertyInformationActivity.this,InformationEdittextActivity.class);
                // This first content extra never reaches the editor, because the putExtra calls
                // below use the same key and replace it.
                intentOtherLoan.putExtra("content",mOtherLoanTv.getText());
                // 去掉末尾的“元／月”
                if (other.length()>3){
                    intentOtherLoan.putExtra("content",mOtherLoanTv.getText().subSequence(0,mOtherLoanTv.getText().length()-3));
                }else{
                intentOtherLoan.putExtra("content","");
                }
                // The request code goes both into the extras and to startActivityForResult;
                // onActivityResult uses 35 to write the result back to the other-loan row.
                intentOtherLoan.putExtra("requestCode",35);
                startActivityForResult(intentOtherLoan,35);
                break;

            case R.id.work_income_rl:
                Intent intent3=null;
                String str=mWorkIncomeTv.getText().toString().trim();
                intent3=new Intent(context,InformationEdittextActivity.class);

                // Same unit stripping as other loan; request code 12 routes the edited value back
                // to the work-income row.
                if (str.length()>3) {
                    intent3.putExtra("content", mWorkIncomeTv.getText().subSequence(0,mWorkIncomeTv.getText().length()-3));
                }else{
                    intent3.putExtra("content","");
                }

                intent3.putExtra("requestCode",12);
                startActivityForResult(intent3,12);
                break;
            case R.id.next_btn:
                //提交信息
                submitInfo();
                break;
            // Choice rows open InformationSingleSelectedActivity with the current label as
            // "content" and the full option list cast to Serializable so it can travel as an
            // extra; the picked Option returns as "result" under the same request code.
            case R.id.house_rl:
                Intent intent1 = new Intent(context, InformationSingleSelectedActivity.class);
                intent1.putExtra("content", mHouseTv.getText());
                intent1.putExtra("options", (Serializable) InformationUtil.houseTypeOptions);
                intent1.putExtra("requestCode",15);
                startActivityForResult(intent1,15);
                break;
            case R.id.car_infor_rl:

                Intent intent2 = new Intent(context, InformationSingleSelectedActivity.class);
                intent2.putExtra("content", mCarInforTv.getText());
                intent2.putExtra("options", (Serializable) InformationUtil.carTypeOptions);
                intent2.putExtra("requestCode",14);
                startActivityForResult(intent2,14);
                break;
            case R.id.other_income_rl:
                Intent intent=null;
                intent=new Intent(context,InformationEdittextActivity.class);
                // The placeholder 选填 is only 2 characters, so it fails both checks and no content
                // extra is added at all; longer text loses its last three characters, the unit.
                String otherInfo=mOtherIncomeTv.getText().toString().trim();
                if(otherInfo.equals("填写")) {
                    intent.putExtra("content",otherInfo);
                }else{
                    if (otherInfo.length()>3){
                        intent.putExtra("content",otherInfo.substring(0,otherInfo.length()-3));
                    }
                }

                intent.putExtra("requestCode",13);
                startActivityForResult(intent,13);
                break;

            case R.id.without_house_loan_rl:
                Intent intentWithHouseLoan=null;

                intentWithHouseLoan=new Intent(context,InformationSingleSelectedActivity.class);
                intentWithHouseLoan.putExtra("content",mWithouHouseLoanTv.getText());

                intentWithHouseLoan.putExtra("options", (Serializable) InformationUtil.yesNoOptions);
                intentWithHouseLoan.putExtra("requestCode",16);
                startActivityForResult(intentWithHouseLoan,16);

                break;

            case R.id.without_credit_rl:
                Intent intentWithout=null;

                intentWithout=new Intent(context,InformationSingleSelectedActivity.class);
                intentWithout.putExtra("content",mWithoutCreditCardTv.getText());
                intentWithout.putExtra("options", (Serializable) InformationUtil.yesNoOptions);
                intentWithout.putExtra("requestCode",17);
                startActivityForResult(intentWithout,17);
                break;

            case R.id.without_success_loan_record_rl:
                Intent intentWithoutSuccess=null;

                intentWithoutSuccess=new Intent(context,InformationSingleSelectedActivity.class);
                intentWithoutSuccess.putExtra("options", (Serializable) InformationUtil.yesNoOptions);
                intentWithoutSuccess.putExtra("content",mWithoutSuccessLoanRecordTv.getText());
                intentWithoutSuccess.putExtra("requestCode",18);
                startActivityForResult(intentWithoutSuccess,18);
                break;

            default:
                break;
        }

    }

    /**
     * Builds a signed URL and form fields, stops with a toast if a required field is empty, then
     * posts the fields encrypted; rs_code 1000 chains into fetchUserDetails.
     */
    private void submitInfo() {
        final ProgressDialog dialog = new ProgressDialog(context);

        JSONArray jsonArray = new JSONArray();

        // The auth timestamp is in whole seconds; for example 1,234,567,890,123 ms becomes
        // 1,234,567,890.
        Long timeStamp = System.currentTimeMillis() / 1000;
        final String key = NetConstantParams.getKey(context);
        String str = timeStamp + key;
        final String did = NetConstantParams.getDid(context);
        String sign = "";
        // The signature is the 16 characters at positions 8 to 23 of MD5Util.md5 applied to the
        // timestamp followed by the key; if hashing throws, sign stays empty and the request is
        // still built.
        try {
            sign = MD5Util.md5(str).substring(
                    8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        jsonArray.put(xdId);
        // sign, timestamp, device id and uid are appended to newApplyUrl as query text, while the
        // form fields travel in the encrypted body.
        String submitInforUrl = NetConstantParams.newApplyUrl + sign
                + "&auth_tms=" + timeStamp +
                "&auth_did=" + did
                + "&auth_uid=" + uid;

        final Map<String, String> params = new HashMap<>();
        params.put("uid", "" + uid);
        params.put("xd_id", "" + xdId);
        // step is sent as 0 for this screen.
        params.put("step", 0+"");
        String workIncomeString=mWorkIncomeTv.getText().toString().trim();
        // Strips the unit; anything of 3 characters or fewer becomes empty and so fails the
        // required-field check below.
        if (!workIncomeString.equals("") && workIncomeString.length()>3){
            params.put("salary_bank_public",workIncomeString.substring(0,workIncomeString.length()-3));
        }else{
            params.put("salary_bank_public","");
        }


        String otherIncomeString=mOtherIncomeTv.getText().toString();
        // Other income is optional: empty text or the placeholder becomes "0", otherwise the last
        // three characters, the unit, are dropped.
        if (otherIncomeString.equals("")||otherIncomeString.equals("选填")){
            otherIncomeString="0";
        }else{
            otherIncomeString=otherIncomeString.substring(0,otherIncomeString.length()-3);
        }

        if (houseOption !=null){
            params.put("house_type", "" + houseOption.getKey());
        }else {
            params.put("house_type", "");
        }

        if (carOption !=null){
            params.put("car_type", ""+ carOption.getKey());
        }else {
            params.put("car_type","");
        }

        // Only the six entries put so far (uid, xd_id, step, salary_bank_public, house_type,
        // car_type) are checked; other income and other loan are added after this loop and are
        // never blocked as empty.
        Iterator entries = params.entrySet().iterator();

        // 必填项为空时提示并中止提交
        while (entries.hasNext()) {
            Map.Entry entry = (Map.Entry) entries.next();
            if (entry.getValue().equals("")) {
                Log.e("此项为空＝", (String) entry.getKey());
                Toast.makeText(context, "请完整填写信息！", Toast.LENGTH_LONG).show();
                return;

            }
        }

        params.put("salary_bank_other",otherIncomeString);
        String otherLoanString=mOtherLoanTv.getText().toString().trim();
        // Other loan loses its suffix only when it really ends with it, so a plain number passes
        // through unchanged.
        if (otherLoanString.endsWith("元／月")){
            otherLoanString=otherLoanString.substring(0,otherLoanString.length()-3);
        }
        params.put("otherloan",otherLoanString);
        // rs_code 1000 means the save succeeded and the flow continues to the refresh; any other
        // code shows the server's rs_msg, and unparsable content shows a generic retry message.
        PostRequest<String> postRequest = new PostRequest<>(submitInforUrl, String.class, new OnVolleyResponseListener<String>() {
            @Override
            public void onSuccess(String content) {
                try {
                    JSONObject jsonObject= new JSONObject(content);
                    int rsCode= jsonObject.optInt("rs_code");
                    String rsMsg=jsonObject.optString("rs_msg");
                    if (rsCode==1000){
                        Toast.makeText(PropertyInformationActivity.this.context,"保存成功！",Toast.LENGTH_LONG).show();
                        fetchUserDetails();

                    }else{
                        LoadingDialog.dismiss();
                        Toast.makeText(PropertyInformationActivity.this.context,rsMsg,Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LoadingDialog.dismiss();
                    Toast.makeText(PropertyInformationActivity.this.context,"提交失败，请重试！",Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(VolleyError error) {
                LoadingDialog.dismiss();
                Toast.makeText(PropertyInformationActivity.this.context,"提交失败，请重试！",Toast.LENGTH_LONG).show();
            }
        });
        postRequest.setAutoParse(false);

        // The form fields are encrypted with the same key that went into the signature.
        postRequest.putEncryptedParams(key, params);
        // The dialog shown here is dismissed when the submit fails, or else in
        // fetchUserDetails' success and error callbacks.
        LoadingDialog.show(context, false);
        VolleyManager.addRequest(postRequest, null);
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (RESULT_OK == resultCode) {
            Log.i("返回数据", "");
            switch (requestCode) {
                case 12:
                    // Codes 12 and 13 come back from the work-income and other-income editors and
                    // carry plain text under "result".
                    String str2 = data.getExtras().getString("result");
                    mWorkIncomeTv.setText(str2 + "元／月");
                    break;
                case 13:
                    String str3 =data.getExtras().getString("result");
                    mOtherIncomeTv.setText(str3 + "元／月");
                    break;
                case 14:
                    // Codes 14 to 18 carry a serialized Option; storing it in the field is what
                    // lets submitInfo send its key.
                    carOption=(Option)data.getSerializableExtra("result");
                    mCarInforTv.setText(carOption.getName());
                    break;
                case 15:
                    houseOption =(Option)data.getSerializableExtra("result");
                    mHouseTv.setText(houseOption.getName());
                    break;
                case 16:
                    withoutHouseLoanOption=(Option)data.getSerializableExtra("result");
                    mWithouHouseLoanTv.setText(withoutHouseLoanOption.getName());
                    break;

                case 17:
                    withoutCreditCardOption=(Option)data.getSerializableExtra("result");
                    mWithoutCreditCardTv.setText(withoutCreditCardOption.getName());
                    break;
                case 18:
                    noSuccessLoanOption=(Option)data.getSerializableExtra("result");
                    mWithoutSuccessLoanRecordTv.setText(noSuccessLoanOption.getName());
                    break;
                // 35 comes back from the other-loan editor.
                case 35:
                    String otherl=data.getExtras().getString("result");
                    mOtherLoanTv.setText(otherl+"元／月");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Reloads the user record after a save, caches it under "User" for fillData, and only then
     * opens OtherInformationActivity with uid, xd_id, money and month.
     */
    private void fetchUserDetails(){


        Long timeStamp = System.currentTimeMillis() / 1000;
        final String key =NetConstantParams.getKey(context);
        String str = timeStamp + key;

        final String did = NetConstantParams.getDid(context);

        // uid is refreshed from NetConstantParams, replacing the intent value for this URL, the
        // form and the next screen.
        uid =NetConstantParams.getUid(context);
        String sign = "";
        try {
            sign = MD5Util.md5(str).substring(
                    8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String userInformationRequestUrl = NetConstantParams.userInfoUrl + sign
                + "&auth_tms=" + timeStamp
                + "&auth_did=" + did
                + "&auth_uid=" + uid;

        final Map<String, String> params = new HashMap<>();
        params.put("uid", ""+uid);
        PostRequest<String> postRequest = new PostRequest<>(userInformationRequestUrl, String.class, new OnVolleyResponseListener<String>() {

            @Override
            public void onSuccess(String content) {
                Log.e("示例信贷-propertyinfo",content.toString());
                // The loading dialog from submitInfo is closed as soon as any response arrives,
                // before parsing.
                LoadingDialog.dismiss();

                try {

                    JSONObject data= new JSONObject(content);
                    int rsCode= data.optInt("rs_code");
                    String msg = data.optString("rs_msg");
                    if(rsCode == 1000){
                        String details = data.optString("details");

                        // details is decrypted with the same key and parsed as JSON; any failure
                        // here, including bad JSON, lands in the catch and shows a retry toast
                        // without navigating.
                        String returnContent = AESUtil.getInstance().decrypt(key, details);
                        JSONObject personinformationJson = new JSONObject(returnContent);
                        Log.e("示例信贷-propertyinfo","user details loaded");
                        SharedPreferences.Editor editor = prefs.edit();
                        // Serializing the JSONObject with Gson wraps its fields in nameValuePairs,
                        // the shape fillData reads back; commit writes synchronously, so the cache
                        // is stored before the next screen starts.
                        editor.putString("User", (new Gson()).toJson(personinformationJson));
                        editor.commit();
                        Intent intent=new Intent(context,OtherInformationActivity.class);
                        intent.putExtra("uid",uid);
                        intent.putExtra("xd_id",xdId);
                        intent.putExtra("money",money);
                        intent.putExtra("month",month);
                        startActivity(intent);
                    }else{
                        // Any code other than 1000 shows rs_msg and stays on this screen.
                        Toast.makeText(context,msg,Toast.LENGTH_LONG).show();
                    }

                }  catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context,"获取信息失败，请重试！",Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(VolleyError error) {

                // A network error only logs and closes the dialog; no message is shown to the
                // user.
                Log.e("propertyinfo ", error.toString());
                LoadingDialog.dismiss();
            }
        });
        postRequest.setAutoParse(false);
        postRequest.putEncryptedParams(key, params);
        VolleyManager.addRequest(postRequest, null);

    }






}
