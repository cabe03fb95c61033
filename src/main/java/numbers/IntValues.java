package numbers;

public final class IntValues {

    private IntValues() {
    }

    /**
     * Null for null or text that is not a decimal int.
     */
    public static Integer parseOrNull(String text) {
        if (text == null) {
            return null;
        }
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException ex) {
            return null;
        }
    }
}
