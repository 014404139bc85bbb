/*
 * Turns a list of CityBean into single-line rows that show each zone name, with the zone id as the
 * item id. The adapter keeps a reference to the given list rather than a copy. A null list gives
 * zero rows.
 */
package com.ixtetix.flashloanpre.mine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtetix.flashloanpre.mine.bean.CityBean;

import java.util.List;

/**
 * 城市列表，每行显示城市名。
 */
public class CityAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<CityBean> cities;

    public CityAdapter(Context context, List<CityBean> cities) {
        this.inflater = LayoutInflater.from(context);
        this.cities = cities;
    }

    @Override
    public int getCount() {
        return cities == null ? 0 : cities.size();
    }

    @Override
    public CityBean getItem(int position) {
        return cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Zone ids serve as item ids, so ListView click callbacks receive them as the id argument.
        return cities.get(position).getZone_id();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // simple_list_item_1 has a TextView as its root, which is why the row view is cast
            // directly below.
            convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(cities.get(position).getZone_name());
        return convertView;
    }
}
