/*
 * Runs an SQLite-backed EntryDao under Robolectric against a new store built before each test.
 * Each test saves entries through the save helper and then checks one area: listing order, day
 * navigation, moving and deleting, marking and loading full text, word search with literal
 * wildcard characters, or month lists and statistics. Results are compared through the ids
 * helpers, which keep list order, so most assertions check order as well as membership.
 */
package app.cache.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.diary.Day;
import app.diary.DayStatistics;
import app.diary.Entry;
import app.diary.EntryDao;
import app.diary.EntryOrder;
import app.time.model.YearMonthDate;
import tuple.Pair;

/** The data jobs of issue 2, through the DAO that PreferenceStore.getDataRepository() hands out. */
@RunWith(RobolectricTestRunner.class)
public class SqliteCacheStoreTest {

    private EntryDao dao;

    @Before
    public void setUp() {
        dao = new SqliteCacheStore(new CacheDbHelper(RuntimeEnvironment.getApplication()));
    }

    /** Saves a new entry the way the editor does: replaceEntry(oldDay, day, entry without id). */
    private Entry save(Day day, String text, Long timestamp) {
        // The same old and new day and an entry without id make replaceEntry insert a row, and the
        // returned entry carries the new id the tests go on to use.
        return dao.replaceEntry(day, day, Entry.EMPTY.withText(text).withTimestamp(timestamp));
    }

    private static List<Long> ids(List<Entry> entries) {
        // Keeps the list's order, so comparing two id lists checks the sequence and not just the
        // set.
        List<Long> ids = new ArrayList<>();
        for (Entry e : entries)
            ids.add(e.getId());
        return ids;
    }

    private static List<Long> ids(Entry... entries) {
        return ids(Arrays.asList(entries));
    }

    private static String repeat(char c, int n) {
        char[] chars = new char[n];
        Arrays.fill(chars, c);
        return new String(chars);
    }

    @Test
    public void job1_savedEntriesAreListedInEachOrder() {
        Day day = new Day(2024, 3, 10);
        Entry first = save(day, "first", 3000L);
        Entry second = save(day, "second", null);
        Entry third = save(day, "third", 1000L);
        Entry other = save(new Day(2024, 3, 11), "other", 2000L);

        assertNotNull(first.getId());
        // Four distinct ids show that each save inserted its own row rather than overwriting an
        // earlier one.
        assertEquals(4, new java.util.HashSet<>(ids(first, second, third, other)).size());
        // Creation order stays first, second, third whatever the timestamps (3000, none, 1000),
        // and the descending variant reverses it.
        assertEquals(ids(first, second, third), ids(dao.listEntriesForDay(day, EntryOrder.ORDER_BY_WHEN_CREATED)));
        assertEquals(ids(third, second, first), ids(dao.listEntriesForDay(day, EntryOrder.ORDER_BY_WHEN_CREATED_DESC)));
        // no timestamp sorts first ascending and last descending
        assertEquals(ids(second, third, first), ids(dao.listEntriesForDay(day, EntryOrder.ORDER_BY_TIMESTAMP)));
        // Descending by timestamp gives first (3000), third (1000), then second, which has no
        // timestamp.
        assertEquals(ids(first, third, second), ids(dao.listEntriesForDay(day, EntryOrder.ORDER_BY_TIMESTAMP_DESC)));
        assertEquals("third", dao.listEntriesForDay(day, EntryOrder.ORDER_BY_WHEN_CREATED).get(2).getText());
        assertEquals(ids(other), ids(dao.listEntriesForDay(new Day(2024, 3, 11), EntryOrder.ORDER_BY_TIMESTAMP)));
        // A day without entries yields an empty list, not null.
        assertTrue(dao.listEntriesForDay(new Day(2024, 3, 12), EntryOrder.ORDER_BY_WHEN_CREATED).isEmpty());

        // editing in place keeps the id and the creation order
        Entry edited = dao.replaceEntry(day, day, first.withText("first edited").withTimestamp(500L));
        // An entry that already has an id, saved under the same day, is updated in place.
        assertEquals(first.getId(), edited.getId());
        List<Entry> byCreation = dao.listEntriesForDay(day, EntryOrder.ORDER_BY_WHEN_CREATED);
        assertEquals(ids(first, second, third), ids(byCreation));
        assertEquals("first edited", byCreation.get(0).getText());
        // With first now at 500, ascending by timestamp becomes second (none), first (500), third
        // (1000), while creation order is unchanged.
        assertEquals(ids(second, first, third), ids(dao.listEntriesForDay(day, EntryOrder.ORDER_BY_TIMESTAMP)));
    }

    @Test
    public void job2_dayNavigation() {
        Day probe = new Day(2024, 1, 2);
        // On an empty store every navigation query gives null or an empty list.
        assertNull(dao.getNextDay(probe));
        assertNull(dao.getPreviousDay(probe));
        assertTrue(dao.listDaysAfter(probe, 3).isEmpty());
        assertTrue(dao.listDaysBefore(probe, 3).isEmpty());
        assertTrue(dao.listEarliestDays(3).isEmpty());
        assertTrue(dao.listLatestDays(3).isEmpty());

        Day d1 = new Day(2023, 12, 31), d2 = new Day(2024, 1, 1), d3 = new Day(2024, 1, 15),
                d4 = new Day(2024, 2, 1), d5 = new Day(2024, 2, 29);
        // Days are saved out of calendar order, so the results below show sorting by date rather
        // than by insertion.
        for (Day d : Arrays.asList(d3, d5, d1, d4, d2))
            save(d, "on " + d, null);

        assertEquals(d3, dao.getNextDay(d2));      // next stored day, strictly after
        // probe is not a stored day, yet the nearest stored day on each side is still found.
        assertEquals(d3, dao.getNextDay(probe));
        assertNull(dao.getNextDay(d5));
        assertEquals(d2, dao.getPreviousDay(d3));
        assertEquals(d2, dao.getPreviousDay(probe));
        assertNull(dao.getPreviousDay(d1));
        // Unlike getNextDay, listDaysAfter includes the given day when it is stored: from d2 with
        // limit 2 it returns d2 and d3.
        assertEquals(Arrays.asList(d2, d3), dao.listDaysAfter(d2, 2));
        assertEquals(Arrays.asList(d3, d4, d5), dao.listDaysAfter(probe, 30));
        // listDaysBefore also includes the given day and returns dates ascending: the three days
        // up to d4 are d2, d3 and d4.
        assertEquals(Arrays.asList(d2, d3, d4), dao.listDaysBefore(d4, 3));
        assertEquals(Arrays.asList(d1, d2), dao.listDaysBefore(probe, 30));
        assertEquals(Arrays.asList(d1, d2), dao.listEarliestDays(2));
        assertEquals(Arrays.asList(d4, d5), dao.listLatestDays(2));
        assertEquals(Collections.singletonList(d5), dao.listLatestDays(1));
        assertEquals(Arrays.asList(d1, d2, d3, d4, d5), dao.listAllDays());
    }

    @Test
    public void job3_moveAndDeleteRemoveEmptiedDays() {
        Day d1 = new Day(2024, 5, 1), d2 = new Day(2024, 5, 2);
        Entry a = save(d1, "a", null);
        Entry b = save(d1, "b", null);

        // Moving a from d1 to d2 keeps its id and applies the changed text in the same call.
        Entry movedA = dao.replaceEntry(d1, d2, a.withText("a moved"));
        assertEquals(a.getId(), movedA.getId());
        assertEquals(ids(b), ids(dao.listEntriesForDay(d1, EntryOrder.ORDER_BY_WHEN_CREATED)));
        assertEquals(ids(a), ids(dao.listEntriesForDay(d2, EntryOrder.ORDER_BY_WHEN_CREATED)));
        assertEquals("a moved", dao.findEntry(a.getId()).getText());
        assertEquals(Arrays.asList(d1, d2), dao.listAllDays());     // d1 still holds b

        // Moving b, the last entry on d1, leaves d1 empty, so d1 drops out of the day list.
        dao.replaceEntry(d1, d2, b);
        assertEquals(Collections.singletonList(d2), dao.listAllDays());
        assertEquals(d2, dao.getDayOf(b));

        dao.deleteEntry(a);    // deletes
        assertNull(dao.findEntry(a.getId()));
        assertEquals(Collections.singletonList(d2), dao.listAllDays());
        // d2 survived the first delete because b is still there; deleting b removes the last day
        // and the last entry.
        dao.deleteEntry(b);
        assertTrue(dao.listAllDays().isEmpty());
        assertEquals(0, dao.countEntries());
    }

    @Test
    public void job4_starAndLoadFullText() {
        Day day = new Day(2024, 6, 1);
        // 5999 x's plus TAIL make 6003 characters, so the preview and the full text differ in
        // length.
        String text = repeat('x', 5999) + "TAIL";
        Entry e = save(day, text, 42L);
        long id = e.getId();

        dao.setMarked(id, true);
        assertTrue(dao.findEntry(id).isMarked());
        assertEquals(Collections.singletonList(id), dao.listMarkedEntryIds(EntryOrder.ORDER_BY_WHEN_CREATED));
        assertEquals(5999, dao.findEntry(id).getText().length());      // preview cut
        // The length query reports all 6003 characters even though findEntry returns only 5999.
        assertEquals(6003, dao.getEntryTextLength(id).intValue());

        Entry full = dao.loadFullEntry(id, true);
        assertEquals(text, full.getText());
        assertTrue(full.isMarked());
        assertEquals(Long.valueOf(42L), full.getTimestamp());

        dao.setMarked(id, false);
        assertFalse(dao.loadFullEntry(id, true).isMarked());
        assertTrue(dao.listMarkedEntryIds(EntryOrder.ORDER_BY_WHEN_CREATED).isEmpty());
        // Only one entry exists here, so id + 1 was never saved and gives null.
        assertNull(dao.loadFullEntry(id + 1, true));
    }

    /** A row bigger than the 2 MiB cursor window is read through ever larger windows. */
    @Test
    public void job4_fullTextBiggerThanTheCursorWindow() {
        Day day = new Day(2024, 6, 2);
        // 3 × 1024 × 1024 single-byte characters make 3 MiB, more than one window can hold.
        String text = repeat('y', 3 * 1024 * 1024);
        long id = save(day, text, null).getId();

        assertEquals(text, dao.loadFullEntry(id, true).getText());
        // Both the single-entry load and the per-day data listing must return the whole text.
        assertEquals(text, dao.listEntryDataOfDay(day).get(0).text);
    }

    @Test
    public void job5_searchWordsPagingAndLiteralWildcards() {
        Day d1 = new Day(2024, 1, 1), d2 = new Day(2024, 1, 2), d3 = new Day(2024, 1, 3);
        Entry both1 = save(d1, "apple and pear", null);
        Entry apple1 = save(d1, "apple only", null);
        // Different case and reversed word order still have to match "apple pear" below.
        Entry both2 = save(d2, "Pear then APPLE", null);
        Entry percent = save(d3, "50% off", null);
        save(d3, "500 off", null);
        Entry underscore = save(d3, "a_b", null);
        save(d3, "axb", null);
        Entry caret = save(d3, "x^y", null);
        save(d3, "xy", null);

        // A null day sets no upper bound; the second part maps each found id to its day.
        Pair<List<Long>, Map<Long, Day>> found = dao.searchBeforeDay(null, "apple pear", 10);
        assertEquals(ids(both2, both1), found.first());          // newest day first
        assertEquals(d2, found.second().get(both2.getId()));
        assertEquals(d1, found.second().get(both1.getId()));

        // A limit of 1 keeps only the newest match; passing d2 as the bound then finds both1 on
        // d1, so the bound day itself is excluded.
        assertEquals(ids(both2), dao.searchBeforeDay(null, "apple pear", 1).first());
        assertEquals(ids(both1), dao.searchBeforeDay(d2, "apple pear", 1).first());
        assertEquals(ids(both1, apple1), dao.searchDay(d1, "apple").first());
        // Every word must match: apple1 lacks pear and is left out.
        assertEquals(ids(both1), dao.searchDay(d1, "pear apple").first());

        // Wildcard characters match only themselves: "50%" skips "500 off", "a_b" skips "axb" and
        // "x^y" skips "xy".
        assertEquals(ids(percent), dao.searchBeforeDay(null, "50%", 10).first());
        assertEquals(ids(underscore), dao.searchBeforeDay(null, "a_b", 10).first());
        assertEquals(ids(underscore), dao.searchDay(d3, "a_b").first());
        assertEquals(ids(caret), dao.searchBeforeDay(null, "x^y", 10).first());    // the escape character itself
    }

    @Test
    public void job6_calendarMonthsAndStatistics() {
        // The statistics' start and end times are expected to fall between before and after.
        long before = System.currentTimeMillis();
        Entry jan5 = save(new Day(2024, 1, 5), "a", null);
        save(new Day(2024, 1, 5), "b", null);
        save(new Day(2024, 1, 20), "c", null);
        save(new Day(2024, 2, 3), "d", null);
        Entry dec31 = save(new Day(2023, 12, 31), "e", null);
        long after = System.currentTimeMillis();
        dao.setMarked(jan5.getId(), true);
        dao.setMarked(dec31.getId(), true);

        // Only days holding entries are listed, each once, although January 5 holds two entries.
        assertEquals(Arrays.asList(new Day(2024, 1, 5), new Day(2024, 1, 20)), dao.listDaysOfMonth(2024, 1));
        // Only January 5 and December 31 hold marked entries, so January lists just the 5th and
        // February none.
        assertEquals(Collections.singletonList(new Day(2024, 1, 5)), dao.listMarkedDaysOfMonth(2024, 1));
        assertTrue(dao.listMarkedDaysOfMonth(2024, 2).isEmpty());
        List<YearMonthDate> newestFirst = Arrays.asList(new YearMonthDate(2024, 2),
                new YearMonthDate(2024, 1), new YearMonthDate(2023, 12));
        // true lists months newest first; false gives the same months oldest first.
        assertEquals(newestFirst, dao.listMonths(true));
        List<YearMonthDate> oldestFirst = new ArrayList<>(newestFirst);
        Collections.reverse(oldestFirst);
        assertEquals(oldestFirst, dao.listMonths(false));

        DayStatistics stats = dao.getStatistics();
        assertTrue(before <= stats.getStartMillis() && stats.getStartMillis() <= stats.getEndMillis()
                && stats.getEndMillis() <= after);
        assertEquals(4, stats.getDayCount());     // ec: days, entries
        assertEquals(5, stats.getEntryCount());
        assertEquals(0, stats.getOrphanDayCount());       // dd: orphan days
        // jan5 was saved first and dec31 last, so their ids bound the entry id range, whatever
        // their calendar dates.
        assertEquals(jan5.getId().longValue(), stats.getEntryIdMin());     // ei: entry id range
        assertEquals(dec31.getId().longValue(), stats.getEntryIdMax());
        assertEquals(1, stats.getDayIdMin());     // di: day id range
        // Four distinct days were saved into this new store, so the day ids run from 1 to 4.
        assertEquals(4, stats.getDayIdMax());
        assertEquals(stats.getEntryIdMin(), stats.getNodeIdMin());  // ni: node id range
        assertEquals(stats.getEntryIdMax(), stats.getNodeIdMax());
        assertEquals(0, stats.getEntriesWithoutNode());          // ne, nd: dangling entries
        assertEquals(0, stats.getEntriesWithoutDay());
    }
}
