/*
 * Robolectric tests for the account side of the app: the me tab of MainActivity, the loan list,
 * the profile editor, settings, feedback with a photo upload, and the credit score form. Most
 * tests log in first, take the uid from ShanDaiUserPre through uid(), and compare screen state
 * with the server's user and order records. Results from child screens are fed back by hand with
 * receiveResult. A private click(View, int) overload lets a test click inside a fragment's content
 * view instead of a whole activity.
 */
package com.ixtetix.flashloanpre;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixtetix.flashloanpre.main.activity.LoginActivity;
import com.ixtetix.flashloanpre.main.activity.MainActivity;
import com.ixtetix.flashloanpre.main.activity.MyDataActivity;
import com.ixtetix.flashloanpre.main.activity.OrderDetailsActivity;
import com.ixtetix.flashloanpre.mine.activity.ChangeEdittextActivity;
import com.ixtetix.flashloanpre.mine.bean.CityBean;
import com.ixtetix.flashloanpre.mine.activity.CreditValuesActivity;
import com.ixtetix.flashloanpre.mine.activity.FeedbackActivity;
import com.ixtetix.flashloanpre.mine.activity.H5KaoLaActivity;
import com.ixtetix.flashloanpre.mine.activity.MessageSettingActivity;
import com.ixtetix.flashloanpre.mine.activity.MyLoanActivity;
import com.ixtetix.flashloanpre.mine.activity.SettingActivity;
import com.ixtetix.flashloanpre.utils.CommonWebviewUtilActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeTest extends AppTestBase {

    /**
     * Returns the logged-in user's id from the preferences, or 0 when nobody is logged in.
     */
    private int uid() {
        return prefs("ShanDaiUserPre").getInt("uid", 0);
    }

    @Test
    public void theMeTabOpensTheAccountScreensAndShowsItsDots() throws Exception {
        // The "index" extra 2 opens MainActivity on the me tab. Logged out, tapping its header row
        // must lead to the login screen.
        MainActivity loggedOut = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("index", 2)).setup().get();
        click(loggedOut, R.id.rl_me_all);
        assertEquals(LoginActivity.class.getName(), nextStarted(loggedOut).getComponent().getClassName());

        logIn("13800000041");
        // The dot flag is written before MainActivity is built, so the me fragment created with it
        // can read the flag.
        prefs("ShanDaiUserPre").edit().putString("applying_red_dot", "1").commit();
        resetStaticScreens();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("index", 2)).setup().get();
        // MainActivity.meFragment is static, so it must belong to the activity built just above
        // for these visibility checks to mean anything.
        assertEquals(View.VISIBLE, MainActivity.meFragment.applyingRedDot.getVisibility());
        assertEquals(View.GONE, MainActivity.meFragment.notPassRedDot.getVisibility());
        // rows and screens are parallel arrays: clicking rows[i] must start screens[i].
        int[] rows = {R.id.rl_me_repaying, R.id.rl_me_data, R.id.rl_me_setting, R.id.rl_me_credit};
        Class<?>[] screens = {MyLoanActivity.class, MyDataActivity.class, SettingActivity.class, CreditValuesActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(main, rows[i]);
            Intent intent = nextStarted(main);
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            // Only the repaying row is checked for its "from" extra, 2, which the loan list uses
            // to choose its pager page.
            if (i == 0) {
                assertEquals(2, intent.getIntExtra("from", -1));
            }
        }
    }

    @Test
    public void myLoansListTheOrdersOfATabAndOpeningItClearsItsDot() throws Exception {
        logIn("13800000042");
        // lenderStep moves the new order to r_status 9. A not-passed mark produces the same
        // status, so this order belongs on the page that from=3 opens.
        JsonObject order = server.loan.placeOrder(uid(), 1, "5000", "6", 0);
        server.loan.lenderStep(order.get("id").getAsInt(), 9);
        prefs("ShanDaiUserPre").edit().putString("not_pass_red_dot", "1").commit();

        // from=3 opens the pager on page 3, and opening the loan list resets not_pass_red_dot to
        // "0".
        final Activity loans = Robolectric.buildActivity(MyLoanActivity.class, new Intent().putExtra("from", 3)).setup().get();
        assertEquals("0", prefs("ShanDaiUserPre").getString("not_pass_red_dot", ""));
        final ViewPager pager = (ViewPager) loans.findViewById(R.id.my_loan_viewpager);
        assertEquals(3, pager.getCurrentItem());
        // The pager keeps several pages as children. The lambda looks for a visible listView3
        // holding exactly one row, checks that row and clicks it. It returns true only then, so
        // the wait continues until the order has loaded.
        waitFor(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                ListView candidate = (ListView) pager.getChildAt(i).findViewById(R.id.listView3);
                if (candidate != null && candidate.getAdapter() != null && candidate.getAdapter().getCount() == 1
                        && candidate.getVisibility() == View.VISIBLE) {
                    // getView builds a fresh row from the adapter, so the check does not depend on
                    // a row already being laid out.
                    View row = candidate.getAdapter().getView(0, null, candidate);
                    assertEquals("5000", ((TextView) row.findViewById(R.id.amount_tv)).getText().toString());
                    candidate.performItemClick(null, 0, 0);
                    return true;
                }
            }
            return false;
        });
        Intent details = nextStarted(loans);
        assertEquals(OrderDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The details intent carries the order's server id under "id".
        assertEquals(order.get("id").getAsInt(), details.getIntExtra("id", 0));

        // from=1 is the applying page. This user's only order has status 9, so that page must show
        // its empty message.
        final Activity applying = Robolectric.buildActivity(MyLoanActivity.class, new Intent().putExtra("from", 1)).setup().get();
        assertTappable(applying, R.id.rl_tab1, R.id.rl_tab2, R.id.rl_tab3, R.id.rl_tab4);
        final TextView empty = (TextView) applying.findViewById(R.id.my_loan_applying_tv);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("暂无申请中的借款", empty.getText().toString());
    }

    @Test
    public void myDataShowsTheUserAndSavesAnEditedRow() throws Exception {
        logIn("13800000043");
        // The name is set on the server record before MyDataActivity loads, so the screen shows it
        // from its first fetch.
        server.loan.users.get(uid()).addProperty("username", "张三");
        MainActivity.meFragment = null;
        final Activity data = Robolectric.buildActivity(MyDataActivity.class).setup().get();
        // its pages are added once the user's data has come back
        waitFor(() -> data.findViewById(R.id.basic_information_name_rl) != null);
        // These views live inside the content frame, so they are looked up through it, and the
        // View overload of click is used for them.
        final TextView name = (TextView) data.findViewById(R.id.content_frame_layout).findViewById(R.id.bi_name_tv);
        assertTappable(data.findViewById(R.id.content_frame_layout).findViewById(R.id.basic_information_name_rl));
        assertTappable(data.findViewById(R.id.identity_information_icon));
        click(data.findViewById(R.id.content_frame_layout), R.id.basic_information_name_rl);
        Intent edit = shadowOf(data).getNextStartedActivity();
        assertEquals(ChangeEdittextActivity.class.getName(), edit.getComponent().getClassName());
        final Activity editor = open(edit);
        type(editor, R.id.et_content, "李四");
        click(editor, R.id.btn_confirm);
        // Saving the edit updates the server record and returns the typed text as "result". The
        // endpoint map shows the request went through "loan/options".
        waitFor(editor::isFinishing);
        assertEquals("李四", server.loan.users.get(uid()).get("username").getAsString());
        assertEquals("李四", shadowOf(editor).getResultIntent().getStringExtra("result"));
        assertTrue(server.loan.lastParams.containsKey("loan/options"));

        // a picked city is saved too, and reopened my data shows both at once
        click(data.findViewById(R.id.content_frame_layout), R.id.live_city_rl);
        // The city result carries two CityBean extras: "result" holds the district (zone 130102)
        // and "firstCity" holds the city. The profile later shows them joined as city-district.
        shadowOf(data).receiveResult(shadowOf(data).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putExtra("result", new CityBean(0, 1, "S", "", new java.util.ArrayList<CityBean>(), 130102, "长安区"))
                .putExtra("firstCity", new CityBean(0, 1, "S", "", null, 130100, "石家庄")));
        // The stored User JSON must hold the new zone_id before the server record is checked.
        waitFor(() -> prefs("ShanDaiUserPre").getString("User", "").contains("\"zone_id\":130102"));
        assertEquals("130102", server.loan.users.get(uid()).get("zone_id").getAsString());
        // A second MyDataActivity loads everything again, so it proves both the name and the city
        // edits persisted.
        final Activity reopened = Robolectric.buildActivity(MyDataActivity.class).setup().get();
        waitFor(() -> reopened.findViewById(R.id.basic_information_name_rl) != null);
        View page = reopened.findViewById(R.id.content_frame_layout);
        assertEquals("李四", ((TextView) page.findViewById(R.id.bi_name_tv)).getText().toString());
        assertEquals("石家庄-长安区", ((TextView) page.findViewById(R.id.bi_live_city_tv)).getText().toString());

        // a student's entry date is saved under the key that the identity page reads back
        click(reopened, R.id.identity_information_icon);
        // The identity type row opens a chooser. Its first option is picked, the chooser finishes
        // with that result, and the result is replayed into the profile screen.
        click(reopened, R.id.identity_type_rl);
        Intent types = shadowOf(reopened).getNextStartedActivity();
        final Activity chooser = open(types);
        ListView list = chooser.findViewById(R.id.lv_options);
        list.performItemClick(null, 0, 0);
        waitFor(chooser::isFinishing);
        shadowOf(reopened).receiveResult(types, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        // Pressing the positive button of the date dialog saves the date it shows, which must add
        // to_school_time on the server record.
        click(reopened, R.id.entry_time_rl);
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.onClick(picker, android.content.DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> server.loan.users.get(uid()).has("to_school_time"));
    }

    /**
     * Clicks a view found under any root view. Calls with a View first argument resolve here, and
     * calls with an Activity go to the inherited click.
     */
    private static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    @Test
    public void settingsLogOutCheckTheVersionAndOpenTheirPages() throws Exception {
        logIn("13800000044");
        final Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The setting rows and the logout button must all be shown and clickable.
        assertTappable(settings, R.id.rl_message_setting, R.id.rl_feedback, R.id.rl_grade, R.id.rl_about_shandai, R.id.rl_version_check, R.id.rl_help, R.id.exit_login_btn);
        click(settings, R.id.rl_message_setting);
        Activity messages = open(nextStarted(settings));
        assertTrue(messages instanceof MessageSettingActivity);
        click(messages, R.id.sw_push);
        // push_enabled is read with a default of true, so seeing false proves the switch click
        // wrote it into the ShanDaiPre file.
        assertFalse(prefs("ShanDaiPre").getBoolean("push_enabled", true));

        click(settings, R.id.rl_help);
        Intent help = nextStarted(settings);
        assertEquals(CommonWebviewUtilActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("帮助中心", help.getStringExtra("title"));

        // With the server reporting version code 1 the check ends in the up-to-date toast. Raising
        // it to 2 makes the same click show a dialog, found by its text in the dialog's decor
        // view.
        server.loan.versionCode = 1;
        click(settings, R.id.rl_version_check);
        waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        server.loan.versionCode = 2;
        click(settings, R.id.rl_version_check);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "发现新版本") != null);

        // Logging out finishes the settings screen, resets the stored uid to "0" and starts
        // MainActivity.
        click(settings, R.id.exit_login_btn);
        waitFor(settings::isFinishing);
        assertEquals("0", com.ixtetix.flashloanpre.net.NetConstantParams.getUid(settings));
        assertEquals(MainActivity.class.getName(), nextStarted(settings).getComponent().getClassName());
    }

    @Test
    public void feedbackUploadsAPhotoAndIsRefusedWhenEmpty() throws Exception {
        logIn("13800000045");
        final Activity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // An empty feedback text is refused at once with a toast.
        click(feedback, R.id.feedback_submit_btn);
        assertEquals("反馈内容不能为空！", ShadowToast.getTextOfLatestToast());

        int uploads = server.loan.uploads.size();
        // The first item of the photo dialog is chosen. The activity it launches returns a content
        // URI, which makes the screen start a crop intent.
        click(feedback, R.id.add_photo_tv);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        shadowOf(feedback).receiveResult(nextStarted(feedback), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        Intent crop = nextStarted(feedback);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // A 150 by 150 bitmap under the "data" extra is the crop result, and it is what gets
        // uploaded.
        Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        shadowOf(feedback).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        waitFor(() -> server.loan.uploads.size() == uploads + 1);
        // the upload's answer reaches the screen a little after the server has stored the photo
        waitFor(() -> !"".equals(org.robolectric.util.ReflectionHelpers.getField(feedback, "uploadedImageUrl")));

        // sent is both the count before submitting and the index the new feedback will take in the
        // list.
        int sent = server.loan.feedback.size();
        type(feedback, R.id.feedback_et, "希望增加更多的借款产品");
        click(feedback, R.id.feedback_submit_btn);
        waitFor(() -> server.loan.feedback.size() == sent + 1);
        JsonObject last = server.loan.feedback.get(sent);
        assertEquals("希望增加更多的借款产品", last.get("content").getAsString());
        // The image sent with the feedback must be the path of the upload above.
        assertTrue(last.get("feedback_img").getAsString().contains("/static/upload/"));
        waitFor(() -> "反馈成功！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theCreditScoreChecksTheIdNumberAndOpensTheScorePage() throws Exception {
        logIn("13800000046");
        final Activity credit = Robolectric.buildActivity(CreditValuesActivity.class).setup().get();
        type(credit, R.id.name_et, "张三");
        // This ID number is rejected with a toast. The next one differs only in its last character
        // and is accepted.
        type(credit, R.id.iden_card_et, "110105194912310021");
        click(credit, R.id.confirm_btn);
        assertEquals("请输入正确的身份证号", ShadowToast.getTextOfLatestToast());

        type(credit, R.id.iden_card_et, "11010519491231002X");
        click(credit, R.id.confirm_btn);
        // The score page starts only after an asynchronous step, so the test waits for a started
        // intent before taking it.
        waitFor(() -> shadowOf(credit).peekNextStartedActivity() != null);
        Intent score = nextStarted(credit);
        assertEquals(H5KaoLaActivity.class.getName(), score.getComponent().getClassName());
        // The score URL carries the logged-in phone number as its mobile parameter, and the form
        // screen finishes itself.
        assertTrue(score.getStringExtra("url").contains("/h5/score.html?mobile=13800000046"));
        assertTrue(credit.isFinishing());
    }
}
