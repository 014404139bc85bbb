/*
 * This Robolectric test answers the matching questionnaire in MatchInfoNewActivity row by row,
 * then picks a city through the two city screens and submits. It then checks the server's user
 * record, the stored preferences and the lenders that SubmitSuccessActivity lists. Most rows are
 * answered by an item click followed by the dialog's confirm button. The city row is left for
 * last, so the test can first check that submit is disabled while one answer is missing. City
 * results are replayed by hand with receiveResult, from the district screen outward.
 */
package com.ixtetix.flashloanpre;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.ixtetix.flashloanpre.main.activity.MatchInfoNewActivity;
import com.ixtetix.flashloanpre.main.activity.SubmitSuccessActivity;
import com.ixtetix.flashloanpre.main.bean.CreditProduct;
import com.ixtetix.flashloanpre.mine.activity.CityActivity;
import com.ixtetix.flashloanpre.mine.activity.SecondLevelCityActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MatchInfoTest extends AppTestBase {

    @Test
    public void answeringTheQuestionnaireWithACityMarksTheUserMatched() throws Exception {
        logIn("13800000011");
        int uid = prefs("ShanDaiUserPre").getInt("uid", 0);
        final MatchInfoNewActivity match = Robolectric.buildActivity(MatchInfoNewActivity.class).setup().get();
        ListView rows = (ListView) match.findViewById(R.id.listview);
        // Rows 0 to 7 are the questions; row 3 is the city row, which opens a screen instead of a
        // dialog, so the loop skips it.
        for (int row = 0; row < 8; row++) {
            if (row == 3) {
                continue;
            }
            rows.performItemClick(rows.getChildAt(row), row, row);
            if (row == 4) {     // the amount wanted: the wheel turned to its first answer, 5000以下
                ((com.ixtetix.flashloanpre.view.pickerview.OptionsPickerView<?>) org.robolectric.util.ReflectionHelpers
                        .getField(match, "pickerView")).setSelectOptions(0);
            }
            // Each row's dialog is closed by its confirm button, found by its text, which records
            // that row's answer.
            clickInLatestDialog("确定");
        }
        assertFalse(match.findViewById(R.id.btn_confirm_submit).isEnabled());

        // Answering the city row last is what turns the submit button on.
        rows.performItemClick(rows.getChildAt(3), 3, 3);
        Activity city = open(nextStarted(match));
        assertTrue(city instanceof CityActivity);
        ListView provinces = (ListView) city.findViewById(R.id.secondary_lv);
        provinces.performItemClick(null, 4, 4);  // 石家庄 has districts of its own
        Intent toCities = nextStarted(city);
        assertEquals(SecondLevelCityActivity.class.getName(), toCities.getComponent().getClassName());
        Activity cities = open(toCities);
        ((ListView) cities.findViewById(R.id.secondary_lv)).performItemClick(null, 0, 0);
        // The district screen's result goes first to the city screen, and the city screen's own
        // result then goes to the questionnaire, matching how the screens were stacked.
        shadowOf(city).receiveResult(toCities, Activity.RESULT_OK, shadowOf(cities).getResultIntent());
        shadowOf(match).receiveResult(new Intent(match, CityActivity.class), Activity.RESULT_OK, shadowOf(city).getResultIntent());
        assertTrue(match.findViewById(R.id.btn_confirm_submit).isEnabled());

        click(match, R.id.btn_confirm_submit);
        waitFor(match::isFinishing);
        assertEquals(1, server.loan.users.get(uid).get("matching_xd").getAsInt());
        // 130102 is the zone id of the first district under the chosen city, the item clicked at
        // position 0.
        assertEquals(130102, server.loan.users.get(uid).get("zone_id").getAsInt());
        assertEquals(1, prefs("ShanDaiUserPre").getInt("matching_xd", 0));

        // the first answers: a student with a credit card who wants under 5000, matched to the lenders that take that
        assertEquals("1", server.loan.users.get(uid).get("type").getAsString());
        assertEquals("1", server.loan.users.get(uid).get("loan_money").getAsString());
        // A fresh success screen loads the matched lenders itself, so the test waits until its
        // adapter has rows.
        final Activity success = Robolectric.buildActivity(SubmitSuccessActivity.class).setup().get();
        final ListView lenders = (ListView) success.findViewById(R.id.submit_success_lv);
        waitFor(() -> lenders.getAdapter() != null && lenders.getAdapter().getCount() > 0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < lenders.getAdapter().getCount(); i++) {
            names.add(((CreditProduct) lenders.getAdapter().getItem(i)).getXd_name());
        }
        // The names are compared as a list, so both the lenders and their adapter order must
        // match.
        assertEquals(Arrays.asList("手机贷", "量化派"), names);
    }
}
