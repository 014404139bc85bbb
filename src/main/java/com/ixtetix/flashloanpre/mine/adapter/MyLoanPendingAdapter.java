/*
 * Renders loan orders as list rows showing the lender name and logo, update time, amount, monthly
 * repayment, term and a status badge chosen from r_status. The list given to the constructor is
 * kept, and setOrders later refills it in place and triggers a redraw. Because rows are recycled,
 * getView resets each text, colour and background it may change before the status switch sets the
 * ones for the current order.
 */
package com.ixtetix.flashloanpre.mine.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtetix.flashloanpre.R;
import com.ixtetix.flashloanpre.mine.bean.LoanOrder;
import com.ixtetix.flashloanpre.utils.TimestampUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MyLoanPendingAdapter extends BaseAdapter {
	private Context context;
	private List<LoanOrder> orders;
	/**
	 * Holds the order most recently bound by getView. It is overwritten on every call and read
	 * only within that call.
	 */
	private LoanOrder loanOrder;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	/**
	 * Built once for all rows: the error icon is used for empty URIs, while loading and on
	 * failure. Bitmaps are cached in memory and on disk as RGB_565, which uses two bytes per
	 * pixel.
	 */
	private DisplayImageOptions displayOptions;

	public MyLoanPendingAdapter(Context context, List<LoanOrder> orders) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.orders = orders;
		this.imageLoader = ImageLoader.getInstance();
		// 使用DisplayImageOptions.Builder()创建DisplayImageOptions
		 displayOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.showImageForEmptyUri(R.mipmap.icon_error)
				.showImageOnLoading(R.mipmap.icon_error)
				.showImageOnFail(R.mipmap.icon_error)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	/**
	 * Copies into the list held since construction rather than replacing it, so the caller's
	 * original list changes too. Passing that same list would clear it before copying and leave it
	 * empty.
	 */
	public void setOrders(List<LoanOrder> orders) {
		this.orders.clear();
		this.orders.addAll(orders);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return orders.size();
	}

	@Override
	public Object getItem(int position) {
		return orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflating with parent and false applies layout params from the parent without
			// attaching the view, because the ListView adds the row itself.
			convertView = inflater.inflate(R.layout.my_loan_pending_item,
					parent, false);
			holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.ll_loan_item);
			holder.institutionView = (TextView) convertView
					.findViewById(R.id.institution_tv);
			holder.timeView = (TextView) convertView.findViewById(R.id.time_tv);
			holder.institutionIconView = (ImageView) convertView
					.findViewById(R.id.institution_icon_iv);
			holder.amountView = (TextView) convertView
					.findViewById(R.id.amount_tv);
			holder.loanTotalView = (TextView) convertView
					.findViewById(R.id.loan_total_str_tv);
			holder.statusView = (TextView) convertView
					.findViewById(R.id.status_tv);
			holder.monthRepayView = (TextView) convertView
					.findViewById(R.id.month_replay_tv);
			holder.deadlineView = (TextView) convertView
					.findViewById(R.id.deadline_tv);
			holder.loanDeadlineView = (TextView) convertView.findViewById(R.id.loan_deadline_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		loanOrder = orders.get(position);
		// getXindai() must be non-null. A null bank clears the name and shows the empty image.
		if(loanOrder.getXindai().getBank()!= null){
			holder.institutionView.setText(loanOrder.getXindai().getBank()
					.getName());
		} else {
			holder.institutionView.setText("");
		}
		// Cleared for every row because only status 2 fills it. Otherwise a recycled row could
		// keep another order's expiry text.
		holder.deadlineView.setText("");
		// updated_at is converted with Long.valueOf before TimestampUtils formats it, so it must
		// hold a plain number.
		holder.timeView.setText(TimestampUtils.formatDateTime(Long.valueOf(loanOrder.getUpdated_at())));
		if(loanOrder.getXindai().getBank()!= null){
			imageLoader.displayImage(loanOrder.getXindai()
					.getBank().getImg(), holder.institutionIconView,displayOptions);
		} else {
			imageLoader.displayImage(null, holder.institutionIconView, displayOptions);
		}
		// A nonpositive amount shows "--": money 0 gives "--", while 5000 gives "5000".
		holder.amountView
				.setText((loanOrder.getMoney() > 0 ? "" + loanOrder.getMoney()
						: "--"));
		String statusText = "";
		// Colours and background are reset to defaults on every row, and only case 9 greys them
		// out, so a recycled row never keeps that grey.
		holder.loanTotalView.setTextColor(context.getResources().getColor(R.color.title_background));
		holder.amountView.setTextColor(context.getResources().getColor(R.color.title_background));
		holder.statusView.setBackgroundResource(0);
		switch (loanOrder.getR_status()) {

		case 1:
			statusText = "申请中";
			holder.statusView.setBackgroundResource(R.drawable.tv_checking);
			break;
		case 2:
			// If whether_button is anything other than 1 or 2, the status text stays empty, but
			// the badge background and day count are still set. For example, overdue 3 puts 3 into
			// the expiry text.
			if(loanOrder.getXindai().getWhether_button() == 1){
				statusText = "待提现";
			}else if(loanOrder.getXindai().getWhether_button() == 2){
				statusText = "已通过";
			}
			holder.statusView.setBackgroundResource(R.drawable.tv_wait_withdraw);
			holder.deadlineView.setText("还有"+loanOrder.getOverdue()+"天额度过期");
			break;
		case 3:
			statusText = "筹款中";
			holder.statusView.setBackgroundResource(R.drawable.tv_collecting);
			break;
		case 4:
			statusText = "已放款";
			holder.statusView.setBackgroundResource(R.drawable.tv_hava_withdraw);
			break;
		case 5:
			statusText = "未提现";
			holder.statusView.setBackgroundResource(R.drawable.tv_not_withdraw);
			break;
		case 6:
			statusText = "还款中";
			holder.statusView.setBackgroundResource(R.drawable.tv_repayment);
			break;
		case 7:
			statusText = "逾期未还款";
			holder.statusView
					.setBackgroundResource(R.drawable.tv_hava_timeout);
			break;
		case 8:
			statusText = "已还清";
			holder.statusView
					.setBackgroundResource(R.drawable.tv_hava_paymented);
			break;
		case 9:
			statusText = "未通过";
			holder.statusView.setBackgroundResource(R.drawable.tv_not_access);
			holder.loanTotalView.setTextColor(context.getResources().getColor(R.color.font_et_hint_color));
			holder.amountView.setTextColor(context.getResources().getColor(R.color.font_et_hint_color));
			break;
		// Status 10 keeps the cleared background. Values outside 1 to 10 match no case, so they
		// also leave the status text empty.
		case 10:
			statusText = "订单已删除";
			break;
		}
		holder.statusView.setText(statusText);
		holder.monthRepayView.setText(loanOrder.getR_month_repayment() + "");
		// Months take precedence over days. If both are 0, the term label shows "--".
		if(loanOrder.getMonth() > 0 ){
			holder.loanDeadlineView.setText("贷款期限："
					+ (loanOrder.getMonth() > 0 ? loanOrder.getMonth() + "月"
							: "--"));
		}else if(loanOrder.getLoanday() > 0){
			holder.loanDeadlineView.setText("贷款期限："
					+ (loanOrder.getLoanday() > 0 ? loanOrder.getLoanday() + "天"
							: "--"));
		}else{
			holder.loanDeadlineView.setText("贷款期限：--");
		}
		return convertView;
	}

	public class ViewHolder {
		LinearLayout itemLayout;
		TextView institutionView;
		TextView timeView;
		ImageView institutionIconView;
		TextView amountView;
		TextView loanTotalView;
		TextView statusView;
		TextView monthRepayView;
		TextView deadlineView;
		TextView loanDeadlineView;
	}

}
