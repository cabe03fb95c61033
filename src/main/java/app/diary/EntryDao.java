package app.diary;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import tuple.Pair;
import app.time.model.YearMonthDate;

/**
 * Data access for diary days and entries. It also carries findEntry from EntryLookup, so one
 * object serves both lookups and changes.
 */
public interface EntryDao extends EntryLookup {

    List<app.data.EntryData> listEntryDayPairs(EntryOrder order);

    int countEntries();

    List<EntryData> listEntryDataForDay(Day day, EntryOrder order);

    /**
     * Restated from EntryLookup so the lookup is part of this contract too.
     */
    @Override
    Entry findEntry(long id);

    /**
     * Ids of the entries of currentDay whose text matches the filter, with a map from id to Day.
     */
    Pair<List<Long>, Map<Long, Day>> searchDay(
            Day currentDay, String filter
    );

    void deleteEntry(Entry entry);


    List<Day> listLatestDays(int limit);

    List<Day> listDaysAfter(Day day, int limit);

    List<Day> listAllDays();

    void setMarked(long entryId, boolean marked);

    Day getNextDay(Day day);

    Entry replaceEntry(Day previousDay, Day day, Entry entry);

    List<YearMonthDate> listMonths(boolean newestFirst);

    List<Day> listDaysBefore(Day day, int limit);

    Day getPreviousDay(Day day);

    LinkedHashMap<Long, Day> mapDaysById(boolean newestFirst);

    Day getDayOf(Entry entry);

    DayStatistics getStatistics();

    void updateCreationTimes(List<? extends EntryDataMutable> entries);

    List<Entry> listEntriesForDay(Day day, EntryOrder order);

    List<Day> listDaysOfMonth(int year, int month);


    List<EntryData> listEntryDataOfDay(Day day);

    Entry loadFullEntry(long id, boolean huge);

    List<Day> listEarliestDays(int limit);

    Integer getEntryTextLength(long id);

    List<Day> listMarkedDaysOfMonth(int year, int month);

    List<Long> listMarkedEntryIds(EntryOrder order);

    /**
     * Like searchDay, over the days before currentDay (all days when it is null), newest day
     * first, at most limit ids.
     */
    Pair<List<Long>, Map<Long, Day>> searchBeforeDay(
            Day currentDay, String filter, int limit
    );

    void replaceEntriesOfDay(Day replaceTo, List<EntryData> updatedEntries);
}
