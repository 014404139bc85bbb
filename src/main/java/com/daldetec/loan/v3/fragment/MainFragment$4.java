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
                // reported: no flag is assigned and nothing is cached.
                JSONObject object = jsonObj.getJSONObject("Content");
                int hasIdValue = object.getInt("HasIdValue");
                int hasMarriageValue = object.getInt("HasMarriageValue");
                int hasCityValue = object.getInt("HasCityValue");
                fragment.hasIdValue = hasIdValue;
                fragment.hasMarriageValue = hasMarriageValue;
                fragment.hasCityValue = hasCityValue;
                fragment.cacheUtils.setCache("hasCity", fragment.hasCityValue);
                fragment.cacheUtils.setCache("hasMarriage", fragment.hasMarriageValue);
                fragment.cacheUtils.setCache("hasId", fragment.hasIdValue);
            }
        } catch (JSONException jsonexception) {
            jsonexception.printStackTrace();
        }
    }
}
