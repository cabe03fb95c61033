package toolbar;

import androidx.appcompat.app.ActionBar;

public class ActionBarHelper {
    public static void enableShowHideAnimation(ActionBar actionBar) {
        setShowHideAnimationEnabled(actionBar, true);
    }

    /**
     * A null action bar is ignored, so callers need no check of their own.
     */
    public static void setShowHideAnimationEnabled(ActionBar actionBar, boolean enabled) {
        if (actionBar == null) {
            return;
        }

        actionBar.setDisplayHomeAsUpEnabled(enabled);
    }

    public static void setNavigationMode(ActionBar actionBar, int mode) {
        if (actionBar == null) {
            return;
        }

        actionBar.setHomeAsUpIndicator(mode);
    }
}
