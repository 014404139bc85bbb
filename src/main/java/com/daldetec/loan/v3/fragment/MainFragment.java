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
import com.daldetec.loan.utils.CacheUtils;

import java.util.HashMap;

/**
 * 借款页：进入时取用户资料标记和人工审核状态，点"立即提现"检查能否提现并进入下一步。
 */
public class MainFragment extends Fragment implements View.OnClickListener {
    int hasIdValue, hasMarriageValue, hasCityValue;
    int isPublish, bindStatus, photoStatus, faceAuthStatus, manuakkyStatus;
    String isNotPublishMsg;
    CacheUtils cacheUtils;
    LoadManager loadManager;
    AppManager appManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ppd_fragment_main, container, false);
        view.findViewById(R.id.ppd_withdraw_btn).setOnClickListener(this);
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
        ESBHttpUtils.getInstance().httpPost(getActivity(), ESBApis.getApi().USER_FLAGS, new HashMap<String, String>(),
                new MainFragment$4(this));
        loadManager.show(getActivity());
        ESBHttpUtils.getInstance().httpPost(getActivity(), ESBApis.getApi().MANUAL_STATUS, new HashMap<String, String>(),
                new MainFragment$8(this));
    }

    @Override
    public void onClick(View v) {
        loadManager.show(getActivity());
        ESBHttpUtils.getInstance().httpPost(getActivity(), ESBApis.getApi().WITHDRAW_CHECK, new HashMap<String, String>(),
                new MainFragment$6(this));
    }
}
