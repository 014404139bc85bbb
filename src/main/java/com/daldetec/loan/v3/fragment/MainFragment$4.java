package com.daldetec.loan.v3.fragment;

import com.daldetec.loan.listenter.SystemProcessListenter;

import org.json.JSONException;
import org.json.JSONObject;

class MainFragment$4 implements SystemProcessListenter {
    final MainFragment fragment;

    MainFragment$4(MainFragment mainfragment) {
        fragment = mainfragment;
    }

    public void divisionSystemProcess(int state, String s) {
        try {
            JSONObject jsonObj = new JSONObject(s);
            if (state == 0) {
                // Only state 0 reads the flags. If one key is missing, the JSONException is
                // swallowed: flags read before it stay assigned, but nothing is cached.
                JSONObject object = jsonObj.getJSONObject("Content");
                fragment.hasIdValue = object.getInt("HasIdValue");
                fragment.hasMarriageValue = object.getInt("HasMarriageValue");
                fragment.hasCityValue = object.getInt("HasCityValue");
                fragment.cacheUtils.setCache("hasCity", fragment.hasCityValue);
                fragment.cacheUtils.setCache("hasMarriage", fragment.hasMarriageValue);
                fragment.cacheUtils.setCache("hasId", fragment.hasIdValue);
            }
        } catch (JSONException jsonexception) {
        }
    }
}
