package app.time.model;

import java.io.Serializable;
import java.time.LocalTime;
import java.util.Objects;

/**
 * Time not associated with a specific date such as when the store opens, the alarm goes off,
 * when a soap opera episode starts, the minute at midnight, the hour at noon, etc.
 */
public final class TimeOfDay implements Comparable<TimeOfDay>, Serializable {
    public static final TimeOfDay MIDNIGHT = new TimeOfDay(LocalTime.MIDNIGHT);
    /**
     * This can carry seconds and nanoseconds when built through the package-private constructor,
     * as in CalendarDateTime.toTime. Equality and ordering then compare those fields too.
     */
    private final LocalTime time;

    TimeOfDay(LocalTime time) {
        this.time = time;
    }

    /**
     * Constructs a TimeOfDay.
     *
     * @param hours Hours between 0 and 23
     * @param minutes Minutes between 0 and 59
     */
    public TimeOfDay(int hours, int minutes) {
        // Seconds are always zero here. An hour or minute out of range throws DateTimeException.
        this.time = LocalTime.of(hours, minutes);
    }

    public int compareTo(TimeOfDay other) {
        return this.time.compareTo(other.time);
    }

    public boolean equals(Object o) {
        return this == o || o != null && getClass() == o.getClass()
                && Objects.equals(this.time, ((TimeOfDay) o).time);
    }

    /**
     * An integer between 0 and 23 inclusive for this time of day
     */
    public int getHour() {
        return this.time.getHour();
    }

    /**
     * An integer between 0 and 59 inclusive for this time of day
     */
    public int getMinute() {
        return this.time.getMinute();
    }

    /**
     * Returns the equivalent java.time.LocalTime of this TimeOfDay.
     */
    public LocalTime toLocalTime() {
        return this.time;
    }

    public int hashCode() {
        return Objects.hashCode(time);
    }

    /**
     * Returns this time of day as an ISO string, e.g. "13:30"
     */
    public String toString() {
        // LocalTime leaves out zero seconds, so this prints "13:30" here but "13:30:15" when
        // seconds are set.
        return this.time.toString();
    }
}
