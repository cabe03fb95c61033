package editing;

/**
 * An EditHandler on top of EditActions. By default back closes, and close drops the edits.
 */
public abstract class AbstractEditHandler<A extends EditActions> implements EditHandler {
    private final A actions;

    protected AbstractEditHandler(A actions) {
        this.actions = actions;
    }

    @Override
    public boolean hasChanges() {
        return actions.isModified();
    }

    /**
     * Saves the edits; without edits nothing is written, so an untouched new entry stays unsaved.
     */
    public void commit() {
        if (actions.isModified()) {
            actions.apply();
        }
    }

    @Override
    public void onBackRequested() {
        onCloseRequested();
    }

    public void onCloseRequested() {
        actions.revert();
    }

    protected void commitAndClose() {
        commit();
    }
}
