/*
 * Renders each ComingEvent as a poster row in a ListView. Universal Image Loader loads the image,
 * and the row also shows the title, the description and the formatted end time. The status selects
 * the badge and the text colors. Rows are recycled through a ViewHolder kept in the view's tag, so
 * views are looked up only when a row is first inflated.
 */
package com.ixtetix.flashloanpre.main.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtetix.flashloanpre.R;
import com.ixtetix.flashloanpre.main.bean.ComingEvent;
import com.ixtetix.flashloanpre.utils.TimestampUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 即将发生的活动
 */
public class ComingEventAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    /**
     * The constructor replaces this with the caller's list by reference, so the adapter sees the
     * caller's later changes to it.
     */
    private List<ComingEvent> events = new ArrayList<>();

    public ComingEventAdapter(Context context, List<ComingEvent> events) {
        this.context = context;
        this.events = events;

        imageLoader = ImageLoader.getInstance();
        // The error icon stands in for empty or failed URLs. Images are cached in memory and on
        // disk, and RGB_565 uses 2 bytes per pixel where ARGB_8888 uses 4.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.icon_error)
                .showImageOnFail(R.mipmap.icon_error)
                .cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        // A null list gives zero rows instead of a NullPointerException.
        return null != events ? events.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return events.get(i);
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
            view = inflater.inflate(R.layout.item_coming_poster, null);
            holder.stateImage = (ImageView) view.findViewById(R.id.iv_events_state);
            holder.eventImage = (ImageView) view.findViewById(R.id.iv_events);
            holder.titleText = (TextView) view.findViewById(R.id.tv_title);
            holder.contentText = (TextView) view.findViewById(R.id.tv_content);
            holder.timeText = (TextView) view.findViewById(R.id.tv_time);
            holder.detailText = (TextView) view.findViewById(R.id.tv_detail);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // All fields below are rebound on every call, because a recycled view still shows the
        // previous row's data.
        ComingEvent event = events.get(i);

        imageLoader.displayImage(event.getImg_url(), holder.eventImage, displayOptions);
        holder.titleText.setText("" + event.getTitle());
        holder.contentText.setText("" + event.getDescribe());

        // end_time is turned into text and parsed as a long, so it has to be numeric or
        // Long.parseLong throws NumberFormatException.
        holder.timeText.setText(TimestampUtils.formatTimestamp(Long.parseLong("" + event.getEnd_time())));

        // Status 1 uses the ongoing badge with darker text, and status 2 uses the ended badge with
        // faded text. Any other status sets neither, so a recycled row keeps its previous badge
        // and colors.
        if (event.getStatus() == 1) {
            holder.stateImage.setImageResource(R.mipmap.coming_event_ing);
            holder.titleText.setTextColor(Color.parseColor("#2b3a43"));
            holder.contentText.setTextColor(Color.parseColor("#a4b2ba"));
            holder.timeText.setTextColor(Color.parseColor("#a4b2ba"));
            holder.detailText.setTextColor(Color.parseColor("#465e6d"));
        } else if (event.getStatus() == 2) {
            holder.stateImage.setImageResource(R.mipmap.coming_event_end);
            holder.titleText.setTextColor(Color.parseColor("#a4b2ba"));
            holder.contentText.setTextColor(Color.parseColor("#d7dde9"));
            holder.timeText.setTextColor(Color.parseColor("#d7dde9"));
            holder.detailText.setTextColor(Color.parseColor("#a4b2ba"));
        }

        return view;
    }

    /**
     * Holds the six child views found at inflation so that recycling skips findViewById.
     */
    private class ViewHolder {
        ImageView stateImage;
        ImageView eventImage;
        TextView titleText;
        TextView contentText;
        TextView timeText;
        TextView detailText;
    }
}
