/*
 * Click handler that closes the UserInfoActivity it holds by calling its finish method.
 */
package com.zalvotro.gongfudai.user;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    final UserInfoActivity activity;

    BackClickListener(UserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
