/*
 * Supplies a fixed set of four share-target cells, each pairing a title with the icon at the same
 * index.
 */
package com.ixtetix.flashloanpre.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtetix.flashloanpre.R;

public class ShareAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * shareTitles and shareIcons are parallel arrays; getCount uses the titles' length, so both
     * must keep the same length and order.
     */
    private static String[] shareTitles = {"朋友圈", "QQ", "微信", "QQ空间"};
    private int[] shareIcons = {R.mipmap.icon_pengyouquan, R.mipmap.icon_qq, R.mipmap.icon_wechat,
            R.mipmap.icon_qqzone};

    public ShareAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return shareTitles.length;
    }

    @Override
    public Object getItem(int position) {
        // No item object or stable id is provided; callers can identify a target only by its
        // position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.share_item, null);
        }
        // With no ViewHolder, both child views are looked up again on every call, including for
        // recycled cells.
        ImageView shareIcon = (ImageView) convertView
                .findViewById(R.id.share_icon);
        TextView shareTitle = (TextView) convertView
                .findViewById(R.id.share_title);
        shareIcon.setImageResource(shareIcons[position]);
        shareTitle.setText(shareTitles[position]);
        return convertView;
    }
}
