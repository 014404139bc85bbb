/*
 * Shows a single-choice list of the Option objects passed in options and returns the one tapped.
 * initData reads requestCode and the list. fillData builds an ArrayAdapter that shows each Option
 * by its name and pre-checks rows whose name equals the current content. A tap goes to onSelected,
 * which subclasses override to save before returning.
 */
package com.ixtetix.flashloanpre.mine.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtetix.flashloanpre.R;
import com.ixtetix.flashloanpre.base.BaseActivity;
import com.ixtetix.flashloanpre.mine.bean.Option;

import java.util.ArrayList;
import java.util.List;

/**
 * 从 extra "options" 里选一项，"content" 是当前选中的名称（或 Option）。以 "result" 返回选中的 Option。
 */
public class InformationSingleSelectedActivity extends BaseActivity {
    protected int requestCode;
    private ListView optionList;
    /**
     * Stays empty unless the options extra is given; the screen then shows no rows.
     */
    private List<Option> options = new ArrayList<>();

    @Override
    @SuppressWarnings("unchecked")
    public void initData() {
        super.initData();
        requestCode = getIntent().getIntExtra("requestCode", 0);
        List<Option> given = (List<Option>) getIntent().getSerializableExtra("options");
        if (given != null) {
            options = given;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_single_selected;
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.title_tv)).setText("请选择");
        optionList = (ListView) findViewById(R.id.lv_options);
        optionList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }

    @Override
    public void initListener() {
        findViewById(R.id.title_back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        optionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onSelected(options.get(position));
            }
        });
    }

    @Override
    public void fillData() {
        // ArrayAdapter shows each item's toString, which for Option is its name.
        optionList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, options));
        Object content = getIntent().getExtras() == null ? null : getIntent().getExtras().get("content");
        // A missing content becomes the string "null" here, which matches no option unless one has
        // that exact name.
        String current = content instanceof Option ? ((Option) content).getName() : String.valueOf(content);
        for (int i = 0; i < options.size(); i++) {
            // Each row with an equal name is checked. In single choice mode only the last match
            // stays checked.
            if (options.get(i).getName().equals(current)) {
                optionList.setItemChecked(i, true);
            }
        }
    }

    /** 返回选中的一项 */
    protected void onSelected(Option option) {
        setResult(RESULT_OK, new Intent().putExtra("result", option));
        finish();
    }
}
