/*
 * Checks when the gratitude message is offered: after nine entries it stays hidden, the tenth
 * makes it visible, the main screen's toolbar then shows a menu item that starts
 * GratitudeMessageActivity, and showing that screen hides the offer for good. State is read
 * through a new PreferenceStore each time and refresh is called after every added entry, so each
 * check sees the state for the current number of entries.
 */
package com.velderia.diary.app.gratitude_message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.velderia.diary.R;
import com.velderia.diary.app.entry.pager.EntryPagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.diary.Day;
import app.diary.EntryDao;
import app.diary.Entry;
import app.diary.PreferenceStore;
import preferences.GratitudeMessageState;

@RunWith(RobolectricTestRunner.class)
public class GratitudeJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A new state object per call, so each check reads what is stored at that moment.
     */
    private GratitudeMessageState state() {
        return new PreferenceStore(app).getGratitudeMessageState();
    }

    private EntryPagerActivity startMain() {
        EntryPagerActivity main = Robolectric.buildActivity(EntryPagerActivity.class,
                new Intent(app, EntryPagerActivity.class)).setup().get();
        // Idling runs work the activity posted during setup before its views are read.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void gratitude_offeredAfterEnoughEntriesAndOnlyUntilShown() {
        EntryDao dao = new PreferenceStore(app).getDataRepository();
        for (int i = 1; i <= 9; i++) {
            // Each entry goes to its own day, and refresh after each keeps the state in step with
            // the entry count.
            dao.replaceEntry(new Day(2024, 1, i), null, Entry.EMPTY.withText("entry " + i));
            state().refresh();
        }
        assertFalse(state().isMessageVisible());
        dao.replaceEntry(new Day(2024, 1, 10), null, Entry.EMPTY.withText("entry 10"));
        state().refresh();
        assertTrue(state().isMessageVisible());

        // the main menu offers it and opens it with the screen's own intent
        EntryPagerActivity main = startMain();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.menu_gratitude).isVisible());
        // The click goes through the menu, and the started intent is compared by component with
        // the screen's own factory intent.
        toolbar.getMenu().performIdentifierAction(R.id.menu_gratitude, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(GratitudeMessageActivity.createIntent(app).getComponent(), intent.getComponent());

        GratitudeMessageActivity activity = Robolectric.buildActivity(GratitudeMessageActivity.class, intent).setup().get();
        assertEquals(activity.getString(R.string.gratitude_message),
                ((TextView) activity.findViewById(R.id.gratitude_text)).getText().toString());
        // Opening the message screen marks the message as shown.
        assertFalse(state().isMessageVisible());
        // A freshly started main screen builds its menu from the new state, so the item is hidden.
        toolbar = startMain().findViewById(R.id.toolbar);
        assertFalse(toolbar.getMenu().findItem(R.id.menu_gratitude).isVisible());

        // once shown, more entries do not offer it again
        dao.replaceEntry(new Day(2024, 1, 11), null, Entry.EMPTY.withText("entry 11"));
        // refresh does not offer the message again once shown, even with more entries.
        state().refresh();
        assertFalse(state().isMessageVisible());
    }
}
