/*
 * Click handler that calls openPassUpdate on the UserSettingActivity it holds, which opens the
 * password update screen.
 */
package com.zalvotro.gongfudai.user;

import android.view.View;

class PassUpdateClickListener implements View.OnClickListener {
    final UserSettingActivity activity;

    PassUpdateClickListener(UserSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.openPassUpdate();
    }
}
