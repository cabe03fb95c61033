/*
 * Deletes the entries for a set of ids from the store, after first updating the exporter cache for
 * the day.
 */
package com.velderia.diary.app.entry.multi_selection;

import android.content.Context;

import com.velderia.diary.app.exporter.ExporterCache;

import app.diary.Day;
import app.diary.Entry;
import app.diary.EntryDao;
import logging.Logger;

import java.util.Set;

final class EntryDeleter {
    private static final Logger log = Logger.forClass(EntryDeleter.class);
    private final Context context;
    private final EntryDao store;

    EntryDeleter(Context context, EntryDao store) {
        this.context = context;
        this.store = store;
    }

    /**
     * An empty set returns before the cache update. Ids the store cannot find are skipped.
     */
    void deleteEntries(Set<Long> stableIds, Day day) {
        if (stableIds.isEmpty()) {
            return;
        }
        ExporterCache.updateCache(day, context);
        for (Long stableId : stableIds) {
            Entry entry = store.findEntry(stableId);
            if (entry != null) {
                store.deleteEntry(entry);
            }
        }
    }
}
