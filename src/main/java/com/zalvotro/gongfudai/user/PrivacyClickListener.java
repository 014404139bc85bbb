/*
 * Click handler that calls openPrivacy on the UserSettingActivity it holds, which opens the
 * privacy policy page.
 */
package com.zalvotro.gongfudai.user;

import android.view.View;

class PrivacyClickListener implements View.OnClickListener {
    final UserSettingActivity activity;

    PrivacyClickListener(UserSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.openPrivacy();
    }
}
