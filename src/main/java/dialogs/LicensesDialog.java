/*
 * Shows the bundled licences text in a dialog with a single OK button and no state of its own.
 */
package dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentManager;

import com.velderia.diary.R;

/**
 * The licences of the libraries the app ships.
 */
public final class LicensesDialog extends AppCompatDialogFragment {
    /**
     * The class name serves as the fragment tag.
     */
    private static final String TAG = LicensesDialog.class.getName();

    public static void show(final FragmentManager fm) {
        new LicensesDialog().show(fm, TAG);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // The message comes from a string resource, so a recreated dialog needs no arguments.
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.licenses_dialog_title)
                .setMessage(R.string.licenses_text)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
