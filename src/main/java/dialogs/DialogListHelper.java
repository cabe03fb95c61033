/*
 * Static helpers that read the selection state of an AlertDialog's list and attach button
 * listeners. The DialogInterface overloads cast and then delegate. A null dialog or a dialog
 * without a list gives INVALID_POSITION or null and does not throw.
 */
package dialogs;

import android.content.DialogInterface;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

public class DialogListHelper {

    public static int checkedPositionOf(DialogInterface dialog) {
        // Throws ClassCastException if the dialog is not an AlertDialog.
        return getCheckedPosition((AlertDialog) dialog);
    }

    public static int getCheckedPosition(AlertDialog dialog) {
        ListView listView = getListView(dialog);

        if (listView != null) {
            return listView.getCheckedItemPosition();
        }
        
        return ListView.INVALID_POSITION;
    }

    public static SparseBooleanArray checkedPositionsOf(DialogInterface dialog) {
        return getCheckedPositions((AlertDialog) dialog);
    }

    public static SparseBooleanArray getCheckedPositions(AlertDialog dialog) {
        ListView listView = getListView(dialog);

        if (listView != null) {
            // The ListView returns its own array. CheckableItems.setCheckedStates can take it
            // directly and ignores a null.
            return listView.getCheckedItemPositions();
        }

        return null;
    }

    public static ListView getListView(AlertDialog dialog) {
        if (dialog == null) {
            return null;
        }

        return dialog.getListView();
    }

    /**
     * Replacing the button's own click listener means the dialog is no longer dismissed on a click
     * unless the listener dismisses it. If the dialog has no button for which, nothing is
     * attached.
     */
    public static void setButtonClickListener(AlertDialog dialog, int which, View.OnClickListener listener) {
        View button = dialog.getButton(which);

        if (button == null) {
            return;
        }

        button.setOnClickListener(listener);
    }
}
