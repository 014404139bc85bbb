package com.ixtetix.flashloanpre;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtetix.flashloanpre.main.activity.LoginActivity;
import com.ixtetix.flashloanpre.main.activity.MainActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the stand-in server for a test class and lets tests wait for network answers. */
public abstract class AppTestBase {
    protected static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(StandInServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void resetStaticScreens() {
        // MainActivity keeps its tab fragments in static fields, which outlive one test's activity.
        MainActivity.loanFragment = null;
        MainActivity.eventsFragment = null;
        MainActivity.meFragment = null;
        MainActivity.creditFragment = null;
        com.ixtetix.flashloanpre.main.fragment.LoanFragment.sortIndex = -1;
        // the application's registry of running activities is static too
        com.ixtetix.flashloanpre.myapplication.MyApplication.activityMap.clear();
    }

    protected static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for the app");
    }

    /** lets answers already on their way arrive: runs the main looper for a while of real time */
    protected static void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    protected static void idleFor(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** a person can see and tap the view: shown, a finger's height (24dp at least), starting inside its window, with a word or a picture */
    protected static void assertTappable(View view) {
        idleFor(100);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float dp = view.getResources().getDisplayMetrics().density;
        org.junit.Assert.assertTrue(view + " is hidden, too small or off screen", view.isShown() && view.getHeight() >= 24 * dp
                && at[1] >= 0 && at[1] + 24 * dp <= view.getRootView().getHeight());
        org.junit.Assert.assertTrue(view + " shows nothing", showsSomething(view));
    }

    protected static void assertTappable(Activity screen, int... ids) {
        for (int id : ids) {
            assertTappable(screen.findViewById(id));
        }
    }

    private static boolean showsSomething(View view) {
        if (view instanceof TextView && (((TextView) view).getText().length() > 0 || ((TextView) view).getHint() != null) || view instanceof android.widget.ImageView
                && ((android.widget.ImageView) view).getDrawable() != null || view.getBackground() instanceof android.graphics.drawable.BitmapDrawable) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (((ViewGroup) view).getChildAt(i).isShown() && showsSomething(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** the first view under root whose text is exactly text */
    protected static View findByText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findByText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** taps the button with this text in the dialog shown last */
    protected static void clickInLatestDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        findByText(dialog.getWindow().getDecorView(), text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** starts the activity an intent names and brings it to the resumed state */
    protected static Activity open(Intent intent) throws Exception {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** logs in through the login screen with an SMS code, as a new user the first time */
    protected static void logIn(String phone) throws Exception {
        final Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.phone_number_et, phone);
        click(login, R.id.ll_get_verify_code_btn);
        waitFor(() -> server.loan.smsCodes.containsKey(phone));
        type(login, R.id.verify_code_et, server.loan.smsCodes.get(phone));
        ((android.widget.CheckBox) login.findViewById(R.id.login_cb)).setChecked(true);
        click(login, R.id.confirm_btn);
        waitFor(login::isFinishing);
    }
}
