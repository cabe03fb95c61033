package app.diary;

import app.cleaning.TextCleaner;

/**
 * Builds shortened text previews that end in " ...".
 */
public final class TextPreviewer {

    /**
     * Runs prepare first and then truncate, which also cleans, with a limit of 100 chars.
     */
    public String previewShort(String text){
        return previewWithLimit(text, 100);
    }

    public String previewWithLimit(String text, int maxChars) {
        String cleaned = TextCleaner.instance().prepare(text);
        return truncate(cleaned, maxChars);
    }


    /**
     * Skips prepare, so only clean is applied before the 5000-char cut.
     */
    public String previewLong(String text) {
        return truncate(text, 5_000);
    }

    public String truncate(String text, int maxLength) {
        String text2 = TextCleaner.instance().clean(text);
        // A negative limit acts as 0, and a text longer than 0 then becomes just " ...".
        int limit = Math.max(maxLength, 0);

        int currLen = text2.length();
        if(currLen <= limit) return text2;
        if (currLen <= 1) return " ...";

        if(limit <= 0) return " ...";

        // do not cut a surrogate pair in half
        boolean kut = Character.isHighSurrogate(text2.charAt(limit - 1));
        String preview2;
        if(kut){
            preview2 = text2.substring(0, limit - 1);
        }else{
            preview2 = text2.substring(0, limit);
        }
        return preview2 + " ...";
    }
}
