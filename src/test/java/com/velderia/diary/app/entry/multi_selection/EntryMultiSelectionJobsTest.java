/*
 * Robolectric tests for the screen that selects several of one day's entries at once. Setup stores
 * three entries on one day, and each test opens the screen for that day. Tests then tap rows or
 * toolbar items and check the toolbar subtitle count, the stored entries, the activity result and
 * the shared intent. The helpers lay out the list at a fixed size so its rows exist. They also
 * idle the main looper after every click, so posted work has run before any assertion reads the
 * screen or the store.
 */
package com.velderia.diary.app.entry.multi_selection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.velderia.diary.R;
import com.velderia.diary.app.entry.editor.EntryEditorActivityDetached;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import app.diary.Day;
import app.diary.Entry;
import app.diary.EntryDao;
import app.diary.EntryData;
import app.diary.EntryOrder;
import app.diary.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class EntryMultiSelectionJobsTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Every entry of these tests is stored on this one day, and the activity is opened for it.
     */
    private final Day day = new Day(2020, 6, 1);
    private EntryDao dao;

    @Before
    public void addEntries() {
        // Robolectric gives each test a fresh application, so after this loop the day holds
        // exactly these three entries, created in the order alpha, beta, gamma; the row positions
        // 0 to 2 used below follow that order.
        dao = new PreferenceStore(app).getDataRepository();
        for (String text : new String[] {"alpha", "beta", "gamma"}) {
            dao.replaceEntry(day, day, Entry.EMPTY.withText(text));
        }
    }

    /**
     * setup() drives the activity through create, start and resume, so its list and toolbar exist
     * when this returns.
     */
    private ActivityController<EntryMultiSelectionActivity> start() {
        return Robolectric.buildActivity(EntryMultiSelectionActivity.class,
                EntryMultiSelectionActivity.createIntent(app, day)).setup();
    }

    private static View row(Activity activity, int position) {
        RecyclerView list = activity.findViewById(android.R.id.list);
        // A RecyclerView binds no rows until it is measured and laid out; without this,
        // findViewHolderForAdapterPosition returns null and the itemView access throws. At 480 by
        // 800 pixels all three rows fit, so each position has a holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void tap(Activity activity, int position) {
        // The click goes to the row's itemContainer, the view the selection listener sits on, and
        // the looper is idled so the selection change and subtitle update have run.
        row(activity, position).findViewById(R.id.itemContainer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void press(Activity activity, int itemId) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Asserting visibility first makes a hidden menu item fail the test instead of its action
        // running anyway.
        assertTrue(toolbar.getMenu().findItem(itemId).isVisible());
        toolbar.getMenu().performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String subtitle(Activity activity) {
        // String.valueOf turns a missing subtitle into the text "null", so the comparison fails
        // instead of throwing.
        return String.valueOf(((Toolbar) activity.findViewById(R.id.toolbar)).getSubtitle());
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<EntryData> stored() {
        // Ordered by creation time, so index 0 is the earliest remaining entry.
        return dao.listEntryDataForDay(day, EntryOrder.ORDER_BY_WHEN_CREATED);
    }

    @Test
    public void tapsToggleTheSelectionWhichIsCountedAndSurvivesRecreation() {
        ActivityController<EntryMultiSelectionActivity> controller = start();
        Activity activity = controller.get();
        assertEquals(3, ((RecyclerView) activity.findViewById(android.R.id.list)).getAdapter().getItemCount());

        // One tap selects and a second tap on the same row deselects: the count goes 1 then 0.
        // Select all gives 3, and deselect returns to 0.
        tap(activity, 0);
        assertEquals("1 selected", subtitle(activity));
        tap(activity, 0);
        assertEquals("0 selected", subtitle(activity));
        press(activity, R.id.selectAllMenuItem);
        assertEquals("3 selected", subtitle(activity));
        press(activity, R.id.deselectMenuItem);
        assertEquals("0 selected", subtitle(activity));

        tap(activity, 1);
        // Only row 1 is selected before recreate, so the restored screen must count 1 and check
        // row 1's box but not row 0's.
        controller.recreate();
        activity = controller.get();
        // The recreated activity restores its selection through posted work, so the looper is
        // idled before reading the subtitle.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1 selected", subtitle(activity));
        assertTrue(((CompoundButton) row(activity, 1).findViewById(R.id.selectionCheckBox)).isChecked());
        assertFalse(((CompoundButton) row(activity, 0).findViewById(R.id.selectionCheckBox)).isChecked());
    }

    @Test
    public void deletingTheSelectedEntriesRemovesThemAndThenTheEmptiedDay() {
        Activity activity = start().get();
        // Selecting rows 0 and 2 (alpha and gamma) and deleting leaves only beta. The screen stays
        // open and reports RESULT_OK with the day in its result intent.
        tap(activity, 0);
        tap(activity, 2);
        press(activity, R.id.deleteMenuItem);
        confirm();

        assertEquals(1, stored().size());
        assertEquals("beta", stored().get(0).getText());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(day, EntryMultiSelectionActivity.getDayFromIntent(shadowOf(activity).getResultIntent()));

        // Beta is now row 0. Deleting it empties the day, which drops it from the list of stored
        // days and shows the empty view.
        tap(activity, 0);
        press(activity, R.id.deleteMenuItem);
        confirm();
        assertTrue(stored().isEmpty());
        assertFalse(dao.listAllDays().contains(day));
        assertEquals(View.VISIBLE, activity.findViewById(android.R.id.empty).getVisibility());
    }

    @Test
    public void exportSharesTheSelectedTextsWithoutTheOwnEditor() {
        Activity activity = start().get();
        // Rows 0 and 2 are selected, so the shared text must hold alpha and gamma in list order
        // and leave out beta.
        tap(activity, 0);
        tap(activity, 2);
        press(activity, R.id.exportMenuItem);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("alpha") && text.contains("gamma") && !text.contains("beta"));
        assertTrue(text.indexOf("alpha") < text.indexOf("gamma"));
        // The chooser gets the app's own detached editor as an excluded component, so the user
        // cannot share the text back into it.
        List<?> excluded = Arrays.asList(chooser.getParcelableArrayExtra(Intent.EXTRA_EXCLUDE_COMPONENTS));
        assertTrue(excluded.contains(new ComponentName(app, EntryEditorActivityDetached.class)));
    }
}
