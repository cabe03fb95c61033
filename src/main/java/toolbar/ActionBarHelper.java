/*
 * Null-tolerant wrappers around ActionBar. A null action bar makes every call do nothing, and
 * enableHomeAsUp passes true to setDisplayHomeAsUpEnabled.
 */
package toolbar;

import androidx.appcompat.app.ActionBar;

public class ActionBarHelper {
    public static void enableHomeAsUp(ActionBar actionBar) {
        setDisplayHomeAsUpEnabled(actionBar, true);
    }

    public static void setDisplayHomeAsUpEnabled(ActionBar actionBar, boolean enabled) {
        if (actionBar == null) {
            return;
        }

        actionBar.setDisplayHomeAsUpEnabled(enabled);
    }

    public static void setHomeAsUpIndicator(ActionBar actionBar, int indicatorResId) {
        if (actionBar == null) {
            return;
        }

        actionBar.setHomeAsUpIndicator(indicatorResId);
    }
}
