package app.resources;

public final class LayoutIds {
    /**
     * Compile-time constant: callers embed this value, so changing it requires recompiling them.
     */
    public static final int layoutId = 2131230861;
}
