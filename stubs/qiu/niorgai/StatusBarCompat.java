// Stand-in for the StatusBarCompat library (not served by any registry here): colours the status bar through the window.
package qiu.niorgai;

import android.app.Activity;
import android.os.Build;

public class StatusBarCompat {

    public static void setStatusBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= 21) {
            activity.getWindow().setStatusBarColor(color);
        }
    }
}
