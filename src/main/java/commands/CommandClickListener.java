/*
 * Stores a command and an activity at construction and, on any button of the dialog, passes the
 * activity to the command; the dialog and button index are not used.
 */
package commands;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import callbacks.ActivityCallback;

/**
 * Dialog button listener that runs a command with the activity showing the dialog.
 */
public final class CommandClickListener implements DialogInterface.OnClickListener {

    private final ActivityCallback command;
    private final FragmentActivity activity;

    public CommandClickListener(ActivityCallback command, FragmentActivity activity) {
        this.command = command;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A null command or activity makes the click do nothing.
        if (command != null && activity != null) {
            command.run(activity);
        }
    }
}
