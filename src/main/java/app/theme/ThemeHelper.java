package app.theme;

import android.app.Activity;

import app.diary.PreferenceStore;
import com.velderia.diary.R;

/** Applies the app theme and text size chosen in the settings. */
public final class ThemeHelper {

    private ThemeHelper() {
    }

    /**
     * Sets the theme named by pref appTheme ("cyan", "indigo"; others give cyan) with the
     * text-size overlay of pref appTextSize ("small", "normal", "large"). Call it before
     * setContentView. Returns the theme name as stored.
     */
    public static String applyTheme(final Activity activity) {
        final PreferenceStore preferences = new PreferenceStore(activity);
        final String themeName = preferences.getAppTheme();
        final String textSize = preferences.getAppTextSize();
        activity.setTheme(themeOf(themeName));
        activity.getTheme().applyStyle(textSizeOf(textSize), true);
        return themeName;
    }

    /** The theme name as stored; compared with the one applyTheme returned. */
    public static String getThemeName(final PreferenceStore preferences) {
        return preferences.getAppTheme();
    }

    private static int themeOf(final String themeName) {
        if ("indigo".equals(themeName)) {
            return R.style.Theme_Diary_Indigo;
        }
        return R.style.Theme_Diary_Cyan;
    }

    private static int textSizeOf(final String textSize) {
        if ("small".equals(textSize)) {
            return R.style.TextSize_Small;
        }
        if ("large".equals(textSize)) {
            return R.style.TextSize_Large;
        }
        return R.style.TextSize_Normal;
    }
}
