/*
 * Robolectric tests for the main pager screen, each started with the launcher intent as the system
 * starts it. The screen shows one tab per stored day plus a date-picker tab. Tests cover the tabs
 * and paging, the add button, tapping and long-pressing entries, the calendar dialog, the date
 * picker, the toolbar menu, the lock, draft recovery and reopening the last shown day. setUp sets
 * the device clock to real time and clears any editor draft, waiting on the draft store's
 * background writer. Each test stores its entries before calling start(). After each action the
 * helpers idle the main looper for a second, so posted and delayed work has run and the double-tap
 * guard has opened again.
 */
package com.velderia.diary.app.entry.pager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.provider.Settings;
import android.view.Menu;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.squareup.timessquare.CalendarCellView;
import com.squareup.timessquare.CalendarPickerView;
import com.velderia.diary.R;
import com.velderia.diary.app.entry.editor.EntryEditorActivity;
import com.velderia.diary.app.entry.multi_selection.EntryMultiSelectionActivity;
import com.velderia.diary.app.entry.search.EntrySearchActivity;
import com.velderia.diary.app.entry.timeline.TimelineActivity;
import com.velderia.diary.app.exporter.ExporterActivity;
import com.velderia.diary.app.gratitude_message.GratitudeMessageActivity;
import com.velderia.diary.app.html_export.BulkHtmlExportActivity;
import com.velderia.diary.app.html_export.HtmlExportActivity;
import com.velderia.diary.app.importer.ImporterLauncherActivity;
import com.velderia.diary.app.lock.LockerActivity;
import com.velderia.diary.app.lock.UnlockerActivity;
import com.velderia.diary.app.entry.rearrangement.EntryRearrangementActivity;
import com.velderia.diary.app.save_to_file.SaveToFileActivity;
import com.velderia.diary.app.setting.SettingsActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import app.calendar.CalendarDialogFragment;

import app.diary.Day;
import app.diary.Entry;
import app.diary.EntryDao;
import app.diary.HasDay;
import app.diary.PreferenceStore;
import help.HelpDialog;
import app.entry.DayChangeIntents;
import app.entry.EntryEditPromptDialog;
import app.entry.EntryIntents;
import app.viewer.EntryDialogFragment;
import app.recovery.SnapshotStore;
import app.time.model.YearMonthDate;
import paging.PagerUtils;

/** The jobs of issue 10, each started from the launcher as the system starts it. */
@RunWith(RobolectricTestRunner.class)
public class EntryPagerJobsTest {

    private Application app;
    private SharedPreferences prefs;
    private EntryDao dao;

    @Before
    public void setUp() {
        // Robolectric's device clock starts in 1970; a device's clock shows the current time.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        app = RuntimeEnvironment.getApplication();
        // The tests write settings into this preference file before starting the screen or
        // clicking, and the screen's behaviour in each case is checked against those values.
        prefs = app.getSharedPreferences("pref", 0);
        dao = new PreferenceStore(app).getDataRepository();
        // no editor draft left by another test
        new PreferenceStore(app).getSnapshotStore().clear(null);
        // The clear may finish on the draft store's background thread, so the test waits until no
        // draft header is left.
        awaitDraft(false);
    }

    /** Waits for the draft store's background writer. */
    private void awaitDraft(boolean present) {
        SnapshotStore drafts = new PreferenceStore(app).getSnapshotStore();
        // A non-null header means a draft exists. The loop polls up to 200 times at 20 ms, about
        // four seconds, and idles the main looper each round so the writer's main-thread callbacks
        // run. The final assertion fails if the wanted state never arrives.
        for (int i = 0; i < 200 && (drafts.loadHeader() != null) != present; i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(present, drafts.loadHeader() != null);
    }

    private Entry save(Day day, String text) {
        // Returns the stored entry, whose id later tests compare with editor intents and look up
        // again in the store.
        return dao.replaceEntry(day, day, Entry.EMPTY.withText(text));
    }

    private static void idle() {
        // a second passes: posted and delayed work runs, the double-tap guard opens again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private EntryPagerActivity start() {
        // ACTION_MAIN with CATEGORY_LAUNCHER is the intent a home screen sends, so the screen
        // takes its normal cold-start path.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, EntryPagerActivity.class);
        EntryPagerActivity activity = Robolectric.buildActivity(EntryPagerActivity.class, launch).setup().get();
        idle();
        return activity;
    }

    private static ViewPager pager(Activity a) {
        return a.findViewById(R.id.view_pager);
    }

    private static List<String> titles(Activity a) {
        TabLayout tabs = a.findViewById(R.id.tab_layout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // String.valueOf keeps a tab without text from throwing; its title becomes the text
            // "null".
            titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        return titles;
    }

    private static Fragment current(Activity a) {
        return (Fragment) PagerUtils.currentFragment(pager(a));
    }

    private String weekday(Day day) {
        // Day tabs are titled with the weekday format, while the activity title uses formatDay
        // below; assertions pick whichever of the two they compare against.
        return new PreferenceStore(app).getDateFormatter().formatDayWithWeekday(day);
    }

    private String title(Day day) {
        return new PreferenceStore(app).getDateFormatter().formatDay(day);
    }

    private static Intent next(Activity a) {
        // getNextStartedActivity removes the intent it returns and gives null when nothing was
        // started, which the assertNull checks rely on to prove a dialog came first.
        return shadowOf(a).getNextStartedActivity();
    }

    private static String target(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /** The row views of the shown day's list. */
    private static RecyclerView list(Activity a) {
        return current(a).getView().findViewById(android.R.id.list);
    }

    /** Picks the row with this text in the latest list dialog and presses its OK button. */
    private static void choose(String label) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView rows = dialog.getListView();
        // Scans every row and keeps the last exact match after trimming. A missing label fails the
        // assertion below instead of clicking row -1.
        int position = -1;
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (label.equals(String.valueOf(rows.getAdapter().getItem(i)).trim())) {
                position = i;
            }
        }
        assertTrue("no row " + label, position >= 0);
        // The item click selects the row in the dialog's list, and the positive button then acts
        // on that selection.
        rows.performItemClick(null, position, rows.getAdapter().getItemId(position));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String repeat(char c, int n) {
        char[] chars = new char[n];
        Arrays.fill(chars, c);
        return new String(chars);
    }

    /** The fragment of this kind the activity shows, or null. */
    private static <T extends Fragment> T shown(EntryPagerActivity a, Class<T> kind) {
        // Returns the first match in the fragment manager's order, so with two fragments of one
        // kind only the first is seen.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (kind.isInstance(f)) {
                return kind.cast(f);
            }
        }
        return null;
    }

    /** Long-presses the row and picks an action of the options dialog. */
    private static void option(EntryPagerActivity a, int row, String label) {
        // getChildAt counts laid-out child views, so the row index matches the entry's position
        // only while the list is scrolled to its top.
        list(a).getChildAt(row).performLongClick();
        idle();
        choose(label);
    }

    /**
     * Depth-first walk of the view tree that adds every view of the kind to the list passed in,
     * the root included.
     */
    private static <T extends View> List<T> views(View root, Class<T> kind, List<T> found) {
        if (kind.isInstance(root)) {
            found.add(kind.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                views(((ViewGroup) root).getChildAt(i), kind, found);
            }
        }
        return found;
    }

    /** The cell of this day of the month on the calendar page that shows the selected day. */
    private static CalendarCellView cell(CalendarDialogFragment calendar, int dayOfMonth) {
        View root = calendar.getDialog().getWindow().getDecorView();
        for (CalendarPickerView month : views(root, CalendarPickerView.class, new ArrayList<>())) {
            // Month views with no selected date are skipped, so only the month page holding the
            // selected day is searched.
            if (month.getSelectedDate() == null) {
                continue;
            }
            for (CalendarCellView cell : views(month, CalendarCellView.class, new ArrayList<>())) {
                // isCurrentMonth drops the leading and trailing cells of neighbouring months,
                // whose day numbers repeat those of the shown month.
                if (cell.isCurrentMonth() && String.valueOf(dayOfMonth).equals(String.valueOf(cell.getDayOfMonthTextView().getText()))) {
                    return cell;
                }
            }
        }
        throw new AssertionError("no cell " + dayOfMonth);
    }

    private static boolean highlighted(CalendarCellView cell) {
        // The calendar library adds its highlighted state to a cell's drawable state, so finding
        // that attribute means the cell was highlighted.
        for (int state : cell.getDrawableState()) {
            if (state == com.squareup.timessquare.R.attr.tsquare_state_highlighted) {
                return true;
            }
        }
        return false;
    }

    private static CalendarDialogFragment openCalendar(EntryPagerActivity a) {
        // In this app the toolbar item with id _menu_share opens the calendar dialog. The result
        // is null if no calendar fragment is shown after idling.
        shadowOf(a).clickMenuItem(R.id._menu_share);
        idle();
        return shown(a, CalendarDialogFragment.class);
    }

    private static void press(CalendarDialogFragment calendar, int id) {
        ViewPager months = calendar.getView().findViewById(R.id.viewPager);
        calendar.getView().findViewById(id).performClick();
        idle();
        // the month pager settles over the next frames drawn
        for (int frame = 0; frame < 2; frame++) {
            months.computeScroll();
            idle();
        }
    }

    private static YearMonthDate shownMonth(CalendarDialogFragment calendar) {
        Bundle state = new Bundle();
        calendar.onSaveInstanceState(state);
        // The shown month is read from the state the dialog saves under "sliderYearMonth", as a
        // YearMonthDate.
        return (YearMonthDate) state.getSerializable("sliderYearMonth");
    }

    private static Day shownDay(EntryPagerActivity a) {
        // Both the day tabs and the date-picker tab implement HasDay, so this works whichever tab
        // is current.
        return ((HasDay) current(a)).getDay();
    }

    @Test
    public void job1_startShowsTodaysPickerOnAFreshInstallAndOneTabPerStoredDay() {
        EntryPagerActivity fresh = start();
        // With nothing stored, the only tab is the date picker, set to today, and the activity
        // title names today.
        assertEquals(Arrays.asList(app.getString(R.string.title_goto_day)), titles(fresh));
        assertEquals(Day.today(), ((DatePickerFragment) current(fresh)).getDay());
        assertEquals(title(Day.today()), String.valueOf(fresh.getTitle()));

        // 35 stored days: the 30 up to the selected day, the day before them, and the picker
        for (int i = 0; i < 35; i++) {
            // Stores 35 consecutive days, index 0 to 34. On start the pager holds 32 tabs: day
            // tabs for indexes 4 to 34, which is 31 days, then the picker. The last day sits at
            // tab 30 and is selected.
            save(Day.fromDate(new Day(2024, 1, 1).toDateValue().plusDays(i)), "entry " + i);
        }
        EntryPagerActivity a = start();
        List<String> titles = titles(a);
        assertEquals(32, titles.size());
        assertEquals(weekday(new Day(2024, 1, 5)), titles.get(0));
        assertEquals(weekday(new Day(2024, 2, 4)), titles.get(30));
        assertEquals(app.getString(R.string.title_goto_day), titles.get(31));
        assertEquals(30, pager(a).getCurrentItem());

        // reaching the first tab loads the earlier days
        pager(a).setCurrentItem(0, false);
        idle();
        titles = titles(a);
        assertEquals(31, titles.size());
        assertEquals(weekday(new Day(2024, 1, 1)), titles.get(0));
        assertEquals(weekday(new Day(2024, 1, 31)), titles.get(30));
        assertEquals(new Day(2024, 1, 5), ((EntriesOfDayFragment) current(a)).getDay());

        // reaching the last tab loads the later days
        pager(a).setCurrentItem(30, false);
        idle();
        titles = titles(a);
        assertEquals(32, titles.size());
        assertEquals(weekday(new Day(2024, 1, 5)), titles.get(0));
        assertEquals(new Day(2024, 1, 31), ((EntriesOfDayFragment) current(a)).getDay());
        assertEquals(title(new Day(2024, 1, 31)), String.valueOf(a.getTitle()));
    }

    @Test
    public void job2_addButtonOpensTheEditorForTheRightDay_andASavedEntryIsShown() {
        // With automatic timestamping aimed at all entries, the editor intent carries a time in
        // epoch milliseconds. It must be within two minutes of now and a whole minute, so the
        // remainder by 60000 is 0.
        prefs.edit().putBoolean("automaticTimestampingEnabled", true)
                .putString("automaticTimestampingTarget", "all").commit();
        EntryPagerActivity fresh = start();
        fresh.findViewById(R.id.fab_add_entry).performClick();
        Intent editor = next(fresh);
        assertEquals(EntryEditorActivity.class.getName(), target(editor));
        assertEquals(Day.today(), EntryIntents.getDay(editor));
        long timestamp = EntryIntents.getEntryTimestamp(editor);
        assertTrue("epoch millis", Math.abs(timestamp - System.currentTimeMillis()) < 120_000L);
        assertEquals(0L, timestamp % 60_000L);

        Day past = new Day(2020, 1, 2);
        Entry older = save(new Day(2020, 1, 1), "older");
        save(past, "shown");
        // Start now shows the later of the two stored past days. With newPastEntryEnabled "false",
        // the add button still targets today.
        prefs.edit().putString("newPastEntryEnabled", "false").commit();
        EntryPagerActivity a = start();
        a.findViewById(R.id.fab_add_entry).performClick();
        assertEquals(Day.today(), EntryIntents.getDay(next(a)));

        // The idle lets the double-tap guard open again; without it the next click would be
        // ignored.
        idle();
        // With "keep", the add button targets the past day being shown.
        prefs.edit().putString("newPastEntryEnabled", "keep").commit();
        a.findViewById(R.id.fab_add_entry).performClick();
        assertEquals(past, EntryIntents.getDay(next(a)));

        idle();
        // With "confirm", nothing starts until a row of the choice dialog is picked; picking the
        // today row opens the editor for today.
        prefs.edit().putString("newPastEntryEnabled", "confirm").commit();
        a.findViewById(R.id.fab_add_entry).performClick();
        idle();
        assertNull(next(a));
        choose(app.getString(R.string.new_entry_today));
        editor = next(a);
        assertEquals(Day.today(), EntryIntents.getDay(editor));

        // the editor saved an entry on another day: that day's tab is selected
        shadowOf(a).receiveResult(editor, Activity.RESULT_OK, DayChangeIntents.createDayIntent(new Day(2020, 1, 1), older.getId()));
        idle();
        assertEquals(new Day(2020, 1, 1), ((EntriesOfDayFragment) current(a)).getDay());
        assertEquals(title(new Day(2020, 1, 1)), String.valueOf(a.getTitle()));
    }

    @Test
    public void job3_tapEditsAnEntry_aLongOneAfterAPrompt_oneWithLinksOffersOptions() {
        Day day = new Day(2020, 1, 1);
        Entry plain = save(day, "plain");
        // A text of 20000 characters counts as long, and the third entry holds a link, so the
        // three rows take three different paths on a tap.
        Entry big = save(day, repeat('x', 20000));
        save(day, "see https://example.org/page");
        EntryPagerActivity a = start();

        // A short entry opens the editor at once, with its day and id in the intent.
        list(a).getChildAt(0).performClick();
        Intent editor = next(a);
        assertEquals(EntryEditorActivity.class.getName(), target(editor));
        assertEquals(day, EntryIntents.getDay(editor));
        assertEquals(plain.getId(), EntryIntents.getEntryId(editor));

        idle();
        // The long entry first shows the options dialog, so nothing starts. Picking the edit row
        // shows EntryEditPromptDialog, and only its positive button starts the editor for that
        // entry.
        list(a).getChildAt(1).performClick();
        idle();
        assertNull(next(a));
        choose(app.getString(R.string.title_op_edit));
        assertNotNull(shown(a, EntryEditPromptDialog.class));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        editor = next(a);
        assertEquals(big.getId(), EntryIntents.getEntryId(editor));

        idle();
        // An entry with a link opens EntryOptionsDialogFragment on a tap instead of the editor.
        list(a).getChildAt(2).performClick();
        idle();
        assertNull(next(a));
        assertNotNull(shown(a, EntryOptionsDialogFragment.class));
    }

    @Test
    public void job4_eachOptionDoesWhatItSays() {
        Day day = new Day(2020, 1, 1);
        // The text holds one link and 5001 further characters, and the option labels asserted
        // below depend on that text.
        String text = "see https://example.org/a " + repeat('y', 5001);
        Entry entry = save(day, text);
        Entry other = save(day, "other");
        save(new Day(2020, 1, 2), "next day");
        EntryPagerActivity a = start();
        // Start shows the later of the two days, so the pager is moved to tab 0, the day holding
        // both entries.
        pager(a).setCurrentItem(0, false);
        idle();

        // Each option is found by the label of its string resource as named here; the assertions
        // after each pick pin the action that label triggers. The first label is formatted with
        // the link, and picking it views that link.
        option(a, 0, app.getString(R.string.title_op_go, "https://example.org/a"));
        Intent link = next(a);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.org/a", link.getDataString());

        option(a, 0, app.getString(R.string.title_op_move));
        Intent share = next(a);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The shared text is the entry's full text, not a shortened preview.
        assertEquals(text, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        option(a, 0, app.getString(R.string.title_op_delete));
        Intent save = next(a);
        assertEquals(SaveToFileActivity.class.getName(), target(save));
        assertEquals((long) entry.getId(), save.getLongExtra("entryId", -1));

        // This pick marks the entry in the store and shows the starred badge on its row; the next
        // pick removes the mark.
        option(a, 0, app.getString(R.string.title_op_delete_day));
        assertTrue(dao.findEntry(entry.getId()).isMarked());
        assertEquals(View.VISIBLE, list(a).getChildAt(0).findViewById(R.id.starredBadge).getVisibility());
        option(a, 0, app.getString(R.string.title_op_restore));
        assertFalse(dao.findEntry(entry.getId()).isMarked());

        option(a, 0, app.getString(R.string.title_op_export));
        assertNotNull(shown(a, EntryDialogFragment.class));
        shown(a, EntryDialogFragment.class).dismiss();

        option(a, 0, app.getString(R.string.title_op_share_day));
        Intent rearrange = next(a);
        assertEquals(EntryRearrangementActivity.class.getName(), target(rearrange));
        assertEquals(day, rearrange.getSerializableExtra("day"));

        option(a, 0, app.getString(R.string.title_op_day_delete));
        assertEquals(EntryMultiSelectionActivity.class.getName(), target(next(a)));

        // delete after confirming: the row goes, and with the last entry the day's tab
        option(a, 0, app.getString(R.string.title_op_copy));
        // The delete asks first: the entry is still stored until the dialog's positive button is
        // pressed.
        assertNotNull(dao.findEntry(entry.getId()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(dao.findEntry(entry.getId()));
        assertEquals(2, list(a).getAdapter().getItemCount());
        option(a, 0, app.getString(R.string.title_op_copy));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Deleting the day's other entry leaves the day empty, so its tab disappears from the
        // pager.
        assertNull(dao.findEntry(other.getId()));
        assertFalse(titles(a).contains(weekday(day)));
    }

    @Test
    public void job5_calendarMarksDaysWithEntriesAndJumpsToTheDayPicked() {
        save(new Day(2024, 3, 5), "first");
        // Three days in one month have entries, and the middle one is marked. The calendar opens
        // on that month because start shows the last stored day.
        dao.setMarked(save(new Day(2024, 3, 12), "marked").getId(), true);
        save(new Day(2024, 3, 20), "last");
        EntryPagerActivity a = start();

        CalendarDialogFragment calendar = openCalendar(a);
        // Days with entries are highlighted and days without are not. Only the marked day's bottom
        // marker is visible, while an unmarked day's is invisible rather than gone.
        assertTrue(highlighted(cell(calendar, 5)));
        assertFalse(highlighted(cell(calendar, 6)));
        View marker = cell(calendar, 12).findViewById(R.id.marker_bottom_or_center);
        assertEquals(View.VISIBLE, marker.getVisibility());
        assertEquals(View.INVISIBLE, cell(calendar, 5).findViewById(R.id.marker_bottom_or_center).getVisibility());
        // Picking a highlighted day shows that day's tab and dismisses the calendar.
        cell(calendar, 5).performClick();
        idle();
        assertEquals(new Day(2024, 3, 5), shownDay(a));
        assertNull(shown(a, CalendarDialogFragment.class));

        // a day without entries goes to the date-picker tab
        cell(openCalendar(a), 6).performClick();
        idle();
        assertTrue(current(a) instanceof DatePickerFragment);
        assertEquals(new Day(2024, 3, 6), shownDay(a));

        calendar = openCalendar(a);
        assertEquals(new YearMonthDate(2024, 3), shownMonth(calendar));
        // The month arrow moves one month forward and the year arrow one year back, so the slider
        // goes from month 3 to month 4, then to month 4 of the year before.
        press(calendar, R.id.month_forward_arrow);
        assertEquals(new YearMonthDate(2024, 4), shownMonth(calendar));
        press(calendar, R.id.year_backward_arrow);
        assertEquals(new YearMonthDate(2023, 4), shownMonth(calendar));
        // By default the close button jumps to the last stored day, whatever month is shown.
        press(calendar, R.id.close_button);
        assertEquals(new Day(2024, 3, 20), shownDay(a));

        // the menu switches the last-day button for a today button
        calendar = openCalendar(a);
        assertEquals(View.GONE, calendar.getView().findViewById(R.id.today_button).getVisibility());
        press(calendar, R.id.right_aligned_menu_anchor);
        // Picking today in the popup stores "today" as preferredJumpDestination, so the close
        // button is hidden and the today button shows today in the picker.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.menu_choice_today, 0);
        assertEquals("today", prefs.getString("preferredJumpDestination", null));
        assertEquals(View.GONE, calendar.getView().findViewById(R.id.close_button).getVisibility());
        press(calendar, R.id.today_button);
        assertTrue(current(a) instanceof DatePickerFragment);
        assertEquals(Day.today(), shownDay(a));
    }

    @Test
    public void job6_datePickerTab() {
        EntryPagerActivity a = start();
        DatePickerFragment picker = (DatePickerFragment) current(a);
        DatePicker dates = picker.getView().findViewById(R.id.main_datepicker);
        Day later = Day.fromDate(Day.today().toDateValue().plusDays(10));
        // DatePicker months count from 0, so one is subtracted from the day's month. Picking a
        // date ten days ahead changes the activity title to that day.
        dates.updateDate(later.getYear(), later.getMonth() - 1, later.getDay());
        idle();
        assertEquals(title(later), String.valueOf(a.getTitle()));
        // The today button resets the picker and the title to today.
        picker.getView().findViewById(R.id.main_today).performClick();
        idle();
        assertEquals(Day.today(), picker.getDay());
        assertEquals(title(Day.today()), String.valueOf(a.getTitle()));

        // narrow range (about today) <-> wide range (1900 to 2100)
        long narrow = dates.getMinDate();
        // The narrow range starts less than 121 days before now, and one toggle widens it to start
        // before the second day of 1900. A second toggle restores the narrow bound.
        assertTrue(narrow > System.currentTimeMillis() - 121L * 86_400_000L);
        picker.getView().findViewById(R.id.main_range_toggle).performClick();
        assertTrue(dates.getMinDate() < new Day(1900, 1, 2).toDateValue().atStartOfDayLocal().toEpochMillis());
        picker.getView().findViewById(R.id.main_range_toggle).performClick();
        assertTrue(dates.getMinDate() > System.currentTimeMillis() - 121L * 86_400_000L);

        // the add button adds an entry for the picked day; for a past day it asks
        dates.updateDate(later.getYear(), later.getMonth() - 1, later.getDay());
        idle();
        a.findViewById(R.id.fab_add_entry).performClick();
        // A future day picked in the picker opens the editor for that day directly.
        assertEquals(later, EntryIntents.getDay(next(a)));
        prefs.edit().putString("newPastEntryEnabled", "false").commit();
        Day past = Day.fromDate(Day.today().toDateValue().minusDays(3));
        // With newPastEntryEnabled "false", a day three days back shows a choice dialog first.
        // Choosing the row with that day's formatted date opens the editor for it.
        dates.updateDate(past.getYear(), past.getMonth() - 1, past.getDay());
        idle();
        a.findViewById(R.id.fab_add_entry).performClick();
        idle();
        assertNull(next(a));
        choose(new PreferenceStore(app).getDateFormatter().formatDay(past));
        assertEquals(past, EntryIntents.getDay(next(a)));
    }

    @Test
    public void job7_privacyOptionsWhoseFormFailsToLoadEndTheConsentFlow() {
        EntryPagerActivity a = start();
        ViewGroup ads = a.findViewById(R.id.ad_container);
        // The ad container starts with one child view, the banner.
        View banner = ads.getChildAt(0);
        assertNotNull(banner);
        // the stand-in has no form: loading fails, and the flow ends as after a dismissed form
        shadowOf(a).clickMenuItem(R.id.menu_trash);
        idle();
        assertEquals(1, ads.getChildCount());
        assertNotSame(banner, ads.getChildAt(0));
    }

    @Test
    public void job7_menuOpensEachScreen_andTheirResultsAreHandled() {
        Day older = new Day(2020, 1, 1);
        Day newer = new Day(2020, 1, 2);
        Entry first = save(older, "older");
        Entry second = save(newer, "newer");
        EntryPagerActivity a = start();
        Menu menu = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu();
        // With default settings, the locale and help items show, while the gratitude and
        // menu_trash items are hidden.
        assertTrue(menu.findItem(R.id.menu_locale_settings).isVisible());
        assertFalse(menu.findItem(R.id.menu_gratitude).isVisible());
        assertTrue(menu.findItem(R.id.action_help).isVisible());
        assertFalse(menu.findItem(R.id.menu_trash).isVisible());

        // Each pair maps a menu item id to the activity it must start. The intents are kept in
        // order so results can be sent back later: index 0 is search, 1 timeline and 7 settings.
        Object[][] screens = {
                {R.id.menu_search, EntrySearchActivity.class}, {R.id.menu_timeline, TimelineActivity.class},
                {R.id.menu_entries_export, ExporterActivity.class}, {R.id.menu_entries_import, ImporterLauncherActivity.class},
                {R.id.menu_export_html, HtmlExportActivity.class}, {R.id.menu_bulk_html_export, BulkHtmlExportActivity.class},
                {R.id.menu_show_lock, LockerActivity.class}, {R.id.action_settings, SettingsActivity.class},
        };
        Intent[] started = new Intent[screens.length];
        for (int i = 0; i < screens.length; i++) {
            shadowOf(a).clickMenuItem((Integer) screens[i][0]);
            started[i] = next(a);
            assertEquals(((Class<?>) screens[i][1]).getName(), target(started[i]));
            // Idling after each click lets the double-tap guard open before the next item is
            // clicked.
            idle();
        }
        shadowOf(a).clickMenuItem(R.id.action_help);
        idle();
        assertNotNull(shown(a, HelpDialog.class));
        shadowOf(a).clickMenuItem(R.id.menu_locale_settings);
        Intent language = next(a);
        assertEquals(Settings.ACTION_APP_LOCALE_SETTINGS, language.getAction());
        // The locale item opens the system's per-app language settings for this package, named by
        // a package URI.
        assertEquals("package:" + app.getPackageName(), language.getDataString());

        prefs.edit().putBoolean("gratitudeMessageShouldBeVisible", true).commit();
        // The gratitude item shows only once its preference is true and the menu has been rebuilt.
        a.invalidateOptionsMenu();
        idle();
        assertTrue(menu.findItem(R.id.menu_gratitude).isVisible());
        shadowOf(a).clickMenuItem(R.id.menu_gratitude);
        assertEquals(GratitudeMessageActivity.class.getName(), target(next(a)));

        // a search result and a timeline result of 1 jump to the entry's day
        shadowOf(a).receiveResult(started[0], Activity.RESULT_OK, DayChangeIntents.createDayIntent(older, first.getId()));
        idle();
        assertEquals(older, shownDay(a));
        shadowOf(a).receiveResult(started[1], 1, DayChangeIntents.createDayIntent(newer, second.getId()));
        idle();
        assertEquals(newer, shownDay(a));

        // back from settings with another theme the app restarts
        prefs.edit().putString("appTheme", "indigo").commit();
        // Settings returns cancelled with no data, but the stored theme now differs from the one
        // in use. The screen starts itself again with FLAG_ACTIVITY_CLEAR_TASK set.
        shadowOf(a).receiveResult(started[7], Activity.RESULT_CANCELED, null);
        idle();
        Intent restart = next(a);
        assertEquals(EntryPagerActivity.class.getName(), target(restart));
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void job8_lockedAppOpensTheUnlockerFirst() {
        // With a passcode set, creating the screen starts the unlocker and finishes at once.
        new PreferenceStore(app).setLockPasscode("1234");
        // an activity that finishes in onCreate is not started or resumed by the system
        EntryPagerActivity a = Robolectric.buildActivity(EntryPagerActivity.class).create().get();
        Intent unlock = next(a);
        assertEquals(UnlockerActivity.class.getName(), target(unlock));
        assertTrue(a.isFinishing());

        UnlockerActivity unlocker = Robolectric.buildActivity(UnlockerActivity.class, unlock).setup().get();
        ((CheckBox) unlocker.findViewById(R.id.stay_unlocked_checkbox)).setChecked(false);
        ((EditText) unlocker.findViewById(R.id.password_edit)).setText("1234");
        unlocker.findViewById(R.id.unlock_button).performClick();
        idle();
        Intent relaunch = shadowOf(unlocker).getNextStartedActivity();
        assertEquals(EntryPagerActivity.class.getName(), target(relaunch));
        EntryPagerActivity main = Robolectric.buildActivity(EntryPagerActivity.class, relaunch).setup().get();
        idle();
        // The relaunched pager neither finishes nor starts another activity, so it does not
        // redirect to the unlocker twice.
        assertFalse(main.isFinishing());
        assertNull(next(main));
    }

    @Test
    public void job9_anUnfinishedDraftReopensTheEditor() {
        Day day = new Day(2020, 1, 1);
        Intent newEntry = EntryEditorActivity.createNewEntryIntent(app, day, null);
        ActivityController<EntryEditorActivity> editor = Robolectric.buildActivity(EntryEditorActivity.class, newEntry).setup();
        ((EditText) editor.get().findViewById(R.id.entryTextView)).setText("half a thought");
        editor.pause();
        awaitDraft(true);

        // the app is started again while the draft is there
        EntryPagerActivity a = start();
        // Starting the app while the draft exists reopens the editor for the draft's day, with a
        // recovery token. The reopened editor shows the typed text.
        Intent reopen = next(a);
        assertEquals(EntryEditorActivity.class.getName(), target(reopen));
        assertEquals(day, EntryIntents.getDay(reopen));
        assertTrue(EntryIntents.hasRecoverySnapshotToken(reopen));
        EntryEditorActivity reopened = Robolectric.buildActivity(EntryEditorActivity.class, reopen).setup().get();
        assertEquals("half a thought", ((EditText) reopened.findViewById(R.id.entryTextView)).getText().toString());

        // The draft is cleared and the test waits for the writer, so no draft is left behind.
        new PreferenceStore(app).getSnapshotStore().clear(null);
        awaitDraft(false);
    }

    @Test
    public void startReopensTheLastShownDayOnlyWhenTheSettingAsks() {
        save(new Day(2020, 1, 1), "first");
        save(new Day(2020, 1, 3), "last");
        new PreferenceStore(app).setLastOpenedDay(new Day(2020, 1, 1));
        // By default start shows the latest stored day, even though a last opened day is stored.
        assertEquals(new Day(2020, 1, 3), shownDay(start()));

        prefs.edit().putBoolean("reopeningLastOpenedDayPage", true).commit();
        new PreferenceStore(app).setLastOpenedDay(new Day(2020, 1, 1));
        // Once reopeningLastOpenedDayPage is true, the stored last opened day is shown instead.
        assertEquals(new Day(2020, 1, 1), shownDay(start()));

        // a last day without entries is shown in the date picker
        new PreferenceStore(app).setLastOpenedDay(new Day(2020, 1, 2));
        // The last opened day here has no entries, so it is shown in the date-picker tab rather
        // than a day tab.
        EntryPagerActivity a = start();
        assertTrue(current(a) instanceof DatePickerFragment);
        assertEquals(new Day(2020, 1, 2), shownDay(a));
    }
}
