package toolbar;

import android.app.Activity;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class ActionBarTitleHelper {
    public static void enableHomeAsUp(AppCompatActivity activity) {
        ActionBar actionBar = activity.getSupportActionBar();

        if (actionBar == null) {
            return;
        }

        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Any Activity may be passed. Those that are not AppCompatActivity are left unchanged.
     */
    public static void setSubtitleIfSupported(Activity activity, CharSequence subtitle) {
        if (activity instanceof AppCompatActivity) {
            setSubtitle((AppCompatActivity) activity, subtitle);
        }
    }

    public static void setSubtitle(AppCompatActivity activity, CharSequence subtitle) {
        ActionBar actionBar = activity.getSupportActionBar();

        // Without an action bar the subtitle is dropped without error.
        if (actionBar == null) {
            return;
        }

        actionBar.setSubtitle(subtitle);
    }
}
