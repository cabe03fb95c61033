/*
 * Lock contract in which both lock and unlock take an owner object.
 */
package sync;

import kotlin.core.r_2;
import app.coroutines.f_2;

public interface OwnedLock {
    Object lock(Object obj, f_2<? super r_2> continuation);

    void unlock(Object obj);
}
