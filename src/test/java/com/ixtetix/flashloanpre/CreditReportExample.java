package com.ixtetix.flashloanpre;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import info.ralrovan.personalcreditreportengine.PersonalCreditReportEngine;
import info.ralrovan.personalcreditreportengine.PersonalCreditReportListener;
import info.ralrovan.personalcreditreportengine.R;
import info.ralrovan.personalcreditreportengine.ui.MainActivity;
import info.ralrovan.personalcreditreportengine.ui.ReportActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.CreditReport;

/**
 * The README's example of the credit-report SDK (not part of the test run): a host activity asks for a report
 * without and with an ID number, then shows a report it holds, and prints what the listener receives when the
 * SDK's screens close.
 */
@RunWith(RobolectricTestRunner.class)
public class CreditReportExample extends AppTestBase {

    @Test
    public void run() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PersonalCreditReportListener print = new PersonalCreditReportListener() {
            @Override
            public void onSucceed(String report) {
                System.out.println("[example] onSucceed: " + report);
            }

            @Override
            public void onFailed(BackType backType) {
                System.out.println("[example] onFailed: " + backType);
            }
        };
        PersonalCreditReportEngine engine = PersonalCreditReportEngine.getInstance();
        System.out.println("[example] SDK " + engine.getVersion());

        for (String idNumber : new String[]{"", "110101199001011234"}) {
            // the user registers or logs in on the SDK's screens; here they just leave the start screen
            engine.getPersonalCreditReport(host, idNumber, 30, print);
            ActivityController<MainActivity> sdk = Robolectric.buildActivity(MainActivity.class, nextStarted(host)).setup();
            waitFor(() -> sdk.get().findViewById(R.id.progressbar).getVisibility() == View.GONE);
            System.out.println("[example] id number \"" + idNumber + "\": the SDK shows "
                    + sdk.get().getSupportFragmentManager().findFragmentById(R.id.kc_pcr_container).getClass().getSimpleName());
            sdk.pause().stop().destroy();
        }

        CreditReport.Account applicant = new CreditReport.Account();
        applicant.realName = "王小明";
        applicant.idNumber = "110101199001011234";
        engine.showPersonalCreditReport(host, server.credit.buildReport(applicant).toString(), print);
        Intent show = nextStarted(host);
        ActivityController<ReportActivity> report = Robolectric.buildActivity(ReportActivity.class, show).setup();
        idleFor(1000);
        report.get().onBackPressed();
        report.pause().stop().destroy();
    }
}
