package sorting;

import java.util.List;

import app.diary.EntryDao;
import app.diary.EntryDataMutable;

/**
 * Stores the order of a rearranged list of one day's entries by rewriting their creation times.
 */
public final class SortOrderUpdater {

    private final SortOrderPolicy policy;

    public SortOrderUpdater(SortOrderPolicy policy) {
        this.policy = policy;
    }

    /** The list comes in ascending creation-time direction, as the user arranged it. */
    public void save(EntryDao dao, List<? extends EntryDataMutable> entries) {
        if (entries.isEmpty()) {
            return;
        }
        policy.apply(entries);
        dao.updateCreationTimes(entries);
    }
}
