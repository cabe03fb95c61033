package res;

import android.content.res.Resources;

/**
 * Resource reads with a fallback.
 */
public final class ResourceHelper {

    private ResourceHelper() {
    }

    /** The bool resource, or def when it cannot be read. */
    public static boolean getBoolean(final Resources resources, final int boolRes, final boolean def) {
        try {
            return resources.getBoolean(boolRes);
        } catch (Resources.NotFoundException e) {
            return def;
        }
    }
}
