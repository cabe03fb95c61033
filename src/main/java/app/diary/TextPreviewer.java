/*
 * Builds shortened previews of entry text. The text is cleaned by TextCleaner, cut to a char limit
 * and given a trailing " ..." when cut. previewShort runs prepare before truncate, and truncate
 * itself runs clean, so short previews pass through both.
 */
package app.diary;

import app.cleaning.TextCleaner;

public final class TextPreviewer {

    public String previewShort(String text){
        return previewWithLimit(text, 100);
    }

    public String previewWithLimit(String text, int maxChars) {
        String cleaned = TextCleaner.instance().prepare(text);
        return truncate(cleaned, maxChars);
    }


    public String previewLong(String text) {
        return truncate(text, 5_000);
    }

    public String truncate(String text, int maxLength) {
        String cleaned = TextCleaner.instance().clean(text);
        // A negative limit counts as 0. Text within the limit comes back cleaned and without the
        // suffix.
        int limit = Math.max(maxLength, 0);

        int currLen = cleaned.length();
        if(currLen <= limit) return cleaned;
        // With limit 0, any non-empty text becomes just " ...".
        if (currLen <= 1) return " ...";

        if(limit <= 0) return " ...";

        // do not cut a surrogate pair in half
        boolean endsInHighSurrogate = Character.isHighSurrogate(cleaned.charAt(limit - 1));
        String preview;
        // Keeps limit - 1 chars when the last kept char is a high surrogate. For example, 7 chars
        // with limit 5 keeps 5 chars, or 4 if char index 4 starts a pair.
        if(endsInHighSurrogate){
            preview = cleaned.substring(0, limit - 1);
        }else{
            preview = cleaned.substring(0, limit);
        }
        return preview + " ...";
    }
}
