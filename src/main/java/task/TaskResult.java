package task;

import java.util.concurrent.ExecutionException;

/**
 * The outcome of a finished task: its value, or the exception it failed with.
 */
public final class TaskResult<T> {

    private final T value;
    private final ExecutionException error;

    TaskResult(T value, ExecutionException error) {
        this.value = value;
        this.error = error;
    }

    /** The task's value; rethrows the task's failure unchanged. */
    public T getValue() throws ExecutionException {
        if (error != null) {
            throw error;
        }
        return value;
    }
}
