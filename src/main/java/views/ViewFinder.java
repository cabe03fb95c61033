package views;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** Finding, inflating and wiring views. */
public final class ViewFinder {

    private ViewFinder() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T find(final Activity activity, final int id) {
        return (T) activity.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T find(final View root, final int id) {
        return (T) root.findViewById(id);
    }

    /** Sets the visibility; a null view is ignored. */
    public static void setVisibility(final View view, final int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /** Sets the listener on the activity's view with that id; a missing view is ignored. */
    public static void setOnClickListener(final Activity activity, final int id, final View.OnClickListener listener) {
        setListener(activity.findViewById(id), listener);
    }

    /** Sets the listener on the view with that id within the root; a missing view is ignored. */
    public static void setOnClickListener(final View root, final int id, final View.OnClickListener listener) {
        setListener(root.findViewById(id), listener);
    }

    /** Sets one listener on every non-null view. */
    public static void setOnClickListener(final View.OnClickListener listener, final View... views) {
        if (views == null) {
            return;
        }
        for (final View view : views) {
            setListener(view, listener);
        }
    }

    /** The view's top in window coordinates. */
    public static int getOffsetY(final View view) {
        final int[] location = new int[2];
        view.getLocationInWindow(location);
        return location[1];
    }

    /** Inflates a row layout for the parent, not attached to it. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T inflate(final Context context, final ViewGroup parent, final int layout) {
        return (T) LayoutInflater.from(context).inflate(layout, parent, false);
    }

    /** Inflates a layout without parent (dialog content). */
    public static View inflate(final Context context, final int layout) {
        return LayoutInflater.from(context).inflate(layout, null);
    }

    private static void setListener(final View view, final View.OnClickListener listener) {
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }
}
