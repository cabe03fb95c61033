package util;

import java.util.ArrayList;
import java.util.List;

/** Small list helpers. */
public final class ListUtil {

    private ListUtil() {
    }

    /** A new mutable (and Serializable) copy; empty for null. */
    public static <T> List<T> copyOf(final List<T> list) {
        return list == null ? new ArrayList<T>() : new ArrayList<T>(list);
    }

    /** The first element, or null for an empty list. */
    public static <T> T first(final List<T> list) {
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    /** The last element, or null for an empty list. */
    public static <T> T last(final List<T> list) {
        return list == null || list.isEmpty() ? null : list.get(list.size() - 1);
    }

    public static <T> ArrayList<T> newList(final int capacity) {
        return new ArrayList<T>(Math.max(0, capacity));
    }
}
