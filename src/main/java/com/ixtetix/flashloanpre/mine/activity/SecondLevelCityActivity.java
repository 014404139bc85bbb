/*
 * Lists the cities passed in through the "subs" intent extra. Tapping a row returns that CityBean
 * to the caller as the "result" extra with RESULT_OK and closes the screen; the back icon closes
 * it without setting a result.
 */
package com.ixtetix.flashloanpre.mine.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtetix.flashloanpre.R;
import com.ixtetix.flashloanpre.base.BaseActivity;
import com.ixtetix.flashloanpre.mine.adapter.CityAdapter;
import com.ixtetix.flashloanpre.mine.bean.CityBean;

import java.util.ArrayList;
import java.util.List;

public class SecondLevelCityActivity extends BaseActivity {

    private ImageView backIcon;
    private TextView titleText;
    private ListView cityListView;
    /**
     * Starts empty and is replaced in fillData by the list from the intent. The click handler
     * reads this field at click time, so it indexes the same list the adapter shows.
     */
    private List<CityBean> cities = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_second_level_city;
    }

    @Override
    public void initView() {
        backIcon = (ImageView) findViewById(R.id.title_back_iv);
        titleText = (TextView) findViewById(R.id.title_tv);
        titleText.setText("选择城市");
        cityListView = (ListView) findViewById(R.id.secondary_lv);
    }

    @Override
    public void initListener() {
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position is used directly as the list index; this holds because no
                // header views are added to this ListView.
                CityBean cityBean= cities.get(position);

                Intent intent = new Intent();
                intent.putExtra("result",cityBean);
                setResult(RESULT_OK,intent);
                finish();
            }
        });

    }

    @Override
    public void fillData() {
        // Unchecked cast: the caller must put a serializable List of CityBean under "subs".
        cities = (List<CityBean>) getIntent().getSerializableExtra("subs");

        CityAdapter cityAdapter = new CityAdapter(this, cities);
        cityListView.setAdapter(cityAdapter);
    }
}
