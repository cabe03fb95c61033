package sorting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.diary.EntryDataMutable;

/**
 * The rule that turns a rearranged list into creation times: the entries' own creation times,
 * sorted and made strictly increasing, are handed out again in list order.
 */
public final class SortOrderPolicy {

    void apply(List<? extends EntryDataMutable> entries) {
        List<Long> times = new ArrayList<>(entries.size());
        for (EntryDataMutable entry : entries) {
            times.add(entry.whenCreated);
        }
        Collections.sort(times);
        long previous = Long.MIN_VALUE;
        for (int i = 0; i < entries.size(); i++) {
            long time = times.get(i);
            // Equal times would leave the order undefined, so each is at least 1 ms after the last.
            if (i > 0 && time <= previous) {
                time = previous + 1;
            }
            entries.get(i).whenCreated = time;
            previous = time;
        }
    }
}
