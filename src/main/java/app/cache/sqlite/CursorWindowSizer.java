package app.cache.sqlite;

/**
 * Called right before a larger cursor window is allocated. The window size is given to the
 * CursorWindow constructor itself, so nothing has to be prepared.
 */
final class CursorWindowSizer {

    private CursorWindowSizer() {
    }

    static void prepare() {
        // nothing to prepare
    }
}
