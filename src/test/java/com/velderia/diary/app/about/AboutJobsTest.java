/*
 * Drives AboutActivity as a user does, tapping list rows by their shown title, and checks the
 * intents and dialogs each row produces: a mail chooser for feedback, a store link with a browser
 * fallback, a data report mailed with real entry counts, and the licence text. Entries are written
 * through PreferenceStore's repository so the report counts reflect stored data, and one test
 * recreates the activity to show the report dialog survives it.
 */
package com.velderia.diary.app.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.velderia.diary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.diary.Day;
import app.diary.EntryDao;
import app.diary.Entry;
import app.diary.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class AboutJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built when the test instance is created, and JUnit creates one instance per test, so every
     * test starts with its own resumed AboutActivity.
     */
    private final ActivityController<AboutActivity> controller =
            Robolectric.buildActivity(AboutActivity.class, new Intent(app, AboutActivity.class)).setup();

    private AboutActivity about() {
        // Always reads through the controller, so after recreate it returns the new activity
        // rather than the destroyed one.
        return controller.get();
    }

    /** Taps the row showing the title, as a user does; the list hands the adapter's id on. */
    private void tapRow(int titleRes) {
        // Rows are matched by their resource string, not by position; each row view is inflated
        // fresh with a null convertView, and a missing title fails with that title in the message.
        ListView list = about().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView title = adapter.getView(i, null, list).findViewById(android.R.id.text1);
            if (title.getText().toString().equals(about().getString(titleRes))) {
                list.performItemClick(null, i, adapter.getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + about().getString(titleRes));
    }

    private Intent mailOfChooser() {
        // Each call consumes the next started activity, so calls must follow the order of the taps
        // that started them.
        Intent chooser = shadowOf(about()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Unwraps the chooser to reach the inner mail intent, which must be a mailto SENDTO to the
        // support address.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("support@diary-support.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        return mail;
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void feedbackRow_startsMailChooser() {
        tapRow(R.string.email_via);
        assertEquals(about().getString(R.string.diary), mailOfChooser().getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void rateRow_opensStoreAndFallsBackToBrowser() {
        tapRow(R.string.rate_us);
        Intent store = shadowOf(about()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("com.android.vending", store.getPackage());
        Uri page = store.getData();
        assertTrue(page.toString().startsWith("https://play.google.com/store/apps/details?id="));

        // without the store app, the page opens in a browser
        shadowOf(app).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, page), browser);
        tapRow(R.string.rate_us);
        Intent opened = shadowOf(about()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(page, opened.getData());
        assertNull(opened.getPackage());
    }

    @Test
    public void reportRow_explainsAndMailsTheReportWithRealCounts() {
        EntryDao dao = new PreferenceStore(app).getDataRepository();
        // Three entries over two days give the counts 2 and 3 that the mailed report must contain.
        dao.replaceEntry(new Day(2024, 3, 1), null, Entry.EMPTY.withText("one"));
        dao.replaceEntry(new Day(2024, 3, 1), null, Entry.EMPTY.withText("two"));
        dao.replaceEntry(new Day(2024, 3, 2), null, Entry.EMPTY.withText("three"));

        tapRow(R.string.data_export);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog shows the report text before sending, so its start marker must already be in
        // the message.
        assertTrue(message(dialog).contains("=== start ==="));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        String text = mailOfChooser().getStringExtra(Intent.EXTRA_TEXT);
        // The mail body must begin with the start marker and version line and end with the end
        // marker, so the text is sent whole.
        assertTrue(text, text.startsWith("=== start ===\nav: 2.11.0\n"));
        assertTrue(text, text.contains("\nec: 2,3\n"));
        assertTrue(text, text.endsWith("=== end ==="));
    }

    @Test
    public void reportDialog_survivesRecreationAndStillSends() {
        tapRow(R.string.data_export);
        // Recreation destroys and rebuilds the activity; the restored dialog must still show and
        // its positive button must still send, with zero counts because this test stores nothing.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mailOfChooser().getStringExtra(Intent.EXTRA_TEXT).contains("\nec: 0,0\n"));
    }

    @Test
    public void licencesRow_showsLicences() {
        tapRow(R.string.license);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The licence dialog's message must include the Apache licence name.
        assertTrue(message(dialog).contains("Apache License, Version 2.0"));
    }
}
