/*
 * An immutable, serializable diary entry with an optional id, text, marked flag and optional
 * timestamp. Each with* method returns this when the value is unchanged and a new copy otherwise,
 * so a reference comparison shows whether anything changed. EMPTY is built through the private
 * constructor to get a null id, which the public constructor's primitive long cannot give.
 * extractUrls runs a new UrlExtractor over the text on each call.
 */
package app.diary;

import java.io.Serializable;
import java.net.URI;
import java.util.List;

import util.ObjectUtils;

public final class Entry implements Serializable {

    public static final Entry EMPTY = new Entry(null, "", false, null);

    private final Long id;
    private final String text;
    private final boolean marked;
    private final Long timestamp;

    /**
     * The primitive id parameter means any entry built here has a non-null id.
     */
    public Entry(long id, String text, boolean marked, Long timestamp) {
        this.id = id;
        this.text = text;
        this.marked = marked;
        this.timestamp = timestamp;
    }

    private Entry(Long id, String text, boolean marked, Long timestamp) {
        this.id = id;
        this.text = text;
        this.marked = marked;
        this.timestamp = timestamp;
    }

    public List<URI> extractUrls(){
        return new UrlExtractor().extractUrls(text);
    }

    public Long getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public boolean isMarked() {
        return marked;
    }


    /**
     * newId is boxed for the comparison, so an entry with a null id, such as EMPTY, always yields
     * a copy.
     */
    public Entry withId(long newId) {
        if (ObjectUtils.equal(this.id, newId)) return this;
        return new Entry(newId, text, marked, timestamp);
    }

    public Entry withMarked(boolean marked) {
        if (this.marked == marked) return this;
        return new Entry(id, text, marked, timestamp);
    }


    public Entry withText(String text) {
        if (ObjectUtils.equal(this.text, text)) return this;
        return new Entry(id, text, marked, timestamp);
    }


    public Entry withTimestamp(Long newTimestamp) {
        if(ObjectUtils.equal(this.timestamp, newTimestamp)) return this;
        return new Entry(id, text, marked, newTimestamp);
    }
}
