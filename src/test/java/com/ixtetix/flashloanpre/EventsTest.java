/*
 * Robolectric tests of the events tab against the test server's loan API. They cover the event
 * gallery and its detail page, the full events list (including its offline cache), paging and
 * refreshing of news, opening an article, the one-yuan button's login gate, and where each
 * splash-ad type leads. Network answers arrive off the main thread, so tests poll with waitFor and
 * idleFor from AppTestBase instead of asserting immediately. Each test opens MainActivity with the
 * "index" extra set to 1 to land on this tab.
 */
package com.ixtetix.flashloanpre;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtetix.flashloanpre.main.activity.AdPageActivity;
import com.ixtetix.flashloanpre.main.activity.H5WebActivity;
import com.ixtetix.flashloanpre.main.activity.LoginActivity;
import com.ixtetix.flashloanpre.main.activity.MainActivity;
import com.ixtetix.flashloanpre.main.activity.NewsDetailActivity;
import com.ixtetix.flashloanpre.main.activity.OneYuanPayActivity;
import com.ixtetix.flashloanpre.main.activity.UpcomingEventDetailActivity;
import com.ixtetix.flashloanpre.main.activity.UpcomingEventsActivity;
import com.ixtetix.flashloanpre.main.bean.ComingEvent;
import com.ixtetix.flashloanpre.main.bean.News;
import com.ixtetix.flashloanpre.net.NetConstantParams;
import com.ixtetix.flashloanpre.view.ptrloadmordview.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventsTest extends AppTestBase {

    /**
     * The "index" extra of 1 selects the events tab; the splash-ad test expects the same value
     * when an ad leads to MainActivity.
     */
    private MainActivity openEventsTab() {
        return Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("index", 1)).setup().get();
    }

    @Test
    public void theGalleryOpensAnEventAndAllEventsWorkOfflineFromTheCache() throws Exception {
        MainActivity main = openEventsTab();
        final RecyclerView gallery = (RecyclerView) main.findViewById(R.id.recyclerview_horizontal);
        // Waits until the server's events have reached the adapter; before that the gallery is
        // empty.
        waitFor(() -> gallery.getAdapter().getItemCount() > 0);
        // Robolectric does not lay views out by itself, so measuring and laying out the gallery is
        // what creates item 0's view for getChildAt(0).
        gallery.measure(0, 0);
        gallery.layout(0, 0, 320, 300);
        gallery.getChildAt(0).findViewById(R.id.ll_item).performClick();
        Intent detail = nextStarted(main);
        assertEquals(UpcomingEventDetailActivity.class.getName(), detail.getComponent().getClassName());
        Activity page = open(detail);
        ComingEvent first = detail.getExtras().getParcelable("comingevent");
        // The detail screen must load exactly the detail_url of the event passed in the
        // "comingevent" extra.
        assertEquals(first.getDetail_url(), shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());

        click(main, R.id.tv_all_events);
        Intent all = nextStarted(main);
        assertEquals(UpcomingEventsActivity.class.getName(), all.getComponent().getClassName());
        final Activity events = open(all);
        final ListView list = (ListView) events.findViewById(R.id.lv_events);
        // The server answers with six events, and the count must be exactly six before the offline
        // check.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6);

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the screen must fill its list from what the previous load cached,
        // so the count is checked right after opening, without waiting.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Activity offline = open(all);
        ListView cached = (ListView) offline.findViewById(R.id.lv_events);
        assertEquals(6, cached.getAdapter().getCount());
        // Puts back the network saved earlier so that later steps see a connected device.
        shadowOf(connectivity).setActiveNetworkInfo(network);
    }

    @Test
    public void newsComeFiveAPageAndAnArticleOpensWithOneMoreClick() throws Exception {
        MainActivity main = openEventsTab();
        final XListView news = (XListView) main.findViewById(R.id.lv_news);
        // the list's own pull header and three header views precede the articles
        waitFor(() -> news.getAdapter().getCount() - news.getHeaderViewsCount() - news.getFooterViewsCount() == 5);
        news.startLoadMore();
        // Idling the looper lets delayed work queued by startLoadMore run before the second page
        // is awaited.
        idleFor(1500);
        waitFor(() -> news.getAdapter().getCount() - news.getHeaderViewsCount() - news.getFooterViewsCount() == 10);
        // The server records the last parameters of each API path; the page size sent must be 5.
        assertEquals("5", server.loan.lastParams.get("article/index").get("pagesize").getAsString());
        // a pull that starts on the events header refreshes the list
        long t = android.os.SystemClock.uptimeMillis();
        // A drag from y 60 to y 260, starting on the events header, pulls the list down far enough
        // to refresh it, which drops it back to the first page of five.
        news.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 60, 0));
        news.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, 100, 160, 0));
        news.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, 100, 260, 0));
        idleFor(1000);
        waitFor(() -> news.getAdapter().getCount() - news.getHeaderViewsCount() - news.getFooterViewsCount() == 5);

        // Positions 0 to 3 are header views, so position 4 is the first article, which the server
        // titles "借款小知识 1" with 101 clicks.
        news.performItemClick(null, 4, 4);
        Intent open = nextStarted(main);
        assertEquals(NewsDetailActivity.class.getName(), open.getComponent().getClassName());
        News article = open.getExtras().getParcelable("news");
        assertEquals("借款小知识 1", article.getTitle());
        assertEquals("101", article.getClick_num());

        Activity detail = open(open);
        assertEquals(article.getJump_url(), shadowOf((WebView) detail.findViewById(R.id.web_view)).getLastLoadedUrl());
        // A volume key must leave the article open, while the back key must finish it.
        detail.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(detail.isFinishing());
        detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(detail.isFinishing());
    }

    @Test
    public void theOneYuanButtonShowsTheCountAndGoesThroughLoginFirst() throws Exception {
        MainActivity main = openEventsTab();
        final TextView partake = (TextView) main.findViewById(R.id.tv_partake);
        // The participant count comes from the server, so the test waits for the label's "人参与"
        // ending.
        waitFor(() -> partake.getText().toString().endsWith("人参与"));
        click(main, R.id.btn_one_pay);
        Intent login = nextStarted(main);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        // After logging in, the same MainActivity's button must lead to the one-yuan page instead
        // of login, passing its URL and title.
        logIn("13800000031");
        click(main, R.id.btn_one_pay);
        Intent page = nextStarted(main);
        assertEquals(OneYuanPayActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(NetConstantParams.oyuanIndexUrl, page.getStringExtra("url"));
        assertEquals("一元还息", page.getStringExtra("title"));
    }

    @Test
    public void tappingTheSplashAdActsOnItsType() throws Exception {
        // targets[type - 1] is the screen expected for each ad type 1 to 3.
        String[] targets = {H5WebActivity.class.getName(), MainActivity.class.getName(), UpcomingEventDetailActivity.class.getName()};
        for (int type = 1; type <= 3; type++) {
            // Each type edits its own copy, so the server's shared splashAd object stays unchanged
            // between iterations.
            com.google.gson.JsonObject ad = server.loan.splashAd.deepCopy();
            ad.addProperty("type", type);
            Activity page = Robolectric.buildActivity(AdPageActivity.class,
                    new Intent().putExtra("jsonStr", ad.toString())).setup().get();
            click(page, R.id.iv_ad);
            Intent next = nextStarted(page);
            assertEquals(targets[type - 1], next.getComponent().getClassName());
            // For every type, the ad page must finish itself once it has started the next screen.
            assertTrue(page.isFinishing());
            if (type == 1) {
                assertEquals(ad.get("url").getAsString(), next.getStringExtra("url"));
                assertEquals(1, next.getIntExtra("tag", 0));
            } else if (type == 2) {
                assertEquals(1, next.getIntExtra("index", 0));
            } else {
                // Type 3 passes the event as a parcelable, and its title comes from the server's
                // splash ad data.
                assertEquals("新春借款节", ((ComingEvent) next.getExtras().getParcelable("comingevent")).getTitle());
            }
        }
    }
}
