/*
 * Shows a list of KeyValueModel rows, one per item, in a two-text layout: SimpleBaseAdapter
 * inflates or recycles the row and hands over its ViewHolder, and bindView puts the key in the
 * title view and the value in the other view.
 */
package com.galsanex.sdk.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.galsanex.gfd.tools.StringUtils;
import com.galsanex.gfd_sdk.R;
import com.galsanex.sdk.model.KeyValueModel;

import java.util.List;

public class KeyValueItemAdapter extends SimpleBaseAdapter<KeyValueModel> {

    public KeyValueItemAdapter(Context context, List<KeyValueModel> items) {
        super(context, items);
    }

    @Override
    public int getLayoutId() {
        return R.layout.list_item_infocomp_user_info;
    }

    @Override
    public View bindView(int position, View convertView, ViewHolder holder) {
        KeyValueModel keyValueModel = (KeyValueModel) getItem(position);

        TextView tv_value = holder.findView(R.id.tv_list_item_user_info);
        TextView tv_key = holder.findView(R.id.tv_list_item_user_info_title);
        // Blank text is written as an empty string rather than skipped, because a recycled row
        // still shows the text of the item it held before.
        if (StringUtils.isNotTrimBlank(keyValueModel.getKey()))
            tv_key.setText(keyValueModel.getKey());
        else
            tv_key.setText("");
        if (StringUtils.isNotTrimBlank(keyValueModel.getValue()))
            tv_value.setText(keyValueModel.getValue());
        else
            tv_value.setText("");
        return convertView;
    }
}
