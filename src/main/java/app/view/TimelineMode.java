package app.view;

import java.util.Objects;

/**
 * The quick-navigation modes of the timeline
 */
public enum TimelineMode {

    /**
     * The user's default
     */
    APP_DEFAULT("appDefault"),

    /**
     * The marked entries
     */
    MARKED_ENTRIES("markedEntries"),

    /**
     * The entries 1 year, 2 years, etc. ago, on the current date
     */
    YEARS_AGO_TODAY("yearsAgoToday");

    private final String key;

    TimelineMode(String key) {
        // The key must be non-null so that fromKey can call equals on it without a null check.
        Objects.requireNonNull(key);
        this.key = key;
    }

    /**
     * Returns a TimelineMode based on the value of a key. The value is returned, or
     * the default value if it is not found.
     *
     * @param defaultValue The default value to return if the key is not found
     * @param key The key
     */
    public static TimelineMode fromKey(TimelineMode defaultValue, String key) {
        // A null or unknown key matches no constant, because equals is called on the constant's
        // key, and falls through to defaultValue.
        for (TimelineMode value : values()) {
            if (value.key.equals(key)) {
                return value;
            }
        }
        return defaultValue;
    }

    /**
     * Returns the key for this TimelineMode
     */
    public String getKey() {
        return key;
    }

}
