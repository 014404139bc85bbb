/*
 * Shows and edits the user's asset and credit details on one page of a multi-page profile form.
 * onCreateView picks a preferences file by package name and binds the clickable rows. loadUserInfo
 * then parses the saved "User" JSON and maps its integer keys onto the Option lists that
 * MyDataActivity holds statically. Tapping a row starts ChangeEdittextActivity or
 * ChangeSingleSelectedActivity with a request code, and onActivityResult matches that code and
 * writes the returned text or Option back into the row and the public Option fields. The next
 * button hands control to MyDataActivity.showOtherInfoFragment.
 */
package com.ixtetix.flashloanpre.mine.fragment;

import android.app.Activity;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixtetix.flashloanpre.R;
import com.ixtetix.flashloanpre.main.activity.MyDataActivity;
import com.ixtetix.flashloanpre.mine.activity.ChangeEdittextActivity;
import com.ixtetix.flashloanpre.mine.activity.ChangeSingleSelectedActivity;
import com.ixtetix.flashloanpre.mine.bean.Option;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AssetsInformationFragment extends Fragment implements View.OnClickListener {

    private Context context;
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    private Gson gson=new Gson();

    private RelativeLayout workIncomeLayout;
    private RelativeLayout otherIncomeLayout;
    private RelativeLayout carInforLayout;
    private RelativeLayout houseLayout;
    private RelativeLayout withoutHouseLoanLayout;
    private RelativeLayout withoutCreditLayout;
    private RelativeLayout creditAmountLayout;
    private RelativeLayout withoutSuccessLoanRecordLayout;
    private RelativeLayout otherLoanLayout;

    private TextView workIncomeText;
    private TextView otherIncomeText;
    private TextView carInforText;
    private TextView houseText;
    private TextView withoutHouseLoanText;
    private TextView withoutCreditCardText;
    private TextView withoutSuccessLoanRecordText;
    private TextView otherLoanText;
    private TextView creditCardAmountText;

    private Button nextButton;


    /**
     * Current choices for the picker rows. Each stays null until loadUserInfo finds a matching key
     * or a picker returns a value. They are public so other code can read them.
     */
    public Option carOption;
    public Option houseOption;
    public Option houseLoanOption;
    public Option creditCardOption;
    public Option hasLoanOption;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and the framework attaches
        // it.
        View view = inflater.inflate(R.layout.third_page_view, container, false);
        // The host activity supplies the package name, the preferences file and the Context for
        // every Intent started on this page.
        this.context = this.getActivity();
        // each app flavour keeps its user data in its own preferences file
        switch (this.context.getPackageName()){
            // These file names must match the file the rest of the app writes "User" into, or this
            // page shows nothing. An unknown package falls back to the same file as
            // com.ixtetix.flashloan.
            case "com.ixtetix.flashloan":
                preferences=this.context.getSharedPreferences("ShanDaiUser", Context.MODE_PRIVATE);
                break;
            case "com.ixtetix.flashloanpre":
                preferences=this.context.getSharedPreferences("ShanDaiUserPre", Context.MODE_PRIVATE);
                break;
            case "com.ixtetix.flashloanhdk":
                preferences=this.context.getSharedPreferences("ShanDaiUserHDK", Context.MODE_PRIVATE);

                break;
            case "com.ixtetix.flashloanljq":
                preferences=this.context.getSharedPreferences("ShanDaiUserLJQ", Context.MODE_PRIVATE);

                break;
            default:
                preferences=this.context.getSharedPreferences("ShanDaiUser", Context.MODE_PRIVATE);
                break;
        }
        preferencesEditor = preferences.edit();
        // bindViews must run before loadUserInfo, which writes into the TextViews it looks up; in
        // the reverse order those fields are still null.
        bindViews(view);
        loadUserInfo();
        return view;
    }

    private void bindViews(View view) {
        workIncomeLayout=(RelativeLayout)view.findViewById(R.id.work_income_rl);
        otherIncomeLayout=(RelativeLayout)view.findViewById(R.id.other_income_rl);
        carInforLayout=(RelativeLayout)view.findViewById(R.id.car_infor_rl);
        houseLayout=(RelativeLayout)view.findViewById(R.id.house_rl);
        withoutHouseLoanLayout=(RelativeLayout)view.findViewById(R.id.without_house_loan_rl);
        withoutCreditLayout=(RelativeLayout)view.findViewById(R.id.without_credit_rl);
        creditAmountLayout=(RelativeLayout)view.findViewById(R.id.credit_amount_rl);
        withoutSuccessLoanRecordLayout=(RelativeLayout)view.findViewById(R.id.without_success_loan_record_rl);
        otherLoanLayout=(RelativeLayout)view.findViewById(R.id.other_loan_rl);

        workIncomeText=(TextView)view.findViewById(R.id.work_income_tv);
        otherIncomeText=(TextView)view.findViewById(R.id.other_income_tv);
        carInforText=(TextView)view.findViewById(R.id.car_infor_tv);
        houseText=(TextView)view.findViewById(R.id.house_tv);
        withoutHouseLoanText=(TextView)view.findViewById(R.id.without_house_loan_tv);
        withoutCreditCardText=(TextView)view.findViewById(R.id.without_credit_card_tv);
        creditCardAmountText=(TextView)view.findViewById(R.id.credit_card_amount_tv);
        otherLoanText=(TextView)view.findViewById(R.id.other_loan_tv);
        withoutSuccessLoanRecordText=(TextView)view.findViewById(R.id.without_success_loan_record_tv);

        nextButton=(Button)view.findViewById(R.id.next_btn);

        // Listeners go on the row layouts, not the TextViews, and onClick dispatches on these row
        // ids.
        workIncomeLayout.setOnClickListener(this);
        otherIncomeLayout.setOnClickListener(this);
        carInforLayout.setOnClickListener(this);
        houseLayout.setOnClickListener(this);
        withoutHouseLoanLayout.setOnClickListener(this);
        withoutCreditLayout.setOnClickListener(this);
        creditAmountLayout.setOnClickListener(this);
        withoutSuccessLoanRecordLayout.setOnClickListener(this);
        otherLoanLayout.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    private void loadUserInfo() {
        // The "" default means a user with no saved data skips parsing and every row keeps its
        // layout text.
        String string=preferences.getString("User", "");
        if (!string.equals("")) {
            try {
                JSONObject jsonObject =new JSONObject(string);
                // Saved data must contain this nested object; every field below is read from it,
                // not from the top level.
                JSONObject object=jsonObject.optJSONObject("nameValuePairs");
                // optString gives "" for a missing key, so a missing salary shows the bare unit.
                // The other income row shows the bare "选填" placeholder instead.
                workIncomeText.setText(object.optString("salary_bank_public")+"元／月");
                otherIncomeText.setText(object.has("salary_bank_other") ? object.optString("salary_bank_other")+"元／月" : "选填");

                //车辆信息
                int carType=object.optInt("car_type");
                List<Option> carOptions=MyDataActivity.carTypeOptions;
                // A null or empty list skips the lookup, leaving carOption null and the row
                // showing its layout text.
                if (carOptions!=null&&carOptions.size()>0) {
                    // The loop does not stop at the first match, so if two options share a key the
                    // last one wins.
                    for (int i=0;i<carOptions.size();i++) {
                        if (carType==carOptions.get(i).getKey()) {
                            carOption=carOptions.get(i);
                            carInforText.setText(carOption.getName());
                        }
                    }
                }

                //房产
                int houseType=object.optInt("house_type");
                List<Option> houseOptions=MyDataActivity.houseTypeOptions;
                if (houseOptions!=null&&houseOptions.size()>0) {
                    for (int i=0;i<houseOptions.size();i++) {
                        if (houseType==houseOptions.get(i).getKey()) {
                            houseOption=houseOptions.get(i);
                            houseText.setText(houseOption.getName());
                        }
                    }
                }

                //有无房贷
                int houseLoan=object.optInt("house_loan");
                // The same yes/no list serves the house loan, credit card and loan record rows.
                List<Option> loanOptions=MyDataActivity.yesNoOptions;
                if (loanOptions!=null&&loanOptions.size()>0) {
                    for (int i=0;i<loanOptions.size();i++) {
                        if (houseLoan==loanOptions.get(i).getKey()) {
                            houseLoanOption=loanOptions.get(i);
                            withoutHouseLoanText.setText(houseLoanOption.getName());
                        }
                    }
                }

                //有无信用卡
                int creditCard=object.optInt("credit_card");
                List<Option> creditCardOptions=MyDataActivity.yesNoOptions;
                if (creditCardOptions!=null&&creditCardOptions.size()>0) {
                    for (int i=0;i<creditCardOptions.size();i++) {
                        if (creditCard==creditCardOptions.get(i).getKey()) {
                            creditCardOption=creditCardOptions.get(i);
                            withoutCreditCardText.setText(creditCardOption.getName());
                        }
                    }
                }

                //信用卡额度
                int creditLimit=object.optInt("credit_limit");
                // Unlike the salary row, a missing credit_limit shows "0元／月", because optInt turns
                // it into 0.
                creditCardAmountText.setText(creditLimit+"元／月");


                //其他贷款
                int otherloan=object.optInt("otherloan");
                otherLoanText.setText(otherloan+"元／月");

                //有无贷款记录
                int hasLoan=object.optInt("has_loan");
                List<Option> hasLoanOptions=MyDataActivity.yesNoOptions;
                if (hasLoanOptions!=null&&hasLoanOptions.size()>0) {
                    for (int i=0;i<hasLoanOptions.size();i++) {
                        if (hasLoan==hasLoanOptions.get(i).getKey()) {
                            hasLoanOption=hasLoanOptions.get(i);
                            withoutSuccessLoanRecordText.setText(hasLoanOption.getName());
                            // Key 1 shows the other loan row and any other key hides it.
                            // onActivityResult case 18 repeats this rule so loading and editing
                            // agree. If no option matches, the row keeps its layout visibility.
                            if (hasLoanOption.getKey()==1) {
                                otherLoanLayout.setVisibility(View.VISIBLE);
                            }else{
                                otherLoanLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                }

            } catch (JSONException ex) {
                // Only the JSONObject constructor can throw here, because the opt methods return
                // defaults; on malformed JSON every row keeps its layout text.
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled editor leaves the row unchanged.
        if(Activity.RESULT_OK == resultCode){
            Log.i("返回数据", "");
                // These codes pair with the ones set in onClick: 12, 13, 107 and 102 return text,
                // and 14 to 18 return an Option.
                switch (requestCode) {
                    case 12:
                        // If the editor returns no "result" string, concatenation turns the null
                        // into "null元／月".
                        String workIncome=data.getExtras().getString("result");
                        workIncomeText.setText(workIncome+"元／月");
                        break;

                    case 13:
                        String otherIncome=data.getExtras().getString("result");
                        otherIncomeText.setText(otherIncome+"元／月");
                        break;

                    case 14:
                        // The returned Option replaces the public field, so later readers see the
                        // new choice, not the one loaded from preferences.
                        carOption=(Option)(data.getSerializableExtra("result"));
                        carInforText.setText(carOption.getName());
                        break;

                    case 15:
                        houseOption=(Option)(data.getSerializableExtra("result"));
                        houseText.setText(houseOption.getName());
                        break;

                    case 16:
                        houseLoanOption=(Option)(data.getSerializableExtra("result"));
                        withoutHouseLoanText.setText(houseLoanOption.getName());
                        break;

                    case 17:
                        creditCardOption=(Option)(data.getSerializableExtra("result"));
                        withoutCreditCardText.setText(creditCardOption.getName());
                        break;

                    case 18:
                        hasLoanOption=(Option)(data.getSerializableExtra("result"));
                        withoutSuccessLoanRecordText.setText(hasLoanOption.getName());
                        // Same rule as in loadUserInfo: key 1 shows the other loan row and
                        // anything else hides it.
                        if (hasLoanOption.getKey()==1) {
                            otherLoanLayout.setVisibility(View.VISIBLE);
                        }else{
                            otherLoanLayout.setVisibility(View.GONE);
                        }
                        break;

                    case 107:
                        String creditCardAmount=data.getExtras().getString("result");
                        creditCardAmountText.setText(creditCardAmount+"元／月");
                        break;

                    case 102:
                        String otherLoan=data.getExtras().getString("result");
                        otherLoanText.setText(otherLoan+"元／月");
                        break;
                }
            }
        }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.work_income_rl:
                // The length is checked on the trimmed text, but the untrimmed text is cut.
                // "5000元／月" loses its three-character unit and sends "5000". A bare "元／月" from a
                // missing salary is only three characters, so it sends "".
                String income=workIncomeText.getText().toString().trim();
                Intent intentWorkIncome=new Intent(context, ChangeEdittextActivity.class);
                if (income.length()>3) {
                    intentWorkIncome.putExtra("content", workIncomeText.getText().subSequence(0, workIncomeText.getText().length()-3));
                }else{
                    intentWorkIncome.putExtra("content", "");
                }
                // The code travels both as an extra and as the request code, and the second is
                // what routes the answer back to onActivityResult.
                intentWorkIncome.putExtra("requestCode", 12);
                startActivityForResult(intentWorkIncome, 12);
                break;

            case R.id.other_income_rl:
                String otherIncome=otherIncomeText.getText().toString().trim();
                Intent intentOtherIncome=new Intent(context, ChangeEdittextActivity.class);
                // The placeholder loadUserInfo sets is "选填", which is two characters long, so for
                // it neither branch runs and no content extra is sent.
                if (otherIncome.equals("填写")) {
                    intentOtherIncome.putExtra("content", otherIncome);
                }else if(otherIncome.length()>3){
                    // Drops the last three characters, the "元／月" unit, so "800元／月" sends "800".
                    intentOtherIncome.putExtra("content", otherIncome.substring(0, otherIncome.length()-3));
                }
                intentOtherIncome.putExtra("requestCode", 13);
                startActivityForResult(intentOtherIncome, 13);
                break;

            case R.id.car_infor_rl:
                Intent intentCarInfor=new Intent(context, ChangeSingleSelectedActivity.class);
                // The picker gets the current label and the full option list. The cast to
                // Serializable works only if the list's runtime class is serializable, such as
                // ArrayList.
                intentCarInfor.putExtra("content", carInforText.getText());
                intentCarInfor.putExtra("options", (Serializable)MyDataActivity.carTypeOptions);
                intentCarInfor.putExtra("requestCode", 14);
                startActivityForResult(intentCarInfor, 14);
                break;

            case R.id.house_rl:
                Intent intentHouse=new Intent(context, ChangeSingleSelectedActivity.class);
                intentHouse.putExtra("content", houseText.getText());
                intentHouse.putExtra("options", (Serializable)MyDataActivity.houseTypeOptions);
                intentHouse.putExtra("requestCode", 15);
                startActivityForResult(intentHouse, 15);
                break;

            case R.id.without_house_loan_rl:
                Intent intentWithoutHouseLoan=new Intent(context, ChangeSingleSelectedActivity.class);
                intentWithoutHouseLoan.putExtra("content", withoutHouseLoanText.getText());
                intentWithoutHouseLoan.putExtra("options", (Serializable)MyDataActivity.yesNoOptions);
                intentWithoutHouseLoan.putExtra("requestCode", 16);
                startActivityForResult(intentWithoutHouseLoan, 16);
                break;

            case R.id.without_credit_rl:
                Intent intentWithoutCreditCard=new Intent(context, ChangeSingleSelectedActivity.class);
                intentWithoutCreditCard.putExtra("content", withoutCreditCardText.getText());
                intentWithoutCreditCard.putExtra("options", (Serializable)MyDataActivity.yesNoOptions);
                intentWithoutCreditCard.putExtra("requestCode", 17);
                startActivityForResult(intentWithoutCreditCard, 17);
                break;

            case R.id.without_success_loan_record_rl:
                Intent intentWithoutSuccessLoanRecord=new Intent(context, ChangeSingleSelectedActivity.class);
                // Extras are keyed by name, so their order here differs from the other picker rows
                // without changing anything.
                intentWithoutSuccessLoanRecord.putExtra("options", (Serializable)MyDataActivity.yesNoOptions);
                intentWithoutSuccessLoanRecord.putExtra("content", withoutSuccessLoanRecordText.getText());
                intentWithoutSuccessLoanRecord.putExtra("requestCode", 18);
                startActivityForResult(intentWithoutSuccessLoanRecord, 18);
                break;

            case R.id.credit_amount_rl:
                // No "content" extra is sent, so this editor opens without the current amount.
                Intent intentCreditCardAmount=new Intent(context, ChangeEdittextActivity.class);
                intentCreditCardAmount.putExtra("requestCode", 107);
                startActivityForResult(intentCreditCardAmount, 107);
                break;

            case R.id.other_loan_rl:
                Intent intentOtherLoan=new Intent(context, ChangeEdittextActivity.class);
                String loan=otherLoanText.getText().toString().trim();
                // The same trim rules as the other income row: "填写" is passed through, longer text
                // loses its three-character unit, and shorter text sends no content.
                if (loan.equals("填写")) {
                    intentOtherLoan.putExtra("content", loan);
                }else if(loan.length()>3){
                    intentOtherLoan.putExtra("content", loan.substring(0, loan.length()-3));
                }
                intentOtherLoan.putExtra("requestCode", 102);
                startActivityForResult(intentOtherLoan, 102);
                break;

            case R.id.next_btn:
                // Page switching is done statically by MyDataActivity; nothing on this page is
                // checked before moving on.
                MyDataActivity.showOtherInfoFragment();
                break;

            default:
                break;
        }
    }
}
