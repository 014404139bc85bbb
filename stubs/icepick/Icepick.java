// Stand-in for Icepick (instance-state saving by @State fields), which no registry here serves. The project has no
// @State fields, so saving and restoring have nothing to do.
package icepick;

import android.os.Bundle;

public class Icepick {
    public static <T> void saveInstanceState(T target, Bundle state) {
    }

    public static <T> void restoreInstanceState(T target, Bundle state) {
    }
}
