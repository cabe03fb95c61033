/*
 * Drives the diary import screen and its launcher under Robolectric and checks what ends up in the
 * diary database. Each import test seeds the diary and exports a backup with the shared fixture
 * helpers, then changes the live data. It then opens ImporterActivity with a view intent carrying
 * the backup's Uri, fills in any password, presses Import and waits for the task before asserting.
 * The launcher tests either register a fake zip picker in the shadow package manager or leave
 * none, then follow the intents the launcher starts and receives.
 */
package com.velderia.diary.app.importer;

import static com.velderia.diary.app.exporter.BackupFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.Spinner;

import com.google.android.material.textfield.TextInputLayout;
import com.velderia.diary.R;

import destination.Destination;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * Robolectric supplies the Android framework on the JVM, so activities, views, toasts and started
 * intents can be inspected directly.
 */
@RunWith(RobolectricTestRunner.class)
public class ImporterJobsTest {

    /** Opens the import screen the way another app or the launcher does, and presses Import. */
    private static ImporterActivity importFrom(Uri uri, String password) throws Exception {
        // ACTION_VIEW with the data Uri is how an outside app hands over a file, so the activity
        // must read the backup from its intent rather than ask for one.
        Intent intent = ImporterActivity.createIntent(app()).setAction(Intent.ACTION_VIEW).setData(uri);
        // setup() runs the lifecycle through resume, so the password field and Import button exist
        // before the clicks below.
        ImporterActivity activity = Robolectric.buildActivity(ImporterActivity.class, intent).setup().get();
        // A null password leaves the field untouched, but an empty string is still typed in; the
        // encrypted test relies on this to provoke the password error.
        if (password != null) {
            ((TextInputLayout) activity.findViewById(R.id.import_password_layout)).getEditText()
                    .setText(password);
        }
        activity.findViewById(R.id.import_button).performClick();
        // The fixture waits for the activity's import task, so the asserts below see the finished
        // result rather than a half-done import.
        awaitTask(activity);
        return activity;
    }

    /** Job 5: missing and changed days come back, matching days are skipped, nothing doubles. */
    @Test
    public void importBringsBackMissingAndChangedDays() throws Exception {
        seedDiary();
        export("backup.zip", null);
        // The export already holds all four seeded days, so deleting D2's first entry makes it
        // missing and editing D1's first entry makes it changed relative to the backup.
        dao().deleteEntry(firstEntry(D2));
        dao().replaceEntry(D1, D1, firstEntry(D1).withText("first, edited"));

        ImporterActivity activity = importFrom(document("backup.zip"), null);

        // D2 gets its entry back from the backup.
        assertEquals(Arrays.asList("february"), texts(D2));
        // D1 keeps the edited entry, still has the unchanged second entry exactly once, and gains
        // the backup's original text as a further entry.
        assertEquals(Arrays.asList("first, edited", "second\r\nline", "first"), texts(D1));
        // D3 and D4 matched the backup, so each still has a single entry.
        assertEquals(Arrays.asList("march"), texts(D3));
        assertEquals(Arrays.asList("april"), texts(D4));
        assertEquals(string(R.string.import_complete), ShadowToast.getTextOfLatestToast());
        // On success the activity finishes and starts the entry pager, which reopens the diary on
        // the imported data.
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.velderia.diary.app.entry.pager.EntryPagerActivity",
                restart.getComponent().getClassName());
    }

    /** Job 6: an encrypted backup needs its password; a file that is no zip is refused. */
    @Test
    public void encryptedImportNeedsThePasswordAndNonZipIsRefused() throws Exception {
        seedDiary();
        export("secret.zip", "pw");
        dao().deleteEntry(firstEntry(D3));

        // An empty password against the encrypted backup must fail with the password error dialog.
        importFrom(document("secret.zip"), "");
        assertEquals(string(R.string.import_error_password), dialogText(android.R.id.message));
        // The failed attempt must leave no export cache file behind and must not restore D3.
        assertFalse("a failed import drops the export cache", file("export_cache.dat").exists());
        assertEquals(Arrays.asList(), texts(D3));

        // The same Uri with the right password restores the deleted entry.
        importFrom(document("secret.zip"), "pw");
        assertEquals(Arrays.asList("march"), texts(D3));
        assertEquals(string(R.string.import_complete), ShadowToast.getTextOfLatestToast());

        // A plain text file is written into the fixture's file area so document() can hand out a
        // Uri for something that is not a zip.
        try (FileOutputStream out = new FileOutputStream(file("notes.txt"))) {
            out.write("just some notes".getBytes("UTF-8"));
        }
        importFrom(document("notes.txt"), null);
        assertEquals(string(R.string.import_error_no_data), dialogText(android.R.id.message));
    }

    /** Job 7: without an app for zip files the launcher shows a placeholder and cannot launch. */
    @Test
    public void launcherWithoutImportersShowsPlaceholderAndDisablesLaunch() {
        // No resolve info is registered in this test, so the package manager finds no app that
        // offers zip files.
        ImporterLauncherActivity activity = Robolectric.buildActivity(ImporterLauncherActivity.class,
                ImporterLauncherActivity.createIntent(app())).setup().get();
        Spinner spinner = activity.findViewById(R.id.activity_importer_launcher_spinner);
        // The spinner then holds exactly one destination, the placeholder.
        assertEquals(1, spinner.getCount());
        assertEquals(string(R.string.label_no_importers_found),
                ((Destination) spinner.getItemAtPosition(0)).getLabel(null).toString());
        // Both the spinner and the launch button are disabled, so nothing can be picked or
        // launched.
        assertFalse(spinner.isEnabled());
        assertFalse(activity.findViewById(R.id.activity_importer_launcher_launch_button).isEnabled());
    }

    /** Job 7: the chosen app is asked for a zip, and the Uri it returns opens the import screen. */
    @Test
    public void launcherStartsChosenAppAndOpensImportWithItsUri() {
        // The fake picker is registered against this GET_CONTENT intent for zip files with
        // CATEGORY_OPENABLE, and it only appears if the launcher queries with a matching intent.
        Intent getContent = new Intent(Intent.ACTION_GET_CONTENT).setType("application/zip")
                .addCategory(Intent.CATEGORY_OPENABLE);
        ResolveInfo files = new ResolveInfo();
        files.activityInfo = new ActivityInfo();
        files.activityInfo.packageName = "com.example.files";
        files.activityInfo.name = "com.example.files.Picker";
        files.nonLocalizedLabel = "Files";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(getContent, files);

        ImporterLauncherActivity activity = Robolectric.buildActivity(ImporterLauncherActivity.class,
                ImporterLauncherActivity.createIntent(app())).setup().get();
        activity.findViewById(R.id.activity_importer_launcher_launch_button).performClick();
        // The request must go to the chosen picker through its explicit component.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        assertEquals(new ComponentName("com.example.files", "com.example.files.Picker"),
                request.getComponent());

        Uri picked = document("backup.zip");
        // The picker's result returns the Uri of backup.zip, and the launcher must then start the
        // import screen for a result, with ACTION_VIEW and that same Uri.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(picked));
        Intent open = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(new ComponentName(app(), ImporterActivity.class), open.getComponent());
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(picked, open.getData());
    }
}
