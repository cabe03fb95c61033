package app.cache.sqlite;

import android.database.sqlite.SQLiteDatabase;

import app.data.EntryData;
import app.diary.DayStatistics;
import app.stats.Count;

/**
 * The figures of the diagnostic report. Ranges are (min, max) pairs and become Counts of
 * (secondary = min, primary = max).
 */
final class StatisticsQueries {

    /** At most this many dangling rows are counted per check. */
    private static final int CHECK_LIMIT = 100;

    private StatisticsQueries() {
    }

    static DayStatistics getStatistics(SQLiteDatabase db) {
        EntryData createdWhen = EntryQueries.getCreatedWhenRange(db);
        Count entryCount = new Count(DayQueries.countDays(db), EntryQueries.countEntries(db));
        Count orphanDays = new Count(0, EntryQueries.getOrphanDayIds(db, CHECK_LIMIT).size());
        Count entryIds = toCount(EntryQueries.getEntryIdRange(db));
        Count dayIds = toCount(DayQueries.getDayIdRange(db));
        Count nodeIds = toCount(NodeQueries.getNodeIdRange(db));
        long entriesWithoutNode = EntryQueries.getEntryIdsWithoutNode(db, CHECK_LIMIT).size();
        long entriesWithoutDay = EntryQueries.getEntryIdsWithoutDay(db, CHECK_LIMIT).size();
        return new DayStatistics(createdWhen.id, createdWhen.dayId,
                entryCount, orphanDays, entryIds, dayIds, nodeIds,
                entriesWithoutNode, entriesWithoutDay);
    }

    private static Count toCount(EntryData range) {
        return new Count(range.id, range.dayId);
    }
}
