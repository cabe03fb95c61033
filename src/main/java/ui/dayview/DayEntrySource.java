/*
 * Reads a day's entries from the EntryDao in an order fixed at construction; each loadEntries call
 * queries the repository again, and getOrder exposes that same order so DayAdapter can decide
 * whether drag reordering applies.
 */
package ui.dayview;

import app.diary.Day;
import app.diary.EntryData;
import app.diary.EntryDao;
import app.diary.EntryOrder;

import java.util.List;

/**
 * Loads the entries of one day in the chosen order.
 */
final class DayEntrySource {
    private final EntryDao repository;
    private final Day day;
    private final EntryOrder order;

    public DayEntrySource(EntryDao repository, Day day, EntryOrder order) {
        this.repository = repository;
        this.day = day;
        this.order = order;
    }

    public List<EntryData> loadEntries() {
        return repository.listEntryDataForDay(day, getOrder());
    }

    public EntryOrder getOrder() {
        return order;
    }
}
