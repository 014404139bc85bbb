// Stand-in for Icepick (instance-state saving by @State fields), which no registry here serves. The project has no
// @State fields, so saving and restoring have nothing to do. a/b are the names the code calls them by.
package icepick;

import android.os.Bundle;

public class Icepick {
    public static <T> void saveInstanceState(T target, Bundle state) {
    }

    public static <T> void restoreInstanceState(T target, Bundle state) {
    }

    public static <T> void a(T target, Bundle state) {
        saveInstanceState(target, state);
    }

    public static <T> void b(T target, Bundle state) {
        restoreInstanceState(target, state);
    }
}
