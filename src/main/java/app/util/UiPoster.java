package app.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs code later on the main thread.
 */
public final class UiPoster {

    private UiPoster() {
    }

    public static void postDelayed(final Runnable runnable, final long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }
}
