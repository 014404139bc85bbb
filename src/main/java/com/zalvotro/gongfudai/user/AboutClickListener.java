/*
 * Click handler that opens the about screen by calling openAbout on the UserSettingActivity it was
 * given.
 */
package com.zalvotro.gongfudai.user;

import android.view.View;

class AboutClickListener implements View.OnClickListener {
    final UserSettingActivity activity;

    AboutClickListener(UserSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.openAbout();
    }
}
