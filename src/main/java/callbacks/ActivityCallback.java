package callbacks;

import android.app.Activity;

import java.io.Serializable;

/**
 * A command kept in dialog arguments and run later with the then current activity, so it must hold
 * no activity of its own.
 */
public abstract class ActivityCallback implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Executes the command; does nothing unless overridden. */
    public void run(Activity activity) {
    }
}
