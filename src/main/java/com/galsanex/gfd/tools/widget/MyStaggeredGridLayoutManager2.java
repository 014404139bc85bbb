/*
 * Sizes a staggered grid from its first item instead of from the whole layout. When there are
 * items, the width is the size in the given width spec and the height equals the first item's
 * measured height. When there are no items, the base class measures as usual.
 */
package com.galsanex.gfd.tools.widget;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

public class MyStaggeredGridLayoutManager2 extends StaggeredGridLayoutManager {
    public MyStaggeredGridLayoutManager2(int spanCount, int orientation) {
        super(spanCount, orientation);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        if (state.getItemCount() == 0) {
            super.onMeasure(recycler, state, widthSpec, heightSpec);
            return;
        }
        // This path never calls super, so later items never change the size. For example, a first
        // item measured at 120 px tall gives a height of 120 px.
        View view = recycler.getViewForPosition(0);
        if (view != null) {
            ViewGroup.LayoutParams p = view.getLayoutParams();
            // The layout manager's own padding is taken off the available space before the item's
            // layout params are applied.
            int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, getPaddingLeft() + getPaddingRight(), p.width);
            int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, getPaddingTop() + getPaddingBottom(), p.height);
            view.measure(childWidthSpec, childHeightSpec);
            int measuredHeight = view.getMeasuredHeight();
            // Height of a single row, sized from the first child
            setMeasuredDimension(View.MeasureSpec.getSize(widthSpec), measuredHeight);
        }
    }
}
