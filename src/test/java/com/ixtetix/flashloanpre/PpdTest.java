/*
 * Robolectric tests drive PPDHomeActivity against the esb state of the server object from
 * AppTestBase, and each test edits that state to choose what the SDK is told. Before each test the
 * esb fields are reset, the home screen is built, and setup waits until the SDK has written hasId
 * and manuakky to its cache preferences. The withdraw helper taps the withdraw button and waits
 * for a shown dialog or a toast. The dialog helper then looks up that dialog by its class-name
 * tag. The main test sets the esb statuses to 1 one at a time, so each withdraw meets the next
 * unfinished step, and it ends with a submitted withdrawal.
 */
package com.ixtetix.flashloanpre;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.daldetec.loan.PPDLoanAgent;
import com.daldetec.loan.common.WithdrawalsNavManager;
import com.daldetec.loan.utils.CacheUtils;
import com.daldetec.loan.v3.PPDHomeActivity;
import com.daldetec.loan.v3.fragment.dialog.ConfirmDialog;
import com.daldetec.loan.v3.fragment.dialog.MobileServiceSelectorDialog;
import com.daldetec.loan.v3.fragment.dialog.QQNumberInputDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The embedded withdrawal SDK: its home screen, the verification steps and the host's calls into it. */
@RunWith(RobolectricTestRunner.class)
public class PpdTest extends AppTestBase {
    private PPDHomeActivity home;

    @Before
    public void openHome() throws Exception {
        // The tests change these fields, so each test starts here with all three statuses at 0,
        // withdrawal published and no QQ number held on the server.
        server.esb.bindStatus = server.esb.photoStatus = server.esb.faceAuthStatus = 0;
        server.esb.isPublish = 1;
        server.esb.qq = null;
        home = Robolectric.buildActivity(PPDHomeActivity.class).setup().get();
        // Setup returns before the SDK has stored its cache, so waiting for both keys keeps the
        // checks on hasCity and manuakky from reading a file that is not yet written.
        waitFor(() -> prefs(CacheUtils.FILE).contains("hasId") && prefs(CacheUtils.FILE).contains("manuakky"));
    }

    private DialogFragment dialog(Class<?> type) {
        // This finds only dialogs added with their class's full name as tag, and gives null when
        // none is present, which the assertNull checks rely on.
        return (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(type.getName());
    }

    private void withdraw() throws Exception {
        // Clearing the last toast keeps a toast from an earlier withdraw from ending the wait
        // below.
        ShadowToast.reset();
        click(home, com.daldetec.loan.R.id.ppd_withdraw_btn);
        // The negated noneMatch is true once any dialog fragment is showing as a dialog; a toast
        // also ends the wait, for when the SDK answers with a message instead of a step.
        waitFor(() -> !home.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof DialogFragment
                && ((DialogFragment) f).getShowsDialog()) || ShadowToast.getLatestToast() != null);
    }

    private void closeDialogs() {
        for (android.support.v4.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment) {
                ((DialogFragment) f).dismiss();
            }
        }
        // This runs the queued dismissals, so the next withdraw starts with no leftover dialog
        // that would satisfy its wait.
        idleFor(0);
    }

    @Test
    public void theHomeShowsTheAccountAndTheHostsLogoutClearsIt() throws Exception {
        assertEquals(1, prefs(CacheUtils.FILE).getInt("hasCity", -1));
        assertEquals(0, prefs(CacheUtils.FILE).getInt("manuakky", -1));
        click(home, com.daldetec.loan.R.id.ppd_tab_account);
        waitFor(() -> home.findViewById(com.daldetec.loan.R.id.ppd_name_tv) != null && "Hi,张三".equals(home.<TextView>findViewById(com.daldetec.loan.R.id.ppd_name_tv).getText().toString()));
        assertEquals("13800138000", prefs(CacheUtils.FILE).getString("mobile", null));

        PPDLoanAgent.getInstance().logout(null);
        assertTrue(prefs(CacheUtils.FILE).getAll().isEmpty());
    }

    @Test
    public void withdrawingOpensEachUnfinishedStepInTurnThenSubmits() throws Exception {
        withdraw();
        DialogFragment services = dialog(MobileServiceSelectorDialog.class);
        // The selector's content view holds just a ListView, and the click picks position 1, the
        // second row, which must start a dial to tel:10086.
        ListView list = (ListView) ((android.view.ViewGroup) services.getDialog().findViewById(android.R.id.content)).getChildAt(0);
        list.performItemClick(null, 1, 1);
        Intent dial = org.robolectric.Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(Uri.parse("tel:10086"), dial.getData());

        server.esb.bindStatus = 1;
        withdraw();
        // This step's dialog uses a plain string tag, not a class name, so the dialog helper
        // cannot find it; closing it stops it from ending the next wait early.
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("UploadIdCardHandHintDialog") != null);
        closeDialogs();

        server.esb.photoStatus = 1;
        withdraw();
        TextView message = (TextView) dialog(ConfirmDialog.class).getDialog().findViewById(com.daldetec.loan.R.id.message);
        assertEquals(home.getString(com.daldetec.loan.R.string.ppd_string_face_auth), message.getText().toString());
        dialog(ConfirmDialog.class).getDialog().findViewById(com.daldetec.loan.R.id.positive_btn).performClick();
        idleFor(0);
        assertNull(dialog(ConfirmDialog.class));

        server.esb.faceAuthStatus = 1;
        withdraw();
        DialogFragment qq = dialog(QQNumberInputDialog.class);
        EditText input = (EditText) qq.getDialog().findViewById(com.daldetec.loan.R.id.qq_input);
        qq.getDialog().findViewById(com.daldetec.loan.R.id.positive_btn).performClick();
        // The QQ check, traced: empty text gives the empty-number toast, 1234 (four digits) gives
        // the invalid toast, and 123456 is accepted.
        assertEquals(home.getString(com.daldetec.loan.R.string.ppd_string_dialog_qq_number_empty), ShadowToast.getTextOfLatestToast());
        input.setText("1234");
        qq.getDialog().findViewById(com.daldetec.loan.R.id.positive_btn).performClick();
        assertEquals(home.getString(com.daldetec.loan.R.string.ppd_string_dialog_qq_number_invalidate), ShadowToast.getTextOfLatestToast());
        input.setText("123456");
        qq.getDialog().findViewById(com.daldetec.loan.R.id.positive_btn).performClick();
        // a good number is sent, and the manual review state is fetched again
        waitFor(() -> prefs(CacheUtils.FILE).getInt("manuakky", 0) == 1);
        assertEquals("123456", server.esb.qq);
        assertNull(dialog(QQNumberInputDialog.class));

        // The submission left the number in server.esb.qq, so with every step done this withdraw
        // reaches the final confirmation.
        withdraw();
        message = (TextView) dialog(ConfirmDialog.class).getDialog().findViewById(com.daldetec.loan.R.id.message);
        assertEquals(home.getString(com.daldetec.loan.R.string.ppd_string_confirm_withdraw), message.getText().toString());
        dialog(ConfirmDialog.class).getDialog().findViewById(com.daldetec.loan.R.id.positive_btn).performClick();
        // The server's withdrawal count reaching 1 shows exactly one submission, and the success
        // toast is awaited separately.
        waitFor(() -> server.esb.withdrawals == 1);
        waitFor(() -> home.getString(com.daldetec.loan.R.string.ppd_string_withdraw_success).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aClosedWithdrawalShowsTheServersReasonAndNoStep() throws Exception {
        server.esb.isPublish = 0;
        withdraw();
        assertEquals(server.esb.notPublishMsg, ShadowToast.getTextOfLatestToast());
        assertNull(dialog(MobileServiceSelectorDialog.class));
        // A refused withdrawal leaves the navigation unfinished.
        assertTrue(!WithdrawalsNavManager.getInstance().isComplete());
    }
}
