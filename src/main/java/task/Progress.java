package task;

/**
 * Progress of a running task: {@code current} of {@code max} steps done.
 */
public final class Progress {

    public int current;
    public int max;

    public Progress(int current, int max) {
        this.current = current;
        this.max = max;
    }
}
