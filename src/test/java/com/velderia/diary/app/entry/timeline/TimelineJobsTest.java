/*
 * Robolectric tests for the timeline screen, which lists every entry grouped by day, newest first.
 * Each test stores entries through the DAO, opens the timeline through its createIntent, drains
 * the main looper, and then works the screen through menu clicks, row taps, long-press option
 * dialogs and date pickers. Checks cover the adapter, row views, stored preferences and the
 * started or returned Intents. Helpers scroll a row into place before reading it, and tearDown
 * resets the draft store singleton between tests. The quick-navigation tests use dates computed
 * from today, so expected positions follow from how those dates sort.
 */
package com.velderia.diary.app.entry.timeline;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velderia.diary.R;
import com.velderia.diary.app.entry.editor.EntryEditorActivity;
import com.velderia.diary.app.save_to_file.SaveToFileActivity;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.diary.Day;
import app.diary.Entry;
import app.diary.EntryDao;
import app.diary.PreferenceStore;
import app.entry.DayChangeIntents;
import app.entry.EntryIntents;
import app.recovery.FileSnapshotStore;
import app.time.model.CalendarDate;
import app.time.model.YearlessDate;
import app.time.util.ZoneDefaults;

/** The timeline jobs of issue 5, with the timeline opened by the Intent the main screen builds. */
@RunWith(RobolectricTestRunner.class)
public class TimelineJobsTest {
    /**
     * MID and NEW are two days apart in the same month and OLD is more than a year earlier, so
     * newest-first order is NEW, MID, OLD.
     */
    private static final Day OLD = new Day(2023, 1, 5);
    private static final Day MID = new Day(2024, 3, 10);
    private static final Day NEW = new Day(2024, 3, 12);

    private Context ctx;
    private PreferenceStore prefs;
    private EntryDao dao;

    @Before
    public void setUp() {
        // Gives each test its own application context, preference store and DAO; entries saved
        // through dao are what open() then shows.
        ctx = RuntimeEnvironment.getApplication();
        prefs = new PreferenceStore(ctx);
        dao = prefs.getDataRepository();
    }

    /** The draft store is a process singleton; the next test's application gets a fresh one. */
    @After
    public void tearDown() throws Exception {
        // getDeclaredField throws NoSuchFieldException if the field is renamed, failing the
        // teardown; setAccessible allows the write whatever the field's access, and the null
        // target is ignored for a static field.
        Field instance = FileSnapshotStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private Entry save(Day day, String text, Long timestamp) {
        // Stores a new entry for the day with the timestamp passed through withTimestamp; most
        // tests pass null.
        return dao.replaceEntry(day, day, Entry.EMPTY.withText(text).withTimestamp(timestamp));
    }

    private TimelineActivity open() {
        // setup() drives the activity to the resumed state, and idling afterwards runs posted work
        // before the list is inspected.
        TimelineActivity a = Robolectric.buildActivity(TimelineActivity.class, TimelineActivity.createIntent(ctx)).setup().get();
        idle();
        return a;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerView list(Activity a) {
        return a.findViewById(android.R.id.list);
    }

    private static TimelineAdapter adapter(Activity a) {
        return (TimelineAdapter) list(a).getAdapter();
    }

    private static View row(Activity a, int position) {
        // Scrolls the row into view and idles so it is laid out and bound;
        // findViewHolderForAdapterPosition returns null for a row that was never laid out.
        list(a).scrollToPosition(position);
        idle();
        return list(a).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int visibility(View row, int id) {
        return row.findViewById(id).getVisibility();
    }

    private static int firstVisible(Activity a) {
        // Idles first so a pending scroll from a navigation click is applied before the first
        // visible position is read.
        idle();
        return ((LinearLayoutManager) list(a).getLayoutManager()).findFirstVisibleItemPosition();
    }

    private static void menu(Activity a, int itemId) {
        shadowOf(a).clickMenuItem(itemId);
        idle();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static AlertDialog longPress(Activity a, int position) {
        row(a, position).performLongClick();
        idle();
        return dialog();
    }

    /**
     * Reads the option labels as the dialog's list adapter renders them, trimmed of surrounding
     * whitespace.
     */
    private static List<String> labels(AlertDialog d) {
        ListAdapter items = d.getListView().getAdapter();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) {
            labels.add(items.getItem(i).toString().trim());
        }
        return labels;
    }

    private static void choose(AlertDialog d, int position) {
        // Checks the item and then presses OK, so the option dialogs act on the checked item only
        // when confirmed.
        d.getListView().setItemChecked(position, true);
        d.getButton(BUTTON_POSITIVE).performClick();
        idle();
    }

    private static Day day(LocalDate date) {
        // Day takes a 1-based month, matching LocalDate.getMonthValue.
        return new Day(date.getYear(), date.getMonthValue(), date.getDayOfMonth());
    }

    @Test
    public void job1_oneRowPerEntryGroupedByDayNewestFirstWithPins() {
        // Opened before anything is saved, so only the empty view shows.
        TimelineActivity empty = open();
        assertEquals(View.VISIBLE, empty.findViewById(android.R.id.empty).getVisibility());
        assertEquals(View.GONE, list(empty).getVisibility());

        Entry old = save(OLD, "old day", null);
        Entry mid1 = save(MID, "mid one", null);
        Entry mid2 = save(MID, "mid two", null);
        Entry marked = save(NEW, "newest day", null);
        // Marking the newest entry must show the pin icon on row 0 only.
        dao.setMarked(marked.getId(), true);
        TimelineActivity a = open();

        assertEquals(View.GONE, a.findViewById(android.R.id.empty).getVisibility());
        TimelineAdapter rows = adapter(a);
        assertEquals(4, rows.getItemCount());
        assertEquals(marked.getId(), rows.entryIdAt(0));
        // The two MID entries share a day, so their order in rows 1 and 2 is not fixed; only the
        // set of ids is compared.
        assertEquals(new HashSet<>(Arrays.asList(mid1.getId(), mid2.getId())), new HashSet<>(Arrays.asList(rows.entryIdAt(1), rows.entryIdAt(2))));
        assertEquals(old.getId(), rows.entryIdAt(3));
        assertEquals("newest day", text(row(a, 0), android.R.id.text1));
        assertEquals("old day", text(row(a, 3), android.R.id.text1));
        assertEquals(View.VISIBLE, visibility(row(a, 0), R.id.iconPin));
        assertEquals(View.GONE, visibility(row(a, 1), R.id.iconPin));
        // the divider opens each day
        assertEquals(View.VISIBLE, visibility(row(a, 0), R.id.divider));
        assertEquals(View.VISIBLE, visibility(row(a, 1), R.id.divider));
        // Row 2 is the second MID entry, so it gets no divider.
        assertEquals(View.GONE, visibility(row(a, 2), R.id.divider));
        assertEquals(View.VISIBLE, visibility(row(a, 3), R.id.divider));
    }

    @Test
    public void job2_tapFinishesWithResultOneNamingTheEntrysDay() {
        Entry mid = save(MID, "mid", null);
        save(NEW, "new", null);
        TimelineActivity a = open();

        // Row 1 is the MID entry because NEW sorts first; tapping it finishes with result code 1,
        // carrying its day and id.
        row(a, 1).performClick();

        assertTrue(a.isFinishing());
        assertEquals(1, shadowOf(a).getResultCode());
        Intent data = shadowOf(a).getResultIntent();
        assertEquals(MID, DayChangeIntents.getEffectiveDay(data));
        assertEquals(mid.getId(), DayChangeIntents.getEntryId(data));
    }

    @Test
    public void job3_optionsMarkUnmarkAndDeleteAfterConfirming() {
        Entry e = save(MID, "see https://example.org/page", null);
        TimelineActivity a = open();

        AlertDialog options = longPress(a, 0);
        // The entry text holds a link, which adds an Open option at index 1, so Delete is index 2
        // and Mark or Unmark is index 5.
        assertEquals(Arrays.asList("Show in diary", "Open https://example.org/page", "Delete", "Share", "Save to file", "Mark", "Edit"), labels(options));
        choose(options, 5);
        assertTrue(dao.findEntry(e.getId()).isMarked());
        assertEquals(View.VISIBLE, visibility(row(a, 0), R.id.iconPin));

        options = longPress(a, 0);
        assertEquals("Unmark", labels(options).get(5));
        choose(options, 5);
        assertFalse(dao.findEntry(e.getId()).isMarked());
        assertEquals(View.GONE, visibility(row(a, 0), R.id.iconPin));

        // Delete asks for confirmation: the entry survives until OK is pressed in the second
        // dialog, after which the list empties and the empty view shows.
        choose(longPress(a, 0), 2);
        assertEquals(1, dao.countEntries());
        dialog().getButton(BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, dao.countEntries());
        assertEquals(0, adapter(a).getItemCount());
        assertEquals(View.VISIBLE, a.findViewById(android.R.id.empty).getVisibility());
    }

    /** The row names of the options mislead; each row must start what its label says. */
    @Test
    public void optionsShareSaveAndEditStartTheirScreens() {
        Entry e = save(MID, "some text", null);
        TimelineActivity a = open();

        // rows: show in diary, delete, share, save to file, mark, edit
        choose(longPress(a, 0), 2);
        // Share starts a chooser that wraps an Intent carrying the entry text as EXTRA_TEXT.
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals("some text", ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // Save to file gets the entry id as a long extra; -1 is only the fallback for an absent
        // extra.
        choose(longPress(a, 0), 3);
        Intent saveToFile = shadowOf(a).getNextStartedActivity();
        assertEquals(SaveToFileActivity.class.getName(), saveToFile.getComponent().getClassName());
        assertEquals(e.getId().longValue(), saveToFile.getLongExtra("entryId", -1));

        // Edit opens the editor on the entry's day and id.
        choose(longPress(a, 0), 5);
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(EntryEditorActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(MID, EntryIntents.getDay(edit));
        assertEquals(e.getId(), EntryIntents.getEntryId(edit));
    }

    @Test
    public void job4_nextAndPreviousStopByTheChosenMode() {
        // Five years back: each exact anniversary of today, then eleven days 30..330 days before it.
        LocalDate today = LocalDate.now();
        List<Entry> entries = new ArrayList<>();
        // Each year adds 12 entries: the anniversary at index 12 times (year minus 1), then eleven
        // fillers. Since 330 days is less than a year, list positions equal these indices, so the
        // 2-years-ago anniversary is row 12 and the 3-years-ago one row 24.
        for (int year = 1; year <= 5; year++) {
            LocalDate anniversary = today.minusYears(year);
            entries.add(save(day(anniversary), "years ago " + year, null));
            for (int j = 1; j <= 11; j++) {
                entries.add(save(day(anniversary.minusDays(30L * j)), "filler", null));
            }
        }
        // Rows 5 and 20 are fillers, marked so they become stops in the marked mode.
        dao.setMarked(entries.get(5).getId(), true);
        dao.setMarked(entries.get(20).getId(), true);
        TimelineActivity a = open();
        assertEquals(entries.get(0).getId(), adapter(a).entryIdAt(0));
        Menu bar = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu();
        // At the top of the list only next is enabled.
        assertTrue(bar.findItem(R.id.timeline_next).isEnabled());
        assertFalse(bar.findItem(R.id.timeline_previous).isEnabled());

        // default mode: marked entries, since some are marked
        menu(a, R.id.timeline_next);
        assertEquals(5, firstVisible(a));
        assertTrue(bar.findItem(R.id.timeline_previous).isEnabled());

        menu(a, R.id.timeline_mode_years_ago);
        assertEquals("yearsAgoToday", prefs.getPreferences().getString("timelineQuickNavigation", null));
        // In years-ago mode the stops are the anniversaries at rows 12 and 24, so marked row 5 is
        // passed over.
        menu(a, R.id.timeline_next);
        assertEquals(12, firstVisible(a));
        menu(a, R.id.timeline_next);
        assertEquals(24, firstVisible(a));
        menu(a, R.id.timeline_previous);
        assertEquals(12, firstVisible(a));

        menu(a, R.id.timeline_mode_marked);
        assertEquals("markedEntries", prefs.getPreferences().getString("timelineQuickNavigation", null));
        // Back in marked mode from row 12, next reaches row 20, and previous steps back to row 5
        // and then to row 0.
        menu(a, R.id.timeline_next);
        assertEquals(20, firstVisible(a));
        menu(a, R.id.timeline_previous);
        assertEquals(5, firstVisible(a));
        menu(a, R.id.timeline_previous);
        assertEquals(0, firstVisible(a));
    }

    @Test
    public void defaultModeStopsAtYearsAgoTodayWhenNothingIsMarked() {
        LocalDate today = LocalDate.now();
        // Three years of the same layout with nothing marked, so from row 0 the default mode stops
        // at the 2-years-ago anniversary, row 12.
        for (int year = 1; year <= 3; year++) {
            LocalDate anniversary = today.minusYears(year);
            save(day(anniversary), "years ago " + year, null);
            for (int j = 1; j <= 11; j++) {
                save(day(anniversary.minusDays(30L * j)), "filler", null);
            }
        }
        TimelineActivity a = open();

        menu(a, R.id.timeline_next);
        assertEquals(12, firstVisible(a));
    }

    @Test
    public void samplerPicksTheNearestDayWithinTwentyDaysOfEachAnniversary() {
        LocalDate today = LocalDate.now();
        // Offsets from each anniversary are +5 and -8 days (1 year), -30 (2 years), +20 (3 years)
        // and -21 (4 years); only days within 20 days count and the nearer one wins, so +5 and +20
        // are selected.
        List<Day> days = Arrays.asList(
                day(today.minusYears(1).plusDays(5)),
                day(today.minusYears(1).minusDays(8)),
                day(today.minusYears(2).minusDays(30)),
                day(today.minusYears(3).plusDays(20)),
                day(today.minusYears(4).minusDays(21)));
        TimelineSampler sampler = new TimelineSampler(YearlessDate.now(), days);
        sampler.selectEntries();

        assertEquals(Arrays.asList(days.get(0), days.get(3)), sampler.getSelected());
    }

    @Test
    public void job5_compactToggleShowsTimeBeforeDate() {
        // A time of 8:30 on MID in the default zone, so text2 shows two parts split by the
        // two-space bar separator.
        long morning = LocalDate.of(2024, 3, 10).atTime(8, 30).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        save(MID, "timed", morning);
        TimelineActivity a = open();
        String[] dateAndTime = text(row(a, 0), android.R.id.text2).split("  \\|  ");
        assertEquals(2, dateAndTime.length);

        // The compact toggle stores the mirrored-layout preference and moves both parts, swapped,
        // into textDate, leaving text2 empty.
        menu(a, R.id.timeline_compact);

        assertTrue(prefs.isTimelineDayTimestampLayoutMirrored());
        assertEquals(dateAndTime[1] + "  |  " + dateAndTime[0], text(row(a, 0), R.id.textDate));
        assertEquals("", text(row(a, 0), android.R.id.text2));
        // a new timeline starts compact
        assertEquals(dateAndTime[1] + "  |  " + dateAndTime[0], text(row(open(), 0), R.id.textDate));
    }

    @Test
    public void job6_newEntryForTodayOrAPickedDay() {
        TimelineActivity a = open();

        // The new-entry dialog starts on its today option, so confirming it at once starts the
        // editor for today with no entry id.
        menu(a, R.id.timeline_new_entry);
        dialog().getButton(BUTTON_POSITIVE).performClick();
        idle();
        Intent jotDown = shadowOf(a).getNextStartedActivity();
        assertEquals(EntryEditorActivity.class.getName(), jotDown.getComponent().getClassName());
        assertEquals(Day.todayIn(ZoneDefaults.defaultZone()), EntryIntents.getDay(jotDown));
        assertNull(EntryIntents.getEntryId(jotDown));

        EntryEditorActivity editor = Robolectric.buildActivity(EntryEditorActivity.class, jotDown).setup().get();
        ((EditText) editor.findViewById(R.id.entryTextView)).setText("jotted down");
        menu(editor, R.id.item_done);
        // Hands the editor's result back to the timeline, which must then show the new entry as
        // its only row.
        shadowOf(a).receiveResult(jotDown, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertEquals(1, adapter(a).getItemCount());
        assertEquals("jotted down", text(row(a, 0), android.R.id.text1));

        menu(a, R.id.timeline_new_entry);
        // Option 1 opens a date picker preset to today; DatePicker months are 0-based, hence the
        // minus one.
        choose(dialog(), 1);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        CalendarDate now = CalendarDate.todayIn(ZoneDefaults.defaultZone());
        assertEquals(now.getYear(), picker.getDatePicker().getYear());
        assertEquals(now.getMonth() - 1, picker.getDatePicker().getMonth());
        assertEquals(now.getDayOfMonth(), picker.getDatePicker().getDayOfMonth());
        // Month 0 is January, so the picked day equals OLD and the editor opens on it.
        picker.updateDate(2023, 0, 5);
        picker.getButton(BUTTON_POSITIVE).performClick();
        idle();
        Intent picked = shadowOf(a).getNextStartedActivity();
        assertEquals(EntryEditorActivity.class.getName(), picked.getComponent().getClassName());
        assertEquals(OLD, EntryIntents.getDay(picked));
    }
}
