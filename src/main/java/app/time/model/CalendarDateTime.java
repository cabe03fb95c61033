package app.time.model;

import java.io.Serializable;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Objects;

/**
 * A date and time to the nearest millisecond on the clock in a particular time zone. A
 * CalendarDateTime accurately represents the date and time you would see on the clock.
 * Do not use this to represent the moment in time unambiguously; use {@link ZonedMoment} instead.
 *
 * <p>A CalendarDateTime represents only one date and time and makes no assumptions about the
 * time zone. If you want an unambiguous timestamp, use a {@link ZonedMoment}.
 * Unlike a ZonedMoment, a CalendarDateTime does not have a time zone attribute
 * like "my current time zone" or "UTC".</p>
 */
public final class CalendarDateTime implements Comparable<CalendarDateTime>,
        Serializable {
    /**
     * No zone is held, so once a zone is applied this value can name two instants in an overlap,
     * or none in a gap.
     */
    private final LocalDateTime dateTime;

    CalendarDateTime(LocalDateTime dateTime) {
        this.dateTime = dateTime;
    }

    /**
     * Gets a CalendarDateTime for a familiar time zone
     *
     * @param epochMillis The epoch milliseconds
     * @param zone The familiar time zone
     */
    public CalendarDateTime(long epochMillis, AppZone zone) {
        // The input is whole milliseconds, so the result never carries a finer fraction.
        this.dateTime = LocalDateTime.ofInstant(Instant.ofEpochMilli(epochMillis), zone.getZoneId());
    }

    /**
     * Returns a calendar date and time for the current date in the default time zone, to
     * the nearest millisecond.
     *
     * @return The current date and time, to the nearest millisecond
     */
    public static CalendarDateTime now() {
        LocalDateTime now = LocalDateTime.now();
        // The clock can report micro- or nanoseconds. Truncating keeps millisecond precision, so
        // values compare equal to those built from epoch milliseconds. Truncation rounds toward
        // the earlier millisecond.
        return new CalendarDateTime(now.truncatedTo(ChronoUnit.MILLIS));
    }

    /**
     * Returns a calendar date and time for the current date in any time zone, to
     * the nearest millisecond.
     *
     * @param appZone Which time zone the returned date time will be in
     * @return The current date and time, to the nearest millisecond
     */
    public static CalendarDateTime nowIn(AppZone appZone) {
        LocalDateTime now = LocalDateTime.now(appZone.getZoneId());
        // The time is truncated as in now(), so values from both methods share the same precision.
        return new CalendarDateTime(now.truncatedTo(ChronoUnit.MILLIS));
    }

    public int compareTo(CalendarDateTime o) {
        return dateTime.compareTo(o.dateTime);
    }

    public boolean equals(Object o) {
        return this == o || o != null && getClass() == o.getClass()
                && Objects.equals(dateTime, ((CalendarDateTime) o).dateTime);
    }

    /**
     * Gets the day of month covered by this date. The day of month is as seen
     * on the clock. For example, for CalendarDateTime February 13, 2018 10am,
     * this returns the number 13.
     *
     * @return The day of month covered by this date
     */
    public int getDayOfMonth() {
        return dateTime.getDayOfMonth();
    }

    /**
     * Returns the hour covered by this date and time.
     *
     * The hours are as seen on the clock.
     *
     * @return An integer from 0 to 23, with midnight being 0 and 1am being 1.
     */
    public int getHour() {
        return dateTime.getHour();
    }

    /**
     * Gets the minute covered by this date and time. The minute is as seen on the clock.
     *
     * @return The minute covered by this date and time
     */
    public int getMinute() {
        return dateTime.getMinute();
    }

    /**
     * Returns the month covered by this date. The date is as seen on the clock, with January being
     * 1 and December being 12.
     *
     * @return An integer from 1 to 12 where January is 1 and December is 12
     */
    public int getMonth() {
        return dateTime.getMonthValue();
    }

    /**
     * Returns the year covered by this date. The year is as seen on
     * the clock.
     *
     * @return The year covered by this date and time
     */
    public int getYear() {
        return dateTime.getYear();
    }

    public int hashCode() {
        return Objects.hashCode(dateTime);
    }

    /**
     * "Completes" time zone context, returning a definite zoned, timestamp
     *
     * @param zone The familiar time zone
     */
    public ZonedMoment atZone(AppZone zone) {
        // A local time in a gap moves later by the length of the gap, and one in an overlap keeps
        // the earlier offset. Example: 02:30 across a one-hour gap becomes 03:30.
        return new ZonedMoment(dateTime.atZone(zone.getZoneId()));
    }

    /**
     * Converts this date and time to a {@link CalendarDate}
     *
     * @return The time ignored, this date and time as a date
     */
    public CalendarDate toCalendarDate() {
        // The time of day is dropped, and the clock date is kept unchanged.
        return new CalendarDate(dateTime.toLocalDate());
    }

    /**
     * Converts this date time to a TimeOfDay.
     */
    public TimeOfDay toTime() {
        // Seconds and the fraction of a second are kept, which TimeOfDay's public
        // hours-and-minutes constructor cannot express.
        return new TimeOfDay(dateTime.toLocalTime());
    }

    public CalendarDateTime withMillis(int millis) {
        // Example: 250 becomes 250,000,000 nanoseconds. Valid input is 0 to 999, and withNano
        // throws for a result outside 0 to 999,999,999.
        return new CalendarDateTime(dateTime.withNano(millis*1_000_000));
    }

    public CalendarDateTime withSecond(int second) {
        // The second must be 0 to 59. The millisecond part is kept.
        return new CalendarDateTime(dateTime.withSecond(second));
    }

    public String toString() {
        return dateTime.toString();
    }
}
