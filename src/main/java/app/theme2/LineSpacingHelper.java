package app.theme2;

import android.content.Context;
import android.widget.TextView;

/** Applies the line spacing of entry texts chosen in the settings. */
public final class LineSpacingHelper {

    // The preferences file of app.diary.PreferenceStore and its key and default.
    private static final String PREFERENCES = "pref";
    private static final String KEY_ENTRY_LINE_SPACING = "entryLineSpacing";
    private static final String DEFAULT_ENTRY_LINE_SPACING = "normal";

    private final Context context;
    private float multiplier;

    public LineSpacingHelper(final Context context) {
        this.context = context;
        loadLineSpacing();
    }

    /** Re-reads pref entryLineSpacing: "normal" 1.0, "relaxed" 1.25, "wide" 1.5. */
    public void loadLineSpacing() {
        final String spacing = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
                .getString(KEY_ENTRY_LINE_SPACING, DEFAULT_ENTRY_LINE_SPACING);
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
            textView.setLineSpacing(0f, multiplier);
        }
    }
}
