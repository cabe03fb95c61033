/*
 * Shows the app's help text in an alert dialog with a title and an OK button. Callers use the
 * static show method, which adds a new instance under the class-name tag.
 */
package help;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentManager;

import com.velderia.diary.R;

/**
 * The app's help: what the main screen and its menu items do.
 */
public final class HelpDialog extends AppCompatDialogFragment {
    private static final String TAG = HelpDialog.class.getName();

    public static void show(final FragmentManager fm) {
        new HelpDialog().show(fm, TAG);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // The OK button has no listener, so pressing it only dismisses the dialog.
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.help_title)
                .setMessage(R.string.help_text)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
