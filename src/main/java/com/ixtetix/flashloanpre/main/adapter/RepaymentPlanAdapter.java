/*
 * Lists repayment installments, each row showing its number, the formatted due date, a status word
 * and one summary value shared by all rows. setPlans replaces the contents of the list given to
 * the constructor and records the summary value, and getView recycles rows through a ViewHolder
 * kept in the view tag.
 */
package com.ixtetix.flashloanpre.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtetix.flashloanpre.R;
import com.ixtetix.flashloanpre.main.bean.RepaymentPlan;
import com.ixtetix.flashloanpre.utils.TimestampUtils;

import java.util.List;

/**
 * 还款计划列表适配器
 */
public class RepaymentPlanAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<RepaymentPlan> plans;
    private int currentPage = 1;
    private Context context;
    /**
     * One value shown unchanged in every row's summary view; it stays 0 until setPlans is first
     * called.
     */
    private int summaryValue;

    public RepaymentPlanAdapter(Context context, List<RepaymentPlan> plans) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.plans = plans;
    }

    public void setPlans(List<RepaymentPlan> data, int valueOfStr) {
        // The constructor's list is cleared and refilled in place, so it must be non-null and the
        // caller holding it sees the new plans too.
        plans.clear();
        plans.addAll(data);//更新数据
        notifyDataSetChanged();//刷新数据（放在addall之后）
        this.summaryValue = valueOfStr;
    }

    @Override
    public int getCount() {
        return plans.size();
    }

    @Override
    public Object getItem(int position) {
        return plans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_repayment_plan, null);
            holder = new ViewHolder();
            holder.numView = (TextView) convertView.findViewById(R.id.tv_num);
            holder.dateView = (TextView) convertView.findViewById(R.id.tv_date);
            holder.statusView = (TextView) convertView.findViewById(R.id.tv_status);
            holder.summaryView = (TextView) convertView.findViewById(R.id.tv_str);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // plan.getDate() must hold a decimal number string, since Long.parseLong below throws
        // NumberFormatException for anything else.
        RepaymentPlan plan = plans.get(position);
        // Integer addition happens before the string concatenation, so position 4 shows 5 rather
        // than 41.
        holder.numView.setText(position + 1 + "");//编号比postion大1

        // 默认是时间戳，转换成日期
        holder.dateView.setText(TimestampUtils.formatDate(Long.parseLong(plan.getDate())));

        holder.summaryView.setText(summaryValue + "");
        //1-正常还款，2-逾期，3 -已还款
        switch (plan.getStatus()) {
            // A status other than 1, 2 or 3 matches no case and leaves whatever status text the
            // recycled row last showed.
            case 1:
                holder.statusView.setText("正常还款");
                break;
            case 2:
                holder.statusView.setText("已逾期");
                break;
            case 3:
                holder.statusView.setText("已还款");
                break;
        }
        return convertView;
    }

    /**
     * ViewHolder
     */
    private class ViewHolder {
        TextView numView;
        TextView dateView;
        TextView statusView;
        TextView summaryView;
    }
}
