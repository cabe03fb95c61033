package util;

import java.util.Objects;

/** Null-safe comparisons, hashes and checks of values. */
public final class ObjectUtils {

    private ObjectUtils() {
    }

    public static boolean equal(final Object a, final Object b) {
        return Objects.equals(a, b);
    }

    /** A boxed id against a primitive one; a null id equals nothing. */
    public static boolean equal(final Long a, final long b) {
        return a != null && a.longValue() == b;
    }

    public static boolean notEqual(final Object a, final Object b) {
        return !Objects.equals(a, b);
    }

    public static int hash(final Object... values) {
        return Objects.hash(values);
    }

    public static <T> T requireNonNull(final T value) {
        return Objects.requireNonNull(value);
    }

    /** The identity hash of the object in hex, for toString(). */
    public static String hashOf(final Object o) {
        return Integer.toHexString(System.identityHashCode(o));
    }

    /** Simple class name and identity hash of the object, for toString(). */
    public static String describe(final Object o) {
        return (o == null ? "null" : o.getClass().getSimpleName()) + "@" + hashOf(o);
    }
}
