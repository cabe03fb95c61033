package toolbar;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.Toolbar;

/**
 * Toolbar variants. Style 1 is the dark toolbar: light title, subtitle and overflow icon.
 */
public final class ToolbarStyler {

    public static final int STYLE_DARK = 1;

    private ToolbarStyler() {
    }

    public static void apply(final Toolbar toolbar, final int style) {
        if (toolbar == null || style != STYLE_DARK) {
            return;
        }
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setSubtitleTextColor(Color.WHITE);
        final Drawable overflow = toolbar.getOverflowIcon();
        if (overflow != null) {
            overflow.mutate().setTint(Color.WHITE);
        }
    }
}
