package com.daldetec.loan.v3.fragment;

import com.daldetec.loan.common.WithdrawalsNavManager;
import com.daldetec.loan.listenter.SystemProcessListenter;

import org.json.JSONException;
import org.json.JSONObject;

class MainFragment$6 implements SystemProcessListenter {
    final MainFragment fragment;

    MainFragment$6(MainFragment mainfragment) {
        fragment = mainfragment;
    }

    public void divisionSystemProcess(int state, String s) {
        try {
            // Dismissed first, so the loading indicator closes even when parsing fails.
            fragment.loadManager.dismiss();
            JSONObject obj = new JSONObject(s);
            if (state == 0) {
                JSONObject Content = obj.getJSONObject("Content");
                JSONObject object = Content.getJSONObject("Result");
                fragment.isPublish = object.getInt("IsPublish");
                fragment.isNotPublishMsg = object.getString("IsNotPublishMsg");
                fragment.bindStatus = object.getInt("BindStatus");
                fragment.photoStatus = object.getInt("PhotoStatus");
                fragment.faceAuthStatus = object.getInt("FaceAuthStatus");
                // IsPublish -1 gets a generic network toast, and any other value except 1 shows
                // IsNotPublishMsg. Only 1 reaches navigation.
                if (fragment.isPublish == -1) {
                    fragment.appManager.showTaost("网络请求失败，请稍后重试");
                    return;
                }
                if (fragment.isPublish != 1) {
                    fragment.appManager.showTaost(fragment.isNotPublishMsg);
                    return;
                }
                // manuakkyStatus is whatever value the fragment holds at this moment, which
                // MainFragment$8 writes. It is not fetched here.
                WithdrawalsNavManager.getInstance().putData(fragment.bindStatus, fragment.photoStatus,
                        fragment.faceAuthStatus, fragment.manuakkyStatus);
                WithdrawalsNavManager.getInstance().checkActivity(fragment.getActivity());
            } else {
                fragment.appManager.showTaost(obj.getString("ResultMessage"));
            }
        } catch (JSONException jsonexception) {
            fragment.appManager.showTaost("网络请求失败，请稍后重试");
        }
    }
}
