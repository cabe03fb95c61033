/*
 * Shows a confirmation dialog that, on the positive button, starts the entry editor for a stored
 * day and entry id under a given request code. show packs these values into fragment arguments,
 * onCreate unpacks them into fields, and openEditor uses them.
 */
package app.entry;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentManager;

import com.velderia.diary.R;
import com.velderia.diary.app.entry.editor.EntryEditorActivity;

import app.diary.Day;
import bundles.BundleUtil;
import fragments.FragmentUtils;
import logging.Logger;

/**
 * Arguments travel in a Bundle, and the keys used in show must match those read in onCreate.
 */
public final class EntryEditPromptDialog extends AppCompatDialogFragment {
    private static final Logger log = Logger.getLogger(EntryEditPromptDialog.class);
    private static final String tag = FragmentUtils.tagFor(EntryEditPromptDialog.class);

    private Day day;
    private Long entryId;
    private int requestCode;

    public static void show(Day day, Long entryId, int requestCode, FragmentManager manager) {
        EntryEditPromptDialog dialog = new EntryEditPromptDialog();

        Bundle args = new Bundle();
        args.putSerializable("day", day);
        // entryId is unboxed here for putLong, so a null id cannot be passed.
        args.putLong("entryId", entryId);
        args.putInt("requestCode", requestCode);
        dialog.setArguments(args);

        FragmentUtils.show(dialog, manager, tag);
    }

    private void openEditor() {
        Activity activity = getActivity();
        // getActivity returns null once the fragment is detached, and the click is then ignored.
        if (activity == null) {
            return;
        }

        // The activity, not this fragment, starts the editor, so the activity's onActivityResult
        // receives the result with requestCode.
        activity.startActivityForResult(
                EntryEditorActivity.createEditEntryIntent(activity, day, entryId), requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fragment arguments are kept when the framework recreates the fragment, so each onCreate
        // fills the fields again from the same values.
        Bundle args = getArguments();
        this.day = BundleUtil.get(args, "day");
        this.entryId = BundleUtil.getLong(args, "entryId");
        this.requestCode = BundleUtil.getInt(args, "requestCode", -1);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = requireContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.large_entry_title);
        builder.setMessage(R.string.large_entry_message);
        builder.setPositiveButton(R.string.large_entry_edit_anyway, (dialog, which) -> {
            openEditor();
        });

        // A null listener just dismisses the dialog without opening the editor.
        builder.setNegativeButton(android.R.string.cancel, null);

        return builder.create();
    }
}
