package task;

import java.util.concurrent.ExecutionException;

/**
 * Work run by {@link AsyncTaskFragment} off the main thread. The fragment calls
 * {@link #setProgressListener(ProgressListener)} and then {@link #execute()}.
 */
public interface Task<T> {

    default void setProgressListener(ProgressListener listener) {
    }

    T execute() throws InterruptedException, ExecutionException;
}
