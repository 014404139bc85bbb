/*
 * Shows a fixed menu built from three parallel arrays, one row per icon id. The row at position i
 * uses the icon, name and description at index i.
 */
package com.ixtetix.flashloanpre.mine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtetix.flashloanpre.R;

public class MyDataAdapter extends BaseAdapter {
	
	private final Context context;
	private LayoutInflater inflater;
	private final int[] iconIds;
	private final String[] names;
	private final String[] descriptions;
	
	
	public MyDataAdapter(Context context, int[] iconIds, String[] names,
			String[] descriptions) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.iconIds = iconIds;
		this.names = names;
		this.descriptions = descriptions;
	}

	@Override
	public int getCount() {
		// Row count comes from iconIds alone, so names and descriptions need at least as many
		// entries or getView throws ArrayIndexOutOfBoundsException.
		return iconIds.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed as an Integer, since rows have no separate model
		// object.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.my_data_item, null);
			holder.iconView = (ImageView) convertView.findViewById(R.id.my_infor_iv);
			holder.nameView = (TextView) convertView.findViewById(R.id.my_data_name_tv);
			holder.descriptionView = (TextView) convertView.findViewById(R.id.my_data_description_tv);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.iconView.setImageResource(iconIds[position]);
		holder.nameView.setText(names[position]);
		holder.descriptionView.setText(descriptions[position]);
		return convertView;
	}
	
	private class ViewHolder{
		ImageView iconView;
		TextView nameView;
		TextView descriptionView;
	}

}
