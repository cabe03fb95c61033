/*
 * Checks under Robolectric that the entry pager screen's toolbar shows a visible help item, and
 * that choosing it opens a dialog whose message is the help text resource.
 */
package help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.velderia.diary.R;
import com.velderia.diary.app.entry.pager.EntryPagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HelpJobTest {

    @Test
    public void helpItem_shownAndOpensHelp() {
        Activity activity = Robolectric.buildActivity(EntryPagerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EntryPagerActivity.class)).setup().get();
        // Runs any work queued on the main looper during setup before the toolbar menu is read.
        shadowOf(Looper.getMainLooper()).idle();

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        MenuItem help = toolbar.getMenu().findItem(R.id.action_help);
        assertTrue(help.isVisible());
        toolbar.getMenu().performIdentifierAction(R.id.action_help, 0);
        // Drains queued work again so a dialog opened by the menu action exists before it is
        // fetched.
        shadowOf(Looper.getMainLooper()).idle();

        // Takes the most recent dialog Robolectric recorded; the cast throws if it is not an
        // appcompat AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.help_text),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
