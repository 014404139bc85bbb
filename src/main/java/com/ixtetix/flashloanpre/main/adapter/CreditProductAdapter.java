/*
 * Lists credit products in a ListView, using each product's status as its view type. Type 1 shows
 * the bank name and expected review time. Type 3 shows the bank name, a details link that opens a
 * MyDialog and a button that opens PictureInfoActivity with the product's xd_id. Types 0 and 2
 * produce a bare View. updateProducts swaps the contents in place and refreshes the list.
 */
package com.ixtetix.flashloanpre.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtetix.flashloanpre.R;
import com.ixtetix.flashloanpre.main.activity.PictureInfoActivity;
import com.ixtetix.flashloanpre.main.bean.CreditProduct;
import com.ixtetix.flashloanpre.widget.MyDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 信用产品列表适配器
 */
public class CreditProductAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Held by reference, so updateProducts also changes the caller's list.
     */
    private List<CreditProduct> products;
    private Context context;

    public CreditProductAdapter(Context context, List<CreditProduct> products) {
        inflater = LayoutInflater.from(context);
        this.products = products;
        this.context = context;
    }

    /**
     * 通过updateProducts方法更新所有数据，然后刷新数据源。
     */
    public void updateProducts(List<CreditProduct> creditProducts) {
        // The list is cleared before addAll. If creditProducts is this same list object, clearing
        // it empties both and no rows remain.
        products.clear();
        products.addAll(creditProducts);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Object getItem(int i) {
        return products.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        // Only the holder that matches this row's type gets assigned. The other one stays null and
        // is never used.
        ViewHolderFillIn holderFillIn = null;
        ViewHolderNormal holderNormal = null;
        final CreditProduct product = products.get(i);
        // Types 0 and 2 get an empty placeholder view and bind nothing.
        int type = getItemViewType(i);

        if (view == null) {
            // A new row is built by type, and only types 1 and 3 inflate a layout and store a
            // holder in the tag.
            switch (type) {
                case 1:
                    holderNormal = new ViewHolderNormal();
                    view = inflater.inflate(R.layout.credit_product_normal_item, null);
                    holderNormal.bankIcon = (ImageView) view.findViewById(R.id.bank_icon_iv);
                    holderNormal.bankName = (TextView) view.findViewById(R.id.bank_name_tv);
                    holderNormal.giveTime = (TextView) view.findViewById(R.id.give_time_tv);
                    view.setTag(holderNormal);
                    break;
                case 2:
                    view = new View(context);
                    break;
                case 3:
                    holderFillIn = new ViewHolderFillIn();
                    view = inflater.inflate(R.layout.credit_product_fill_in_item, null);
                    holderFillIn.bankIcon = (ImageView) view.findViewById(R.id.bank_icon_iv);
                    holderFillIn.bankName = (TextView) view.findViewById(R.id.bank_name_tv);
                    holderFillIn.seeDetails = (TextView) view.findViewById(R.id.see_details_tv);
                    holderFillIn.addInformationButton = (Button) view.findViewById(R.id.immediately_add_information_btn);
                    view.setTag(holderFillIn);
                    break;
                default:
                    view = new View(context);
                    break;
            }
        } else {
            // ListView only hands back a recycled view of the same type, so the tag cast matches
            // the layout inflated for that type.
            switch (type) {
                case 1:
                    holderNormal = (ViewHolderNormal) view.getTag();
                    break;
                case 2:
                    break;
                case 3:
                    holderFillIn = (ViewHolderFillIn) view.getTag();
                    break;
                default:
                    break;
            }
        }

        switch (type) {
            case 1:
                holderNormal.bankName.setText(product.getBank_name());
                holderNormal.giveTime.setText("预计审核时间:" + product.getGive_time());
                break;
            case 2:
                break;
            case 3:
                holderFillIn.bankName.setText(product.getBank_name());
                // The listeners are set again on every bind, so a recycled row acts on the product
                // now at this position and not the one it first showed.
                holderFillIn.seeDetails.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MyDialog dialog = new MyDialog(context, R.style.MyDialog);
                        dialog.show();
                    }
                });
                holderFillIn.bankName.setText(product.getBank_name());
                holderFillIn.addInformationButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Records an analytics event before opening the photo-materials screen.
                        MobclickAgent.onEvent(context, "10004");
                        Intent intent = new Intent(context, PictureInfoActivity.class);
                        // The product's xd_id is passed along with the photo-materials screen.
                        intent.putExtra("xd_id", product.getXd_id());
                        context.startActivity(intent);
                    }
                });
                break;
            default:
                break;
        }

        return view;
    }

    public class ViewHolderNormal {
        ImageView bankIcon;
        TextView bankName;
        TextView giveTime;
    }

    public class ViewHolderFillIn {
        ImageView bankIcon;
        TextView bankName;
        TextView seeDetails;
        Button addInformationButton;
    }

    @Override
    public int getItemViewType(int position) {
        // The status serves as the view type, so it has to lie between 0 and 3 to fit
        // getViewTypeCount. ListView fails on a type outside that range.
        return products.get(position).getStatus();
    }

    @Override
    public int getViewTypeCount() {
        // Four types cover statuses 0 to 3, even though only 1 and 3 have their own layouts.
        return 4;
    }

}
