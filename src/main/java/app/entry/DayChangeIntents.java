/*
 * Builds and reads intents that carry a day, an optional replacement day and an entry id, each
 * under a fixed extra key. The private putters and the public getters must use the same key
 * strings.
 */
package app.entry;

import android.content.Intent;

import app.diary.Day;
import intents.IntentFactory;
import logging.Logger;

public class DayChangeIntents {
    private static final Logger log = Logger.getLogger(DayChangeIntents.class);

    // region Getters
    public static Day getDay(Intent data) {
        return (Day) IntentFactory.getExtra(data, "day");
    }

    public static Long getEntryId(Intent data) {
        return IntentFactory.getLong(data, "entryId");
    }

    public static Day getEffectiveDay(Intent data) {
        // Prefers "newDay" when it is present and non-null, and otherwise falls back to "day". So
        // an intent from createDayIntent, or one whose new day was put as null, yields the
        // original day.
        if (data.hasExtra("newDay")) {
            Day day = (Day) IntentFactory.getExtra(data, "newDay");
            if (day != null) {
                return day;
            }
        }

        return getDay(data);
    }
    // endregion

    // region Factories
    public static Intent createDayChangeIntent(Day day, Day newDay, Long entryId) {
        Intent data = new Intent();
        putDay(data, day);
        putNewDay(data, newDay);
        putEntryId(data, entryId);
        return data;
    }

    /**
     * Leaves out "newDay" entirely, so getEffectiveDay returns the "day" value for such intents.
     */
    public static Intent createDayIntent(Day day, Long entryId) {
        Intent data = new Intent();
        putDay(data, day);
        putEntryId(data, entryId);
        return data;
    }
    // endregion

    // region Putters
    private static Intent putDay(Intent data, Day day) {
        return data.putExtra("day", day);
    }

    private static Intent putEntryId(Intent data, Long entryId) {
        return data.putExtra("entryId", entryId);
    }

    private static Intent putNewDay(Intent data, Day newDay) {
        return data.putExtra("newDay", newDay);
    }
    // endregion
}
