/*
 * A single-method source of a list of Entry objects.
 */
package app.diary;

import java.util.List;

public interface DayEntriesSource {

    List<Entry> listEntries();
}
