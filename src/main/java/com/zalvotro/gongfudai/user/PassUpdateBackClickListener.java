/*
 * Click handler for the password screen's back button that calls close on its
 * UserPassUpdateActivity, which finishes it.
 */
package com.zalvotro.gongfudai.user;

import android.view.View;

class PassUpdateBackClickListener implements View.OnClickListener {
    final UserPassUpdateActivity activity;

    PassUpdateBackClickListener(UserPassUpdateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.close();
    }
}
