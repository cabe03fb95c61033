package bundles;

import android.os.Bundle;
import android.os.Parcelable;

/**
 * Reads values from a Bundle that may be null (saved state on a first start). Values are read with
 * Bundle.get, so a value is found whether it was stored as Serializable, Parcelable or primitive.
 */
public final class BundleUtil {

    private BundleUtil() {
    }

    /** The value, or null for a null bundle or an absent key. */
    @SuppressWarnings({"unchecked", "deprecation"})
    public static <T> T get(final Bundle bundle, final String key) {
        if (bundle == null) {
            return null;
        }
        return (T) bundle.get(key);
    }

    /** The value, or the default when the bundle is null or the key absent. */
    public static <T> T getOrDefault(final Bundle bundle, final String key, final T def) {
        if (bundle == null || !bundle.containsKey(key)) {
            return def;
        }
        return get(bundle, key);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Parcelable> T getParcelable(final Bundle bundle, final String key) {
        final Object value = get(bundle, key);
        return value instanceof Parcelable ? (T) value : null;
    }

    public static boolean getBoolean(final Bundle bundle, final String key, final boolean def) {
        final Object value = get(bundle, key);
        return value instanceof Boolean ? (Boolean) value : def;
    }

    /** A stored Long, or null (also for a key stored with a null value). */
    public static Long getLong(final Bundle bundle, final String key) {
        final Object value = get(bundle, key);
        return value instanceof Long ? (Long) value : null;
    }

    public static long getLong(final Bundle bundle, final String key, final long def) {
        final Long value = getLong(bundle, key);
        return value != null ? value : def;
    }

    public static Integer getInt(final Bundle bundle, final String key) {
        final Object value = get(bundle, key);
        return value instanceof Integer ? (Integer) value : null;
    }

    public static int getInt(final Bundle bundle, final String key, final int def) {
        final Integer value = getInt(bundle, key);
        return value != null ? value : def;
    }

    /** A stored day (a value of the default's type), or the default. */
    public static <T> T getDay(final Bundle bundle, final String key, final T def) {
        final Object value = get(bundle, key);
        if (value == null || (def != null && !def.getClass().isInstance(value))) {
            return def;
        }
        @SuppressWarnings("unchecked")
        final T day = (T) value;
        return day;
    }
}
