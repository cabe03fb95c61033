package util;

import android.os.SystemClock;

/**
 * Guards against a double tap starting the same action twice: an action may go ahead unless one
 * went ahead less than half a second ago.
 */
public final class DoubleTapGuard {

    private static final long INTERVAL_MILLIS = 500L;

    private long lastAllowedAt;
    private boolean allowedBefore;

    public boolean mayProceed() {
        final long now = SystemClock.elapsedRealtime();
        if (allowedBefore && now - lastAllowedAt < INTERVAL_MILLIS) {
            return false;
        }
        allowedBefore = true;
        lastAllowedAt = now;
        return true;
    }
}
