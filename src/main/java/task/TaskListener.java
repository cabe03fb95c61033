package task;

/**
 * Implemented by the activity hosting an {@link AsyncTaskFragment}. The fragment calls
 * {@link #onComplete(TaskResult)}, which is chained through the other names, so a host overrides
 * the one it uses. A null result means the task was cancelled.
 */
public interface TaskListener<T> {

    void onProgress(Progress progress);

    default void onComplete(TaskResult<T> result) {
        onCommandFinished(result);
    }

    default void onCommandFinished(TaskResult<T> result) {
        onResult(result);
    }

    default void onResult(TaskResult<T> result) {
        onLoadFinished(result);
    }

    default void onLoadFinished(TaskResult<T> result) {
    }
}
