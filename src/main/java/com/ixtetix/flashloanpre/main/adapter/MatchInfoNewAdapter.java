/*
 * A ListView adapter for questionnaire rows. Each row's title comes from a fixed titles array by
 * position, and its answer text and checkbox come from the matching MyListItem. updateItemView
 * refreshes a single row in place when that row is on screen, without rebinding the whole list.
 */
package com.ixtetix.flashloanpre.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtetix.flashloanpre.R;
import com.ixtetix.flashloanpre.main.bean.MyListItem;

import java.util.ArrayList;

public class MatchInfoNewAdapter extends BaseAdapter {
    /**
     * Titles are looked up by row position, so items may hold at most 12 entries. A thirteenth row
     * throws ArrayIndexOutOfBoundsException.
     */
    private String[] titles = {"你的身份是?", "你有信用卡吗?", "你的生日是哪一年?", "你所在的城市是?", "你想借多少钱?", "你能提供通讯录授权吗?", "你能提供运营商授权吗?", "你能提供淘宝授权吗?", "身份9", "身份10", "身份11", "身份12"};

    private Context context;
    private ArrayList<MyListItem> items;
    private ListView listView;

    public MatchInfoNewAdapter(Context context, ArrayList<MyListItem> items, ListView listView) {
        this.context = context;
        this.items = items;
        this.listView = listView;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.activity_match_info_new_item, null);
            holder.checkBox = (CheckBox) view.findViewById(R.id.iv_ift1);
            holder.titleText = (TextView) view.findViewById(R.id.tv_title);
            holder.contentText = (TextView) view.findViewById(R.id.tv_content1);
            view.setTag(holder);
            holder.checkBox.setTag(Integer.valueOf(i));
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Title, content and check state are all rebound here, so a recycled row shows the current
        // item.
        holder.titleText.setText(titles[i]);
        holder.contentText.setText(items.get(i).getData());
        holder.checkBox.setChecked(items.get(i).getIft());

        return view;
    }

    class ViewHolder {
        TextView titleText;
        TextView contentText;
        CheckBox checkBox;
    }

    /**
     * Only rows on screen have child views, and the child index is the position minus the first
     * visible position. With first visible 3 and position 5, child 2 is updated. Rows off screen
     * are skipped and pick up the new data when they are next bound.
     */
    public void updateItemView(int position, ListView listView) {
        int first = listView.getFirstVisiblePosition();
        int last = listView.getLastVisiblePosition();
        if (position >= first && position <= last) {
            View view = listView.getChildAt(position - first);
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            viewHolder.contentText.setText(items.get(position).getData());
            viewHolder.checkBox.setChecked(items.get(position).getIft());
        }
    }
}
