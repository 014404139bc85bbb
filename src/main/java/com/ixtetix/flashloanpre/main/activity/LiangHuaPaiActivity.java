/*
 * Collects loan applicant details (name, ID number, education, occupation, monthly income),
 * prefills them from a cached user JSON in SharedPreferences, and submits them as an encrypted
 * POST. Each row opens an editor or picker with startActivityForResult, and onActivityResult
 * writes the answer back into the views and into the fields idCard, salaryText, educationOption
 * and occupationOption. fillData relies on activityContext from initData and on the views from
 * initView, so it must run after both. When the server answers with code 1000, a second request
 * refreshes the cached user record and H5ApplyActivity opens with a URL decrypted from the
 * response. That refresh writes the same preference file and JSON shape that fillData reads.
 */
package com.ixtetix.flashloanpre.main.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LiangHuaPaiActivity extends BaseActivity implements View.OnClickListener {

    public static final String className = LiangHuaPaiActivity.class.getSimpleName();

    private Context activityContext;
    private TextView titleText, backTip, titleInfoTip;
    private ImageView backButton;
    private RelativeLayout loanAmountLayout, loanDeadlineLayout, sexLayout, liveCityLayout,
            liveAddressLayout, cardNoLayout, accountCityLayout, nameLayout, identityLayout, educationLayout, occupationLayout, workIncomeLayout;
    private LinearLayout bankCardLinearLayout;
    private TextView nameText, bankCardText, idText, educationText, occupationText, workIncomeText;
    private Button nextButton;

    private String title, uid, inputName, idCard, h5Url, salaryText;
    private SharedPreferences userPreferences;
    private Option educationOption, occupationOption;
    /**
     * xdId and makeOrder come from the launching Intent, default to 0 when absent, and are passed
     * on to the request and to H5ApplyActivity.
     */
    private int xdId, makeOrder, extraId;


    @Override
    public void initData() {
        super.initData();
        activityContext = this;
        // A missing "xd_id" extra still yields 0, which becomes the non-empty text "0" at submit,
        // so it never blocks the completeness check.
        xdId = getIntent().getIntExtra("xd_id", 0);
        title = getIntent().getStringExtra("title");
        makeOrder = getIntent().getIntExtra("make_order", 0);
        extraId = getIntent().getIntExtra("id", 0);
        Log.e("量化派", "量化派");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_base_infor;
    }

    @Override
    public void initView() {
        titleText = (TextView) findViewById(R.id.title_tv);
        backButton = (ImageView) findViewById(R.id.title_back_iv);
        titleInfoTip = (TextView) findViewById(R.id.tv_title_info_tip);
        // The layout holds more rows than this form uses; everything except name, ID, education,
        // occupation and income is hidden here.
        titleInfoTip.setVisibility(View.GONE);
        backTip = (TextView) findViewById(R.id.tv_title_back_tip);
        backTip.setVisibility(View.GONE);
        bankCardText = (TextView) findViewById(R.id.bank_card_tv);
        bankCardText.setVisibility(View.GONE);
        loanAmountLayout = (RelativeLayout) findViewById(R.id.loan_amount_rl);
        loanAmountLayout.setVisibility(View.GONE);
        loanDeadlineLayout = (RelativeLayout) findViewById(R.id.loan_deadline_rl);
        loanDeadlineLayout.setVisibility(View.GONE);
        sexLayout = (RelativeLayout) findViewById(R.id.sex_rl);
        sexLayout.setVisibility(View.GONE);
        liveCityLayout = (RelativeLayout) findViewById(R.id.live_city_rl);
        liveCityLayout.setVisibility(View.GONE);
        liveAddressLayout = (RelativeLayout) findViewById(R.id.live_address_rl);
        liveAddressLayout.setVisibility(View.GONE);
        cardNoLayout = (RelativeLayout) findViewById(R.id.card_no_rl);
        cardNoLayout.setVisibility(View.GONE);
        accountCityLayout = (RelativeLayout) findViewById(R.id.account_city_rl);
        accountCityLayout.setVisibility(View.GONE);
        nameLayout = (RelativeLayout) findViewById(R.id.basic_information_name_rl);
        identityLayout = (RelativeLayout) findViewById(R.id.identity_rl);
        educationLayout = (RelativeLayout) findViewById(R.id.education_level_rl);
        workIncomeLayout = (RelativeLayout) findViewById(R.id.work_income_rl);
        occupationLayout = (RelativeLayout) findViewById(R.id.occupation_level_rl);
        // The occupation and income rows are made visible explicitly, whatever the layout's
        // default for them is.
        occupationLayout.setVisibility(View.VISIBLE);
        workIncomeLayout.setVisibility(View.VISIBLE);
        nameText = (TextView) findViewById(R.id.bi_name_tv);
        idText = (TextView) findViewById(R.id.bi_id_tv);
        educationText = (TextView) findViewById(R.id.bi_education_level_tv);
        workIncomeText = (TextView) findViewById(R.id.work_income_tv);
        occupationText = (TextView) findViewById(R.id.bi_occupation_level_tv);
        bankCardLinearLayout = (LinearLayout) findViewById(R.id.bank_card_ll);
        bankCardLinearLayout.setVisibility(View.GONE);
        nextButton = (Button) findViewById(R.id.next_btn);
        nextButton.setText("立即申请");
    }

    @Override
    public void initListener() {
        // Only these six views get click handling; the hidden rows never reach onClick.
        backButton.setOnClickListener(this);
        nameLayout.setOnClickListener(this);
        identityLayout.setOnClickListener(this);
        educationLayout.setOnClickListener(this);
        occupationLayout.setOnClickListener(this);
        workIncomeLayout.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    @Override
    public void fillData() {
        // uid is read here for the H5 page extras; updateUserCache reads it again before its own
        // request.
        uid = NetConstantParams.getUid(activityContext);
        titleText.setText("量化派");
        String packageString = activityContext.getPackageName();
        // The preference file is chosen by package name, and unknown packages fall back to the
        // first file. updateUserCache repeats this exact switch so that the cache it writes is the
        // one read here, and the two must change together.
        switch (packageString) {
            case "com.ixtetix.flashloan":
                userPreferences = activityContext.getSharedPreferences("ShanDaiUser", Context.MODE_PRIVATE);
                break;
            case "com.ixtetix.flashloanpre":
                userPreferences = activityContext.getSharedPreferences("ShanDaiUserPre", Context.MODE_PRIVATE);
                break;
            case "com.ixtetix.flashloanhdk":
                userPreferences = activityContext.getSharedPreferences("ShanDaiUserHDK", Context.MODE_PRIVATE);
                break;
            case "com.ixtetix.flashloanljq":
                userPreferences = activityContext.getSharedPreferences("ShanDaiUserLJQ", Context.MODE_PRIVATE);
                break;
            default:
                userPreferences = activityContext.getSharedPreferences("ShanDaiUser", Context.MODE_PRIVATE);
                break;
        }
        // An empty default means no cached user, so every field stays blank and both Option fields
        // stay null.
        String User = userPreferences.getString("User", "");
        if (!User.equals("")) {
            try {
                // The stored text is Gson's serialization of an org.json JSONObject, which nests
                // the real fields under its internal map "nameValuePairs", so that key is
                // unwrapped first.
                JSONObject mJsonObj = new JSONObject(User).optJSONObject("nameValuePairs");
                Log.e("user:", mJsonObj.toString());
                nameText.setText(mJsonObj.optString("username"));
                // optInt gives 0 for a missing or non-numeric value, and 0 is shown as just the
                // three-character unit suffix. For example, 5000 is shown as "5000元/月".
                int workIncome_ = mJsonObj.optInt("salary_bank_public");
                if (workIncome_ == 0) {
                    workIncomeText.setText("元/月");
                } else {
                    workIncomeText.setText(workIncome_ + "元/月");
                }
                idCard = mJsonObj.optString("iden_card");
                if (!idCard.equals("")) {
                    // Only the last four characters are shown: an ID ending in 1234 is shown as
                    // "**1234", while idCard keeps the full value for editing and submission.
                    idText.setText("**" + idCard.substring(idCard.length() - 4, idCard.length()));
                }

                // The cached numeric key is matched against the option list, defaulting to 0. If
                // several options share the key the last one wins, and if none match,
                // educationOption stays null and submission will be blocked.
                int eduKey = mJsonObj.optInt("education", 0);
                List<Option> eduList = InformationUtil.educationOptions;
                if (eduList != null) {
                    for (int i = 0; i < eduList.size(); i++) {
                        if (eduList.get(i).getKey() == eduKey) {
                            educationOption = eduList.get(i);
                            educationText.setText(educationOption.getName());
                        }
                    }
                }
                // Same matching as education, over the occupation option list.
                int occupationKey = mJsonObj.optInt("occupation", 0);
                List<Option> occupationList = InformationUtil.occupationOptions;
                if (occupationList != null) {
                    for (int i = 0; i < occupationList.size(); i++) {
                        if (occupationList.get(i).getKey() == occupationKey) {
                            occupationOption = occupationList.get(i);
                            occupationText.setText(occupationOption.getName());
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
        switch (view.getId()) {
            case R.id.basic_information_name_rl: {
                Intent intent = new Intent(activityContext, InformationEdittextActivity.class);
                // Request codes 26, 27, 28, 600 and 12 pair each editor with its branch in
                // onActivityResult.
                intent.putExtra("content", nameText.getText());
                intent.putExtra("requestCode", 26);
                startActivityForResult(intent, 26);
                break;
            }
            case R.id.identity_rl: {
                Intent intent = new Intent(activityContext, InformationEdittextActivity.class);
                // The full idCard is passed, not the masked "**1234" text from idText.
                intent.putExtra("content", idCard);
                intent.putExtra("requestCode", 27);
                startActivityForResult(intent, 27);
                break;
            }
            case R.id.education_level_rl: {
                Intent intent = new Intent(activityContext, InformationSingleSelectedActivity.class);
                if (educationOption != null) {
                    // The displayed education name is sent as content, and only when an option has
                    // been chosen.
                    intent.putExtra("content", educationText.getText());
                }
                intent.putExtra("requestCode", 28);
                intent.putExtra("options", (Serializable) InformationUtil.educationOptions);
                startActivityForResult(intent, 28);
                break;
            }
            case R.id.occupation_level_rl: {
                Intent intent = new Intent(activityContext, InformationSingleSelectedActivity.class);
                if (occupationOption != null) {
                    // Here the content extra is the Option object itself, unlike the text sent for
                    // education.
                    intent.putExtra("content", occupationOption);
                }
                intent.putExtra("options", (Serializable) InformationUtil.occupationOptions);
                intent.putExtra("requestCode", 600);
                startActivityForResult(intent, 600);
                break;
            }
            case R.id.work_income_rl: {
                String workIncome = workIncomeText.getText().toString().trim();
                Intent intent = new Intent(activityContext, InformationEdittextActivity.class);
                // The three-character unit suffix is stripped so the editor sees only the number:
                // "5000元/月" (7 chars) becomes "5000", and the bare "元/月" (3 chars) sends "".
                if (workIncome.length() > 3) {
                    intent.putExtra("content", workIncomeText.getText().subSequence(0, workIncomeText.getText().length() - 3));
                } else {
                    intent.putExtra("content", "");
                }
                intent.putExtra("requestCode", 12);
                startActivityForResult(intent, 12);
                break;
            }
            case R.id.next_btn:
                // An analytics event is logged before validation, so it fires even when submission
                // is then refused.
                MobclickAgent.onEvent(activityContext, "10059");
                submitLoanApply();
                break;
            case R.id.title_back_iv:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK answers are applied; a cancelled editor leaves the field and its display
        // unchanged.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case 26:
                    // inputName is stored, but submitLoanApply reads the name from nameText, which
                    // is updated on the next line.
                    inputName = data.getExtras().getString("result");
                    nameText.setText(inputName);
                    break;
                case 27:
                    idCard = data.getExtras().getString("result");
                    // Math.max keeps short values from throwing: "12" is shown as "**12".
                    idText.setText("**" + idCard.substring(Math.max(0, idCard.length() - 4), idCard.length()));
                    break;
                case 28:
                    educationOption = (Option) data.getSerializableExtra("result");
                    educationText.setText(educationOption.getName());
                    break;
                case 600:
                    occupationOption = (Option) data.getSerializableExtra("result");
                    occupationText.setText(occupationOption.getName());
                    break;
                case 12:
                    salaryText = data.getExtras().getString("result");
                    // The suffix is appended so that submitLoanApply and the income editor can
                    // strip exactly three characters back off.
                    workIncomeText.setText(salaryText + "元/月");
                    break;
            }
        }
    }

    /**
     * Builds a signed URL, assembles the form values, refuses to send if any value is empty, then
     * posts the values encrypted with the auth key.
     */
    private void submitLoanApply() {
        // 时间戳
        long mTimeMillis = System.currentTimeMillis() / 1000;
        // auth_key
        String authKey = NetConstantParams.getKey(activityContext);
        // auth_md5
        String signString = mTimeMillis + authKey;
        // 设备号
        String md5DeviceId = NetConstantParams.getDid(activityContext);
        String md5UserId = "";
        // 求MD5值
        try {
            // The signature is the MD5 of seconds-timestamp plus auth key, cut to the 16
            // characters from index 8 to 23. If hashing throws, it stays "" and the URL is still
            // built and sent.
            md5UserId = (MD5Util.md5(signString)).substring(8, 24);
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        // The timestamp, device id and uid in the URL must be the same values used to build the
        // signature above.
        String urlApply = NetConstantParams.h5ApplyUrl + md5UserId + "&auth_tms=" + mTimeMillis + "&auth_did=" + md5DeviceId + "&auth_uid=" + uid;
        Map<String, String> params = new HashMap<String, String>();
        // "" + value turns a null uid into the text "null". That text is not empty, so it passes
        // the completeness check below. A null idCard is put in as "" so that it is caught there.
        params.put("uid", "" + uid);
        params.put("xd_id", "" + xdId);
        // An empty name view gives "" and blocks submission.
        params.put("username", "" + nameText.getText());
        params.put("iden_card", idCard == null ? "" : idCard);
        // Income is re-read from the displayed text, overwriting salaryText, so a value prefilled
        // from the cache is submitted too.
        salaryText = workIncomeText.getText().toString().trim();
        // "元/月" (length 3) gives "", which blocks submission; "5000元/月" gives "5000".
        if (salaryText.equals("") || salaryText.length() <= 3) {
            params.put("salary_bank_public", "");
        } else {
            params.put("salary_bank_public", salaryText.substring(0, salaryText.length() - 3));
        }
        if (educationOption != null) {
            // The option's numeric key is sent as text, not its display name.
            params.put("education", "" + (educationOption.getKey()));
        } else {
            params.put("education", "");
        }
        if (occupationOption != null) {
            params.put("occupation", "" + (occupationOption.getKey()));
        } else {
            params.put("occupation", "");
        }

        // Any empty value stops submission with a toast before any request is sent. Which key gets
        // logged depends on HashMap iteration order, not on form order.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue().equals("")) {
                Log.e("此项为空＝", entry.getKey());
                Toast.makeText(activityContext, "请完整填写信息！", Toast.LENGTH_LONG).show();
                return;
            }
        }
        PostRequest postRequest = new PostRequest<>(urlApply, String.class,
                new OnVolleyResponseListener<String>() {
                    @Override
                    public void onError(VolleyError volleyError) {
                        // Both callbacks dismiss the dialog shown just before the request is
                        // queued.
                        LoadingDialog.dismiss();
                        Toast.makeText(activityContext, "申请提交失败，请检查网络后重试！", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onSuccess(String onSuccessString) {
                        LoadingDialog.dismiss();
                        try {
                            JSONObject applyJSONObject = new JSONObject(onSuccessString);
                            int rs_code = applyJSONObject.optInt("rs_code");
                            String rs_msg = applyJSONObject.optString("rs_msg");
                            String applyDetails = applyJSONObject.optString("details");
                            // 1000 is the only success code handled; any other code shows the
                            // server's rs_msg.
                            if (rs_code == 1000) {
                                // The cache refresh is started as its own request before the H5
                                // page opens and finishes independently of it.
                                Toast.makeText(activityContext, "已成功提交贷款申请！", Toast.LENGTH_LONG).show();
                                // 缓存更新
                                updateUserCache();
                                // 拿到AES加密的url后，解密并解析。
                                String link = AESUtil.getInstance().decrypt(authKey, applyDetails);
                                Log.e("量化派H5", link);
                                // The details field is decrypted with the same authKey used to
                                // encrypt the request. The plaintext is JSON that carries the H5
                                // "url" and an "id".
                                JSONObject urlLinkJSONObject = new JSONObject(link);
                                h5Url = urlLinkJSONObject.optString("url");
                                Intent intent = new Intent(activityContext, H5ApplyActivity.class);
                                intent.putExtra("title", title);
                                intent.putExtra("uid", uid);
                                intent.putExtra("xd_id", xdId);
                                intent.putExtra("url", h5Url);
                                intent.putExtra("make_order", makeOrder);
                                // The id passed on comes from the decrypted response, not from the
                                // extra read in initData.
                                intent.putExtra("id", urlLinkJSONObject.optInt("id"));
                                startActivity(intent);
                            } else {
                                Toast.makeText(activityContext, rs_msg, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            // If decryption or parsing throws, the error is only printed: the
                            // success toast has already shown, but no page opens.
                            e.printStackTrace();
                        }
                    }
                });
        // With auto parsing off, the listeners receive the body as a string and parse the JSON
        // themselves.
        postRequest.setAutoParse(false);
        // The form map is sent encrypted with authKey rather than as plain parameters.
        postRequest.putEncryptedParams(authKey, params);
        // The dialog is shown only after validation passes, so the early returns above leave
        // nothing to dismiss.
        LoadingDialog.show(activityContext, false);
        VolleyManager.addRequest(postRequest, null);
    }

    /**
     * Fetches the current user record with the same signing steps as submitLoanApply and stores it
     * as the cache that fillData reads.
     */
    private void updateUserCache() {
        // 时间戳
        long mTimeMillis = System.currentTimeMillis() / 1000;
        // auth_key
        String authKey = NetConstantParams.getKey(activityContext);
        // auth_md5
        String signString = mTimeMillis + authKey;
        // 设备号
        String md5DeviceId = NetConstantParams.getDid(activityContext);
        String md5UserId = "";
        // uid is re-read so the refresh signs and posts with the current stored value.
        uid = NetConstantParams.getUid(activityContext);
        // 求MD5值
        try {
            md5UserId = (MD5Util.md5(signString)).substring(8, 24);
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        String urlUserInfo = NetConstantParams.userInfoUrl + md5UserId + "&auth_tms=" + mTimeMillis + "&auth_did=" + md5DeviceId + "&auth_uid=" + uid;
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", "" + uid);
        PostRequest postRequest = new PostRequest<>(urlUserInfo, String.class,
                new OnVolleyResponseListener<String>() {
                    @Override
                    public void onError(VolleyError volleyError) {
                        Log.e("量化派-volleyError ", volleyError.toString());

                        LoadingDialog.dismiss();
                    }

                    @Override
                    public void onSuccess(String onSuccessString) {
                        Log.e("量化派-response-Success", onSuccessString.toString());
                        LoadingDialog.dismiss();
                        try {
                            JSONObject userInfoInJSONObject = new JSONObject(onSuccessString);
                            int rs_code = userInfoInJSONObject.optInt("rs_code");
                            String rs_msg = userInfoInJSONObject.optString("rs_msg");
                            // Only a 1000 answer replaces the cache; any other code leaves the old
                            // record in place.
                            if (rs_code == 1000) {
                                String details = userInfoInJSONObject.optString("details");
                                String userDetail = AESUtil.getInstance().decrypt(authKey, details);
                                JSONObject userDetailJSONObject = new JSONObject(userDetail);
                                Log.e("量化派-onSuccess", userDetailJSONObject.toString());
                                String packageString = activityContext.getPackageName();
                                // This must select the same file as the switch in fillData, or the
                                // refreshed record would never be read back.
                                switch (packageString) {
                                    case "com.ixtetix.flashloan":
                                        userPreferences = activityContext.getSharedPreferences("ShanDaiUser", Context.MODE_PRIVATE);
                                        break;
                                    case "com.ixtetix.flashloanpre":
                                        userPreferences = activityContext.getSharedPreferences("ShanDaiUserPre", Context.MODE_PRIVATE);
                                        break;
                                    case "com.ixtetix.flashloanhdk":
                                        userPreferences = activityContext.getSharedPreferences("ShanDaiUserHDK", Context.MODE_PRIVATE);
                                        break;
                                    case "com.ixtetix.flashloanljq":
                                        userPreferences = activityContext.getSharedPreferences("ShanDaiUserLJQ", Context.MODE_PRIVATE);
                                        break;
                                    default:
                                        userPreferences = activityContext.getSharedPreferences("ShanDaiUser", Context.MODE_PRIVATE);
                                        break;
                                }
                                SharedPreferences.Editor editor = userPreferences.edit();
                                // Gson serializes the JSONObject's internal map, producing the
                                // "nameValuePairs" wrapper that fillData unwraps. commit writes
                                // synchronously on the callback thread.
                                editor.putString("User", new Gson().toJson(userDetailJSONObject));
                                editor.commit();
                            }
                        } catch (Exception e) {
                            // Decryption, parse and storage failures are only printed, and the
                            // previous cache stays in place.
                            e.printStackTrace();
                        }
                    }
                });

        postRequest.setAutoParse(false);
        postRequest.putEncryptedParams(authKey, map);
        VolleyManager.addRequest(postRequest, null);
    }

}
