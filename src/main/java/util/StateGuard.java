package util;

import android.os.SystemClock;

/**
 * Guards against a double tap starting the same action twice: an action may go ahead unless one
 * went ahead less than half a second ago.
 */
public final class StateGuard {

    private static final long INTERVAL_MILLIS = 500L;

    private long lastCommit;
    private boolean committed;

    public boolean canCommit() {
        final long now = SystemClock.elapsedRealtime();
        if (committed && now - lastCommit < INTERVAL_MILLIS) {
            return false;
        }
        committed = true;
        lastCommit = now;
        return true;
    }
}
