package texts;

import android.content.res.Resources;

import java.io.Serializable;

/**
 * A dialog text kept in the dialog's arguments and resolved when the dialog is built: a string
 * resource (formatted with its arguments, which must be Serializable) or a literal text.
 */
public final class TextResolver implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int resId;
    private final Object[] formatArgs;
    private final String literal;

    private TextResolver(final int resId, final Object[] formatArgs, final String literal) {
        this.resId = resId;
        this.formatArgs = formatArgs;
        this.literal = literal;
    }

    /** The text of a string resource. */
    public static TextResolver resolve(final int resId) {
        return new TextResolver(resId, null, null);
    }

    /** A string resource formatted with the given arguments. */
    public static TextResolver resolve(final int resId, final Object... formatArgs) {
        return new TextResolver(resId, formatArgs, null);
    }

    public static TextResolver fromResource(final int resId) {
        return resolve(resId);
    }

    public static TextResolver textOf(final int resId) {
        return resolve(resId);
    }

    public static TextResolver get(final int resId) {
        return resolve(resId);
    }

    public static TextResolver getString(final int resId) {
        return resolve(resId);
    }

    /** A literal text (kept as String). */
    public static TextResolver title(final CharSequence text) {
        return new TextResolver(0, null, text == null ? null : text.toString());
    }

    public static TextResolver of(final CharSequence text) {
        return title(text);
    }

    public static TextResolver format(final CharSequence text) {
        return title(text);
    }

    public static TextResolver toDisplayText(final CharSequence text) {
        return title(text);
    }

    public static TextResolver fromString(final String text) {
        return title(text);
    }

    public static TextResolver styled(final String text) {
        return title(text);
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
