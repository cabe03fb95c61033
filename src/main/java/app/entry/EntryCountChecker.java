/*
 * Decides whether an entry counts as large from its stored text length, as read through the DAO.
 */
package app.entry;

import app.diary.Entry;
import app.diary.EntryDao;
import logging.Logger;

public final class EntryCountChecker {
    private static final Logger log = Logger.getLogger(EntryCountChecker.class);

    public static boolean isLargeEntry(Entry entry, EntryDao entryDao) {
        if (entry == null) {
            return false;
        }

        Long entryId = entry.getId();
        if (entryId == null) {
            return false;
        }

        Integer characterCount = entryDao.getEntryTextLength(entryId);
        if (characterCount == null) {
            return false;
        }

        // A null entry, id or length gives false at the checks above; otherwise 20000 characters
        // gives true and 19999 gives false.
        return characterCount >= 20000;
    }
}
