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

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof EntryData))
            return false;
        EntryData other = (EntryData) o;
        return id == other.id && dayId == other.dayId;
    }

    @Override
    public int hashCode() {
        return 31 * Long.hashCode(id) + Long.hashCode(dayId);
    }

    @Override
    public String toString() {
        return "EntryData{id=" + id + ", dayId=" + dayId + "}";
    }
}
