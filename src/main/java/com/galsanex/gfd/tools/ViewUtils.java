/*
 * Static helpers for views: look up a view in an activity, or switch a view between visible and
 * either gone or invisible.
 */
package com.galsanex.gfd.tools;

import android.app.Activity;
import android.view.View;

public class ViewUtils {
    public static View findViewById(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /**
     * GONE also frees the view's layout space, while setInvisible hides the view but keeps its
     * space.
     */
    public static void setGone(View view, boolean gone) {
        view.setVisibility(gone ? View.GONE : View.VISIBLE);
    }

    public static void setInvisible(View view, boolean invisible) {
        view.setVisibility(invisible ? View.INVISIBLE : View.VISIBLE);
    }
}
