/*
 * Builds one page view, then fills it with the item at its list position.
 */
package com.ixtetix.flashloanpre.view.convenientbanner.holder;

import android.content.Context;
import android.view.View;

/**
 * 广告栏一页的视图。
 */
public interface Holder<T> {
    View createView(Context context);

    void updateUI(Context context, int position, T data);
}
