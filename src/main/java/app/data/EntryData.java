package app.data;

import java.io.Serializable;

/**
 * A row of two longs: the entry id and the id of its day. The diagnostic range queries use the
 * same class for (min, max).
 */
public final class EntryData implements Serializable {

    public final long id;
    public final long dayId;

    public EntryData(long id, long dayId) {
        this.id = id;
        this.dayId = dayId;
    }
}
