package html;

import android.text.TextUtils;

public final class HtmlEscaper {

    private HtmlEscaper() {
    }

    /** The text with HTML special characters encoded, "" for null. */
    public static String escape(String text) {
        return text == null ? "" : TextUtils.htmlEncode(text);
    }
}
