/*
 * Reads and writes the extras of entry intents under fixed string keys that each getter shares
 * with its putter: a day, an entry id or timestamp, and a recovery snapshot token. Callers address
 * an entry either by day and timestamp or by day and id. Each public putter returns the same
 * intent, so calls can be chained.
 */
package app.entry;

import android.content.Intent;

import app.diary.Day;
import intents.IntentFactory;
import logging.Logger;

public class EntryIntents {
    private static final Logger log = Logger.getLogger(EntryIntents.class);

    // region Getters
    public static Day getDay(Intent data) {
        return (Day) IntentFactory.getExtra(data, "day");
    }

    public static Long getEntryId(Intent data) {
        return IntentFactory.getLong(data, "entryId");
    }

    public static Long getEntryTimestamp(Intent data) {
        return IntentFactory.getLong(data, "entryTimestamp");
    }

    public static Long getRecoverySnapshotToken(Intent data) {
        return IntentFactory.getLong(data, "recoverySnapshotToken");
    }
    // endregion

    // region Recovery helpers
    public static boolean hasRecoverySnapshotToken(Intent data) {
        return getRecoverySnapshotToken(data) != null;
    }
    // endregion

    // region Putters
    private static Intent putDay(Intent data, Day day) {
        return data.putExtra("day", day);
    }

    private static Intent putEntryId(Intent data, Long entryId) {
        return data.putExtra("entryId", entryId);
    }

    private static Intent putEntryTimestamp(Intent data, Long entryTimestamp) {
        return data.putExtra("entryTimestamp", entryTimestamp);
    }

    public static Intent putDayAndTimestamp(Intent data, Day day, Long entryTimestamp) {
        putDay(data, day);
        // Writes "entryId" with a null value, replacing any id already in the intent, so that the
        // intent identifies the entry only by day and timestamp.
        putEntryId(data, null);
        putEntryTimestamp(data, entryTimestamp);
        return data;
    }

    public static Intent putDayAndEntryId(Intent data, Day day, Long entryId) {
        putDay(data, day);
        putEntryId(data, entryId);
        return data;
    }

    /**
     * Takes a primitive long, so the value stored under this key is never null.
     */
    public static Intent putRecoverySnapshotToken(Intent data, long recoverySnapshotToken) {
        return data.putExtra("recoverySnapshotToken", recoverySnapshotToken);
    }
    // endregion
}
