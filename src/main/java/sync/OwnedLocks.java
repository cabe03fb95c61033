/*
 * Factory for OwnedLock instances, plus two G_2 marker constants. Only NO_OWNER is exposed.
 */
package sync;

import W3.G_2;

public final class OwnedLocks {

    private static final G_2 NO_OWNER = new G_2("NO_OWNER");

    private static final G_2 ALREADY_LOCKED_BY_OWNER = new G_2("ALREADY_LOCKED_BY_OWNER");

    public static final OwnedLock newLock(boolean locked) {
        return new OwnedLockImpl(locked);
    }

    // Default-argument variant: bit 0 of the mask means "locked" was not given
    public static OwnedLock newLockDefault(boolean locked, int mask, Object marker) {
        // For example, a mask of 1 forces the lock to start unlocked whatever was passed. The
        // marker is ignored.
        if ((mask & 1) != 0) {
            locked = false;
        }
        return newLock(locked);
    }

    public static final G_2 getNoOwner() {
        return NO_OWNER;
    }
}
