/*
 * Click handler that starts a location request by calling startLocation on its UserInfoActivity
 * when tapped.
 */
package com.zalvotro.gongfudai.user;

import android.view.View;

class LocationClickListener implements View.OnClickListener {
    final UserInfoActivity activity;

    LocationClickListener(UserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.startLocation();
    }
}
