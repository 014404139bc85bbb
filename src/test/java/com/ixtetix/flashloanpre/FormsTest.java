package com.ixtetix.flashloanpre;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixtetix.flashloanpre.main.activity.BaseInforActivity;
import com.ixtetix.flashloanpre.main.activity.IdentityInformationActivity;
import com.ixtetix.flashloanpre.main.activity.OtherInformationActivity;
import com.ixtetix.flashloanpre.main.activity.PropertyInformationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FormsTest extends FormTestBase {

    private int uid() {
        return prefs("ShanDaiUserPre").getInt("uid", 0);
    }

    @Test
    public void theFourStepFormSubmitsAnOrder() throws Exception {
        giveProfile("13800000051");
        String uid = String.valueOf(uid());
        Activity base = Robolectric.buildActivity(BaseInforActivity.class,
                new Intent().putExtra("uid", uid).putExtra("xd_id", 1)).setup().get();
        editRow(base, R.id.loan_amount_rl, "5000");
        editRow(base, R.id.loan_deadline_rl, "6");
        editRow(base, R.id.basic_information_name_rl, "王小五");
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

        int orders = server.loan.orders.size();
        click(other, R.id.save_and_submit_btn);
        assertEquals("请完善信息！", ShadowToast.getTextOfLatestToast());
        pickPhoto(other, R.id.identity_front_picture_iv);
        pickPhoto(other, R.id.identity_back_picture_iv);
        pickPhoto(other, R.id.oneself_live_iv);
        waitFor(() -> server.loan.uploads.size() >= 3);
        idleFor(500);
        click(other, R.id.save_and_submit_btn);
        waitFor(() -> server.loan.orders.size() == orders + 1);
        waitFor(() -> "已成功提交贷款申请！".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject order = server.loan.orders.get(server.loan.nextOrderId() - 1);
        assertEquals("5000", order.get("money").getAsString());
        assertEquals("6", order.get("month").getAsString());
        assertEquals(1, order.get("xd_id").getAsInt());
        assertTrue(base.isFinishing() && identity.isFinishing() && property.isFinishing());
        waitFor(() -> prefs("ShanDaiUserPre").getString("User", "").contains("iden_scene"));
    }
}
