/*
 * Keeps three parallel lists, so that index i in each one refers to the same entry. applyTo gives
 * a builder the labels as multi-choice rows. After the dialog exists, applyCheckedStates copies
 * the stored states onto its list. setCheckedStates reads the user's choices back, and
 * getCheckedItems returns the items that are checked.
 */
package dialogs;

import android.util.SparseBooleanArray;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

public final class CheckableItems<T> {
    private final List<T> items;
    private final List<CharSequence> labels;
    private final List<Boolean> checkedStates;

    public static void setItemsFrom(AlertDialog.Builder builder, CheckableItems<?> checkableItems) {
        // With no checked array, every row starts unchecked, and with no listener the ListView
        // alone tracks the toggles. For that reason applyCheckedStates is needed once the dialog
        // is built.
        builder.setMultiChoiceItems(checkableItems.getLabels(), null, null);
    }

    public CheckableItems() {
        items = new ArrayList<>();
        labels = new ArrayList<>();
        checkedStates = new ArrayList<>();
    }

    public void add(T item, CharSequence label, boolean isChecked) {
        items.add(item);
        labels.add(label);
        checkedStates.add(isChecked);
    }

    public void applyCheckedStates(AlertDialog dialog) {
        ListView listView = dialog.getListView();

        if (listView == null) {
            return;
        }

        // The row count comes from the ListView, so it must not exceed the number of added
        // entries, or get throws IndexOutOfBoundsException.
        for (int i = listView.getCount() - 1; i >= 0; i--) {
            listView.setItemChecked(i, checkedStates.get(i));
        }
    }

    public List<T> getCheckedItems() {
        List<T> checkedItems = new ArrayList<>();

        for (int i = 0; i < items.size(); i++) {
            if (checkedStates.get(i)) {
                checkedItems.add(items.get(i));
            }
        }

        return checkedItems;
    }

    public void applyTo(AlertDialog.Builder builder) {
        setItemsFrom(builder, this);
    }

    public CharSequence[] getLabels() {
        return labels.toArray(new CharSequence[0]);
    }

    public void setCheckedStates(SparseBooleanArray checkedPositions) {
        if (checkedPositions == null) {
            return;
        }

        // Positions missing from the array read as false. For example, states [true, true] with
        // {1: true} become [false, true].
        for (int i = 0; i < checkedStates.size(); i++) {
            checkedStates.set(i, checkedPositions.get(i));
        }
    }
}
