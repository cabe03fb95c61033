package editing;

import android.widget.EditText;

/**
 * Called with the text field just before the screen closes.
 */
public interface EditTextHost {
    void beforeClose(EditText editText);
}
