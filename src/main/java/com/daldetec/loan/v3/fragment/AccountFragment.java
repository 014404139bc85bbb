/*
 * Shows the user's name and phone number on the account tab, fetching them from the ESB again each
 * time the fragment resumes. onResume opens the shared loading dialog and posts the request. The
 * static listener closes the dialog and, on success, caches both values under the keys name and
 * mobile and fills the two labels. The listener reaches the views and helpers through its fragment
 * field, so onCreateView must have run before a response arrives.
 */
package com.daldetec.loan.v3.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daldetec.loan.ESB.ESBApis;
import com.daldetec.loan.ESB.ESBHttpUtils;
import com.daldetec.loan.R;
import com.daldetec.loan.common.LoadManager;
import com.daldetec.loan.listenter.SystemProcessListenter;
import com.daldetec.loan.utils.CacheUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * 账户页：姓名和手机号。
 */
public class AccountFragment extends Fragment {
    LoadManager loadManager;
    CacheUtils cacheUtils;
    TextView nameText, mobileText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ppd_fragment_account, container, false);
        nameText = (TextView) view.findViewById(R.id.ppd_name_tv);
        mobileText = (TextView) view.findViewById(R.id.ppd_mobile_tv);
        loadManager = LoadManager.getInstance();
        // Created here because getActivity is only available once the fragment is attached, which
        // is true by the time onCreateView runs.
        cacheUtils = new CacheUtils(getActivity());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadManager.show(getActivity());
        // Each resume sends a new request, so returning to this tab refreshes the labels.
        ESBHttpUtils.getInstance().httpPost(getActivity(), ESBApis.getApi().ACCOUNT_INFO, new HashMap<String, String>(),
                new AccountInfoListener(this));
    }

    /**
     * The listener keeps the fragment reachable through its field until the response arrives. It
     * touches the fragment's views without checking whether they still exist.
     */
    static class AccountInfoListener implements SystemProcessListenter {
        final AccountFragment fragment;

        AccountInfoListener(AccountFragment accountfragment) {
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
                    // The name follows "Hi," with no space in between, so a RealName of X is shown
                    // as Hi,X.
                    fragment.nameText.setText((new StringBuilder("Hi,")).append(name).toString());
                    fragment.mobileText.setText(phone);
                }
            } catch (JSONException jsonexception) {
            }
        }
    }
}
