/*
 * Error logging through Log.e; a null message is logged as "null".
 */
package info.ralrovan.personalcreditreportengine.utils;

import android.util.Log;

public class ELog {
    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
