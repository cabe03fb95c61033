package callbacks;

import android.app.Activity;

import java.io.Serializable;

/**
 * A command kept in dialog arguments and run later with the then current activity, so it must hold
 * no activity of its own.
 */
public abstract class ActivityCallback implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Executes the command; the default hands the activity to {@link #onActivity(Activity)}. */
    public void run(Activity activity) {
        onActivity(activity);
    }

    /** Does nothing unless overridden. */
    protected void onActivity(Activity activity) {
    }
}
