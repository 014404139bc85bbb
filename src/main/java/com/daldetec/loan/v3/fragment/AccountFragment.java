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
import com.daldetec.loan.utils.CacheUtils;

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
        cacheUtils = new CacheUtils(getActivity());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadManager.show(getActivity());
        ESBHttpUtils.getInstance().httpPost(getActivity(), ESBApis.getApi().ACCOUNT_INFO, new HashMap<String, String>(),
                new AccountFragment$3(this));
    }
}
