/*
 * Robolectric tests drive the login screen, its password-setting screen and its agreement link
 * through real clicks and typed text. Each test checks the result in two places: the records of
 * the test server under server.loan, and the "ShanDaiUserPre" preferences. Each test builds its
 * own LoginActivity. SMS codes are read back from server.loan.smsCodes by phone number, so the
 * code typed is whatever the server issued. The refusal test records the server's map sizes before
 * acting and compares against them, so it does not depend on absolute counts.
 */
package com.ixtetix.flashloanpre;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixtetix.flashloanpre.main.activity.LoginActivity;
import com.ixtetix.flashloanpre.main.activity.SetPasswordActivity;
import com.ixtetix.flashloanpre.net.NetConstantParams;
import com.ixtetix.flashloanpre.utils.CommonWebviewUtilActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestBase {

    @Test
    public void logInWithAnSmsCode() throws Exception {
        // setup() takes the activity through creation, start, resume and visibility, so its views
        // exist and isShown() is meaningful on the next lines.
        final Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // the SMS tab shows the code field and its button, not the password field
        assertTappable(login, R.id.tab1_rl, R.id.tab2_rl, R.id.phone_number_et, R.id.verify_code_et, R.id.ll_get_verify_code_btn, R.id.login_cb, R.id.confirm_btn);
        assertFalse(login.findViewById(R.id.password_et).isShown());
        type(login, R.id.phone_number_et, "13800000001");
        click(login, R.id.ll_get_verify_code_btn);
        // The server holding a code for this number shows the request arrived; only then is the
        // countdown text worth polling.
        waitFor(() -> server.loan.smsCodes.containsKey("13800000001"));
        final TextView countdown = (TextView) login.findViewById(R.id.tv_get_code);
        // A label ending in the seconds character means the countdown is running, and the get-code
        // button must stay disabled for its length.
        waitFor(() -> countdown.getText().toString().endsWith("秒"));
        assertFalse(login.findViewById(R.id.ll_get_verify_code_btn).isEnabled());

        type(login, R.id.verify_code_et, server.loan.smsCodes.get("13800000001"));
        ((android.widget.CheckBox) login.findViewById(R.id.login_cb)).setChecked(true);
        click(login, R.id.confirm_btn);
        // The screen finishing itself is the only signal that login succeeded; the checks after it
        // read what that login stored.
        waitFor(login::isFinishing);

        // The uid defaults to 0 when missing, and the next line then looks up user 0 in the server
        // map.
        int uid = prefs("ShanDaiUserPre").getInt("uid", 0);
        assertEquals("13800000001", server.loan.users.get(uid).get("tel").getAsString());
        assertEquals("13800000001", prefs("ShanDaiUserPre").getString("tel", ""));
        // "User" holds the user as JSON text, so the match on "uid":N proves the stored object
        // carries the same id as the prefs key.
        assertTrue(prefs("ShanDaiUserPre").getString("User", "").contains("\"uid\":" + uid));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void setAPasswordFromTheLoginScreenThenLogInWithIt() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // tab2 is the password tab: it shows the password field and the find-password link and
        // hides the code field.
        click(login, R.id.tab2_rl);
        assertTappable(login.findViewById(R.id.password_et));
        assertTappable(login.findViewById(R.id.tv_find_pwd));
        assertFalse(login.findViewById(R.id.verify_code_et).isShown());
        click(login, R.id.tv_find_pwd);
        // nextStarted takes the intent the login screen launched, and open builds the activity it
        // names.
        final Activity setPassword = open(nextStarted(login));
        assertTrue(setPassword instanceof SetPasswordActivity);
        type(setPassword, R.id.phone_number_et, "13800000002");
        click(setPassword, R.id.ll_get_verify_code_btn);
        waitFor(() -> server.loan.smsCodes.containsKey("13800000002"));
        type(setPassword, R.id.verify_code_et, server.loan.smsCodes.get("13800000002"));
        ((android.widget.CheckBox) setPassword.findViewById(R.id.login_cb)).setChecked(true);
        // a password shorter than eight characters is refused before anything is sent
        type(setPassword, R.id.password_et, "abc123");
        // "abc123" has six characters, under the minimum of eight, so only a toast appears.
        click(setPassword, R.id.confirm_btn);
        assertEquals("请输入8-12位密码！", ShadowToast.getTextOfLatestToast());
        type(setPassword, R.id.password_et, "secret123");
        click(setPassword, R.id.confirm_btn);
        waitFor(setPassword::isFinishing);
        // is_passwd 1 records that this account now has a password.
        assertEquals(1, prefs("ShanDaiUserPre").getInt("is_passwd", 0));

        // Clearing the preferences logs out locally while the server keeps the account and its
        // password, so the second login must use that password.
        prefs("ShanDaiUserPre").edit().clear().commit();
        final Activity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(again, R.id.tab2_rl);
        type(again, R.id.phone_number_et, "13800000002");
        type(again, R.id.password_et, "secret123");
        ((android.widget.CheckBox) again.findViewById(R.id.login_cb)).setChecked(true);
        click(again, R.id.confirm_btn);
        waitFor(again::isFinishing);
        assertEquals("13800000002", prefs("ShanDaiUserPre").getString("tel", ""));
    }

    @Test
    public void theAgreementOpensFromTheLoginScreen() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Clicking the agreement checkbox itself launches the web page screen.
        click(login, R.id.login_cb);
        Intent intent = nextStarted(login);
        assertEquals(CommonWebviewUtilActivity.class.getName(), intent.getComponent().getClassName());
        Activity page = open(intent);
        assertEquals("闪贷用户协议", ((TextView) page.findViewById(R.id.title_tv)).getText().toString());
        // The shadow WebView reports the last URL it loaded, which must be the agreement URL
        // constant.
        assertEquals(NetConstantParams.sdzcAboutUrl, shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void aBadPhoneNumberOrAnEmptyCodeIsRefusedAndNothingIsSent() throws Exception {
        int codes = server.loan.smsCodes.size();
        int users = server.loan.users.size();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Seven digits fail the phone format check, so the get-code click ends in a toast.
        type(login, R.id.phone_number_et, "1380000");
        click(login, R.id.ll_get_verify_code_btn);
        assertEquals("请输入正确格式的手机号！", ShadowToast.getTextOfLatestToast());

        type(login, R.id.phone_number_et, "13800000003");
        ((android.widget.CheckBox) login.findViewById(R.id.login_cb)).setChecked(true);
        // The number is valid and the agreement is ticked, but the code field is empty, so confirm
        // is refused with a toast asking for both.
        click(login, R.id.confirm_btn);
        assertEquals("请输入正确格式的手机号和验证码！", ShadowToast.getTextOfLatestToast());
        // Half a second of idling gives any stray request time to reach the server before the
        // counts are compared.
        idleFor(500);
        assertEquals(codes, server.loan.smsCodes.size());
        assertEquals(users, server.loan.users.size());
        assertEquals(View.VISIBLE, login.findViewById(R.id.confirm_btn).getVisibility());
    }
}
