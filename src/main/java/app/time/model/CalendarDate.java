package app.time.model;

import java.io.Serializable;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Objects;

/**
 * A date (no time) to the nearest day on the clock in a particular time zone. A
 * CalendarDate accurately represents the date you would see on the clock.
 *
 * <p>When a CalendarDate is constructed from a timestamp and familiar time zone,
 * the given timestamp
 * will be represented as a date for that time zone. This means that two timestamps
 * representing different instants in time may be represented by the same
 * CalendarDate.</p>
 *
 * <p>A CalendarDate does not represent a time like midnight or noon. If you want a timestamp,
 * construct one in terms of a familiar time zone. You can use a {@link ZonedMoment} if you
 * have a specific timestamp in mind, or you can use a CalendarDateTime if you need a date
 * and time without a time zone.</p>
 */
public final class CalendarDate implements Comparable<CalendarDate>,
        Serializable {
    /**
     * Only the date is held, with no zone or time, so equality and ordering depend on the date
     * alone.
     */
    private final LocalDate date;

    CalendarDate(LocalDate date) {
        this.date = date;
    }

    /**
     * Gets a CalendarDate for a moment in time in a familiar time zone
     *
     * @param epochMillis The epoch milliseconds
     * @param zone The familiar time zone
     */
    public CalendarDate(long epochMillis, AppZone zone) {
        // The same instant gives different dates in different zones. Example: epoch 0 is
        // 1970-01-01 in UTC but 1969-12-31 in a zone five hours behind UTC.
        this.date = LocalDateTime.ofInstant(Instant.ofEpochMilli(epochMillis), zone.getZoneId())
                .toLocalDate();
    }

    /**
     * Constructs a CalendarDate for the given year, month and day of month.
     *
     * @throws java.time.DateTimeException If this year, month and day of month do not
     * correspond to a real day on the clock.
     *
     * @param year The year
     * @param month The month, with January being 1 and December being 12
     * @param dayOfMonth The day of the month, starting from 1
     */
    public CalendarDate(int year, int month, int dayOfMonth) {
        // An invalid combination such as February 30 throws DateTimeException instead of rolling
        // over into March.
        this.date = LocalDate.of(year, month, dayOfMonth);
    }

    /**
     * Gets the current CalendarDate in the default time zone on the device
     */
    public static CalendarDate today() {
        // The device's zone is read on every call. Use todayIn when the zone matters, because two
        // zones give different dates near midnight.
        return new CalendarDate(LocalDate.now());
    }

    /**
     * Gets the current CalendarDate in the given time zone
     */
    public static CalendarDate todayIn(AppZone zone) {
        return new CalendarDate(LocalDate.now(zone.getZoneId()));
    }

    public int compareTo(CalendarDate o) {
        return this.date.compareTo(o.date);
    }

    public boolean equals(Object o) {
        return this == o || o != null && getClass() == o.getClass()
                && Objects.equals(this.date, ((CalendarDate) o).date);
    }

    public int hashCode() {
        return this.date.hashCode();
    }

    /**
     * Gets the day of month for this date. For example, for February 13, 2018, this returns the
     * number 13.
     */
    public int getDayOfMonth() {
        return this.date.getDayOfMonth();
    }

    /**
     * Returns the month for this date. January is 1 and December is 12. For example, for CalendarDate
     * February 13, 2018, this returns the number 2.
     */
    public int getMonth() {
        return this.date.getMonthValue();
    }

    /**
     * Gets the year for this date. For example, for CalendarDate February 13, 2018, this returns
     * the number 2018.
     */
    public int getYear() {
        return this.date.getYear();
    }

    /**
     * @return true if this date is after another date
     */
    public boolean isAfter(CalendarDate other) {
        return this.date.isAfter(other.date);
    }

    /**
     * @return true if this date is before another date
     */
    public boolean isBefore(CalendarDate other) {
        return this.date.isBefore(other.date);
    }

    public CalendarDate minusDays(int days) {
        // A negative count moves the date forward.
        return new CalendarDate(this.date.minusDays(days));
    }

    public CalendarDate minusYears(int years) {
        // A day that does not exist in the target year is clamped: 2020-02-29 minus one year is
        // 2019-02-28. YearlessDate.atYear throws in the same case.
        return new CalendarDate(this.date.minusYears(years));
    }

    public CalendarDate plusDays(int days) {
        // A negative count moves the date back.
        return new CalendarDate(this.date.plusDays(days));
    }

    /**
     * Returns the moment in time that this calendar date happens represented as a ZonedMoment.
     * While CalendarDate does not know what its time zone is, you must specify a time zone here to
     * get a ZonedMoment.
     *
     * @param timeOfDay The time of day
     * @param zone The time zone to use
     */
    public ZonedMoment atTimeInZone(TimeOfDay timeOfDay, AppZone zone) {
        // A local time that falls in a gap is moved later by the length of the gap, and one in an
        // overlap takes the earlier offset.
        return new ZonedMoment(this.date.atTime(timeOfDay.toLocalTime()).atZone(zone.getZoneId()));
    }

    /**
     * Returns this date's start of day (usually midnight) in the system default time zone
     *
     * @return The date and time midnight at the start of this day
     */
    public ZonedMoment atStartOfDayLocal() {
        // The default zone is read when this is called, not when the date was created.
        return this.atStartOfDay(AppZone.systemDefault());
    }

    /**
     * Returns this date's start of day (usually midnight) in the given time zone
     *
     * @return The date and time midnight at the start of this day
     */
    public ZonedMoment atStartOfDay(AppZone zone) {
        // The start of day is not always 00:00. Where a gap skips midnight, the first valid time
        // after the gap is used.
        return new ZonedMoment(this.date.atStartOfDay(zone.getZoneId()));
    }

    /**
     * Represents this date as a string in ISO-formatted yyyy-MM-dd, e.g. "2018-02-13"
     */
    public String toString() {
        return this.date.toString();
    }

    /**
     * Returns a {@link CalendarDateTime} for this date and a given time of day.
     *
     * @param timeOfDay The time of day
     * @return A date and time with the same date as this date and a time of day of
     *         the given time
     */
    public CalendarDateTime atTime(TimeOfDay timeOfDay) {
        return new CalendarDateTime(date.atTime(timeOfDay.toLocalTime()));
    }

    /**
     * Returns the underlying LocalDate instance.
     */
    LocalDate toLocalDate() {
        // This is package-private. Other model classes, such as DayDifference, read the LocalDate
        // through it.
        return this.date;
    }
}
