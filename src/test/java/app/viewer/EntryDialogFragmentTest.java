/*
 * Stores long entries and opens EntryDialogFragment on each, then rebuilds the shown text by
 * binding every item of the dialog's RecyclerView and joining their text1 views in order. Equality
 * with the stored text proves the chunks neither drop nor repeat characters, and the expected item
 * count pins where the split falls.
 */
package app.viewer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.velderia.diary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.diary.Day;
import app.diary.Entry;
import app.diary.PreferenceStore;

/** Job 13 of issue 3: a long entry read in 5,000-character chunks, none lost. */
@RunWith(RobolectricTestRunner.class)
public class EntryDialogFragmentTest {

    /**
     * Items are created and bound through the adapter directly, since the list is never laid out;
     * the unchecked cast lets the adapter be used with the base ViewHolder type.
     */
    @SuppressWarnings("unchecked")
    private static String shownText(AppCompatActivity host, long entryId, int expectedChunks) {
        EntryDialogFragment.show(entryId, host.getSupportFragmentManager());
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.recycler);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        assertEquals(expectedChunks, adapter.getItemCount());
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            shown.append(((TextView) holder.itemView.findViewById(android.R.id.text1)).getText());
        }
        return shown.toString();
    }

    private static String text(int length) {
        StringBuilder text = new StringBuilder();
        // Counting numbers separated by spaces, with a newline after each multiple of 7, make text
        // that differs along its length, so a lost or shifted chunk changes the result; the last
        // number is cut to reach the exact length.
        for (int i = 0; text.length() < length; i++) {
            text.append(i).append(i % 7 == 0 ? '\n' : ' ');
        }
        return text.substring(0, length);
    }

    @Test
    public void job13_showsTheWholeTextInChunks() {
        Day day = new Day(2024, 3, 10);
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PreferenceStore prefs = new PreferenceStore(RuntimeEnvironment.getApplication());
        String longText = text(12345);
        Entry entry = prefs.getDataRepository().replaceEntry(day, day, Entry.EMPTY.withText(longText));
        // 12,345 characters give two chunks of 5,000 and a third of 2,345, so 3 items.
        assertEquals(longText, shownText(host, entry.getId(), 3));
        // a remainder of up to 100 characters goes into the last chunk
        String shortTail = text(10050);
        Entry other = prefs.getDataRepository().replaceEntry(day, day, Entry.EMPTY.withText(shortTail));
        // 10,050 characters leave only 50 after two chunks of 5,000, so the count is 2, not 3.
        assertEquals(shortTail, shownText(host, other.getId(), 2));
    }
}
