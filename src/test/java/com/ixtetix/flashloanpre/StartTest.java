/*
 * Robolectric tests check startup against the server object from AppTestBase by reading the
 * ShanDaiPre preferences and the activity each screen starts. A first start must add one device
 * record, store its did and key, clear isFirstRun and go to MainActivity, whose loan list then
 * fills. With the server stopped, startup still reaches MainActivity but keeps isFirstRun set. A
 * second start after a good first one registers nothing and shows AdPageActivity.
 */
package com.ixtetix.flashloanpre;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ixtetix.flashloanpre.main.activity.AdPageActivity;
import com.ixtetix.flashloanpre.main.activity.MainActivity;
import com.ixtetix.flashloanpre.main.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

    @Test
    public void firstStartRegistersTheDeviceAndShowsTheLoanTab() throws Exception {
        int devicesBefore = server.loan.devices.size();
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);

        // Exactly one device is added per first start, and the record the server holds for the
        // stored did must equal the stored key.
        assertEquals(devicesBefore + 1, server.loan.devices.size());
        int did = prefs("ShanDaiPre").getInt("did", 0);
        assertEquals(server.loan.devices.get(did), prefs("ShanDaiPre").getString("key", null));
        assertEquals(false, prefs("ShanDaiPre").getBoolean("isFirstRun", true));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue(MainActivity.loanFragment.isVisible());
        final ListView loans = (ListView) main.findViewById(R.id.lv_other_institution);
        // This waits until the adapter holds more than one row, then checks that the list is
        // shown.
        waitFor(() -> loans.getAdapter() != null && loans.getAdapter().getCount() > 1);
        assertEquals(View.VISIBLE, loans.getVisibility());
    }

    @Test
    public void aFirstStartWithTheServerDownGoesOnToTheLoanTab() throws Exception {
        server.stop();
        try {
            final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
            assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
            // the next start registers again
            assertTrue(prefs("ShanDaiPre").getBoolean("isFirstRun", true));
        } finally {
            // The server is restarted in finally so later tests find one on the default port even
            // when an assertion above fails, and the new instance replaces the stopped one in
            // server.
            server = standin.StandInServer.start(standin.StandInServer.DEFAULT_PORT);
        }
    }

    @Test
    public void tappingAnAdWithoutALinkOpensTheLoanTab() {
        // The ad's jsonStr has type 0 and an empty img, and tapping iv_ad must start MainActivity.
        AdPageActivity ad = Robolectric.buildActivity(AdPageActivity.class,
                new Intent().putExtra("jsonStr", "{\"type\": 0, \"img\": \"\"}")).setup().get();
        click(ad, R.id.iv_ad);
        assertEquals(MainActivity.class.getName(), shadowOf(ad).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void secondStartDoesNotRegisterAgain() throws Exception {
        final SplashActivity first = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> shadowOf(first).peekNextStartedActivity() != null);
        // the ad's picture is kept on disk as it arrives
        waitFor(() -> com.nostra13.universalimageloader.core.ImageLoader.getInstance().getDiskCache()
                .get(prefs("ShanDaiPre").getString("img", "")).exists());
        // The device count and key are taken only after the first start has settled, so the second
        // start is compared against them.
        int devices = server.loan.devices.size();
        String key = prefs("ShanDaiPre").getString("key", null);

        final SplashActivity second = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idleFor(1500);
        waitFor(() -> shadowOf(second).peekNextStartedActivity() != null);
        assertEquals(devices, server.loan.devices.size());
        assertEquals(key, prefs("ShanDaiPre").getString("key", null));
        String target = shadowOf(second).getNextStartedActivity().getComponent().getClassName();
        // the first start fetched the ad and its picture, so this start shows it
        assertEquals(AdPageActivity.class.getName(), target);
        // getInt's default of 0 marks a missing did, so this checks that a did is still stored.
        assertNotEquals(0, prefs("ShanDaiPre").getInt("did", 0));
    }
}
