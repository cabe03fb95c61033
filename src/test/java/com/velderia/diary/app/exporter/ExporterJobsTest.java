/*
 * Drives the backup screen end to end under Robolectric, one test per behaviour: export to a
 * picked document, export to another app through the FileProvider, a password-protected archive,
 * the file name options dialog, and an export that reuses the cache of an earlier one. Each test
 * seeds or reuses the fixture's diary, works the screen through its views, then opens the produced
 * zip with zip4j to check entry names, their order and decoded days. Shared preferences and the
 * PreferenceStore are read back to check what the screen stored.
 */
package com.velderia.diary.app.exporter;

import static com.velderia.diary.app.exporter.BackupFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.velderia.diary.R;

import app.diary.PreferenceStore;
import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.FileHeader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ExporterJobsTest {

    /**
     * Entry names the tests expect for the fixture's D1 to D4, in the same order as those days.
     */
    private static final String DAY1 = "days/20240105.json";
    private static final String DAY2 = "days/20240210.json";
    private static final String DAY3 = "days/20240315.json";
    private static final String DAY4 = "days/20240420.json";

    @org.junit.Before
    public void setUp() throws ReflectiveOperationException {
        // Each test runs with a new data folder, so FileProvider roots cached by an earlier test
        // are dropped before any zip is shared.
        forgetFileProviderRoots();
    }

    /** Job 1: the save dialog gets the rule's zip name; the document receives every day and the digest. */
    @Test
    public void exportToLocalDocumentWritesEveryDayAndTheDigest() throws Exception {
        seedDiary();
        ExporterActivity activity = openExporter(null);
        Intent picker = pressExport(activity);
        // The screen asks the system to create a zip document and proposes the name from its
        // current file name rule as the title.
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.getAction());
        assertEquals("application/zip", picker.getType());
        assertEquals(activity.getZipFileName(), picker.getStringExtra(Intent.EXTRA_TITLE));

        File zip = answerSaveDialog(activity, picker, "backup.zip");

        // Days come in day order and the digest comes last, compared in header order.
        assertEquals(Arrays.asList(DAY1, DAY2, DAY3, DAY4, "digest.csv"), entryNames(zip));
        // Index 1 is D1's second entry; its CRLF line break comes back unchanged from the archive.
        assertEquals("second\r\nline", readDay(zip, null, D1).get(1).text);
        // The completion dialog's title must be the export-complete string.
        assertEquals(string(R.string.exporter_export_complete),
                dialogText(androidx.appcompat.R.id.alertTitle));
    }

    /** Job 1: with another app as destination the zip goes out through the FileProvider. */
    @Test
    public void exportToAnotherAppSendsTheZipThroughTheFileProvider() throws Exception {
        seedDiary();
        // A single app is registered for ACTION_SEND of zips; with it available, Export starts no
        // save dialog and the task runs at once, as the awaitTask straight after the click shows.
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.example.mail";
        mail.activityInfo.name = "com.example.mail.Compose";
        mail.nonLocalizedLabel = "Mail";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("application/zip"), mail);

        ExporterActivity activity = openExporter(null);
        activity.findViewById(R.id.exporter_export_button).performClick();
        awaitTask(activity);

        Intent send = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/zip", send.getType());
        assertEquals(new ComponentName("com.example.mail", "com.example.mail.Compose"),
                send.getComponent());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The Uri is served by the app's FileProvider, and its last segment names the zip in the
        // cache folder, which carries the file name rule's name.
        assertEquals(app().getPackageName() + ".fileprovider", stream.getAuthority());
        File shared = file(stream.getLastPathSegment());
        assertEquals(activity.getZipFileName(), shared.getName());
        assertTrue(entryNames(shared).contains(DAY4));
        // The chosen app is stored as package and class joined by a slash.
        assertEquals("com.example.mail/com.example.mail.Compose", new PreferenceStore(app()).getLastExportDestination());
    }

    /** Job 2: an empty password blocks Export; a password encrypts every entry and is kept. */
    @Test
    public void passwordEncryptsTheArchiveAndEmptyPasswordBlocksExport() throws Exception {
        seedDiary();
        // An empty string checks the box but leaves the field empty, which shows the error and
        // disables Export.
        ExporterActivity activity = openExporter("");
        TextInputLayout field = activity.findViewById(R.id.exporter_filename_layout);
        assertEquals(string(R.string.exporter_error_file_name_is_empty), field.getError().toString());
        assertFalse(activity.findViewById(R.id.exporter_export_button).isEnabled());

        // Typing any text enables Export again without another click.
        field.getEditText().setText("s3cret");
        assertTrue(activity.findViewById(R.id.exporter_export_button).isEnabled());
        File zip = answerSaveDialog(activity, pressExport(activity), "secret.zip");

        ZipFile archive = new ZipFile(zip);
        // The archive reports encryption and every header reports the same method.
        assertTrue(archive.isEncrypted());
        for (Object header : archive.getFileHeaders()) {
            assertEquals(99, ((FileHeader) header).getEncryptionMethod());
        }
        // Decoding with the same password gives back D4's text.
        assertEquals("april", readDay(zip, "s3cret", D4).get(0).text);
        // The password given on the screen is kept in the PreferenceStore.
        assertEquals("s3cret", new PreferenceStore(app()).getPassword());
    }

    /** Job 3: the options dialog stores the rule and the four-digit years and the preview follows. */
    @Test
    public void fileNameOptionsChangeTheStoredRuleAndThePreview() throws Exception {
        ExporterActivity activity = openExporter(null);
        TextView preview = activity.findViewById(R.id.exporter_filename_format);
        // Before any change the preview is diary_ followed by six digits.
        assertTrue(preview.getText().toString().matches("diary_\\d{6}\\.zip"));

        activity.findViewById(R.id.exporter_filename_options_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Option 2 and the year box are chosen; the option's label is checked before the dialog is
        // confirmed.
        dialog.findViewById(R.id.exporter_file_name_option_2).performClick();
        dialog.findViewById(R.id.exporter_destination_name_options_zip_suffix).performClick();
        assertEquals(string(R.string.exporter_destination_name_option_v2_2),
                ((TextView) dialog.findViewById(R.id.exporter_file_name_option_2)).getText().toString());
        // The positive button confirms the choices, and the idle runs the work it posted before
        // the preferences are read.
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        SharedPreferences prefs = app().getSharedPreferences("pref", 0);
        // Defaults of 1 and false make these checks fail if nothing was stored.
        assertEquals(2, prefs.getInt("exportFileNameFormat", 1));
        assertTrue(prefs.getBoolean("exportFileName4DigitYears", false));
        // The preview now has eight digits, an underscore and four more digits.
        assertTrue(preview.getText().toString().matches("diary_\\d{8}_\\d{4}\\.zip"));
    }

    /**
     * Job 4: a second export with the same password starts from the cached archive: unchanged days
     * stay where they were, the changed day and the last day are written again, a deleted day goes.
     */
    @Test
    public void secondExportReusesTheCacheAndRewritesOnlyChangedDays() throws Exception {
        seedDiary();
        // The first export writes every day and leaves export_cache.dat in the cache folder.
        File first = export("first.zip", "pw");
        assertEquals(Arrays.asList(DAY1, DAY2, DAY3, DAY4, "digest.csv"), entryNames(first));
        assertTrue(file("export_cache.dat").exists());

        // Editing D1's first entry and deleting D3's only entry leaves D2 and D4 unchanged.
        dao().replaceEntry(D1, D1, firstEntry(D1).withText("first, edited"));
        dao().deleteEntry(firstEntry(D3));
        File second = export("second.zip", "pw");

        // Trace: D2 is unchanged and kept first from the cached archive; D1 changed and D4 is the
        // last day, so both are written again after it; D3 has no entries left and is gone; the
        // digest comes last.
        assertEquals(Arrays.asList(DAY2, DAY1, DAY4, "digest.csv"), entryNames(second));
        assertEquals("first, edited", readDay(second, "pw", D1).get(0).text);
        // A day taken over from the cache still decodes with the same password.
        assertEquals("february", readDay(second, "pw", D2).get(0).text);
    }
}
