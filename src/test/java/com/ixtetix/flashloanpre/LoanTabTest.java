/*
 * Tests the loan tab of MainActivity: the pager of lender lists, the sort popup, lender pages that
 * lead to the right form, the pay poster dialog, the credit-card web tab and the offline cache.
 * Each test builds MainActivity afresh and waits for the first page's list to have more than one
 * row, because row 0 holds the banner. MainActivity keeps its fragments in static fields, so tests
 * that build a second MainActivity call resetStaticScreens before doing so.
 */
package com.ixtetix.flashloanpre;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixtetix.flashloanpre.main.activity.BaseInforActivity;
import com.ixtetix.flashloanpre.main.activity.BaseInforShouJiDaiActivity;
import com.ixtetix.flashloanpre.main.activity.H5WebActivity;
import com.ixtetix.flashloanpre.main.activity.LoginActivity;
import com.ixtetix.flashloanpre.main.activity.MainActivity;
import com.ixtetix.flashloanpre.main.activity.OneYuanPayActivity;
import com.ixtetix.flashloanpre.main.activity.PartnerDetailsActivity;
import com.ixtetix.flashloanpre.main.fragment.OtherLoanFragment;
import com.ixtetix.flashloanpre.net.NetConstantParams;
import com.ixtetix.flashloanpre.view.convenientbanner.ConvenientBanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoanTabTest extends AppTestBase {

    private MainActivity openMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** the institution list of the pager's first page */
    private ListView firstPageList(MainActivity main) throws Exception {
        // More than one row is awaited because row 0 is the banner header, a ConvenientBanner, so
        // only row 1 onward are lenders.
        final ListView list = (ListView) main.findViewById(R.id.lv_other_institution);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        return list;
    }

    private void logInMatched(String phone) throws Exception {
        logIn(phone);
        int uid = prefs("ShanDaiUserPre").getInt("uid", 0);
        // Matching is set both on the server user and in preferences, because the pager's page
        // count read later depends on it.
        server.loan.users.get(uid).addProperty("matching_xd", 1);
        prefs("ShanDaiUserPre").edit().putInt("matching_xd", 1).commit();
    }

    @Test
    public void aMatchedUserGetsThreePagesAndTheBannerOpensItsPage() throws Exception {
        MainActivity loggedOut = openMain();
        // Logged out, the pager has just one page.
        assertEquals(1, ((ViewPager) loggedOut.findViewById(R.id.loan_viewpager)).getAdapter().getCount());
        firstPageList(loggedOut);

        logInMatched("13800000021");
        // The statics from the logged-out screen must be cleared, or the new MainActivity would
        // reuse them and still show one page.
        resetStaticScreens();
        MainActivity main = openMain();
        assertEquals(3, ((ViewPager) main.findViewById(R.id.loan_viewpager)).getAdapter().getCount());
        click(main, R.id.rl_other);
        OtherLoanFragment other = null;
        // The OtherLoanFragment is looked for among the loan fragment's child fragments after its
        // tab is clicked. If none is found, other stays null and the next line fails.
        for (Fragment f : MainActivity.loanFragment.getChildFragmentManager().getFragments()) {
            if (f instanceof OtherLoanFragment) {
                other = (OtherLoanFragment) f;
            }
        }
        final ListView otherList = (ListView) other.getView().findViewById(R.id.lv_other_institution);
        waitFor(() -> otherList.getAdapter().getCount() > 1);
        final ConvenientBanner banner = (ConvenientBanner) otherList.getChildAt(0);
        final ViewPager bannerPager = (ViewPager) banner.getChildAt(0);
        waitFor(() -> bannerPager.getChildCount() > 0);
        // the banner has a height, so its pictures show above the list
        assertTrue(bannerPager.getHeight() > 0);
        // Clicking the first banner page starts H5WebActivity with the newcomer page's URL and
        // title as extras.
        bannerPager.getChildAt(0).performClick();
        Intent page = nextStarted(main);
        assertEquals(H5WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(NetConstantParams.SERVER + "/h5/newcomer.html", page.getStringExtra("url"));
        assertEquals("新人专享", page.getStringExtra("title"));
    }

    @Test
    public void theSortPopupReordersTheList() throws Exception {
        MainActivity main = openMain();
        ListView list = firstPageList(main);
        click(main, R.id.title_right_iv);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView orders = (ListView) popup.getContentView().findViewById(R.id.lv_order);
        // the four orders show below the title bar
        idleFor(100);
        assertTappable(orders.getChildAt(3));
        // Item 2 of the four sorts sends sort=limit_max in the next loan/index request. After
        // that, row 1 becomes the unmatched product with the highest limit.
        orders.performItemClick(null, 2, 2);
        waitFor(() -> "limit_max".equals(server.loan.lastParams.get("loan/index").get("sort").getAsString()));
        idleFor(500);
        // 积木盒子 has the highest limit of the products that are not matched
        waitFor(() -> "积木盒子".equals(((TextView) list.getChildAt(1).findViewById(R.id.institution_name_tv)).getText().toString()));

        click(main, R.id.title_right_iv);
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_order))
                .performItemClick(null, 1, 1);
        waitFor(() -> "rate_sort".equals(server.loan.lastParams.get("loan/index").get("sort").getAsString()));
        assertEquals("1", server.loan.lastParams.get("loan/index").get("sort_f").getAsString());
    }

    @Test
    public void aLenderPageOpensItsFormAfterLoggingIn() throws Exception {
        MainActivity main = openMain();
        ListView list = firstPageList(main);
        // Row 1 is the first lender after the banner, and its id 1 is passed to the details page.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent details = nextStarted(main);
        assertEquals(PartnerDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(1, details.getIntExtra("id", 0));
        Activity page = open(details);
        assertEquals("闪电贷", ((TextView) page.findViewById(R.id.tv_partner_name)).getText().toString());
        // While logged out, applying starts LoginActivity instead of the form.
        click(page, R.id.btn_apply);
        Intent login = nextStarted(page);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        logIn("13800000022");
        // Delivering RESULT_OK for the login request, after logging in, makes the page start the
        // form with the same xd_id and the new uid.
        shadowOf(page).receiveResult(login, Activity.RESULT_OK, new Intent());
        Intent form = nextStarted(page);
        assertEquals(BaseInforActivity.class.getName(), form.getComponent().getClassName());
        assertEquals(1, form.getIntExtra("xd_id", 0));
        assertEquals(String.valueOf(prefs("ShanDaiUserPre").getInt("uid", 0)), form.getStringExtra("uid"));

        // 手机贷 lends by the day: its page opens the form that asks for days
        list.performItemClick(list.getChildAt(2), 2, 2);
        final Activity phoneLoan = open(nextStarted(main));
        waitFor(() -> "手机贷".equals(((TextView) phoneLoan.findViewById(R.id.tv_partner_name)).getText().toString()));
        click(phoneLoan, R.id.btn_apply);
        assertEquals(BaseInforShouJiDaiActivity.class.getName(), nextStarted(phoneLoan).getComponent().getClassName());
    }

    @Test
    public void thePayPosterOpensTheOneYuanPage() throws Exception {
        logIn("13800000023");
        MainActivity main = openMain();
        firstPageList(main);
        // A one-element array lets the lambda hand the found view out. Every shown dialog is
        // scanned for one that is still showing and holds the poster.
        final View[] poster = new View[1];
        waitFor(() -> {
            for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && dialog.findViewById(R.id.iv_register_poster) != null) {
                    poster[0] = dialog.findViewById(R.id.iv_register_poster);
                }
            }
            return poster[0] != null;
        });
        poster[0].performClick();
        Intent intent = nextStarted(main);
        assertEquals(OneYuanPayActivity.class.getName(), intent.getComponent().getClassName());
        // The poster passes oyuanNewIndexUrl as the url extra, and the opened page shows its own
        // title.
        assertEquals(NetConstantParams.oyuanNewIndexUrl, intent.getStringExtra("url"));
        Activity page = open(intent);
        assertEquals("一起变土豪", ((TextView) page.findViewById(R.id.title_tv)).getText().toString());
    }

    @Test
    public void theCreditCardTabLoadsThePageTheServerNames() throws Exception {
        MainActivity main = openMain();
        click(main, R.id.rl_credit);
        idleFor(100);
        final android.webkit.WebView page = (android.webkit.WebView) MainActivity.creditFragment.getView().findViewById(R.id.web_view);
        waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
        // The credit tab loads the credit-card page under NetConstantParams.SERVER, and the
        // WebView must be visible.
        assertEquals(NetConstantParams.SERVER + "/h5/credit-card.html", shadowOf(page).getLastLoadedUrl());
        assertEquals(View.VISIBLE, page.getVisibility());
    }

    @Test
    public void offlineTheCachedListShowsAndReloadLoadsAgain() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        MainActivity online = openMain();
        int count = firstPageList(online).getAdapter().getCount();

        // The current network is saved so it can be restored before the reload.
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, the new screen must show the list cached by the online load,
        // with the same row count.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        resetStaticScreens();
        MainActivity cached = openMain();
        ListView list = (ListView) cached.findViewById(R.id.lv_other_institution);
        idleFor(500);
        assertEquals(count, list.getAdapter().getCount());

        // Clearing the cache leaves nothing to show offline. The failed request then brings up the
        // reload row, and the list holds at most the banner.
        prefs("ShanDaiCachePre").edit().clear().commit();
        resetStaticScreens();
        MainActivity empty = openMain();
        View reload = empty.findViewById(R.id.rl_reload);
        // the failed request's answer comes from another thread
        waitFor(() -> reload.getVisibility() == View.VISIBLE);
        assertTrue(((ListView) empty.findViewById(R.id.lv_other_institution)).getAdapter().getCount() <= 1);

        // Restoring the network and tapping reload fills the list again and hides the reload row.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        click(empty, R.id.tv_reload);
        firstPageList(empty);
        assertEquals(View.GONE, reload.getVisibility());
    }
}
