package com.velderia.diary.app.entry.timeline;

import app.data.EntryData;
import app.diary.Day;
import app.diary.EntryDao;
import app.diary.EntryOrder;
import logging.Logger;
import app.time.model.YearlessDate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * Class responsible for updating timeline data or loading related information.
 */
final class TimelineLoader {
    private static final Logger LOGGER = Logger.forClass(TimelineLoader.class);
    private final EntryDao database;
    private final EntryOrder order;

    /**
     * Instantiates a new instance.
     * @param database The database where entries are stored.
     * @param order The order of the entries.
     */
    public TimelineLoader(EntryDao database, EntryOrder order) {
        this.database = database;
        this.order = order;
    }

    /**
     * An empty map returns an immutable empty set without running the sampler. Otherwise the
     * sampler picks days against today's yearless date, and the result goes into a HashSet for
     * contains lookups.
     */
    private Set<Day> findHighlightedDays(LinkedHashMap<Long, Day> dayById) {
        if (dayById.isEmpty()) {
            return Collections.emptySet();
        }
        YearlessDate today = YearlessDate.now();
        List<Day> days = new ArrayList<>(dayById.values());
        TimelineSampler sampler = new TimelineSampler(today, days);
        sampler.selectEntries();
        List<Day> highlighted = sampler.getSelected();
        return new HashSet<>(highlighted);
    }

    /**
     * Loads the timeline snapshot.
     *
     * @return The new timeline snapshot.
     */
    TimelineSnapshot load() {
        List<EntryData> entries = database.listEntryDayPairs(order);
        // The day map order follows the order's descending flag, matching the entry order.
        LinkedHashMap<Long, Day> dayById = database.mapDaysById(order.isDescending());
        List<Long> markedIds = database.listMarkedEntryIds(order);
        // Copied into a HashSet so the adapter's contains checks stay constant time per row.
        Set<Long> marked = new HashSet<>(markedIds);
        Set<Day> highlighted = findHighlightedDays(dayById);
        return new TimelineSnapshot(entries, dayById, marked, highlighted);
    }
}
