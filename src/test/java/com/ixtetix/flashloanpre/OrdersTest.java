/*
 * Robolectric tests take orders from the test server through OrderDetailsActivity and the screens
 * it starts. They cover signing and withdrawing, lender pages and the lender's phone, failed and
 * lent marks, repayment plans, and the push receivers. order() creates an order for the logged-in
 * user and moves it to a status. details() opens the details screen and waits for one more
 * "order/detail" call, so assertions read data that has already arrived. Orders are JsonObjects
 * held by the server, so tests read fields such as r_status directly after UI actions.
 */
package com.ixtetix.flashloanpre;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixtetix.flashloanpre.getui.NotificationCountReceiver;
import com.ixtetix.flashloanpre.getui.PushDemoReceiver;
import com.ixtetix.flashloanpre.main.activity.H5WithdrawActivity;
import com.ixtetix.flashloanpre.main.activity.MainActivity;
import com.ixtetix.flashloanpre.main.activity.OneYuanPayActivity;
import com.ixtetix.flashloanpre.main.activity.OrderDetailsActivity;
import com.ixtetix.flashloanpre.main.activity.OrderDetailsH5Activity;
import com.ixtetix.flashloanpre.main.activity.OrderRepaymentPlanActivity;
import com.ixtetix.flashloanpre.main.activity.RepamentPlanDetailActivity;
import com.ixtetix.flashloanpre.main.activity.SplashActivity;
import com.ixtetix.flashloanpre.mine.activity.ContractSigningProtocolActivity;
import com.ixtetix.flashloanpre.mine.activity.SignedAgreementActivity;
import com.ixtetix.flashloanpre.net.NetConstantParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest extends FormTestBase {

    private int uid() {
        return prefs("ShanDaiUserPre").getInt("uid", 0);
    }

    /**
     * New orders start at status 1, so lenderStep runs only for other statuses. Every order is for
     * an amount of "5000".
     */
    private JsonObject order(int lender, int status) {
        JsonObject order = server.loan.placeOrder(uid(), lender, "5000", "6", 0);
        if (status != 1) {
            server.loan.lenderStep(order.get("id").getAsInt(), status);
        }
        return order;
    }

    private Activity details(JsonObject order) throws Exception {
        // calls counts requests per endpoint. computeIfAbsent creates a zero counter if no detail
        // request has happened yet, so the lookup in the wait below cannot return null. For
        // example, with two earlier requests the count is 2, and the wait ends at the third.
        final int calls = server.loan.calls.computeIfAbsent("order/detail", p -> new java.util.concurrent.atomic.AtomicInteger()).get();
        final Activity details = Robolectric.buildActivity(OrderDetailsActivity.class, new Intent()
                .putExtra("uid", String.valueOf(uid())).putExtra("id", order.get("id").getAsInt())).setup().get();
        waitFor(() -> server.loan.calls.get("order/detail").get() > calls);
        // settle(300) runs after the request is counted, so the response has time to be applied to
        // the views before the test reads them.
        settle(300);
        return details;
    }

    @Test
    public void anOrderIsSignedAndWithdrawnFromItsDetails() throws Exception {
        logIn("13800000071");
        // 随心借 is signed and withdrawn in the app
        JsonObject approved = order(10, 2);
        Activity details = details(approved);
        assertTappable(details.findViewById(R.id.immediate_withdraw_tv));
        assertFalse(details.findViewById(R.id.tv_view_repayment_plan).isShown());
        click(details, R.id.immediate_withdraw_tv);
        Intent contract = nextStarted(details);
        assertEquals(ContractSigningProtocolActivity.class.getName(), contract.getComponent().getClassName());
        final Activity signing = open(contract);
        settle(300);
        assertTappable(signing, R.id.read_and_agreement_cb);
        click(signing, R.id.sign_protocol_and_withdraw_btn);
        // Without the agreement ticked, the sign button only shows a toast.
        assertEquals("请阅读协议并同意协议内容！", ShadowToast.getTextOfLatestToast());
        ((CheckBox) signing.findViewById(R.id.read_and_agreement_cb)).setChecked(true);
        click(signing, R.id.sign_protocol_and_withdraw_btn);
        waitFor(signing::isFinishing);
        // Signing moves the order to r_status 3 and sets signed on the same JsonObject the test
        // holds.
        assertEquals(3, approved.get("r_status").getAsInt());
        assertTrue(approved.get("signed").getAsBoolean());
        // withdrawn: the details draw the waiting step, and the money's arrival can be marked
        Activity waiting = details(approved);
        assertEquals("借款正在加速申请中...", ((android.widget.TextView) waiting.findViewById(R.id.first_status_tv)).getText().toString());
        click(waiting, R.id.tv_outside_money_arrival);
        clickInLatestDialog("确定");
        waitFor(() -> approved.get("r_status").getAsInt() == 6);

        // At status 6 the details button opens the signed agreement, whose withdraw button
        // finishes it with RESULT_OK.
        JsonObject repaying = order(1, 6);
        Activity second = details(repaying);
        click(second, R.id.view_details_btn);
        Intent agreement = nextStarted(second);
        assertEquals(SignedAgreementActivity.class.getName(), agreement.getComponent().getClassName());
        final Activity signed = open(agreement);
        settle(300);
        click(signed, R.id.signed_withdraw_btn);
        waitFor(signed::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(signed).getResultCode());
    }

    @Test
    public void theLendersPagesTheSdksAndTheLendersPhoneOpenFromTheDetails() throws Exception {
        logIn("13800000072");
        // the platform follows 合作借款's orders: its progress rows, not the manual marks, and after approval the withdraw link
        JsonObject partner = order(7, 1);
        // At status 1 this lender's progress rows are shown and the manual mark area is hidden.
        Activity applied = details(partner);
        assertTrue(applied.findViewById(R.id.first_rl).isShown());
        assertFalse(applied.findViewById(R.id.ll_outside).isShown());
        // After moving to status 2, a reopened details screen shows the withdraw link. Both links
        // start web screens only after a wait, with URLs under /h5/partner/.
        server.loan.lenderStep(partner.get("id").getAsInt(), 2);
        final Activity h5 = details(partner);
        assertTappable(h5.findViewById(R.id.immediate_withdraw_tv));
        click(h5, R.id.view_details_btn);
        waitFor(() -> shadowOf(h5).peekNextStartedActivity() != null);
        Intent page = nextStarted(h5);
        assertEquals(OrderDetailsH5Activity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").contains("/h5/partner/details.html"));
        click(h5, R.id.immediate_withdraw_tv);
        waitFor(() -> shadowOf(h5).peekNextStartedActivity() != null);
        Intent withdraw = nextStarted(h5);
        assertEquals(H5WithdrawActivity.class.getName(), withdraw.getComponent().getClassName());
        assertTrue(withdraw.getStringExtra("url").contains("/h5/partner/withdraw.html"));

        // Lenders 8 and 9 at status 2 hand off to activities outside the app's package, named by
        // class.
        Activity gfd = details(order(8, 2));
        click(gfd, R.id.view_details_btn);
        assertEquals("com.galsanex.sdk.activity.GFDHomeActivity", nextStarted(gfd).getComponent().getClassName());
        Activity ppd = details(order(9, 2));
        click(ppd, R.id.view_details_btn);
        assertEquals("com.daldetec.loan.v3.PPDHomeActivity", nextStarted(ppd).getComponent().getClassName());

        // With CALL_PHONE granted, the title icon starts ACTION_CALL at once with a tel: URI.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        click(ppd, R.id.title_right_iv);
        Intent call = nextStarted(ppd);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:4008000009"), call.getData());
    }

    @Test
    public void aPartnersOrderIsMarkedFailedOrLentButNotBeforeWithdrawing() throws Exception {
        logIn("13800000073");
        // Each mark needs its own status 1 order. The not-passed mark sets 9 and the money-arrival
        // mark sets 6.
        JsonObject applying = order(7, 1);
        Activity details = details(applying);
        click(details, R.id.tv_outside_not_pass);
        clickInLatestDialog("确定");
        waitFor(() -> applying.get("r_status").getAsInt() == 9);
        JsonObject lent = order(7, 1);
        Activity marked = details(lent);
        click(marked, R.id.tv_outside_money_arrival);
        clickInLatestDialog("确定");
        waitFor(() -> lent.get("r_status").getAsInt() == 6);

        // Lender 4 approved but not yet withdrawn: the money-arrival mark is refused with a toast,
        // and r_status stays 2.
        JsonObject approved = order(4, 2);
        Activity second = details(approved);
        click(second, R.id.tv_outside_money_arrival);
        clickInLatestDialog("确定");
        waitFor(() -> "请先提现".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, approved.get("r_status").getAsInt());
    }

    @Test
    public void aRepaymentPlanIsSetInAnyOrderAndSavedOnce() throws Exception {
        logIn("13800000074");
        JsonObject order = order(1, 6);
        final Activity plan = Robolectric.buildActivity(OrderRepaymentPlanActivity.class, new Intent()
                .putExtra("uid", String.valueOf(uid())).putExtra("id", order.get("id").getAsInt())).setup().get();
        // settle(500) lets the plan/info answer arrive; exactly one such call must have been made.
        settle(500);
        // an empty plan cannot be confirmed; each row shows its name
        assertFalse(plan.findViewById(R.id.btn_confirm_setting).isEnabled());
        assertTappable(plan, R.id.rl_loan_amount, R.id.rl_repayment_months, R.id.rl_monthly_repayment_date, R.id.rl_monthly_repayment);
        assertEquals(1, server.loan.calls.get("plan/info").get());
        // The date is set first, then amount 6000 and months 3, and the button is still disabled.
        // Only the fourth row, monthly 2100, enables it, so the order of rows does not matter.
        click(plan, R.id.rl_monthly_repayment_date);
        clickInLatestDialog("确定");
        editRow(plan, R.id.rl_loan_amount, "6000");
        editRow(plan, R.id.rl_repayment_months, "3");
        assertFalse(plan.findViewById(R.id.btn_confirm_setting).isEnabled());
        editRow(plan, R.id.rl_monthly_repayment, "2100");
        assertTrue(plan.findViewById(R.id.btn_confirm_setting).isEnabled());
        // each row's editor is titled by its row and opens with its value
        click(plan, R.id.rl_monthly_repayment);
        // The editor is opened again only to check its title and value; the plan is confirmed from
        // the plan screen.
        Activity again = open(nextStarted(plan));
        assertEquals("每月还款额", ((TextView) again.findViewById(R.id.title_tv)).getText().toString());
        assertEquals("2100", ((TextView) again.findViewById(R.id.et_content)).getText().toString());
        click(plan, R.id.btn_confirm_setting);
        waitFor(() -> order.has("plan"));
        waitFor(() -> shadowOf(plan).peekNextStartedActivity() != null);
        // One confirm makes exactly one plan/save call, then opens the plan detail screen.
        assertEquals(1, server.loan.calls.get("plan/save").get());
        assertEquals(RepamentPlanDetailActivity.class.getName(), nextStarted(plan).getComponent().getClassName());
        // The date dialog was confirmed without moving it, and that saved 1 as the repayment date.
        assertEquals(1, order.getAsJsonObject("plan").get("r_repayment_date").getAsInt());
    }

    @Test
    public void aPlanIsFollowedMarkedPaidAndDeleted() throws Exception {
        logIn("13800000075");
        JsonObject order = order(1, 6);
        // The plan is put straight on the order in the shape the server stores: 6000 over 3
        // months, due on day 15, 2100 a month, with 0 paid.
        JsonObject saved = new JsonObject();
        saved.addProperty("r_money", 6000);
        saved.addProperty("r_month", 3);
        saved.addProperty("r_repayment_date", 15);
        saved.addProperty("r_year_money", 2100);
        saved.addProperty("paid", 0);
        order.add("plan", saved);
        final Activity detail = Robolectric.buildActivity(RepamentPlanDetailActivity.class, new Intent()
                .putExtra("uid", String.valueOf(uid())).putExtra("id", order.get("id").getAsInt())).setup().get();
        final TextView periods = (TextView) detail.findViewById(R.id.tv_last_date_months);
        // With 0 of 3 paid, the label shows period 1/3. One paid mark raises paid to 1 and the
        // label to 2/3.
        waitFor(() -> "1/3期".equals(periods.getText().toString()));
        ListView months = (ListView) detail.findViewById(R.id.lv_detail);
        // The list has one row per month, 3 here.
        assertEquals(3, months.getAdapter().getCount());
        click(detail, R.id.btn_mark);
        clickInLatestDialog("是");
        waitFor(() -> "2/3期".equals(periods.getText().toString()));
        assertEquals(1, saved.get("paid").getAsInt());

        // The title icon deletes the plan after confirmation, which removes "plan" from the order
        // and finishes the screen.
        click(detail, R.id.title_right_iv);
        clickInLatestDialog("确认删除");
        waitFor(detail::isFinishing);
        assertFalse(order.has("plan"));
    }

    @Test
    public void pushMessagesPostNotificationsOpenPagesAndLogOut() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Action 10001 with a JSON payload posts exactly one notification and sends a broadcast
        // whose action starts with the package name.
        new PushDemoReceiver().onReceive(app, new Intent().putExtra("action", 10001).putExtra("payload",
                "{\"aps\":{\"alert\":\"一元还息开始了\"},\"menu\":1006}".getBytes("UTF-8")));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());
        assertEquals(app.getPackageName() + ".GeTui", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());

        // Menu 1006 starts OneYuanPayActivity with its index URL, and menu 1051 starts
        // MainActivity at index 1. Both are read from the application, which the receivers start
        // them from.
        new NotificationCountReceiver().onReceive(app, new Intent().putExtra("menu", 1006));
        Intent oneYuan = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OneYuanPayActivity.class.getName(), oneYuan.getComponent().getClassName());
        assertEquals(NetConstantParams.oyuanNewIndexUrl, oneYuan.getStringExtra("url"));
        new NotificationCountReceiver().onReceive(app, new Intent().putExtra("menu", 1051));
        Intent events = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), events.getComponent().getClassName());
        assertEquals(1, events.getIntExtra("index", 0));

        // Action 10002 carries the client id. It is kept in SplashActivity.pushCode and reaches
        // the server's pushTokens.
        new PushDemoReceiver().onReceive(app, new Intent().putExtra("action", 10002).putExtra("clientid", "cid-42"));
        assertEquals("cid-42", SplashActivity.pushCode);
        waitFor(() -> server.loan.pushTokens.containsValue("cid-42"));

        logIn("13800000076");
        // With dot_apply set on the server record, a menu 1050 message leads to applying_red_dot
        // "1" in the preferences and a visible dot.
        server.loan.users.get(uid()).addProperty("dot_apply", 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("index", 2)).setup().get();
        new MainActivity.MyBroadCastReceive().onReceive(app, new Intent().putExtra("json",
                "{\"aps\":{\"alert\":\"审核进度更新\"},\"menu\":1050}"));
        waitFor(() -> "1".equals(prefs("ShanDaiUserPre").getString("applying_red_dot", "")));
        assertEquals(android.view.View.VISIBLE, MainActivity.meFragment.applyingRedDot.getVisibility());
        // A menu 1003 message logs the user out at once: the stored uid becomes "0".
        new MainActivity.MyBroadCastReceive().onReceive(app, new Intent().putExtra("json",
                "{\"aps\":{\"alert\":\"您已在其他设备登录\"},\"menu\":1003}"));
        assertEquals("0", NetConstantParams.getUid(main));
    }
}
