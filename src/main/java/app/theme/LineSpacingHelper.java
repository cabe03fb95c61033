/*
 * Caches the line-spacing preference as a multiplier, read at construction and by loadLineSpacing,
 * and applies it to TextViews; a changed setting takes effect only after loadLineSpacing runs
 * again.
 */
package app.theme;

import android.content.Context;
import android.widget.TextView;
import app.diary.PreferenceStore;

/** Applies the line spacing of entry texts chosen in the settings. */
public final class LineSpacingHelper {

    private final Context context;
    private float multiplier;

    public LineSpacingHelper(final Context context) {
        this.context = context;
        loadLineSpacing();
    }

    /** Re-reads pref entryLineSpacing: "normal" 1.0, "relaxed" 1.25, "wide" 1.5. */
    public void loadLineSpacing() {
        final String spacing = new PreferenceStore(context).getEntryLineSpacing();
        if ("relaxed".equals(spacing)) {
            multiplier = 1.25f;
        } else if ("wide".equals(spacing)) {
            multiplier = 1.5f;
        } else {
            multiplier = 1.0f;
        }
    }

    public void applyLineSpacing(final TextView textView) {
        if (textView != null) {
            // The added spacing stays 0, so only the multiplier scales each line, for example 1.5
            // for "wide".
            textView.setLineSpacing(0f, multiplier);
        }
    }
}
