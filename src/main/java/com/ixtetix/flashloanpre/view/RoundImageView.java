/*
 * Clips the image drawing to a rounded rectangle the size of the view.
 */
package com.ixtetix.flashloanpre.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片。
 */
public class RoundImageView extends ImageView {
    private static final float RADIUS_DP = 8;
    private final Path clip = new Path();

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The 8dp radius is converted to pixels: on a density-3 screen it is 24 px.
        float radius = RADIUS_DP * getResources().getDisplayMetrics().density;
        clip.reset();
        clip.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
        // Clipping before super.onDraw rounds the image itself; the background is drawn outside
        // onDraw, so it stays square.
        canvas.clipPath(clip);
        super.onDraw(canvas);
    }
}
