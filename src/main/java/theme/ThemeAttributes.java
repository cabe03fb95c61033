package theme;

import android.content.res.Resources;
import android.util.TypedValue;

public final class ThemeAttributes {

    private ThemeAttributes() {
    }

    /** The resource id the attribute points to, 0 when it is not set in the theme. */
    public static int resolve(Resources.Theme theme, int attr) {
        if (theme == null) {
            return 0;
        }
        TypedValue value = new TypedValue();
        if (!theme.resolveAttribute(attr, value, true)) {
            return 0;
        }
        return value.resourceId;
    }

    /** The colour of the attribute, {@code def} when it is not set or is no colour. */
    public static int resolveColor(Resources.Theme theme, int attr, int def) {
        if (theme == null) {
            return def;
        }
        TypedValue value = new TypedValue();
        if (!theme.resolveAttribute(attr, value, true)) {
            return def;
        }
        if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        if (value.resourceId != 0) {
            try {
                return theme.getResources().getColor(value.resourceId, theme);
            } catch (Resources.NotFoundException e) {
                return def;
            }
        }
        return def;
    }
}
