/*
 * Stores diary entries and the days they belong to in SQLite, exposing them through EntryDao. Each
 * method that touches the database wraps one static helper call, or a short fixed sequence of
 * them, in a single read or write block from the TransactionRunner. Writes first resolve the day
 * row, creating it when needed, then save the entry with that day's id. Moves and deletes read the
 * entry's old day id beforehand and afterwards remove that day row if it is left empty. Reads that
 * need a day id look it up without creating it and return an empty list when the day has no row.
 */
package app.cache.sqlite;

import app.db.BaseDao;
import app.db.DatabaseProvider;
import app.db.TransactionRunner;
import app.diary.Day;
import app.diary.DayStatistics;
import app.diary.Entry;
import app.diary.EntryData;
import app.diary.EntryDao;
import app.diary.EntryDataMutable;
import app.diary.EntryOrder;
import tuple.Pair;
import app.time.model.YearMonthDate;

import android.database.sqlite.SQLiteDatabase;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class SqliteCacheStore extends BaseDao implements EntryDao {

    /**
     * Created once from the provider and used for every database access; the store keeps no other
     * state.
     */
    private final TransactionRunner dbHelper;

    public SqliteCacheStore(DatabaseProvider wrapper) {
        this.dbHelper = new TransactionRunner(wrapper);
    }

    /**
     * Saves the entry under the given day, creating the day row first if needed, and returns what
     * saveEntry returns rather than the argument.
     */
    public Entry upsert(final Day day, final Entry entry) {
        return this.dbHelper.writeTransaction(new TransactionRunner.ResultTransactionBlock<Entry>() {
            @Override
            public Entry run(SQLiteDatabase db) {
                return SqliteCacheStore.saveUnderDay(db, day, entry);
            }
        });
    }

    /**
     * The day id has to exist before saveEntry can store the entry under it, so the two calls
     * cannot be swapped.
     */
    private static Entry saveUnderDay(SQLiteDatabase db, Day day, Entry entry) {
        long dayId = DayQueries.getOrCreateDayId(db, day);
        return EntryQueries.saveEntry(db, entry, dayId);
    }

    @Override
    public Entry replaceEntry(Day previousDay, final Day day, final Entry entry) {
        // A null target day, or one equal to previousDay, means the entry stays put, so it is
        // simply saved under previousDay and no day cleanup runs.
        if (day == null || day.equals(previousDay)) {
            return upsert(previousDay, entry);
        }
        return this.dbHelper.writeTransaction(new TransactionRunner.ResultTransactionBlock<Entry>() {
            @Override
            public Entry run(SQLiteDatabase db) {
                return SqliteCacheStore.moveToDay(db, day, entry);
            }
        });
    }

    // Stores the entry under the new day and removes the old day if it is left empty.
    private static Entry moveToDay(SQLiteDatabase db, Day day, Entry entry) {
        // The old parent is read before saveEntry stores the entry under newDayId; an entry with
        // no id is new and has no old day to clean up.
        Long oldDayId = null;
        if (entry.getId() != null) oldDayId = EntryQueries.getEntryParent(db, entry);
        long newDayId = DayQueries.getOrCreateDayId(db, day);
        Entry stored = EntryQueries.saveEntry(db, entry, newDayId);
        // Cleanup runs only after the save, so the moved entry no longer counts toward the old
        // day.
        if (oldDayId != null) DayQueries.removeDayIfEmpty(db, oldDayId);
        return stored;
    }

    @Override
    public void replaceEntriesOfDay(final Day day, final List<EntryData> entries) {
        // An empty batch returns before any transaction, so no day row is created for it.
        if (entries.isEmpty()) {
            return;
        }
        this.dbHelper.writeVoidTransaction(new TransactionRunner.VoidTransactionBlock() {
            @Override
            public void run(SQLiteDatabase db) {
                // hasEntries is read once before the loop. Every insertCopy call therefore sees
                // the state before this batch, not the rows added by earlier items.
                long dayId = DayQueries.getOrCreateDayId(db, day);
                boolean hasEntries = EntryQueries.hasChildren(db, dayId);
                for (EntryData entry : entries) {
                    // Every item goes under the same dayId, in list order.
                    EntryQueries.insertCopy(db, entry, dayId, hasEntries);
                }
            }
        });
    }

    @Override
    public void deleteEntry(final Entry entry) {
        // An entry with no id was never stored, so there is no row to delete and no transaction is
        // opened.
        if (entry.getId() == null) {
            return;
        }
        this.dbHelper.writeVoidTransaction(new TransactionRunner.VoidTransactionBlock() {
            @Override
            public void run(SQLiteDatabase db) {
                // The parent id is read first because once the row is deleted it can no longer be
                // looked up.
                Long dayId = EntryQueries.getEntryParent(db, entry);
                EntryQueries.deleteEntry(db, entry);
                // When no parent id came back, the day cleanup is skipped.
                if (dayId != null) DayQueries.removeDayIfEmpty(db, dayId);
            }
        });
    }

    @Override
    public void setMarked(final long id, final boolean marked) {
        this.dbHelper.writeVoidTransaction(new TransactionRunner.VoidTransactionBlock() {
            @Override
            public void run(SQLiteDatabase db) {
                // Only the marked flag of the row with this id changes; no day rows are removed
                // here.
                EntryQueries.updateMarked(db, id, marked);
            }
        });
    }

    @Override
    public int countEntries() {
        // intValue unboxes the Integer from the block, so a null result would surface as a
        // NullPointerException here.
        return this.dbHelper.readTransaction(new TransactionRunner.ResultTransactionBlock<Integer>() {
            @Override
            public Integer run(SQLiteDatabase db) {
                return EntryQueries.countEntries(db);
            }
        }).intValue();
    }

    @Override
    public DayStatistics getStatistics() {
        return this.dbHelper.readTransaction(new TransactionRunner.ResultTransactionBlock<DayStatistics>() {
            @Override
            public DayStatistics run(SQLiteDatabase db) {
                return StatisticsQueries.getStatistics(db);
            }
        });
    }

    @Override
    public List<Day> listDaysAfter(final Day day, final int limit) {
        return this.dbHelper.readTransaction(new TransactionRunner.ResultTransactionBlock<List<Day>>() {
            @Override
            public List<Day> run(SQLiteDatabase db) {
                return DayQueries.listDaysAfter(db, day, limit);
            }
        });
    }

    @Override
    public List<Day> listDaysBefore(final Day day, final int limit) {
        return this.dbHelper.readTransaction(new TransactionRunner.ResultTransactionBlock<List<Day>>() {
            @Override
            public List<Day> run(SQLiteDatabase db) {
                return DayQueries.listDaysBefore(db, day, limit);
            }
        });
    }

    @Override
    public Day getPreviousDay(final Day day) {
        // A null day yields null without opening a transaction.
        if (day == null) {
            return null;
        }
        return this.dbHelper.readTransaction(new TransactionRunner.ResultTransactionBlock<Day>() {
            @Override
            public Day run(SQLiteDatabase db) {
                return DayQueries.getPreviousDay(db, day);
            }
        });
    }

    @Override
    public List<Day> listDaysOfMonth(final int year, final int month) {
        return this.dbHelper.readTransaction(new TransactionRunner.ResultTransactionBlock<List<Day>>() {
            @Override
            public List<Day> run(SQLiteDatabase db) {
                // year and month go straight to DayQueries; this method adds no checks of its own.
                return DayQueries.listDaysOfMonth(db, year, month);
            }
        });
    }

    @Override
    public List<Day> listEarliestDays(final int limit) {
        return this.dbHelper.readTransaction(new TransactionRunner.ResultTransactionBlock<List<Day>>() {
            @Override
            public List<Day> run(SQLiteDatabase db) {
                // limit is forwarded unchanged; DayQueries applies it.
                return DayQueries.listEarliestDays(db, limit);
            }
        });
    }

    @Override
    public List<Day> listLatestDays(final int limit) {
        return this.dbHelper.readTransaction(new TransactionRunner.ResultTransactionBlock<List<Day>>() {
            @Override
            public List<Day> run(SQLiteDatabase db) {
                return DayQueries.listLatestDays(db, limit);
            }
        });
    }

    @Override
    public List<Day> listMarkedDaysOfMonth(final int year, final int month) {
        return this.dbHelper.readTransaction(new TransactionRunner.ResultTransactionBlock<List<Day>>() {
            @Override
            public List<Day> run(SQLiteDatabase db) {
                return DayQueries.listMarkedDaysOfMonth(db, year, month);
            }
        });
    }

    @Override
    public List<Day> listAllDays() {
        return this.dbHelper.readTransaction(new TransactionRunner.ResultTransactionBlock<List<Day>>() {
            @Override
            public List<Day> run(SQLiteDatabase db) {
                return DayQueries.listAllDays(db);
            }
        });
    }

    @Override
    public Day getNextDay(final Day day) {
        // Same null guard as getPreviousDay; otherwise DayQueries looks up the following day.
        if (day == null) {
            return null;
        }
        return this.dbHelper.readTransaction(new TransactionRunner.ResultTransactionBlock<Day>() {
            @Override
            public Day run(SQLiteDatabase db) {
                return DayQueries.getNextDay(db, day);
            }
        });
    }

    @Override
    public Day getDayOf(final Entry entry) {
        // An entry without an id cannot have a stored day, so null is returned without a query.
        if (entry.getId() == null) {
            return null;
        }
        return this.dbHelper.readTransaction(new TransactionRunner.ResultTransactionBlock<Day>() {
            @Override
            public Day run(SQLiteDatabase db) {
                // Two lookups share one read block: entry to day id, then day id to Day; a missing
                // parent id ends with null.
                Long dayId = EntryQueries.getEntryParent(db, entry);
                if (dayId == null) {
                    return null;
                }
                return DayQueries.getDayById(db, dayId);
            }
        });
    }

    @Override
    public List<Long> listMarkedEntryIds(final EntryOrder order) {
        return this.dbHelper.readTransaction(new TransactionRunner.ResultTransactionBlock<List<Long>>() {
            @Override
            public List<Long> run(SQLiteDatabase db) {
                // order is only forwarded to getMarkedEntryIds.
                return EntryQueries.getMarkedEntryIds(db, order);
            }
        });
    }

    @Override
    public Pair<List<Long>, Map<Long, Day>> searchDay(final Day selectedDay, final String query) {
        return this.dbHelper.readTransaction(new TransactionRunner.ResultTransactionBlock<Pair<List<Long>, Map<Long, Day>>>() {
            @Override
            public Pair<List<Long>, Map<Long, Day>> run(SQLiteDatabase db) {
                // The pair is built entirely by SearchQueries; this method only adds the read
                // transaction.
                return SearchQueries.searchEntries(db, selectedDay, query);
            }
        });
    }

    @Override
    public Pair<List<Long>, Map<Long, Day>> searchBeforeDay(final Day selectedDay, final String query, final int limit) {
        return this.dbHelper.readTransaction(new TransactionRunner.ResultTransactionBlock<Pair<List<Long>, Map<Long, Day>>>() {
            @Override
            public Pair<List<Long>, Map<Long, Day>> run(SQLiteDatabase db) {
                // selectedDay, query and limit pass through unchanged to searchEntriesFrom.
                return SearchQueries.searchEntriesFrom(db, selectedDay, query, limit);
            }
        });
    }

    @Override
    public List<EntryData> listEntryDataOfDay(final Day day) {
        return this.dbHelper.readTransaction(new TransactionRunner.ResultTransactionBlock<List<EntryData>>() {
            @Override
            public List<EntryData> run(SQLiteDatabase db) {
                // findDayId, unlike the getOrCreateDayId used by writes, never creates a day, so a
                // day with no row yields an immutable empty list.
                Long dayId = DayQueries.findDayId(db, day);
                return dayId == null ? Collections.emptyList() : EntryQueries.getEntries(db, dayId);
            }
        });
    }

    @Override
    public List<YearMonthDate> listMonths(final boolean newestFirst) {
        return this.dbHelper.readTransaction(new TransactionRunner.ResultTransactionBlock<List<YearMonthDate>>() {
            @Override
            public List<YearMonthDate> run(SQLiteDatabase db) {
                // newestFirst is forwarded to listMonths, which decides the sort direction.
                return DayQueries.listMonths(db, newestFirst);
            }
        });
    }

    @Override
    public LinkedHashMap<Long, Day> mapDaysById(final boolean newestFirst) {
        return this.dbHelper.readTransaction(new TransactionRunner.ResultTransactionBlock<LinkedHashMap<Long, Day>>() {
            @Override
            public LinkedHashMap<Long, Day> run(SQLiteDatabase db) {
                // The LinkedHashMap keeps its id-to-day entries in the order DayQueries inserted
                // them.
                return DayQueries.mapDaysById(db, newestFirst);
            }
        });
    }

    @Override
    public Entry loadFullEntry(final long id, final boolean huge) {
        return this.dbHelper.readTransaction(new TransactionRunner.ResultTransactionBlock<Entry>() {
            @Override
            public Entry run(SQLiteDatabase db) {
                // The huge flag is only forwarded to getEntryWithRetry.
                return EntryQueries.getEntryWithRetry(db, id, huge);
            }
        });
    }

    @Override
    public Entry findEntry(final long id) {
        return this.dbHelper.readTransaction(new TransactionRunner.ResultTransactionBlock<Entry>() {
            @Override
            public Entry run(SQLiteDatabase db) {
                // Unlike loadFullEntry, this reads through getEntry and takes no huge flag.
                return EntryQueries.getEntry(db, id);
            }
        });
    }

    @Override
    public Integer getEntryTextLength(final long id) {
        return this.dbHelper.readTransaction(new TransactionRunner.ResultTransactionBlock<Integer>() {
            @Override
            public Integer run(SQLiteDatabase db) {
                return EntryQueries.getEntryTextLength(db, id);
            }
        });
    }

    @Override
    public List<Entry> listEntriesForDay(final Day day, final EntryOrder order) {
        return this.dbHelper.readTransaction(new TransactionRunner.ResultTransactionBlock<List<Entry>>() {
            @Override
            public List<Entry> run(SQLiteDatabase db) {
                Long dayId = DayQueries.findDayId(db, day);
                // Same missing-day handling as listEntryDataOfDay; rows come from
                // getEntryPreviewsOrdered in the given order.
                return dayId == null ? Collections.emptyList() : EntryQueries.getEntryPreviewsOrdered(db, dayId, order);
            }
        });
    }

    @Override
    public List<EntryData> listEntryDataForDay(final Day day, final EntryOrder order) {
        return this.dbHelper.readTransaction(new TransactionRunner.ResultTransactionBlock<List<EntryData>>() {
            @Override
            public List<EntryData> run(SQLiteDatabase db) {
                Long dayId = DayQueries.findDayId(db, day);
                // Same as listEntriesForDay but returns EntryData through getEntriesOrdered.
                return dayId == null ? Collections.emptyList() : EntryQueries.getEntriesOrdered(db, dayId, order);
            }
        });
    }

    @Override
    public void updateCreationTimes(final List<? extends EntryDataMutable> entries) {
        this.dbHelper.writeVoidTransaction(new TransactionRunner.VoidTransactionBlock() {
            @Override
            public void run(SQLiteDatabase db) {
                // Every creation-time update in the list runs inside this one write block.
                CreationTimeUpdater.updateCreationTimes(db, entries);
            }
        });
    }

    @Override
    public List<app.data.EntryData> listEntryDayPairs(final EntryOrder order) {
        // This is app.data.EntryData, a different type from the imported app.diary.EntryData,
        // hence the full name.
        return this.dbHelper.readTransaction(new TransactionRunner.ResultTransactionBlock<List<app.data.EntryData>>() {
            @Override
            public List<app.data.EntryData> run(SQLiteDatabase db) {
                return EntryQueries.getEntryDayPairs(db, order);
            }
        });
    }
}
