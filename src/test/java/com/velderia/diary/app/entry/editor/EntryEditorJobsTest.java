/*
 * Starts EntryEditorActivity and its detached variant with the intents their callers build, edits
 * the text field and menu items as a user would, and checks both what the entry repository holds
 * afterwards and the result the activity returns. Each test gets a repository from PreferenceStore
 * on the Robolectric application, and after each one the draft store's static instance is cleared
 * so autosave state cannot pass between tests. Dialogs are reached as the latest one shown, and
 * the main looper is idled after each click so posted work and fragment transactions finish before
 * the next assertion.
 */
package com.velderia.diary.app.entry.editor;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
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
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;

import com.velderia.diary.R;
import com.velderia.diary.app.ApplicationWithGlobalResources;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;
import java.util.function.BooleanSupplier;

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
import app.diary.EntryOrder;
import app.diary.PreferenceStore;
import app.entry.DayChangeIntents;
import app.recovery.FileSnapshotStore;
import app.recovery.SnapshotStore;
import app.time.util.ZoneDefaults;

/** The editor jobs of issue 3, each started with the Intent its caller builds. */
@RunWith(RobolectricTestRunner.class)
public class EntryEditorJobsTest {
    /**
     * Entries are saved on this day, and millis builds times on the same date.
     */
    private static final Day DAY = new Day(2024, 3, 10);

    private Context ctx;
    private EntryDao dao;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        dao = new PreferenceStore(ctx).getDataRepository();
    }

    /** The draft store is a process singleton; the next test's application gets a fresh one. */
    @After
    public void tearDown() throws Exception {
        // The reflected name must match the field FileSnapshotStore declares, or getDeclaredField
        // throws and every test fails in tearDown.
        Field instance = FileSnapshotStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup runs create, start and resume, so the returned activity has its views and options
        // menu ready.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private EntryEditorActivity edit(Entry entry) {
        return start(EntryEditorActivity.class, EntryEditorActivity.createEditEntryIntent(ctx, DAY, entry.getId()));
    }

    private Entry save(String text, Long timestamp) {
        // Stores the entry with both its old and its new day set to DAY; a null timestamp stores
        // it with no time.
        return dao.replaceEntry(DAY, DAY, Entry.EMPTY.withText(text).withTimestamp(timestamp));
    }

    private Entry reload(Entry entry) {
        // Reads the repository again instead of reusing the saved object, so assertions see what
        // was written; job 7 expects null once the entry is deleted.
        return dao.loadFullEntry(entry.getId(), true);
    }

    private static EditText text(Activity a) {
        return a.findViewById(R.id.entryTextView);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity a, int itemId) {
        // The click goes through the activity's options-item handling; idling afterwards lets any
        // dialog it shows or finish it posts run.
        shadowOf(a).clickMenuItem(itemId);
        idle();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(int which) {
        dialog().getButton(which).performClick();
        idle();
    }

    /**
     * Searches the view tree depth first for a TextView whose whole text equals the string, so a
     * partial match does not count.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 250 times with 20 ms sleeps, about 5 seconds in all, idling the main looper
        // each round so results posted back from other threads are delivered; fails if the
        // condition is still false at the end.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static long millis(int hour, int minute) {
        // Converts a time on DAY's date in the JVM's default zone to epoch milliseconds, the form
        // the stored timestamps are compared in.
        return LocalDateTime.of(2024, 3, 10, hour, minute).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    @Test
    public void job1_newEntryIsStoredOnItsDayAndUntouchedDoneStoresNothing() {
        // The new-entry intent carries the day and a timestamp of 1000 ms, which must come back
        // unchanged on the stored entry.
        EntryEditorActivity a = start(EntryEditorActivity.class, EntryEditorActivity.createNewEntryIntent(ctx, DAY, 1000L));
        text(a).setText("Hello");
        click(a, R.id.item_done);

        List<Entry> stored = dao.listEntriesForDay(DAY, EntryOrder.ORDER_BY_WHEN_CREATED);
        assertEquals(1, stored.size());
        assertEquals("Hello", stored.get(0).getText());
        assertEquals(Long.valueOf(1000L), stored.get(0).getTimestamp());
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        assertEquals(DAY, DayChangeIntents.getDay(result));
        // The raw "newDay" extra is checked as well as the DayChangeIntents accessors.
        assertEquals(DAY, result.getSerializableExtra("newDay"));
        assertEquals(stored.get(0).getId(), DayChangeIntents.getEntryId(result));

        // A new editor with no timestamp and no typing must finish on done without adding a row,
        // so the count stays 1.
        EntryEditorActivity untouched = start(EntryEditorActivity.class, EntryEditorActivity.createNewEntryIntent(ctx, DAY, null));
        click(untouched, R.id.item_done);
        assertTrue(untouched.isFinishing());
        assertEquals(1, dao.countEntries());
    }

    @Test
    public void job2_editLoadsTheFullTextAndUpdatesTheSameRow() {
        Entry entry = save("old text", null);
        EntryEditorActivity a = edit(entry);
        assertEquals("old text", text(a).getText().toString());
        text(a).setText("new text");
        click(a, R.id.item_done);

        assertEquals("new text", reload(entry).getText());
        // A single row shows the edit replaced the loaded entry instead of adding another.
        assertEquals(1, dao.countEntries());
        assertEquals(entry.getId(), DayChangeIntents.getEntryId(shadowOf(a).getResultIntent()));
    }

    @Test
    public void job3_datePickerStartsOnTheEntrysDayAndMovesIt() {
        Entry entry = save("moving", null);
        EntryEditorActivity a = edit(entry);
        click(a, R.id.item_pick_date);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(2024, picker.getDatePicker().getYear());
        // DatePicker months count from zero, so 2 matches Day's month 3; updateDate then moves the
        // entry to the 12th.
        assertEquals(2, picker.getDatePicker().getMonth());
        assertEquals(10, picker.getDatePicker().getDayOfMonth());
        picker.updateDate(2024, 2, 12);
        picker.getButton(BUTTON_POSITIVE).performClick();
        idle();
        click(a, R.id.item_done);

        Day moved = new Day(2024, 3, 12);
        assertEquals(moved, dao.getDayOf(reload(entry)));
        // Moving the only entry must leave its old day out of the day list.
        assertFalse(dao.listAllDays().contains(DAY));
        assertEquals(moved, DayChangeIntents.getEffectiveDay(shadowOf(a).getResultIntent()));
    }

    @Test
    public void job4_timePickerSetsAndResetClearsTheTime() {
        Entry entry = save("timed", millis(8, 0));
        EntryEditorActivity a = edit(entry);
        click(a, R.id.item_open);
        TimePicker picker = dialog().findViewById(R.id.timePicker);
        // The picker opens at the stored hour, 8; the new time 21:30 must be what millis gives for
        // it.
        assertEquals(8, (int) picker.getCurrentHour());
        picker.setCurrentHour(21);
        picker.setCurrentMinute(30);
        press(BUTTON_POSITIVE);
        click(a, R.id.item_done);
        assertEquals(Long.valueOf(millis(21, 30)), reload(entry).getTimestamp());

        EntryEditorActivity b = edit(entry);
        click(b, R.id.item_open);
        // The neutral button resets the time, so the saved entry has a null timestamp.
        press(BUTTON_NEUTRAL);
        click(b, R.id.item_done);
        assertNull(reload(entry).getTimestamp());
    }

    @Test
    public void job5_starAndUnstarAreSavedOnDone() {
        Entry entry = save("star me", null);
        EntryEditorActivity a = edit(entry);
        // The star toggle takes effect only when done saves; a second session toggles it back off.
        click(a, R.id.item_toggle_starred);
        click(a, R.id.item_done);
        assertTrue(reload(entry).isMarked());

        EntryEditorActivity b = edit(entry);
        click(b, R.id.item_toggle_starred);
        click(b, R.id.item_done);
        assertFalse(reload(entry).isMarked());
    }

    @Test
    public void job6_showsTheWholeOrTheSelectedText() {
        EntryEditorActivity a = start(EntryEditorActivity.class, EntryEditorActivity.createNewEntryIntent(ctx, DAY, null));
        text(a).setText("first line\r\nsecond");
        // The field holds a CRLF line break, but the dialog must show it as a single newline.
        click(a, R.id.item_text);
        assertTrue(shows(dialog().getWindow().getDecorView(), "first line\nsecond"));

        // With characters 0 to 5 selected, the link shows only the selected "first".
        text(a).setSelection(0, 5);
        a.findViewById(R.id.changeTextLink).performClick();
        idle();
        assertTrue(shows(dialog().getWindow().getDecorView(), "first"));
    }

    @Test
    public void job7_deleteAsksAndConfirmDeletesTheStoredEntry() {
        Entry entry = save("to delete", null);
        EntryEditorActivity a = edit(entry);
        click(a, R.id.item_discard);
        // Declining keeps the editor open and the stored text unchanged; confirming deletes the
        // entry, leaves no days and finishes with RESULT_OK.
        press(BUTTON_NEGATIVE);
        assertFalse(a.isFinishing());
        assertEquals("to delete", reload(entry).getText());

        click(a, R.id.item_discard);
        press(BUTTON_POSITIVE);
        assertNull(reload(entry));
        assertTrue(dao.listAllDays().isEmpty());
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void job8_backLeavesAsksBeforeDiscardingOrSavesPerPreference() {
        Entry entry = save("kept", null);
        EntryEditorActivity unchanged = edit(entry);
        // An editor with no changes finishes on back at once, without a prompt.
        unchanged.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(unchanged.isFinishing());

        EntryEditorActivity changed = edit(entry);
        text(changed).setText("thrown away");
        changed.getOnBackPressedDispatcher().onBackPressed();
        idle();
        // A changed editor stays open until the discard prompt is confirmed; confirming returns
        // RESULT_CANCELED and keeps the stored text.
        assertFalse(changed.isFinishing());
        press(BUTTON_POSITIVE);
        assertTrue(changed.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(changed).getResultCode());
        assertEquals("kept", reload(entry).getText());

        // With the back behaviour set to "save", the up button saves the change instead of asking.
        new PreferenceStore(ctx).getPreferences().edit().putString("editorBackButtonBehavior", "save").commit();
        EntryEditorActivity saving = edit(entry);
        text(saving).setText("saved by up");
        click(saving, android.R.id.home);
        assertTrue(saving.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(saving).getResultCode());
        assertEquals("saved by up", reload(entry).getText());
    }

    @Test
    public void job9_typingAutosavesADraftThatReopensAndIsClearedOnSaveAndDiscard() throws Exception {
        EntryEditorActivity a = start(EntryEditorActivity.class, EntryEditorActivity.createNewEntryIntent(ctx, DAY, null));
        text(a).setText("unsaved");
        text(a).append(" draft");
        // Advancing the main looper's clock by four seconds lets the autosave delay pass; await
        // then waits until the snapshot holds the whole typed text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        SnapshotStore store = new PreferenceStore(ctx).getSnapshotStore();
        await(() -> store.loadSnapshot() != null && "unsaved draft".equals(store.loadSnapshot().entryText));

        // The draft header alone rebuilds the editor intent; saving the reopened draft must store
        // its text and then clear the header.
        EntryEditorActivity reopened = start(EntryEditorActivity.class, EntryEditorActivity.createIntentFromDraft(ctx, store.loadHeader()));
        assertEquals("unsaved draft", text(reopened).getText().toString());
        click(reopened, R.id.item_done);
        assertEquals("unsaved draft", dao.listEntriesForDay(DAY, EntryOrder.ORDER_BY_WHEN_CREATED).get(0).getText());
        await(() -> store.loadHeader() == null);

        // The first editor is still open, so more typing writes a new draft, and discarding
        // through back and the positive button must clear it again.
        text(a).append(" again");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        await(() -> store.loadHeader() != null);
        a.getOnBackPressedDispatcher().onBackPressed();
        idle();
        press(BUTTON_POSITIVE);
        await(() -> store.loadHeader() == null);
    }

    @Test
    public void job10_sharedTextOpensTheDetachedEditorForToday() {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, "Subject").putExtra(Intent.EXTRA_TEXT, "Shared text");
        boolean target = false;
        // Scans the activities that resolve a plain-text ACTION_SEND to check the manifest offers
        // the detached editor as a share target.
        for (ResolveInfo info : ctx.getPackageManager().queryIntentActivities(send, 0)) {
            target |= EntryEditorActivityDetached.class.getName().equals(info.activityInfo.name);
        }
        assertTrue(target);

        EntryEditorActivityDetached a = start(EntryEditorActivityDetached.class, send);
        // The subject and the shared text are each followed by a blank line in the editor's
        // starting text.
        assertEquals("Subject\n\nShared text\n\n", text(a).getText().toString());
        click(a, R.id.item_done);
        // The send intent names no day, so the entry must land on today in the app's default zone.
        Day today = Day.todayIn(ZoneDefaults.defaultZone());
        assertEquals("Subject\n\nShared text\n\n", dao.listEntriesForDay(today, EntryOrder.ORDER_BY_WHEN_CREATED).get(0).getText());
        // Saving from the detached editor leaves the application marked as detached.
        assertTrue(((ApplicationWithGlobalResources) ctx).isDetached());

        EntryEditorActivityDetached discarded = start(EntryEditorActivityDetached.class, send);
        // Back on a detached editor with only the shared text finishes at once and stores nothing,
        // so the count stays 1.
        discarded.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(discarded.isFinishing());
        assertEquals(1, dao.countEntries());
    }
}
