package widgets;

import android.widget.EditText;
import android.widget.TextView;

/**
 * Null-safe reading and writing of the text of text views and edit fields.
 */
public final class TextViews {

    private TextViews() {
    }

    /** The text as a String, "" for a null view or no text. */
    public static String getText(TextView view) {
        if (view == null) {
            return "";
        }
        CharSequence text = view.getText();
        return text == null ? "" : text.toString();
    }

    /** True when the view shows no text. */
    public static boolean isEmpty(TextView view) {
        return getText(view).isEmpty();
    }

    /** Sets the text; nothing happens for a null view, a null text clears it. */
    public static void setText(TextView view, CharSequence text) {
        if (view != null) {
            view.setText(text);
        }
    }

    /** Puts the cursor after the last character. */
    public static void moveCursorToEnd(EditText view) {
        if (view != null) {
            view.setSelection(view.length());
        }
    }

    /** True when the field's text differs from the string; null counts as "". */
    public static boolean textDiffers(EditText view, String text) {
        return !getText(view).equals(text == null ? "" : text);
    }
}
