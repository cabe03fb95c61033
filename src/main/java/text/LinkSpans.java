package text;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

public final class LinkSpans {

    private LinkSpans() {
    }

    /**
     * Appends the text drawn as a link: underlined, in the link colour of the TextView's theme.
     * The span is not clickable; the row that shows it handles the click.
     */
    public static void appendLink(final SpannableStringBuilder builder, final String text) {
        final int start = builder.length();
        builder.append(text);
        builder.setSpan(new LinkStyleSpan(), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private static final class LinkStyleSpan extends CharacterStyle implements UpdateAppearance {
        @Override
        public void updateDrawState(final TextPaint paint) {
            paint.setColor(paint.linkColor);
            paint.setUnderlineText(true);
        }
    }
}
