/*
 * Serves entry lookups from a cache keyed by id. On a miss it asks the wrapped lookup and caches
 * what it returns.
 */
package app.ui;

import android.util.LruCache;

import app.diary.Entry;
import app.diary.EntryLookup;

/**
 * The lookup implementation with an LRU cache of the looked up entries.
 */
public final class LruEntrySource implements EntryLookup {

    private final EntryLookup source;
    private final LruCache<Long, Entry> cache;
    public LruEntrySource(final EntryLookup source, final int cacheSize) {

        this.source = source;
        // LruCache counts each entry as size one by default, so cacheSize is the number of entries
        // kept before the least recently used one is evicted.
        this.cache = new LruCache<>(cacheSize);
    }

    @Override
    public Entry findEntry(final long id) {

        final Long key = id;
        Entry entry = cache.get(key);

        if (entry == null) {

            entry = source.findEntry(id);
            cache.put(key, entry);
        }
        return entry;
    }
}
