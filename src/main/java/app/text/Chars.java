package app.text;

/**
 * The characters a lock passcode may contain.
 */
public final class Chars {

    private Chars() {
    }

    /**
     * ASCII digits only, matching the number-password input of the passcode fields.
     */
    public static boolean isAllowed(char c) {
        return c >= '0' && c <= '9';
    }
}
