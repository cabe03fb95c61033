/*
 * Shows a confirmation AlertDialog from a fragment. showDialog stores the texts and command as
 * fragment arguments and shows the fragment under TAG. onCreateDialog reads those arguments back
 * when it builds the dialog. A positive button appears only when a command is given, and a
 * negative button only when negativeText is given. showDialogSafely is the same call, except that
 * it drops an IllegalStateException.
 */
package dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.DialogFragment;

public final class ConfirmDialogFragment extends AppCompatDialogFragment {
    /**
     * Computed once from the class and passed to every show call from showDialog.
     */
    private static final String TAG = fragments.FragmentUtils.tagFor(ConfirmDialogFragment.class);

    public static void showDialog(
            texts.DialogText title,
            texts.DialogText message,
            callbacks.ActivityCallback positiveCommand,
            texts.DialogText positiveText,
            texts.DialogText negativeText,
            FragmentManager fm) {
        // Typed as DialogFragment because this method only sets its arguments and whether it can
        // be cancelled.
        DialogFragment dialog = new ConfirmDialogFragment();

        // These keys must match the ones onCreateDialog reads back. A null value is treated as absent there.
        fragments.ArgsBuilder.of(dialog)
                .put("title", title)
                .put("message", message)
                .put("positiveCommand", positiveCommand)
                .put("positiveText", positiveText)
                .put("negativeText", negativeText);

        // onCreateDialog adds a negative button exactly when negativeText is non-null, so setCancelable(false) applies
        // only to dialogs without one.
        if (negativeText == null) {
            dialog.setCancelable(false);
        }

        fragments.FragmentUtils.show(dialog, fm, TAG);
    }

    public static void showDialogSafely(
            texts.DialogText title,
            texts.DialogText message,
            callbacks.ActivityCallback positiveCommand,
            texts.DialogText positiveText,
            texts.DialogText negativeText,
            FragmentManager fm) {
        try {
            showDialog(title, message, positiveCommand, positiveText, negativeText, fm);
        } catch (IllegalStateException e) {
            // The dialog is simply not shown when the fragment manager rejects it
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        texts.DialogText title = bundles.BundleUtil.get(getArguments(), "title");
        texts.DialogText message = bundles.BundleUtil.get(getArguments(), "message");
        callbacks.ActivityCallback positiveCommand = bundles.BundleUtil.get(getArguments(), "positiveCommand");
        texts.DialogText negativeText = bundles.BundleUtil.get(getArguments(), "negativeText");

        // Each part is optional. Only non-null arguments add a title, a message or a button, and
        // each DialogText is resolved against the current resources when the dialog is built.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        if (title != null) {
            builder.setTitle(title.resolve(getResources()));
        }

        if (message != null) {
            builder.setMessage(message.resolve(getResources()));
        }

        // The click listener runs positiveCommand with the hosting activity.
        if (positiveCommand != null) {
            commands.CommandClickListener listener = new commands.CommandClickListener(positiveCommand, getActivity());

            // This is read only inside this branch, so a positiveText with no command is ignored.
            // A null value falls back to the platform OK label.
            texts.DialogText positiveText = bundles.BundleUtil.get(getArguments(), "positiveText");

            if (positiveText == null) {
                builder.setPositiveButton(android.R.string.ok, listener);
            } else {
                builder.setPositiveButton(positiveText.resolve(getResources()), listener);
            }
        }

        if (negativeText != null) {
            // With a null listener, the button only dismisses the dialog.
            builder.setNegativeButton(negativeText.resolve(getResources()), null);
        }

        return builder.create();
    }
}
