package com.ixtetix.flashloanpre;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galsanex.gfd.tools.PreferenceUtils;
import com.galsanex.gfd_sdk.R;
import com.galsanex.sdk.DsApi;
import com.galsanex.sdk.GFDAgent;
import com.galsanex.sdk.activity.GFDHomeActivity;
import com.galsanex.sdk.activity.ListActivity;
import com.zalvotro.gongfudai.AboutActivity;
import com.zalvotro.gongfudai.cordova.GFDCordovaCommonActivity;
import com.zalvotro.gongfudai.user.UserInfoActivity;
import com.zalvotro.gongfudai.user.UserNewPwdActivity;
import com.zalvotro.gongfudai.user.UserPassUpdateActivity;
import com.zalvotro.gongfudai.user.UserSettingActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Gfd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The embedded GFD SDK: its entry, home screen, Cordova plugins, login bridge and user screens. */
@RunWith(RobolectricTestRunner.class)
public class GfdTest extends AppTestBase {
    /**
     * One phone number serves every test, and both the home intent and the login URL are checked
     * to carry it.
     */
    private static final String PHONE = "13900000010";

    @Before
    public void loggedOut() {
        // The agent is a singleton, so without this a login from an earlier test would still be in
        // effect here.
        GFDAgent.getInstance().logout();
        server.gfd.session = null;
        ShadowToast.reset();
    }

    @After
    public void locationBack() {
        // Only the failed-location test sets this property. Clearing it keeps later tests from
        // failing to locate.
        System.clearProperty("gfd.location");
    }

    /**
     * Returns the last URL the WebView was asked to load, as recorded by Robolectric's shadow.
     */
    private static String loaded(WebView view) {
        return shadowOf(view).getLastLoadedUrl();
    }

    /**
     * show() starts the home from the host with the phone number under agent_phone_number. The
     * intent is checked and then opened as the real activity.
     */
    private GFDHomeActivity home() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        GFDAgent.getInstance().show(host, PHONE);
        Intent intent = nextStarted(host);
        assertEquals(PHONE, intent.getStringExtra("agent_phone_number"));
        return (GFDHomeActivity) open(intent);
    }

    /** logs in through the web login page and its gfdbridge://login link */
    private Activity logInThroughBridge() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        GFDAgent.getInstance().show(host, PHONE);
        // The home intent that show() starts is taken and dropped, so the next started intent read
        // belongs to the login.
        nextStarted(host);
        GFDAgent.getInstance().startLoginActivity(host);
        Activity login = open(nextStarted(host));
        // The account is logged in on the server before the bridge link fires. The last check
        // compares the session with this same account.
        Gfd.Account account = server.gfd.login(PHONE, "secret");
        WebView web = login.findViewById(R.id.cordovaWebView);
        assertTrue(loaded(web).startsWith(DsApi.h5BaseUrl + "/user/login?isRegister=0&mobile=" + PHONE));
        // Returning true means the client consumes the bridge link instead of loading it. Handling
        // the link fills the agent's user info and finishes the login page.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "gfdbridge://login"));
        assertEquals(PHONE, GFDAgent.getInstance().getLoginUserInfo().getMobile());
        assertTrue(login.isFinishing());
        assertEquals(account, server.gfd.session);
        return login;
    }

    @Test
    public void theHostOpensTheHomeAndItsLogoutClosesItAndForgetsTheLogin() throws Exception {
        GFDHomeActivity home = home();
        WebView web = home.findViewById(R.id.tutorialView);
        assertTrue(loaded(web).startsWith(DsApi.SW_TAB_URL + "?appVersion=1.0&platform=android"));
        Activity login = logInThroughBridge();
        // Finishing the login starts the home again.
        assertEquals(GFDHomeActivity.class.getName(), nextStarted(login).getComponent().getClassName());

        // Logout must finish the open home and drop the user info. It must also leave the token
        // preference as an empty string rather than removed, since a null default would otherwise
        // be returned.
        GFDAgent.getInstance().logout();
        assertTrue(home.isFinishing());
        assertNull(GFDAgent.getInstance().getLoginUserInfo());
        assertEquals("", PreferenceUtils.getPrefString(home, "token", null));
    }

    @Test
    public void theHomeLocatesShowsNotificationsAndGuardsTheLoginTabs() throws Exception {
        GFDHomeActivity home = home();
        // Lets the queued work run, so the located province is stored before it is read.
        idleFor(0);
        assertEquals("北京市", PreferenceUtils.getPrefString(home, "location_province", ""));
        // the first tab's notifications open by themselves once
        waitFor(() -> {
            idleFor(100);
            return !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog) && ShadowDialog.getLatestDialog().isShowing();
        });
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("放款提速：资料齐全的申请当天审核", notice.getListView().getAdapter().getItem(0));
        // The notifications request for the first tab sends view=tab1.
        assertEquals("tab1", server.gfd.lastParams.get("/notifications/v1").get("view").getAsString());

        ((RadioGroup) home.findViewById(R.id.rg_home)).check(R.id.rbtn_qz);
        assertEquals(home.getString(R.string.infocomp_no_logininfo_tip), ShadowToast.getTextOfLatestToast());
        assertEquals(home.getString(R.string.infocomp_home_shenqing), ((TextView) home.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void aBorrowingUserIsTakenToTheMineTabAndAFailedFixIsReported() throws Exception {
        logInThroughBridge();
        // With userType 2 on the session, the home switches to the rbtn_qz tab by itself and loads
        // QZ_TAB_URL.
        server.gfd.session.userType = "2";
        GFDHomeActivity home = home();
        waitFor(() -> ((RadioGroup) home.findViewById(R.id.rg_home)).getCheckedRadioButtonId() == R.id.rbtn_qz);
        assertTrue(loaded(home.findViewById(R.id.tutorialView)).startsWith(DsApi.QZ_TAB_URL + "?"));
        assertEquals(home.getString(R.string.infocomp_home_wode), ((TextView) home.findViewById(R.id.tv_title)).getText().toString());

        // An empty gfd.location makes locating fail, so the second home shows the location-failed
        // alert as a message.
        System.setProperty("gfd.location", "");
        GFDHomeActivity second = home();
        idleFor(0);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(second.getString(R.string.infocomp_location_failed), shadowOf(alert).getMessage().toString());
    }

    /**
     * A CallbackContext built with a null web view whose sendPluginResult just keeps the latest
     * result, so plugin answers can be read back in a test.
     */
    static class Result extends CallbackContext {
        PluginResult result;

        Result() {
            super("test", null);
        }

        @Override
        public void sendPluginResult(PluginResult pluginResult) {
            result = pluginResult;
        }
    }

    /**
     * Idles after execute, so results posted back through the main looper arrive before the caller
     * reads them.
     */
    private static Result run(CordovaPlugin plugin, String action, JSONArray args) throws Exception {
        Result result = new Result();
        plugin.execute(action, args, result);
        idleFor(0);
        return result;
    }

    @Test
    public void thePluginsRegisteredInConfigAnswerTheirActions() throws Exception {
        GFDHomeActivity home = home();
        idleFor(0);
        org.apache.cordova.PluginManager plugins = home.cordovaWebView.getPluginManager();

        // encrypt answers with JSON holding the platform and encrypted params. Decrypting them
        // gives back the amount, now the string 3000, together with the package name that the
        // plugin adds.
        Result encrypted = run(plugins.getPlugin("EncryptPlugin"), "encrypt", new JSONArray().put(new JSONObject().put("amount", 3000)));
        JSONObject reply = new JSONObject(encrypted.result.getMessage());
        assertEquals("android", reply.getString("platform"));
        JSONObject params = new JSONObject(Gfd.decrypt(reply.getString("params")));
        assertEquals("3000", params.getString("amount"));
        assertEquals(home.getPackageName(), params.getString("packageName"));

        Result position = run(plugins.getPlugin("GeoLocation"), "getCurrentPosition", new JSONArray());
        JSONObject coords = new JSONObject(position.result.getMessage()).getJSONObject("coords");
        assertEquals("39.9042", coords.getString("latitude"));

        CordovaPlugin navbar = plugins.getPlugin("NavbarPlugin");
        // getStatus returns an int, so it is compared with the enum's ordinal.
        assertEquals(PluginResult.Status.OK.ordinal(), run(navbar, "setTitle", new JSONArray().put("借款")).result.getStatus());
        assertEquals("借款", ((TextView) home.findViewById(R.id.tv_title)).getText().toString());
        run(navbar, "setNavHidden", new JSONArray().put("hidden"));
        assertEquals(android.view.View.GONE, home.findViewById(R.id.llyt_header).getVisibility());
        // An action the plugin does not know ends in an ERROR status.
        assertEquals(PluginResult.Status.ERROR.ordinal(), run(navbar, "fly", new JSONArray()).result.getStatus());
    }

    @Test
    public void theUserScreensShowTheProfileAndOpenTheirPages() throws Exception {
        logInThroughBridge();
        Gfd.Account account = server.gfd.session;
        // Fields are set on the live session account before the info screen loads, so its request
        // returns them.
        account.name = "李四";
        account.email.add("a@example.com");
        account.email.add("b@example.com");
        account.ice.add("王五");
        account.ice.add("赵六");
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        waitFor(() -> "李四".equals(((TextView) info.findViewById(R.id.tv_user_name)).getText().toString()));
        assertEquals(PHONE, ((TextView) info.findViewById(R.id.tv_user_phone)).getText().toString());
        // The two ice entries are shown joined by a comma with no space.
        assertEquals("王五,赵六", ((TextView) info.findViewById(R.id.tv_user_jjlxr)).getText().toString());
        // The email row opens a ListActivity whose list shows one row for each email on the
        // account, two here.
        click(info, R.id.llyt_yx);
        Intent list = nextStarted(info);
        ListActivity emails = (ListActivity) open(list);
        assertEquals(2, ((android.widget.ListView) emails.findViewById(R.id.list_view)).getAdapter().getCount());

        UserSettingActivity settings = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
        assertEquals(PHONE, ((TextView) settings.findViewById(R.id.tv_user_setting_phone)).getText().toString());
        click(settings, R.id.llyt_cjwt);
        // The FAQ row opens a page whose URL travels under cordova_load_url.
        assertEquals(DsApi.faqUrl, nextStarted(settings).getStringExtra("cordova_load_url"));
        click(settings, R.id.llyt_gywm);
        assertEquals(AboutActivity.class.getName(), nextStarted(settings).getComponent().getClassName());
        click(settings, R.id.llyt_pass_update);
        UserPassUpdateActivity pass = (UserPassUpdateActivity) open(nextStarted(settings));
        click(pass, R.id.llyt_login_update);
        UserNewPwdActivity newPassword = (UserNewPwdActivity) open(nextStarted(pass));
        assertTrue(loaded(newPassword.findViewById(R.id.cordovaWebView)).startsWith(DsApi.settingsUrl + "?"));
    }

    @Test
    public void aCallWithoutALoginSendsTheUserToTheLoginPage() throws Exception {
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // Polls for up to ten seconds, settling 50 between tries, because the redirect to the
        // login page follows the screen's own request and does not start at once.
        Intent login = null;
        long end = System.currentTimeMillis() + 10000;
        while (login == null && System.currentTimeMillis() < end) {
            settle(50);
            login = nextStarted(info);
        }
        // Only the start of the URL is checked, because with no login the mobile parameter has no
        // known value.
        assertTrue(login.getStringExtra("cordova_load_url").startsWith(DsApi.h5BaseUrl + "/user/login?isRegister=0&mobile="));
    }
}
