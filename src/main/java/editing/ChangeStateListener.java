package editing;

/**
 * Told after each change whether the screen now has unsaved changes.
 */
public interface ChangeStateListener {
    void onChangeState(boolean hasChanges);
}
