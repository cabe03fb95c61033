package com.velderia.diary.app.entry.timeline;

import app.data.EntryData;
import app.diary.Day;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * Immutable snapshot of timeline data used to update the UI.
 */
final class TimelineSnapshot {
    /**
     * Stored as given, without copying. The getters wrap the collections read-only, but the
     * caller's originals can still change them.
     */
    private final List<EntryData> entries;
    private final LinkedHashMap<Long, Day> dayById;
    private final Set<Long> markedIds;
    private final Set<Day> highlightedDays;

    /**
     * Instantiates a new instance.
     *
     * @param entries         The entries, in display order.
     * @param dayById         The day lookup map.
     * @param markedIds       The marked entry IDs.
     * @param highlightedDays The highlighted days.
     */
    TimelineSnapshot(List<EntryData> entries, LinkedHashMap<Long, Day> dayById, Set<Long> markedIds, Set<Day> highlightedDays) {
        this.entries = entries;
        this.dayById = dayById;
        this.markedIds = markedIds;
        this.highlightedDays = highlightedDays;
    }

    /**
     * @return The day lookup map.
     */
    LinkedHashMap<Long, Day> getDayById() {
        // Returned unwrapped, unlike the other getters, so writes through this map change the
        // snapshot.
        return dayById;
    }

    /**
     * @return The entries, in display order.
     */
    List<EntryData> getEntries() {
        return Collections.unmodifiableList(entries);
    }

    /**
     * @return The marked entry IDs.
     */
    Set<Long> getMarkedIds() {
        return Collections.unmodifiableSet(markedIds);
    }

    /**
     * @return The highlighted days.
     */
    Set<Day> getHighlightedDays() {
        return Collections.unmodifiableSet(highlightedDays);
    }
}
