/*
 * An editable copy of an EntryData, and the element type that EntryDao.updateCreationTimes
 * accepts. The constructor copies every field except marked. Only the id stays final, so the text
 * and the three times can be changed in place.
 */
package app.diary;

import java.io.Serializable;

public final class EntryDataMutable implements Serializable {



    public final long id;

    public String text;


    public Long timestamp;


    public long whenCreated;


    public long lastModified;


    public EntryDataMutable(EntryData entryData) {
        this.id = entryData.id;
        this.text = entryData.text;
        this.timestamp = entryData.timestamp;
        this.whenCreated = entryData.whenCreated;
        this.lastModified = entryData.lastModified;
    }


    @Override
    public String toString() {
        return "EntryDataMutable{" +
                "id=" + id +
                ", text='" + text + '\'' +
                ", timestamp=" + timestamp +
                ", whenCreated=" + whenCreated +
                ", lastModified=" + lastModified +
                '}';
    }
}
