/*
 * A RecyclerView adapter that shows no more than the first five events as cards, each with an
 * image, a title and a status badge. Clicks reach an OnItemClickListener that the caller
 * registers, together with the card's view and position. updateEvents refills the shared list in
 * place and redraws every card.
 */
package com.ixtetix.flashloanpre.main.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtetix.flashloanpre.R;
import com.ixtetix.flashloanpre.main.bean.ComingEvent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 好事连连的适配器
 */
public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {
    /**
     * The constructor replaces this with the caller's raw List by reference, so the elements are
     * not checked to be ComingEvent until they are read.
     */
    private List<ComingEvent> events = new ArrayList<>();
    private Context context;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    private LayoutInflater inflater;
    /**
     * Points to the item view inflated most recently, and each onCreateViewHolder call overwrites
     * it.
     */
    View lastItemView;


    public GalleryAdapter(Context context, List events) {
        this.context = context;
        this.events = events;

        imageLoader = ImageLoader.getInstance();
        // not_loading stands in for empty or failed URLs. Images are cached on disk only, because
        // memory caching is not turned on here.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.not_loading)
                .showImageOnFail(R.mipmap.not_loading)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        inflater = LayoutInflater.from(context);
    }

    //声明接口
    public interface OnItemClickListener {
        void onItemClick(View view, int position);

    }

    /**
     * Stays null until setOnItemClickListener is called, and only cards bound after that call get
     * a click handler.
     */
    OnItemClickListener itemClickListener;

    //设置监听
    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // Caps the count at five, so 8 events give 5 cards, 3 give 3, and a null list gives 0.
        int count = 0;
        if (events != null) {
            if (events.size() > 5) {
                count = 5;
            } else {
                count = events.size();
            }
        } else {
            count = 0;
        }
        return count;
    }

    /**
     * 通过updateEvents方法更新所有数据，然后刷新数据源。
     */
    public void updateEvents(List<ComingEvent> comingEvents) {
        // The list is cleared before addAll, so passing the adapter's own list leaves it empty.
        events.clear();
        events.addAll(comingEvents);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // The view is inflated against the parent so the parent's layout params apply. Passing
        // false leaves it to RecyclerView to attach the view.
        lastItemView = inflater.inflate(R.layout.item_event_adapter, viewGroup,
                false);


        ViewHolder viewHolder = new ViewHolder(lastItemView);

        viewHolder.itemLayout = (LinearLayout) lastItemView.findViewById(R.id.ll_item);
        viewHolder.eventImage = (ImageView) lastItemView.findViewById(R.id.iv_event);
        viewHolder.stateImage = (ImageView) lastItemView.findViewById(R.id.iv_state);
        viewHolder.describeText = (TextView) lastItemView.findViewById(R.id.tv_describ);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        imageLoader.displayImage(events.get(position).getImg_url(), viewHolder.eventImage, displayOptions);
        viewHolder.describeText.setText("" + events.get(position).getTitle());
        // Status 1 shows the in-progress badge and status 2 the ended badge. Any other status
        // keeps the badge a recycled card already had.
        if (events.get(position).getStatus() == 1) {
            viewHolder.stateImage.setImageResource(R.mipmap.lable_doing_small);
        } else if (events.get(position).getStatus() == 2) {
            viewHolder.stateImage.setImageResource(R.mipmap.lable_end_small);
        }
        if (itemClickListener != null) {

            viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the value captured when this card was bound, and it is passed on
                    // with the card's root view.
                    itemClickListener.onItemClick(viewHolder.itemView, position);
                }
            });

        }
    }

    // 定义静态ViewHolder类继承RecyclerView.ViewHolder
    public static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout itemLayout;
        ImageView eventImage;
        ImageView stateImage;
        TextView describeText;


        public ViewHolder(View view) {
            super(view);
        }
    }
}
