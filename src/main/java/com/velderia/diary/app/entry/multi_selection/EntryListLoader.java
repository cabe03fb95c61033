/*
 * Lists one day's entry data from the store in an order fixed at construction. Each loadEntries
 * call asks the store again.
 */
package com.velderia.diary.app.entry.multi_selection;

import app.diary.Day;
import app.diary.EntryDao;
import app.diary.EntryData;
import app.diary.EntryOrder;

import java.util.List;

final class EntryListLoader {
    private final Day day;
    private final EntryDao store;
    private final EntryOrder order;

    public EntryListLoader(EntryDao store, Day day, EntryOrder order) {
        this.store = store;
        this.day = day;
        this.order = order;
    }

    public List<EntryData> loadEntries() {
        return store.listEntryDataForDay(day, this.order);
    }
}
