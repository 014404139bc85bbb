package com.daldetec.loan.v3.fragment;

import com.daldetec.loan.listenter.SystemProcessListenter;

import org.json.JSONException;
import org.json.JSONObject;

class AccountFragment$3 implements SystemProcessListenter {
    final AccountFragment fragment;

    AccountFragment$3(AccountFragment accountfragment) {
        fragment = accountfragment;
    }

    public void divisionSystemProcess(int state, String s) {
        // The loading indicator is dismissed before parsing, so it closes even if the response is
        // not valid JSON.
        fragment.loadManager.dismiss();
        try {
            JSONObject content = new JSONObject(s);
            // Only state 0 updates the cache and labels; any other state, or a JSON error, leaves
            // them unchanged.
            if (state == 0) {
                String name = content.getString("RealName");
                String phone = content.getString("MobilePhone");
                fragment.cacheUtils.setCacheString("name", name);
                fragment.cacheUtils.setCacheString("mobile", phone);
                fragment.nameText.setText((new StringBuilder("Hi,")).append(name).toString());
                fragment.mobileText.setText(phone);
            }
        } catch (JSONException jsonexception) {
        }
    }
}
