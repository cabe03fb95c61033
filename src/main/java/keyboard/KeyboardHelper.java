package keyboard;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public final class KeyboardHelper {

    private KeyboardHelper() {
    }

    /**
     * Focuses the field and then, once the focus has reached the window, asks for the soft
     * keyboard.
     */
    public static void showKeyboard(final EditText field) {
        field.requestFocus();
        field.post(new Runnable() {
            @Override
            public void run() {
                final InputMethodManager manager = (InputMethodManager) field.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (manager != null) {
                    manager.showSoftInput(field, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
    }
}
