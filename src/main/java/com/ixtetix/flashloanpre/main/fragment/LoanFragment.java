/*
 * Runs the loan screen: a title bar over a ViewPager that shows one page (the match list) or three
 * pages (match, recommend, other). The count depends on whether the stored user id and the
 * matching flag are both something other than "0". loadData builds the three child fragments,
 * picks preference files by package name and wires the pager; onResume and onHiddenChanged repeat
 * the one-or-three decision whenever the fragment becomes visible. Tab clicks and page swipes both
 * end in selectTab, which recolours the labels and hands the cached institution string to the
 * chosen page. The sort icon opens a popup of four options, and a choice is stored in the static
 * sortIndex and passed to applySort, which asks every page that is not hidden to reload with that
 * sort key.
 */
package com.ixtetix.flashloanpre.main.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtetix.flashloanpre.R;
import com.ixtetix.flashloanpre.base.BaseFragment;
import com.ixtetix.flashloanpre.main.activity.LoginActivity;
import com.ixtetix.flashloanpre.main.activity.MatchInfoNewActivity;
import com.ixtetix.flashloanpre.main.adapter.LoanFragOrderAdapter;
import com.ixtetix.flashloanpre.main.bean.Institution;
import com.ixtetix.flashloanpre.mine.adapter.MyPagerAdapter;
import com.ixtetix.flashloanpre.net.NetConstantParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LoanFragment extends BaseFragment implements View.OnClickListener {

    private static final String logTag = LoanFragment.class.getSimpleName();
    private RelativeLayout tabLayout;
    private TextView titleText;
    private ImageView backImage, rightImage, matchInfoImage;
    private RelativeLayout matchLayout, recommendLayout, otherLayout;
    private ImageView loanTabLine;
    private ImageView matchTabLine, recommendTabLine, otherTabLine;
    private TextView tvMatch, tvRecommend, tvOther;

    private MatchLoanFragment matchFragment;
    private RecommendLoanFragment recommendFragment;
    private OtherLoanFragment otherFragment;
    private ViewPager viewPager;
    private MyPagerAdapter pagerAdapter;
    private ArrayList<Fragment> fragments;
    private Context context;
    private SharedPreferences cachePrefs;
    private SharedPreferences userPrefs;
    private LinearLayout parentLayout;
    private PopupWindow orderPopup;
    /**
     * Only declared here; the lists themselves come from the child fragments, which are fed in
     * selectTab and applySort.
     */
    private List<Institution> institutions = new ArrayList<>();
    private HashMap<String, String> extraParams = new HashMap<>();
    /**
     * Index into sortOptions of the last sort picked, or -1 before any pick. Being static, it is
     * shared by all instances and survives this fragment being rebuilt, so a reopened popup still
     * marks the previous choice.
     */
    public static int sortIndex = -1;
    /**
     * Popup labels; the position of each label is the index that applySort switches on (0 default,
     * 1 cost low to high, 2 amount high to low, 3 term high to low).
     */
    private String[] sortOptions = {"默认排序", "费用由低到高", "额度由高到低", "期限由高到低"};

    private ListView orderListView;
    private LinearLayout orderOutsideLayout;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view field is bound here, so loadData, initViews and the lifecycle callbacks that
        // use them must run only after this method.
        View view = inflater.inflate(R.layout.fragment_loan, container, false);
        tabLayout = (RelativeLayout) view.findViewById(R.id.rl_tab);
        backImage = (ImageView) view.findViewById(R.id.title_back_iv);
        matchInfoImage = (ImageView) view.findViewById(R.id.iv_match_info);
        rightImage = (ImageView) view.findViewById(R.id.title_right_iv);
        titleText = (TextView) view.findViewById(R.id.title_tv);
        matchLayout = (RelativeLayout) view.findViewById(R.id.rl_match);
        recommendLayout = (RelativeLayout) view.findViewById(R.id.rl_recommend);
        otherLayout = (RelativeLayout) view.findViewById(R.id.rl_other);
        tvMatch = (TextView) view.findViewById(R.id.tv_match);
        tvRecommend = (TextView) view.findViewById(R.id.tv_recommend);
        tvOther = (TextView) view.findViewById(R.id.tv_other);
        viewPager = (ViewPager) view.findViewById(R.id.loan_viewpager);
        loanTabLine = (ImageView) view.findViewById(R.id.loan_tab_line);
        matchTabLine = (ImageView) view.findViewById(R.id.match_tab_line);
        recommendTabLine = (ImageView) view.findViewById(R.id.recommend_tab_line);
        otherTabLine = (ImageView) view.findViewById(R.id.other_tab_line);
        parentLayout = (LinearLayout) view.findViewById(R.id.ll_parent);

        //默认选中第一个标签
        matchTabLine.setVisibility(View.VISIBLE);
        return view;
    }

    /**
     * 设置Tab子线宽度
     */
    private void updateTabLineWidth() {
        // The sliding cursor spans one of three equal tab slots, so it only makes sense in the
        // three-page layout, which is the only place it is called from.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) loanTabLine.getLayoutParams();
        // Worked example: on a 1080-pixel-wide screen the cursor becomes 360 pixels wide.
        layoutParams.width = getResources().getDisplayMetrics().widthPixels / 3;
        loanTabLine.setLayoutParams(layoutParams);
    }

    /**
     * Needs context from onAttach and the views from createView; it creates fragments and
     * pagerAdapter, which onResume and onHiddenChanged later dereference.
     */
    @Override
    public void loadData() {
        // The three child fragments are created once and reused; later visibility changes only
        // decide how many of them go into the pager list.
        matchFragment = new MatchLoanFragment();
        recommendFragment = new RecommendLoanFragment();
        otherFragment = new OtherLoanFragment();
        fragments = new ArrayList<>();

        titleText.setText("借款");
        backImage.setVisibility(View.GONE);
        rightImage.setVisibility(View.VISIBLE);
        matchInfoImage.setVisibility(View.VISIBLE);
        rightImage.setImageResource(R.mipmap.icon_loan_sort);

        Log.e("initData", "p:" + sortIndex);

        //判断用户有没有登录、是否审核
        if (NetConstantParams.getUid(getActivity()).equals("0") || NetConstantParams.getMatchingXd(getActivity()).equals("0")) {
            // Not logged in or not matched: the tab strip and cursor are hidden and only the match
            // page is paged.
            tabLayout.setVisibility(View.GONE);
            loanTabLine.setVisibility(View.GONE);
            fragments.add(matchFragment);
        } else {
            // Logged in and matched: all three pages are shown and the cursor is sized to a third
            // of the screen.
            tabLayout.setVisibility(View.VISIBLE);
            loanTabLine.setVisibility(View.VISIBLE);
            fragments.add(matchFragment);
            fragments.add(recommendFragment);
            fragments.add(otherFragment);
            updateTabLineWidth();
        }

        // each app variant keeps its own preference files
        switch (context.getPackageName()) {
            case "com.ixtetix.flashloan":
                cachePrefs = context.getSharedPreferences("ShanDaiCache", Context.MODE_PRIVATE);
                userPrefs = context.getSharedPreferences("ShanDaiUser", Context.MODE_PRIVATE);
                break;
            case "com.ixtetix.flashloanpre":
                cachePrefs = context.getSharedPreferences("ShanDaiCachePre", Context.MODE_PRIVATE);
                userPrefs = context.getSharedPreferences("ShanDaiUserPre", Context.MODE_PRIVATE);
                break;

            case "com.ixtetix.flashloanhdk":
                cachePrefs = context.getSharedPreferences("ShanDaiCacheHDK", Context.MODE_PRIVATE);
                userPrefs = context.getSharedPreferences("ShanDaiUserHDK", Context.MODE_PRIVATE);
                break;

            case "com.ixtetix.flashloanljq":
                cachePrefs = context.getSharedPreferences("ShanDaiCacheLJQ", Context.MODE_PRIVATE);
                userPrefs = context.getSharedPreferences("ShanDaiUserLJQ", Context.MODE_PRIVATE);
                break;
            default:
                cachePrefs = context.getSharedPreferences("ShanDaiCache", Context.MODE_PRIVATE);
                userPrefs = context.getSharedPreferences("ShanDaiUser", Context.MODE_PRIVATE);
                break;
        }

        // The adapter is built over the fragments list itself, which is why onResume and
        // onHiddenChanged refill that same list in place instead of assigning a new one.
        pagerAdapter = new MyPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                //获取滑条的LayoutParams
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) loanTabLine.getLayoutParams();
                // The cursor's left margin follows the swipe in whole cursor widths: with a
                // 360-pixel cursor, position 1 and offset 0.5 give 1.5 × 360 = 540 pixels.
                layoutParams.leftMargin = (int) ((position + positionOffset) * loanTabLine.getWidth());
                loanTabLine.setLayoutParams(layoutParams);
            }

            @Override
            public void onPageSelected(int position) {
                // Swipes and tab clicks share one path, so the label colour and the data pushed to
                // the page stay the same however the page was reached.
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 切换Tab
     *
     * @param position
     */
    private void selectTab(int position) {
        // Moves the pager when the call comes from a tab click; when it comes from onPageSelected
        // the pager is already on this page.
        viewPager.setCurrentItem(position);
        //恢复所有的tab为灰色字体
        resetTabColors();

        // Reads the cached institution data from the variant's cache file; an empty string is
        // passed on when nothing has been cached.
        String insString = cachePrefs.getString("Institution", "");

        // Each case colours one label and hands the cached string to that page; a position outside
        // 0 to 2 leaves every label grey and pushes no data.
        switch (position) {
            case 0:
                tvMatch.setTextColor(getResources().getColor(R.color.loan_tab_sel_text));
                // The match page takes the string through showInstitutions, while the other two
                // pages use parseInstitutions.
                matchFragment.showInstitutions(insString);
                break;
            case 1:
                tvRecommend.setTextColor(getResources().getColor(R.color.loan_tab_sel_text));
                recommendFragment.parseInstitutions(insString);
                break;
            case 2:
                tvOther.setTextColor(getResources().getColor(R.color.loan_tab_sel_text));
                otherFragment.parseInstitutions(insString);
                break;
        }
    }

    /**
     * 恢复所有的tab为灰色字体
     */
    private void resetTabColors() {
        // Greys all three labels and hides all three per-tab lines, so selectTab only has to
        // highlight the one chosen label.
        tvMatch.setTextColor(getResources().getColor(R.color.loan_tab_no_sel_text));
        tvRecommend.setTextColor(getResources().getColor(R.color.loan_tab_no_sel_text));
        tvOther.setTextColor(getResources().getColor(R.color.loan_tab_no_sel_text));

        //隐藏所有的tab的光标
        matchTabLine.setVisibility(View.GONE);
        recommendTabLine.setVisibility(View.GONE);
        otherTabLine.setVisibility(View.GONE);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for preference lookups, analytics events and the intents built in onClick, none of
        // which run before attach.
        context = activity;
    }

    @Override
    public void initViews() {
        // Only the sort icon, the fill-in-info icon and the three tab areas get clicks; onClick
        // routes them by view id.
        rightImage.setOnClickListener(this);
        matchInfoImage.setOnClickListener(this);
        matchLayout.setOnClickListener(this);
        recommendLayout.setOnClickListener(this);
        otherLayout.setOnClickListener(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.e("aaaaaaaaa", hidden + "");
        // Redoes the login and matching check each time the fragment is shown again, so the
        // one-or-three page layout follows the latest stored user state.
        if (!hidden) {
            Log.e("onHiddenChanged", "p:" + sortIndex);

            //判断用户有没有登录、是否审核
            if (NetConstantParams.getUid(getActivity()).equals("0") || NetConstantParams.getMatchingXd(getActivity()).equals("0")) {
                tabLayout.setVisibility(View.GONE);
                loanTabLine.setVisibility(View.GONE);
                // Cleared first so that switching between layouts replaces the pages rather than
                // appending to them.
                fragments.clear();
                fragments.add(matchFragment);
            } else {
                tabLayout.setVisibility(View.VISIBLE);
                loanTabLine.setVisibility(View.VISIBLE);
                fragments.clear();
                fragments.add(matchFragment);
                fragments.add(recommendFragment);
                fragments.add(otherFragment);
                updateTabLineWidth();
            }

            // Tells the adapter that the page count may have gone from 1 to 3 or back.
            pagerAdapter.notifyDataSetChanged();
            // Keeps every current page alive off screen: a limit of 1 with the single page, 3 with
            // three pages.
            viewPager.setOffscreenPageLimit(fragments.size());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Skipped while hidden, because onHiddenChanged makes the same refresh when the fragment
        // is shown.
        if (!isHidden()) {
            Log.e("onResume", "p:" + sortIndex);
            //判断用户有没有登录、是否审核
            if (NetConstantParams.getUid(getActivity()).equals("0") || NetConstantParams.getMatchingXd(getActivity()).equals("0")) {
                tabLayout.setVisibility(View.GONE);
                loanTabLine.setVisibility(View.GONE);
                fragments.clear();
                fragments.add(matchFragment);
            } else {
                tabLayout.setVisibility(View.VISIBLE);
                loanTabLine.setVisibility(View.VISIBLE);
                fragments.clear();
                fragments.add(matchFragment);
                fragments.add(recommendFragment);
                fragments.add(otherFragment);
                updateTabLineWidth();
            }

            pagerAdapter.notifyDataSetChanged();
            viewPager.setOffscreenPageLimit(fragments.size());
        }
    }

    /**
     * Tab areas map to pages 0, 1 and 2, the right title icon opens the sort popup, and the
     * match-info icon leads to login or the info form.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_match:
                selectTab(0);
                break;

            case R.id.rl_recommend:
                selectTab(1);
                break;

            case R.id.rl_other:
                selectTab(2);
                break;
            case R.id.title_right_iv:
                showOrderWindow();
                break;
            //填写资料
            case R.id.iv_match_info:
                MobclickAgent.onEvent(context, "10023");
                // A uid of "0" means no logged-in user, so login is started with request code 101
                // instead of the info form; both intents carry isback set to true.
                if (NetConstantParams.getUid(context).equals("0")) {
                    Intent intent = new Intent(context, LoginActivity.class);
                    intent.putExtra("isback", true);
                    startActivityForResult(intent, 101);
                } else {
                    Intent intent = new Intent(context, MatchInfoNewActivity.class);
                    intent.putExtra("isback", true);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Builds a fresh full-screen popup on each call, so the adapter and the list listeners are
     * always bound to the popup being shown.
     */
    private void showOrderWindow() {
        View view = getActivity().getLayoutInflater().inflate(R.layout.layout_order_window, null);
        orderPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        orderListView = (ListView) view.findViewById(R.id.lv_order);
        orderOutsideLayout = (LinearLayout) view.findViewById(R.id.ll_addpop_outside);
        final LoanFragOrderAdapter adapter = new LoanFragOrderAdapter(context, sortOptions);
        orderListView.setAdapter(adapter);
        // Only options 1 to 3 are marked from the stored index; -1 (no pick yet) and 0 leave the
        // adapter's own initial selection.
        if (sortIndex > 0) {
            adapter.setSelectedIndex(sortIndex);
        }
        orderPopup.setTouchable(true);
        orderPopup.setOutsideTouchable(true);
        orderPopup.setFocusable(true);
        // A background drawable, here over no bitmap, is what lets a PopupWindow close on outside
        // touches and the back key on older Android versions.
        orderPopup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        // Anchored under the activity's title bar rather than a view of this fragment, so that bar
        // must exist in the hosting layout.
        orderPopup.showAsDropDown(getActivity().findViewById(R.id.title_bar));
        // The outer layout fills the space around the list, so a tap outside the options closes
        // the popup without changing the sort.
        orderOutsideLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                orderPopup.dismiss();
            }
        });
        orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The index is saved before the popup closes so the next popup marks this option,
                // then the lists are reloaded in that order.
                sortIndex = i;
                adapter.setSelectedIndex(i);
                orderPopup.dismiss();

                applySort(i);
            }
        });
    }

    /**
     * Reloads the visible loan lists with the chosen sort order.
     *
     * @param index
     */
    private void applySort(int index) {
        // 3 in the logged-in and matched layout, otherwise 1; this decides which child fragments
        // are asked to reload.
        int page = viewPager.getAdapter().getCount();

        // Each case sends a sort key string and five integer arguments; only rate_sort passes 1 as
        // the first integer, every other case passes all zeros.
        switch (index) {
            case 0:

                // In the three-page layout every child that is not hidden reloads; the match page
                // uses requestInstitutions and the other two use fetchInstitutions.
                if (page == 3) {
                    if (!matchFragment.isHidden()) {
                        matchFragment.requestInstitutions("sort", 0, 0, 0, 0, 0);
                    }
                    if (!recommendFragment.isHidden()) {
                        recommendFragment.fetchInstitutions("sort", 0, 0, 0, 0, 0);
                    }
                    if (!otherFragment.isHidden()) {
                        otherFragment.fetchInstitutions("sort", 0, 0, 0, 0, 0);
                    }

                } else {
                    if (!matchFragment.isHidden()) {
                        matchFragment.requestInstitutions("sort", 0, 0, 0, 0, 0);
                    }
                }
                break;
            case 1:
                // Options 1 to 3 each log their own analytics event before reloading; the default
                // order logs none.
                MobclickAgent.onEvent(context, "10020");
                if (page == 3) {
                    if (!matchFragment.isHidden()) {
                        matchFragment.requestInstitutions("rate_sort", 1, 0, 0, 0, 0);
                    }
                    if (!recommendFragment.isHidden()) {
                        recommendFragment.fetchInstitutions("rate_sort", 1, 0, 0, 0, 0);
                    }
                    if (!otherFragment.isHidden()) {
                        otherFragment.fetchInstitutions("rate_sort", 1, 0, 0, 0, 0);
                    }

                } else {
                    if (!matchFragment.isHidden()) {
                        matchFragment.requestInstitutions("rate_sort", 1, 0, 0, 0, 0);
                    }
                }
                break;
            case 2:
                // Same reload pattern as the other options, with the limit_max key.
                MobclickAgent.onEvent(context, "10021");
                if (page == 3) {
                    if (!matchFragment.isHidden()) {
                        matchFragment.requestInstitutions("limit_max", 0, 0, 0, 0, 0);
                    }
                    if (!recommendFragment.isHidden()) {
                        recommendFragment.fetchInstitutions("limit_max", 0, 0, 0, 0, 0);
                    }
                    if (!otherFragment.isHidden()) {
                        otherFragment.fetchInstitutions("limit_max", 0, 0, 0, 0, 0);
                    }

                } else {
                    if (!matchFragment.isHidden()) {
                        matchFragment.requestInstitutions("limit_max", 0, 0, 0, 0, 0);
                    }
                }
                break;
            case 3:
                // Same reload pattern as the other options, with the date_max key.
                MobclickAgent.onEvent(context, "10022");
                if (page == 3) {
                    if (!matchFragment.isHidden()) {
                        matchFragment.requestInstitutions("date_max", 0, 0, 0, 0, 0);
                    }
                    if (!recommendFragment.isHidden()) {
                        recommendFragment.fetchInstitutions("date_max", 0, 0, 0, 0, 0);
                    }
                    if (!otherFragment.isHidden()) {
                        otherFragment.fetchInstitutions("date_max", 0, 0, 0, 0, 0);
                    }

                } else {
                    if (!matchFragment.isHidden()) {
                        matchFragment.requestInstitutions("date_max", 0, 0, 0, 0, 0);
                    }
                }
                break;
        }
    }
}
