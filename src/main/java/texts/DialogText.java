package texts;

import android.content.res.Resources;

import java.io.Serializable;

/**
 * A dialog text kept in the dialog's arguments and resolved when the dialog is built: a string
 * resource (formatted with its arguments, which must be Serializable) or a literal text.
 */
public final class DialogText implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int resId;
    private final Object[] formatArgs;
    private final String literal;

    private DialogText(final int resId, final Object[] formatArgs, final String literal) {
        this.resId = resId;
        this.formatArgs = formatArgs;
        this.literal = literal;
    }

    /** The text of a string resource. */
    public static DialogText of(final int resId) {
        return new DialogText(resId, null, null);
    }

    /** A string resource formatted with the given arguments. */
    public static DialogText of(final int resId, final Object... formatArgs) {
        return new DialogText(resId, formatArgs, null);
    }

    /** A literal text (kept as String). */
    public static DialogText of(final CharSequence text) {
        return new DialogText(0, null, text == null ? null : text.toString());
    }

    /** The resource's text (formatted with the arguments), or the literal text. */
    public CharSequence resolve(final Resources resources) {
        if (resId == 0) {
            return literal;
        }
        if (formatArgs != null && formatArgs.length > 0) {
            return resources.getString(resId, formatArgs);
        }
        return resources.getText(resId);
    }
}
