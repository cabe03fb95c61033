/*
 * Holds shared input filters; the password filter drops every character outside printable ASCII,
 * 0x20 to 0x7e, from typed or pasted text.
 */
package filters;

import android.text.InputFilter;
import android.text.Spanned;

public final class InputFilters {

    /** Accepts printable ASCII only, so archive passwords stay portable. */
    public static final InputFilter PASSWORD = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Stays null until the first rejected character, so all-printable input needs no copy.
            StringBuilder kept = null;
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                boolean printable = c >= 0x20 && c <= 0x7e;
                if (!printable && kept == null) {
                    // For the input "ab", a tab, then "c": kept becomes "ab" at the tab, then "c"
                    // is appended, giving "abc".
                    kept = new StringBuilder(source.subSequence(start, i));
                } else if (printable && kept != null) {
                    kept.append(c);
                }
            }
            // null keeps the source as it is
            return kept;
        }
    };

    private InputFilters() {
    }
}
