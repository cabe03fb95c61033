/*
 * Holds one day and its entry list as given, without copying, and derives a Digest, an entry count
 * and a modification check from them.
 */
package export;

import app.diary.Day;
import app.diary.EntryData;

import java.util.List;

public class DayRecord {

  private final Day day;

  private final List<EntryData> entries;

  public DayRecord(Day day, List<EntryData> entries) {
    this.day = day;
    this.entries = entries;
  }

  public Digest toDigest() {
    return Digest.create(day, entries);
  }

  public Day getDay() {
    return day;
  }

  public List<EntryData> getEntries() {
    return entries;
  }

  public int getEntryCount() {
    return entries.size();
  }

  /**
   * Returns true as soon as one entry's lastModified is at or after timestamp; a day with no
   * entries gives false.
   */
  public boolean hasEntrySince(long timestamp) {
    for (EntryData entry : entries) {
      if (entry.lastModified >= timestamp) {
        return true;
      }
    }
    return false;
  }

  @Override
  public String toString() {
    return "Record{"
        + "day=" + day
        + ", entries=" + entries
        + '}';
  }
}
