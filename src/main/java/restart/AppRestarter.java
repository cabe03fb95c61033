package restart;

import android.app.Activity;
import android.content.Intent;

/**
 * Restarts the app in a new task through its launch activity.
 */
public final class AppRestarter {

    private AppRestarter() {
    }

    public static void restart(final Activity activity) {
        final Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
        }
        activity.finish();
    }
}
