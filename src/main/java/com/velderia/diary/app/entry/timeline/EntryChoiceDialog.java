/*
 * Asks the user how to start an entry, offering two single-choice rows, and passes the choice to
 * the hosting TimelineActivity when OK is pressed. The first row is preselected and calls
 * openNewEntry; the second calls openDatePicker. Cancel only dismisses the dialog.
 */
package com.velderia.diary.app.entry.timeline;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import dialogs.DialogListHelper;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentManager;
import fragments.FragmentUtils;
import logging.Logger;
import com.velderia.diary.R;

/**
 * Dialog providing a choice between different entry creation methods.
 */
public final class EntryChoiceDialog extends AppCompatDialogFragment {
    private static final Logger LOGGER = Logger.forClass(EntryChoiceDialog.class);
    private static final String TAG = FragmentUtils.tagFor(EntryChoiceDialog.class);

    /**
     * Shows a new instance.
     *
     * @param manager The fragment manager.
     */
    public static void show(FragmentManager manager) {
        // A fresh instance is built on every call, and TAG is passed along as its fragment tag.
        EntryChoiceDialog dialog = new EntryChoiceDialog();
        FragmentUtils.show(dialog, manager, TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle(R.string.choose_dialog_title);

        CharSequence[] options = new CharSequence[]{
                getString(R.string.action_jot_down),
                getString(R.string.action_select_day)
        };

        // Row 0 starts checked. The null listener means tapping a row only moves the check;
        // nothing runs until OK is pressed.
        builder.setSingleChoiceItems(options, 0, null);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The cast assumes the host is a TimelineActivity. A null activity means the
                // fragment is detached, so the click is dropped.
                TimelineActivity activity = (TimelineActivity) getActivity();
                if (activity == null) {
                    return;
                }
                // Positions 0 and 1 follow the order of the options array above. Any other value,
                // such as no checked row, does nothing.
                int index = DialogListHelper.checkedPositionOf(dialog);
                if (index == 0) {
                    activity.openNewEntry();
                } else if (index == 1) {
                    activity.openDatePicker();
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        return builder.create();
    }
}
