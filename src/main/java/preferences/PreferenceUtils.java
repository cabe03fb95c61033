package preferences;

import android.content.SharedPreferences;

/**
 * Reads and writes preference values that may be absent.
 */
public final class PreferenceUtils {

    private PreferenceUtils() {
    }

    /** The stored long, or null when the key is absent. */
    public static Long getLong(SharedPreferences prefs, String key) {
        if (prefs == null || !prefs.contains(key)) {
            return null;
        }
        return prefs.getLong(key, 0L);
    }

    /** Same as {@link #getLong(SharedPreferences, String)}. */
    public static Long getNullableLong(SharedPreferences prefs, String key) {
        return getLong(prefs, key);
    }

    /** Stores the value, or removes the key when it is null. */
    public static void putLong(SharedPreferences.Editor editor, String key, Long value) {
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putLong(key, value);
        }
    }

    /** Stores the value, or removes the key when it is null. */
    public static void putNullableString(SharedPreferences.Editor editor, String key, String value) {
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
    }
}
