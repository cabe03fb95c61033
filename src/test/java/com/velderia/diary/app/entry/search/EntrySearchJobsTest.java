/*
 * Robolectric tests for the entry search screen, which searches entries in the background and
 * shows a progress bar while loading. Each test stores entries through PreferenceStore, starts the
 * screen in touch mode, then submits queries through the SearchView or delivers a search Intent,
 * and waits in awaitLoad until the progress bar is gone. The tests cover paging with a load-more
 * row, the empty view, returning the chosen entry's day and id as the result, and keeping and
 * clearing query history as read back through the suggestions provider.
 */
package com.velderia.diary.app.entry.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.velderia.diary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.diary.Day;
import app.diary.Entry;
import app.diary.EntryDao;
import app.diary.PreferenceStore;
import app.entry.DayChangeIntents;

@RunWith(RobolectricTestRunner.class)
public class EntrySearchJobsTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Stores a new entry with the given text on the day, opening a new PreferenceStore for each
     * call.
     */
    private Entry add(Day day, String text) {
        EntryDao dao = new PreferenceStore(app).getDataRepository();
        return dao.replaceEntry(day, day, Entry.EMPTY.withText(text));
    }

    private ActivityController<EntrySearchActivity> start() {
        // A finger user: rows take no focus (focus on the query field resets the search).
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        return Robolectric.buildActivity(EntrySearchActivity.class, EntrySearchActivity.createIntent(app)).setup();
    }

    /** Runs the main looper until the background search has delivered its result. */
    private static void awaitLoad(Activity activity) throws InterruptedException {
        View progress = activity.findViewById(R.id.progress_bar);
        // Sleeps 10 ms and idles the main looper at least once, then keeps going while the
        // progress bar shows, for at most 500 rounds (about 5 s); a load that never ends fails the
        // GONE check below.
        for (int i = 0; i < 500 && (i == 0 || progress.getVisibility() == View.VISIBLE); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.GONE, progress.getVisibility());
    }

    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // Scrolls to the row and lays the list out at 480 by 800 so its view holder exists;
        // without the layout pass the lookup returns null.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position);
    }

    private static void search(Activity activity, String query) throws InterruptedException {
        ((SearchView) activity.findViewById(R.id.search_view)).setQuery(query, true);
        // Passing true to setQuery submits the query, so the helper then waits for that search to
        // finish.
        awaitLoad(activity);
    }

    private List<String> storedQueries() {
        List<String> queries = new ArrayList<>();
        Uri uri = Uri.parse("content://com.velderia.diary.app.entry.search.SuggestionsProvider/"
                + SearchManager.SUGGEST_URI_PATH_QUERY);
        // Collects the query column of every row the suggestions provider returns for this
        // selection; try-with-resources closes the cursor.
        try (Cursor c = app.getContentResolver().query(uri, null, " ?", new String[] {""}, null)) {
            int column = c.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_QUERY);
            while (c.moveToNext()) {
                queries.add(c.getString(column));
            }
        }
        return queries;
    }

    @Test
    public void searchShowsNewestDayFirstPagedAndReturnsTheConfirmedEntry() throws Exception {
        // 31 matching entries, one per day of January, plus one that must not match, so the first
        // result page is full and one matching entry is left over.
        for (int d = 1; d <= 31; d++) {
            add(new Day(2020, 1, d), "apple " + d);
        }
        add(new Day(2020, 2, 1), "banana");
        EntrySearchActivity activity = start().get();
        RecyclerView list = activity.findViewById(android.R.id.list);

        search(activity, "apple");
        // 30 entries and the load-more row, which appends the rest.
        assertEquals(31, list.getAdapter().getItemCount());
        assertEquals(R.layout.recycler_load_more, list.getAdapter().getItemViewType(30));
        // Clicking the load-more button fetches the remaining entry: the count stays 31 because
        // the load-more row is replaced by the 31st entry.
        row(list, 30).itemView.findViewById(android.R.id.button1).performClick();
        awaitLoad(activity);
        assertEquals(31, list.getAdapter().getItemCount());
        assertEquals(R.layout.recycler_entry_search_item, list.getAdapter().getItemViewType(30));

        // A query with no matches shows the empty view.
        search(activity, "cherry");
        assertEquals(View.VISIBLE, activity.findViewById(android.R.id.empty).getVisibility());

        search(activity, "apple");
        // Tapping the first result opens a confirmation dialog; accepting it finishes the screen
        // with a result.
        row(list, 0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // Results run newest day first, so row 0 belongs to the last January day; its id must be
        // the first entry listed for that day in the stored order.
        Day newest = new Day(2020, 1, 31);
        assertEquals(newest, DayChangeIntents.getDay(result));
        Long expectedId = new PreferenceStore(app).getDataRepository().listEntryDataForDay(newest,
                new PreferenceStore(app).getOrder()).get(0).getId();
        assertEquals(expectedId, DayChangeIntents.getEntryId(result));
    }

    @Test
    public void keepHistoryToggleStoresQueriesAndClearRemovesThem() throws Exception {
        add(new Day(2021, 5, 5), "pear and plum");
        EntrySearchActivity activity = start().get();
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);

        // The first toggle turns keeping history off, so the plum query run next must not be
        // stored.
        toolbar.getMenu().performIdentifierAction(R.id.action_save_history, 0);
        assertFalse(new PreferenceStore(app).isKeepSearchHistories());
        assertFalse(toolbar.getMenu().findItem(R.id.action_save_history).isChecked());
        search(activity, "plum");

        toolbar.getMenu().performIdentifierAction(R.id.action_save_history, 0);
        assertTrue(new PreferenceStore(app).isKeepSearchHistories());
        search(activity, "pear");
        // Polls up to 200 times at 10 ms until the pear query appears, then waits 50 ms more
        // before the final read.
        for (int i = 0; i < 200 && !storedQueries().contains("pear"); i++) {
            Thread.sleep(10);
        }
        Thread.sleep(50);
        List<String> stored = storedQueries();
        assertTrue(stored.contains("pear"));
        assertFalse(stored.contains("plum"));

        // The clear item must be visible while history exists; after the clear dialog is
        // confirmed, the provider returns no queries and the item is hidden.
        toolbar.showOverflowMenu();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(toolbar.getMenu().findItem(R.id.action_clear_history).isVisible());
        toolbar.hideOverflowMenu();
        toolbar.getMenu().performIdentifierAction(R.id.action_clear_history, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(storedQueries().isEmpty());
        assertFalse(toolbar.getMenu().findItem(R.id.action_clear_history).isVisible());
    }

    @Test
    public void searchIntentDeliveredToTheOpenScreenRunsItsQuery() throws Exception {
        add(new Day(2022, 3, 3), "quince jam");
        add(new Day(2022, 3, 4), "something else");
        ActivityController<EntrySearchActivity> controller = start();

        // Delivers ACTION_SEARCH to the already running activity, which must run its query without
        // being restarted.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "quince"));
        awaitLoad(controller.get());

        RecyclerView list = controller.get().findViewById(android.R.id.list);
        // Only the quince entry matches, so the list holds a single entry row and no load-more
        // row.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.getVisibility());
    }
}
