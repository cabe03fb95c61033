package ads;

import android.app.Activity;

import androidx.appcompat.app.a_2;
import androidx.appcompat.app.c_2;

public class ActionBarTitleHelper {
    public static void enableActionBarAnimation(c_2 activity) {
        a_2 actionBar = activity.C0();

        if (actionBar == null) {
            return;
        }

        actionBar.r(true);
    }

    /**
     * Any Activity may be passed. Those that are not c_2 are left unchanged.
     */
    public static void setTitleIfSupported(Activity activity, CharSequence title) {
        if (activity instanceof c_2) {
            setActionBarTitle((c_2) activity, title);
        }
    }

    public static void setActionBarTitle(c_2 activity, CharSequence title) {
        a_2 actionBar = activity.C0();

        // Without an action bar the title is dropped without error.
        if (actionBar == null) {
            return;
        }

        actionBar.u(title);
    }
}
