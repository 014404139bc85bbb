/*
 * Thin subclass of the ultra-ptr classic pull-to-refresh layout that only forwards its two
 * constructors and adds no behavior of its own.
 */
package com.ixtetix.flashloanpre.view.ptrloadmordview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 下拉刷新容器，沿用 ultra-ptr 的经典头部。
 */
public class PtrClassicFrameLayout extends in.srain.cube.views.ptr.PtrClassicFrameLayout {

    public PtrClassicFrameLayout(Context context) {
        super(context);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
