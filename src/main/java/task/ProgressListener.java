package task;

/**
 * Receives the progress a task reports while it runs.
 */
public interface ProgressListener {

    void onProgress(Progress progress);
}
