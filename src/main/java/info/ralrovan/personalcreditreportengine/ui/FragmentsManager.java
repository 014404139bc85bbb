/*
 * Static helpers that run fragment transactions on the container view of any FragmentActivity, all
 * with the same slide animations for enter, exit, pop-enter and pop-exit. addFragment stacks a
 * fragment without a back-stack entry, replaceFragment can record one, and the two popFragment
 * helpers undo such entries, either the top one or down to a named one.
 */
package info.ralrovan.personalcreditreportengine.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import info.ralrovan.personalcreditreportengine.R;

/**
 * Fragment管理类
 */
public class FragmentsManager {

	/**
	 * 添加Fragment
	 * 
	 * @param fragment
	 */
	public static void addFragment(FragmentActivity activity, Fragment fragment) {
		FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.kc_pcr_slide_in_right, R.anim.kc_pcr_slide_out_left, R.anim.kc_pcr_slide_in_left, R.anim.kc_pcr_slide_out_right);
		fragmentTransaction.add(R.id.kc_pcr_container, fragment);
		fragmentTransaction.commit();
	}

	/**
	 * Fragment之间的替换
	 * 
	 * @param fragment
	 * @param isContained
	 *            是否需要加入Fragment的回退
	 */
	public static void replaceFragment(FragmentActivity activity, Fragment fragment, boolean isContained) {
		FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.kc_pcr_slide_in_right, R.anim.kc_pcr_slide_out_left, R.anim.kc_pcr_slide_in_left, R.anim.kc_pcr_slide_out_right);
		fragmentTransaction.replace(R.id.kc_pcr_container, fragment);
		// The entry is named by the simple class name, so popFragment(activity, name) must be
		// given that same simple name to find it.
		if (isContained)
			fragmentTransaction.addToBackStack(fragment.getClass().getSimpleName());
		fragmentTransaction.commit();
	}

	/**
	 * 回退
	 */
	public static void popFragment(FragmentActivity activity) {
		try {
			activity.getSupportFragmentManager().popBackStack();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 回退 到指定的
	 * 
	 * @param name
	 */
	public static void popFragment(FragmentActivity activity, String name) {
		try {
			// Flag 0 pops the entries above the named one and leaves the named entry on the stack;
			// any exception is only printed.
			activity.getSupportFragmentManager().popBackStack(name, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
