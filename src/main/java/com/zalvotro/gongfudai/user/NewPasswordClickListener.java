/*
 * Click handler that calls openNewPassword on its UserPassUpdateActivity, which launches the
 * new-password screen for a result.
 */
package com.zalvotro.gongfudai.user;

import android.view.View;

class NewPasswordClickListener implements View.OnClickListener {
    final UserPassUpdateActivity activity;

    NewPasswordClickListener(UserPassUpdateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.openNewPassword();
    }
}
