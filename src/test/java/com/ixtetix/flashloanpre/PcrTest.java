/*
 * Exercises the personal credit report SDK end to end under Robolectric against the test server's
 * credit service. Each flow starts from a plain host Activity or an SDK activity built directly,
 * calling PersonalCreditReportEngine where the host would. The test opens each started activity
 * itself and walks the SDK's screens by waiting for a fragment class in kc_pcr_container or for a
 * hint dialog's text. The listener collects every success report and failure type in results, in
 * call order, so tests can check what the host was told. Accounts are seeded into
 * server.credit.accounts and texted codes are read back from server.credit.smsCodes, so flows that
 * need a phone code can finish.
 */
package com.ixtetix.flashloanpre;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import info.ralrovan.personalcreditreportengine.PersonalCreditReportEngine;
import info.ralrovan.personalcreditreportengine.PersonalCreditReportListener;
import info.ralrovan.personalcreditreportengine.R;
import info.ralrovan.personalcreditreportengine.data.AccessData;
import info.ralrovan.personalcreditreportengine.ui.FindPasswordActivity;
import info.ralrovan.personalcreditreportengine.ui.MainActivity;
import info.ralrovan.personalcreditreportengine.ui.SignInActivity;
import info.ralrovan.personalcreditreportengine.ui.ReportActivity;
import info.ralrovan.personalcreditreportengine.ui.fragment.ApplyForCreditInfoFragment;
import info.ralrovan.personalcreditreportengine.ui.fragment.AuthenticationCodeFragment;
import info.ralrovan.personalcreditreportengine.ui.fragment.LoggedStatusReportOldFragment;
import info.ralrovan.personalcreditreportengine.ui.fragment.ApplyForCreditInfoResultFragment;
import info.ralrovan.personalcreditreportengine.data.AccessLoginInfo;
import info.ralrovan.personalcreditreportengine.ui.fragment.DialogHintFragment;
import info.ralrovan.personalcreditreportengine.ui.fragment.DialogLogoutFragment;
import info.ralrovan.personalcreditreportengine.ui.fragment.LoggedStatusReportCreatingFragment;
import info.ralrovan.personalcreditreportengine.ui.fragment.MainFragment;
import info.ralrovan.personalcreditreportengine.ui.fragment.WebEngineFragment;
import info.ralrovan.personalcreditreportengine.ui.fragment.DialogVerifyFragment;
import info.ralrovan.personalcreditreportengine.ui.fragment.HelpFragment;
import info.ralrovan.personalcreditreportengine.ui.fragment.LoggedStatusNoneReportFragment;
import info.ralrovan.personalcreditreportengine.ui.fragment.LoginFragment;
import info.ralrovan.personalcreditreportengine.ui.fragment.LoginIdNumberFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import standin.CreditReport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The credit-report SDK, called as the README's example calls it. */
@RunWith(RobolectricTestRunner.class)
public class PcrTest extends AppTestBase {
    /**
     * Each onSucceed report string and onFailed BackType, in the order the SDK called the
     * listeners.
     */
    private final List<Object> results = new ArrayList<>();
    /**
     * The caller passed to the engine; the intents the engine starts are read back from it.
     */
    private Activity host;

    @Before
    public void host() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // The key the service accepts is reset before each test; the first test changes it to show
        // the refusal path.
        server.credit.appKey = "flashloan-pcr-key";
        // the hint dialog is a static singleton, which outlives one test's activities
        org.robolectric.util.ReflectionHelpers.setStaticField(DialogHintFragment.class, "fragment", null);
        // Both static fields are cleared, so a dialog left from an earlier test is not taken as
        // still on screen.
        org.robolectric.util.ReflectionHelpers.setStaticField(DialogHintFragment.class, "isFragmentShow", false);
    }

    /**
     * A new listener is passed on each engine call, and all of them write into the same results
     * list.
     */
    private PersonalCreditReportListener listener() {
        return new PersonalCreditReportListener() {
            @Override
            public void onSucceed(String report) {
                results.add(report);
            }

            @Override
            public void onFailed(BackType backType) {
                results.add(backType);
            }
        };
    }

    private static Fragment shown(FragmentActivity activity) {
        // The screen currently in the SDK's container, or null before any is added.
        return activity.getSupportFragmentManager().findFragmentById(R.id.kc_pcr_container);
    }

    /** the text of the hint dialog on screen, or null */
    private static String hint(FragmentActivity activity) {
        // Idles first so a dialog shown just before is found with its view.
        idleFor(0);
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Any dialog fragment with a kc_pcr_content view counts as the hint, and the first
            // match wins.
            if (f instanceof DialogFragment && f.getView() != null && f.getView().findViewById(R.id.kc_pcr_content) != null) {
                return ((TextView) f.getView().findViewById(R.id.kc_pcr_content)).getText().toString();
            }
        }
        return null;
    }

    /**
     * Presses OK on every dialog that has a kc_pcr_ok view, then idles so the dismissal and
     * whatever follows it run before the caller checks.
     */
    private static void confirmHint(FragmentActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && f.getView() != null && f.getView().findViewById(R.id.kc_pcr_ok) != null) {
                f.getView().findViewById(R.id.kc_pcr_ok).performClick();
            }
        }
        idleFor(0);
    }

    private ActivityController<MainActivity> start() throws Exception {
        // The engine starts MainActivity from the host, but Robolectric does not run it, so the
        // intent is taken from the host and the activity is built with it.
        PersonalCreditReportEngine.getInstance().getPersonalCreditReport(host, "", 30, listener());
        Intent intent = nextStarted(host);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return controller;
    }

    @Test
    public void startingVerifiesTheAppThenShowsTheStartScreenAndReportsACancel() throws Exception {
        ActivityController<MainActivity> controller = start();
        MainActivity main = controller.get();
        // A hidden progress bar marks the end of the app verification done at start.
        waitFor(() -> main.findViewById(R.id.progressbar).getVisibility() == View.GONE);
        // the header keeps to the top: the start screen's buttons and its back and help icons are on screen
        assertTappable(main, R.id.kc_pcr_first_credit, R.id.kc_pcr_account_login, R.id.kc_pcr_header_iv_left, R.id.kc_pcr_header_iv_right);
        assertTrue(AccessData.readAuthId(main).startsWith("auth"));
        // help opens over the start screen; its page failing after the user has gone back is dropped
        click(main, R.id.kc_pcr_header_iv_right);
        screen(main, HelpFragment.class);
        android.webkit.WebView help = main.findViewById(R.id.kc_pcr_webview);
        android.webkit.WebViewClient client = shadowOf(help).getWebViewClient();
        main.onBackPressed();
        screen(main, MainFragment.class);
        client.onReceivedError(help, android.webkit.WebViewClient.ERROR_CONNECT, "", "");
        // Destroying the start screen without any result reports KC_PCR_CANCEL, and it must be the
        // first listener call even after the late help error.
        controller.pause().stop().destroy();
        assertEquals(PersonalCreditReportListener.BackType.KC_PCR_CANCEL, results.get(0));

        // the backend may ask for the web flow instead
        server.credit.startType = "web";
        server.credit.webUrl = "http://127.0.0.1:8700/pcr-ref/web";
        MainActivity web = start().get();
        waitFor(() -> web.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof WebEngineFragment && f.getView() != null));
        assertEquals(server.credit.webUrl, shadowOf((android.webkit.WebView) web.findViewById(R.id.kc_pcr_webview)).getLastLoadedUrl());
        // Restored so the refusal below goes through the native start again.
        server.credit.startType = "native";

        // With the service expecting another key, verification fails and the hint shows the
        // service's message; confirming it finishes the SDK's activity.
        server.credit.appKey = "another";
        MainActivity refused = start().get();
        waitFor(() -> hint(refused) != null);
        assertEquals("message:appKey 无效,获取授权码失败", hint(refused));
        confirmHint(refused);
        assertTrue(refused.isFinishing());
    }

    @Test
    public void registeringTakesRealNameThenPasswordThenThePhonesCode() throws Exception {
        // the login name the service offers is taken already: the SDK asks its backend for another
        account("u011234").idNumber = "110101199001015678";
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        type(signIn, R.id.kc_pcr_real_name, "王小明");
        type(signIn, R.id.kc_pcr_id_number, "110101199001011234");
        // Real name and ID number go first; the password fields only exist on the next step.
        click(signIn, R.id.kc_pcr_next);
        waitFor(() -> signIn.findViewById(R.id.kc_pcr_confirm_password) != null);

        // The all-letter "abcdef" is refused with a hint, and "abc123" is then accepted.
        type(signIn, R.id.kc_pcr_password, "abcdef");
        type(signIn, R.id.kc_pcr_confirm_password, "abcdef");
        click(signIn, R.id.kc_pcr_next);
        assertNotNull(hint(signIn));
        confirmHint(signIn);
        type(signIn, R.id.kc_pcr_password, "abc123");
        type(signIn, R.id.kc_pcr_confirm_password, "abc123");
        click(signIn, R.id.kc_pcr_next);
        waitFor(() -> signIn.findViewById(R.id.kc_pcr_phone_number) != null);

        type(signIn, R.id.kc_pcr_phone_number, "13700000001");
        // The service stores the code under the phone number, so the test reads it from smsCodes
        // and types it back.
        click(signIn, R.id.kc_pcr_obtain_dynamic_code);
        waitFor(() -> server.credit.smsCodes.containsKey("13700000001"));
        type(signIn, R.id.kc_pcr_dynamic_code, server.credit.smsCodes.get("13700000001"));
        click(signIn, R.id.kc_pcr_submit);
        waitFor(() -> server.credit.accounts.values().stream().anyMatch(x -> "王小明".equals(x.realName)));
        CreditReport.Account account = server.credit.accounts.values().stream().filter(x -> x.realName.equals("王小明")).findFirst().get();
        // The account created gets a login name beginning with "u" and the typed ID number, not
        // the seeded account's name.
        assertTrue(account.loginName.startsWith("u110101199001011234"));
        assertEquals("abc123", account.password);
        // Success is shown as a hint; confirming it finishes sign-in and starts MainActivity.
        waitFor(() -> signIn.getString(R.string.kc_pcr_sign_in_success).equals(hint(signIn)));
        confirmHint(signIn);
        assertTrue(signIn.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted(signIn).getComponent().getClassName());
    }

    /**
     * Seeds an account whose phone and ID number end in the login name's last four characters, and
     * whose password is "abc123". For "u000101" the phone is 13700000101 and the ID number
     * 110101199001010101. It is stored under its login name, replacing any account with the same
     * name.
     */
    private CreditReport.Account account(String loginName) {
        CreditReport.Account a = new CreditReport.Account();
        a.loginName = loginName;
        a.password = "abc123";
        a.phone = "1370000" + loginName.substring(loginName.length() - 4);
        a.realName = "李华";
        a.idNumber = "11010119900101" + loginName.substring(loginName.length() - 4);
        server.credit.accounts.put(loginName, a);
        return a;
    }

    /**
     * Starts the SDK and waits out the app verification, leaving the first screen up.
     */
    private MainActivity started() throws Exception {
        MainActivity main = start().get();
        waitFor(() -> main.findViewById(R.id.progressbar).getVisibility() == View.GONE);
        return main;
    }

    /** waits for the screen of this class in the SDK's container */
    private static void screen(FragmentActivity activity, Class<?> type) throws Exception {
        // Also requires the view, since a fragment can be in the container before its layout is
        // built.
        waitFor(() -> shown(activity) != null && shown(activity).getClass() == type && shown(activity).getView() != null);
    }

    /** the password dialog that the status screens open before they ask the service */
    private static View verify(FragmentActivity activity, String password) throws Exception {
        waitFor(() -> activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof DialogVerifyFragment && f.getView() != null));
        // The first DialogVerifyFragment is used once its view exists; the view is returned so a
        // caller can also press cancel.
        View dialog = activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof DialogVerifyFragment).findFirst().get().getView();
        ((EditText) dialog.findViewById(R.id.kc_pcr_password)).setText(password);
        dialog.findViewById(R.id.kc_pcr_ok).performClick();
        return dialog;
    }

    @Test
    public void aUserLogsInAppliesAnswersTheQuestionsAndGetsTheReportWithTheTextedCode() throws Exception {
        CreditReport.Account a = account("u000101");
        MainActivity main = started();
        click(main, R.id.kc_pcr_account_login);
        screen(main, LoginFragment.class);
        // Back from the login screen returns to the start screen.
        main.onBackPressed();
        screen(main, MainFragment.class);
        // a host that passed the ID number gets the login name filled in
        PersonalCreditReportEngine.getInstance().setIdNumber(a.idNumber);
        click(main, R.id.kc_pcr_account_login);
        screen(main, LoginIdNumberFragment.class);
        // With an ID number set on the engine, the ID-number login screen is shown with the seeded
        // login name filled in.
        waitFor(() -> "u000101".equals(((TextView) main.findViewById(R.id.kc_pcr_login_name)).getText().toString()));
        // Cleared again so it does not carry into later engine calls.
        PersonalCreditReportEngine.getInstance().setIdNumber("");
        type(main, R.id.kc_pcr_login_name, "u000101");
        type(main, R.id.kc_pcr_password, "wrong1");
        click(main, R.id.kc_pcr_login);
        // A wrong password shows the error text inline on the login screen rather than as a hint
        // dialog.
        waitFor(() -> main.getString(R.string.kc_pcr_login_fragment_error_password).equals(((TextView) main.findViewById(R.id.kc_pcr_error)).getText().toString()));
        type(main, R.id.kc_pcr_password, "abc123");
        click(main, R.id.kc_pcr_login);
        screen(main, LoggedStatusNoneReportFragment.class);
        // Logging in with no report yet stores LOGGED_NONE_REPORT.
        assertEquals(AccessData.ReportStatus.LOGGED_NONE_REPORT, AccessData.readReportStatus(main));

        // a password dialog closed before the service answers changes nothing
        click(main, R.id.kc_pcr_submit);
        synchronized (server.credit) { // the service answers once the user has closed the dialog
            verify(main, "abc123").findViewById(R.id.kc_pcr_cancel).performClick();
        }
        // Gives the late answer time to arrive; the screen must still be the no-report one.
        settle(1000);
        assertEquals(LoggedStatusNoneReportFragment.class, shown(main).getClass());
        // apply: the password again, then five questions whose answers the service checks
        click(main, R.id.kc_pcr_submit);
        verify(main, "abc123");
        screen(main, ApplyForCreditInfoFragment.class);
        // The questions load after the screen appears, and a caution hint is shown over them and
        // confirmed before answering.
        waitFor(() -> ((TextView) main.findViewById(R.id.kc_pcr_question_one)).getText().length() > 0);
        assertEquals(main.getString(R.string.kc_pcr_apply_for_credit_caution), hint(main));
        confirmHint(main);
        answer(main, a);
        click(main, R.id.kc_pcr_submit);
        // The service marks the account as applying and stamps an apply time other than "0".
        waitFor(() -> a.applying && !"0".equals(a.applyForTime));
        screen(main, ApplyForCreditInfoResultFragment.class);
        assertEquals(AccessData.ReportStatus.LOGGED_REPORT_CREATING, AccessData.readReportStatus(main));
        // Applying schedules an alarm whose saved intent carries the login name.
        android.app.AlarmManager alarms = (android.app.AlarmManager) main.getSystemService(android.content.Context.ALARM_SERVICE);
        Intent alarm = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals("u000101", alarm.getStringExtra("loginName"));
        // a day later it reminds the user to look at the report
        new info.ralrovan.personalcreditreportengine.utils.AlarmReceiver().onReceive(main, alarm);
        android.app.NotificationManager notices = (android.app.NotificationManager) main.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // The reminder notification's text starts with the login name.
        assertTrue(shadowOf(notices).getAllNotifications().get(0).extras.getString(android.app.Notification.EXTRA_TEXT).startsWith("u000101"));

        // once the service has built the report it texts an activation code, which fetches it
        server.credit.process("u000101");
        click(main, R.id.kc_pcr_submit);
        verify(main, "abc123");
        screen(main, AuthenticationCodeFragment.class);
        // "000000" is refused with the code error hint before the texted code is used.
        type(main, R.id.kc_pcr_code, "000000");
        click(main, R.id.kc_pcr_submit);
        waitFor(() -> main.getString(R.string.kc_pcr_dynamic_code_error).equals(hint(main)));
        confirmHint(main);
        // The code is looked up by the account's seeded phone.
        type(main, R.id.kc_pcr_code, server.credit.smsCodes.get(a.phone));
        click(main, R.id.kc_pcr_submit);
        screen(main, LoggedStatusReportOldFragment.class);
        // The fetched report is stored as JSON in AccessData.
        JSONObject report = new JSONObject(AccessData.readReport(main));
        assertEquals("李华", report.getString("realName"));

        click(main, R.id.kc_pcr_view_report);
        Intent view = nextStarted(main);
        ReportActivity shown = (ReportActivity) open(view);
        waitFor(() -> shown.findViewById(R.id.kc_pcr_report_number) != null);
        // The report number line is the kc_pcr_report_number format filled with the report's
        // reportNumber.
        assertEquals(String.format(shown.getString(R.string.kc_pcr_report_number), report.getString("reportNumber")),
                ((TextView) shown.findViewById(R.id.kc_pcr_report_number)).getText().toString());
        // each part of the report is a block that opens its records
        assertTappable(shown.findViewById(R.id.kc_pcr_block_one));
        shown.findViewById(R.id.kc_pcr_block_one).performClick();
        idleFor(100);
        // Non-digits are stripped from the accounts text so only the count, 1, is compared.
        assertEquals("1", ((TextView) shown.findViewById(R.id.kc_pcr_accounts)).getText().toString().replaceAll("\\D", ""));
    }

    private static void answer(FragmentActivity activity, CreditReport.Account a) {
        // The five groups in screen order; answerKey holds 1-based choices, so an answer of 3
        // checks child index 2.
        int[] groups = {R.id.kc_pcr_group_one, R.id.kc_pcr_group_two, R.id.kc_pcr_group_three, R.id.kc_pcr_group_four, R.id.kc_pcr_group_five};
        for (int i = 0; i < groups.length; i++) {
            RadioGroup group = activity.findViewById(groups[i]);
            ((RadioButton) group.getChildAt(a.answerKey[i] - 1)).setChecked(true);
        }
    }

    @Test
    public void aForgottenPasswordIsResetWithTheTextedCodeAndTheQuestions() throws Exception {
        CreditReport.Account a = account("u000202");
        FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
        type(find, R.id.kc_pcr_login_name, "u000202");
        // An ID number that does not match the account gets the find-password error hint, and the
        // seeded one then passes.
        type(find, R.id.kc_pcr_id_number, "110101199001019999");
        click(find, R.id.kc_pcr_next);
        waitFor(() -> find.getString(R.string.kc_pcr_find_password_error).equals(hint(find)));
        confirmHint(find);
        type(find, R.id.kc_pcr_id_number, a.idNumber);
        click(find, R.id.kc_pcr_next);
        waitFor(() -> find.findViewById(R.id.kc_pcr_new_password) != null);

        // The code is sent to the account's seeded phone.
        click(find, R.id.kc_pcr_obtain_dynamic_code);
        waitFor(() -> server.credit.smsCodes.containsKey(a.phone));
        type(find, R.id.kc_pcr_new_password, "xyz789");
        type(find, R.id.kc_pcr_confirm_password, "xyz789");
        type(find, R.id.kc_pcr_dynamic_code, server.credit.smsCodes.get(a.phone));
        click(find, R.id.kc_pcr_next);
        waitFor(() -> find.findViewById(R.id.kc_pcr_group_one) != null
                && ((TextView) find.findViewById(R.id.kc_pcr_question_one)).getText().length() > 0);
        answer(find, a);
        click(find, R.id.kc_pcr_submit);
        waitFor(() -> find.findViewById(R.id.kc_pcr_finish) != null);
        // The new password is stored on the account once the questions are answered and the finish
        // step appears.
        assertEquals("xyz789", a.password);
        click(find, R.id.kc_pcr_finish);
        assertTrue(find.isFinishing());
    }

    @Test
    public void aStatusScreenFollowsTheServiceOnOpenAndLogsOutLocally() throws Exception {
        CreditReport.Account a = account("u000303");
        // A built report is attached to the account, and the local storage below claims it is
        // already held.
        a.report = server.credit.buildReport(a);
        // the stored state says a report is held, but the user has applied again elsewhere
        a.applyForTime = "1700000000000";
        // Login name, password, report and LOGGED_REPORT_OLD are written before start, as an
        // earlier session would leave them.
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        AccessLoginInfo.writeLoginName(app, a.loginName);
        AccessLoginInfo.writePassword(app, a.password);
        AccessData.writeReport(app, a.report.toString());
        AccessData.writeReportStatus(app, AccessData.ReportStatus.LOGGED_REPORT_OLD);
        MainActivity main = started();
        // On open the status screen follows the service rather than the stored status, so it
        // switches to the creating screen and stores LOGGED_REPORT_CREATING.
        screen(main, LoggedStatusReportCreatingFragment.class);
        assertEquals(AccessData.ReportStatus.LOGGED_REPORT_CREATING, AccessData.readReportStatus(main));

        // Logout asks for confirmation with two tappable buttons, and OK returns to the start
        // screen with status LOGOUT.
        click(main, R.id.kc_pcr_logout);
        waitFor(() -> main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof DialogLogoutFragment && f.getView() != null));
        View logout = main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof DialogLogoutFragment).findFirst().get().getView();
        assertTappable(logout.findViewById(R.id.kc_pcr_text_cancel));
        assertTappable(logout.findViewById(R.id.kc_pcr_text_ok));
        logout.findViewById(R.id.kc_pcr_text_ok).performClick();
        screen(main, MainFragment.class);
        assertEquals(AccessData.ReportStatus.LOGOUT, AccessData.readReportStatus(main));
    }

    @Test
    public void aShownReportReportsBackAndABrokenOneIsRefused() throws Exception {
        CreditReport.Account a = account("u000404");
        PersonalCreditReportEngine.getInstance().showPersonalCreditReport(host, server.credit.buildReport(a).toString(), listener());
        ActivityController<ReportActivity> good = Robolectric.buildActivity(ReportActivity.class, nextStarted(host)).setup();
        idleFor(0);
        assertEquals(String.format(good.get().getString(R.string.kc_pcr_report_real_name), "李华"),
                ((TextView) good.get().findViewById(R.id.kc_pcr_real_name)).getText().toString());
        // Leaving a good report reports onSucceed with an empty string.
        good.get().onBackPressed();
        good.pause().stop().destroy();
        assertEquals("", results.get(0));

        // "{}" lacks the report's fields, so the report screen shows the data error hint and
        // finishes once it is confirmed.
        PersonalCreditReportEngine.getInstance().showPersonalCreditReport(host, "{}", listener());
        ReportActivity broken = Robolectric.buildActivity(ReportActivity.class, nextStarted(host)).setup().get();
        waitFor(() -> broken.getString(R.string.kc_pcr_report_data_error).equals(hint(broken)));
        confirmHint(broken);
        assertTrue(broken.isFinishing());

        // the next good report is not taken for a broken one
        PersonalCreditReportEngine.getInstance().showPersonalCreditReport(host, server.credit.buildReport(a).toString(), listener());
        ActivityController<ReportActivity> again = Robolectric.buildActivity(ReportActivity.class, nextStarted(host)).setup();
        again.get().onBackPressed();
        again.pause().stop().destroy();
        // Checks the last result, because the earlier engine calls have already added entries.
        assertEquals("", results.get(results.size() - 1));
    }
}
