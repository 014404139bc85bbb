/*
 * Binds Institution records to loan-institution rows: a bank logo loaded through Universal Image
 * Loader, the bank name, an amount range, a term text and up to four label views. getView recycles
 * rows through a ViewHolder kept in the view tag, so each bind first hides every label and then
 * shows only those that the extra label string selects. setInstitutions clears and refills the
 * list object handed to the constructor and then asks the list view to redraw.
 */
package com.ixtetix.flashloanpre.main.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtetix.flashloanpre.R;
import com.ixtetix.flashloanpre.main.bean.Institution;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 合作银行Adapter
 */
public class PartnerAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private List<Institution> institutions;
    private DisplayImageOptions displayOptions;
    private ImageLoader imageLoader;
    /**
     * Holds the institution of the most recent getView call; it is overwritten on every bind and
     * only has meaning during that call.
     */
    private Institution currentInstitution;

    public PartnerAdapter(Context context, List<Institution> institutions) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.institutions = institutions;
        imageLoader = ImageLoader.getInstance();
        // A single option set shared by all rows: the same logo placeholder for a missing URL,
        // while loading and on failure, caching in memory and on disk, and RGB_565 bitmaps, which
        // take two bytes per pixel instead of four.
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageForEmptyUri(R.mipmap.logoloading_icon)
                .showImageOnLoading(R.mipmap.logoloading_icon)
                .showImageOnFail(R.mipmap.logoloading_icon)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    public void setInstitutions(List<Institution> data) {
        // The list passed to the constructor is cleared and refilled in place, so the caller
        // holding that list sees the new contents as well.
        institutions.clear();
        institutions.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The constructor's list must be non-null, since its size is read here without a check.
        return institutions.size();
    }

    @Override
    public Object getItem(int position) {
        return institutions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // First use of a row inflates the layout and finds all eight child views once;
            // recycled rows get them back from the tag instead.
            convertView = inflater.inflate(R.layout.loan_institution_item_new, null);
            holder = new ViewHolder();
            holder.iconView = (ImageView) convertView.findViewById(R.id.institution_icon_iv);
            holder.nameView = (TextView) convertView.findViewById(R.id.institution_name_tv);
            holder.amountRangeView = (TextView) convertView.findViewById(R.id.amount_range_tv);
            holder.deadlineView = (TextView) convertView.findViewById(R.id.loan_deadline_tv);
            //提现标签
            holder.cashLabelView = (TextView) convertView.findViewById(R.id.iv_lable_cash);
            //撸一条标签
            holder.lineLabelView = (TextView) convertView.findViewById(R.id.iv_lable_line);
            //通过标签
            holder.passLabelView = (TextView) convertView.findViewById(R.id.iv_lable_pass);
            //特殊提示
            holder.eventLabelView = (TextView) convertView.findViewById(R.id.iv_lable_event);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        currentInstitution = institutions.get(position);
        // Every institution needs a non-null bank: its image URL feeds the logo and its name the
        // title.
        imageLoader.displayImage(currentInstitution.getBank().getImg(), holder.iconView, displayOptions);
        holder.nameView.setText(currentInstitution.getBank().getName());
        // Limits are multiplied by 10000 and rounded to whole yuan, e.g. limit_min 0.5 and
        // limit_max 2.0 give 5000-20000元; Math.round on a float returns an int.
        holder.amountRangeView.setText(Math.round(currentInstitution.getLimit_min() * 10000.0F) + "-" + Math.round(currentInstitution.getLimit_max() * 10000.0F) + "元");
        holder.deadlineView.setText(currentInstitution.getTerm_quota());

        //撸一条，通过、提现,特殊提示标签初始化为空
        holder.cashLabelView.setVisibility(View.GONE);
        // Hiding all labels before the checks means a reused row drops the labels of the item it
        // showed before, and any label not switched on below stays hidden.
        holder.passLabelView.setVisibility(View.GONE);
        holder.lineLabelView.setVisibility(View.GONE);
        holder.eventLabelView.setVisibility(View.GONE);
        // extra must be non-null. String.contains matches a digit anywhere in the string, so a
        // value such as 12 counts as containing both 1 and 2.
        String extra = currentInstitution.getExtra_label();
        //extra包含1
        if (extra.contains("1")) {
            // Digit 1 controls only the event label; the nested chain then treats 2, 3 and 4 the
            // same way as the branch without 1.
            holder.eventLabelView.setVisibility(View.VISIBLE);
            //extra包含2,3,4
            if (extra.contains("2") && extra.contains("3") && extra.contains("4")) {
                holder.cashLabelView.setVisibility(View.VISIBLE);
                holder.passLabelView.setVisibility(View.VISIBLE);
                holder.lineLabelView.setVisibility(View.VISIBLE);
            }
            //extra包含2,3
            else if (extra.contains("2") && extra.contains("3")) {
                holder.cashLabelView.setVisibility(View.VISIBLE);
                holder.passLabelView.setVisibility(View.VISIBLE);
                holder.lineLabelView.setVisibility(View.GONE);
            }
            //extra包含3,4
            else if (extra.contains("3") && extra.contains("4")) {
                holder.cashLabelView.setVisibility(View.GONE);
                holder.passLabelView.setVisibility(View.VISIBLE);
                holder.lineLabelView.setVisibility(View.VISIBLE);
            }
            //extra包含2,4
            else if (extra.contains("2") && extra.contains("4")) {
                holder.cashLabelView.setVisibility(View.VISIBLE);
                holder.passLabelView.setVisibility(View.GONE);
                holder.lineLabelView.setVisibility(View.VISIBLE);
            }
            //extra只包含2
            else if (extra.contains("2") && !extra.contains("3") && !extra.contains("4")) {
                holder.cashLabelView.setVisibility(View.VISIBLE);
                holder.passLabelView.setVisibility(View.GONE);
                holder.lineLabelView.setVisibility(View.GONE);
            }
            //extra只包含3
            else if (extra.contains("3") && !extra.contains("2") && !extra.contains("4")) {
                holder.cashLabelView.setVisibility(View.GONE);
                holder.passLabelView.setVisibility(View.VISIBLE);
                holder.lineLabelView.setVisibility(View.GONE);
            }
            //extra只包含4
            else if (extra.contains("4") && !extra.contains("2") && !extra.contains("3")) {
                holder.cashLabelView.setVisibility(View.GONE);
                holder.passLabelView.setVisibility(View.GONE);
                holder.lineLabelView.setVisibility(View.VISIBLE);
            }
        } else {//extra不包含1
            //extra包含2,3,4
            if (extra.contains("2") && extra.contains("3") && extra.contains("4")) {
                holder.cashLabelView.setVisibility(View.VISIBLE);
                holder.passLabelView.setVisibility(View.VISIBLE);
                holder.lineLabelView.setVisibility(View.VISIBLE);
                holder.eventLabelView.setVisibility(View.GONE);
            }
            //extra包含2,3
            else if (extra.contains("2") && extra.contains("3")) {
                holder.cashLabelView.setVisibility(View.VISIBLE);
                holder.passLabelView.setVisibility(View.VISIBLE);
                holder.lineLabelView.setVisibility(View.GONE);
            }
            //extra包含3,4
            else if (extra.contains("3") && extra.contains("4")) {
                holder.cashLabelView.setVisibility(View.GONE);
                holder.passLabelView.setVisibility(View.VISIBLE);
                holder.lineLabelView.setVisibility(View.VISIBLE);
            }
            //extra包含2,4
            else if (extra.contains("2") && extra.contains("4")) {
                holder.cashLabelView.setVisibility(View.VISIBLE);
                holder.passLabelView.setVisibility(View.GONE);
                holder.lineLabelView.setVisibility(View.VISIBLE);
            }
            //extra只包含2
            else if (extra.contains("2") && !extra.contains("3") && !extra.contains("4")) {
                holder.cashLabelView.setVisibility(View.VISIBLE);
                holder.passLabelView.setVisibility(View.GONE);
                holder.lineLabelView.setVisibility(View.GONE);
            }
            //extra只包含3
            else if (extra.contains("3") && !extra.contains("2") && !extra.contains("4")) {
                holder.cashLabelView.setVisibility(View.GONE);
                holder.passLabelView.setVisibility(View.VISIBLE);
                holder.lineLabelView.setVisibility(View.GONE);
            }
            //extra只包含4
            else if (extra.contains("4") && !extra.contains("2") && !extra.contains("3")) {
                holder.cashLabelView.setVisibility(View.GONE);
                holder.passLabelView.setVisibility(View.GONE);
                holder.lineLabelView.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    /**
     * Caches the row's child views so recycled rows skip findViewById; as a non-static inner
     * class, each instance keeps a reference to its adapter.
     */
    public class ViewHolder {
        ImageView iconView;
        TextView nameView;
        TextView amountRangeView;
        TextView deadlineView;
        TextView cashLabelView;
        TextView lineLabelView;
        TextView passLabelView;
        TextView eventLabelView;
    }
}
