/*
 * Collects a user's answers to an eight-question loan-matching form, sends them to the server, and
 * caches the refreshed user profile locally. fillData builds one row per question, restores
 * earlier answers from the "User" JSON in shared preferences, and fills the label lists the picker
 * shows. Tapping a row either opens CityActivity (row 3) or shows the shared options picker, whose
 * callback writes the chosen label and key back into that row. The submit button is enabled only
 * while every row has text. Submitting posts all keys with an encrypted body, and on success a
 * second request fetches the user profile, stores it and finishes with RESULT_OK.
 */
package com.ixtetix.flashloanpre.main.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixtetix.flashloanpre.R;
import com.ixtetix.flashloanpre.base.BaseActivity;
import com.ixtetix.flashloanpre.main.adapter.MatchInfoNewAdapter;
import com.ixtetix.flashloanpre.main.bean.MyListItem;
import com.ixtetix.flashloanpre.main.utils.InformationUtil;
import com.ixtetix.flashloanpre.mine.activity.CityActivity;
import com.ixtetix.flashloanpre.mine.bean.CityBean;
import com.ixtetix.flashloanpre.mine.bean.Option;
import com.ixtetix.flashloanpre.net.NetConstantParams;
import com.ixtetix.flashloanpre.utils.AESUtil;
import com.ixtetix.flashloanpre.utils.MD5Util;
import com.ixtetix.flashloanpre.utils.volley.OnVolleyResponseListener;
import com.ixtetix.flashloanpre.utils.volley.PostRequest;
import com.ixtetix.flashloanpre.utils.volley.VolleyManager;
import com.ixtetix.flashloanpre.view.CustomDialog;
import com.ixtetix.flashloanpre.view.ListViewForScrollView;
import com.ixtetix.flashloanpre.view.LoadingDialog;
import com.ixtetix.flashloanpre.view.pickerview.OptionsPickerView;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the back arrow and submit button, and as the picker's
 * selection listener; the row being edited is passed between the two through selectedIndex.
 */
public class MatchInfoNewActivity extends BaseActivity implements View.OnClickListener, OptionsPickerView.OnOptionsSelectListener {
    private static final String logTag = MatchInfoNewActivity.class.getSimpleName();
    private SharedPreferences prefs;
    /**
     * Holds the activity itself so that inner listeners and helper calls can use it as a Context.
     */
    private Context context = this;
    private MatchInfoNewAdapter adapter;
    /**
     * Each label list holds the option names in the same order as its option list, so a picker
     * position can be mapped back to an option.
     */
    private ArrayList<String> typeLables = new ArrayList<>();
    private ArrayList<String> creditCardLables = new ArrayList<>();
    private ArrayList<String> phoneTimeLables = new ArrayList<>();
    private ArrayList<String> loanMoneyLables = new ArrayList<>();
    private ArrayList<String> addressBookLables = new ArrayList<>();
    private ArrayList<String> tbUserLables = new ArrayList<>();
    private ArrayList<String> birthdayLables = new ArrayList<>();
    /**
     * Both cities come back from CityActivity: firstCity is the parent zone when one exists,
     * selectedCity is the zone whose id is submitted.
     */
    private CityBean firstCity;
    private CityBean selectedCity;
    private TextView titleView;
    private ImageView titleBackView;
    private Button submitButton;
    /**
     * Starts at -1 and is set only when a picker row is tapped, so onOptionsSelect knows which row
     * the chosen value belongs to.
     */
    private int selectedIndex = -1;
    private List<Option> typeOptions;
    private List<Option> creditCardOptions;
    private List<Option> phoneTimeOptions;
    private List<Option> tbUserOptions;
    private List<Option> loanMoneyOptions;
    private boolean isBack;
    private List<Option> addressBookOptions;
    private List<Option> birthdayOptions = new ArrayList<>();
    private OptionsPickerView pickerView;
    private String userJson;
    /**
     * Birth year restored from the stored user, or 0 when the field is absent; showPicker uses it
     * to preselect the birthday wheel.
     */
    private int birthYear;

    @Override
    public void initData() {
        super.initData();
        // Set from the "isback" extra; initView depends on it already being set to decide whether
        // the back arrow shows, and onBackPressed uses it to decide whether back may close the
        // screen.
        this.isBack = getIntent().getBooleanExtra("isback", false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_match_info_new;
    }

    @Override
    public void initView() {
        titleBackView = (ImageView) findViewById(R.id.title_back_iv);
        titleView = (TextView) findViewById(R.id.title_tv);
        titleView.setText("借款匹配");

        // Without the "isback" flag the back arrow is hidden, and onBackPressed also refuses to
        // finish, so the form cannot be left by going back.
        if (isBack) {
            titleBackView.setVisibility(View.VISIBLE);
        } else {
            titleBackView.setVisibility(View.GONE);
        }

        submitButton = (Button) findViewById(R.id.btn_confirm_submit);
        listView = (ListViewForScrollView) findViewById(R.id.listview);

        // A single picker serves every picker row; its title and items are replaced each time
        // showPicker runs.
        pickerView = new OptionsPickerView<>(this);
        //设置是否循环滚动
        pickerView.setCyclic(true);
        //option1点击的监听
        pickerView.setOnOptionsSelectListener(this);

    }

    @Override
    public void initListener() {
        submitButton.setOnClickListener(this);
        titleBackView.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 3 is the city question, which uses a separate screen instead of the picker;
                // request code 30 is passed both as an extra and as the result request code.
                if (position == 3) {
                    Intent intent = new Intent(MatchInfoNewActivity.this.context, CityActivity.class);
                    intent.putExtra("requestCode", 30);
                    startActivityForResult(intent, 30);
                } else {
                    // Remembered before the picker opens because onOptionsSelect receives only
                    // wheel positions, not the row.
                    selectedIndex = position;
                    showPicker(position, itemTitles[position], labelsByIndex);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is the value of RESULT_OK; any other result code leaves the city row unchanged.
        if (-1 == resultCode) {
            // The existing row-3 item is fetched from the adapter and mutated, then written back
            // into items and redrawn.
            MyListItem myItem = (MyListItem) adapter.getItem(3);
            firstCity = (CityBean) data.getSerializableExtra("firstCity");
            selectedCity = (CityBean) data.getSerializableExtra("result");
            // When a parent zone was returned the row shows "parent-child", for example "A-B";
            // otherwise only the selected zone's name.
            if (firstCity != null)
                myItem.setData(firstCity.getZone_name() + "-" + selectedCity.getZone_name());
            else
                myItem.setData((selectedCity.getZone_name()));
            myItem.setIft(true);
            // The submitted key for the city row is the selected zone's id, stored under the field
            // name "zone_id".
            myItem.setKey(selectedCity.getZone_id());
            myItem.setName("zone_id");
            myItem.setDataId(3);
            items.set(3, myItem);
            adapter.updateItemView(3, listView);
            refreshSubmitButton();
        }
    }

    private ListViewForScrollView listView;

    @Override
    public void fillData() {
        // The preferences file name depends on the running package name; unknown packages fall
        // back to the same file as the first case.
        String PackageName = context.getPackageName();
        switch (PackageName) {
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
        // One placeholder row per title, with empty text and key -1, so refreshSubmitButton keeps
        // the button disabled until each row is answered.
        items = new ArrayList<>();
        for (int i = 0; i < itemTitles.length; i++) {
            MyListItem myListItem = new MyListItem();
            myListItem.setDataId(i);
            myListItem.setData("");
            myListItem.setIft(false);
            myListItem.setKey(-1);
            items.add(myListItem);
        }
        // Birthday options must exist before the stored birth year is matched against them further
        // down.
        fillBirthdayOptions();
        adapter = new MatchInfoNewAdapter(this, items, listView);
        listView.setAdapter(adapter);

        // initOptions fills the static option lists in InformationUtil, so it has to run before
        // those lists are read here.
        InformationUtil.initOptions();
        typeOptions = InformationUtil.typeList;
        creditCardOptions = InformationUtil.creditCardList;
        phoneTimeOptions = InformationUtil.phoneTimeList;
        tbUserOptions = InformationUtil.tbUserList;
        addressBookOptions = InformationUtil.addressBookList;
        loanMoneyOptions = InformationUtil.loanMoneyList;

        // labelsByIndex maps a row index to its label list; row 2 gets the birthday labels and row
        // 3 gets no entry because it never uses the picker.
        for (Option type : InformationUtil.typeList) {
            typeLables.add(type.getName());
            labelsByIndex.put(0, typeLables);
        }
        for (Option credit : InformationUtil.creditCardList) {
            creditCardLables.add(credit.getName());
            labelsByIndex.put(1, creditCardLables);
        }
        labelsByIndex.put(2, birthdayLables);
        for (Option credit : InformationUtil.loanMoneyList) {
            loanMoneyLables.add(credit.getName());
            labelsByIndex.put(4, loanMoneyLables);
        }
        for (Option credit : InformationUtil.addressBookList) {
            addressBookLables.add(credit.getName());
            labelsByIndex.put(5, addressBookLables);
        }
        for (Option credit : InformationUtil.phoneTimeList) {
            phoneTimeLables.add(credit.getName());
            labelsByIndex.put(6, phoneTimeLables);
        }
        for (Option credit : InformationUtil.tbUserList) {
            tbUserLables.add(credit.getName());
            labelsByIndex.put(7, tbUserLables);
        }

        // Restoring answers happens only when a user JSON was saved earlier; with an empty string
        // the rows stay blank.
        userJson = prefs.getString("User", "");
        int key;
        if (!TextUtils.isEmpty(userJson)) {
            try {
                JSONObject jsonObject = new JSONObject(userJson);
                // Answers sit inside a "nameValuePairs" object, which is the shape written by
                // refreshUserInfo when it passes an org.json JSONObject to Gson.
                JSONObject object = jsonObject.optJSONObject("nameValuePairs");
                // optInt returns 0 for a missing field; for the identity row a 0 is treated as
                // "not answered" and skipped.
                key = object.optInt("type");
                //身份
                if (!(key == 0) && typeOptions != null && typeOptions.size() > 0) {
                    for (int i = 0; i < typeOptions.size(); i++) {
                        // The loop does not break, so if several options share the stored key the
                        // last one ends up in the row.
                        if (key == typeOptions.get(i).getKey()) {
                            MyListItem myListItem = new MyListItem();
                            myListItem.setKey(typeOptions.get(i).getKey());
                            myListItem.setData(typeOptions.get(i).getName());
                            myListItem.setDataId(0);
                            myListItem.setIft(true);
                            myListItem.setName("type");
                            items.set(0, myListItem);
                            adapter.updateItemView(0, listView);
                        }

                    }
                }
                //信用卡
                key = object.optInt("credit_card");
                if (creditCardOptions != null && creditCardOptions.size() > 0) {
                    for (int i = 0; i < creditCardOptions.size(); i++) {
                        if (key == creditCardOptions.get(i).getKey()) {
                            MyListItem myListItem = new MyListItem();
                            myListItem.setKey(creditCardOptions.get(i).getKey());
                            myListItem.setData(creditCardOptions.get(i).getName());
                            myListItem.setIft(true);
                            myListItem.setDataId(1);
                            myListItem.setName("credit_card");
                            items.set(1, myListItem);
                            adapter.updateItemView(1, listView);
                        }
                    }
                }
                //生日
                birthYear = object.optInt("birthday");
                if (birthdayOptions != null && birthdayOptions.size() > 0) {
                    for (int i = 0; i < birthdayOptions.size(); i++) {
                        if (birthYear == birthdayOptions.get(i).getKey()) {
                            MyListItem myListItem = new MyListItem();
                            myListItem.setKey(birthdayOptions.get(i).getKey());
                            myListItem.setData(birthdayOptions.get(i).getName());
                            myListItem.setIft(true);
                            myListItem.setDataId(2);
                            myListItem.setName("birthday");
                            items.set(2, myListItem);
                            adapter.updateItemView(2, listView);
                        }
                    }
                }

                //借款金额
                key = object.optInt("loan_money");
                if (loanMoneyOptions != null && loanMoneyOptions.size() > 0) {
                    for (int i = 0; i < loanMoneyOptions.size(); i++) {
                        if (key == loanMoneyOptions.get(i).getKey()) {
                            MyListItem myListItem = new MyListItem();
                            myListItem.setKey(loanMoneyOptions.get(i).getKey());
                            myListItem.setData(loanMoneyOptions.get(i).getName());
                            myListItem.setIft(true);
                            myListItem.setDataId(4);
                            myListItem.setName("loan_money");
                            items.set(4, myListItem);
                            adapter.updateItemView(4, listView);
                        }
                    }
                }
                //通讯录
                key = object.optInt("address_book");
                if (addressBookOptions != null && addressBookOptions.size() > 0) {
                    for (int i = 0; i < addressBookOptions.size(); i++) {
                        if (key == addressBookOptions.get(i).getKey()) {
                            MyListItem myListItem = new MyListItem();
                            myListItem.setKey(addressBookOptions.get(i).getKey());
                            myListItem.setData(addressBookOptions.get(i).getName());
                            myListItem.setIft(true);
                            myListItem.setDataId(5);
                            myListItem.setName("address_book");
                            items.set(5, myListItem);
                            adapter.updateItemView(5, listView);
                        }
                    }
                }
                //运营商授权
                key = object.optInt("phone_time");
                if (phoneTimeOptions != null && phoneTimeOptions.size() > 0) {
                    for (int i = 0; i < phoneTimeOptions.size(); i++) {
                        if (key == phoneTimeOptions.get(i).getKey()) {
                            MyListItem myListItem = new MyListItem();
                            myListItem.setKey(phoneTimeOptions.get(i).getKey());
                            myListItem.setData(phoneTimeOptions.get(i).getName());
                            myListItem.setIft(true);
                            myListItem.setDataId(6);
                            myListItem.setName("phone_time");
                            items.set(6, myListItem);
                            adapter.updateItemView(6, listView);
                        }
                    }
                }
                //淘宝授权
                key = object.optInt("tb_user");
                if (tbUserOptions != null && tbUserOptions.size() > 0) {
                    for (int i = 0; i < tbUserOptions.size(); i++) {
                        if (key == tbUserOptions.get(i).getKey()) {
                            MyListItem myListItem = new MyListItem();
                            myListItem.setKey(tbUserOptions.get(i).getKey());
                            myListItem.setData(tbUserOptions.get(i).getName());
                            myListItem.setIft(true);
                            myListItem.setDataId(7);
                            myListItem.setName("tb_user");
                            items.set(7, myListItem);
                            adapter.updateItemView(7, listView);
                        }
                    }
                }
                //城市
                key = object.optInt("zone_id");
                List<CityBean> cityBeens = null;
                JSONObject citynObject = null;
                // City data is read through CityActivity.readCityJson and its "details.all" array
                // is converted with Gson into top-level CityBean zones, each with optional
                // sub-zones.
                String citys = CityActivity.readCityJson(context);
                citynObject = new JSONObject(citys);
                citynObject = citynObject.optJSONObject("details");
                JSONArray cityArray = citynObject.optJSONArray("all");
                Type type = new TypeToken<List<CityBean>>() {
                }.getType();
                Gson gson = new Gson();
                List<CityBean> list = gson.fromJson(cityArray.toString(), type);

                if (!TextUtils.isEmpty("" + key)) {
                    if (key != 0) {
                        for (int i = 0; i < list.size(); i++) {
                            // First pass matches top-level zones on the first four digits of the
                            // stored id: for a stored 320102, a zone whose id starts with "3201"
                            // is taken; with no sub-zones it is shown alone, otherwise the
                            // sub-zone with exactly 320102 is shown as "parent-child". The pass
                            // stops at the first prefix match either way.
                            if (!String.valueOf(list.get(i).getZone_id()).substring(0, 4).equals(String.valueOf(key).substring(0, 4))) {
                                continue;
                            } else {
                                cityBeens = list.get(i).getSubs();
                                if (0 == cityBeens.size()) {
                                    setCityItem("", list.get(i));
                                    break;
                                } else {
                                    for (int j = 0; j < cityBeens.size(); j++) {
                                        if (String.valueOf(cityBeens.get(j).getZone_id()).equals(String.valueOf(key))) {
                                            setCityItem(list.get(i).getZone_name(), cityBeens.get(j));
                                            break;
                                        }
                                    }
                                    break;
                                }
                            }
                        }

                        // Second pass repeats the search on a three-digit prefix; it runs after
                        // the first pass regardless of that pass's result, so any match here
                        // overwrites row 3 again.
                        for (int i = 0; i < list.size(); i++) {
                            if (!String.valueOf(list.get(i).getZone_id()).substring(0, 3).equals(String.valueOf(key).substring(0, 3))) {
                                continue;
                            } else {
                                cityBeens = list.get(i).getSubs();
                                if (0 == cityBeens.size()) {
                                    setCityItem("", list.get(i));
                                    break;
                                } else {
                                    for (int j = 0; j < cityBeens.size(); j++) {
                                        if (String.valueOf(cityBeens.get(j).getZone_id()).equals(String.valueOf(key))) {
                                            setCityItem(list.get(i).getZone_name(), cityBeens.get(j));
                                            break;
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs after the try block so the button state is recomputed even when parsing stopped
            // part way through with a JSONException.
            refreshSubmitButton();
        }
    }

    /**
     * Writes a finished city answer into row 3: the text is the zone name alone when zoneName is
     * empty, otherwise "zoneName-child", and the key is the zone's id.
     */
    private void setCityItem(String zoneName, CityBean cityBean) {
        MyListItem myListItem = new MyListItem();
        if (TextUtils.isEmpty(zoneName)) {
            myListItem.setData(cityBean.getZone_name());
        } else {
            myListItem.setData(zoneName + "-" + cityBean.getZone_name());
        }
        myListItem.setKey(cityBean.getZone_id());
        myListItem.setIft(true);
        myListItem.setDataId(3);
        myListItem.setName("zone_id");
        items.set(3, myListItem);
        adapter.updateItemView(3, listView);
    }

    /**
     * Builds years 1940 through 2005 inclusive, 66 entries, each with its year as the key and the
     * year's decimal string as both name and label.
     */
    private void fillBirthdayOptions() {
        for (int i = 1940; i <= 2005; i++) {
            Option option = new Option();
            option.setKey(i);
            option.setName("" + i);
            birthdayOptions.add(option);
            birthdayLables.add("" + i);
        }
    }

    /**
     * The list shown is looked up by row index in labels, so the index must be a row that fillData
     * registered (0, 1, 2 or 4 to 7).
     */
    private void showPicker(int index, String title, HashMap<Integer, ArrayList> labels) {
        pickerView.show();
        pickerView.setTitle(title);
        //option1条目的的项
        pickerView.setPicker(labels.get(index));
        if (index == 2) {
            int position;
            // With no stored year the wheel starts at "1990", position 50 (1990 minus 1940);
            // otherwise it starts at the stored year's label.
            if (birthYear == 0) {
                position = labels.get(index).indexOf("1990");
            } else {
                position = labels.get(index).indexOf("" + birthYear);
            }
            pickerView.setSelectOptions(position);
        }
        // The picker cannot be dismissed by touching outside it; onBackPressed dismisses it
        // explicitly.
        pickerView.setCancelable(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_iv:
                finish();
                break;
            case R.id.btn_confirm_submit:
                // Builds a field-name-to-key map from every row; the button is only enabled when
                // all rows have text, so each row has had its name set by the picker, CityActivity
                // or the restore step.
                HashMap<String, Integer> postKeys = new HashMap<>();
                for (int i = 0; i < itemTitles.length; i++) {
                    MyListItem item = (MyListItem) adapter.getItem(i);
                    postKeys.put(item.getName(), item.getKey());
                }
                submitForm(postKeys);
                break;
        }
    }

    /**
     * Enables the button first and disables it on the first row whose text is empty, so it ends up
     * enabled only when all eight rows are answered.
     */
    private void refreshSubmitButton() {
        submitButton.setEnabled(true);
        submitButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_shape_press));
        for (int i = 0; i < itemTitles.length; i++) {
            MyListItem myListItem = (MyListItem) adapter.getItem(i);
            if (TextUtils.isEmpty(myListItem.getData())) {
                submitButton.setEnabled(false);
                submitButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_shape_not_press));
                break;
            }
        }

    }


    @Override
    public void onBackPressed() {
        // Back dismisses an open picker; the screen itself closes only when opened with "isback",
        // and the default back behaviour is never invoked.
        if (pickerView.isShowing()) {
            pickerView.dismiss();
        }
        if (isBack) {
            finish();
        }
    }

    /**
     * The order of these titles defines the row indexes used everywhere else: 0 identity, 1 credit
     * card, 2 birth year, 3 city, 4 loan amount, 5 address book, 6 operator, 7 tb_user.
     */
    private String[] itemTitles = {"你的身份是?", "你有信用卡吗?",
            "你的生日是哪一年?", "你所在的城市是?", "你想借多少钱?",
            "你能提供通讯录授权吗?", "你能提供运营商授权吗?", "你能提供淘宝授权吗?"};
    /**
     * Row data passed to the adapter; rows are replaced with items.set and then redrawn with
     * updateItemView, while reads go through adapter.getItem.
     */
    private ArrayList<MyListItem> items = null;
    Gson gson = new Gson();
    private HashMap<Integer, ArrayList> labelsByIndex = new HashMap<Integer, ArrayList>();


    /**
     * options1 is the position chosen on the wheel within the label list that showPicker displayed
     * for selectedIndex.
     */
    @Override
    public void onOptionsSelect(int options1, int option2, int options3) {
        MyListItem item = null;
        switch (selectedIndex) {
            case 0:
                item = (MyListItem) adapter.getItem(selectedIndex);
                item.setData(typeLables.get(options1));
                for (Option option : typeOptions) {
                    // The key is found by matching the chosen label against option names; with
                    // duplicate names the last matching option's key wins.
                    if (option.getName().equals(typeLables.get(options1))) {
                        item.setKey(option.getKey());
                        item.setName("type");
                    }
                }
                break;
            case 1:
                item = (MyListItem) adapter.getItem(selectedIndex);
                item.setData(creditCardLables.get(options1));
                for (Option option : creditCardOptions) {
                    if (option.getName().equals(creditCardLables.get(options1))) {
                        item.setKey(option.getKey());
                        item.setName("credit_card");
                    }
                }
                break;
            case 2:

                item = (MyListItem) adapter.getItem(selectedIndex);
                item.setData(birthdayLables.get(options1));
                for (Option option : birthdayOptions) {
                    if (option.getName().equals(birthdayLables.get(options1))) {
                        item.setKey(option.getKey());
                        item.setName("birthday");
                    }
                }
                break;
            case 4:
                item = (MyListItem) adapter.getItem(selectedIndex);
                item.setData(loanMoneyLables.get(options1));
                for (Option option : loanMoneyOptions) {
                    if (option.getName().equals(loanMoneyLables.get(options1))) {
                        item.setKey(option.getKey());
                        item.setName("loan_money");
                    }
                }
                break;
            case 5:
                item = (MyListItem) adapter.getItem(selectedIndex);
                item.setData(addressBookLables.get(options1));
                for (Option option : addressBookOptions) {
                    if (option.getName().equals(addressBookLables.get(options1))) {
                        item.setKey(option.getKey());
                        item.setName("address_book");
                    }
                }
                break;
            case 6:
                item = (MyListItem) adapter.getItem(selectedIndex);
                item.setData(phoneTimeLables.get(options1));
                for (Option option : phoneTimeOptions) {
                    if (option.getName().equals(phoneTimeLables.get(options1))) {
                        item.setKey(option.getKey());
                        item.setName("phone_time");
                    }
                }
                break;
            case 7:
                item = (MyListItem) adapter.getItem(selectedIndex);
                item.setData(tbUserLables.get(options1));
                for (Option option : tbUserOptions) {
                    if (option.getName().equals(tbUserLables.get(options1))) {
                        item.setKey(option.getKey());
                        item.setName("tb_user");
                    }
                }
                break;
        }
        // Shared tail for every picker row: mark the row as answered, store its index, put it back
        // into items, redraw that row and re-check the submit button.
        item.setIft(true);
        item.setDataId(selectedIndex);
        items.set(selectedIndex, item);
        adapter.updateItemView(selectedIndex, listView);
        refreshSubmitButton();
    }


    private void submitForm(HashMap<String, Integer> postKeys) {
        // The timestamp is in seconds and feeds both the auth string and the auth_tms query
        // parameter, so the two must come from the same value.
        long tms = System.currentTimeMillis() / 1000;
        String key = NetConstantParams.getKey(context);
        String baseStr = tms + key;
        String did = NetConstantParams.getDid(context);
        String uid = NetConstantParams.getUid(context);
        String auth = "";
        try {
            // The auth token is characters 8 through 23 (sixteen characters) of the MD5 of
            // timestamp plus key; if hashing throws, auth stays empty and the request is still
            // sent.
            auth = MD5Util.md5(baseStr).substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Auth values travel in the query string while the form answers go in the encrypted body.
        String url = NetConstantParams.updateUserInfoUrl + auth + "&auth_tms=" + tms + "&auth_did=" + did + "&auth_uid=" + uid;
        Map<String, Object> params = new HashMap<>();
        // A missing postKeys entry would be put as null here, since HashMap.get returns null for
        // an absent key.
        params.put("uid", NetConstantParams.getUid(context));
        params.put("type", postKeys.get("type"));
        params.put("credit_card", postKeys.get("credit_card"));
        params.put("birthday", postKeys.get("birthday"));
        params.put("zone_id", postKeys.get("zone_id"));
        params.put("loan_money", postKeys.get("loan_money"));
        params.put("address_book", postKeys.get("address_book"));
        params.put("phone_time", postKeys.get("phone_time"));
        params.put("tb_user", postKeys.get("tb_user"));
        // Both callbacks dismiss the loading dialog that is shown just before the request is
        // queued.
        PostRequest<String> submitRequest = new PostRequest<>(url, String.class, new OnVolleyResponseListener<String>() {
            @Override
            public void onError(VolleyError error) {
                LoadingDialog.dismiss();
            }

            @Override
            public void onSuccess(String json) {
                LoadingDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    Log.e(logTag, json);
                    int rs_code = jsonObject.optInt("rs_code");
                    String rs_msg = jsonObject.optString("rs_msg");
                    // 1000 means success and triggers a profile refresh; 9021 builds a dialog with
                    // the server message whose click handler finishes the activity; other codes
                    // produce no reaction here.
                    if (rs_code == 1000) {
                        Log.e(logTag, "submit_match_success");
                        refreshUserInfo();
                    } else if (rs_code == 9021) {
                        CustomDialog dialog = new CustomDialog(context, rs_msg, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Auto-parsing is turned off so onSuccess receives the raw response string, and the body
        // parameters are encrypted with the same key used for auth.
        submitRequest.setAutoParse(false);
        submitRequest.putEncryptedParams(key, params);
        LoadingDialog.show(context, false);
        VolleyManager.addRequest(submitRequest, null);
    }

    private void refreshUserInfo() {
        long tms = System.currentTimeMillis() / 1000;
        // Final so the response listener can use the same key to decrypt the "details" field.
        final String key16 = NetConstantParams.getKey(context);
        String baseStr = tms + key16;
        String did = NetConstantParams.getDid(context);
        String auth = "";
        try {
            auth = MD5Util.md5(baseStr).substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = NetConstantParams.userInfoUrl + auth + "&auth_tms=" + tms + "&auth_did=" + did + "&auth_uid=" + NetConstantParams.getUid(context);
        Map<String, Object> params = new HashMap<>();
        // uid is sent as a string here, unlike submitForm, which passes the value from getUid
        // directly.
        params.put("uid", "" + NetConstantParams.getUid(context));
        PostRequest<String> request = new PostRequest<>(url, String.class, new OnVolleyResponseListener<String>() {
            @Override
            public void onError(VolleyError error) {
                Log.e("getUserInfoPost ", error.toString());
            }

            @Override
            public void onSuccess(String json) {
                Log.e(logTag + "刷新用户信息", json.toString());
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int rs_code = jsonObject.optInt("rs_code");
                    String rs_msg = jsonObject.optString("rs_msg");
                    if (rs_code == 1000) {
                        String details = jsonObject.optString("details");
                        // On success "details" is encrypted; it is decrypted with key16 and parsed
                        // as the user JSON object.
                        String json2 = AESUtil.getInstance().decrypt(key16, details);
                        JSONObject jsonObject2 = new JSONObject(json2);
                        Log.e("-----", jsonObject2.toString());
                        SharedPreferences.Editor editor = prefs.edit();
                        // Serializing the JSONObject through Gson produces the "nameValuePairs"
                        // wrapper that fillData reads back when the screen opens again.
                        String userStr = new Gson().toJson(jsonObject2);
                        editor.putString("User", userStr);
                        // matching_xd is set to 1 alongside the saved profile.
                        editor.putInt("matching_xd", 1);
                        // commit writes synchronously, so the saved profile is on disk before the
                        // activity finishes.
                        editor.commit();
                        Intent intent = new Intent();
                        // RESULT_OK tells the caller the form was submitted and the profile
                        // refreshed.
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        MatchInfoNewActivity.this.showToast(rs_msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    MatchInfoNewActivity.this.showToast("用户信息刷新失败");
                }
            }
        });
        request.setAutoParse(false);
        request.putEncryptedParams(key16, params);
        VolleyManager.addRequest(request, null);
    }
}
