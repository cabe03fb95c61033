package callbacks;

import android.app.Activity;

/**
 * A command that, run with an activity, passes its bound value to a {@link ResultCallback}.
 */
public final class BoundCallback<T> extends ActivityCallback {

    private static final long serialVersionUID = 1L;

    private final ResultCallback<T> callback;
    private final T value;

    public BoundCallback(ResultCallback<T> callback, T value) {
        this.callback = callback;
        this.value = value;
    }

    @Override
    public void run(Activity activity) {
        if (callback != null) {
            callback.onResult(activity, value);
        }
    }
}
