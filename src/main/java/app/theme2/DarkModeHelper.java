package app.theme2;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;

/** Applies the dark-theme policy chosen in the settings. */
public final class DarkModeHelper {

    // The preferences file of app.diary.PreferenceStore and its key and default.
    private static final String PREFERENCES = "pref";
    private static final String KEY_DARK_THEME_POLICY = "darkThemePolicy";
    private static final String DEFAULT_DARK_THEME_POLICY = "appDefault";

    private DarkModeHelper() {
    }

    /**
     * Sets the default night mode from pref darkThemePolicy: "neverDark" never dark,
     * "alwaysDark" always dark, "appDefault" (and any other value) following the system.
     */
    public static void applyNightMode(final Activity activity) {
        final String policy = activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
                .getString(KEY_DARK_THEME_POLICY, DEFAULT_DARK_THEME_POLICY);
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
