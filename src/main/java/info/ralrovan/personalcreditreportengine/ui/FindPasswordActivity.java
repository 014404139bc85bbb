/*
 * Hosts the password-recovery screens: it inflates the shared container layout and, on a fresh
 * start, adds the ID-number fragment through FragmentsManager. A flag set from outside decides
 * whether Back takes the normal back-stack path or finishes the activity at once.
 */
package info.ralrovan.personalcreditreportengine.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import info.ralrovan.personalcreditreportengine.R;
import info.ralrovan.personalcreditreportengine.ui.fragment.FindPasswordByIdNumberFragment;

/**
 * 找回密码
 */
public class FindPasswordActivity extends FragmentActivity {
	private boolean canBackPressed = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.kc_pcr_activity);
		// Skipped on recreation because the fragment manager restores the saved fragment itself,
		// and adding another would stack a second copy.
		if (savedInstanceState == null) {
			FragmentsManager.addFragment(this, new FindPasswordByIdNumberFragment());
		}

	}

	public void setcanBackPressed(boolean isFlag) {
		canBackPressed = isFlag;
	}

	@Override
	public void onBackPressed() {
		if (canBackPressed) {
			super.onBackPressed();
		} else {
			finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

}
