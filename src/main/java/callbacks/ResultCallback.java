package callbacks;

import android.app.Activity;

import java.io.Serializable;

/**
 * Receives a value together with the then current activity; kept in dialog arguments, so it must
 * hold no activity of its own.
 */
public abstract class ResultCallback<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Does nothing unless overridden. */
    public void onResult(Activity activity, T value) {
    }
}
