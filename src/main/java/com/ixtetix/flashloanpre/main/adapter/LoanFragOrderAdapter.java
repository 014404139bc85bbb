/*
 * A ListView adapter for a fixed array of order-option labels that tracks a single selected index.
 * The selected row shows the check icon and green text, and every other row hides the icon and
 * uses the unchecked color. setSelectedIndex moves the selection and redraws the list.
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

public class LoanFragOrderAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;

    private String[] items;
    /**
     * Starts at 0, so the first option is checked at first. An index outside the array checks no
     * row.
     */
    int selectedIndex = 0;

    public LoanFragOrderAdapter(Context context, String[] items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int i) {
        return items[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }


    public static class ViewHolder {
        TextView nameText;
        ImageView checkIcon;

        /**
         * The constructor does not read the view, and getView fills both fields right after
         * creating the holder.
         */
        public ViewHolder(View view) {

        }
    }


    /**
     * notifyDataSetChanged rebinds the visible rows, so the old selection loses its check and the
     * new one gains it.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;

        if (view == null) {
            view = inflater.inflate(R.layout.item_loan_frag_order, viewGroup, false);
            viewHolder = new ViewHolder(view);
            viewHolder.nameText = (TextView) view.findViewById(R.id.tv_order_name);
            viewHolder.checkIcon = (ImageView) view.findViewById(R.id.iv_click);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.nameText.setText(items[i]);
        // Both branches set the icon and the color, so a recycled row never keeps the previous
        // selection's look.
        if (selectedIndex == i) {
            viewHolder.checkIcon.setVisibility(View.VISIBLE);
            viewHolder.nameText.setTextColor(context.getResources().getColor(R.color.main_green));
        } else {
            viewHolder.checkIcon.setVisibility(View.GONE);
            viewHolder.nameText.setTextColor(context.getResources().getColor(R.color.main_imm_check_color));
        }

        return view;
    }
}
