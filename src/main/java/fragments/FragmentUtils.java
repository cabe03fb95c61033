package fragments;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/** Fragment tags, showing dialogs and looking fragments up. */
public final class FragmentUtils {

    // The tag the calendar dialog is shown under (tagFor(app.calendar.CalendarDialogFragment.class)).
    private static final String CALENDAR_TAG = "app.calendar.CalendarDialogFragment";

    private FragmentUtils() {
    }

    /** The class name, used as the fragment's tag. */
    public static String tagFor(final Class<?> cls) {
        return cls.getName();
    }

    /** Shows the dialog; an IllegalStateException (state already saved) reaches the caller. */
    public static void show(final DialogFragment dialog, final FragmentManager fm, final String tag) {
        dialog.show(fm, tag);
    }

    public static Fragment findByTag(final FragmentManager fm, final String tag) {
        return fm == null ? null : fm.findFragmentByTag(tag);
    }

    /** Removes a calendar dialog already shown, before a new one is added. */
    public static void removeCalendarDialog(final FragmentManager fm) {
        final Fragment existing = findByTag(fm, CALENDAR_TAG);
        if (existing != null) {
            fm.beginTransaction().remove(existing).commitAllowingStateLoss();
        }
    }

    /** Runs the pending fragment transactions. */
    public static void executePendingTransactions(final FragmentManager fm) {
        if (fm != null) {
            fm.executePendingTransactions();
        }
    }
}
