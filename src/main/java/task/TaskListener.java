package task;

/**
 * Implemented by the activity hosting an {@link AsyncTaskFragment}. The fragment calls
 * {@link #onComplete(TaskResult)}. A null result means the task was cancelled.
 */
public interface TaskListener<T> {

    void onProgress(Progress progress);

    void onComplete(TaskResult<T> result);
}
