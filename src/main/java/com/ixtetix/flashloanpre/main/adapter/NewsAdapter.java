/*
 * Binds a list of News items to list rows, each showing a title, a formatted release time, a click
 * count and a list image loaded with Glide. Rows are recycled: the first getView for a row
 * inflates the layout and keeps its child views in a ViewHolder stored as the view tag, and later
 * calls read them back from the tag. The adapter reads and changes the same list object passed to
 * its constructor, so setNewsList also changes the caller's list.
 */
package com.ixtetix.flashloanpre.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixtetix.flashloanpre.R;
import com.ixtetix.flashloanpre.main.bean.News;
import com.ixtetix.flashloanpre.utils.TimestampUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 资讯列表适配器
 */
public class NewsAdapter extends BaseAdapter {
    private Context context;
    private List<News> newsList = new ArrayList<>();

    private LayoutInflater inflater;
    private ImageLoader imageLoader;

    public NewsAdapter(Context context, List<News> newsList) {
        this.context = context;
        // The initializer's empty list is discarded here; the field now refers to the caller's
        // list rather than to a copy.
        this.newsList = newsList;
        imageLoader = ImageLoader.getInstance();
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A list given as null to the constructor gives zero rows instead of failing here.
        return newsList != null ? newsList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return newsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setNewsList(List<News> data) {
        // Clears and refills the list in place, then notifyDataSetChanged makes the list view
        // rebuild its visible rows from the new contents.
        newsList.clear();
        newsList.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_news_adapter, parent, false);
            holder = new ViewHolder(convertView);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            holder.readTimesView = (TextView) convertView.findViewById(R.id.tv_read_times);
            holder.imageView = (ImageView) convertView.findViewById(R.id.iv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Concatenating with "" turns any value into text, so a null title or click count is shown
        // as the word null.
        holder.titleView.setText("" + newsList.get(position).getTitle());
        // The release time must be a decimal number string; Long.parseLong throws
        // NumberFormatException for anything else before the value reaches TimestampUtils.
        Long timestamp = Long.parseLong(newsList.get(position).getRelease_time());
        holder.timeView.setText("" + TimestampUtils.formatDateMinute(timestamp));
        holder.readTimesView.setText("" + newsList.get(position).getClick_num());
        // Glide shows the not_loading placeholder until the image arrives and center-crops the
        // result to fill the view.
        Glide.with(context)
                .load(newsList.get(position).getList_img())
                .placeholder(R.mipmap.not_loading)
                .centerCrop()
                .into(holder.imageView);
        return convertView;
    }

    /**
     * Holds the row's four child views; getView fills these fields right after construction and
     * stores the holder in the view tag.
     */
    public static class ViewHolder {
        TextView titleView, timeView, readTimesView;
        ImageView imageView;

        public ViewHolder(View convertView) {
        }
    }
}
