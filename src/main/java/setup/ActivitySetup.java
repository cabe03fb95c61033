package setup;

import android.app.Activity;

import androidx.core.view.WindowCompat;

/**
 * Called in onCreate between the theme and setContentView: lets the window draw behind the
 * system bars. The insets are then applied by insets.ViewUtils.
 */
public final class ActivitySetup {

    private ActivitySetup() {
    }

    public static void applyEdgeToEdge(final Activity activity) {
        WindowCompat.setDecorFitsSystemWindows(activity.getWindow(), false);
    }
}
