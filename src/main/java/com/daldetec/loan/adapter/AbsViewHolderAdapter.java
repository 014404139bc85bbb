/*
 * Base list adapter that keeps its own list of items, inflates one row layout per position and
 * leaves row content to subclasses through bindData. getView stores the row being built in
 * currentRow before it calls bindData. So bindText only makes sense when called from inside
 * bindData, where it targets that row, either the row view itself or a child found by id.
 */
package com.daldetec.loan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 按一个行布局显示数据的列表适配器，子类在 bindData 里填当前行。
 */
public abstract class AbsViewHolderAdapter<T> extends BaseAdapter {
    private final Context context;
    private final int layoutRes;
    private final List<T> data = new ArrayList<>();
    private View currentRow;

    public AbsViewHolderAdapter(Context context, int layoutRes) {
        this.context = context;
        this.layoutRes = layoutRes;
    }

    /**
     * Replaces the whole list instead of appending. The references are copied into the adapter's
     * own list, so later changes to the passed collection are not seen.
     */
    public void update(Collection<? extends T> items) {
        data.clear();
        data.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        currentRow = convertView != null ? convertView : LayoutInflater.from(context).inflate(layoutRes, parent, false);
        bindData(position, data.get(position));
        return currentRow;
    }

    protected abstract void bindData(int position, T item);

    protected void bindText(int viewId, CharSequence text) {
        View view = currentRow.getId() == viewId ? currentRow : currentRow.findViewById(viewId);
        ((TextView) view).setText(text);
    }
}
