/*
 * Drives the loan tab. Each resume posts two ESB requests: one for the user's profile flags and
 * one for the manual review status. The withdraw button posts a withdrawal check. Each request has
 * its own static listener, which writes the results into the fragment's fields and caches some of
 * them. The withdraw check joins its three fresh statuses with the manual status saved earlier by
 * ManualStatusListener and passes all four to WithdrawalsNavManager, which opens the next dialog.
 * A tap made before the manual status reply arrives therefore uses the previous value, which is 0
 * in a fresh fragment.
 */
package com.daldetec.loan.v3.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daldetec.loan.ESB.ESBApis;
import com.daldetec.loan.ESB.ESBHttpUtils;
import com.daldetec.loan.R;
import com.daldetec.loan.common.AppManager;
import com.daldetec.loan.common.LoadManager;
import com.daldetec.loan.common.WithdrawalsNavManager;
import com.daldetec.loan.listenter.SystemProcessListenter;
import com.daldetec.loan.utils.CacheUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * 借款页：进入时取用户资料标记和人工审核状态，点"立即提现"检查能否提现并进入下一步。
 */
public class MainFragment extends Fragment implements View.OnClickListener {
    /**
     * Written only by UserFlagsListener and copied into the cache under hasId, hasMarriage and
     * hasCity.
     */
    int hasIdValue, hasMarriageValue, hasCityValue;
    /**
     * Written by the listeners: isPublish and the next three by WithdrawCheckListener, and
     * manuakkyStatus by ManualStatusListener. All start at 0.
     */
    int isPublish, bindStatus, photoStatus, faceAuthStatus, manuakkyStatus;
    String isNotPublishMsg;
    CacheUtils cacheUtils;
    LoadManager loadManager;
    AppManager appManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ppd_fragment_main, container, false);
        view.findViewById(R.id.ppd_withdraw_btn).setOnClickListener(this);
        // The listeners below dereference these helpers, so every request depends on the view
        // having been created first.
        cacheUtils = new CacheUtils(getActivity());
        loadManager = LoadManager.getInstance();
        appManager = new AppManager(getActivity());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    /** 资料标记和人工审核状态；提现检查要用到后者，所以每次回到此页都取 */
    public void refresh() {
        // The flags request opens no loading dialog. Only the manual status request does, and
        // ManualStatusListener closes it.
        ESBHttpUtils.getInstance().httpPost(getActivity(), ESBApis.getApi().USER_FLAGS, new HashMap<String, String>(),
                new UserFlagsListener(this));
        // show dismisses any dialog already open. So if a withdraw check is still loading, its
        // dialog is replaced by this one, and whichever response comes first closes the one dialog
        // still tracked.
        loadManager.show(getActivity());
        ESBHttpUtils.getInstance().httpPost(getActivity(), ESBApis.getApi().MANUAL_STATUS, new HashMap<String, String>(),
                new ManualStatusListener(this));
    }

    @Override
    public void onClick(View v) {
        // Each tap sends a new check even while an earlier one is pending, and show replaces the
        // dialog already open.
        loadManager.show(getActivity());
        ESBHttpUtils.getInstance().httpPost(getActivity(), ESBApis.getApi().WITHDRAW_CHECK, new HashMap<String, String>(),
                new WithdrawCheckListener(this));
    }

    static class UserFlagsListener implements SystemProcessListenter {
        final MainFragment fragment;

        UserFlagsListener(MainFragment mainfragment) {
            fragment = mainfragment;
        }

        /**
         * Unlike the other listeners, this one ignores any state other than 0 without showing
         * anything.
         */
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

    static class WithdrawCheckListener implements SystemProcessListenter {
        final MainFragment fragment;

        WithdrawCheckListener(MainFragment mainfragment) {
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
                    // The fields are assigned one by one. If a later key such as FaceAuthStatus is
                    // missing, the earlier fields keep their new values, and the catch shows the
                    // generic network toast.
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
                    // ManualStatusListener writes. It is not fetched here.
                    WithdrawalsNavManager.getInstance().putData(fragment.bindStatus, fragment.photoStatus,
                            fragment.faceAuthStatus, fragment.manuakkyStatus);
                    WithdrawalsNavManager.getInstance().checkActivity(fragment.getActivity());
                } else {
                    // A state other than 0 shows ResultMessage. If that key is missing, getString
                    // throws and the catch shows the generic network message instead.
                    fragment.appManager.showTaost(obj.getString("ResultMessage"));
                }
            } catch (JSONException jsonexception) {
                fragment.appManager.showTaost("网络请求失败，请稍后重试");
            }
        }
    }

    static class ManualStatusListener implements SystemProcessListenter {
        final MainFragment fragment;

        ManualStatusListener(MainFragment mainfragment) {
            fragment = mainfragment;
        }

        public void divisionSystemProcess(int state, String s) {
            // The dialog is closed before the body is parsed or the state is checked. So it closes
            // on success, on a server error and on a network failure alike.
            fragment.loadManager.dismiss();
            try {
                JSONObject obj = new JSONObject(s);
                if (state == 0) {
                    // Here "Content" is read as a plain int, not as an object. WithdrawCheckListener later
                    // passes this value to WithdrawalsNavManager.
                    fragment.manuakkyStatus = obj.getInt("Content");
                    // The value is cached under manuakky only when Content parses as an int. For
                    // example, Content 1 gives manuakkyStatus 1, which WithdrawalsNavManager
                    // treats as done.
                    fragment.cacheUtils.setCache("manuakky", fragment.manuakkyStatus);
                } else {
                    fragment.appManager.showTaost(obj.getString("ResultMessage"));
                }
            } catch (JSONException jsonexception) {
            }
        }
    }
}
