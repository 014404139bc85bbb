/*
 * Shows one repayment plan's details. It reads a user id and plan id from the launching intent,
 * then builds a timestamp, nonce, device id and MD5-based signature once and posts an encrypted
 * request for the plan. The response is decrypted with the same nonce and spread across the header
 * views, a status badge, a day counter and a list adapter of installments. Two confirmation
 * dialogs lead to requests that either mark the current installment as repaid, which reloads the
 * plan, or delete the whole plan, which closes the screen. A button toggles the installment list
 * and resizes a spacer view to match.
 */
package com.ixtetix.flashloanpre.main.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixtetix.flashloanpre.R;
import com.ixtetix.flashloanpre.base.BaseActivity;
import com.ixtetix.flashloanpre.main.adapter.RepaymentPlanAdapter;
import com.ixtetix.flashloanpre.main.bean.RepaymentPlan;
import com.ixtetix.flashloanpre.net.NetConstantParams;
import com.ixtetix.flashloanpre.utils.AESUtil;
import com.ixtetix.flashloanpre.utils.MD5Util;
import com.ixtetix.flashloanpre.utils.TimestampUtils;
import com.ixtetix.flashloanpre.utils.volley.OnVolleyResponseListener;
import com.ixtetix.flashloanpre.utils.volley.PostRequest;
import com.ixtetix.flashloanpre.utils.volley.VolleyManager;
import com.ixtetix.flashloanpre.view.LoadingDialog;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 还款计划详情页
 */
public class RepamentPlanDetailActivity extends BaseActivity implements View.OnClickListener {
    private Context context = this;
    private TextView titleTv;
    private ImageView backIv,rightIv;//返回、删除
    private TextView institutionNameTv;//机构名称
    private TextView applyDateTv;     //日期
    private TextView lastDateMonthsTv;//x/x期
    private Button normalRepaymentBtn;//正常还款、已逾期、已还清
    private TextView leftDayTv;       //？天 天数
    private TextView repaymentDeadlineTv;//本期应于xx前还款
    private Button markBtn,showBtn;   //标记已还款、显示已还期数
    private ListView detailListView;
    private LinearLayout tipLayout,payOffTipLayout;
    private TextView dayTipTv;
    /**
     * Filled from the launching intent in initData and sent in the params of every request; uid is
     * also appended to every request URL.
     */
    private String uid;
    /**
     * Stays 0 when the launching intent carries no "id" extra.
     */
    private int planId;
    private ProgressDialog progressDialog;
    /**
     * The auth values from here down to signature are computed once in fillData and reused by all
     * three requests, so mark and delete calls carry the timestamp taken when the screen first
     * loaded.
     */
    private long timestamp;
    /**
     * Serves as the key both for the encrypted request params and for decrypting the detail
     * response, so every request and its reply must use this same value.
     */
    private String nonce;
    private String signSource;
    private String deviceId;
    /**
     * Remains an empty string if the MD5 step throws, and is then sent empty in each URL.
     */
    private String signature;
    /**
     * Replaced by a new Gson-built list on each successful load; the adapter gets the new list
     * through setPlans, not through this field.
     */
    private List<RepaymentPlan> repaymentPlans = new ArrayList<>();
    private RepaymentPlanAdapter adapter;
    private View blankView;
    private String tag = "RepamentPlanDetailActivity.class";
    /**
     * Spacer height in pixels, measured at the first layout and restored whenever the installment
     * list is collapsed.
     */
    private int blankViewHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutId();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_repament_plan_detail;
    }

    @Override
    public void initData() {
        super.initData();
        Intent intent = getIntent();
        uid = intent.getStringExtra("uid");
        planId = intent.getIntExtra("id",0);
        Log.e("uid+id =", uid + "==" + planId);
    }

    @Override
    public void initView() {
        dayTipTv = (TextView) findViewById(R.id.tv_day_tip);
        tipLayout = (LinearLayout) findViewById(R.id.ll_tip);
        payOffTipLayout = (LinearLayout) findViewById(R.id.ll_pay_off_tip);
        titleTv = (TextView) findViewById(R.id.title_tv);
        backIv = (ImageView) findViewById(R.id.title_back_iv);
        rightIv = (ImageView) findViewById(R.id.title_right_iv);
        institutionNameTv = (TextView) findViewById(R.id.tv_institution_name);
        applyDateTv = (TextView) findViewById(R.id.tv_apply_date);
        lastDateMonthsTv = (TextView) findViewById(R.id.tv_last_date_months);
        normalRepaymentBtn = (Button) findViewById(R.id.btn_normal_repayment);
        leftDayTv = (TextView) findViewById(R.id.tv_left_day);
        repaymentDeadlineTv = (TextView) findViewById(R.id.tv_repayment_deadline);
        markBtn = (Button) findViewById(R.id.btn_mark);
        showBtn = (Button) findViewById(R.id.btn_show);
        blankView = findViewById(R.id.view_blank);
        detailListView = (ListView) findViewById(R.id.lv_detail);

        adapter = new RepaymentPlanAdapter(context,repaymentPlans);
        detailListView.setAdapter(adapter);
    }

    @Override
    public void initListener() {
        rightIv.setOnClickListener(this);
        backIv.setOnClickListener(this);
        markBtn.setOnClickListener(this);
        showBtn.setOnClickListener(this);
    }

    @Override
    public void fillData() {
        blankView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener right away keeps the first measured height. Otherwise, a
                // later layout after the spacer is shrunk to 50 would overwrite blankViewHeight
                // with 50, and collapsing the list could no longer restore the original height.
                blankView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                blankViewHeight = blankView.getHeight();
            }
        });

        titleTv.setText("还款计划");
        rightIv.setVisibility(View.VISIBLE);
        rightIv.setImageResource(R.mipmap.icon_trash);

        // Integer division truncates to whole seconds, for example 12345 ms becomes 12.
        timestamp = System.currentTimeMillis() / 1000;
        nonce = NetConstantParams.getKey(this);
        // The decimal timestamp is followed directly by the nonce with no separator, for example
        // 12 and "ab" give "12ab".
        signSource = timestamp + nonce;
        deviceId = NetConstantParams.getDid(this);
        signature = "";
        try {
            // Keeps the 16 characters at indexes 8 through 23 of the MD5Util result.
            signature = MD5Util.md5(signSource).substring(8,24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        requestRepaymentPlan();
    }

    private void requestRepaymentPlan() {
        progressDialog = new ProgressDialog(context);
        // The signature is appended directly after planDetailUrl, followed by the auth_tms,
        // auth_did and auth_uid query parameters built from the fields set in fillData.
        String urlPath = NetConstantParams.planDetailUrl + signature
                + "&auth_tms=" + timestamp + "&auth_did=" + deviceId + "&auth_uid=" + uid;
        Map<String, String> params = new HashMap<>();
        params.put("uid",uid);
        params.put("id",planId + "");
        final PostRequest<String> request = new PostRequest<>(urlPath, String.class, new OnVolleyResponseListener<String>() {
            @Override
            public void onError(VolleyError error) {
                // Both callbacks dismiss the LoadingDialog that is shown just before the request
                // is queued, so the loader closes on failure as well as on success.
                LoadingDialog.dismiss();
                Log.d(tag, error.toString());
                showToast("网络错误，请重试");
            }

            @Override
            public void onSuccess(String returnString) {
                System.out.println(tag + "***********" + returnString);
                LoadingDialog.dismiss();
                JSONObject root = null;
                try {
                    root = new JSONObject(returnString);
                    int rs_code = root.optInt("rs_code");
                    String details = root.optString("details");
                    // Only rs_code 1000 with a non-empty details string updates the screen; any
                    // other code leaves the views as they were and shows no message.
                    if(rs_code == 1000 && !"".equals(details)){
                        // Decrypts with the same nonce that encrypted the request params below.
                        String detail = AESUtil.getInstance().decrypt(nonce, details);

                        System.out.println(tag + "***********" + detail);

                        JSONObject root1 = new JSONObject(detail);
                        JSONObject bank = root1.optJSONObject("bank");
                        JSONArray plan_list = root1.optJSONArray("plan_list");
                        int status = root1.optInt("status");
                        int user_month = root1.optInt("user_month");
                        // created_at and last_time are read as int values and formatted by
                        // TimestampUtils as a date-time and a date.
                        int created_at = root1.optInt("created_at");
                        int day = root1.optInt("day");
                        int last_date = root1.optInt("last_date");
                        int last_time = root1.optInt("last_time");
                        int pass_month = root1.optInt("pass_month");
                        int payment_day = root1.optInt("payment_day");
                        // If the "bank" object is absent, optJSONObject returns null, this call
                        // throws, and the catch below shows the load-failure toast.
                        String bankName = bank.optString("name");
                        int payment_limit = root1.optInt("payment_limit");

                        institutionNameTv.setText(bankName);
                        applyDateTv.setText(TimestampUtils.formatDateTime(created_at));
                        // Shows the current installment over the total, for example last_date 2
                        // and user_month 12 display "2/12期".
                        lastDateMonthsTv.setText(last_date + "/" + user_month + "期");
                        // Each known status sets the badge text, background and color; any status
                        // other than 1, 2 or 3 leaves the badge and tip text unchanged.
                        switch (status){
                            case 1:
                                normalRepaymentBtn.setText("正常还款");
                                dayTipTv.setText("距本期还款日还有");
                                normalRepaymentBtn.setBackgroundResource(R.drawable.btn_shape_repayment_normal);
                                normalRepaymentBtn.setTextColor(getResources().getColor(R.color.repayment_detail_pay_normal_color));
                                break;
                            case 2:
                                normalRepaymentBtn.setText("已逾期");
                                dayTipTv.setText("本期还款已逾期");
                                normalRepaymentBtn.setBackgroundResource(R.drawable.btn_shape_repayment_overdue);
                                normalRepaymentBtn.setTextColor(getResources().getColor(R.color.repayment_detail_pay_overdue_color));
                                break;
                            // A paid-off plan swaps the countdown tip for the paid-off tip and
                            // hides the day count, the deadline and the mark button, since nothing
                            // remains to be marked.
                            case 3:
                                normalRepaymentBtn.setText("已还清");
                                normalRepaymentBtn.setBackgroundResource(R.drawable.btn_shape_repayment_pay_off);
                                normalRepaymentBtn.setTextColor(getResources().getColor(R.color.repayment_detail_pay_off_color));

                                tipLayout.setVisibility(View.GONE);
                                payOffTipLayout.setVisibility(View.VISIBLE);
                                leftDayTv.setVisibility(View.GONE);
                                repaymentDeadlineTv.setVisibility(View.GONE);
                                markBtn.setVisibility(View.GONE);
                                break;
                        }
                        // These three texts are set for every status, including 3, where the day
                        // count and deadline views have just been hidden.
                        leftDayTv.setText(day + "天");
                        repaymentDeadlineTv.setText("本期应于" + TimestampUtils.formatDate(last_time) + "前还款");
                        showBtn.setText("您已还款" + pass_month +"期");

                        Gson gson = new Gson();
                        // A missing plan_list makes this line throw, which is caught below.
                        repaymentPlans = gson.fromJson(plan_list.toString(), new TypeToken<List<RepaymentPlan>>() {}.getType());
                        // An empty or null result skips setPlans, so the adapter keeps whatever
                        // rows it showed before.
                        if(repaymentPlans != null && repaymentPlans.size()>0){
                            adapter.setPlans(repaymentPlans, payment_limit);
                            System.out.println("还款列表请求返回＝＝＝＝" + detail);
                            System.out.println("还款列表请求返回list＝＝＝＝" + repaymentPlans.size());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("数据加载失败，请重试");
                }
            }
        });
        // The loader is shown before the request is queued and is closed in either callback.
        LoadingDialog.show(context, false);
        request.setAutoParse(false);
        // Params are encrypted with the nonce, and the raw response string is parsed by hand in
        // onSuccess.
        request.putEncryptedParams(nonce, params);
        VolleyManager.addRequest(request, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_back_iv:
                finish();
                break;
            case R.id.title_right_iv: //删除
                // Cancel only closes the dialog, while confirm starts deletion of the whole plan.
                new AlertDialog.Builder(context).setMessage("是否删除该订单的所有还款计划")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setPositiveButton("确认删除", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteRepaymentPlan();
                            }
                        })
                        .show();
                break;
            case R.id.btn_mark://标记已还款
                // Nothing is sent unless the user picks "是".
                new AlertDialog.Builder(context).setMessage("是否将该期还款计划手动标记为“已还款”")
                        .setNegativeButton("否", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                markAsRepaid();
                            }
                        })
                        .show();
                break;
            case R.id.btn_show: //显示已还期数
                Drawable up_arrow = getResources().getDrawable(R.mipmap.up_arrow_icon);
                Drawable down_arrow = getResources().getDrawable(R.mipmap.down_arrow_icon);
                // isShown reports whether the list is visible. If it is, the list collapses with
                // an up arrow and the spacer gets back its measured height. Otherwise the list
                // expands with a down arrow and the spacer shrinks.
                if(detailListView.isShown()){
                    // Bounds must be set because setCompoundDrawables draws nothing for a drawable
                    // without bounds.
                    up_arrow.setBounds(0, 0, up_arrow.getMinimumWidth(), up_arrow.getMinimumHeight());
                    showBtn.setCompoundDrawables(null,null,up_arrow,null);

                    detailListView.setVisibility(View.GONE);
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) blankView.getLayoutParams();
                    // If the spacer has not been laid out yet, blankViewHeight is still 0 and the
                    // spacer collapses to zero height.
                    lp.height = blankViewHeight;
                    blankView.setLayoutParams(lp);
                }else{
                    down_arrow.setBounds(0, 0, down_arrow.getMinimumWidth(), down_arrow.getMinimumHeight());
                    showBtn.setCompoundDrawables(null,null,down_arrow,null);

                    detailListView.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) blankView.getLayoutParams();
                    // Layout params use raw pixels, so this is 50 pixels at any screen density.
                    lp.height = 50;
                    blankView.setLayoutParams(lp);
                }
                break;
        }
    }

    /**
     * 标记为已还款
     */
    private void markAsRepaid() {
        String urlPath = NetConstantParams.addMonthUrl + signature
                + "&auth_tms=" + timestamp + "&auth_did=" + deviceId + "&auth_uid=" + uid;
        Map<String, String> params = new HashMap<>();
        params.put("uid",uid);
        params.put("id",planId + "");
        final PostRequest<String> request = new PostRequest<>(urlPath, String.class, new OnVolleyResponseListener<String>() {
            @Override
            public void onError(VolleyError error) {
                Log.d(tag, error.toString());
                showToast("网络错误，请重试");
            }

            @Override
            public void onSuccess(String returnString) {
                System.out.println(tag + "***********" + returnString);
                JSONObject root = null;
                try {
                    root = new JSONObject(returnString);
                    int rs_code = root.optInt("rs_code");
                    String rs_msg = root.optString("rs_msg");
                    if(1000 == rs_code){
                        Toast.makeText(context,"标记已还款成功",Toast.LENGTH_LONG).show();
                        // Reloading refreshes the counts, status and list from the server rather
                        // than changing the views locally.
                        requestRepaymentPlan();
                    }else{
                        Toast.makeText(context,rs_msg,Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A malformed response is only printed; the user sees no message.
                    e.printStackTrace();
                }
            }
        });

        request.setAutoParse(false);
        request.putEncryptedParams(nonce, params);
        VolleyManager.addRequest(request, null);
    }


    /**
     * 删除整个还款计划
     */
    private void deleteRepaymentPlan() {
        String urlPath = NetConstantParams.removeMonthUrl + signature
                + "&auth_tms=" + timestamp + "&auth_did=" + deviceId + "&auth_uid=" + uid;
        Map<String, String> params = new HashMap<>();
        params.put("uid",uid);
        params.put("id",planId + "");
        final PostRequest<String> request = new PostRequest<>(urlPath, String.class, new OnVolleyResponseListener<String>() {
            @Override
            public void onError(VolleyError error) {
                Log.d(tag, error.toString());
                showToast("网络错误，请重试");
            }

            @Override
            public void onSuccess(String returnString) {
                JSONObject root = null;
                try {
                    root = new JSONObject(returnString);
                    int rs_code = root.optInt("rs_code");
                    String rs_msg = root.optString("rs_msg");
                    if(1000 == rs_code){
                        Toast.makeText(context,"删除还款计划成功",Toast.LENGTH_LONG).show();
                        // The plan no longer exists after deletion, so the screen closes instead
                        // of reloading.
                        finish();
                    }else{
                        Toast.makeText(context,rs_msg,Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        request.setAutoParse(false);
        request.putEncryptedParams(nonce, params);
        VolleyManager.addRequest(request, null);
    }

}
