/*
 * Extends ListView with a built-in text header and footer whose labels follow two flags,
 * refreshing and loading, and reports gestures to an IXListViewListener. A long enough downward
 * drag at the top starts a refresh, and stopping at the last row starts a load. Each start is
 * ignored while its cycle runs, while that feature is disabled, or when no listener is set. The
 * caller ends the cycles with stopRefresh and setHasMore.
 */
package com.ixtetix.flashloanpre.view.ptrloadmordview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 可下拉刷新、滑到底部加载更多的 ListView。自带一个头部（下拉提示）和一个尾部（加载更多），
 * 头部在调用方添加的头部之前。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Raw pixels the finger must move down between press and release; for example, a press at 300
     * and a release at 400 gives 100 and refreshes, while a 50-pixel drag does nothing.
     */
    private static final int PULL_DISTANCE = 60;

    private final TextView headerView;
    private final TextView footerView;
    private IXListViewListener listener;
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable = true;
    private boolean hasMore = true;
    private boolean refreshing;
    private boolean loading;
    /**
     * A value of -1 means no press is being tracked, so a release without a recorded press never
     * refreshes.
     */
    private float downY = -1;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerView = newTip(context, "");
        footerView = newTip(context, "");
        // Added in the constructor, so it sits at position 0 ahead of any header the caller adds;
        // the footer is attached only by setPullLoadEnable.
        addHeaderView(headerView, null, false);
        setOnScrollListener(this);
    }

    private TextView newTip(Context context, String text) {
        TextView tip = new TextView(context);
        tip.setGravity(Gravity.CENTER);
        tip.setText(text);
        return tip;
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        // The footer is attached only when no footer is present, so repeated enable calls do not
        // add it twice.
        if (enable && getFooterViewsCount() == 0) {
            addFooterView(footerView, null, false);
        } else if (!enable) {
            removeFooterView(footerView);
        }
        updateFooter();
    }

    /** 是否还有下一页，没有时尾部显示"没有更多了"，滑到底部不再加载 */
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        // Clearing loading ends the current cycle; startLoadMore stays blocked until setHasMore is
        // called.
        loading = false;
        updateFooter();
    }

    public void stopRefresh() {
        refreshing = false;
        headerView.setText("");
    }

    private void updateFooter() {
        footerView.setText(hasMore ? "上拉加载更多" : "没有更多了");
    }

    /** 下拉刷新 */
    public void startRefresh() {
        if (!pullRefreshEnable || refreshing || listener == null) {
            return;
        }
        refreshing = true;
        headerView.setText("正在刷新...");
        listener.onRefresh();
    }

    /** 加载下一页 */
    public void startLoadMore() {
        if (!pullLoadEnable || !hasMore || loading || listener == null) {
            return;
        }
        loading = true;
        footerView.setText("正在加载...");
        listener.onLoadMore();
    }

    /** 下拉在这里判断：按下的点落在头部的子控件上时，onTouchEvent 收不到 ACTION_DOWN */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                // Position 0 is the built-in header, so a refresh fires only when the list is
                // scrolled to its top.
                if (downY >= 0 && getFirstVisiblePosition() == 0 && ev.getRawY() - downY > PULL_DISTANCE) {
                    startRefresh();
                }
                downY = -1;
                break;
        }
        // The event is always passed on, so scrolling and item clicks still work alongside the
        // pull detection.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the header and any footer, so this holds only when the very last row,
        // footer included, is visible.
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
