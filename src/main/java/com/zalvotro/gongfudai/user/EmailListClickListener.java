/*
 * Click handler that forwards a tap to openEmailList on its UserInfoActivity, which lists several
 * email addresses.
 */
package com.zalvotro.gongfudai.user;

import android.view.View;

class EmailListClickListener implements View.OnClickListener {
    final UserInfoActivity activity;

    EmailListClickListener(UserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.openEmailList();
    }
}
