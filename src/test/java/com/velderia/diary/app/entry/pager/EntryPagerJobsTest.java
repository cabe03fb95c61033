package com.velderia.diary.app.entry.pager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.velderia.diary.R;
import com.velderia.diary.app.entry.editor.EntryEditorActivity;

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
import org.robolectric.shadows.ShadowDialog;

import app.diary.Day;
import app.diary.Entry;
import app.diary.EntryDao;
import app.diary.PreferenceStore;
import app.entry.DayChangeIntents;
import app.entry.EntryIntents;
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
        prefs = app.getSharedPreferences("pref", 0);
        dao = new PreferenceStore(app).getDataRepository();
    }

    private Entry save(Day day, String text) {
        return dao.replaceEntry(day, day, Entry.EMPTY.withText(text));
    }

    private static void idle() {
        // a second passes: posted and delayed work runs, the double-tap guard opens again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private EntryPagerActivity start() {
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
            titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        return titles;
    }

    private static Fragment current(Activity a) {
        return (Fragment) PagerUtils.currentFragment(pager(a));
    }

    private String weekday(Day day) {
        return new PreferenceStore(app).getDateFormatter().formatDayWithWeekday(day);
    }

    private String title(Day day) {
        return new PreferenceStore(app).getDateFormatter().formatDay(day);
    }

    private static Intent next(Activity a) {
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
        int position = -1;
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (label.equals(String.valueOf(rows.getAdapter().getItem(i)))) {
                position = i;
            }
        }
        assertTrue("no row " + label, position >= 0);
        rows.performItemClick(null, position, rows.getAdapter().getItemId(position));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void job1_startShowsTodaysPickerOnAFreshInstallAndOneTabPerStoredDay() {
        EntryPagerActivity fresh = start();
        assertEquals(Arrays.asList(app.getString(R.string.title_goto_day)), titles(fresh));
        assertEquals(Day.today(), ((DatePickerFragment) current(fresh)).getDay());
        assertEquals(title(Day.today()), String.valueOf(fresh.getTitle()));

        // 35 stored days: the 30 up to the selected day, the day before them, and the picker
        for (int i = 0; i < 35; i++) {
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
        prefs.edit().putString("newPastEntryEnabled", "false").commit();
        EntryPagerActivity a = start();
        a.findViewById(R.id.fab_add_entry).performClick();
        assertEquals(Day.today(), EntryIntents.getDay(next(a)));

        idle();
        prefs.edit().putString("newPastEntryEnabled", "keep").commit();
        a.findViewById(R.id.fab_add_entry).performClick();
        assertEquals(past, EntryIntents.getDay(next(a)));

        idle();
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
}
