package editing;

/**
 * Decides what back and close do with the edits of a screen.
 */
public interface EditHandler {
    void onBackRequested();

    boolean hasChanges();
}
