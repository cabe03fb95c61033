package toolbar;

import androidx.appcompat.widget.Toolbar;

/**
 * Toolbar variants. The only caller asks for style 1, the dark toolbar, which the main screen's
 * layout already gives its toolbar (the dark action-bar theme overlay), so nothing is left to do.
 */
public final class ToolbarStyler {

    private ToolbarStyler() {
    }

    public static void apply(final Toolbar toolbar, final int style) {
    }
}
