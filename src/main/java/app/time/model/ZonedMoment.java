package app.time.model;

import java.io.Serializable;
import java.time.Instant;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Objects;

/**
 * A date and time of an event in a specific time zone. A ZonedMoment accurately represents the
 * moment in time that the event occurred.
 */
public final class ZonedMoment implements Comparable<ZonedMoment>, Serializable {
    /**
     * Both the instant and the zone are kept, and equals and hashCode use both. So the same
     * instant held in two different zones is not equal.
     */
    private final ZonedDateTime zoned;

    public ZonedMoment(ZonedDateTime zoned) {
        this.zoned = zoned;
    }

    /**
     * Returns a zoned moment for this epoch milliseconds in a particular timezone
     *
     * @param epochMillis The epoch milliseconds
     * @param zone The time zone
     */
    public ZonedMoment(long epochMillis, AppZone zone) {
        // Instant.ofEpochMilli accepts negative values, which are moments before 1970.
        this.zoned = ZonedDateTime.ofInstant(Instant.ofEpochMilli(epochMillis), zone.getZoneId());
    }

    /**
     * Returns a zoned moment for this java.util.Date in a particular timezone
     *
     * @param date The java.util.Date
     * @param zone The time zone
     */
    public ZonedMoment(Date date, AppZone zone) {
        this(date.getTime(), zone);
    }

    public int compareTo(ZonedMoment o) {
        // Moments are ordered by instant first, then by local date-time, then by zone, so
        // compareTo returns 0 only when equals is true.
        return zoned.compareTo(o.zoned);
    }

    public boolean equals(Object o) {
        return this == o || o != null && getClass() == o.getClass()
                && Objects.equals(zoned, ((ZonedMoment) o).zoned);
    }

    /**
     * Converts this zoned moment to epoch milliseconds. The epoch milliseconds is a single number
     * that uniquely specifies an instant in time, regardless of time zone.
     *
     * @return The epoch milliseconds
     */
    public long toEpochMillis() {
        // Any part of the stored time finer than a millisecond is dropped.
        return zoned.toInstant().toEpochMilli();
    }


    /**
     * Converts this zoned moment to an old-school java.util.Date. Only provided to interoperate with
     * Java frameworks that still use it.
     *
     * @return The java.util.Date
     */
    public Date toDate() {
        return Date.from(zoned.toInstant());
    }

    /**
     * Converts this zoned moment to calendar date, without regard to time zone. Think: read the
     * clock in this zone
     *
     * @return The calendar date
     */
    public CalendarDate toLocalDate() {
        // The date is read in the stored zone, so the same instant can give a different date in
        // another zone.
        return new CalendarDate(zoned.toLocalDate());
    }

    public int hashCode() {
        return Objects.hashCode(zoned);
    }

    public String toString() {
        // The offset is printed but not the region ID, e.g. "2018-02-13T10:00-05:00". Two moments
        // that are not equal can therefore print the same string.
        return zoned.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
    }
}
