package ads;

import androidx.appcompat.app.a_2;

public class ActionBarHelper {
    public static void enableShowHideAnimation(a_2 actionBar) {
        setShowHideAnimationEnabled(actionBar, true);
    }

    /**
     * A null action bar is ignored, so callers need no check of their own.
     */
    public static void setShowHideAnimationEnabled(a_2 actionBar, boolean enabled) {
        if (actionBar == null) {
            return;
        }

        actionBar.r(enabled);
    }

    public static void setNavigationMode(a_2 actionBar, int mode) {
        if (actionBar == null) {
            return;
        }

        actionBar.s(mode);
    }
}
