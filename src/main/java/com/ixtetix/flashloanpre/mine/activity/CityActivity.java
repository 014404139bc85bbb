/*
 * Lets the user pick a city from the bundled city list, with a second step for cities that have
 * districts. fillData parses the details.all array of city.json into CityBean objects with Gson
 * and shows them. Tapping a city with no subs closes at once; otherwise its subs go to
 * SecondLevelCityActivity. The tapped city stays in selectedCity, so onActivityResult can return
 * it as firstCity next to the chosen district.
 */
package com.ixtetix.flashloanpre.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixtetix.flashloanpre.R;
import com.ixtetix.flashloanpre.base.BaseActivity;
import com.ixtetix.flashloanpre.mine.adapter.CityAdapter;
import com.ixtetix.flashloanpre.mine.bean.CityBean;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择城市：先选城市（没有区的直接返回），再在 SecondLevelCityActivity 里选区。
 * 返回 "result"（选中的城市或区）和 "firstCity"（选了区时是它的城市，否则为 null）。
 */
public class CityActivity extends BaseActivity {
    /**
     * Request code for the district step. onActivityResult ignores results with any other code.
     */
    private static final int REQUEST_SUB_CITY = 1;
    private ListView cityListView;
    /**
     * Starts empty so the adapter always gets a list, even if parsing fails. fillData replaces the
     * whole list.
     */
    private List<CityBean> cities = new ArrayList<>();
    /**
     * Must still hold the tapped city when the district result arrives, because it becomes
     * firstCity.
     */
    private CityBean selectedCity;

    /** 城市数据（assets/city.json）：{"rs_code":1000,"rs_msg":"","details":{"all":[城市，subs 是它的区]}} */
    public static String readCityJson(Context context) {
        try {
            InputStream in = context.getAssets().open("city.json");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // The loop ends when read returns -1 at the end of the asset.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "{}";
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_second_level_city;
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.title_tv)).setText("选择城市");
        cityListView = (ListView) findViewById(R.id.secondary_lv);
    }

    @Override
    public void initListener() {
        findViewById(R.id.title_back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedCity = cities.get(position);
                // A city whose subs are null or empty has no district step, so its result has a
                // null firstCity.
                if (selectedCity.getSubs() == null || selectedCity.getSubs().isEmpty()) {
                    finishWith(selectedCity, null);
                } else {
                    Intent intent = new Intent(CityActivity.this, SecondLevelCityActivity.class);
                    // The list is cast to Serializable to fit in the intent, so its runtime type
                    // and CityBean must be serializable.
                    intent.putExtra("subs", (Serializable) selectedCity.getSubs());
                    startActivityForResult(intent, REQUEST_SUB_CITY);
                }
            }
        });
    }

    @Override
    public void fillData() {
        try {
            // Any missing key or malformed JSON goes to the catch and leaves cities unchanged.
            String all = new JSONObject(readCityJson(this)).getJSONObject("details").getJSONArray("all").toString();
            cities = new Gson().fromJson(all, new TypeToken<List<CityBean>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        cityListView.setAdapter(new CityAdapter(this, cities));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Backing out of the district screen gives no RESULT_OK, so this page stays open for
        // another choice.
        if (requestCode == REQUEST_SUB_CITY && resultCode == RESULT_OK && data != null) {
            finishWith((CityBean) data.getSerializableExtra("result"), selectedCity);
        }
    }

    private void finishWith(CityBean city, CityBean province) {
        Intent intent = new Intent();
        intent.putExtra("result", city);
        intent.putExtra("firstCity", province);
        setResult(RESULT_OK, intent);
        finish();
    }
}
