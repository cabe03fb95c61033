package intents;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

/** Builds intents and reads their extras; a null intent has no extras. */
public final class IntentFactory {

    private IntentFactory() {
    }

    /** An explicit intent for the given component class. */
    public static Intent create(final Context context, final Class<?> cls) {
        return new Intent(context, cls);
    }

    /** An intent with the given action and MIME type. */
    public static Intent create(final String action, final String type) {
        return new Intent(action).setType(type);
    }

    /** An intent with the given action, data and MIME type. */
    public static Intent create(final String action, final Uri data, final String type) {
        return new Intent(action).setDataAndType(data, type);
    }

    public static ComponentName componentName(final Context context, final Class<?> cls) {
        return new ComponentName(context, cls);
    }

    /** The extra, or null for a null intent or an absent key. */
    @SuppressWarnings("deprecation")
    public static Object getExtra(final Intent intent, final String key) {
        if (intent == null) {
            return null;
        }
        final Bundle extras = intent.getExtras();
        return extras == null ? null : extras.get(key);
    }

    /** A Long extra, or null (also for a key stored with a null value). */
    public static Long getLong(final Intent intent, final String key) {
        final Object value = getExtra(intent, key);
        return value instanceof Long ? (Long) value : null;
    }

    @SuppressWarnings("unchecked")
    public static <T extends Parcelable> T getParcelable(final Intent intent, final String key) {
        final Object value = getExtra(intent, key);
        return value instanceof Parcelable ? (T) value : null;
    }
}
