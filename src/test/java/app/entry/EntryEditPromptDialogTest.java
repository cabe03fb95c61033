/*
 * Stores entries of 20,000 and 19,999 characters to pin the size limit EntryCountChecker applies.
 * It then shows EntryEditPromptDialog for the large one from a bare AppCompatActivity, presses its
 * positive button and follows the started intent into EntryEditorActivity. The test passes only if
 * the prompt starts the editor for a result with the request code it was given, and the editor
 * loads the whole text.
 */
package app.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.velderia.diary.R;
import com.velderia.diary.app.entry.editor.EntryEditorActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.diary.Day;
import app.diary.Entry;
import app.diary.EntryDao;
import app.diary.PreferenceStore;

/** Job 11 of issue 3: editing a very long entry goes through a prompt. */
@RunWith(RobolectricTestRunner.class)
public class EntryEditPromptDialogTest {

    /**
     * Builds a string of only 'x' characters with exactly the given length.
     */
    private static String text(int length) {
        char[] chars = new char[length];
        Arrays.fill(chars, 'x');
        return new String(chars);
    }

    @Test
    public void job11_thePromptOfALargeEntryOpensTheEditor() {
        Day day = new Day(2024, 3, 10);
        EntryDao dao = new PreferenceStore(RuntimeEnvironment.getApplication()).getDataRepository();
        // The two lengths bracket the limit: 20,000 characters count as large, one fewer does not.
        Entry large = dao.replaceEntry(day, day, Entry.EMPTY.withText(text(20000)));
        Entry below = dao.replaceEntry(day, day, Entry.EMPTY.withText(text(19999)));
        assertTrue(EntryCountChecker.isLargeEntry(large, dao));
        assertFalse(EntryCountChecker.isLargeEntry(below, dao));

        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        EntryEditPromptDialog.show(day, large.getId(), 1, host.getSupportFragmentManager());
        // Idling the main looper lets the fragment transaction commit, so the dialog exists before
        // its button is read.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        Intent intent = started.intent;
        assertEquals(EntryEditorActivity.class.getName(), intent.getComponent().getClassName());
        EntryEditorActivity editor = Robolectric.buildActivity(EntryEditorActivity.class, intent).setup().get();
        // All 20,000 characters must reach the editor field, so opening a large entry through the
        // prompt cuts nothing.
        assertEquals(20000, ((EditText) editor.findViewById(R.id.entryTextView)).getText().length());
    }
}
