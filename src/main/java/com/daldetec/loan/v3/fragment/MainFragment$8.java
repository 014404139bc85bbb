package com.daldetec.loan.v3.fragment;

import com.daldetec.loan.listenter.SystemProcessListenter;

import org.json.JSONException;
import org.json.JSONObject;

class MainFragment$8 implements SystemProcessListenter {
    final MainFragment fragment;

    MainFragment$8(MainFragment mainfragment) {
        fragment = mainfragment;
    }

    public void divisionSystemProcess(int state, String s) {
        fragment.loadManager.dismiss();
        try {
            JSONObject obj = new JSONObject(s);
            if (state == 0) {
                // Here "Content" is read as a plain int, not as an object. MainFragment$6 later
                // passes this value to WithdrawalsNavManager.
                fragment.manuakkyStatus = obj.getInt("Content");
                fragment.cacheUtils.setCache("manuakky", fragment.manuakkyStatus);
            } else {
                fragment.appManager.showTaost(obj.getString("ResultMessage"));
            }
        } catch (JSONException jsonexception) {
        }
    }
}
