/*
 * Shows a horizontal pager of caller-built pages over a row of indicator dots, with optional timed
 * auto-advance. setPages hands the list and a holder creator to an inner adapter, which builds
 * each page view on demand, and every page change rebuilds the dots. Auto-advance is a Runnable
 * that reposts itself on the view's handler while turning is set. Touches inside the banner tell
 * an optional parent not to intercept until the gesture ends.
 */
package com.ixtetix.flashloanpre.view.convenientbanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixtetix.flashloanpre.view.convenientbanner.holder.CBViewHolderCreator;
import com.ixtetix.flashloanpre.view.convenientbanner.holder.Holder;
import com.ixtetix.flashloanpre.view.convenientbanner.listener.OnItemClickListener;

import java.util.List;

/**
 * 轮播广告栏：ViewPager 加页码指示点，可自动翻页、循环。
 */
public class ConvenientBanner<T> extends FrameLayout {
    private final ViewPager pager;
    private final LinearLayout indicator;
    private CBViewHolderCreator creator;
    private List<T> data;
    /**
     * Two drawable ids, index 0 for an unselected dot and index 1 for the selected one; dots
     * appear only once both these ids and data are set.
     */
    private int[] indicatorIds;
    /**
     * This affects only auto-advance: when true it wraps from the last page to the first, and when
     * false it stays on the last page.
     */
    private boolean canLoop = true;
    private long turningTime;
    private boolean turning;
    private OnItemClickListener itemClickListener;
    private ViewGroup parentView;

    private final Runnable turnTask = new Runnable() {
        @Override
        public void run() {
            if (turning && data != null && data.size() > 1) {
                int next = pager.getCurrentItem() + 1;
                // With 3 pages the current item goes 0, 1, 2; next is then 3, which wraps to 0, or
                // stays at 2 without looping.
                if (next >= data.size()) {
                    next = canLoop ? 0 : pager.getCurrentItem();
                }
                pager.setCurrentItem(next);
                // Reposting keeps the cycle going; with one page or no data the task stops, and
                // only startTurning restarts it.
                postDelayed(this, turningTime);
            }
        }
    };

    public ConvenientBanner(Context context) {
        super(context);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        addView(indicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator();
            }
        });
    }

    /** a list header is measured with no height given: the banner then takes 5:2 of its width, as its pictures are drawn */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // A width of 1000 px gives an exact height of 400 px.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec) * 2 / 5, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public ConvenientBanner setPages(CBViewHolderCreator creator, List<T> data) {
        this.creator = creator;
        this.data = data;
        pager.setAdapter(new BannerAdapter());
        updateIndicator();
        return this;
    }

    /** 指示点的两张图：未选中、选中 */
    public ConvenientBanner setPageIndicator(int[] ids) {
        indicatorIds = ids;
        updateIndicator();
        return this;
    }

    /** 外层的下拉刷新容器：左右滑动广告时不让它拦截 */
    public void setParentView(ViewGroup parentView) {
        this.parentView = parentView;
    }

    public void setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
    }

    public void startTurning(long time) {
        turningTime = time;
        turning = true;
        // Removing any pending task first keeps repeated startTurning calls from running several
        // advance loops at once.
        removeCallbacks(turnTask);
        postDelayed(turnTask, time);
    }

    public void stopTurning() {
        turning = false;
        removeCallbacks(turnTask);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void notifyDataSetChanged() {
        // Call only after setPages; before that, the pager has no adapter.
        pager.getAdapter().notifyDataSetChanged();
        updateIndicator();
    }

    public int getCurrentItem() {
        return pager.getCurrentItem();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (parentView != null) {
            // The parent is told not to intercept on each event of a gesture until ACTION_UP or
            // ACTION_CANCEL releases it, so horizontal swipes reach the pager.
            parentView.requestDisallowInterceptTouchEvent(ev.getAction() != MotionEvent.ACTION_UP
                    && ev.getAction() != MotionEvent.ACTION_CANCEL);
        }
        return super.dispatchTouchEvent(ev);
    }

    private void updateIndicator() {
        indicator.removeAllViews();
        if (indicatorIds == null || data == null) {
            return;
        }
        for (int i = 0; i < data.size(); i++) {
            ImageView dot = new ImageView(getContext());
            // The dot that matches the pager's current item gets the selected image; indicatorIds
            // needs at least two entries.
            dot.setImageResource(indicatorIds[i == pager.getCurrentItem() ? 1 : 0]);
            indicator.addView(dot);
        }
    }

    private class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return data == null ? 0 : data.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager destroy and recreate every page on
            // notifyDataSetChanged, so edits to the list show up.
            return POSITION_NONE;
        }

        @Override
        @SuppressWarnings("unchecked")
        public Object instantiateItem(ViewGroup container, final int position) {
            // Each page gets a new holder; views are not reused across positions.
            Holder<T> holder = (Holder<T>) creator.createHolder();
            View view = holder.createView(getContext());
            // position indexes data directly: there are no extra looping pages, so the pager
            // position equals the list index.
            holder.updateUI(getContext(), position, data.get(position));
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position);
                    }
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
