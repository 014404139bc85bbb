/*
 * Click handler for the settings screen's back button that finishes the UserSettingActivity it
 * holds.
 */
package com.zalvotro.gongfudai.user;

import android.view.View;

class SettingBackClickListener implements View.OnClickListener {
    final UserSettingActivity activity;

    SettingBackClickListener(UserSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
