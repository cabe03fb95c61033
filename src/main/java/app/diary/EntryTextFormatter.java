/*
 * Turns days, timestamps and entry text into display strings by delegating to a DateFormatter with
 * the app zone and to a TextPreviewer. The preference is read once in the constructor, so an
 * existing formatter keeps its choice after the setting changes. A null day or timestamp returns
 * null without calling the DateFormatter, except in formatDayLabel, which passes its day straight
 * through.
 */
package app.diary;

import app.time.model.AppZone;

public final class EntryTextFormatter {

    private final TextPreviewer truncator;
    private final boolean useLocalized;
    private final DateFormatter store;
    private final AppZone settings;

    public EntryTextFormatter(
            DateFormatter store,
            AppZone settings
    ) {
        // True when the stored preference hides the day of week; the abbreviated day format is
        // then used.
        this.useLocalized = new PreferenceStore(store.getContext()).isDayOfWeekHidden();
        this.store = store;
        this.settings = settings;
        this.truncator = new TextPreviewer();
    }


    /**
     * Null day gives null. When the preference is set, the date with an abbreviated month is used
     * instead of the full day.
     */
    public String formatDay(Day day) {
        if(day == null) return null;
        if(useLocalized) return store.formatAbbrevDay(day, settings);
        return store.formatFullDay(day, settings);
    }


    /**
     * Shows only the month and year of the day.
     */
    public String formatDayShort(Day day) {
        if(day == null) return null;
        return store.formatMonthYear(day.toYearMonth());
    }


    /**
     * Gives the same result as formatDay.
     */
    public String formatDayFull(Day day) {
        if(day == null) return null;
        if(useLocalized){
            return store.formatAbbrevDay(day, settings);
        }else{
            return store.formatFullDay(day, settings);
        }
    }


    public String formatDayLabel(Day day) {
        return store.formatRelativeDaysAgo(day);
    }


    /**
     * Cleans the text with prepare and then with clean, capped at 100 chars.
     */
    public String truncatePreview(String text) {
        return truncator.previewShort(text);
    }


    /**
     * Cleans the text only with clean, capped at 5,000 chars.
     */
    public String truncateLong(String text) {
        return truncator.previewLong(text);
    }


    // currentDisplayedDay 为上下文
    public String formatEntryTimestamp(Long ts, Day currentDisplayedDay) {
        if (ts == null) return null;
        if (currentDisplayedDay == null) return null;
        return store.formatTimestamp(ts, settings, currentDisplayedDay);
    }


    /**
     * Same null rules as formatEntryTimestamp, but uses the short timestamp format.
     */
    public String formatEntryCreated(Long created, Day currentDisplayedDay) {
        if(created == null) return null;
        if(currentDisplayedDay == null) return null;
        return store.formatTimestampShort(created, settings, currentDisplayedDay);
    }
}
