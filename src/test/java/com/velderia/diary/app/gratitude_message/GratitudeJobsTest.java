package com.velderia.diary.app.gratitude_message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;

import com.velderia.diary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.diary.Day;
import app.diary.EntryDao;
import app.diary.Entry;
import app.diary.PreferenceStore;
import sync.SyncState;

@RunWith(RobolectricTestRunner.class)
public class GratitudeJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private SyncState state() {
        return new PreferenceStore(app).getSyncHelper();
    }

    @Test
    public void gratitude_offeredAfterEnoughEntriesAndOnlyUntilShown() {
        EntryDao dao = new PreferenceStore(app).getDataRepository();
        for (int i = 1; i <= 9; i++) {
            dao.replaceEntry(new Day(2024, 1, i), null, Entry.EMPTY.withText("entry " + i));
            state().refresh();
        }
        assertFalse(state().isSyncAvailable());
        dao.replaceEntry(new Day(2024, 1, 10), null, Entry.EMPTY.withText("entry 10"));
        state().refresh();
        assertTrue(state().isSyncAvailable());

        GratitudeMessageActivity activity = Robolectric
                .buildActivity(GratitudeMessageActivity.class, GratitudeMessageActivity.createIntent(app)).setup().get();
        assertEquals(activity.getString(R.string.gratitude_message),
                ((TextView) activity.findViewById(R.id.gratitude_text)).getText().toString());
        assertFalse(state().isSyncAvailable());

        // once shown, more entries do not offer it again
        dao.replaceEntry(new Day(2024, 1, 11), null, Entry.EMPTY.withText("entry 11"));
        state().refresh();
        assertFalse(state().isSyncAvailable());
    }
}
