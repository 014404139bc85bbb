/*
 * Wraps a navigation bar's title, header and buttons found in an activity. It gives chained
 * setters for the title and header color, and a back button that finishes the activity unless its
 * listener is replaced.
 */
package com.galsanex.sdk.ui;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsanex.gfd.tools.ViewUtils;
import com.galsanex.gfd_sdk.R;

/**
 * 描述：自定义导航栏
 */
public class AgentNavBar {
    TextView titleView;
    LinearLayout headerLayout;
    ImageButton backButton;
    ImageButton operationButton;

    Activity activity;

    /**
     * The four views are looked up through ViewUtils from the given activity, and the back action
     * is bound right away, so backButton must resolve to a view here.
     */
    public AgentNavBar(Activity activity) {
        titleView = (TextView) ViewUtils.findViewById(activity, R.id.tv_title);
        headerLayout = (LinearLayout) ViewUtils.findViewById(activity, R.id.llyt_header);
        backButton = (ImageButton) ViewUtils.findViewById(activity, R.id.ibtn_back);
        operationButton = (ImageButton) ViewUtils.findViewById(activity, R.id.ibtn_operation);

        this.activity = activity;
        initBackClick();
    }


    public void initBackClick() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AgentNavBar.this.activity.finish();
            }
        });
    }

    /**
     * A view keeps a single click listener, so this replaces the finish-on-click action set in the
     * constructor; returns this for chaining.
     */
    public AgentNavBar setBackClickListener(View.OnClickListener listener) {
        backButton.setOnClickListener(listener);
        return this;
    }

    public AgentNavBar setTitle(String title) {
        titleView.setText(title);
        return this;
    }


    public AgentNavBar setHeaderBackgroundColor(int color) {
        headerLayout.setBackgroundColor(color);
        return this;
    }

}
