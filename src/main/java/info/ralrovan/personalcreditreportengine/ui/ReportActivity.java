/*
 * Shows a credit report passed in the Intent extra "display_report", starting with ReportFragment
 * and pushing the record detail pages and a web init page onto the back stack. Back on the base
 * page decides whether the engine listener hears a result: with no ID number it reopens
 * MainActivity and stays silent, otherwise it turns the callback on. onDestroy then reads static
 * state on ReportFragment to choose between a data-exception failure, a no-credit-info failure and
 * success.
 */
package info.ralrovan.personalcreditreportengine.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Window;

import info.ralrovan.personalcreditreportengine.PersonalCreditReportEngine;
import info.ralrovan.personalcreditreportengine.PersonalCreditReportListener.BackType;
import info.ralrovan.personalcreditreportengine.R;
import info.ralrovan.personalcreditreportengine.ui.fragment.RecordsCreditCardFragment;
import info.ralrovan.personalcreditreportengine.ui.fragment.RecordsLoanFragment;
import info.ralrovan.personalcreditreportengine.ui.fragment.RecordsPublicFragment;
import info.ralrovan.personalcreditreportengine.ui.fragment.RecordsQueryFragment;
import info.ralrovan.personalcreditreportengine.ui.fragment.ReportFragment;
import info.ralrovan.personalcreditreportengine.ui.fragment.WebInitReportFragment;

/**
 * 报告展示页面
 */
public class ReportActivity extends FragmentActivity {
	/**
	 * Read from extra "onlyShowReport"; when true, success is reported with an empty string
	 * instead of the report text.
	 */
	private boolean mOnlyShow;
	/**
	 * onDestroy reports only when this is true; it is set by onBackPressed or by callers of
	 * setIsCallBack.
	 */
	private boolean mIsCallBack = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.kc_pcr_activity);

		// Extras are read even on recreation so mOnlyShow is restored; only the fragment add is
		// skipped, because the fragment manager restores ReportFragment itself.
		String report = getIntent().getStringExtra("display_report");
		mOnlyShow = getIntent().getBooleanExtra("onlyShowReport", false);
		if (savedInstanceState != null) {
			return;
		}
		ReportFragment reportFragment = ReportFragment.newInstance(report, mOnlyShow);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.kc_pcr_slide_in_right, R.anim.kc_pcr_slide_out_left, R.anim.kc_pcr_slide_in_left, R.anim.kc_pcr_slide_out_right);
		fragmentTransaction.add(R.id.kc_pcr_container, reportFragment);
		fragmentTransaction.commit();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * 设置是否回调
	 */
	public void setIsCallBack(boolean flag) {
		mIsCallBack = flag;
	}

	@Override
	public void onBackPressed() {
		// An empty back stack means ReportFragment is the page on screen.
		if (isReportFragment()) {
			if (idNumberIsEmpty()) {
				setIsCallBack(false);
				// MainActivity is started before this one finishes, so the user lands on the entry
				// screen and no listener call is made from here.
				Intent intent = new Intent(ReportActivity.this, MainActivity.class);
				startActivity(intent);
				super.onBackPressed();
			} else {
				setIsCallBack(true);
				super.onBackPressed();
			}
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		if (mIsCallBack) {
			// Checked in order: data exception first, then an empty report, then success.
			if (ReportFragment.mIsDataException) {
				PersonalCreditReportEngine.getInstance().getListener().onFailed(BackType.KC_PCR_REPORT_DATA_EXCEPTION);
			} else {
				if (TextUtils.isEmpty(ReportFragment.getReport())) {
					PersonalCreditReportEngine.getInstance().getListener().onFailed(BackType.KC_PCR_NONE_CREDIT_INFO);
				} else {
					if (mOnlyShow) {
						PersonalCreditReportEngine.getInstance().getListener().onSucceed("");
					} else {
						PersonalCreditReportEngine.getInstance().getListener().onSucceed(ReportFragment.getReport());
					}
				}
			}
		}
		super.onDestroy();
	}

	public boolean isSameFragment(Fragment fragment) {
		// Relies on the container holding a fragment, which onCreate ensures by adding
		// ReportFragment.
		if (fragment.getClass().getName() == getSupportFragmentManager().findFragmentById(R.id.kc_pcr_container).getClass().getName()) {
			return true;
		} else {
			return false;
		}
	}

	public void replaceFragment(Fragment fragment, boolean isContained) {
		if (!isSameFragment(fragment)) {
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			fragmentTransaction.setCustomAnimations(R.anim.kc_pcr_slide_in_right, R.anim.kc_pcr_slide_out_left, R.anim.kc_pcr_slide_in_left, R.anim.kc_pcr_slide_out_right);
			// Tag and back-stack name are both the fully qualified class name.
			fragmentTransaction.replace(R.id.kc_pcr_container, fragment, fragment.getClass().getName());
			if (isContained) {
				fragmentTransaction.addToBackStack(fragment.getClass().getName());
			}
			fragmentTransaction.commit();
		}
	}

	public void replaceWebInitReportFragment() {
		replaceFragment(new WebInitReportFragment(), true);
	}

	public void replaceCreditCardRecords(String report) {
		replaceFragment(RecordsCreditCardFragment.newInstance(report), true);
	}

	public void replaceLoanRecords(String report) {
		replaceFragment(RecordsLoanFragment.newInstance(report), true);
	}

	public void replacePublicRecords(String report) {
		replaceFragment(RecordsPublicFragment.newInstance(report), true);
	}

	public void replaceQueryRecords(String report) {
		replaceFragment(RecordsQueryFragment.newInstance(report), true);
	}

	private boolean isReportFragment() {
		return (getSupportFragmentManager().getBackStackEntryCount() <= 0);
	}

	private boolean idNumberIsEmpty() {
		return TextUtils.isEmpty(PersonalCreditReportEngine.getInstance().getIdNumber());
	}

	/**
	 * Queues a pop of the top entry; exceptions are not caught here, unlike MainActivity's
	 * version.
	 */
	public void popFragment() {
		getSupportFragmentManager().popBackStack();
	}

	public void finishPersonalCreditReport() {
		finish();
	}
}
