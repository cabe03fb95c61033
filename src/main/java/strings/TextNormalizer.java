package strings;

/**
 * Normalizes editor texts.
 */
public final class TextNormalizer {

    private TextNormalizer() {
    }

    /**
     * "" for null, otherwise the text with "\r\n" turned into "\n".
     */
    public static String normalizeForSave(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("\r\n", "\n");
    }
}
