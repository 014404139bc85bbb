/*
 * Lays out children in a circle: child 0 sits in the center and the rest are arranged around it in
 * groups of perGroupNumber slots. ImageView children fill the whole view and are turned by an
 * image matrix so each block points outward from the center, while LinearLayout children are
 * placed on a circle. The XML attributes read in the constructor pick the block images and the
 * child counts that onMeasure and onLayout index by, so the child order must match them. Blocks
 * after the first group get a slot image and a bounce scale animation on each changed layout.
 */
package com.galsanex.sdk.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galsanex.gfd_sdk.R;

public class PengatonGroupView extends ViewGroup {

    /**
     * 每组数量
     */
    private int perGroupNumber = 0;

    /**
     * 总共组数
     */
    private int totalGroup = 0;

    /**
     * Chooses the image set in setLevelRes; it stays 0 if the attribute is absent, and like any
     * value other than 2 or 3 that selects the _2 images.
     */
    private int imageLevel = 0;

    private int firstBlockRes ;
    private int secondBlockRes;
    private int thirdBlockRes ;
    private int fourthBlockRes;
    private int fifthBlockRes ;
    /**
     * Factor by which block images are shrunk in onLayout and by which child 1's height is scaled
     * in onMeasure.
     */
    private final float scaleRatio = 0.4f;

    public PengatonGroupView(Context context) {
        this(context, null);
    }

    public PengatonGroupView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PengatonGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.PengatonGV, defStyleAttr, 0);

        // Only attributes actually set in XML appear in this loop, so absent ones keep their field
        // defaults of 0.
        int n = array.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = array.getIndex(i);
            if (attr == R.styleable.PengatonGV_perGroupNumber) {
                perGroupNumber = array.getInt(attr, 0);
            } else if (attr == R.styleable.PengatonGV_totalGroup) {
                totalGroup = array.getInt(attr, 0);
            }else if (attr == R.styleable.PengatonGV_imageLevel) {
                imageLevel =array.getInt(attr, 1);
            }
        }
        array.recycle();

        setLevelRes(imageLevel);



    }

    /**
     * Level 3 selects block01 to block05, level 2 the _1 variants and any other level the _2
     * variants; the five fields map to slots 0 to 4 of a group in onLayout.
     */
    private void setLevelRes(int level) {
        //设置图片资源
        if (level==3){
            firstBlockRes =R.mipmap.block01;
            secondBlockRes=R.mipmap.block02;
            thirdBlockRes =R.mipmap.block03;
            fourthBlockRes=R.mipmap.block04;
            fifthBlockRes =R.mipmap.block05;
        }else if (level==2){
            firstBlockRes =R.mipmap.block01_1;
            secondBlockRes=R.mipmap.block02_1;
            thirdBlockRes =R.mipmap.block03_1;
            fourthBlockRes=R.mipmap.block04_1;
            fifthBlockRes =R.mipmap.block05_1;
        }else {
            firstBlockRes =R.mipmap.block01_2;
            secondBlockRes=R.mipmap.block02_2;
            thirdBlockRes =R.mipmap.block03_2;
            fourthBlockRes=R.mipmap.block04_2;
            fifthBlockRes =R.mipmap.block05_2;
        }
    }


    /**
     * 测量子元素，未指定精确尺寸时按子元素计算自身大小
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width = 0;
        int height = 0;
        //获取子元素
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        // Child 1 and the child at totalGroup * perGroupNumber + 1 must both exist, or getChildAt
        // returns null here.
        int dot_width = getChildAt(1).getMeasuredHeight();
        int one_unit_height = (int) (dot_width * scaleRatio);
        int child_max_height = Math.max(getChildAt(totalGroup * perGroupNumber + 1).getMeasuredHeight(), getChildAt(totalGroup * perGroupNumber + 1).getMeasuredWidth());

        // Half the size is the scaled block height plus the larger side of that indexed child,
        // then doubled: a child 1 height of 100 gives 40, and with a 60 px child the result is (40
        // + 60) * 2 = 200 px per side unless the spec is EXACTLY.
        width = one_unit_height + child_max_height;
        height = one_unit_height + child_max_height;

        width = width * 2;
        height = height * 2;

        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return super.generateLayoutParams(p);
    }

    @Override
    protected void onLayout(boolean b, int i, int i1, int i2, int i3) {
        // Positions are recomputed only when the bounds change, so block images and animations are
        // also reapplied only then.
        if (b) {
            layoutCenterChild();
            float pointX = getMeasuredWidth() / 2;
            float originX = getMeasuredWidth() / 2;
            float originY = getMeasuredHeight() / 2;


            int n = getChildCount();

            // index counts from child 1, so index % perGroupNumber is the slot inside a group;
            // perGroupNumber must be positive or the modulo throws ArithmeticException.
            for (int index = 0; index < n - 1; index++) {
                if (getChildAt(index + 1) instanceof ImageView) {
                    ImageView dotView = (ImageView) getChildAt(index + 1);

                    // ImageViews in the first group keep whatever image they already have; later
                    // groups get the block image for their slot and replay the scale animation.
                    if (index>perGroupNumber-1){
                        switch (index%perGroupNumber){
                            case 1:
                                dotView.setImageResource(secondBlockRes);
                                break;
                            case 2:
                                dotView.setImageResource(thirdBlockRes);
                                break;
                            case 3:
                                dotView.setImageResource(fourthBlockRes);
                                break;
                            case 4:
                                dotView.setImageResource(fifthBlockRes);
                                break;
                            default:
                                dotView.setImageResource(firstBlockRes);
                                break;
                        }
                        playScaleAnimation(dotView);
                    }


                    // Computed in int before widening, so the angle is truncated: with
                    // perGroupNumber 5 and index 7, slot 2 gives 720 / 5 = 144 degrees.
                    float angle = 360 * (index % perGroupNumber) / perGroupNumber;
                    Matrix matrix = new Matrix();
                    dotView.setScaleType(ImageView.ScaleType.MATRIX);

                    // Rotates about the bottom center of the view's measured box, then scales and
                    // translates so that point lands on the parent center: the pivot (w/2, h)
                    // becomes (0.2w, 0.4h) after scaling, and adding ((W - 0.4w)/2, H/2 - 0.4h)
                    // gives (W/2, H/2).
                    matrix.postRotate(angle, dotView.getMeasuredWidth() / 2, dotView.getMeasuredHeight());
                    matrix.postScale(scaleRatio, scaleRatio);

                    float is_left_x = (getMeasuredWidth() - dotView.getMeasuredWidth() * scaleRatio) / 2;
                    float is_left_y = getMeasuredHeight() / 2 - dotView.getMeasuredHeight() * scaleRatio;
                    matrix.postTranslate(is_left_x, is_left_y);
                    dotView.setImageMatrix(matrix);
                    // The block spans the whole parent, so the image matrix rather than the layout
                    // bounds sets where it is drawn, and the scale animation's default pivot is
                    // the parent center.
                    dotView.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());

                } else if (getChildAt(index + 1) instanceof LinearLayout) {
                    LinearLayout view = (LinearLayout) getChildAt(index + 1);
                    // The start point is the parent's top center shifted down by half the child's
                    // height. Rotating it by the slot angle about the parent center moves it
                    // clockwise on screen: with perGroupNumber 4 the slots fall at top, right,
                    // bottom and left.
                    float angle = (float) ((index % perGroupNumber) * 2 * Math.PI / perGroupNumber);
                    float pointY = view.getMeasuredHeight() / 2;

                    // pointX equals originX, so the terms with pointX - originX vanish and the
                    // radius is originY minus half the child's height.
                    int x = Double.valueOf(((pointX - originX) * Math.cos(angle) - (pointY - originY) * Math.sin(angle) + originX)).intValue();
                    int y = Double.valueOf(((pointY - originY) * Math.cos(angle) + (pointX - originX) * Math.sin(angle) + originY)).intValue();
                    // Centers the child on the rotated point using its measured size.
                    view.layout(x - view.getMeasuredWidth() / 2, y - view.getMeasuredHeight() / 2, x + view.getMeasuredWidth() / 2, y + view.getMeasuredHeight() / 2);
                }
            }
        }
    }

    /**
     * Grows the view from zero to full size over 1500 ms with a bounce; each call starts a new
     * animator set.
     */
    public void playScaleAnimation(View view) {
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 0, 1);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 0, 1);
            AnimatorSet set = new AnimatorSet();
            set.playTogether(scaleX, scaleY);
            set.setDuration(1500);
            set.setInterpolator(new BounceInterpolator());
            set.start();
    }
    /**
     * center child 居中放置
     */
    private void layoutCenterChild() {
        // Child 0 is centered using its measured size and is the only child not placed by the loop
        // in onLayout.
        View child = getChildAt(0);
        int left = (getMeasuredWidth() - child.getMeasuredWidth()) / 2;
        int top = (getMeasuredHeight() - child.getMeasuredHeight()) / 2;
        int right = left + child.getMeasuredWidth();
        int bottom = top + child.getMeasuredHeight();
        child.layout(left, top, right, bottom);
    }
}
