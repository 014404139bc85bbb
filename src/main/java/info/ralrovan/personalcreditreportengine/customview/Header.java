/*
 * Builds a title bar by inflating kc_pcr_header into this RelativeLayout, exposing its left and
 * right images and its mid and right texts. During inflation it takes the background color from
 * the PersonalCreditReportEngine singleton, then applies any text and background attributes given
 * in XML. The public methods change texts, backgrounds and click listeners afterwards.
 */
package info.ralrovan.personalcreditreportengine.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import info.ralrovan.personalcreditreportengine.PersonalCreditReportEngine;
import info.ralrovan.personalcreditreportengine.R;

/**
 * 自定义头部Header
 */
public class Header extends RelativeLayout {

    private ImageView mIvLeft;
    private ImageView mIvRight;
    private TextView mTvMid;
    private TextView mTvRight;
    private RelativeLayout bg;
    public Header(Context context) {
        super(context);
        // No attributes are passed here, so only the engine's custom color is applied.
        inflate(context, null);
    }

    public Header(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, attrs);
    }

    public Header(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, attrs);
    }

    private void inflate(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.kc_pcr_header, this);
        bg = (RelativeLayout) findViewById(R.id.kc_pcr_relativeLayout1);
        mIvLeft = (ImageView) findViewById(R.id.kc_pcr_header_iv_left);
        mIvRight = (ImageView) findViewById(R.id.kc_pcr_header_iv_right);
        mTvMid = (TextView) findViewById(R.id.kc_pcr_header_tv_mid);
        mTvRight = (TextView) findViewById(R.id.kc_pcr_header_tv_right);
        // The color is read once at inflation, so a later setCustomColor call does not recolor an
        // existing header; a non-empty value already passed Color.parseColor in setCustomColor.
        String tmpCustomColor = PersonalCreditReportEngine.getInstance().getCustomColor();
        if (!TextUtils.isEmpty(tmpCustomColor)) {
            bg.setBackgroundColor(Color.parseColor(tmpCustomColor));
        }

        // Each attribute is applied only when present: missing texts come back null and missing
        // resources -1, leaving the layout's defaults in place.
        if (attrs != null) {
            TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.kc_pcr_Header);
            String mid = arr.getString(R.styleable.kc_pcr_Header_kc_pcr_mid_text);
            if (mid != null) {
                mTvMid.setText(mid);
            }
            String right = arr.getString(R.styleable.kc_pcr_Header_kc_pcr_right_text);
            if (right != null) {
                mTvRight.setText(right);
            }
            int leftBg = arr.getResourceId(R.styleable.kc_pcr_Header_kc_pcr_left_background, -1);
            if (-1 != leftBg) {
                mIvLeft.setBackgroundResource(leftBg);
            }

            int rightBg = arr.getResourceId(R.styleable.kc_pcr_Header_kc_pcr_right_background, -1);
            if (-1 != rightBg) {
                mIvRight.setBackgroundResource(rightBg);
            }

            // The TypedArray is recycled after its last read; reading it afterwards is not
            // allowed.
            arr.recycle();
        }
    }

    public void setLeftOnClickListener(OnClickListener l) {
        mIvLeft.setOnClickListener(l);
    }

    public void setRightOnClickListener(OnClickListener l) {
        mIvRight.setOnClickListener(l);
    }

    public void setRightTextOnClickListener(OnClickListener l) {
        mTvRight.setOnClickListener(l);
    }

    public void setRightText(CharSequence s) {
        mTvRight.setText(s);
    }

    public void setRightText(int resId) {
        mTvRight.setText(resId);
    }

    public void setMidText(CharSequence s) {
        mTvMid.setText(s);
    }

    public void setMidText(int resId) {
        mTvMid.setText(resId);
    }

    /**
     * A positive id sets the background; 0 or a negative id hides the image with GONE instead.
     */
    public void setLeftBackgroundResource(int resId) {
        if (resId > 0) {
            mIvLeft.setBackgroundResource(resId);
        } else {
            mIvLeft.setVisibility(GONE);
        }
    }

    /**
     * Same rule as setLeftBackgroundResource, for the right image.
     */
    public void setRightBackgroundResource(int resId) {
        if (resId > 0) {
            mIvRight.setBackgroundResource(resId);
        } else {
            mIvRight.setVisibility(GONE);
        }
    }
}
