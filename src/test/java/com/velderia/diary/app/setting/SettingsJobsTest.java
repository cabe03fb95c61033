/*
 * Drives the framework preference screen in SettingsActivity and checks that each change is read
 * back through PreferenceStore, the theme helpers or the started About screen. open() starts the
 * activity and fetches its PreferenceFragment from the settings container. tap() finds a
 * preference's row in the fragment's list by identity and clicks it, and choose() also picks a
 * value in the list dialog that opens. The activity and fragment fields are set only by open() and
 * are used by the helpers and the dark-theme reader, so each test calls open() first.
 * assertDistinct steps a list preference through every offered value and requires its reader to
 * give a new result each time.
 */
package com.velderia.diary.app.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.util.TypedValue;
import android.widget.TextView;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatDelegate;

import com.velderia.diary.R;
import com.velderia.diary.app.about.AboutActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import app.diary.EntryOrder;
import app.diary.PreferenceStore;
import app.theme.DarkModeHelper;
import app.theme.LineSpacingHelper;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private SettingsActivity activity;
    private PreferenceFragment fragment;

    @After
    public void restoreNightMode() {
        // the dark-theme check sets a process-wide default; later tests start from the initial one
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_UNSPECIFIED);
    }

    private void open() {
        // setup() and the idle that follows let the fragment attach before it is looked up.
        activity = Robolectric.buildActivity(SettingsActivity.class, SettingsActivity.createIntent(app)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.settings_container);
    }

    /** Taps the preference's row in the settings list, as a user does. */
    private void tap(String key) {
        // Clicks go by position, so the preference's row is found by comparing each adapter item
        // to the preference object.
        ListView list = fragment.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        Preference preference = fragment.findPreference(key);
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == preference) {
                list.performItemClick(null, i, adapter.getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // A key with no row in the list, hidden or absent, fails the test.
        throw new AssertionError("no row for " + key);
    }

    /** Taps the list preference and picks the entry with the value. */
    private void choose(String key, String value) {
        tap(key);
        ListPreference preference = (ListPreference) fragment.findPreference(key);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The index comes from the value, so the pick does not depend on the order or wording of
        // the entries.
        shadowOf(dialog).clickOnItem(preference.findIndexOfValue(value));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settings_changesAreReadBackByPreferenceStore() {
        open();
        PreferenceStore store = new PreferenceStore(app);

        // "t3_desc" must map to descending timestamp order.
        choose("entryOrdering", "t3_desc");
        assertEquals(EntryOrder.ORDER_BY_TIMESTAMP_DESC, store.getOrder());
        choose("emptyDayPagePolicy", "retained");
        assertTrue(store.isEmptyDayPageRetained());
        choose("newPastEntryEnabled", "false");
        assertEquals("false", store.getNewPastEntryEnabled());

        // Two-state preferences toggle on tap: timeline goes from off to on, and recovery backup
        // from on to off.
        assertFalse(store.isTimelinePreferred());
        tap("timelinePreferred");
        assertTrue(store.isTimelinePreferred());
        assertTrue(store.isRecoveryBackupEnabled());
        tap("recoveryBackupEnabled");
        assertFalse(store.isRecoveryBackupEnabled());
    }

    @Test
    public void settings_aboutEntryOpensAboutWithItsRows() {
        open();
        tap("about");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName(app, AboutActivity.class), started.getComponent());

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, started).setup().get();
        ListView list = about.findViewById(android.R.id.list);
        // The About list must have exactly these six rows, in this order.
        int[] titles = {R.string.app_name, R.string.version_name, R.string.email_via, R.string.rate_us,
                R.string.data_export, R.string.license};
        assertEquals(titles.length, list.getAdapter().getCount());
        for (int i = 0; i < titles.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(about.getString(titles[i]), text(row, android.R.id.text1));
        }
        assertEquals("2.11.0", text(list.getAdapter().getView(1, null, list), android.R.id.text2));
        // Row 2's subtitle is checked by its prefix only.
        assertTrue(text(list.getAdapter().getView(2, null, list), android.R.id.text2).startsWith("support@"));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void settings_everyOfferedValueMeansSomethingDifferentToItsReader() throws Exception {
        open();
        final PreferenceStore store = new PreferenceStore(app);
        assertDistinct("entryOrdering", () -> store.getOrder());
        assertDistinct("timelineQuickNavigation", () -> store.getTimelineQuickNavigation());
        assertDistinct("emptyDayPagePolicy", () -> store.isEmptyDayPageRetained());
        assertDistinct("preferredJumpDestination", () -> store.isPreferredJumpDestinationLastDay());
        // Back-button behavior is read as the cancel and save flags joined into one string, so two
        // values count as distinct only if that pair differs.
        assertDistinct("editorBackButtonBehavior", () -> PreferenceStore.isCancelAction(store.getEditorBackButtonBehavior())
                + "/" + PreferenceStore.isSaveAction(store.getEditorBackButtonBehavior()));
        // Dark theme is read by applying the mode and reading the process-wide default, which the
        // After method resets.
        assertDistinct("darkThemePolicy", () -> {
            DarkModeHelper.applyNightMode(activity);
            return AppCompatDelegate.getDefaultNightMode();
        });
        // Line spacing is read from a new TextView after the helper applies the current setting.
        assertDistinct("entryLineSpacing", () -> {
            TextView view = new TextView(app);
            new LineSpacingHelper(app).applyLineSpacing(view);
            return view.getLineSpacingMultiplier();
        });
        // Theme and text size are read as resolved attributes of a newly started screen's theme.
        assertDistinct("appTheme", () -> themeValue(R.attr.colorPrimary));
        assertDistinct("appTextSize", () -> themeValue(android.R.attr.textSize));
    }

    /** A value of the theme a newly started screen gets. */
    private int themeValue(int attr) {
        // A new activity is built for each read so its theme reflects the value just set.
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TypedValue value = new TypedValue();
        screen.getTheme().resolveAttribute(attr, value, true);
        return value.data;
    }

    private void assertDistinct(String key, Callable<Object> reader) throws Exception {
        ListPreference preference = (ListPreference) fragment.findPreference(key);
        // the default shown is one of the offered values
        assertTrue(key, preference.findIndexOfValue(preference.getValue()) >= 0);
        Set<Object> seen = new HashSet<>();
        for (CharSequence value : preference.getEntryValues()) {
            // setValue stores each offered value as the screen would. HashSet.add returns false on
            // a repeat, so two values that give the same reader result fail with the key and value
            // named.
            preference.setValue(value.toString());
            assertTrue(key + "=" + value, seen.add(reader.call()));
        }
    }
}
