package editing;

/**
 * The edits of one screen: whether there are any, and how to save or drop them.
 */
public interface EditActions {
    boolean isModified();

    void apply();

    void revert();
}
