/*
 * Click handler that forwards a tap to openDsList on its UserInfoActivity, which lists several Ds
 * accounts.
 */
package com.zalvotro.gongfudai.user;

import android.view.View;

class DsListClickListener implements View.OnClickListener {
    final UserInfoActivity activity;

    DsListClickListener(UserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.openDsList();
    }
}
