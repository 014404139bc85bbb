/*
 * Shows the signed-in phone number and three status red dots on the Me page, and sends each row
 * tap to its screen. createView inflates the layout and keeps the views, and initViews makes this
 * fragment the click listener for all seven rows. refresh re-reads ShanDaiUserPre when data loads,
 * when the fragment resumes and when it becomes visible again. Login state comes from
 * NetConstantParams.getUid, where a uid of "0" means signed out. While signed out, every row
 * except settings opens LoginActivity instead of its own screen.
 */
package com.ixtetix.flashloanpre.main.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtetix.flashloanpre.R;
import com.ixtetix.flashloanpre.base.BaseFragment;
import com.ixtetix.flashloanpre.main.activity.LoginActivity;
import com.ixtetix.flashloanpre.main.activity.MyDataActivity;
import com.ixtetix.flashloanpre.mine.activity.CreditValuesActivity;
import com.ixtetix.flashloanpre.mine.activity.MyLoanActivity;
import com.ixtetix.flashloanpre.mine.activity.SettingActivity;
import com.ixtetix.flashloanpre.net.NetConstantParams;

/**
 * "我的"页：我的借款（全部、申请中、还款中、未通过，带红点）、我的资料、信用分查询、设置。
 * 未登录时除设置外都先去登录。
 */
public class MeFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Public fields, but refresh overwrites their visibility from preferences on every call, so
     * any outside change lasts only until the next refresh.
     */
    public View applyingRedDot;
    public View repaymentRedDot;
    public View notPassRedDot;
    private TextView telText;
    private View rootView;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_me, container, false);
        telText = (TextView) rootView.findViewById(R.id.tv_me_tel);
        applyingRedDot = rootView.findViewById(R.id.iv_applying_red_dot);
        repaymentRedDot = rootView.findViewById(R.id.iv_repayment_red_dot);
        notPassRedDot = rootView.findViewById(R.id.iv_not_pass_red_dot);
        return rootView;
    }

    @Override
    public void initViews() {
        // All these row clicks go to onClick. A row added to the layout must also be listed here,
        // or its taps are ignored.
        int[] rows = {R.id.rl_me_all, R.id.rl_me_applying, R.id.rl_me_repaying, R.id.rl_me_not_pass,
                R.id.rl_me_data, R.id.rl_me_credit, R.id.rl_me_setting};
        for (int row : rows) {
            rootView.findViewById(row).setOnClickListener(this);
        }
    }

    @Override
    public void loadData() {
        refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Show and hide do not call onResume, so refresh also runs here when the fragment becomes
        // visible.
        if (!hidden) {
            refresh();
        }
    }

    /** 手机号和各状态的红点都从用户信息里读 */
    private void refresh() {
        SharedPreferences prefs = getActivity().getSharedPreferences("ShanDaiUserPre", Context.MODE_PRIVATE);
        // When signed out, the placeholder text replaces any stored phone number. When signed in
        // but no tel is stored, the text is empty.
        telText.setText(isLoggedIn() ? prefs.getString("tel", "") : "未登录");
        // A dot is shown when any of its flags is "1". A missing key reads as "0", so dots start
        // hidden.
        applyingRedDot.setVisibility(isOn(prefs, "applying_red_dot") || isOn(prefs, "adopt_pass_la_red_dot") ? View.VISIBLE : View.GONE);
        repaymentRedDot.setVisibility(isOn(prefs, "repaymenting_red_dot") || isOn(prefs, "repay_adopt_pass_la_red_dot") ? View.VISIBLE : View.GONE);
        notPassRedDot.setVisibility(isOn(prefs, "not_pass_red_dot") ? View.VISIBLE : View.GONE);
    }

    private static boolean isOn(SharedPreferences prefs, String key) {
        // Only the exact string "1" turns a flag on. Any other stored string counts as off.
        return "1".equals(prefs.getString(key, "0"));
    }

    private boolean isLoggedIn() {
        // getUid reads an int that defaults to 0, so a user who never signed in counts as signed
        // out.
        return !NetConstantParams.getUid(getActivity()).equals("0");
    }

    @Override
    public void onClick(View v) {
        // Settings is checked before the login test, so it stays reachable while signed out.
        if (v.getId() == R.id.rl_me_setting) {
            startActivity(new Intent(getActivity(), SettingActivity.class));
            return;
        }
        if (!isLoggedIn()) {
            // Returns right after starting login, so the tapped destination is not opened by this
            // tap.
            startActivity(new Intent(getActivity(), LoginActivity.class).putExtra("isback", true));
            return;
        }
        switch (v.getId()) {
            case R.id.rl_me_all:
                // The four loan rows pass from values 0 to 3, in the order all, applying,
                // repaying, not passed.
                openLoans(0);
                break;
            case R.id.rl_me_applying:
                openLoans(1);
                break;
            case R.id.rl_me_repaying:
                openLoans(2);
                break;
            case R.id.rl_me_not_pass:
                openLoans(3);
                break;
            case R.id.rl_me_data:
                startActivity(new Intent(getActivity(), MyDataActivity.class));
                break;
            case R.id.rl_me_credit:
                startActivity(new Intent(getActivity(), CreditValuesActivity.class));
                break;
        }
    }

    private void openLoans(int from) {
        startActivity(new Intent(getActivity(), MyLoanActivity.class).putExtra("from", from));
    }
}
