/*
 * Builds the shared state of the backup tests: a four-day diary written through the app's
 * EntryDao, content Uris whose streams are files in the cache folder, and a driver for
 * ExporterActivity that opens the screen, presses Export, answers the save dialog and waits for
 * the background task. document(name) and file(name) resolve to the same cache file, so a test can
 * hand a Uri to the screen and then open what was written as a plain File. Archives are read back
 * with zip4j and JsonDayCodec, so tests can check entry names and decoded days, with a password
 * when one was set.
 */
package com.velderia.diary.app.exporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.textfield.TextInputLayout;

import com.velderia.diary.R;

import app.diary.Day;
import app.diary.Entry;
import app.diary.EntryDao;
import app.diary.EntryData;
import app.diary.EntryOrder;
import app.diary.PreferenceStore;
import export.ArchiveReader;
import export.JsonDayCodec;
import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.FileHeader;
import task.AsyncTaskFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Shared set-up of the backup tests: a small diary, picker answers and task waiting. */
public final class BackupFixture {

    /**
     * The four days seedDiary fills, in increasing order; tests read them back and check archive
     * entries through these constants.
     */
    public static final Day D1 = new Day(2024, 1, 5);
    public static final Day D2 = new Day(2024, 2, 10);
    public static final Day D3 = new Day(2024, 3, 15);
    public static final Day D4 = new Day(2024, 4, 20);
    /** 2020-01-01: entries last changed long before any export. */
    private static final long OLD = 1577836800000L;

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private BackupFixture() {
    }

    /** FileProvider keeps its roots in a static cache, but each Robolectric test has a new data folder. */
    public static void forgetFileProviderRoots() throws ReflectiveOperationException {
        // Reads the private static field by reflection and clears its map, so the next
        // FileProvider lookup builds its roots again; a missing field ends in a
        // ReflectiveOperationException.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static EntryDao dao() {
        // Each call builds a new PreferenceStore over the test application; helpers share data
        // only through what it stores.
        return new PreferenceStore(app()).getDataRepository();
    }

    public static void seedDiary() {
        EntryDao dao = dao();
        // D1 gets two entries so that entry order within a day can be checked; the second has a
        // CRLF line break and a null timestamp, and the export test expects that text back
        // unchanged.
        dao.replaceEntriesOfDay(D1, Arrays.asList(entry("first", false, 1704445200000L),
                entry("second\r\nline", true, null)));
        dao.replaceEntriesOfDay(D2, Arrays.asList(entry("february", false, 1707555600000L)));
        dao.replaceEntriesOfDay(D3, Arrays.asList(entry("march", true, 1710500000000L)));
        dao.replaceEntriesOfDay(D4, Arrays.asList(entry("april", false, 1713600000000L)));
    }

    private static EntryData entry(String text, boolean marked, Long timestamp) {
        // Id 0 and OLD for both trailing time fields, so callers choose only text, mark and
        // timestamp.
        return new EntryData(0, text, marked, timestamp, OLD, OLD);
    }

    public static List<String> texts(Day day) {
        List<String> texts = new ArrayList<>();
        // Entries come in creation order, so for D1 the list is "first" followed by the CRLF text.
        for (Entry e : dao().listEntriesForDay(day, EntryOrder.ORDER_BY_WHEN_CREATED)) {
            texts.add(e.getText());
        }
        return texts;
    }

    public static Entry firstEntry(Day day) {
        // Throws IndexOutOfBoundsException when the day has no entries.
        return dao().listEntriesForDay(day, EntryOrder.ORDER_BY_WHEN_CREATED).get(0);
    }

    /** A content Uri of a file, as a document picker hands it back. */
    public static Uri document(String name) {
        File file = new File(app().getCacheDir(), name);
        Uri uri = Uri.parse("content://test.documents/" + name);
        // Input and output both open the same cache file that file(name) returns, so a test can
        // write through the Uri and read the File, or the other way round.
        ShadowContentResolver resolver = shadowOf(app().getContentResolver());
        resolver.registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(file);
            } catch (IOException ex) {
                // Suppliers cannot throw checked exceptions, so a missing file on reading surfaces
                // as IllegalStateException.
                throw new IllegalStateException(ex);
            }
        });
        resolver.registerOutputStreamSupplier(uri, () -> {
            try {
                // A new FileOutputStream truncates the file, so writing again under the same name
                // replaces the earlier bytes.
                return new FileOutputStream(file);
            } catch (IOException ex) {
                throw new IllegalStateException(ex);
            }
        });
        return uri;
    }

    public static File file(String name) {
        return new File(app().getCacheDir(), name);
    }

    /** Runs the main looper until the screen's background task has delivered its result. */
    public static void awaitTask(FragmentActivity activity) throws InterruptedException {
        // Idling first runs main-thread work already posted before the fragment is looked up by
        // its tag; if no fragment has that tag, task is null and isRunning throws
        // NullPointerException.
        shadowOf(Looper.getMainLooper()).idle();
        AsyncTaskFragment<?> task = (AsyncTaskFragment<?>) activity.getSupportFragmentManager()
                .findFragmentByTag("AsyncCommandFragment");
        // The poll gives up after 30 seconds without failing, so a task still running then shows
        // up only in later assertions.
        long end = System.currentTimeMillis() + 30000;
        while (task.isRunning() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A last idle runs any main-thread work posted as the loop ended.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the backup screen; a non-null password checks the box and fills the field. */
    public static ExporterActivity openExporter(String password) {
        ExporterActivity activity = Robolectric.buildActivity(ExporterActivity.class,
                ExporterActivity.createIntent(app())).setup().get();
        if (password != null) {
            // Clicks the check box and types into the layout's field; an empty string still checks
            // the box, which the empty-password test uses.
            activity.findViewById(R.id.exporter_custom_filename_check).performClick();
            TextInputLayout layout = activity.findViewById(R.id.exporter_filename_layout);
            layout.getEditText().setText(password);
        }
        return activity;
    }

    /** Presses Export and returns the intent of the save dialog the screen opened. */
    public static Intent pressExport(ExporterActivity activity) {
        activity.findViewById(R.id.exporter_export_button).performClick();
        // Assumes the click started an activity for result; if none was started the shadow returns
        // null and reading intent throws.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    /** Answers the save dialog with the document name and waits for the export. */
    public static File answerSaveDialog(ExporterActivity activity, Intent picker, String name)
            throws InterruptedException {
        // Delivers RESULT_OK with a Uri from document(name), as a picker would, then waits for the
        // export; the returned File is the cache file that Uri writes to.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(document(name)));
        awaitTask(activity);
        return file(name);
    }

    /** A whole backup to the local destination, through ExporterActivity. */
    public static File export(String name, String password) throws InterruptedException {
        ExporterActivity activity = openExporter(password);
        return answerSaveDialog(activity, pressExport(activity), name);
    }

    public static List<String> entryNames(File zip) throws Exception {
        List<String> names = new ArrayList<>();
        // This zip4j API returns a raw list, hence the cast; names come in header order, which the
        // tests compare exactly.
        for (Object header : new ZipFile(zip).getFileHeaders()) {
            names.add(((FileHeader) header).getFileName());
        }
        return names;
    }

    /** The decoded entries of one day of an archive. */
    public static List<EntryData> readDay(File zip, String password, Day day) throws Exception {
        ZipFile archive = new ZipFile(zip);
        // A null password leaves the archive without one, matching an export made with the box
        // unchecked.
        if (password != null) {
            archive.setPassword(password);
        }
        // The header is found by the name ArchiveReader gives the day; try-with-resources closes
        // the stream after decoding.
        try (InputStream in = archive.getInputStream(archive.getFileHeader(ArchiveReader.dayEntryName(day)))) {
            return new JsonDayCodec().read(in);
        }
    }

    public static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        TextView view = dialog.findViewById(id);
        // Null when the latest dialog has no view with that id, so a missing view differs from an
        // empty text.
        return view == null ? null : view.getText().toString();
    }

    public static String string(int id) {
        return app().getString(id);
    }
}
