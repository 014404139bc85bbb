/*
 * Base ListView adapter that keeps its own copy of the items and leaves subclasses only a layout
 * id and a bind step. getView inflates a row the first time, stores a ViewHolder in the row's tag,
 * and on reuse takes the holder back from the tag before calling bindView. The holder caches child
 * views, so each id is searched once per row.
 */
package com.galsanex.sdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public abstract class SimpleBaseAdapter<T> extends BaseAdapter {

    protected Context context;
    protected List<T> items;

    public SimpleBaseAdapter(Context context, List<T> items) {
        this.context = context;
        // A null list becomes empty, and a given list is copied, so later changes to the caller's
        // list do not reach the adapter.
        if (items == null) {
            this.items = new ArrayList<>();
        } else {
            this.items = new ArrayList<>(items);
        }

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions at or past the end give null; a negative position still reaches items.get and
        // throws.
        if (position >= items.size())
            return null;
        return items.get(position);
    }

    public abstract int getLayoutId();

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent view, so the row is not attached here; the ListView
            // attaches the view that getView returns.
            convertView = View.inflate(context, getLayoutId(), null);
            holder = new ViewHolder(this, convertView);
            convertView.setTag(holder);
        } else {
            // Reuse relies on every convertView having been made above with a holder as its tag.
            holder = (ViewHolder) convertView.getTag();
        }

        return bindView(position, convertView, holder);
    }

    public abstract View bindView(int position, View convertView, ViewHolder holder);

    public static class ViewHolder {
        private View itemView;
        private SparseArray<View> views;
        final SimpleBaseAdapter adapter;

        public ViewHolder(SimpleBaseAdapter adapter, View itemView) {
            this.adapter = adapter;
            views = new SparseArray<View>();
            this.itemView = itemView;
        }

        /**
         * Looks the view up once and caches it by id.
         */
        @SuppressWarnings("unchecked")
        public <T extends View> T findView(int viewId) {
            View view = views.get(viewId);
            // A missing id stores null, so the lookup runs again on each call; the cast to T is
            // unchecked, so a wrong type fails at the caller's assignment.
            if (view == null) {
                view = itemView.findViewById(viewId);
                views.put(viewId, view);
            }
            return (T) view;
        }

    }
}
