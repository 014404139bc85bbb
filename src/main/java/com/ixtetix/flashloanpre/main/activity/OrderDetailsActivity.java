package com.ixtetix.flashloanpre.main.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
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
import com.ixtetix.flashloanpre.mine.activity.ContractSigningProtocolActivity;
import com.ixtetix.flashloanpre.mine.activity.SignedAgreementActivity;
import com.ixtetix.flashloanpre.net.NetConstantParams;
import com.ixtetix.flashloanpre.utils.AESUtil;
import com.ixtetix.flashloanpre.utils.MD5Util;
import com.ixtetix.flashloanpre.utils.TimestampUtils;
import com.ixtetix.flashloanpre.utils.volley.OnVolleyResponseListener;
import com.ixtetix.flashloanpre.utils.volley.PostRequest;
import com.ixtetix.flashloanpre.utils.volley.VolleyManager;
import com.ixtetix.flashloanpre.view.CustomDialog;
import com.ixtetix.flashloanpre.view.LoadingDialog;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.daldetec.loan.PPDLoanAgent;
import com.galsanex.sdk.GFDAgent;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Order detail screen: a three-row timeline (first, second, third) drawn from r_status and
 * is_monitor. The order is fetched again on every onResume, and the action links are routed by
 * is_h5, which_form, pay_type and order_plan.
 */
public class OrderDetailsActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    private Button detailsButton;
    private TextView titleView,viewRepaymentPlanText,tipText,viewWantRepayText;
    private ImageView imageView_back;
    private ImageView rightIcon;

    private TextView  institutionName;       //机构名称
    private TextView loanAmountText;    //借款金额
    private TextView amountRangeText;   //借款时长
    private TextView firstStatusText;       //订单状态文字提示
    private TextView firstDateText;         //日期显示
    private TextView firstTimeText;         //时间显示

    private TextView secondStatusText;      //订单状态文字提示
    private TextView secondDateText;        //日期显示
    private TextView secondTimeText;        //时间显示

    private TextView thirdStatusText ;      //订单状态文字提示
    private TextView thirdDateText;        //日期显示
    private TextView thirdTimeText;        //时间显示

    private TextView secondStatusStr,thirdStatusStr;

    private ImageView institutionIcon;     //机构图标
    private ImageView  firstItemArrow;      //第一次提交申请右图标
    private ImageView  secondItemArrow;     //第二次审核等待提现或继续等待
    private ImageView  thirdItemArrow;      //提现可以及时还款或刚提现需要等待放款
    private TextView immediateWithdrawText; //立即提现

    private LinearLayout outsideLayout;
    private RelativeLayout firstLayout;    //first

    private RelativeLayout secondLayout;  //second

    private RelativeLayout thirdLayout;   //third

    private LinearLayout tipLayout;


    private long timestamp;
    private String authKey ;
    private String deviceId ;
    private String authSign ;
    private String signSource ;
    private ImageLoader imageLoader ;

    private TextView outsideNotPassText;
    private TextView outsideMoneyArrivalText;



    private int orderId;//订单id

    private SharedPreferences prefs;
    private ProgressDialog progressDialog ;
    private String savedState;//保存当前用户本地数据是否存在
    private String bankName;//机构名称
    private String userId;//用户id
    private String contactTel ;
    private String createdDate ;
    private String createdTime ;
    private int createdAt ;
    private String approvalDate ;
    private String approvalTime ;
    private int approvalAt ;
    private String paymentDate ;
    private String paymentTime ;
    private int paymentAt ;
    private String updatedDate ;
    private String updatedTime ;
    private int updatedAt ;
    private int rStatus;
    private int isMonitor ;
    private int whichForm ;
    private int whetherButton;
    private int orderPlan;
    private int whetherPay;
    private int payType;
    private float density;

    private int isH5;                                                                                                   //是否跳H5
    private String logTag;

    /**
     * context is this activity, used for dialogs, toasts and requests. logTag prefixes console
     * output.
     */
    public OrderDetailsActivity () {
        context = this ;
        logTag = "OrderDetailsActivity.class";
    }

    @Override
    public void initData() {
        super.initData();
        userId = getIntent().getStringExtra("uid");
        // Defaults to 0 when the extra is absent.
        orderId = getIntent().getIntExtra("id",0);
        Log.e("uid+id =",userId +"=="+orderId );

        Context context = OrderDetailsActivity.this;
        // Each package name keeps its own preferences file, and unknown packages fall back to the
        // same file as com.ixtetix.flashloan. This file holds "tel", the per-user notice markers
        // and the red-dot flags.
        switch (context.getPackageName()) {
            case "com.ixtetix.flashloan":
                prefs=context.getSharedPreferences("ShanDaiUser", Context.MODE_PRIVATE);
                break;
            case "com.ixtetix.flashloanpre":
                prefs=context.getSharedPreferences("ShanDaiUserPre", Context.MODE_PRIVATE);
                break;
            case "com.ixtetix.flashloanhdk":
                prefs=context.getSharedPreferences("ShanDaiUserHDK", Context.MODE_PRIVATE);
                break;
            case "com.ixtetix.flashloanljq":
                prefs=context.getSharedPreferences("ShanDaiUserLJQ", Context.MODE_PRIVATE);
                break;
            default:
                prefs=context.getSharedPreferences("ShanDaiUser", Context.MODE_PRIVATE);
                break;
        }
    }

    /**
     * 布局id
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activty_order_details;
    }

    @Override
    public void initView() {
         imageView_back = (ImageView)findViewById(R.id.title_back_iv);
         titleView = (TextView)findViewById(R.id.title_tv);
         rightIcon = (ImageView)findViewById(R.id.title_right_iv);

         institutionIcon = (ImageView)findViewById(R.id.institution_icon_iv);
         institutionName = (TextView)findViewById(R.id.institution_name_tv);
         loanAmountText = (TextView)findViewById(R.id.loan_amount_tv);
         amountRangeText  = (TextView)findViewById(R.id.amount_range_tv);
         firstStatusText = (TextView)findViewById(R.id.first_status_tv);
         firstItemArrow = (ImageView)findViewById(R.id.first_item_right_iv);
         firstDateText = (TextView)findViewById(R.id.first_date_tv);
         firstTimeText =  (TextView)findViewById(R.id.first_time_tv);

         secondLayout = (RelativeLayout)findViewById(R.id.second_rl);
         secondStatusText =  (TextView)findViewById(R.id.second_status_tv);
         secondDateText =  (TextView)findViewById(R.id.second_date_tv);
         secondTimeText =  (TextView)findViewById(R.id.second_time_tv);
         secondStatusStr = (TextView)findViewById(R.id.second_status_str);
         secondItemArrow = (ImageView)findViewById(R.id.second_item_right_iv);
         immediateWithdrawText = (TextView)findViewById(R.id.immediate_withdraw_tv);

         thirdLayout = (RelativeLayout)findViewById(R.id.third_rl);
         thirdStatusText = (TextView)findViewById(R.id.third_status_tv);
         thirdItemArrow = (ImageView)findViewById(R.id.third_item_right_iv);
         thirdDateText = (TextView)findViewById(R.id.third_date_tv);
         thirdTimeText  = (TextView)findViewById(R.id.third_time_tv);
         thirdStatusStr = (TextView)findViewById(R.id.third_status_str);
         viewRepaymentPlanText  = (TextView)findViewById(R.id.tv_view_repayment_plan);//查看还款计划

         tipText = (TextView)findViewById(R.id.tv_tip);
         viewWantRepayText = (TextView)findViewById(R.id.tv_view_want_repay);
         detailsButton = (Button)findViewById(R.id.view_details_btn);


        outsideNotPassText = (TextView)findViewById(R.id.tv_outside_not_pass);//品牌审核不通过
        outsideMoneyArrivalText = (TextView)findViewById(R.id.tv_outside_money_arrival);

        outsideLayout = (LinearLayout)findViewById(R.id.ll_outside);

        firstLayout = (RelativeLayout)findViewById(R.id.first_rl);

         tipLayout = (LinearLayout)findViewById(R.id.ll_tip);

    }

    @Override
    public void initListener() {
        imageView_back.setOnClickListener(this);
        rightIcon.setOnClickListener(this);
        detailsButton.setOnClickListener(this);
        immediateWithdrawText.setOnClickListener(this);
        viewWantRepayText.setOnClickListener(this);
        viewRepaymentPlanText.setOnClickListener(this);


        outsideNotPassText.setOnClickListener(this);
        outsideMoneyArrivalText.setOnClickListener(this);

        outsideLayout.setOnClickListener(this);
    }

    @Override
    public void fillData() {

        titleView.setText("订单详情");
        // Seconds, not milliseconds: 1500000000123 ms becomes 1500000000. This runs once, so
        // loadOrderDetails, updateOrderStatus and requestH5Details send this same timestamp and
        // sign for the whole life of the screen. openDetailsH5 builds its own.
        timestamp = System.currentTimeMillis()/1000;
        authKey = NetConstantParams.getKey(this);
        // The sign input is the decimal timestamp followed directly by the key, e.g. "1500000000"
        // + authKey.
        signSource = timestamp+authKey;
        deviceId = NetConstantParams.getDid(this);
        authSign = "";
        try {
            // Keeps the 16 characters at indexes 8 to 23 of the digest, so the digest string must
            // be at least 24 characters long. On a 32-character hex digest this is its middle
            // half.
            authSign = MD5Util.md5(signSource).substring(8,24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // 初始化加载图片库
        initImageLoader();

        // density is the dp-to-pixel factor, e.g. 1.5 on a 240 dpi screen. Every setTextSize call
        // in updateViewsByStatus multiplies by it.
        DisplayMetrics outMetrics =new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics );
        density  = outMetrics.density;
    }

    @Override
    protected void onResume() {
        super.onResume();
        //加载订单详情数据
        loadOrderDetails();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.title_back_iv:
                OrderDetailsActivity.this.finish();
                break;
            case R.id.view_details_btn:

                Log.e("aaa","aaa");
                MobclickAgent.onEvent(context, "10034");
                // Branches are tried in this order. Any other is_h5 / which_form combination does
                // nothing on tap.
                if (isH5 == 2 && whichForm == 1 && rStatus == 6) {
                    Intent intent = new Intent(OrderDetailsActivity.this, SignedAgreementActivity.class);
                    intent.putExtra("uid", userId);
                    intent.putExtra("id", orderId);
                    intent.putExtra("name",bankName);
                    // Request code 1 is matched in onActivityResult, which reloads the order on
                    // RESULT_OK.
                    startActivityForResult(intent,1);
                } else if (isH5 ==3 && whichForm == 2) {
                    PPDLoanAgent.getInstance().initLaunch(this);
                } else if (isH5 == 3 && whichForm == 1) {
                    // The SDK gets the phone number stored under "tel", defaulting to empty when
                    // none is stored.
                    String agentId = prefs.getString("tel", "");
                    GFDAgent gfdAgent = GFDAgent.getInstance();
                    gfdAgent.show(this, agentId);
                } else if (isH5 == 1 || (isH5 == 2 && whichForm == 7)) {
                    Log.e("is_h5", isH5 + "");
                    openDetailsH5();
                }
                break;
            case R.id.immediate_withdraw_tv:
                Log.e("tag",""+isH5);
                // The dialog is shown before branching. is_h5 2 dismisses it at once because it
                // opens another screen; is_h5 1 leaves the dismiss to the response in
                // requestH5Details.
                LoadingDialog.show(context,false);
                if (isH5 == 1) {
                    Log.e("tag","***********2");
                    // Type 3 here; openDetailsH5 sends type 1 to the same URL.
                    requestH5Details(3);
                } else if (isH5 == 2) {
                    Log.e("tag","***********3");
                    LoadingDialog.dismiss();
                    Intent intent = new Intent(OrderDetailsActivity.this, ContractSigningProtocolActivity.class);
                    intent.putExtra("id",orderId);
                    // Request code 0 is matched in onActivityResult, which reloads the order on
                    // RESULT_OK.
                    startActivityForResult(intent,0);
                }
                break;
            case R.id.title_right_iv:
                MobclickAgent.onEvent(context, "10035");
                try {
                    // ACTION_CALL needs CALL_PHONE at run time; without it only a toast is shown.
                    // A SecurityException or a missing dialer also ends in the catch below.
                    int checkPermission = ContextCompat.checkSelfPermission(this,android.Manifest.permission.CALL_PHONE);
                    Log.e("------------",checkPermission+"--------");
                    if (checkPermission==PackageManager. PERMISSION_GRANTED){
                        // contactTel comes from loadOrderDetails, which makes this icon visible
                        // only when the number is non-empty.
                        startActivity(new Intent(Intent.ACTION_CALL , Uri.parse( "tel:" +contactTel)));
                    } else if (checkPermission == PackageManager.PERMISSION_DENIED) {
                        showToast("启动拨号程序失败，请检查设备并开放权限！");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("启动拨号程序失败，请检查设备并开放权限！");
                }
                break;

            case R.id.tv_view_want_repay:
                // pay_type 1 and 2 repay in the H5 page. 3 hands off to the SDK matching
                // which_form, and any other value does nothing.
                if (payType==1||payType==2) {
                    Intent intent1 = new Intent(OrderDetailsActivity.this, H5RepaymentActivity.class);
                    intent1.putExtra("id", orderId);
                    startActivity(intent1);
                } else if (payType==3) {
                    if (isH5==3&&whichForm==2) {
                        PPDLoanAgent.getInstance().initLaunch(this);
                    } else if (isH5==3&&whichForm==1) {
                        String agentId = prefs.getString("tel", "");
                        GFDAgent gfdAgent = GFDAgent.getInstance();
                        gfdAgent.show(this, agentId);
                    }
                }

                break;
            case R.id.tv_view_repayment_plan:
                // order_plan picks between the two plan screens; any other value does nothing.
                if (orderPlan==1){
                    Intent intent2 = new Intent(OrderDetailsActivity.this, OrderRepaymentPlanActivity.class);
                    intent2.putExtra("id", orderId);
                    intent2.putExtra("uid", userId);
                    startActivity(intent2);
                } else if(orderPlan==2){
                    Intent intent3 = new Intent(OrderDetailsActivity.this, RepamentPlanDetailActivity.class);
                    intent3.putExtra("id", orderId);
                    intent3.putExtra("uid", userId);
                    startActivity(intent3);
                }
                break;
            case R.id.tv_outside_not_pass: //跟贷外点击品牌审核不通过
                // Read before the dialog opens. An empty value means this user has not yet
                // acknowledged the manual-marking notice. The key is the user id and the stored
                // marker is the same id.
                savedState = prefs.getString(userId,"");
                MobclickAgent.onEvent(context, "10032");
                new AlertDialog.Builder(context).setMessage("是否确认将该订单标记为未通过?")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The row is hidden at once, before the server answers. The reload
                                // after a successful update redraws the whole timeline.
                                outsideLayout.setVisibility(View.GONE);
                                firstLayout.setVisibility(View.GONE);
                                thirdLayout.setVisibility(View.VISIBLE);
                                // 9 is the status drawn as rejected in updateViewsByStatus.
                                updateOrderStatus(9);
                                if (TextUtils.isEmpty(savedState)) {
                                    new CustomDialog(context, "手动标记订单状态方便您进行管理，实际审核进度请以放款渠道反馈为准", "我知道了", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Written only when the notice's button is pressed, so
                                            // the notice keeps coming back until it is
                                            // acknowledged.
                                            prefs.edit().putString(userId,userId).commit();
                                        }
                                    });
                                }
                            }
                        }).show();
                break;
            case R.id.tv_outside_money_arrival://跟贷外点击品牌已通过/已提现
                savedState = prefs.getString(userId,"");
                MobclickAgent.onEvent(context, "10033");
                new AlertDialog.Builder(context).setMessage("是否确认将该订单标记为还款中?")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                outsideLayout.setVisibility(View.GONE);
                                firstLayout.setVisibility(View.GONE);
                                thirdLayout.setVisibility(View.VISIBLE);
                                // 6 is the status drawn as repaying in updateViewsByStatus.
                                updateOrderStatus(6);
                                if (TextUtils.isEmpty(savedState)) {
                                    new CustomDialog(context, "手动标记订单状态方便您进行管理，实际审核进度请以放款渠道反馈为准", "我知道了", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            prefs.edit().putString(userId,userId).commit();
                                        }
                                    });
                                }
                            }
                        }).show();
                break;
        }
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK triggers a reload here; a cancelled return relies on the reload in
        // onResume.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0 :
                    //重新获取订单详情
                    loadOrderDetails();
                    break;
                case 1 :
                    //重新获取订单详情
                    loadOrderDetails();
                    break;
            }
        }
    }


    /**
     * Asks the server for this order's H5 details with the given type, signed with the timestamp
     * and sign from initData.
     */
    private void requestH5Details(int type) {
        System.out.println(logTag+"h5details");
        String url = NetConstantParams.h5DetailsUrl+authSign+"&auth_tms="+timestamp+"&auth_did="+deviceId+"&auth_uid="+userId;
        Map<String, String> param = new HashMap<>();
        param.put("uid", userId);
        param.put("id", orderId+"");
        param.put("type", type+"");
        PostRequest<String> request = new PostRequest<String>(url, String.class, new OnVolleyResponseListener<String>() {
            @Override
            public void onError(VolleyError error) {
                LoadingDialog.dismiss();
                System.out.println(logTag+error.getMessage());
            }

            @Override
            public void onSuccess(String result) {
                String decryptResult;
                try {
                    JSONObject object = new JSONObject(result);
                    System.out.println(logTag+"改变贷款订单状态***********" +object.toString());
                    int rs_code = object.optInt("rs_code");
                    String rs_msg = object.optString("rs_msg");
                    String details = object.optString("details");

                    // 1000 is the success code. The payload in details is decrypted by AESUtil
                    // with authKey and is itself JSON.
                    if (rs_code == 1000) {
                        decryptResult = AESUtil.getInstance().decrypt(authKey, details);
                        System.out.println(logTag+"***********123" +decryptResult);
                        JSONObject object1 = new JSONObject(decryptResult);
                        //如果是提现
                        Intent intent1;
                        // Only status 2 (approved, waiting for withdrawal) opens the withdraw page
                        // with the returned URL. Any other status just refreshes the order.
                        if (rStatus == 2) {
                            intent1 = new Intent(OrderDetailsActivity.this, H5WithdrawActivity.class);
                            intent1.putExtra("url", object1.optString("url"));
                            intent1.putExtra("name",bankName);
                            startActivity(intent1);
                        } else {
                            loadOrderDetails();
                        }

                    } else {
                        showToast(rs_msg);
                    }
                    LoadingDialog.dismiss();
                } catch (Exception e) {
                    LoadingDialog.dismiss();
                    e.printStackTrace();
                }

            }
        });
        request.setAutoParse(false);
        request.putEncryptedParams(authKey, param);
        VolleyManager.addRequest(request,null);
    }
    /***************************************************************
     * 修改订单状态
     */
    private void updateOrderStatus(final int st) {
        progressDialog = new ProgressDialog(context);
        String url = NetConstantParams.changeOrderUrl+authSign+"&auth_tms="+timestamp+"&auth_did="+deviceId+"&auth_uid="+userId;
        Map<String, String> param = new HashMap<>();
        param.put("uid", userId);
        param.put("id", orderId+"");
        param.put("st", st+"");
        PostRequest<String> request = new PostRequest<String>(url, String.class, new OnVolleyResponseListener<String>() {
            @Override
            public void onError(VolleyError error) {
                LoadingDialog.dismiss();
                showToast("很抱歉，没有找到网络！");
                loadOrderDetails();
            }

            @Override
            public void onSuccess(String result) {
                LoadingDialog.dismiss();
                System.out.println(logTag+"***********" +result);
                try {
                    JSONObject object = new JSONObject(result);
                    System.out.println(logTag+"改变贷款订单状态***********" + object.toString());
                    int code = object.optInt("rs_code");
                    object.optString("details");
                    if (code == 1000) {
                        // After a successful mark, raises a red-dot flag for the matching list:
                        // "not_pass_red_dot" for 9, "repaymenting_red_dot" for 6. commit() writes
                        // synchronously.
                        if (st == 9) {
                            prefs.edit().putString("not_pass_red_dot", "1").commit();
                        } else if (st == 6) {
                            prefs.edit().putString("repaymenting_red_dot", "1").commit();
                        }
                        loadOrderDetails();
                    } else if (code == 4002) {
                        showToast("请先提现");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        request.setAutoParse(false);
        request.putEncryptedParams(authKey, param);
        // Shown before the request is queued, so the dismiss in either callback always follows it.
        LoadingDialog.show(context,false);
        VolleyManager.addRequest(request, null);
    }

    /**
     * Fetches and decrypts the order, stores the fields that onClick routes on, then redraws the
     * timeline. Called from onResume, after activity results and after status changes.
     */
    private void loadOrderDetails() {
        String url = NetConstantParams.orderDetailUrl+authSign+"&auth_tms="+timestamp+"&auth_did="+deviceId+"&auth_uid="+userId;
        Map<String, String> param = new HashMap<>();
        param.put("uid", userId);
        param.put("id", orderId+"");
        PostRequest<String> request = new PostRequest<String>(url, String.class, new OnVolleyResponseListener<String>() {
            @Override
            public void onError(VolleyError error) {
            }

            @Override
            public void onSuccess(String result) {
                String decryptResult;
                try {
                    JSONObject object = new JSONObject(result);
                    System.out.println(logTag+"***********" +object.toString());
                    int code = object.optInt("rs_code");
                    String str_rec = object.optString("rs_msg");
                    String details = object.optString("details");

                    // An empty details payload counts as a failure and shows rs_msg.
                    if (code == 1000 && !"".equals(details)) {
                        decryptResult = AESUtil.getInstance().decrypt(authKey, details);
                        System.out.println(logTag+"***********" +decryptResult);
                        JSONObject object1 = new JSONObject(decryptResult);
                        JSONObject obj = object1.optJSONObject("bank");
                        imageLoader.displayImage(obj.optString("img"),institutionIcon);
                        bankName = obj.optString("name");
                        contactTel = obj.optString("contact_tel");
                        whichForm = object1.optInt("which_form");
                        if (!contactTel.equals("")) {
                            rightIcon.setVisibility(View.VISIBLE);
                        }
                        institutionName.setText(bankName);

                        // A zero amount shows as "----"; otherwise "5000" shows as "5000元".
                        if (!object1.optString("money").equals("0")) {
                            loanAmountText.setText(object1.optString("money")+ "元");
                        } else {
                            loanAmountText.setText("----");
                        }
                        String month = object1.optString("month");
                        int loanday = object1.optInt("loanday");
                        // which_form 7 and 9 measure the term in days from loanday, all others in
                        // months. loanday 14 shows "14天" and month "3" shows "3月"; zero shows
                        // "----".
                        if (whichForm == 7 || whichForm == 9){
                            if (loanday != 0) {
                                Log.e("loandayShouJiDai",loanday+"");
                                amountRangeText.setText(loanday + "天");
                            } else {
                                amountRangeText.setText("----");
                            }
                        }else if (!month.equals("0")) {
                            amountRangeText.setText(month + "月");
                        } else {
                            amountRangeText.setText("----");
                        }

                        //提交时间
                        createdAt = object1.optInt("created_at");
                        createdDate = TimestampUtils.formatShortDate(createdAt);
                        createdTime = TimestampUtils.formatTime(createdAt);

                        //审核时间
                        approvalAt = object1.optInt("approval_at");
                        approvalDate = TimestampUtils.formatShortDate(approvalAt);
                        approvalTime = TimestampUtils.formatTime(approvalAt);

                        //放款时间
                        paymentAt = object1.optInt("payment_at");
                        paymentDate = TimestampUtils.formatShortDate(paymentAt);
                        paymentTime = TimestampUtils.formatTime(paymentAt);

                        //更新时间
                        updatedAt = object1.optInt("updated_at");
                        updatedDate = TimestampUtils.formatShortDate(updatedAt);
                        updatedTime = TimestampUtils.formatTime(updatedAt);

                        rStatus = object1.optInt("r_status");
                        orderPlan = object1.optInt("order_plan");
                        isMonitor= object1.optInt("is_monitor");
                        whetherButton = object1.optInt("whether_button");
                        whetherPay = object1.optInt("whether_pay");
                        payType = object1.optInt("pay_type");

                        // Same is_monitor 2 check as the tip layout in updateViewsByStatus.
                        if (isMonitor==2){
                            tipText.setVisibility(View.VISIBLE);
                        }

                        int wheatherDetail = object1.optInt("whether_detail");
                        isH5 = object1.optInt("is_h5");
                        // Must run after isH5, whichForm and rStatus are read above. The button is
                        // greyed out for is_h5 2 with which_form 1 unless r_status is 6. onClick
                        // opens the signed agreement only for that same combination.
                        if (isH5 == 2 && whichForm == 1 && rStatus!=6) {
                            detailsButton.setClickable(false);
                            detailsButton.setTextColor(getResources().getColor(R.color.colorGreen));

                        } else {
                            detailsButton.setClickable(true);
                        }
                        if (wheatherDetail == 1) {
                            detailsButton.setVisibility(View.VISIBLE);
                        } else if (wheatherDetail == 2) {
                            detailsButton.setVisibility(View.GONE);
                        }

                        // Runs last because it reads every field assigned above.
                        updateViewsByStatus();

                    } else {
                        showToast(str_rec);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        request.setAutoParse(false);
        request.putEncryptedParams(authKey, param);
        VolleyManager.addRequest(request,null);
    }

    /**********************************
     * 根据状态显示不同的时间轴
     */
    private void updateViewsByStatus() {

        if (isMonitor==2){
            tipLayout.setVisibility(View.VISIBLE);
        }else {
            tipLayout.setVisibility(View.GONE);
        }

        // The manual-marking row belongs to status 1 only; every other status hides it.
        if (rStatus!=1){
            outsideLayout.setVisibility(View.GONE);
        }

        switch (rStatus) {
            case 1:
                //------------------第一次进来提交申请---------------------

                if (isMonitor==2){
                    outsideLayout.setVisibility(View.VISIBLE);
                    firstLayout.setVisibility(View.GONE);
                }else {
                    firstLayout.setVisibility(View.VISIBLE);
                    thirdLayout.setVisibility(View.VISIBLE);
                }

                firstStatusText.setText("借款正在加速申请中...");
                // Unit 0 is pixels, so 13 dp is scaled by hand: a density of 2.0 gives 26 px.
                firstStatusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, density*13);
                firstItemArrow.setImageResource(R.mipmap.in_progress_review_icon);
                firstDateText.setText(""+createdDate);
                firstTimeText.setText(""+createdTime);

                if (isMonitor==1){
                    secondLayout.setVisibility(View.VISIBLE);
                }else if(isMonitor==2){
                    secondLayout.setVisibility(View.GONE);
                }

                thirdDateText.setVisibility(View.GONE);
                thirdTimeText.setVisibility(View.GONE);

                break;
            case 2:
                //------------------审核通过等待提现-----------------------
                firstLayout.setVisibility(View.VISIBLE);
                firstStatusText.setVisibility(View.GONE);
                firstItemArrow.setImageResource(R.mipmap.have_review_icon);
                firstDateText.setText(""+createdDate);
                firstTimeText.setText(""+createdTime);


                secondLayout.setVisibility(View.VISIBLE);
                secondStatusText.setText("请进行提现或等待放款");
                secondStatusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, density*13);
                secondDateText.setText(""+approvalDate);
                secondDateText.setVisibility(View.VISIBLE);
                secondTimeText.setText(""+approvalTime);
                secondTimeText.setVisibility(View.VISIBLE);
                secondItemArrow.setImageResource(R.mipmap.wait_withdraw_icon);

                if (isMonitor==1) {//跟贷
                    thirdLayout.setVisibility(View.VISIBLE);
                    immediateWithdrawText.setVisibility(View.GONE);
                    // which_form 7, 1, 5 and 9 only get the approval text. 2, 8, 10 and 12 also
                    // get the withdraw link.
                    if (whichForm ==7||whichForm == 1 || whichForm==5 || whichForm==9) {
                        secondStatusText.setVisibility(View.VISIBLE);
                        secondStatusText.setText("您已通过审核");
                        immediateWithdrawText.setVisibility(View.GONE);
                    } else if (whichForm == 2 || whichForm == 8 || whichForm == 10 || whichForm == 12) {
                        secondStatusText.setVisibility(View.VISIBLE);
                        immediateWithdrawText.setVisibility(View.VISIBLE);
                    }

                    // Overrides the which_form grouping: an is_h5 1 order with whether_button 1
                    // always shows the withdraw link.
                    if (isH5 == 1 && whetherButton == 1) {
                        secondStatusText.setVisibility(View.VISIBLE);
                        immediateWithdrawText.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case 3:
                //-----------------已提现等待放款-----------------------
                firstLayout.setVisibility(View.VISIBLE);
                firstStatusText.setText("借款正在加速申请中...");
                firstStatusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, density*13);
                firstItemArrow.setImageResource(R.mipmap.have_review_icon);
                break;
            case 6:
                //-----------------已放款还款中-------------------------
                firstLayout.setVisibility(View.VISIBLE);
                firstStatusText.setVisibility(View.GONE);
                firstItemArrow.setImageResource(R.mipmap.have_review_icon);
                firstDateText.setText(""+createdDate);
                firstTimeText.setText(""+createdTime);

                if (isMonitor==1) {
                    secondLayout.setVisibility(View.VISIBLE);
                    secondStatusText.setText("您的审核已通过，请尽快申请提现！");
                    secondStatusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, density*13);
                    secondDateText.setText(""+approvalDate);
                    secondDateText.setVisibility(View.VISIBLE);
                    secondTimeText.setText(""+approvalTime);
                    secondTimeText.setVisibility(View.VISIBLE);
                    immediateWithdrawText.setVisibility(View.GONE);
                }else {
                    // Orders with is_monitor other than 1 drop the first row and show the third
                    // row's date and time instead.
                    firstLayout.setVisibility(View.GONE);
                    thirdDateText.setVisibility(View.VISIBLE);
                    thirdTimeText.setVisibility(View.VISIBLE);
                }
                secondDateText.setVisibility(View.VISIBLE);
                secondTimeText.setVisibility(View.VISIBLE);
                thirdLayout.setVisibility(View.VISIBLE);
                secondStatusText.setVisibility(View.GONE);
                thirdStatusText.setText("按时还款有助于提高您在闪贷的借款效果");
                thirdStatusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, density*13);
                thirdItemArrow.setImageResource(R.mipmap.in_progress_repayment_icon);
                thirdDateText.setText(""+updatedDate);
                thirdTimeText.setText(""+updatedTime);
                viewRepaymentPlanText.setVisibility(View.VISIBLE);
                // The repay link shows only when whether_pay is 1.
                if (whetherPay == 1) {
                    viewWantRepayText.setVisibility(View.VISIBLE);
                } else {
                    viewWantRepayText.setVisibility(View.GONE);
                }
                break;
            case 9:
                //-----------------回拒-----------------------------
                firstLayout.setVisibility(View.VISIBLE);
                firstStatusText.setVisibility(View.GONE);
                firstItemArrow.setImageResource(R.mipmap.have_review_icon);
                firstDateText.setText(""+createdDate);
                firstTimeText.setText(""+createdTime);

                // is_monitor 2 orders hide the first row, while the rejection row below stays
                // visible.
                if (isMonitor==2){
                    firstLayout.setVisibility(View.GONE);
                }

                secondLayout.setVisibility(View.VISIBLE);
                secondStatusText.setText("您没有通过审核，赶紧试试其他渠道吧！");
                secondStatusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, density*13);
                // A rejection is stamped with the updated time, not the approval time.
                secondDateText.setText(""+updatedDate);
                secondTimeText.setText(""+updatedTime);
                secondStatusStr.setText("未通过");
                secondItemArrow.setImageResource(R.mipmap.not_pass_icon);
                thirdLayout.setVisibility(View.GONE);
                break;
            case 8:
                //--------------已经还清--------------
                firstLayout.setVisibility(View.VISIBLE);
                firstStatusText.setVisibility(View.GONE);
                firstItemArrow.setImageResource(R.mipmap.have_review_icon);
                firstDateText.setText(""+createdDate);
                firstTimeText.setText(""+createdTime);

                if (isMonitor==1) {
                    secondLayout.setVisibility(View.VISIBLE);
                    secondStatusText.setText("您的审核已通过，请尽快申请提现！");
                    secondStatusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, density*13);
                    secondDateText.setText(""+approvalDate);
                    secondDateText.setVisibility(View.VISIBLE);
                    secondTimeText.setText(""+approvalTime);
                    secondTimeText.setVisibility(View.VISIBLE);
                    immediateWithdrawText.setVisibility(View.GONE);
                }else {
                    // Same split as the repaying case: orders with is_monitor other than 1 show
                    // the third row's date and time instead of the first row.
                    firstLayout.setVisibility(View.GONE);
                    thirdDateText.setVisibility(View.VISIBLE);
                    thirdTimeText.setVisibility(View.VISIBLE);
                }

                secondDateText.setVisibility(View.VISIBLE);
                secondTimeText.setVisibility(View.VISIBLE);
                thirdLayout.setVisibility(View.VISIBLE);
                secondStatusText.setVisibility(View.GONE);
                thirdStatusText.setText("按时还款有助于提高您在闪贷的借款效果");
                thirdStatusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, density*13);
                thirdStatusStr.setText("已还清");
                thirdItemArrow.setImageResource(R.mipmap.in_progress_repayment_icon);
                thirdDateText.setText(updatedDate);
                thirdTimeText.setText(updatedTime);
                viewRepaymentPlanText.setVisibility(View.VISIBLE);

                break;
            default:
                break;
        }
    }

    /***
     * 打开订单详情h5
     */
    private void openDetailsH5() {
        // These locals shadow the fields, so this request carries a fresh timestamp and sign, and
        // it takes its device id from getAuthDeviceId instead of the deviceId field.
        long timestamp = System.currentTimeMillis()/1000;
        String authKey = NetConstantParams.getKey(context);
        String signSource =timestamp+authKey;
        String deviceId = NetConstantParams.getDid(context);
        String authSign = "";
        try {
            authSign = MD5Util.md5(signSource).substring(8,24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Final copy so the anonymous listener decrypts with the same key the parameters were
        // encrypted with.
        final String tmpKey = authKey;
        String url = NetConstantParams.h5DetailsUrl+authSign+"&auth_tms="+timestamp+"&auth_did="+deviceId+"&auth_uid="+userId;
        Map<String, String> param = new HashMap<>();
        param.put("uid", userId);
        param.put("id", orderId+"");
        param.put("type", "1");
        PostRequest<String> request = new PostRequest<String>(url, String.class, new OnVolleyResponseListener<String>() {
            @Override
            public void onError(VolleyError error) {
                // A failed request dismisses the loading dialog and tells the user there is no
                // network.
                LoadingDialog.dismiss();
                Log.e("getUrlNew ",error.toString());
                showToast("很抱歉，没有找到网络！");
            }

            @Override
            public void onSuccess(String result) {
                LoadingDialog.dismiss();
                System.out.println("getUrlNew"+result);
                String decryptResult;
                try {
                    JSONObject object = new JSONObject(result);
                    int rs_code = object.optInt("rs_code");
                    String rs_msg = object.optString("rs_msg");
                    String details = object.optString("details");

                    // Opens the returned URL in OrderDetailsH5Activity, passing the institution
                    // name along with it.
                    if (rs_code == 1000) {
                        decryptResult = AESUtil.getInstance().decrypt(tmpKey, details);
                        Log.e("getUrlNew",decryptResult);
                        JSONObject object1 = new JSONObject(decryptResult);
                        String url = object1.optString("url");
                        startActivity(new Intent(OrderDetailsActivity.this, OrderDetailsH5Activity.class)
                                .putExtra("name", bankName)
                                .putExtra("url", url));
                    } else {
                        Toast.makeText(OrderDetailsActivity.this.context, rs_msg, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        Log.e("urlrulrul",url);
        request.setAutoParse(false);
        request.putEncryptedParams(tmpKey, param);
        LoadingDialog.show(context,false);
        VolleyManager.addRequest(request,null);
    }

    /**************************************
     * 初始化加载图片库
     */
    private void initImageLoader() {
        // ImageLoader is a process-wide singleton, so this configuration is shared with every
        // screen that uses it.
        imageLoader = ImageLoader.getInstance();

        // 显示图片的配置
        new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.photo_loading)

                .build();

        File cacheDir = StorageUtils.getCacheDirectory(context);
        // memoryCacheExtraOptions(480, 800) caps images kept in memory at 480×800. The LRU memory
        // cache holds 2 * 1024 * 1024 = 2,097,152 bytes, and tasks run first in, first out.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .memoryCacheExtraOptions(480, 800)
                .diskCacheExtraOptions(480, 800, null)
                .threadPoolSize(3)
                .threadPriority(3)
                .tasksProcessingOrder(QueueProcessingType.FIFO)

                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024)
                .memoryCacheSizePercentage(13)
                .diskCache(new UnlimitedDiskCache(cacheDir))
                .diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileCount(100)
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())

                .imageDownloader(new BaseImageDownloader(context))

                .imageDecoder(new BaseImageDecoder(true))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())

                .writeDebugLogs()
                .build();

        // Once the singleton holds a configuration, later init calls keep the first one, so
        // opening this screen again does not apply a new configuration.
        imageLoader.init(config);
    }
}
