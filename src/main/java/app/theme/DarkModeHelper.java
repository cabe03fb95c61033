package app.theme;

import android.app.Activity;
import app.diary.PreferenceStore;

import androidx.appcompat.app.AppCompatDelegate;

/** Applies the dark-theme policy chosen in the settings. */
public final class DarkModeHelper {

    private DarkModeHelper() {
    }

    /**
     * Sets the default night mode from pref darkThemePolicy: "neverDark" never dark,
     * "alwaysDark" always dark, "appDefault" (and any other value) following the system.
     */
    public static void applyNightMode(final Activity activity) {
        final String policy = new PreferenceStore(activity).getDarkThemePolicy();
        final int mode;
        if ("neverDark".equals(policy)) {
            mode = AppCompatDelegate.MODE_NIGHT_NO;
        } else if ("alwaysDark".equals(policy)) {
            mode = AppCompatDelegate.MODE_NIGHT_YES;
        } else {
            mode = AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
        }
        AppCompatDelegate.setDefaultNightMode(mode);
    }
}
