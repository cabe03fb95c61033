package app.cleaning;

/**
 * Cleans entry texts for previews.
 */
public final class TextCleaner {

    private static final TextCleaner INSTANCE = new TextCleaner();

    private TextCleaner() {
    }

    public static TextCleaner instance() {
        return INSTANCE;
    }

    /**
     * "" for null; line breaks become "\n" and control characters other than "\n" and "\t" are
     * removed.
     */
    public String clean(String text) {
        if (text == null) {
            return "";
        }
        final String lines = text.replace("\r\n", "\n").replace('\r', '\n');
        final StringBuilder out = new StringBuilder(lines.length());
        for (int i = 0; i < lines.length(); i++) {
            final char c = lines.charAt(i);
            if (c == '\n' || c == '\t' || !Character.isISOControl(c)) {
                out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * Cleans the text, then folds line breaks and runs of whitespace into single spaces, for
     * one-line previews.
     */
    public String prepare(String text) {
        return clean(text).replaceAll("\\s+", " ");
    }
}
