/*
 * Runs the set-password screen, where the user enters a phone number, a 4-character SMS code and
 * an 8–12 character password. Tapping the code button posts an encrypted request and, on code
 * 1000, starts a 60-second countdown that keeps the button disabled. Tapping confirm checks the
 * fields, the network and the agreement box, then posts the encrypted form. On success it decrypts
 * the response with the same key, saves user data into the two preference files chosen in
 * initData, and then either opens the match-info screen or returns the uid to its caller.
 * fromSource, read from the launching intent, decides which ending applies.
 */
package com.ixtetix.flashloanpre.main.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.ixtetix.flashloanpre.R;
import com.ixtetix.flashloanpre.base.BaseActivity;
import com.ixtetix.flashloanpre.myapplication.MyApplication;
import com.ixtetix.flashloanpre.net.NetConstantParams;
import com.ixtetix.flashloanpre.utils.AESUtil;
import com.ixtetix.flashloanpre.utils.CheckPhone;
import com.ixtetix.flashloanpre.utils.CommonWebviewUtilActivity;
import com.ixtetix.flashloanpre.utils.MD5Util;
import com.ixtetix.flashloanpre.utils.NetWorkUtils;
import com.ixtetix.flashloanpre.utils.PhoneUtil;
import com.ixtetix.flashloanpre.utils.volley.OnVolleyResponseListener;
import com.ixtetix.flashloanpre.utils.volley.PostRequest;
import com.ixtetix.flashloanpre.utils.volley.VolleyManager;
import com.ixtetix.flashloanpre.view.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPasswordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tag used by the set-password request's log and console lines and by onActivityResult.
     */
    private String logTag = "SetPasswordActivity";

    private Context context;
    private ImageView titleBackView;
    private TextView titleView;
    private EditText phoneInput;
    private EditText codeInput;
    private EditText passwordInput;
    private LinearLayout getCodeLayout;
    private TextView getCodeText;
    private TextView resendHintView;
    private Button confirmButton;
    private ImageView clearPhoneIcon;
    private CheckBox agreementCheckBox;

    /**
     * Filled from userdata's matching_xd in the success callback; optInt yields 0 when the key is
     * missing, which with fromSource 0 leads to the match-info screen.
     */
    private int matchingXd = -1;
    private SharedPreferences userPrefs;
    private SharedPreferences cachePrefs;
    /**
     * Value of the "from" intent extra, or -1 when the caller passed none; only 0 is tested, both
     * for closing the login screen and for choosing the match-info path.
     */
    private int fromSource = -1;
    /**
     * Passed to startActivityForResult; onActivityResult takes a parameter of the same name and
     * does not compare it with this field.
     */
    private int requestCode = 1;
    /**
     * uid from the response's userdata, sent back in the result intent under "uid" by both ending
     * paths.
     */
    private int userId;
    private String savedPhone;
    /**
     * Countdown for the resend button; it is created on every successful code request and
     * cancelled in onDestroy.
     */
    private TimeCount time;

    @Override
    public void initData() {
        super.initData();
        context = this;
        // Each package name reads its own preference files, so the builds never share a stored
        // user. Unknown package names fall back to the same files as com.ixtetix.flashloan.
        switch (context.getPackageName()) {
            case "com.ixtetix.flashloan":
                userPrefs = context.getSharedPreferences("ShanDaiUser", context.MODE_PRIVATE);
                cachePrefs = context.getSharedPreferences("ShanDaiCache", context.MODE_PRIVATE);
                break;
            case "com.ixtetix.flashloanpre":
                userPrefs = context.getSharedPreferences("ShanDaiUserPre", context.MODE_PRIVATE);
                cachePrefs = context.getSharedPreferences("ShanDaiCachePre", context.MODE_PRIVATE);
                break;
            case "com.ixtetix.flashloanhdk":
                userPrefs = context.getSharedPreferences("ShanDaiUserHDK", context.MODE_PRIVATE);
                cachePrefs = context.getSharedPreferences("ShanDaiCacheHDK", context.MODE_PRIVATE);
                break;
            case "com.ixtetix.flashloanljq":
                userPrefs = context.getSharedPreferences("ShanDaiUserLJQ", context.MODE_PRIVATE);
                cachePrefs = context.getSharedPreferences("ShanDaiCacheLJQ", context.MODE_PRIVATE);
                break;
            // 如果是其它包名的就用默认的
            default:
                userPrefs = context.getSharedPreferences("ShanDaiUser", context.MODE_PRIVATE);
                cachePrefs = context.getSharedPreferences("ShanDaiCache", context.MODE_PRIVATE);
                break;
        }
        // Read after the preference files are picked, so every later method can rely on both being
        // set.
        fromSource = getIntent().getIntExtra("from", -1);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_set_password;
    }

    @Override
    public void initView() {
        titleBackView = (ImageView) findViewById(R.id.title_back_iv);
        titleView = (TextView) findViewById(R.id.title_tv);
        titleView.setText("设置密码");

        phoneInput = (EditText) findViewById(R.id.phone_number_et);
        codeInput = (EditText) findViewById(R.id.verify_code_et);
        passwordInput = (EditText) findViewById(R.id.password_et);
        getCodeLayout = (LinearLayout) findViewById(R.id.ll_get_verify_code_btn);
        getCodeText = (TextView) findViewById(R.id.tv_get_code);
        resendHintView = (TextView) findViewById(R.id.tv_show_text);
        confirmButton = (Button) findViewById(R.id.confirm_btn);
        clearPhoneIcon = (ImageView) findViewById(R.id.mobile_cancel_iv);
        agreementCheckBox = (CheckBox) findViewById(R.id.login_cb);
    }

    @Override
    public void initListener() {
        titleBackView.setOnClickListener(this);
        getCodeLayout.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        clearPhoneIcon.setOnClickListener(this);
        agreementCheckBox.setOnClickListener(this);
        phoneInput.addTextChangedListener(phoneWatcher);
        codeInput.addTextChangedListener(codeWatcher);
        passwordInput.addTextChangedListener(passwordWatcher);
    }

    @Override
    public void fillData() {
        // Relies on userPrefs from initData; "tel" is the key the success callback writes, so a
        // phone saved earlier is shown here.
        savedPhone = userPrefs.getString("tel", "");
        if (!TextUtils.isEmpty(savedPhone)) {
            phoneInput.setText(savedPhone);
            // With a stored phone, the field cannot take focus and the clear icon is hidden, so
            // the number stays fixed for this screen.
            phoneInput.setFocusable(false);
            clearPhoneIcon.setVisibility(View.GONE);
        } else {
            phoneInput.setFocusable(true);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back_iv:
                finish();
                break;
            case R.id.ll_get_verify_code_btn:
                System.out.println("是否格式正确：" + CheckPhone.isMobileNo(phoneInput.getText().toString().trim()) + ":" + phoneInput.getText().toString().trim());
                // The same trimmed text is checked here and later sent as "mobile" in
                // requestVerifyCode.
                if (CheckPhone.isMobileNo(phoneInput.getText().toString().trim())) {
                    requestVerifyCode();
                } else {
                    Toast.makeText(context, "请输入正确格式的手机号！", Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.mobile_cancel_iv:
                phoneInput.setText("");
                clearPhoneIcon.setVisibility(View.GONE);
                break;
            case R.id.confirm_btn:
                // 确定按钮
                MobclickAgent.onEvent(context, "10026");
                // Checks run in order: phone format, then a code of exactly 4 characters, then a
                // password of 8–12 characters after trimming. For example, "  abcd1234  " trims to
                // 8 characters and passes. Only the first failing check shows a toast.
                if (!CheckPhone.isMobileNo(phoneInput.getText().toString().trim())) {
                    Toast.makeText(context, "请输入正确格式的手机号！", Toast.LENGTH_LONG).show();
                } else if (codeInput.getText().toString().trim().length() != 4) {
                    Toast.makeText(context, "请输入正确格式的验证码！", Toast.LENGTH_LONG).show();
                } else if (passwordInput.getText().toString().trim().length() < 8
                        || passwordInput.getText().toString().trim().length() > 12) {
                    Toast.makeText(context, "请输入8-12位密码！", Toast.LENGTH_LONG).show();
                } else if (CheckPhone.isMobileNo(phoneInput.getText().toString().trim())
                        && codeInput.getText().toString().trim().length() == 4) {
                    // The network and agreement checks come after field validation, so their
                    // toasts appear only when all three fields pass.
                    if (NetWorkUtils.isNetworkAvailable()) {
                        if (agreementCheckBox.isChecked()) {
                            submitSetPassword();
                        } else {
                            showToast("请阅读并同意闪贷用户协议");
                        }
                    } else {
                        showToast(getResources().getString(R.string.check_network));
                    }
                }
                break;

            case R.id.login_cb:
                // As a CheckBox, the tap also toggles the box before this runs; the same tap then
                // opens the agreement page in the web view screen.
                Intent intent = new Intent(this, CommonWebviewUtilActivity.class);
                intent.putExtra("title", "闪贷用户协议");
                intent.putExtra("url", NetConstantParams.sdzcAboutUrl);
                startActivity(intent);
                break;
        }
    }

    private void submitSetPassword() {
        // Seconds since the epoch. The same value is hashed into auth_key and sent as auth_tms.
        final long tms = System.currentTimeMillis() / 1000;
        final String key = NetConstantParams.getKey(context);

        // The hash input is the timestamp followed by the key; for tms 100 and key "k", it is
        // "100k".
        String auth_pre = tms + key;
        String did = NetConstantParams.getDid(context);
        String auth_key = "";
        try {
            // Keeps the 16 characters at positions 8 to 23 of the MD5Util result. If either
            // exception is thrown, auth_key stays "" and the request is still sent.
            auth_key = MD5Util.md5(auth_pre).substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The URL carries auth_key right after setPasswordUrl, then the timestamp and the device
        // id as query parameters.
        String url = NetConstantParams.setPasswordUrl + auth_key + "&auth_tms=" + tms + "&auth_did=" + did;
        Map<String, Object> map = new HashMap<String, Object>();
        // Every value is trimmed, matching what the confirm checks validated.
        map.put("mobile", phoneInput.getText().toString().trim());
        map.put("checksms", codeInput.getText().toString().trim());
        map.put("passwd", passwordInput.getText().toString().trim());
        // sd_ref carries the value PhoneUtil.getMetaData returns for the UMENG_CHANNEL entry.
        map.put("sd_ref", PhoneUtil.getMetaData(context, "UMENG_CHANNEL"));
        Log.e("setpass_sd_ref", PhoneUtil.getMetaData(context, "UMENG_CHANNEL"));
        PostRequest<String> request = new PostRequest<String>(url, String.class, new OnVolleyResponseListener<String>() {
            @Override
            public void onError(VolleyError error) {
                // On error the dialog is dismissed and the error is only logged, with no toast, so
                // the user stays on the filled-in form.
                LoadingDialog.dismiss();
                Log.d(logTag, error.toString());
            }

            @Override
            public void onSuccess(String response) {
                LoadingDialog.dismiss();
                System.out.println(logTag + "----" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int rs_code = jsonObject.optInt("rs_code");
                    String rs_msg = jsonObject.optString("rs_msg");
                    String details = jsonObject.optString("details");
                    // 1000 is the only success code; any other code shows rs_msg as a toast and
                    // leaves the page open.
                    if (rs_code == 1000) {
                        // An empty details string closes the page without saving anything and
                        // without setting a result.
                        if (!details.equals("")) {
                            // Decrypts with the key captured when the request was built, the same
                            // key that encrypted the parameters.
                            String jsonStr = AESUtil.getInstance().decrypt(key, details);
                            System.out.println(logTag + "---login success jsonStr ----" + jsonStr);
                            JSONObject detailsJo = new JSONObject(jsonStr);
                            JSONObject userinfoJa = detailsJo.optJSONObject("userinfo");
                            JSONObject userdataJa = detailsJo.optJSONObject("userdata");
                            JSONObject loanJso = detailsJo.optJSONObject("share");
                            // If userdata or userinfo is missing, the calls that use them throw
                            // NullPointerException; the final catch swallows it, the dialog is
                            // already gone, and nothing is committed.
                            userId = userdataJa.optInt("uid");
                            matchingXd = userdataJa.optInt("matching_xd");

                            SharedPreferences.Editor editor = userPrefs.edit();
                            int uid = userinfoJa.optInt("uid");
                            Log.i("userid", "" + userinfoJa.optInt("uid"));
                            // The "User" entry is written only when userinfo's uid is non-zero;
                            // the other fields below are written whatever that uid is.
                            if (uid != 0){
                                editor.putString("User", new Gson().toJson(userinfoJa));
                            }
                            Gson gson = new Gson();
                            // Written and committed through its own editor, so it is saved even
                            // before the user fields.
                            cachePrefs.edit().putString("sharebean", gson.toJson(loanJso)).commit();

                            // loan_cnt, uid, tel, is_passwd and matching_xd all come from
                            // userdata, not userinfo.
                            editor.putInt("loan_cnt", userdataJa.optInt("loan_cnt"));
                            editor.putInt("uid", userdataJa.optInt("uid"));
                            editor.putString("tel", userdataJa.optString("tel"));
                            editor.putInt("is_passwd", userdataJa.optInt("is_passwd"));
                            editor.putInt("matching_xd", matchingXd);
                            Log.e("userdata.optInt=", "" + userdataJa.optInt("uid"));
                            // commit writes synchronously, so the next screen sees these values as
                            // soon as this page closes.
                            editor.commit();
                            System.out.println("设置密码页---已经保存！");

                            // Unless the page was opened with from 0, the login screen held by
                            // MyApplication is closed first, so it is not left behind this page.
                            if (fromSource != 0 && null != MyApplication.getInstance().loginActivity) {
                                MyApplication.getInstance().loginActivity.finish();
                            }
                            // Only from 0 with matching_xd 0 opens the match-info screen. Its
                            // result comes back through onActivityResult, which closes this page.
                            // Every other case closes this page now and returns the uid to the
                            // login screen that started it.
                            if (matchingXd == 0 && fromSource == 0) {
                                // 跳转到完善匹配信息页
                                Intent intent = new Intent(SetPasswordActivity.this, MatchInfoNewActivity.class);
                                // The match-info screen is told it came from here with the same
                                // from value, 0.
                                intent.putExtra("from",0);
                                startActivityForResult(intent,requestCode);
                            } else {
                                setResult(Activity.RESULT_OK, new Intent().putExtra("uid", userId));
                                finish();
                            }
                        }else {
                            // This path calls finish without setResult.
                            finish();
                        }
                    } else {
                        // 非1000提示错误信息
                        showToast(rs_msg);
                    }
                } catch (JSONException e) {
                    // Parse and decrypt failures are printed only; the user sees no message and
                    // the page stays open.
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        // Automatic parsing is turned off; onSuccess parses the raw string itself with JSONObject.
        request.setAutoParse(false);
        // The form values are encrypted with the same key that later decrypts details.
        request.putEncryptedParams(key, map);
        // The dialog is shown before the request is queued; both callbacks dismiss it first.
        LoadingDialog.show(context, false);
        VolleyManager.addRequest(request, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(logTag, "" + resultCode);
        if (Activity.RESULT_OK == resultCode) {
            Intent intent = new Intent();
            intent.putExtra("uid", userId);
            setResult(Activity.RESULT_OK, intent);
            Log.e("设置密码登录结束uid ＝ ", "" + userId);
            finish();
        }
    }

    private void requestVerifyCode() {
        // The URL and auth_key are built the same way as in submitSetPassword, with the base URL
        // for code requests.
        long tms = System.currentTimeMillis() / 1000;
        final String key = NetConstantParams.getKey(context);

        String auth_pre = tms + key;
        String did = NetConstantParams.getDid(context);
        String auth_key = "";
        try {
            auth_key = MD5Util.md5(auth_pre).substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = NetConstantParams.getVerifyCodeUrl + auth_key + "&auth_tms=" + tms + "&auth_did=" + did;

        Map<String, Object> map = new HashMap<String, Object>();
        // Stays 0 if the package lookup fails, and is sent as the string "0".
        int localVersion = 0;
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            localVersion = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // All four values are strings; telid and uid are fixed, and only mobile comes from the
        // form.
        map.put("app_v", localVersion + "");
        map.put("mobile", phoneInput.getText().toString().trim());
        map.put("telid", "3");
        map.put("uid", "0");
        PostRequest<String> request = new PostRequest<String>(url, String.class, new OnVolleyResponseListener<String>() {
            @Override
            public void onError(VolleyError error) {
                LoadingDialog.dismiss();
                Log.e("getVerifyCodePost ", error.toString());
                // Unlike the set-password request, a failed code request shows a toast.
                showToast("很抱歉，没有找到网络！");
            }

            @Override
            public void onSuccess(String response) {
                LoadingDialog.dismiss();
                System.out.println("getVerifyCodePost==========" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    int rs_code = jsonObject.optInt("rs_code");
                    String rs_msg = jsonObject.optString("rs_msg");
                    if (rs_code == 1000) {
                        Toast.makeText(context, "已发送！", Toast.LENGTH_LONG).show();
                        // The button is disabled right away; the countdown's onTick keeps it
                        // disabled until onFinish enables it again.
                        getCodeLayout.setEnabled(false);
                        resendHintView.setVisibility(View.VISIBLE);
                        startCountdown();
                    } else {
                        // 非1000提示错误信息
                        Toast.makeText(context, rs_msg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        request.setAutoParse(false);
        request.putEncryptedParams(key, map);
        LoadingDialog.show(context, false);
        VolleyManager.addRequest(request, null);
    }

    /**
     * 开始60秒的重发倒计时
     */
    private void startCountdown() {
        // 60000 ms in total, ticking every 1000 ms. The first tick shows the remaining time by
        // integer division, so 59990 ms reads as 59.
        time = new TimeCount(60000, 1000);// 构造CountDownTimer对象
        time.start();// 开始计时
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops later ticks and onFinish from changing views after the activity is
        // gone.
        if (time != null) {
            time.cancel();
        }
        super.onDestroy();
    }

    /**
     * Shows the clear icon once the phone field has text, and turns the confirm text white only
     * when all three fields are in range.
     */
    TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                clearPhoneIcon.setVisibility(View.VISIBLE);
            }
            // The phone length here is untrimmed and must be exactly 11; the code and password are
            // trimmed, like the confirm checks.
            if (s.length() == 11 && codeInput.getText().toString().trim().length() == 4
                    && passwordInput.getText().toString().trim().length() >= 8
                    && passwordInput.getText().toString().trim().length() <= 12) {
                clearPhoneIcon.setVisibility(View.VISIBLE);
                confirmButton.setTextColor(getResources().getColor(R.color.pure_white));
            }
        }
    };

    /**
     * Turns the confirm text white when the code reaches 4 characters. It requires only that phone
     * and password are non-empty, not that they are in range.
     */
    TextWatcher codeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() == 4 && !TextUtils.isEmpty(phoneInput.getText().toString().trim())
                    && !TextUtils.isEmpty(passwordInput.getText().toString().trim())) {
                confirmButton.setTextColor(getResources().getColor(R.color.pure_white));
            }
        }
    };

    /**
     * Turns the confirm text white when the untrimmed password is 8–12 characters, the trimmed
     * code is exactly 4 characters, and the phone field is non-empty.
     */
    TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() <= 12 && s.length() >= 8
                    && !TextUtils.isEmpty(phoneInput.getText().toString().trim())
                    && codeInput.getText().toString().trim().length() == 4) {
                confirmButton.setTextColor(getResources().getColor(R.color.pure_white));
            }
        }
    };

    /**
     * Inner class, so its callbacks update this activity's code button and hint views directly.
     */
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // After the countdown, the button is enabled again and reads "重新发送" (resend), and the
            // hint is hidden.
            getCodeText.setTextColor(getResources().getColor(R.color.pure_white));
            getCodeText.setText("重新发送");
            resendHintView.setVisibility(View.GONE);
            getCodeLayout.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Each tick shows whole seconds left in orange, with the hint reading "后重发", and
            // re-disables the button.
            getCodeLayout.setEnabled(false);
            getCodeText.setText(millisUntilFinished / 1000 + "秒");
            getCodeText.setTextColor(Color.parseColor("#FF892F"));
            resendHintView.setText("后重发");
            resendHintView.setTextColor(getResources().getColor(R.color.pure_white));
        }
    }
}
