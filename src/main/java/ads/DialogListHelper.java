package ads;

import android.content.DialogInterface;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.b_2;

public class DialogListHelper {

    public static int checkedPositionOf(DialogInterface dialog) {
        // Throws ClassCastException if the dialog is not a b_2.
        return getCheckedPosition((b_2) dialog);
    }

    public static int getCheckedPosition(b_2 dialog) {
        ListView listView = getListView(dialog);

        if (listView != null) {
            return listView.getCheckedItemPosition();
        }
        
        // A null dialog or one without a list view yields INVALID_POSITION rather than throwing.
        return ListView.INVALID_POSITION;
    }

    public static SparseBooleanArray checkedPositionsOf(DialogInterface dialog) {
        return getCheckedPositions((b_2) dialog);
    }

    public static SparseBooleanArray getCheckedPositions(b_2 dialog) {
        ListView listView = getListView(dialog);

        if (listView != null) {
            return listView.getCheckedItemPositions();
        }

        // Callers must handle null when there is no list view.
        return null;
    }

    public static ListView getListView(b_2 dialog) {
        if (dialog == null) {
            return null;
        }

        return dialog.l();
    }

    public static void setButtonClickListener(b_2 dialog, int which, View.OnClickListener listener) {
        View button = dialog.k(which);

        // A missing button for this index is skipped without error.
        if (button == null) {
            return;
        }

        button.setOnClickListener(listener);
    }
}
