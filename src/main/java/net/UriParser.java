package net;

import android.net.Uri;

public final class UriParser {

    private UriParser() {
    }

    /** The parsed Uri when the text is an http or https link, else null. */
    public static Uri parse(String text) {
        if (text == null) {
            return null;
        }
        Uri uri = Uri.parse(text);
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            return uri;
        }
        return null;
    }

    /** The scheme of the Uri, null for a null Uri. */
    public static String getScheme(Uri uri) {
        return uri == null ? null : uri.getScheme();
    }
}
