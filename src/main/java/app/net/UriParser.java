package app.net;

import java.net.URI;
import java.net.URISyntaxException;

public final class UriParser {

    private UriParser() {
    }

    /**
     * The parsed URI, or null when the text is not a valid URI.
     */
    public static URI parse(String s) {
        if (s == null)
            return null;
        try {
            return new URI(s);
        }
        catch (URISyntaxException e) {
            return null;
        }
    }
}
