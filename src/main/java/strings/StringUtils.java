package strings;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Objects;

/** Null-safe string helpers. */
public final class StringUtils {

    // Key of the reversible encoding of the archive password kept in the export cache file.
    private static final byte[] SCRAMBLE_KEY = "velderia.diary.export".getBytes(StandardCharsets.UTF_8);

    private StringUtils() {
    }

    public static boolean isEmpty(final CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(final CharSequence s) {
        return !isEmpty(s);
    }

    /** True for null, "" and text of whitespace only. */
    public static boolean isBlank(final CharSequence s) {
        if (s == null) {
            return true;
        }
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static String emptyToNull(final String s) {
        return isEmpty(s) ? null : s;
    }

    public static String trimToNull(final String s) {
        if (s == null) {
            return null;
        }
        return emptyToNull(s.trim());
    }

    public static String nullToEmpty(final String s) {
        return s == null ? "" : s;
    }

    public static boolean equals(final String a, final String b) {
        return Objects.equals(a, b);
    }

    public static boolean startsWith(final String s, final String prefix) {
        if (s == null || prefix == null) {
            return s == null && prefix == null;
        }
        return s.startsWith(prefix);
    }

    public static int length(final String s) {
        return s == null ? 0 : s.length();
    }

    /** The whitespace-separated words of the text; no empty words; none for null. */
    public static String[] split(final String s) {
        if (s == null) {
            return new String[0];
        }
        final List<String> words = new ArrayList<>();
        int start = -1;
        for (int i = 0; i < s.length(); i++) {
            if (Character.isWhitespace(s.charAt(i))) {
                if (start >= 0) {
                    words.add(s.substring(start, i));
                    start = -1;
                }
            } else if (start < 0) {
                start = i;
            }
        }
        if (start >= 0) {
            words.add(s.substring(start));
        }
        return words.toArray(new String[0]);
    }

    /** The fields between the separators (adjacent separators count as one); null for null. */
    public static String[] split(final String s, final char separator) {
        if (s == null) {
            return null;
        }
        final List<String> fields = new ArrayList<>();
        int start = -1;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == separator) {
                if (start >= 0) {
                    fields.add(s.substring(start, i));
                    start = -1;
                }
            } else if (start < 0) {
                start = i;
            }
        }
        if (start >= 0) {
            fields.add(s.substring(start));
        }
        return fields.toArray(new String[0]);
    }

    /** Substring with both bounds clamped to the string; null for null. */
    public static String substring(final String s, int start, int end) {
        if (s == null) {
            return null;
        }
        final int length = s.length();
        start = Math.max(0, Math.min(start, length));
        end = Math.max(0, Math.min(end, length));
        if (start >= end) {
            return "";
        }
        return s.substring(start, end);
    }

    /** Replaces every occurrence of search, literally. */
    public static String replace(final String text, final String search, final String replacement) {
        if (isEmpty(text) || isEmpty(search) || replacement == null) {
            return text;
        }
        return text.replace(search, replacement);
    }

    /**
     * Replaces each search string by its counterpart in one pass: a replaced text is not searched
     * again. Where several search strings match at one place, the first in the array wins.
     */
    public static String replaceEach(final String text, final String[] search, final String[] replacement) {
        if (isEmpty(text) || search == null || replacement == null || search.length == 0) {
            return text;
        }
        if (search.length != replacement.length) {
            throw new IllegalArgumentException(
                    "Search and replace array lengths don't match: " + search.length + " vs " + replacement.length);
        }
        final StringBuilder out = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            int match = -1;
            for (int k = 0; k < search.length; k++) {
                if (!isEmpty(search[k]) && replacement[k] != null && text.startsWith(search[k], i)) {
                    match = k;
                    break;
                }
            }
            if (match >= 0) {
                out.append(replacement[match]);
                i += search[match].length();
            } else {
                out.append(text.charAt(i));
                i++;
            }
        }
        return out.toString();
    }

    public static boolean isSameQuery(final String a, final String b) {
        return nullToEmpty(a).equals(nullToEmpty(b));
    }

    /**
     * Reversible encoding of the archive password for the export cache file: the UTF-8 bytes
     * XOR a fixed key, in Base64. Null gives "" so that an export without password keeps its key.
     */
    public static String scramble(final String s) {
        if (s == null) {
            return "";
        }
        final byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (bytes[i] ^ SCRAMBLE_KEY[i % SCRAMBLE_KEY.length]);
        }
        return Base64.getEncoder().encodeToString(bytes);
    }
}
