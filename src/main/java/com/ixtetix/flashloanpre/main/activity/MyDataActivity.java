/*
 * Shows a four-tab personal information screen (basic, identity, assets, other), one fragment per
 * tab, all placed in one frame layout. fillData builds four fixed option lists in static fields
 * and then calls loadOptionData. loadOptionData posts a signed request, and its success callback
 * parses the server's option lists into more static lists. Only after that callback runs are the
 * four fragments added and the basic tab shown. Tapping a tab icon runs a show method: it begins a
 * transaction in the shared static field, lets hideAllFragments reset every tab, then highlights
 * and shows one fragment. The show methods read the static manager, fragments and icons, so they
 * need initView to have run first.
 */
package com.ixtetix.flashloanpre.main.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixtetix.flashloanpre.R;
import com.ixtetix.flashloanpre.base.BaseActivity;
import com.ixtetix.flashloanpre.mine.bean.CityBean;
import com.ixtetix.flashloanpre.mine.bean.Option;
import com.ixtetix.flashloanpre.mine.fragment.AssetsInformationFragment;
import com.ixtetix.flashloanpre.mine.fragment.BaseInformationFragment;
import com.ixtetix.flashloanpre.mine.fragment.IdentityInformationFragment;
import com.ixtetix.flashloanpre.mine.fragment.OtherInformationFragment;
import com.ixtetix.flashloanpre.net.NetConstantParams;
import com.ixtetix.flashloanpre.utils.LogUtil;
import com.ixtetix.flashloanpre.utils.MD5Util;
import com.ixtetix.flashloanpre.utils.volley.OnVolleyResponseListener;
import com.ixtetix.flashloanpre.utils.volley.PostRequest;
import com.ixtetix.flashloanpre.utils.volley.VolleyManager;
import com.ixtetix.flashloanpre.view.LoadingDialog;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyDataActivity extends BaseActivity implements View.OnClickListener {
    private ImageView titleBackIv;

    private TextView titleText;
    private Context context = this;
    private String logTag = "MyDataActivity";

    /**
     * Set in initView from NetConstantParams.getUid via Integer.valueOf, which throws
     * NumberFormatException if the stored id is not a decimal integer.
     */
    private int uid = 0;
    private Context activityContext = this;

    //basic information
    private TextView nameText, idText, cardNoText;

    //Identity Information
    private CityBean city;

    //basic information
    private Option selectedBasicOption;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_data2;
    }

    /**
     * Fixed lists, rebuilt by every fillData call and shared through static fields; keys 1 and 2
     * carry the two answers, and yesNoUnsetOptions adds key 0 for the unset entry.
     */
    public static List<Option> genderOptions, yesNoOptions, yesNoUnsetOptions, hasChildOptions;
    private Option tempOption;

    private TextView companyNameText, entryTimeText, companyAddressText;
    private TextView workIncomeText, otherIncomeText;

    @Override
    public void initView() {
        titleBackIv = (ImageView) findViewById(R.id.title_back_iv);
        titleText = (TextView) findViewById(R.id.title_tv);

        basicInfoIcon = (ImageView) findViewById(R.id.basic_information_icon);
        identityIcon = (ImageView) findViewById(R.id.identity_information_icon);
        assetsIcon = (ImageView) findViewById(R.id.assets_information_icon);
        otherIcon = (ImageView) findViewById(R.id.other_information_icon);
        basicInfoIv = (ImageView) findViewById(R.id.basic_information_iv);
        identityIv = (ImageView) findViewById(R.id.identity_information_iv);
        assetsIv = (ImageView) findViewById(R.id.assets_information_iv);
        otherIv = (ImageView) findViewById(R.id.other_information_iv);
        // The four fragments are new objects on each initView and go into static fields, but they
        // are not attached to the frame until the option request succeeds.
        fragmentManager = getSupportFragmentManager();
        baseInfoFragment = new BaseInformationFragment();
        identityInfoFragment = new IdentityInformationFragment();
        assetsInfoFragment = new AssetsInformationFragment();
        otherInfoFragment = new OtherInformationFragment();

        //basic information
        uid = Integer.valueOf(NetConstantParams.getUid(context));
        nameText = (TextView) findViewById(R.id.bi_name_tv);
        idText = (TextView) findViewById(R.id.bi_id_tv);
        cardNoText = (TextView) findViewById(R.id.bi_card_no_tv);
        // These assignments copy whatever references the fragments' fields hold right after
        // construction; if a fragment later assigns a new object to the field, the copy here still
        // points to the old one.
        selectedBasicOption = baseInfoFragment.education;

        //Identity Information
        companyNameText = (TextView) findViewById(R.id.company_name_tv);
        entryTimeText = (TextView) findViewById(R.id.entry_time_tv);
        companyAddressText = (TextView) findViewById(R.id.company_address_tv);
        city = identityInfoFragment.companyCity;
        selectedIndustryOption = identityInfoFragment.industryOption;
        selectedProfessionOption = identityInfoFragment.professionOption;
        selectedGradeOption = identityInfoFragment.gradeOption;
        selectedCompanyTypeOption = identityInfoFragment.companyTypeOption;

        //Assets Information
        workIncomeText = (TextView) findViewById(R.id.work_income_tv);
        otherIncomeText = (TextView) findViewById(R.id.other_income_tv);

        selectedCarOption = assetsInfoFragment.carOption;
        selectedHouseOption = assetsInfoFragment.houseOption;
    }

    @Override
    public void initListener() {
        // The back arrow finishes directly instead of going through this class's onClick, which
        // only handles the four tab icons.
        titleBackIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // All four tab icons share this activity as listener, and onClick picks the tab by view
        // id.
        basicInfoIcon.setOnClickListener(this);
        identityIcon.setOnClickListener(this);
        assetsIcon.setOnClickListener(this);
        otherIcon.setOnClickListener(this);
    }

    @Override
    public void fillData() {
        titleText.setText("个人信息");

        // Gender choices keyed 1 and 2, in display order.
        genderOptions = new ArrayList<>();
        tempOption = new Option();
        tempOption.setName("男");
        tempOption.setKey(1);
        genderOptions.add(tempOption);
        tempOption = new Option();
        tempOption.setName("女");
        tempOption.setKey(2);
        genderOptions.add(tempOption);

        yesNoOptions = new ArrayList<>();
        tempOption = new Option();
        tempOption.setName("有");
        tempOption.setKey(1);
        yesNoOptions.add(tempOption);
        tempOption = new Option();
        tempOption.setName("无");
        tempOption.setKey(2);
        yesNoOptions.add(tempOption);

        // Same 1/2 keys as the yes/no list, with labels that name children.
        hasChildOptions = new ArrayList<>();
        tempOption = new Option();
        tempOption.setName("有子女");
        tempOption.setKey(1);
        hasChildOptions.add(tempOption);
        tempOption = new Option();
        tempOption.setName("无子女");
        tempOption.setKey(2);
        hasChildOptions.add(tempOption);


        // The only local list with a third entry; key 0 marks an unfilled answer, after the 1 and
        // 2 entries.
        yesNoUnsetOptions = new ArrayList<>();
        tempOption = new Option();
        tempOption.setName("有");
        tempOption.setKey(1);
        yesNoUnsetOptions.add(tempOption);
        tempOption = new Option();
        tempOption.setName("无");
        tempOption.setKey(2);
        yesNoUnsetOptions.add(tempOption);
        tempOption = new Option();
        tempOption.setName("未填");
        tempOption.setKey(0);
        yesNoUnsetOptions.add(tempOption);


        //init mine information fragments
        loadOptionData();
    }

    /**
     * Needs initView to have run, because the success callback uses fragmentManager and the four
     * static fragments.
     */
    private void loadOptionData() {//loads the option lists, then adds the information fragments
        ProgressDialog dialog = new ProgressDialog(context);
        // Seconds since the epoch; the same value goes into the signed string and into the
        // auth_tms query parameter, so the two always match.
        long tms = System.currentTimeMillis() / 1000;
        String key = NetConstantParams.getKey(context);
        String params = tms + key;
        String did = NetConstantParams.getDid(context);
        String sign = "";
        try {
            // Keeps the 16 characters at indices 8 to 23 of the string MD5Util.md5 returns for
            // timestamp plus key; if either checked exception is thrown, sign stays empty and the
            // URL carries no signature text.
            sign = MD5Util.md5(params).substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The query is built by plain concatenation: loanOpIndexUrl, then the sign, then auth_tms
        // and auth_did.
        String url = NetConstantParams.loanOpIndexUrl + sign
                + "&auth_tms=" + tms + "&auth_did=" + did;
        // Empty parameter map; it is still passed through putEncryptedParams with the same key
        // used for signing.
        HashMap<String, Object> map = new HashMap<>();
        PostRequest<String> request = new PostRequest<>(url,
                String.class,
                new OnVolleyResponseListener<String>() {
                    @Override
                    public void onSuccess(String s) {
                        LoadingDialog.dismiss();
                        LogUtil.logLongMessage(logTag, s + "");
                        try {
                            JSONObject json = new JSONObject(s);
                            // optInt yields 0 when rs_code is absent, so a missing code falls
                            // through like any value other than 1000.
                            int rs_code = json.optInt("rs_code");
                            JSONObject details = json.optJSONObject("details");
                            // Only code 1000 refreshes the static option lists; any other code
                            // leaves them as they were, which is null on the first run.
                            if (rs_code == 1000) {
                                if (!details.equals("")) {
                                    // optJSONArray returns null for a missing key, so each of
                                    // these twelve arrays must be present in details; the null's
                                    // toString would throw an exception that the JSONException
                                    // catch does not handle.
                                    Gson gson = new Gson();
                                    sosNexusOptions = gson.fromJson(details.optJSONArray("sos_nexus").toString(),
                                            new TypeToken<List<Option>>() {
                                            }.getType());
                                    registerTypeOptions = gson.fromJson(details.optJSONArray("register_type").toString(),
                                            new TypeToken<List<Option>>() {
                                            }.getType());
                                    marriageOptions = gson.fromJson(details.optJSONArray("marriage").toString(),
                                            new TypeToken<List<Option>>() {
                                            }.getType());
                                    usageOptions = gson.fromJson(details.optJSONArray("usage").toString(),
                                            new TypeToken<List<Option>>() {
                                            }.getType());
                                    carTypeOptions = gson.fromJson(details.optJSONArray("car_type").toString(),
                                            new TypeToken<List<Option>>() {
                                            }.getType());
                                    houseTypeOptions = gson.fromJson(details.optJSONArray("house_type").toString(),
                                            new TypeToken<List<Option>>() {
                                            }.getType());
                                    gradeOptions = gson.fromJson(details.optJSONArray("grade").toString(),
                                            new TypeToken<List<Option>>() {
                                            }.getType());
                                    companyTypeOptions = gson.fromJson(details.optJSONArray("company_type").toString(),
                                            new TypeToken<List<Option>>() {
                                            }.getType());
                                    typeOptions = gson.fromJson(details.optJSONArray("type").toString(),
                                            new TypeToken<List<Option>>() {
                                            }.getType());
                                    industryOptions = gson.fromJson(details.optJSONArray("industry").toString(),
                                            new TypeToken<List<Option>>() {
                                            }.getType());
                                    educationOptions = gson.fromJson(details.optJSONArray("education").toString(),
                                            new TypeToken<List<Option>>() {
                                            }.getType());
                                    professionOptions = gson.fromJson(details.optJSONArray("profession").toString(),
                                            new TypeToken<List<Option>>() {
                                            }.getType());
                                }
                            }
                            // Runs whenever the body parses as JSON, whatever rs_code is, so the
                            // tabs appear even when the option lists were not refreshed.
                            fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.add(R.id.content_frame_layout, baseInfoFragment);
                            fragmentTransaction.add(R.id.content_frame_layout, identityInfoFragment);
                            fragmentTransaction.add(R.id.content_frame_layout, assetsInfoFragment);
                            fragmentTransaction.add(R.id.content_frame_layout, otherInfoFragment);
                            Log.e("$$$$$$$$$","1");
                            // commit only schedules the add; showBasicInfoFragment then queues a
                            // second transaction that runs after this one.
                            fragmentTransaction.commit();
                            Log.e("$$$$$$$$$","2");
                            showBasicInfoFragment();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        // On a network error the dialog is closed but no fragment is added, so the
                        // tabs show nothing.
                        LoadingDialog.dismiss();
                    }
                });

        request.setAutoParse(false);
        request.putEncryptedParams(key, map);
        // Shown just before the request is queued; both callbacks dismiss it.
        LoadingDialog.show(context, false);
        VolleyManager.addRequest(request, null);
    }

    public static IdentityInformationFragment identityInfoFragment;
    public static AssetsInformationFragment assetsInfoFragment;
    public static OtherInformationFragment otherInfoFragment;
    private Option selectedIndustryOption, selectedCarOption,
            selectedProfessionOption, selectedGradeOption,
            selectedCompanyTypeOption, selectedHouseOption;

    /**
     * Filled only by a successful loadOptionData response; static so code holding no reference to
     * this activity can read them.
     */
    public static List<Option> sosNexusOptions, registerTypeOptions, marriageOptions,
            usageOptions, carTypeOptions, houseTypeOptions, gradeOptions,
            companyTypeOptions, typeOptions, industryOptions, educationOptions,
            professionOptions;

    @Override
    public void onClick(View v) {
        // Icon ids outside these four cases are ignored.
        switch (v.getId()) {
            case R.id.basic_information_icon:
                showBasicInfoFragment();
                break;
            case R.id.identity_information_icon:
                showIdentityInfoFragment();
                break;
            case R.id.assets_information_icon:
                showAssetsInfoFragment();
                break;
            case R.id.other_information_icon:
                showOtherInfoFragment();
                break;
        }
    }

    /**
     * Each show method begins a fresh transaction and stores it here before calling
     * hideAllFragments, which adds its hide operations to that same transaction.
     */
    public static FragmentManager fragmentManager;
    public static FragmentTransaction fragmentTransaction;

    public static BaseInformationFragment baseInfoFragment;
    /**
     * The Icon views swap between normal and hover images; the Iv views are per-tab indicators
     * that only the selected tab shows.
     */
    public static ImageView basicInfoIcon, identityIcon, assetsIcon, otherIcon;
    public static ImageView basicInfoIv, identityIv, assetsIv, otherIv;

    /**
     * Hides the other three fragments directly as well, because right after the add transaction is
     * committed isAdded can still be false, and hideAllFragments would skip them.
     */
    private void showBasicInfoFragment() {
        Log.e("$$$$$$$$$","3");
        fragmentTransaction = fragmentManager.beginTransaction();
        hideAllFragments();
        basicInfoIcon.setImageResource(R.mipmap.basic_hover_icon);
        basicInfoIv.setVisibility(View.VISIBLE);
        fragmentTransaction.hide(identityInfoFragment)
                .hide(assetsInfoFragment).hide(otherInfoFragment);
        fragmentTransaction.show(baseInfoFragment);
        fragmentTransaction.commit();
    }

    /**
     * Same sequence as the other tabs: reset all, set the hover icon and indicator, show one
     * fragment, commit.
     */
    public static void showIdentityInfoFragment() {
        fragmentTransaction = fragmentManager.beginTransaction();
        hideAllFragments();
        identityIcon.setImageResource(R.mipmap.identity_hover_icon);
        identityIv.setVisibility(View.VISIBLE);
        fragmentTransaction.show(identityInfoFragment);
        fragmentTransaction.commit();
    }

    public static void showAssetsInfoFragment() {
        fragmentTransaction = fragmentManager.beginTransaction();
        hideAllFragments();
        assetsIcon.setImageResource(R.mipmap.asset_hover_icon);
        assetsIv.setVisibility(View.VISIBLE);
        fragmentTransaction.show(assetsInfoFragment);
        fragmentTransaction.commit();
    }

    public static void showOtherInfoFragment() {
        fragmentTransaction = fragmentManager.beginTransaction();
        hideAllFragments();
        otherIcon.setImageResource(R.mipmap.other_hover_icon);
        otherIv.setVisibility(View.VISIBLE);
        fragmentTransaction.show(otherInfoFragment);
        fragmentTransaction.commit();
    }

    /**
     * Precondition: fragmentTransaction must already hold a transaction that has begun and not
     * been committed; this method only adds operations to it.
     */
    public static void hideAllFragments() {
        basicInfoIcon.setImageResource(R.mipmap.basic_icon);
        identityIcon.setImageResource(R.mipmap.identity_icon);
        assetsIcon.setImageResource(R.mipmap.asset_icon);
        otherIcon.setImageResource(R.mipmap.other_icon);
        basicInfoIv.setVisibility(View.INVISIBLE);
        identityIv.setVisibility(View.INVISIBLE);
        assetsIv.setVisibility(View.INVISIBLE);
        otherIv.setVisibility(View.INVISIBLE);
        // A fragment not yet added is skipped, because hiding it in this transaction is not
        // needed.
        if (baseInfoFragment.isAdded())
            fragmentTransaction.hide(baseInfoFragment);
        if (identityInfoFragment.isAdded())
            fragmentTransaction.hide(identityInfoFragment);
        if (assetsInfoFragment.isAdded())
            fragmentTransaction.hide(assetsInfoFragment);
        if (otherInfoFragment.isAdded())
            fragmentTransaction.hide(otherInfoFragment);
    }

    /**
     * Only calls through to BaseActivity; the static fragment, icon and option fields keep this
     * instance's values until another instance's initView and fillData reassign them.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
