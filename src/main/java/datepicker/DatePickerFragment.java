/*
 * Shows a system date picker that keeps no reference to its listener. show packs the date and an
 * int tag into the arguments. onCreateDialog builds the dialog from them, asks the host activity
 * for the listener by that tag, sets the title and calls onPrepare, then applies the argument date
 * again. A picked date goes back through the same lookup. The dialog field is shared with setDate,
 * which is a no-op until onCreateDialog has run.
 */
package datepicker;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * A date picker dialog whose listener comes from the activity by tag. The date given to show wins
 * over the one onPrepare sets.
 */
public class DatePickerFragment extends AppCompatDialogFragment implements DatePickerDialog.OnDateSetListener {
    private static final String TAG = DatePickerFragment.class.getName();

    private DatePickerDialog dialog;

    /**
     * month0 is 0-based, as DatePickerDialog expects. The int tag is handed back to the activity's
     * getDialogListener. The fragment itself is added under the class-name TAG.
     */
    public static void show(int year, int month0, int dayOfMonth, int tag, FragmentManager fm) {
        DatePickerFragment fragment = new DatePickerFragment();
        Bundle args = new Bundle();
        args.putInt("year", year);
        args.putInt("month", month0);
        args.putInt("dayOfMonth", dayOfMonth);
        args.putInt("tag", tag);
        fragment.setArguments(args);
        fragment.show(fm, TAG);
    }

    /**
     * Looked up again on every call, so a recreated activity supplies its own listener. Null when
     * the fragment has no activity or the activity does not implement DateSetListenerProvider.
     */
    private DateSetListener getListener() {
        FragmentActivity activity = getActivity();
        if (!(activity instanceof DateSetListenerProvider)) {
            return null;
        }
        return ((DateSetListenerProvider) activity).getDialogListener(requireArguments().getInt("tag"));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        int year = args.getInt("year");
        int month0 = args.getInt("month");
        int dayOfMonth = args.getInt("dayOfMonth");
        dialog = new DatePickerDialog(requireContext(), this, year, month0, dayOfMonth);
        DateSetListener listener = getListener();
        if (listener != null) {
            dialog.setTitle(listener.getTitle());
            listener.onPrepare(this);
        }
        // The arguments are applied after onPrepare, so the given day is the one shown.
        dialog.updateDate(year, month0, dayOfMonth);
        return dialog;
    }

    /**
     * A date set here from within onPrepare is replaced by the argument date that onCreateDialog
     * applies afterwards.
     */
    public void setDate(int year, int month0, int dayOfMonth) {
        if (dialog != null) {
            dialog.updateDate(year, month0, dayOfMonth);
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month0, int dayOfMonth) {
        // Without a listener the picked date is dropped.
        DateSetListener listener = getListener();
        if (listener != null) {
            listener.onDateSet(view, year, month0, dayOfMonth);
        }
    }
}
