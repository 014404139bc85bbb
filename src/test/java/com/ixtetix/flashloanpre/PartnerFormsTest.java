/*
 * Drives each partner loan form and its partner web page under Robolectric against the test
 * server. The tests check the input rules the forms report as toasts, the order each submit
 * records in server.loan.orders, and the intent that opens the partner page. Each test first calls
 * giveProfile with its own phone number. It then builds the activity with the logged-in uid and
 * the partner's xd_id, title and make_order extras. Asynchronous work is awaited with waitFor or
 * settle before the next started activity is read, and the page tests then check what the WebView
 * loaded, its file chooser and the JavaScript bridge's reply.
 */
package com.ixtetix.flashloanpre;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.ixtetix.flashloanpre.main.activity.GeiNiHuaActivity;
import com.ixtetix.flashloanpre.main.activity.GeiNiHuaH5Activity;
import com.ixtetix.flashloanpre.main.activity.H5ApplyActivity;
import com.ixtetix.flashloanpre.main.activity.JimuheziActivity;
import com.ixtetix.flashloanpre.main.activity.LakalaActivity;
import com.ixtetix.flashloanpre.main.activity.LiangHuaPaiActivity;
import com.github.lzyzsd.jsbridge.BridgeActivity;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.google.gson.JsonObject;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.ValueCallback;
import org.robolectric.shadows.ShadowDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PartnerFormsTest extends FormTestBase {

    /**
     * Reads the uid the profile setup stored in the ShanDaiUserPre preferences and passes it on as
     * a string extra; with none stored the default 0 yields "0".
     */
    private String uid() {
        return String.valueOf(prefs("ShanDaiUserPre").getInt("uid", 0));
    }

    @Test
    public void theOnePageFormChecksItsRangesAndOpensThePartnerPage() throws Exception {
        giveProfile("13800000061");
        final Activity form = Robolectric.buildActivity(GeiNiHuaActivity.class, new Intent().putExtra("uid", uid())
                .putExtra("xd_id", 3).putExtra("title", "给你花").putExtra("make_order", 1).putExtra("id", 0)).setup().get();
        // 20000 is filled first so that the first submit fails the amount check; the toast names
        // the 500 to 10000 range, and 5000 is then accepted.
        editRow(form, R.id.loan_amount_rl, "20000");
        editRow(form, R.id.loan_deadline_rl, "6");
        pickPhoto(form, R.id.identity_front_picture_iv);
        pickPhoto(form, R.id.identity_back_picture_iv);
        takePhoto(form, R.id.oneself_live_iv);
        // Gives the picked and taken photos time to reach their views before the first submit.
        settle(1000);
        click(form, R.id.next_btn);
        assertEquals("成为贷款范围500-10000，请重新输入", ShadowToast.getTextOfLatestToast());
        editRow(form, R.id.loan_amount_rl, "5000");
        // The count is taken just before the valid submit so the wait below looks for exactly one
        // new order.
        int orders = server.loan.orders.size();
        click(form, R.id.next_btn);
        waitFor(() -> server.loan.orders.size() == orders + 1);
        // The partner page is started only after the order call returns, so the started intent is
        // awaited separately from the order.
        waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        Intent page = nextStarted(form);
        assertEquals(GeiNiHuaH5Activity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").contains("/h5/partner/apply.html?order="));
        Activity h5 = open(page);
        // The opened page loads exactly the URL passed in its "url" extra.
        assertEquals(page.getStringExtra("url"), shadowOf((WebView) h5.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void jimuheziChecksAmountAgainstTermAndOpensThePartnerPage() throws Exception {
        giveProfile("13800000062");
        final Activity form = Robolectric.buildActivity(JimuheziActivity.class, new Intent().putExtra("uid", uid())
                .putExtra("xd_id", 4).putExtra("title", "积木盒子").putExtra("make_order", 1).putExtra("id", 0)).setup().get();
        // a card number shorter than four digits shows whole after the mask
        editRow(form, R.id.credit_card_no_rl, "123");
        assertEquals("**123", ((android.widget.TextView) form.findViewById(R.id.credit_card_no_tv)).getText().toString());
        editRow(form, R.id.credit_card_no_rl, "6225880000000001");
        pickRow(form, R.id.loan_amount_rl, 4);     // 20000
        pickRow(form, R.id.loan_deadline_rl, 0);   // 3 months
        // With 20000 and 3 months the apply button refuses, because amounts over 10000 need a term
        // of at least 6 months; moving to 6 months lets the same amount through.
        click(form, R.id.immediately_apply_btn);
        assertEquals("金额大于1万,期限最低为6个月", ShadowToast.getTextOfLatestToast());
        pickRow(form, R.id.loan_deadline_rl, 1);   // 6 months
        click(form, R.id.immediately_apply_btn);
        waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        Intent page = nextStarted(form);
        assertEquals(H5ApplyActivity.class.getName(), page.getComponent().getClassName());
        // The intent's "id" extra is the key into server.loan.orders, so the recorded order is
        // found from the intent and checked for this form's xd_id of 4.
        JsonObject order = server.loan.orders.get(page.getIntExtra("id", 0));
        assertEquals(4, order.get("xd_id").getAsInt());
        assertTrue(page.getStringExtra("url").endsWith("order=" + order.get("id").getAsInt()));
        // A successful apply also sets red_dot to "1" in the same preferences.
        assertEquals("1", prefs("ShanDaiUserPre").getString("red_dot", ""));
    }

    @Test
    public void liangHuaPaiSubmitsThenForwardsItsIdToThePartnerPage() throws Exception {
        giveProfile("13800000063");
        final Activity form = Robolectric.buildActivity(LiangHuaPaiActivity.class, new Intent().putExtra("uid", uid())
                .putExtra("xd_id", 5).putExtra("title", "量化派").putExtra("make_order", 2)).setup().get();
        pickRow(form, R.id.occupation_level_rl, 0);
        editRow(form, R.id.work_income_rl, "8000");
        // Only the occupation row and the income are filled before this submit; this form asks for
        // no photos or amount.
        click(form, R.id.next_btn);
        waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        Intent page = nextStarted(form);
        assertEquals(H5ApplyActivity.class.getName(), page.getComponent().getClassName());
        // the new order's id from the server's answer, which the partner page reports back on
        assertEquals(server.loan.nextOrderId() - 1, page.getIntExtra("id", 0));
        // The make_order value of 2 given to the form reaches the partner page unchanged.
        assertEquals(2, page.getIntExtra("make_order", 0));
    }

    @Test
    public void thePartnerPageOffersAFileChooserAndReportsTheApplicationOnLeaving() throws Exception {
        giveProfile("13800000064");
        // Counted before the page is built, because this page records its order only when the user
        // leaves.
        int orders = server.loan.orders.size();
        final Activity page = Robolectric.buildActivity(H5ApplyActivity.class, new Intent().putExtra("uid", uid())
                .putExtra("xd_id", 7).putExtra("title", "合作借款").putExtra("url", server.loan.baseUrl() + "/h5/partner.html")
                .putExtra("make_order", 1).putExtra("is_h5", 1).putExtra("which_form", 1)).setup().get();
        WebView web = (WebView) page.findViewById(R.id.web_view);
        assertEquals(server.loan.baseUrl() + "/h5/partner.html", shadowOf(web).getLastLoadedUrl());

        // A one-slot array lets the anonymous callback hand the chosen URIs to the assertions
        // after it.
        final Uri[][] chosen = new Uri[1][];
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                chosen[0] = value;
            }
        }, null);
        // The chooser appears as an AlertDialog list with three entries; clicking the first starts
        // an activity whose result carries the album picture's URI.
        android.widget.ListView options = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(3, options.getAdapter().getCount());
        options.performItemClick(null, 0, 0);
        Uri picture = albumPicture();
        // Returning RESULT_OK with the picture to the page completes the file chooser callback
        // with a one-element array.
        shadowOf(page).receiveResult(nextStarted(page), Activity.RESULT_OK, new Intent().setData(picture));
        assertTrue(chosen[0] != null && chosen[0].length == 1);

        // Leaving through the title's back icon asks whether the user applied; answering "已经申请"
        // finishes the page, adds one order and sets red_dot.
        click(page, R.id.title_back_iv);
        clickInLatestDialog("已经申请");
        waitFor(page::isFinishing);
        assertEquals(orders + 1, server.loan.orders.size());
        assertEquals("1", prefs("ShanDaiUserPre").getString("red_dot", ""));
    }

    @Test
    public void lakalaPassesThePagesCallToTakePictureAndAnswersIt() throws Exception {
        giveProfile("13800000065");
        final Activity lakala = Robolectric.buildActivity(LakalaActivity.class, new Intent().putExtra("uid", uid())
                .putExtra("xd_id", 6).putExtra("title", "拉卡拉").putExtra("url", "").putExtra("make_order", 0)).setup().get();
        BridgeWebView web = (BridgeWebView) lakala.findViewById(R.id.web_view_lakala);
        // An empty "url" extra still loads the bundled demo.html asset, which must be non-empty.
        assertEquals("file:///android_asset/demo.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(lakala.getAssets().open("demo.html").read() > 0);

        // the page calls window.WebViewJavascriptBridge.callHandler('submitFromWeb', ...)
        web.callHandler("{\"handlerName\":\"submitFromWeb\",\"data\":\"photo\",\"callbackId\":\"cb_1\"}");
        settle(200);
        // The submitFromWeb handler starts the bridge library's BridgeActivity; that activity's
        // own started intent is then answered with a 100x100 bitmap in "data", as a camera result
        // would be.
        Intent bridge = nextStarted(lakala);
        assertEquals(BridgeActivity.class.getName(), bridge.getComponent().getClassName());
        Activity camera = Robolectric.buildActivity(BridgeActivity.class, bridge).setup().get();
        shadowOf(camera).receiveResult(nextStarted(camera), Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        settle(200);
        // The answer goes back to the page as a javascript: URL load calling _handleResponse with
        // the same callbackId cb_1 the call carried, after which the bridge activity is finishing.
        String answer = shadowOf(web).getLastLoadedUrl();
        assertTrue(answer, answer.startsWith("javascript:WebViewJavascriptBridge._handleResponse({\"responseId\":\"cb_1\""));
        assertTrue(camera.isFinishing());
    }
}
