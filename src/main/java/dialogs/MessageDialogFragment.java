/*
 * Shows a message dialog with an optional title and message and one OK button. showDialog packs
 * the texts into a Bundle and shows the fragment under TAG. onCreateDialog rebuilds the dialog
 * from those arguments.
 */
package dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentManager;

public final class MessageDialogFragment extends AppCompatDialogFragment {
    private static final String TAG = fragments.FragmentUtils.tagFor(MessageDialogFragment.class);

    public static void showDialog(texts.DialogText title, texts.DialogText message, FragmentManager fm) {
        MessageDialogFragment dialog = new MessageDialogFragment();

        // Keys must match those read in onCreateDialog. A null title or message is stored and then skipped
        // when building.
        Bundle args = new Bundle();
        // putSerializable only accepts Serializable values, so DialogText must implement
        // Serializable.
        args.putSerializable("title", title);
        args.putSerializable("message", message);

        dialog.setArguments(args);

        fragments.FragmentUtils.show(dialog, fm, TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        texts.DialogText title = bundles.BundleUtil.get(getArguments(), "title");
        texts.DialogText message = bundles.BundleUtil.get(getArguments(), "message");

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());

        if (title != null) {
            builder.setTitle(title.resolve(getResources()));
        }

        if (message != null) {
            builder.setMessage(message.resolve(getResources()));
        }

        // This button is always added, and its null listener means a click only dismisses the
        // dialog.
        builder.setPositiveButton(android.R.string.ok, null);

        return builder.create();
    }
}
