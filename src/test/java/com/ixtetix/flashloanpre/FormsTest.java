/*
 * Drives the loan application forms end to end under Robolectric, checking what each step writes
 * to the server object's users, uploads and orders collections and to the ShanDaiUserPre
 * preferences. A test builds the first form activity with a uid and an xd_id extra, fills its
 * rows, presses next and follows the started activity to the next step. The last step will not
 * submit until three identity photos have been uploaded, and only then does an order appear. The
 * other tests cover the camera-and-crop path of the photo chooser, the picture screen's seven
 * upload targets, and the matched-lender list that follows a submit.
 */
package com.ixtetix.flashloanpre;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixtetix.flashloanpre.main.activity.BaseInforActivity;
import com.ixtetix.flashloanpre.main.activity.BaseInforShouJiDaiActivity;
import com.ixtetix.flashloanpre.main.activity.IdentityInformationShouJiDaiActivity;
import com.ixtetix.flashloanpre.main.activity.OtherInformationShouJiDaiActivity;
import com.ixtetix.flashloanpre.main.activity.MainActivity;
import com.ixtetix.flashloanpre.main.activity.PictureInfoActivity;
import com.ixtetix.flashloanpre.main.activity.SubmitSuccessActivity;
import com.ixtetix.flashloanpre.main.activity.PropertyInformationShouJiDaiActivity;
import com.ixtetix.flashloanpre.main.activity.IdentityInformationActivity;
import com.ixtetix.flashloanpre.main.activity.OtherInformationActivity;
import com.ixtetix.flashloanpre.main.activity.PropertyInformationActivity;

import android.graphics.Bitmap;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FormsTest extends FormTestBase {

    /**
     * Reads the logged-in user's id from ShanDaiUserPre, falling back to 0 when it is absent.
     * Tests pass it to activities as a string extra and also use it, as an int, as the key into
     * server.loan.users.
     */
    private int uid() {
        return prefs("ShanDaiUserPre").getInt("uid", 0);
    }

    @Test
    public void theFourStepFormSubmitsAnOrder() throws Exception {
        // The identity step later shows a company city that this test never enters, so that value
        // comes from this profile setup. A bare logIn leaves the city blank, as the next test
        // shows.
        giveProfile("13800000051");
        String uid = String.valueOf(uid());
        // xd_id 1 must survive every step, because the finished order is checked to carry it
        // unchanged.
        Activity base = Robolectric.buildActivity(BaseInforActivity.class,
                new Intent().putExtra("uid", uid).putExtra("xd_id", 1)).setup().get();
        assertTappable(base.findViewById(R.id.loan_amount_rl));
        assertTrue(findByText(base.findViewById(R.id.loan_amount_rl), "借款金额") != null);
        editRow(base, R.id.loan_amount_rl, "5000");
        editRow(base, R.id.loan_deadline_rl, "6");
        editRow(base, R.id.basic_information_name_rl, "王小五");
        // Pressing next saves the step's fields to the server before the next screen opens. The
        // username asserted below is read from server.loan.users, not from the form.
        click(base, R.id.next_btn);
        Activity identity = next(base);
        assertTrue(identity instanceof IdentityInformationActivity);
        assertEquals("王小五", server.loan.users.get(uid()).get("username").getAsString());
        assertEquals("石家庄-长安区", ((TextView) identity.findViewById(R.id.company_city_tv)).getText().toString());
        editRow(identity, R.id.company_name_rl, "另一家公司");
        click(identity, R.id.next_btn);
        Activity property = next(identity);
        assertTrue(property instanceof PropertyInformationActivity);
        assertEquals("另一家公司", server.loan.users.get(uid()).get("company_name").getAsString());
        editRow(property, R.id.work_income_rl, "9000");
        click(property, R.id.next_btn);
        Activity other = next(property);
        assertTrue(other instanceof OtherInformationActivity);

        // Counts are taken just before acting, so the later comparisons hold however many orders
        // or uploads earlier tests left behind.
        int orders = server.loan.orders.size();
        // Submitting with no photos yet is refused with a toast. The order count read above rises
        // by exactly one only after the photos are added.
        click(other, R.id.save_and_submit_btn);
        assertEquals("请完善信息！", ShadowToast.getTextOfLatestToast());
        int uploads = server.loan.uploads.size();
        pickPhoto(other, R.id.identity_front_picture_iv);
        pickPhoto(other, R.id.identity_back_picture_iv);
        pickPhoto(other, R.id.oneself_live_iv);
        // One upload per identity photo must reach the server, three in all. The settle after that
        // gives the screen time to handle those replies before the submit.
        waitFor(() -> server.loan.uploads.size() == uploads + 3);
        settle(500);
        click(other, R.id.save_and_submit_btn);
        waitFor(() -> server.loan.orders.size() == orders + 1);
        waitFor(() -> "已成功提交贷款申请！".equals(ShadowToast.getTextOfLatestToast()));
        // nextOrderId() - 1 picks the order just made, on the assumption that ids are handed out
        // in sequence. The order holds the amount and term from the first step as strings, and the
        // xd_id from the intent.
        JsonObject order = server.loan.orders.get(server.loan.nextOrderId() - 1);
        assertEquals("5000", order.get("money").getAsString());
        assertEquals("6", order.get("month").getAsString());
        assertEquals(1, order.get("xd_id").getAsInt());
        // A successful submit finishes all three earlier steps, so none of them is left on the
        // back stack behind the success screen.
        assertTrue(base.isFinishing() && identity.isFinishing() && property.isFinishing());
        // The User string saved in preferences must come to mention iden_scene, the field the live
        // photo fills.
        waitFor(() -> prefs("ShanDaiUserPre").getString("User", "").contains("iden_scene"));
        // the matched lenders come next, applied to with the amount and term entered
        assertEquals(SubmitSuccessActivity.class.getName(), nextStarted(other).getComponent().getClassName());
        // The amount and term are kept as ints in preferences, although the order stores them as
        // strings.
        assertEquals(5000, prefs("ShanDaiUserPre").getInt("money", 0));
        assertEquals(6, prefs("ShanDaiUserPre").getInt("month", 0));
    }

    @Test
    public void aNewApplicantWithNoCompanyCityGetsThroughStepTwo() throws Exception {
        // logIn, unlike giveProfile, leaves the account with no company city, so this identity
        // step opens with the city blank.
        logIn("13800000055");
        Activity identity = Robolectric.buildActivity(IdentityInformationActivity.class,
                new Intent().putExtra("uid", String.valueOf(uid())).putExtra("xd_id", 1)).setup().get();
        // Choosing index 1 of the identity type picker must set the type text and must neither
        // fail on nor fill the empty city, which stays an empty string.
        pickRow(identity, R.id.identity_type_rl, 1);
        assertEquals("上班族", ((TextView) identity.findViewById(R.id.identity_type_tv)).getText().toString());
        assertEquals("", ((TextView) identity.findViewById(R.id.company_city_tv)).getText().toString());
    }

    @Test
    public void thePhoneLoanChainMakesAnOrderInDays() throws Exception {
        // Uses the ShouJiDai variant of all four steps, with xd_id 2 and a deadline of 14 that is
        // taken as days.
        giveProfile("13800000052");
        Activity base = Robolectric.buildActivity(BaseInforShouJiDaiActivity.class,
                new Intent().putExtra("uid", String.valueOf(uid())).putExtra("xd_id", 2)).setup().get();
        editRow(base, R.id.loan_amount_rl, "2000");
        editRow(base, R.id.loan_deadline_rl, "14");
        click(base, R.id.next_btn);
        Activity identity = next(base);
        assertTrue(identity instanceof IdentityInformationShouJiDaiActivity);
        // The identity step is passed with no edits, so it depends on the profile already filling
        // its required rows.
        click(identity, R.id.next_btn);
        Activity property = next(identity);
        assertTrue(property instanceof PropertyInformationShouJiDaiActivity);
        // the answer about credit cards is sent with the rest: 有 in place of the profile's 无
        pickRow(property, R.id.without_credit_rl, 0);
        click(property, R.id.next_btn);
        Activity other = next(property);
        assertTrue(other instanceof OtherInformationShouJiDaiActivity);
        // The picker choice at index 0 reaches the server as the string 1 in credit_card, and it
        // is saved as soon as next is pressed, before the last step.
        assertEquals("1", server.loan.users.get(uid()).get("credit_card").getAsString());
        int uploads = server.loan.uploads.size();
        pickPhoto(other, R.id.identity_front_picture_iv);
        pickPhoto(other, R.id.identity_back_picture_iv);
        pickPhoto(other, R.id.oneself_live_iv);
        waitFor(() -> server.loan.uploads.size() == uploads + 3);
        settle(500);
        // Unlike the four-step test, the order count is read after the uploads, right before the
        // submit.
        int orders = server.loan.orders.size();
        click(other, R.id.save_and_submit_btn);
        waitFor(() -> server.loan.orders.size() == orders + 1);
        waitFor(() -> "成功生成订单！".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject order = server.loan.orders.get(server.loan.nextOrderId() - 1);
        // This chain stores the term as loanday, the 14 typed into the deadline row, where the
        // four-step chain stored month.
        assertEquals(14, order.get("loanday").getAsInt());
        assertEquals(2, order.get("xd_id").getAsInt());
        // its details show the term in days
        final Activity details = Robolectric.buildActivity(com.ixtetix.flashloanpre.main.activity.OrderDetailsActivity.class,
                new Intent().putExtra("uid", String.valueOf(uid())).putExtra("id", order.get("id").getAsInt())).setup().get();
        // The details screen loads the order by the id extra, and amount_range_tv shows its term
        // with a day unit: 14 becomes 14天.
        final TextView term = (TextView) details.findViewById(R.id.amount_range_tv);
        waitFor(() -> term.getText().length() > 0);
        assertEquals("14天", term.getText().toString());
        assertTrue(base.isFinishing() && identity.isFinishing() && property.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start command draws
    public void photosAreTakenOrPickedAndUploaded() throws Exception {
        giveProfile("13800000053");
        JsonObject user = server.loan.users.get(uid());
        // Removing card_photo first means that the has() check below can only pass if the upload
        // writes the field onto this same JsonObject.
        user.remove("card_photo");
        Activity base = Robolectric.buildActivity(BaseInforActivity.class,
                new Intent().putExtra("uid", String.valueOf(uid())).putExtra("xd_id", 1)).setup().get();
        click(base, R.id.bank_card_iv);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Intent camera = nextStarted(base);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A null data intent for the capture is enough to move on to a crop request. The crop's
        // result carries a 150 by 150 bitmap under data, and that bitmap is what gets uploaded.
        shadowOf(base).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = nextStarted(base);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        shadowOf(base).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));
        waitFor(() -> user.has("card_photo"));
        assertTrue(user.get("card_photo").getAsString().endsWith("_5.jpg"));

        // Built with no extras, so any user it acts on must come from saved state rather than the
        // intent.
        final Activity pictures = Robolectric.buildActivity(PictureInfoActivity.class).setup().get();
        // Each of the seven targets is awaited for exactly one new upload before the next one
        // starts. The live photo goes through the camera path and all the others through the
        // picker.
        int[] views = {R.id.identity_front_picture_iv, R.id.identity_back_picture_iv, R.id.oneself_live_iv,
                R.id.bank_card_front_picture_iv, R.id.bank_card_back_picture_iv, R.id.iv_work_photo, R.id.iv_house_photo};
        for (int view : views) {
            int before = server.loan.uploads.size();
            if (view == R.id.oneself_live_iv) {
                takePhoto(pictures, view);
            } else {
                pickPhoto(pictures, view);
            }
            waitFor(() -> server.loan.uploads.size() == before + 1);
        }
        settle(500);
        // Every field must be set on the server user, and its value must also appear in the User
        // JSON saved in preferences, which shows that the upload replies reach the stored profile
        // too.
        for (String field : new String[]{"iden_correct_side", "iden_opposite_side", "iden_scene", "work_photo", "house_photo", "credit_photo"}) {
            assertTrue(field, user.has(field));
            assertTrue(field, prefs("ShanDaiUserPre").getString("User", "").contains(user.get(field).getAsString()));
        }
    }

    @Test
    public void afterSubmittingTheMatchedLendersAreAppliedToOnceComplete() throws Exception {
        giveProfile("13800000054");
        final Activity success = Robolectric.buildActivity(SubmitSuccessActivity.class).setup().get();
        final android.widget.ListView lenders = (android.widget.ListView) success.findViewById(R.id.submit_success_lv);
        // an employee without a credit card: the lenders that take employees and ask for no card
        waitFor(() -> lenders.getAdapter() != null && lenders.getAdapter().getCount() == 5);
        // The name at index 3 is checked to pin the order of the five matched lenders.
        assertEquals("拉卡拉", ((com.ixtetix.flashloanpre.main.bean.CreditProduct) lenders.getAdapter().getItem(3)).getXd_name());
        // While the profile still lacks photos, confirming shows a dialog asking for supplementary
        // information, and no orders are made.
        click(success, R.id.success_confirm_btn);
        assertTrue(findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "请填写补充信息") != null);
        // Measuring and laying out the list by hand creates its row views, which getChildAt needs
        // before a row's button can be clicked.
        lenders.measure(0, 0);
        lenders.layout(0, 0, 320, 1000);
        lenders.getChildAt(0).findViewById(R.id.immediately_add_information_btn).performClick();
        Intent add = nextStarted(success);
        assertEquals(PictureInfoActivity.class.getName(), add.getComponent().getClassName());

        JsonObject user = server.loan.users.get(uid());
        // Setting iden_scene and work_photo on the server user is what completes the profile for
        // this test's lenders.
        user.addProperty("iden_scene", "photo");
        user.addProperty("work_photo", "photo");
        int orders = server.loan.orders.size();
        // onResume is called through reflection so the screen reads the profile again, as it would
        // on returning from the picture screen.
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(success, "onResume");
        settle(1000);
        click(success, R.id.success_confirm_btn);
        // One order is made per listed lender, five in all, after which the screen moves on to
        // MainActivity.
        waitFor(() -> server.loan.orders.size() == orders + 5);
        waitFor(() -> shadowOf(success).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), nextStarted(success).getComponent().getClassName());
    }
}
