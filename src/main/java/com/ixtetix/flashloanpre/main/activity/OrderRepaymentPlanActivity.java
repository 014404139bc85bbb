/*
 * Shows one loan order's repayment plan, lets the user fill in whatever the server has not yet
 * recorded, and then saves it. initData reads the user and order ids from the launching intent,
 * and fillData builds the auth signature from the current time and the stored key before
 * loadRepaymentPlan posts an encrypted request and decrypts the reply. The reply fills four rows
 * (loan amount, number of months, monthly repayment day, monthly amount), and each row whose
 * server value is non-zero is locked. Open rows are edited through InformationEdittextActivity
 * (request codes 51 to 53, handled in onActivityResult) or through a day picker with choices 1 to
 * 28. Every change runs updateConfirmState, which enables confirm only when all four texts are
 * non-empty, and confirm sends the four values with the same signature.
 */
package com.ixtetix.flashloanpre.main.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ixtetix.flashloanpre.R;
import com.ixtetix.flashloanpre.base.BaseActivity;
import com.ixtetix.flashloanpre.mine.activity.InformationEdittextActivity;
import com.ixtetix.flashloanpre.net.NetConstantParams;
import com.ixtetix.flashloanpre.utils.AESUtil;
import com.ixtetix.flashloanpre.utils.MD5Util;
import com.ixtetix.flashloanpre.utils.TimestampUtils;
import com.ixtetix.flashloanpre.utils.volley.OnVolleyResponseListener;
import com.ixtetix.flashloanpre.utils.volley.PostRequest;
import com.ixtetix.flashloanpre.utils.volley.VolleyManager;
import com.ixtetix.flashloanpre.view.LoadingDialog;
import com.ixtetix.flashloanpre.view.pickerview.OptionsPickerView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述:订单的还款计划信息
 */
public class OrderRepaymentPlanActivity extends BaseActivity implements View.OnClickListener, OptionsPickerView.OnOptionsSelectListener {

    private LinearLayout parentLayout;

    ///////////////////////借款金额,还款期数,每月还款日，每月还款金额
    private RelativeLayout loanAmountLayout, repaymentMonthsLayout, monthlyDateLayout, monthlyRepaymentLayout;

    //借款金额,还款期数,还款日，每月还款额
    private TextView loanAmountText, repaymentMonthsText, monthlyDateText, monthlyRepaymentText;

    private Button confirmButton;//确认设置
    private TextView institutionName, applyDate, titleView;
    private ImageView institutionIcon, backButton;//机构图标，标题栏返回
    /**
     * Each arrow is hidden when its row is filled from the server, marking that row as no longer
     * editable.
     */
    private ImageView loanAmountArrow, deadlineArrow, monthlyDateArrow, monthlyRepaymentArrow;//箭头

    /**
     * Set when the activity is constructed and used for intents, dialogs and toasts, including
     * inside the network listeners, where this would refer to the anonymous listener instead.
     */
    private Context context = this;

    private String logTag = "OrderRepaymentPlanActivity.class";

    /**
     * Read from the "id" extra in initData, falling back to 0 if the extra is absent; both
     * requests send it as a string.
     */
    private int orderId;//订单id
    /**
     * Read from the "uid" extra; it goes into the auth_uid query parameter and also into the
     * encrypted body of both requests.
     */
    private String userId;//用户id
    private ImageLoader imageLoader;
    /**
     * Day-of-month choices built in fillData; the picker's selected index maps directly into this
     * list.
     */
    private ArrayList<String> dayOptions;
    private ProgressDialog progressDialog;
    /**
     * Created once in fillData and reused each time the repayment-day row is tapped.
     */
    private OptionsPickerView pickerView;

    /**
     * Computed once in fillData and appended to the URL of both the load and the save request.
     */
    private String sign, deviceId;//设备认证所需参数

    /**
     * 获取上个页面传递过来的数据
     */
    @Override
    public void initData() {
        super.initData();
        userId = getIntent().getStringExtra("uid");
        // With no "id" extra, getIntExtra returns the default 0, which is then sent as the order
        // id.
        orderId = getIntent().getIntExtra("id", 0);
        Log.e("uid+id =", userId + "==" + orderId);
    }

    /**
     * 获取布局id
     * @return 布局id
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_repayment_plan;
    }

    /**
     * 初始化订单的还款计划控件
     */
    @Override
    public void initView() {
        //父布局
        parentLayout = (LinearLayout) findViewById(R.id.ll_parent);
        //机构icon
        institutionIcon = (ImageView) findViewById(R.id.iv_institution_icon);
        //机构名
        institutionName = (TextView) findViewById(R.id.tv_institution_name);
        //申请日
        applyDate = (TextView) findViewById(R.id.tv_apply_date);

        ///////////////////////借款金额,还款期数,每月还款日，每月还款金额
        loanAmountLayout = (RelativeLayout) findViewById(R.id.rl_loan_amount);
        loanAmountText = (TextView) findViewById(R.id.tv_loan_amount);
        repaymentMonthsLayout = (RelativeLayout) findViewById(R.id.rl_repayment_months);
        repaymentMonthsText = (TextView) findViewById(R.id.tv_repayment_months);
        monthlyDateLayout = (RelativeLayout) findViewById(R.id.rl_monthly_repayment_date);
        monthlyDateText = (TextView) findViewById(R.id.tv_monthly_repayment_date);
        monthlyRepaymentLayout = (RelativeLayout) findViewById(R.id.rl_monthly_repayment);
        monthlyRepaymentText = (TextView) findViewById(R.id.tv_monthly_repayment);

        //确认设置
        confirmButton = (Button) findViewById(R.id.btn_confirm_setting);
        //标题文字
        titleView = (TextView) findViewById(R.id.title_tv);
        //标题栏返回按钮
        backButton = (ImageView) findViewById(R.id.title_back_iv);
        //箭头
        loanAmountArrow = (ImageView) findViewById(R.id.iv_loan_amount_arrow);
        deadlineArrow = (ImageView) findViewById(R.id.iv_loan_deadline_arrow);
        monthlyDateArrow = (ImageView) findViewById(R.id.iv_monthly_repayment_date);
        monthlyRepaymentArrow = (ImageView) findViewById(R.id.iv_monthly_repayment);
    }

    /**
     * 设置控件的监听器
     */
    @Override
    public void initListener() {
        //借款金额
        loanAmountLayout.setOnClickListener(this);
        //还款期数
        repaymentMonthsLayout.setOnClickListener(this);
        //每月还款日期
        monthlyDateLayout.setOnClickListener(this);
        //每月还款额
        monthlyRepaymentLayout.setOnClickListener(this);
        //确认按钮
        confirmButton.setOnClickListener(this);
        //返回按钮
        backButton.setOnClickListener(this);
    }

    /**
     * 加载订单的还款计划信息
     * 从服务器端拿出数据，并显示，已有的值不可再点击修改
     */
    @Override
    public void fillData() {
        //设置日期的列表项
        dayOptions = new ArrayList<String>();
        // Builds 28 entries, "1" through "28", and each of those days exists in every month.
        for (int i = 1; i < 29; i++) {
            dayOptions.add(i + "");
        }
        imageLoader = ImageLoader.getInstance();
        titleView.setText("添加还款计划");

        //设备认证
        timestamp = System.currentTimeMillis() / 1000;
        // The signature is the MD5 of the Unix time in seconds concatenated with the stored key,
        // keeping characters 8 through 23 of the digest string; for example, time 1234 with key K
        // hashes "1234K". These values are set only here, so a later save reuses the timestamp
        // taken when the screen loaded.
        authKey = NetConstantParams.getKey(OrderRepaymentPlanActivity.this);
        signSource = timestamp + authKey;
        deviceId = NetConstantParams.getDid(OrderRepaymentPlanActivity.this);
        sign = "";
        try {
            // If either exception is thrown, sign stays the empty string assigned just above and
            // is still appended to the URLs.
            sign = MD5Util.md5(signSource).substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        //加载还款计划信息
        loadRepaymentPlan();

        //初始化公用日期选择器
        pickerView = new OptionsPickerView<>(this);
        pickerView.setCancelable(true);
        // Picker selections come back to this activity through onOptionsSelect.
        pickerView.setOnOptionsSelectListener(this);
    }

    /**
     * 加载还款计划信息
     */
    private void loadRepaymentPlan() {
        progressDialog = new ProgressDialog(context);
        // Only the signature is appended directly to the base URL, while the timestamp, device id
        // and user id follow as separate "&" parameters.
        String url = NetConstantParams.REPAYMENT_PLAN_INFO_URL + sign + "&auth_tms=" + timestamp + "&auth_did=" + deviceId + "&auth_uid=" + userId;
        // These body parameters are encrypted with authKey before sending rather than placed in
        // the URL.
        Map<String, String> paramsMap = new HashMap();
        paramsMap.put("uid", userId);
        paramsMap.put("id", orderId + "");
        PostRequest<String> request = new PostRequest<String>(url, String.class,
                new OnVolleyResponseListener<String>() {
                    @Override
                    public void onError(VolleyError error) {
                        // Both callbacks dismiss the loading dialog that is shown just before the
                        // request is queued, so the screen is not left blocked on failure.
                        LoadingDialog.dismiss();
                        Log.d(logTag, error.toString());
                    }

                    @Override
                    public void onSuccess(String jsonObject) {
                        System.out.println(logTag + "***********" + jsonObject);
                        LoadingDialog.dismiss();
                        try {
                            JSONObject json = new JSONObject(jsonObject);
                            // optInt gives 0 when "rs_code" is missing or not numeric, and "0"
                            // never matches "1000", so such replies change nothing.
                            String responseCode = json.optInt("rs_code") + "";
                            String details = json.optString("details");
                            // An empty "details" means there is nothing to decrypt, so the views
                            // keep their empty initial state.
                            if ("1000".equals(responseCode) && !"".equals(details)) {
                                String key = authKey;
                                //解密返回的数据
                                String result = AESUtil.getInstance().decrypt(key, details);
                                System.out.println(logTag + "***********" + result);
                                JSONObject content = new JSONObject(result);
                                // If "bank" is missing, optJSONObject returns null and the next
                                // line throws inside this try. The catch below swallows it, so
                                // none of the rows are filled.
                                JSONObject bankContent = content.optJSONObject("bank");
                                String bankImgUrl = bankContent.optString("img");
                                imageLoader.displayImage(bankImgUrl, institutionIcon);
                                institutionName.setText(bankContent.optString("name"));
                                String time = TimestampUtils.formatDate(content.optInt("created_at"));
                                applyDate.setText("申请日:" + time);
                                int loanAmount = content.optInt("r_money");
                                int loanDeadline = content.optInt("r_month");
                                int monthRepaymentDate = content.optInt("r_repayment_date");
                                int monthReturnMoney = content.optInt("r_year_money");
                                // A value of 0 means the server has not recorded that field, so
                                // the row stays editable. For example, r_money 5000 with the other
                                // three at 0 locks only the loan amount row.
                                if (loanAmount != 0) {
                                    loanAmountText.setText("" + loanAmount);
                                    loanAmountLayout.setClickable(false);
                                    loanAmountArrow.setVisibility(View.INVISIBLE);
                                }
                                if (loanDeadline != 0) {
                                    repaymentMonthsText.setText("" + loanDeadline);
                                    repaymentMonthsLayout.setClickable(false);
                                    deadlineArrow.setVisibility(View.INVISIBLE);
                                }
                                if (monthRepaymentDate != 0) {
                                    monthlyDateText.setText("" + monthRepaymentDate);
                                    monthlyDateLayout.setClickable(false);
                                    monthlyDateArrow.setVisibility(View.INVISIBLE);
                                }
                                if (monthReturnMoney != 0) {
                                    monthlyRepaymentText.setText("" + monthReturnMoney);
                                    monthlyRepaymentLayout.setClickable(false);
                                    monthlyRepaymentArrow.setVisibility(View.INVISIBLE);
                                }
                                // When all four values came from the server the plan is complete,
                                // so the confirm button is enabled right away without any user
                                // edits.
                                if (loanAmount != 0 && loanDeadline != 0 && monthRepaymentDate != 0 && monthReturnMoney != 0) {
                                    loanAmountText.setText("" + loanAmount);
                                    repaymentMonthsText.setText("" + loanDeadline);
                                    monthlyDateText.setText("" + monthRepaymentDate);
                                    monthlyRepaymentText.setText("" + monthReturnMoney);
                                    loanAmountLayout.setClickable(false);
                                    repaymentMonthsLayout.setClickable(false);
                                    monthlyDateLayout.setClickable(false);
                                    monthlyRepaymentLayout.setClickable(false);
                                    loanAmountArrow.setVisibility(View.INVISIBLE);
                                    deadlineArrow.setVisibility(View.INVISIBLE);
                                    monthlyDateArrow.setVisibility(View.INVISIBLE);
                                    monthlyRepaymentArrow.setVisibility(View.INVISIBLE);
                                    // Same enabled styling that updateConfirmState applies.
                                    confirmButton.setTextColor(getResources().getColor(R.color.pure_white));
                                    confirmButton.setEnabled(true);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
        // Caching is turned off so each visit fetches the current plan.
        request.setShouldCache(false);
        // The listener receives the raw string and parses the JSON itself.
        request.setAutoParse(false);
        request.putEncryptedParams(authKey, paramsMap);
        // Shown before queuing; the two callbacks above are what dismiss it.
        LoadingDialog.show(context, false);
        VolleyManager.addRequest(request, null);
    }

    /**
     * 控件的点击事件
     *
     * @param view 被点击的控件
     */
    @Override
    public void onClick(View view) {
        Intent intent;
        String content;
        // Locked rows were made non-clickable in loadRepaymentPlan, so only rows still open reach
        // the three edit cases below.
        switch (view.getId()) {
            case R.id.rl_loan_amount://借款金额
                intent = new Intent(context, InformationEdittextActivity.class);
                // The current text is passed as the prefill so the edit screen starts from the
                // existing value; an empty row sends an empty string.
                content = loanAmountText.getText().toString().trim();
                if (content.length() > 0) {
                    intent.putExtra("contentAmount", content.substring(0, content.length()));
                } else {
                    intent.putExtra("contentAmount", "");
                }
                // The request code is also passed as an extra. The result returns to
                // onActivityResult under 53 for the loan amount, 52 for the number of months and
                // 51 for the monthly repayment.
                intent.putExtra("requestCode", 53);
                startActivityForResult(intent, 53);
                break;
            case R.id.rl_repayment_months://还款期数
                intent = new Intent(context, InformationEdittextActivity.class);
                content = repaymentMonthsText.getText().toString().trim();
                if (content.length() > 0) {
                    intent.putExtra("contentMonths", content.substring(0, content.length()));
                } else {
                    intent.putExtra("contentMonths", "");
                }
                intent.putExtra("requestCode", 52);
                startActivityForResult(intent, 52);
                break;
            case R.id.rl_monthly_repayment_date://每月还款日期
                // Opens the shared picker over the 28 day options, and the chosen day arrives
                // later in onOptionsSelect.
                pickerView.show();
                pickerView.setPicker(dayOptions);
                pickerView.setCyclic(false);
                pickerView.setTitle("还款日");
                // Re-checks the confirm state with the current texts; onOptionsSelect checks again
                // after a day is chosen.
                updateConfirmState();
                break;
            case R.id.rl_monthly_repayment://每月还款额
                intent = new Intent(context, InformationEdittextActivity.class);
                content = monthlyRepaymentText.getText().toString().trim();
                if (content.length() > 0) {
                    intent.putExtra("contentRepayAmount", content.substring(0, content.length()));
                } else {
                    intent.putExtra("contentRepayAmount", "");
                }
                intent.putExtra("requestCode", 51);
                startActivityForResult(intent, 51);
                break;
            case R.id.btn_confirm_setting://提交还款计划
                submitPlanSettings();
                break;
            case R.id.title_back_iv://标题栏返回
                // Closes the screen without saving; edits made here are not stored anywhere else.
                this.finish();
                break;
            default:
                break;
        }
    }

    /**
     * 提交还款计划设置
     */
    private void submitPlanSettings() {
        progressDialog = new ProgressDialog(context);
        // Uses the signature, timestamp and device id computed in fillData, not fresh ones.
        String url = NetConstantParams.REPAYMENT_PLAN_SAVE_URL + sign + "&auth_tms=" + timestamp + "&auth_did=" + deviceId + "&auth_uid=" + userId;
        Map<String, Object> paramsMap = new HashMap();
        paramsMap.put("uid", userId);
        paramsMap.put("id", orderId + "");
        // Integer.parseInt throws NumberFormatException on text that is not a whole number, for
        // example "12.5", and this happens before any request is built.
        paramsMap.put("r_money", Integer.parseInt(loanAmountText.getText().toString()));
        paramsMap.put("r_month", Integer.parseInt(repaymentMonthsText.getText().toString()));
        paramsMap.put("r_repayment_date", Integer.parseInt(monthlyDateText.getText().toString()));
        // Only the monthly repayment is parsed as a float, so "1200.5" is accepted here but would
        // fail for the other three fields.
        paramsMap.put("r_year_money", Float.parseFloat(monthlyRepaymentText.getText().toString()));
        PostRequest<String> request = new PostRequest<String>(url, String.class,
                new OnVolleyResponseListener<String>() {
                    @Override
                    public void onError(VolleyError error) {
                        LoadingDialog.dismiss();
                        Log.d(logTag, String.valueOf(error.getMessage()));
                    }

                    @Override
                    public void onSuccess(String jsonObject) {
                        System.out.println(logTag + "***********" + jsonObject);
                        LoadingDialog.dismiss();
                        String responseCode = null;
                        String msg = null;
                        try {
                            JSONObject json = new JSONObject(jsonObject);
                            responseCode = json.optInt("rs_code") + "";
                            msg = json.optString("rs_msg");
                            // rs_code is read with optInt and compared as a string, the same way
                            // as in loadRepaymentPlan.
                            if ("1000".equals(responseCode)) {
                                showToast("设置成功");
                                // On success the plan detail screen opens with the same order and
                                // user ids, and this screen finishes so Back does not return to
                                // the form.
                                Intent intent = new Intent(context, RepamentPlanDetailActivity.class);
                                intent.putExtra("id", orderId);
                                intent.putExtra("uid", userId);
                                startActivity(intent);
                                finish();
                            } else {
                                // On any other code the server's rs_msg is shown, and the form
                                // stays as it was so the user can retry.
                                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
        request.setShouldCache(false);
        request.setAutoParse(false);
        request.putEncryptedParams(authKey, paramsMap);
        LoadingDialog.show(context, false);
        VolleyManager.addRequest(request, null);
    }

    /**
     * 页面的返回数据
     *
     * @param requestCode 请求的code
     * @param resultCode  返回码
     * @param data        返回的数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled edits produce no RESULT_OK, so the rows keep their previous text.
        if (RESULT_OK == resultCode) {
            Log.i("返回数据", "");
            String result;
            switch (requestCode) {
                // These codes match those passed in onClick: 51 is the monthly repayment, 52 the
                // number of months and 53 the loan amount.
                case 51:
                    // The edit screen returns its value in the "result" extra, which replaces the
                    // row text as is.
                    result = data.getExtras().getString("result");
                    monthlyRepaymentText.setText(result);
                    updateConfirmState();
                    break;
                case 52:
                    result = data.getExtras().getString("result");
                    repaymentMonthsText.setText(result);
                    updateConfirmState();
                    break;
                case 53:
                    result = data.getExtras().getString("result");
                    loanAmountText.setText(result);
                    updateConfirmState();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 改变确认状态
     */
    private void updateConfirmState() {
        String confirmLoanAmount = loanAmountText.getText().toString();
        String confirmRepaymentMonthsText = repaymentMonthsText.getText().toString();
        String confirmMonthlyDateText = monthlyDateText.getText().toString();
        String confirmMonthlyRepaymentText = monthlyRepaymentText.getText().toString();
        // Only emptiness is checked here; number formats are checked when submitPlanSettings
        // parses the texts.
        if (!TextUtils.isEmpty(confirmLoanAmount) && !TextUtils.isEmpty(confirmRepaymentMonthsText) && !TextUtils.isEmpty(confirmMonthlyDateText) && !TextUtils.isEmpty(confirmMonthlyRepaymentText)) {
            confirmButton.setTextColor(getResources().getColor(R.color.pure_white));
            confirmButton.setEnabled(true);
        } else {
            // Only the enabled flag is cleared; the text color keeps whatever was last set.
            confirmButton.setEnabled(false);
        }
    }

    /**
     * 选中的选项1
     */
    @Override
    public void onOptionsSelect(int options1, int option2, int options3) {
        // options1 indexes dayOptions directly, for example index 14 gives "15"; the other two
        // option indexes are not used.
        monthlyDateText.setText(dayOptions.get(options1));
        updateConfirmState();
    }

    /**
     * Unix time in seconds taken in fillData; it is part of the signed string and is also sent as
     * auth_tms.
     */
    private long timestamp;//认证所需的时间戳
    /**
     * Loaded in fillData; it salts the signature, encrypts request parameters and decrypts the
     * plan reply.
     */
    private String authKey;//加密钥
    /**
     * The timestamp and authKey concatenated, and the MD5 input that produces sign.
     */
    private String signSource;//字面值＝验证信息
}
