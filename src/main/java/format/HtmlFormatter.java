package format;

import androidx.core.text.HtmlCompat;

public final class HtmlFormatter {

    private HtmlFormatter() {
    }

    /** The styled text of an HTML snippet, "" for null. */
    public static CharSequence format(String html) {
        return HtmlCompat.fromHtml(html == null ? "" : html, HtmlCompat.FROM_HTML_MODE_LEGACY);
    }
}
