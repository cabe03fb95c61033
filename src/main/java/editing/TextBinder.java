package editing;

import android.widget.EditText;

/**
 * Watches a text field for changes.
 */
public interface TextBinder {
    void attach(EditText editText);
}
