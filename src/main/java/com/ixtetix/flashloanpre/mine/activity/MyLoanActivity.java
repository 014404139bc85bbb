/*
 * Shows the user's loans in four swipeable pages under a row of four tabs, with a sliding
 * underline and a red dot on three of the tabs. Dot state is kept as "0"/"1" strings in a
 * per-package SharedPreferences file. clearRedDot writes "0" to the keys of the opened tab, then
 * refreshRedDots redraws every dot from the file. Tapping a tab (onClick) and swiping
 * (onPageSelected) both end in selectTab, which moves the pager, recolors the labels and clears
 * that tab's dots. onCreate must open the preferences before initData runs, because initData
 * already reads and writes them.
 */
package com.ixtetix.flashloanpre.mine.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtetix.flashloanpre.R;
import com.ixtetix.flashloanpre.mine.adapter.MyPagerAdapter;
import com.ixtetix.flashloanpre.mine.fragment.MyLoanFragment1;
import com.ixtetix.flashloanpre.mine.fragment.MyLoanFragment2;
import com.ixtetix.flashloanpre.mine.fragment.MyLoanFragment3;
import com.ixtetix.flashloanpre.mine.fragment.MyLoanFragment4;
import com.ixtetix.flashloanpre.net.NetConstantParams;

import java.util.ArrayList;

import qiu.niorgai.StatusBarCompat;

public class MyLoanActivity extends FragmentActivity implements View.OnClickListener {
    private TextView tvApplyFor;
    private TextView tvNotAccess;
    private TextView tvRepaymenting;
    private TextView tvAll;
    private RelativeLayout rlTab1;
    private RelativeLayout rlTab2;
    private RelativeLayout rlTab3;
    private RelativeLayout rlTab4;
    private ImageView titleBackIcon;
    /**
     * These are static so other classes can reach the dot views. Each onCreate overwrites them
     * with the newest activity's views, and onDestroy clears them if they are still its own.
     */
    public static ImageView notAccessStatus;
    public static ImageView applyForStatus;
    public static ImageView repaymentStatus;
    private TextView titleText;
    private String tag = "MyLoanActivity";
    private ViewPager viewPager;
    private ArrayList<Fragment> fragments;
    private MyLoanFragment1 fragment1;
    private MyLoanFragment2 fragment2;
    private MyLoanFragment3 fragment3;
    private MyLoanFragment4 fragment4;
    private View pageTabLine;
    /**
     * Stays -1 until the first tab is tapped. Only onClick sets it, and only to 0; clearRedDot(0)
     * reads it to decide whether to run its second clearing pass.
     */
    private int currentTab = -1;
    private Context context;
    private String userId;
    /**
     * Created once in onCreate and reused by every clearRedDot call; each commit() writes the
     * pending puts to the file synchronously.
     */
    private SharedPreferences.Editor prefsEditor;
    private SharedPreferences prefs;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.title_background));
        context = this;
        userId = NetConstantParams.getUid(context);

        // The preferences file depends on the package name, so each build keeps its own user
        // store. Unknown packages share the "com.ixtetix.flashloan" file. SettingActivity uses the
        // same mapping and clears this file on logout, so the two must stay in step.
        switch (getPackageName()){
            case "com.ixtetix.flashloan":
                prefs = getSharedPreferences("ShanDaiUser", Context.MODE_PRIVATE);
                break;
            case "com.ixtetix.flashloanpre":
                prefs = getSharedPreferences("ShanDaiUserPre", Context.MODE_PRIVATE);
                break;
            case "com.ixtetix.flashloanhdk":
                prefs = getSharedPreferences("ShanDaiUserHDK", Context.MODE_PRIVATE);
                break;
            case "com.ixtetix.flashloanljq":
                prefs = getSharedPreferences("ShanDaiUserLJQ", Context.MODE_PRIVATE);
                break;
            default:
                prefs = getSharedPreferences("ShanDaiUser", Context.MODE_PRIVATE);
                break;
        }

        prefsEditor = prefs.edit();
        // Order matters: initViews must run first, because adjustTabLineWidth reads pageTabLine,
        // bindClickListeners needs the tab layouts, and initData touches the dot views and the
        // pager.
        initViews();
        adjustTabLineWidth();
        bindClickListeners();
        initData();
    }

    protected int getLayoutId() {
        return R.layout.activity_my_loan;
    }

    /**
     * Gives the underline one quarter of the screen, one tab's width. Integer division drops the
     * remainder, so a 1080 px and a 1081 px screen both give 270 px. The cast requires the line's
     * parent to be a LinearLayout.
     */
    private void adjustTabLineWidth() {
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) pageTabLine.getLayoutParams();
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        linearParams.width = screenWidth / 4;
        pageTabLine.setLayoutParams(linearParams);
    }

    public void initViews() {
        pageTabLine = findViewById(R.id.page_tab_line);
        titleBackIcon = (ImageView) findViewById(R.id.title_back_iv);
        titleText = (TextView) findViewById(R.id.title_tv);
        notAccessStatus = (ImageView) findViewById(R.id.tv_not_access_status);
        applyForStatus = (ImageView) findViewById(R.id.tv_apply_for_status);
        repaymentStatus = (ImageView) findViewById(R.id.tv_repaymening_status);
        viewPager = (ViewPager) findViewById(R.id.my_loan_viewpager);
        rlTab1 = (RelativeLayout) findViewById(R.id.rl_tab1);
        rlTab2 = (RelativeLayout) findViewById(R.id.rl_tab2);
        rlTab3 = (RelativeLayout) findViewById(R.id.rl_tab3);
        rlTab4 = (RelativeLayout) findViewById(R.id.rl_tab4);
        tvApplyFor = (TextView) findViewById(R.id.tv_apply_for);
        tvNotAccess = (TextView) findViewById(R.id.tv_not_access);
        tvAll = (TextView) findViewById(R.id.tv_all);
        tvRepaymenting = (TextView) findViewById(R.id.tv_repaymening);

        fragment1 = new MyLoanFragment1();
        fragment2 = new MyLoanFragment2();
        fragment3 = new MyLoanFragment3();
        fragment4 = new MyLoanFragment4();
        // List order is page order: indexes 0 to 3 must match the positions used by selectTab and
        // clearRedDot.
        fragments = new ArrayList<>();
        fragments.add(fragment1);
        fragments.add(fragment2);
        fragments.add(fragment3);
        fragments.add(fragment4);
        viewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager(),fragments));

        viewPager.setCurrentItem(0);    //默认第0个fragment
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {    //viewpager滑动时，监听作用在选中的text下方的view
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) pageTabLine.getLayoutParams();
                // The margin follows the drag continuously. For example, with a 270 px line,
                // position 1 and offset 0.5 give 1.5 * 270 = 405 px, halfway between the second
                // and third tab. It relies on the line already being one tab wide.
                linearParams.leftMargin = (int) ((position + positionOffset) * pageTabLine.getWidth());
                pageTabLine.setLayoutParams(linearParams);
            }

            @Override
            public void onPageSelected(int position) {
                // Swipes come through here and not through onClick, so a swipe never changes
                // currentTab.
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }


    public void bindClickListeners() {
        titleBackIcon.setOnClickListener(this);
        rlTab1.setOnClickListener(this);
        rlTab2.setOnClickListener(this);
        rlTab3.setOnClickListener(this);
        rlTab4.setOnClickListener(this);
    }

    public void initData() {
        titleText.setText(getString(R.string.sm_my_loan_str));

        // Values 0 to 3 pick the starting tab. A missing extra gives -1, which matches no case in
        // clearRedDot or in the color switch, so only refreshRedDots runs and no label is
        // highlighted.
        int from = getIntent().getIntExtra("from", -1);
        //清掉红点
        clearRedDot(from);
        //选中当前界面
        selectTab(from);

    }

    /**
     * Maps a tab position to its preference keys. Position 0 resets every dot key, 1 resets the
     * two keys behind applyForStatus, 2 the two behind repaymentStatus, and 3 only
     * not_pass_red_dot; any other value writes nothing. It always ends with refreshRedDots, so the
     * dot views are redrawn from the file even when nothing was written.
     */
    private void clearRedDot(int from) {
        switch (from) {
            case 0:
                //all
                prefsEditor.putString("repay_adopt_pass_la_red_dot", "0");
                prefsEditor.putString("adopt_pass_la_red_dot", "0");
                prefsEditor.putString("repay_adopt", "0");

                applyForStatus.setVisibility(View.GONE);
                repaymentStatus.setVisibility(View.GONE);
                notAccessStatus.setVisibility(View.GONE);

                prefsEditor.putString("applying_red_dot","0");
                prefsEditor.putString("not_pass_red_dot","0");
                prefsEditor.putString("repaymenting_red_dot","0");

                prefsEditor.commit();
                //隐藏红点
                if (currentTab != 0) {
                    applyForStatus.setVisibility(View.GONE);
                    repaymentStatus.setVisibility(View.GONE);
                    notAccessStatus.setVisibility(View.GONE);
                    prefsEditor.putString("applying_red_dot", "0");
                    prefsEditor.putString("not_pass_red_dot", "0");
                    prefsEditor.putString("repaymenting_red_dot", "0");

                    prefsEditor.commit();
                }
                break;
            case 1:
                //apply for
                prefsEditor.putString("adopt_pass_la_red_dot", "0").commit();
                applyForStatus.setVisibility(View.GONE);
                prefsEditor.putString("applying_red_dot", "0");
                prefsEditor.commit();

                break;
            case 2:
                //repaymenting
                prefsEditor.putString("repay_adopt_pass_la_red_dot", "0").commit();
                repaymentStatus.setVisibility(View.GONE);
                prefsEditor.putString("repaymenting_red_dot", "0");
                prefsEditor.commit();

                break;
            case 3:
                notAccessStatus.setVisibility(View.GONE);
                prefsEditor.putString("not_pass_red_dot", "0");
                prefsEditor.commit();
                //not access
                break;
        }

        refreshRedDots();
    }

    /**
     * A dot shows only when one of its keys holds exactly "1"; a missing key reads as "" and
     * counts as off. applyForStatus and repaymentStatus each combine two keys, so clearing only
     * one of them leaves the dot visible while the other is still "1".
     */
    private void refreshRedDots() {
        //判断红点显示
        if(prefs.getString("applying_red_dot","").equals("1") ||
                prefs.getString("adopt_pass_la_red_dot","").equals("1")){
            applyForStatus.setVisibility(View.VISIBLE);
        }else{
            applyForStatus.setVisibility(View.GONE);
        }
        if (prefs.getString("repay_adopt_pass_la_red_dot","").equals("1") ||
                prefs.getString("repaymenting_red_dot","").equals("1")){
            repaymentStatus.setVisibility(View.VISIBLE);
        }else{
            repaymentStatus.setVisibility(View.GONE);
        }
        if (prefs.getString("not_pass_red_dot","").equals("1")){
            notAccessStatus.setVisibility(View.VISIBLE);
        }else{
            notAccessStatus.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        viewPager.setOffscreenPageLimit(0);
        // Redraws the dots on every return to the screen, so flags written to the file while the
        // activity was in the background become visible.
        refreshRedDots();
    }

    @Override
    protected void onDestroy() {
        // Drop the shared dot views only if they still belong to this activity.
        if (notAccessStatus != null && notAccessStatus.getContext() == this) {
            notAccessStatus = null;
        }
        if (applyForStatus != null && applyForStatus.getContext() == this) {
            applyForStatus = null;
        }
        if (repaymentStatus != null && repaymentStatus.getContext() == this) {
            repaymentStatus = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Tabs 2 to 4 clear their dots here and again inside selectTab. The first tab instead sets
        // currentTab to 0 before selectTab, which makes clearRedDot(0) skip its second pass.
        switch (v.getId()) {
            case R.id.rl_tab1:
                currentTab = 0;
                selectTab(0);
                break;
            case R.id.rl_tab2:
                clearRedDot(1);
                selectTab(1);
                break;
            case R.id.rl_tab3:
                clearRedDot(2);
                selectTab(2);
                break;
            case R.id.rl_tab4:
                clearRedDot(3);
                selectTab(3);
                break;
            case R.id.title_back_iv:
                finish();
                break;
        }
    }

    /**
     * All labels are reset before one is colored green, so exactly one label is green for
     * positions 0 to 3. When the page actually changes, the pager's onPageSelected calls this
     * method again with the same position, which repeats the same writes.
     */
    private void selectTab(int position) {
        viewPager.setCurrentItem(position);
        resetTabColors();
        clearRedDot(position);

        switch (position) {
            case 0:
                tvAll.setTextColor(getResources().getColor(R.color.main_green));
                break;
            case 1:
                tvApplyFor.setTextColor(getResources().getColor(R.color.main_green));
                break;
            case 2:
                tvRepaymenting.setTextColor(getResources().getColor(R.color.main_green));
                break;
            case 3:
                tvNotAccess.setTextColor(getResources().getColor(R.color.main_green));
                break;
        }

    }

    private void resetTabColors(){
        tvApplyFor.setTextColor(getResources().getColor(R.color.font_normal_color));
        tvNotAccess.setTextColor(getResources().getColor(R.color.font_normal_color));
        tvAll.setTextColor(getResources().getColor(R.color.font_normal_color));
        tvRepaymenting.setTextColor(getResources().getColor(R.color.font_normal_color));
    }
}
