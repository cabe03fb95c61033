/*
 * Looks up a single Entry by id; EntryDao extends this interface.
 */
package app.diary;

public interface EntryLookup{
    Entry findEntry(long entryId);
}
