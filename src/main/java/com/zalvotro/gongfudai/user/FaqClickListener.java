/*
 * Click handler that calls openFaq on the UserSettingActivity it holds, which opens the FAQ web
 * page.
 */
package com.zalvotro.gongfudai.user;

import android.view.View;

class FaqClickListener implements View.OnClickListener {
    final UserSettingActivity activity;

    FaqClickListener(UserSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.openFaq();
    }
}
