/*
 * An immutable, serializable snapshot of a stored entry. Besides the text, marked flag and
 * optional user timestamp, it carries the creation and last-modified times as primitives. Its
 * fields are public and final, and the getters mirror Entry's accessors, with getId boxing the
 * primitive id. toString includes the whole text.
 */
package app.diary;

import java.io.Serializable;

public class EntryData implements Serializable {



    public final long id;

    public final String text;

    public final boolean marked;


    /**
     * Nullable, unlike whenCreated and lastModified.
     */
    public final Long timestamp;


    public final long whenCreated;


    public final long lastModified;


    public EntryData(
            long id, String text, boolean marked,
            Long timestamp, long whenCreated, long lastModified
    ) {
        this.id = id;
        this.text = text;
        this.marked = marked;
        this.timestamp = timestamp;
        this.whenCreated = whenCreated;
        this.lastModified = lastModified;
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


    @Override
    public String toString() {
        return "EntryData{" +
                "id=" + id +
                ", text='" + text + '\'' +
                ", marked=" + marked +
                ", timestamp=" + timestamp +
                ", whenCreated=" + whenCreated +
                ", lastModified=" + lastModified +
                '}';
    }
}
