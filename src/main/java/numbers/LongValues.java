package numbers;

public final class LongValues {

    private LongValues() {
    }

    public static long orDefault(Long value, long defaultValue) {
        return value == null ? defaultValue : value;
    }

    /**
     * Null for null or text that is not a decimal long.
     */
    public static Long parseOrNull(String text) {
        if (text == null) {
            return null;
        }
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException ex) {
            return null;
        }
    }
}
