/*
 * Shows each PartnerCondition as a row with a title and a content text, recycling rows through a
 * ViewHolder stored in the view tag.
 */
package com.ixtetix.flashloanpre.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtetix.flashloanpre.R;
import com.ixtetix.flashloanpre.main.bean.PartnerCondition;

import java.util.ArrayList;
import java.util.List;

/**
 * 合作银行条件Adapter
 */
public class PartnerConditionAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<PartnerCondition> conditions = new ArrayList<>();
    private Context context;

    public PartnerConditionAdapter(Context context, List<PartnerCondition> conditions) {
        this.inflater = LayoutInflater.from(context);
        // Keeps the caller's list by reference in place of the initializer's empty list; it must
        // be non-null, because getCount reads its size directly.
        this.conditions = conditions;
        this.context = context;
    }

    @Override
    public int getCount() {
        return conditions.size();
    }

    @Override
    public Object getItem(int position) {
        return conditions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // First use of a row inflates the layout and looks up both text views once; later
            // binds read them back from the tag.
            convertView = inflater.inflate(R.layout.item_partner_condition, null);
            holder = new ViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.condition_title_tv);
            holder.contentView = (TextView) convertView.findViewById(R.id.condition_content_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PartnerCondition partnerCondition = conditions.get(position);
        // Both texts are set on every bind, so nothing from a recycled row's previous item stays
        // visible.
        holder.titleView.setText(partnerCondition.getTitle());
        holder.contentView.setText(partnerCondition.getContent());
        return convertView;
    }

    private class ViewHolder {
        TextView titleView;
        TextView contentView;
    }
}
