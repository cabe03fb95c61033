/*
 * Tests the HTML export screens: HtmlExportActivity turns one month of entries into a page written
 * to a picked document or sent to another app, and BulkHtmlExportActivity writes a range of months
 * as a zip of pages. A small content provider under the test.docs authority backs each picked Uri
 * with a file in the app's files folder, answers name and size queries and deletes that file when
 * asked, so the tests can read what was written and see a cancelled document disappear.
 * pickDocument answers the create-document request, awaitTask waits on the task fragment, and
 * select picks months in the spinners before Export is pressed.
 */
package com.velderia.diary.app.html_export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.velderia.diary.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.diary.DateFormatter;
import app.diary.Day;
import app.diary.Entry;
import app.diary.EntryDao;
import app.diary.PreferenceStore;
import app.time.model.YearMonthDate;
import app.time.util.ZoneDefaults;
import months.YearMonthItem;
import task.AsyncTaskFragment;

/** The four jobs of issue 7: one month as an HTML page, and a range of months as a zip of pages. */
@RunWith(RobolectricTestRunner.class)
public class HtmlExportJobsTest {

    /** Stands in for the system's document provider: each Uri is a file of the app's files dir (written via registerOutputStreamSupplier). */
    public static final class DocsProvider extends ContentProvider {
        static File fileOf(Uri uri) {
            return new File(RuntimeEnvironment.getApplication().getFilesDir(), uri.getLastPathSegment());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only name and size columns are offered; a Uri whose file does not exist gets an
            // empty cursor.
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            if (fileOf(uri).exists()) {
                cursor.addRow(new Object[]{uri.getLastPathSegment(), fileOf(uri).length()});
            }
            return cursor;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Only the delete method is handled: the Uri comes from the extras under "uri" and its
            // file is removed; any other method is ignored and null returned.
            if ("android:deleteDocument".equals(method)) {
                Uri uri = extras.getParcelable("uri");
                fileOf(uri).delete();
            }
            return null;
        }

        /**
         * The rest return neutral values; no test inserts, updates or deletes rows through them.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Two days of one month, so March gets two sections in its page.
     */
    private final Day march5 = new Day(2024, 3, 5);
    private final Day march20 = new Day(2024, 3, 20);
    private EntryDao dao;

    @Before
    public void setUp() throws ReflectiveOperationException {
        com.velderia.diary.app.exporter.BackupFixture.forgetFileProviderRoots();
        dao = new PreferenceStore(RuntimeEnvironment.getApplication()).getDataRepository();
        // Registers the provider under the authority that the picked Uris use.
        Robolectric.setupContentProvider(DocsProvider.class, "test.docs");
    }

    private void save(Day day, String text, Long timestamp) {
        // Passing the day as both arguments with Entry.EMPTY adds a new entry; job1 relies on two
        // saves to march5 giving two entries.
        dao.replaceEntry(day, day, Entry.EMPTY.withText(text).withTimestamp(timestamp));
    }

    /** The document the system picker creates (empty) and hands back. */
    private static Uri pickDocument(Activity a, String mimeType, String expectedTitle, String name) throws Exception {
        // Takes the screen's pending request and checks that it asks to create a document of the
        // given type under the proposed name.
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.intent.getAction());
        assertEquals(mimeType, request.intent.getType());
        assertEquals(expectedTitle, request.intent.getStringExtra(Intent.EXTRA_TITLE));
        Uri uri = Uri.parse("content://test.docs/" + name);
        File file = DocsProvider.fileOf(uri);
        // createNewFile fails the test if the file already exists, so each test picks a fresh
        // name.
        assertTrue(file.createNewFile());
        shadowOf(a.getContentResolver()).registerOutputStreamSupplier(uri, () -> {
            try {
                return new FileOutputStream(file); // truncates, as mode "rwt" does
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        // Delivering the Uri as the picker's result is what lets the screen start its export.
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(uri));
        return uri;
    }

    /**
     * Polls at most 1000 rounds of 10 ms, about ten seconds, then fails if the task still runs; it
     * does not idle before the lookup, so the fragment must already exist.
     */
    private static void awaitTask(FragmentActivity a) throws InterruptedException {
        AsyncTaskFragment<?> task = (AsyncTaskFragment<?>)
                a.getSupportFragmentManager().findFragmentByTag("AsyncCommandFragment");
        for (int i = 0; i < 1000 && task.isRunning(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(task.isRunning());
    }

    private static void select(Spinner spinner, YearMonthDate month) {
        // Matches by each item's month value, so the item with a null month never matches; an
        // unlisted month fails the test.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (month.equals(((YearMonthItem) spinner.getItemAtPosition(i)).yearMonth)) {
                spinner.setSelection(i);
                return;
            }
        }
        throw new AssertionError("not listed: " + month);
    }

    private static String read(InputStream in) throws Exception {
        try (InputStream s = in) {
            // The stream is closed after reading and decoded as UTF-8.
            return new String(s.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static int count(String text, String part) {
        // Pattern.quote makes the part literal and limit -1 keeps trailing empty pieces, so pieces
        // minus one equals matches: "x<p>y<p>" split on "<p>" gives x, y and an empty string, 3 -
        // 1 = 2.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    private HtmlExportActivity startHtmlExport() {
        return Robolectric.buildActivity(HtmlExportActivity.class,
                HtmlExportActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
    }

    @Test
    public void job1_oneMonthBecomesOnePageInThePickedDocument() throws Exception {
        HtmlExportActivity empty = startHtmlExport();
        Spinner noMonths = empty.findViewById(R.id.year_month_spinner);
        // With no entries the month spinner holds one item with a null month, shown as the
        // no-entries text, and Export is disabled.
        assertEquals(1, noMonths.getCount());
        assertNull(((YearMonthItem) noMonths.getSelectedItem()).yearMonth);
        assertEquals(empty.getString(R.string.noEntries), ((TextView) noMonths.getSelectedView()).getText().toString());
        assertFalse(empty.findViewById(R.id.export_button).isEnabled());

        // The text mixes HTML special characters with a CRLF and an LF break, and both are checked
        // in the output.
        String text = "a <b> & c\r\nline2\nline3";
        // March gets three entries over two days, one without a timestamp; April is saved to show
        // that other months are left out.
        save(march5, text, 1709640000000L);
        save(march5, "second", null);
        save(march20, "later", 1710930000000L);
        save(new Day(2024, 4, 1), "april", null);

        HtmlExportActivity a = startHtmlExport();
        select(a.findViewById(R.id.year_month_spinner), new YearMonthDate(2024, 3));
        a.findViewById(R.id.export_button).performClick();
        Uri doc = pickDocument(a, "text/html", "diary2024-03.html", "march.html");
        awaitTask(a);

        String html = read(Files.newInputStream(DocsProvider.fileOf(doc).toPath()));
        String title = a.getString(R.string.html_export_title);
        assertTrue(html, html.startsWith("<!DOCTYPE html>\n<html lang=\"" + Locale.getDefault().toLanguageTag() + "\">"));
        assertTrue(html.contains("<title>" + title + "</title>"));
        // No template placeholder may be left unfilled.
        assertFalse(html.contains("{{"));
        assertTrue(html.endsWith("</body>\n</html>\n"));
        // Two March days give two sections and three entries, and only the two entries with
        // timestamps get a time element.
        assertEquals(2, count(html, "<div class=\"section\">"));
        assertEquals(3, count(html, "<div class=\"entry\">"));
        assertEquals(2, count(html, "<time class=\"entry-timestamp\">"));
        // The characters <, > and & are escaped, and both CRLF and LF become <br />.
        assertTrue(html.contains("<p>a &lt;b&gt; &amp; c<br />line2<br />line3</p>"));
        assertTrue(html.contains("<p>second</p>"));
        assertFalse(html.contains("april"));
        DateFormatter formatter = new PreferenceStore(a).getDateFormatter();
        String day5 = TextUtils.htmlEncode(formatter.formatDayInZone(march5, ZoneDefaults.defaultZone()));
        String time5 = TextUtils.htmlEncode(formatter.formatTimestamp(1709640000000L, ZoneDefaults.defaultZone(), march5));
        // The day heading must come before that day's entry time; at5 > 0 also proves the heading
        // is present.
        int at5 = html.indexOf("<h2><time class=\"date\">" + day5 + "</time></h2>");
        assertTrue(at5 > 0 && at5 < html.indexOf("<time class=\"entry-timestamp\">" + time5 + "</time>"));
        // The entry of the later day follows "second", so days come in date order.
        assertTrue(html.indexOf("<p>later</p>") > html.indexOf("<p>second</p>"));

        // where it went, then the viewer with a read grant
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // The dialog message is the picked document's name.
        assertEquals("march.html", message.getText().toString());
        // The viewer starts only after main-looper time passes; 500 ms is enough for it to appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(doc, view.getData());
        assertEquals("text/html", view.getType());
        // The view intent carries a read grant, so the chosen viewer can open the document Uri.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void job2_oneMonthIsSentToAnAppThatTakesHtml() throws Exception {
        save(march5, "to the viewer", null);
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/html");
        // Two apps take ACTION_SEND of HTML; each package is the class name up to its last dot, so
        // org.example.viewer.Receive gives org.example.viewer.
        for (String name : new String[]{"org.example.viewer.Receive", "com.velderia.other.Receive"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = name.substring(0, name.lastIndexOf('.'));
            info.activityInfo.name = name;
            info.nonLocalizedLabel = "Viewer";
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(send, info);
        }

        HtmlExportActivity a = startHtmlExport();
        Spinner destinations = a.findViewById(R.id.destination_spinner);
        assertEquals(2, destinations.getCount()); // the viewer, then local storage; the publisher's own app is left out
        // Position 0 is the viewer, so no document is picked and Export runs the task directly.
        destinations.setSelection(0);
        a.findViewById(R.id.export_button).performClick();
        awaitTask(a);

        Intent sent = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/html", sent.getType());
        assertEquals("org.example.viewer.Receive", sent.getComponent().getClassName());
        assertTrue((sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The page goes out through the app's FileProvider and is backed by a copy in the cache
        // folder named after the month.
        assertEquals(a.getPackageName() + ".fileprovider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("/diary2024-03.html"));
        String html = read(Files.newInputStream(new File(a.getCacheDir(), "diary2024-03.html").toPath()));
        assertTrue(html.contains("<p>to the viewer</p>"));
    }

    @Test
    public void job3_rangeOfMonthsBecomesAZipOfPages() throws Exception {
        save(new Day(2024, 1, 10), "january", null);
        save(new Day(2024, 3, 3), "march <3", null);
        save(new Day(2024, 5, 31), "may", null);
        save(new Day(2024, 7, 1), "july", null);

        BulkHtmlExportActivity a = Robolectric.buildActivity(BulkHtmlExportActivity.class,
                BulkHtmlExportActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        // the later month first: the range still runs from January to May
        select(a.findViewById(R.id.fromSpinner), new YearMonthDate(2024, 5));
        // "to" is set earlier than "from" on purpose; the proposed zip name still orders January
        // before May.
        select(a.findViewById(R.id.toSpinner), new YearMonthDate(2024, 1));
        a.findViewById(R.id.startButton).performClick();
        Uri doc = pickDocument(a, "application/zip", "diary2024-01_2024-05_html.zip", "range.zip");
        awaitTask(a);

        List<String> names = new ArrayList<>();
        try (ZipFile zip = new ZipFile(DocsProvider.fileOf(doc))) {
            for (ZipEntry entry : Collections.list(zip.entries())) {
                names.add(entry.getName());
            }
            // Zip order is not checked, so names are sorted first; in the range only January,
            // March and May have entries, so February and April get no page, and July lies outside
            // it.
            Collections.sort(names);
            assertEquals(List.of("html/diary2024-01.html", "html/diary2024-03.html", "html/diary2024-05.html"), names);
            String march = read(zip.getInputStream(zip.getEntry("html/diary2024-03.html")));
            // Each page escapes its own text and holds no other month's entries.
            assertTrue(march.contains("<p>march &lt;3</p>"));
            assertFalse(march.contains("january"));
            assertTrue(march.endsWith("</html>\n"));
        }
    }

    @Test
    public void job4_cancelledExportLeavesNoEmptyDocument() throws Exception {
        // One March entry, so both screens propose March without any selection, as the expected
        // titles show.
        save(march5, "never written", null);

        HtmlExportActivity single = startHtmlExport();
        single.findViewById(R.id.export_button).performClick();
        Uri page = pickDocument(single, "text/html", "diary2024-03.html", "page.html");
        // pickDocument has just created the document, so cancelling must delete it; the idle runs
        // the cancel handling.
        single.findViewById(R.id.cancel_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The file existed before cancel, so its absence shows the screen deleted the document
        // through the provider.
        assertFalse(DocsProvider.fileOf(page).exists());

        BulkHtmlExportActivity bulk = Robolectric.buildActivity(BulkHtmlExportActivity.class,
                BulkHtmlExportActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        bulk.findViewById(R.id.startButton).performClick();
        Uri zip = pickDocument(bulk, "application/zip", "diary2024-03_html.zip", "pages.zip");
        bulk.findViewById(R.id.cancelButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The same holds for the bulk screen's zip document.
        assertFalse(DocsProvider.fileOf(zip).exists());
    }
}
