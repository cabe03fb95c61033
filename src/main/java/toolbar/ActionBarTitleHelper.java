package toolbar;

import android.app.Activity;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class ActionBarTitleHelper {
    public static void enableActionBarAnimation(AppCompatActivity activity) {
        ActionBar actionBar = activity.getSupportActionBar();

        if (actionBar == null) {
            return;
        }

        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Any Activity may be passed. Those that are not AppCompatActivity are left unchanged.
     */
    public static void setTitleIfSupported(Activity activity, CharSequence title) {
        if (activity instanceof AppCompatActivity) {
            setActionBarTitle((AppCompatActivity) activity, title);
        }
    }

    public static void setActionBarTitle(AppCompatActivity activity, CharSequence title) {
        ActionBar actionBar = activity.getSupportActionBar();

        // Without an action bar the title is dropped without error.
        if (actionBar == null) {
            return;
        }

        actionBar.setSubtitle(title);
    }
}
