/*
 * When run, clears the owner's DayIds storage if the value from h_2.d().a() is greater than the
 * owner's expiry time. An expiry of -1 never clears anything.
 */
package app.appset;

import com.google.android.gms.common.util.h_2;

final class ExpiryRunnable implements Runnable {
    final DayIds owner;

    ExpiryRunnable(DayIds owner, AccessTag tag) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        long expiry = owner.expiryTimeMillis();

        // -1 means no expiry time is set
        if (expiry != -1L && h_2.d().a() > expiry) {
            DayIds.clear(DayIds.storageOf(owner));
        }
    }
}
