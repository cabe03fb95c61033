package app.keys;

public final class KeyUtils {

    private KeyUtils() {
    }

    /** A stable id unique per (view type, key). */
    public static long combineKey(int viewType, long key) {
        return ((long) viewType << 48) ^ key;
    }
}
