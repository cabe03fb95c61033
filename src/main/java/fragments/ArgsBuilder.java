package fragments;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** Writes values into a fragment's arguments, creating them when the fragment has none. */
public final class ArgsBuilder {

    private final Bundle args;

    private ArgsBuilder(final Bundle args) {
        this.args = args;
    }

    public static ArgsBuilder of(final Fragment fragment) {
        Bundle args = fragment.getArguments();
        if (args == null) {
            args = new Bundle();
            fragment.setArguments(args);
        }
        return new ArgsBuilder(args);
    }

    /**
     * Stores the value. A list whose elements are all Parcelable (such as a list of Uri, which are
     * not Serializable) is stored as a Parcelable list, so saving the state does not fail.
     */
    public ArgsBuilder put(final String key, final Serializable value) {
        if (value instanceof List && allParcelable((List<?>) value)) {
            final ArrayList<Parcelable> list = new ArrayList<>();
            for (final Object element : (List<?>) value) {
                list.add((Parcelable) element);
            }
            args.putParcelableArrayList(key, list);
        } else {
            args.putSerializable(key, value);
        }
        return this;
    }

    public ArgsBuilder put(final String key, final boolean value) {
        args.putBoolean(key, value);
        return this;
    }

    /** The fragment's manager when the fragment is added, else null. */
    public static FragmentManager managerOf(final Fragment fragment) {
        if (fragment == null || !fragment.isAdded()) {
            return null;
        }
        return fragment.getParentFragmentManager();
    }

    private static boolean allParcelable(final List<?> list) {
        for (final Object element : list) {
            if (!(element instanceof Parcelable)) {
                return false;
            }
        }
        return true;
    }
}
