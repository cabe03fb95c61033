package task;

import java.util.concurrent.ExecutionException;

/**
 * Work run by {@link AsyncTaskFragment} off the main thread. The fragment calls
 * {@link #setProgressListener(ProgressListener)} and then {@link #execute()}; a task implements
 * whichever of the chained names it uses.
 */
public interface Task<T> {

    default void setProgressListener(ProgressListener listener) {
        setListener(listener);
    }

    default void setListener(ProgressListener listener) {
    }

    default T execute() throws InterruptedException, ExecutionException {
        return call();
    }

    default T call() throws InterruptedException, ExecutionException {
        return loadInBackground();
    }

    default T loadInBackground() {
        throw new UnsupportedOperationException("task implements none of execute, call, loadInBackground");
    }
}
