package widgets;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The ids of the selected entries. Serializable, so the selection can be kept in saved state; the
 * listener is not.
 */
public final class SelectionManager implements Serializable {

    private final LinkedHashSet<Long> selectedIds = new LinkedHashSet<>();
    private transient Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void toggle(long id) {
        if (isSelected(id)) {
            deselect(id);
        } else {
            select(id);
        }
    }

    public void select(long id) {
        if (selectedIds.add(id)) {
            notifyChanged();
        }
    }

    public void deselect(long id) {
        if (selectedIds.remove(id)) {
            notifyChanged();
        }
    }

    public void clear() {
        if (!selectedIds.isEmpty()) {
            selectedIds.clear();
            notifyChanged();
        }
    }

    public boolean isSelected(long id) {
        return selectedIds.contains(id);
    }

    public int getCount() {
        return selectedIds.size();
    }

    public boolean hasSelection() {
        return !selectedIds.isEmpty();
    }

    /** A copy, so the caller may keep it while the selection changes. */
    public Set<Long> getSelectedIds() {
        return new LinkedHashSet<>(selectedIds);
    }

    private void notifyChanged() {
        if (listener != null) {
            listener.onSelectionChanged();
        }
    }

    public interface Listener {

        void onSelectionChanged();
    }
}
