/*
 * Shows and edits a user's basic profile: name, ID number, education, sex, bank card, card-account
 * city, living city and address. onCreateView picks a preferences file from the package name and
 * binds every row. onActivityCreated then fills the rows from the cached user JSON, matching
 * option keys against MyDataActivity's static lists and zone ids against the city tree from
 * CityActivity. Tapping a row opens an editor or picker for a result. onActivityResult updates the
 * field and its view, and saves the zone id for the two city pickers.
 */
package com.ixtetix.flashloanpre.mine.fragment;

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
import com.google.gson.reflect.TypeToken;
import com.ixtetix.flashloanpre.R;
import com.ixtetix.flashloanpre.main.activity.MyDataActivity;
import com.ixtetix.flashloanpre.mine.activity.ChangeEdittextActivity;
import com.ixtetix.flashloanpre.mine.activity.ChangeSingleSelectedActivity;
import com.ixtetix.flashloanpre.mine.activity.CityActivity;
import com.ixtetix.flashloanpre.mine.bean.CityBean;
import com.ixtetix.flashloanpre.mine.bean.Option;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基本信息
 */
public class BaseInformationFragment extends Fragment implements View.OnClickListener {

    /**
     * Preferences file chosen in onCreateView from the package name; its editor is taken at the
     * same moment, so both exist once the view has been created.
     */
    private SharedPreferences prefs;
    /**
     * Selections shown on the form, filled first from the cached user by loadUserInfo and replaced
     * by picker results in onActivityResult; the two Parent fields are set only by the pickers and
     * stay null after a load.
     */
    public String cardNo;
    public Option education;
    public Option sex;
    public CityBean accountCity;
    public CityBean liveCity;
    public CityBean accountCityParent;
    public CityBean liveCityParent;
    Gson gson = new Gson();

    private Context context;
    private SharedPreferences.Editor editor;

    private RelativeLayout nameRl;// 名字
    private TextView nameTv;//名字
    private RelativeLayout identityRl;//身份证
    private TextView identityTv;
    /**
     * Full ID number, kept unmasked so the editor receives the whole value while the view shows
     * only its tail; it starts empty so the equals checks never meet null.
     */
    public String identityCard = "";
    private RelativeLayout educationRl;// 教育水平
    private TextView educationTv;
    private RelativeLayout sexRl;// 性别
    private TextView sexTv;
    private RelativeLayout cardNoRl;// 银行卡号
    private TextView cardNoTv;
    private RelativeLayout accountCityRl;// 开户行所在地
    private TextView accountCityTv;
    private RelativeLayout liveCityRl;// 居住城市
    private TextView liveCityTv;
    private RelativeLayout liveAddressRl;// 居住地址
    private TextView liveAddressTv;
    private Button nextBtn;// 下一步
    private SharedPreferences userPrefs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.first_page_view, container, false);
        context = getActivity();
        //缓存用户基本信息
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
        editor = prefs.edit();
        bindViews(v);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so context and every view bound there already exist when
        // loadUserInfo writes into them.
        loadUserInfo();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void bindViews(View v) {
        Log.e("教育成都","******************");
        nameRl = (RelativeLayout) v.findViewById(R.id.basic_information_name_rl);
        nameTv = (TextView) v.findViewById(R.id.bi_name_tv);
        identityRl = (RelativeLayout) v.findViewById(R.id.identity_rl);
        identityTv = (TextView) v.findViewById(R.id.bi_id_tv);
        educationRl = (RelativeLayout) v.findViewById(R.id.education_level_rl);
        educationTv = (TextView) v.findViewById(R.id.bi_education_level_tv);
        sexRl = (RelativeLayout) v.findViewById(R.id.sex_rl);
        sexTv = (TextView) v.findViewById(R.id.bi_sex_tv);
        liveCityRl = (RelativeLayout) v.findViewById(R.id.live_city_rl);
        liveCityTv = (TextView) v.findViewById(R.id.bi_live_city_tv);
        liveAddressRl = (RelativeLayout) v.findViewById(R.id.live_address_rl);
        liveAddressTv = (TextView) v.findViewById(R.id.live_address_tv);
        cardNoRl = (RelativeLayout) v.findViewById(R.id.card_no_rl);
        cardNoTv = (TextView) v.findViewById(R.id.bi_card_no_tv);
        accountCityRl = (RelativeLayout) v.findViewById(R.id.account_city_rl);
        accountCityTv = (TextView) v.findViewById(R.id.bi_account_city_tv);
        nextBtn = (Button) v.findViewById(R.id.next_btn);

        // Every row and the next button share this fragment as listener; onClick tells them apart
        // by view id.
        nameRl.setOnClickListener(this);
        identityRl.setOnClickListener(this);
        educationRl.setOnClickListener(this);
        sexRl.setOnClickListener(this);
        liveCityRl.setOnClickListener(this);
        liveAddressRl.setOnClickListener(this);
        cardNoRl.setOnClickListener(this);
        accountCityRl.setOnClickListener(this);
        nextBtn.setOnClickListener(this);

    }


    /**
     * 加载用户基本信息
     */
    private void loadUserInfo() {
        //缓存用户基本信息
        switch (context.getPackageName()) {
            case "com.ixtetix.flashloan":
                userPrefs = context.getSharedPreferences("ShanDaiUser", Context.MODE_PRIVATE);
                break;
            case "com.ixtetix.flashloanpre":
                userPrefs = context.getSharedPreferences("ShanDaiUserPre", Context.MODE_PRIVATE);
                break;
            case "com.ixtetix.flashloanhdk":
                userPrefs = context.getSharedPreferences("ShanDaiUserHDK", Context.MODE_PRIVATE);
                break;
            case "com.ixtetix.flashloanljq":
                userPrefs = context.getSharedPreferences("ShanDaiUserLJQ", Context.MODE_PRIVATE);
                break;
            default:
                userPrefs = context.getSharedPreferences("ShanDaiUser", Context.MODE_PRIVATE);
                break;
        }
        // With no cached user (the empty default) nothing is filled and all views keep their
        // layout text.
        String userJson = userPrefs.getString("User", "");
        if (!userJson.equals("")) {
            JSONObject obj;
            try {
                obj = new JSONObject(userJson);
                // Fields are read from the nested nameValuePairs object; the opt getters return an
                // empty string or 0 for missing keys instead of throwing.
                JSONObject body = obj.optJSONObject("nameValuePairs");
                this.nameTv.setText(body.optString("username"));//姓名
                identityCard = body.optString("iden_card");
                // Only a non-empty ID is masked; a number ending in 1234 shows as **1234.
                if (!identityCard.equals("")) {
                    //身份证尾号
                    this.identityTv.setText("**" + identityCard.substring(identityCard.length() - 4, identityCard.length()));
                }
                // A missing education defaults to key 0. The loop has no break, so if several
                // options share the key the last one wins; with no match or an empty or null list,
                // education and its text keep their previous values.
                int educationKey = body.optInt("education", 0);//教育水平
                List<Option> educationOptions = MyDataActivity.educationOptions;
                if (educationOptions != null && educationOptions.size() > 0) {
                    for (int i = 0; i < educationOptions.size(); i++) {
                        if (educationOptions.get(i).getKey() == educationKey) {
                            education = educationOptions.get(i);
                            this.educationTv.setText(education.getName());
                        }
                    }
                }
                // Sex is resolved the same way against the gender list, again with the last
                // matching option winning.
                int sexKey = body.optInt("sex", 0);//性别
                List<Option> genderOptions = MyDataActivity.genderOptions;
                if (genderOptions != null && genderOptions.size() > 0) {
                    for (int i = 0; i < genderOptions.size(); i++) {
                        if (genderOptions.get(i).getKey() == sexKey) {
                            sex = genderOptions.get(i);
                            this.sexTv.setText(sex.getName());
                        }
                    }
                }
                cardNo = body.optString("card_no");//银行卡号
                // The tail is shown only for numbers longer than four characters, so
                // 6222021234567890 becomes **7890; a number of four characters or fewer leaves the
                // view as it was, unlike the picker path in onActivityResult.
                if (cardNo.length() > 4) {
                    this.cardNoTv.setText("**" + cardNo.substring(cardNo.length() - 4, cardNo.length()));
                }
                this.liveAddressTv.setText(body.optString("address"));//居住地址
                // optInt without a fallback gives 0 for a missing key, and String.valueOf(0) has
                // one character, so the length checks below skip that city's lookup.
                int cardZoneId = body.optInt("card_zone_id");
                int zoneId = body.optInt("zone_id");
                //初始化城市列表
                Gson gson = new Gson();
                // The zone tree comes from CityActivity.readCityJson: the details.all array is
                // turned by Gson into a list of top-level CityBean, each carrying its subs.
                JSONObject json = new JSONObject(CityActivity.readCityJson(context));
                json.optInt("rs_code");
                json.optString("rs_msg");
                List<CityBean> zones = gson.fromJson(
                        json.optJSONObject("details").optJSONArray("all").toString(),
                        new TypeToken<List<CityBean>>() {
                        }.getType());
                // Each top-level zone is matched on the first four digits of its id. For example,
                // cardZoneId 320105 has prefix 3201, so a top zone 320100 matches. If that zone
                // has subs, the sub whose full id is 320105 is chosen and shown as
                // top-name-sub-name; if it has none, the top zone itself is the selection.
                for (int i = 0; i < zones.size(); i++) {
                    String zoneId1 = String.valueOf(zones.get(i).getZone_id());
                    if (String.valueOf(cardZoneId).length() > 4) {
                        if (zoneId1.substring(0, 4).equals(String.valueOf(cardZoneId).substring(0, 4))) {
                            List<CityBean> subs = zones.get(i).getSubs();
                            if (subs.size() == 0) {
                                accountCity = zones.get(i);
                                this.accountCityTv.setText(accountCity.getZone_name());
                            } else {
                                for (int j = 0; j < subs.size(); j++) {
                                    if (String.valueOf(subs.get(j).getZone_id()).equals(String.valueOf(cardZoneId))) {
                                        accountCity = subs.get(j);
                                        this.accountCityTv.setText(zones.get(i).getZone_name() + "-" + accountCity.getZone_name());
                                    }
                                }
                            }
                        }
                    }
                    // The living city is resolved the same way from zone_id, independently of the
                    // account city, so both can be found in one pass over the list.
                    if (String.valueOf(zoneId).length() > 4) {
                        if (zoneId1.substring(0, 4).equals(String.valueOf(zoneId).substring(0, 4))) {
                            List<CityBean> subs = zones.get(i).getSubs();
                            if (subs.size() == 0) {
                                liveCity = zones.get(i);
                                liveCityTv.setText(liveCity.getZone_name());
                            } else {
                                for (int j = 0; j < subs.size(); j++) {
                                    if (String.valueOf(subs.get(j).getZone_id()).equals(String.valueOf(zoneId))) {
                                        liveCity = subs.get(j);
                                        liveCityTv.setText(zones.get(i).getZone_name() + "-" + liveCity.getZone_name());
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // Malformed cached user or city JSON stops the filling at the failing step, and
                // views filled before it keep their values.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        // Each row starts an editor for a result with its own request code, also passed as the
        // requestCode extra. onActivityResult uses that code to decide which field to update, and
        // text editors receive the current value as content.
        switch (view.getId()) {
            case R.id.live_city_rl://居住城市
                Intent cityIntent = new Intent(context, CityActivity.class);
                cityIntent.putExtra("requestCode", 100);
                startActivityForResult(cityIntent, 100);
                break;
            case R.id.live_address_rl://居住地址
                Intent addressIntent = new Intent(context, ChangeEdittextActivity.class);
                addressIntent.putExtra("content", liveAddressTv.getText());
                addressIntent.putExtra("requestCode", 101);
                startActivityForResult(addressIntent, 101);
                break;
            case R.id.basic_information_name_rl://姓名
                Intent nameIntent = new Intent(context, ChangeEdittextActivity.class);
                nameIntent.putExtra("content", nameTv.getText());
                nameIntent.putExtra("requestCode", 26);
                startActivityForResult(nameIntent, 26);
                break;
            case R.id.identity_rl://身份证
                Intent indentityIntent = new Intent(context, ChangeEdittextActivity.class);
                // The unmasked ID is passed here, and the card row likewise passes cardNo, not the
                // masked text shown in their views.
                indentityIntent.putExtra("content", identityCard);
                indentityIntent.putExtra("requestCode", 27);
                startActivityForResult(indentityIntent, 27);
                break;
            case R.id.education_level_rl://教育水平
                Log.e("教育成都","---------------");
                Intent educationIntent = new Intent(context, ChangeSingleSelectedActivity.class);
                // Education passes its current text only once an option is selected, whereas the
                // sex row always passes its text, which may be empty.
                if (education != null) {
                    educationIntent.putExtra("content", educationTv.getText());
                }
                educationIntent.putExtra("requestCode", 28);
                // Hands over the same static option list that loadUserInfo matches keys against,
                // so the picker offers exactly the options the form can display.
                educationIntent.putExtra("options", (Serializable) MyDataActivity.educationOptions);
                startActivityForResult(educationIntent, 28);
                break;
            case R.id.sex_rl://性别
                Intent sexIntent = new Intent(context, ChangeSingleSelectedActivity.class);
                sexIntent.putExtra("content", sexTv.getText());
                sexIntent.putExtra("options", (Serializable) MyDataActivity.genderOptions);
                Log.e("性别＝",""+ (MyDataActivity.genderOptions == null ? 0 : MyDataActivity.genderOptions.size()));
                sexIntent.putExtra("requestCode", 29);
                startActivityForResult(sexIntent, 29);
                break;
            case R.id.card_no_rl://银行卡号
                Intent cardNoIntent = new Intent(context, ChangeEdittextActivity.class);
                cardNoIntent.putExtra("content", cardNo);
                cardNoIntent.putExtra("requestCode", 4);
                startActivityForResult(cardNoIntent, 4);
                break;
            case R.id.account_city_rl://开户行所在地
                Intent accountCityIntent = new Intent(context, CityActivity.class);
                accountCityIntent.putExtra("requestCode", 5);
                startActivityForResult(accountCityIntent, 5);
                break;
            case R.id.next_btn://下一步
                // Moves the form on to the identity step without saving anything from this
                // fragment.
                MyDataActivity.showIdentityInfoFragment();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK, so a cancelled editor or picker leaves every field and view
        // unchanged.
        if (-1 == resultCode) {
            Log.i("返回数据", "");
            String result;
            switch (requestCode) {
                case 4://银行卡号
                    // A returned card number shorter than four characters is shown whole after the
                    // mask.
                    this.cardNo = data.getExtras().getString("result");
                    this.cardNoTv.setText("**" + cardNo.substring(Math.max(0, cardNo.length() - 4), cardNo.length()));
                    break;
                case 5://开户行所在地
                    // firstCity is the top-level zone when a sub-level city was picked. With it
                    // the view shows parent-child, and without it the city name alone, matching
                    // the format loadUserInfo builds.
                    accountCity = (CityBean) data.getSerializableExtra("result");
                    accountCityParent = (CityBean) data.getSerializableExtra("firstCity");
                    if (accountCityParent != null) {
                        this.accountCityTv.setText(accountCityParent.getZone_name() + "-" + accountCity.getZone_name());
                    } else {
                        this.accountCityTv.setText(accountCity.getZone_name());
                    }
                    // Only the chosen zone id is persisted, under card_zone_id, the key
                    // loadUserInfo reads back; the other cases in this method only update fields
                    // and views.
                    ChangeEdittextActivity.saveField(getActivity(), "card_zone_id", accountCity.getZone_id(), null);
                    break;
                case 26://姓名
                    result = data.getExtras().getString("result");
                    this.nameTv.setText(result);
                    break;
                case 27://身份证
                    identityCard = data.getExtras().getString("result");
                    // Masks the returned ID to its last four characters, the same display
                    // loadUserInfo produces.
                    this.identityTv.setText("**" + identityCard.substring(identityCard.length() - 4, identityCard.length()));
                    break;
                case 28://教育水平
                    // The returned Option replaces education, so a later tap on this row passes
                    // its name as content.
                    education = (Option) data.getSerializableExtra("result");
                    Log.e("教育信息", education.getKey() + "");
                    this.educationTv.setText(education.getName());
                    break;
                case 29://性别
                    sex = (Option) data.getSerializableExtra("result");
                    this.sexTv.setText(sex.getName());
                    break;
                case 100://居住城市
                    liveCity = (CityBean) data.getSerializableExtra("result");
                    liveCityParent = (CityBean) data.getSerializableExtra("firstCity");
                    if (liveCityParent != null) {
                        this.liveCityTv.setText(liveCityParent.getZone_name() + "-" + liveCity.getZone_name());
                    } else {
                        liveCityTv.setText(liveCity.getZone_name());
                    }
                    // Saved under zone_id, the key from which loadUserInfo resolves the living
                    // city on the next load.
                    ChangeEdittextActivity.saveField(getActivity(), "zone_id", liveCity.getZone_id(), null);
                    break;
                case 101://居住地址
                    result = data.getExtras().getString("result");
                    this.liveAddressTv.setText(result);
                    break;
            }

        }
    }
}
