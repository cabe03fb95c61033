package app.time.util;

import java.util.TimeZone;

import app.time.model.AppZone;
import app.time.model.CalendarDateTime;
import app.time.model.ZonedMoment;

public class DateTimeConversions {
    /**
     * Converts a {@link CalendarDateTime} to the equivalent epoch milliseconds in the given
     * time zone
     *
     * @param calendarDateTime The date and time
     * @param zone The time zone
     */
    public static long toEpochMillis(CalendarDateTime calendarDateTime, TimeZone zone) {
        // This goes through toZoned, so the TimeZone is converted to an AppZone first, and both
        // overloads give the same instant for the same zone.
        return toZoned(calendarDateTime, zone).toEpochMillis();
    }

    /**
     * Converts a {@link CalendarDateTime} to the equivalent epoch milliseconds in the given
     * time zone
     *
     * @param calendarDateTime The date and time
     * @param appZone The time zone
     */
    public static long toEpochMillisIn(CalendarDateTime calendarDateTime, AppZone appZone) {
        return toZonedIn(calendarDateTime, appZone).toEpochMillis();
    }

    /**
     * Returns a {@link ZonedMoment} for this date and time in a particular time zone
     *
     * @param calendarDateTime The date and time
     * @param zone The time zone
     */
    public static ZonedMoment toZoned(CalendarDateTime calendarDateTime, TimeZone zone) {
        AppZone appZone = AppZone.fromTimeZone(zone);
        return toZonedIn(calendarDateTime, appZone);
    }

    /**
     * Returns a {@link ZonedMoment} for this date and time in a particular time zone
     *
     * @param calendarDateTime The date and time
     * @param appZone The time zone
     */
    public static ZonedMoment toZonedIn(CalendarDateTime calendarDateTime, AppZone appZone) {
        // A local time that falls in a gap is moved later by the length of the gap, and a time
        // that falls in an overlap takes the earlier offset. Example: 02:30 on a day with a
        // one-hour spring-forward gap becomes 03:30.
        return calendarDateTime.atZone(appZone);
    }
}
