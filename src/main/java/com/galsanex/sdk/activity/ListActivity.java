/*
 * Shows a titled list of KeyValueModel entries passed in through the intent. Entries are rendered
 * by KeyValueItemAdapter, and the back button closes the screen.
 */
package com.galsanex.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galsanex.gfd_sdk.R;
import com.galsanex.sdk.activity.base.BaseActivity;
import com.galsanex.sdk.adapter.KeyValueItemAdapter;
import com.galsanex.sdk.model.KeyValueModel;

import java.util.ArrayList;

public class ListActivity extends BaseActivity {
    ListView listView;
    TextView titleView;
    KeyValueItemAdapter adapter;

    ArrayList<KeyValueModel> extraDatas;
    String extraTitel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_infocomp_list);
        initViews();
    }

    /**
     * Called once from onCreate after setContentView, which the findViewById calls need.
     */
    protected void initViews() {
        Intent intent = getIntent();
        // If "extras_list" is absent, this is null and is handed to the adapter unchanged.
        extraDatas = intent.getParcelableArrayListExtra("extras_list");
        extraTitel = intent.getStringExtra("extras_title");

        listView = (ListView) findViewById(R.id.list_view);
        titleView = (TextView) findViewById(R.id.tv_title);

        titleView.setText(extraTitel);

        adapter = new KeyValueItemAdapter(this, extraDatas);
        listView.setAdapter(adapter);

        findViewById(R.id.ibtn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
