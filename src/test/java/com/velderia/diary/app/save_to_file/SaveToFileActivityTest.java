/*
 * Checks that SaveToFileActivity writes one diary entry's text to a document the user creates.
 * pickDocument starts the activity for an entry id and checks that it asks for
 * ACTION_CREATE_DOCUMENT with a zero-padded file name. It then routes the chosen Uri to a given
 * stream through the shadow content resolver and delivers the picked result. The test stores a
 * real entry first, then saves once to a working stream and once to a stream whose every write
 * throws.
 */
package com.velderia.diary.app.save_to_file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.velderia.diary.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.diary.Day;
import app.diary.Entry;
import app.diary.PreferenceStore;

/** Job 12 of issue 3: one entry's text saved to a document the user picks. */
@RunWith(RobolectricTestRunner.class)
public class SaveToFileActivityTest {

    private static SaveToFileActivity pickDocument(long entryId, Uri document, OutputStream out) {
        SaveToFileActivity a = Robolectric.buildActivity(SaveToFileActivity.class,
                SaveToFileActivity.createIntent(RuntimeEnvironment.getApplication(), entryId)).setup().get();
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.intent.getAction());
        // For id 7 the suggested title would be entry000007.txt; Locale.US keeps the digits plain
        // ASCII.
        assertEquals(String.format(Locale.US, "entry%06d.txt", entryId), request.intent.getStringExtra(Intent.EXTRA_TITLE));
        // The stream is registered before the result is delivered, so the activity's write lands
        // in it.
        shadowOf(a.getContentResolver()).registerOutputStream(document, out);
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(document));
        return a;
    }

    @Test
    public void job12_writesTheFullTextInUtf8OrShowsTheError() throws Exception {
        Day day = new Day(2024, 3, 10);
        // Non-ASCII characters and a newline make the byte comparison check the UTF-8 encoding and
        // that the whole text, line break included, is written.
        String text = "Grüße ✓\nzweite Zeile";
        Entry entry = new PreferenceStore(RuntimeEnvironment.getApplication()).getDataRepository()
                .replaceEntry(day, day, Entry.EMPTY.withText(text));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        SaveToFileActivity saved = pickDocument(entry.getId(), Uri.parse("content://docs/1"), out);
        assertEquals(text, new String(out.toByteArray(), StandardCharsets.UTF_8));
        assertEquals(Activity.RESULT_OK, shadowOf(saved).getResultCode());
        assertTrue(saved.isFinishing());
        assertEquals(saved.getString(R.string.id_d630fe), ShadowToast.getTextOfLatestToast());

        // Any write fails, so this save must end with RESULT_CANCELED and the error toast.
        OutputStream broken = new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                throw new IOException("disk full");
            }
        };
        SaveToFileActivity failed = pickDocument(entry.getId(), Uri.parse("content://docs/2"), broken);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(failed).getResultCode());
        assertEquals(failed.getString(R.string.id_dae469), ShadowToast.getTextOfLatestToast());
    }
}
