package app.time.model;

import java.time.temporal.ChronoUnit;

/**
 * Describes the difference between two {@link CalendarDate}s, as a number of days
 */
public final class DayDifference {
    private final int days;

    private DayDifference(int days) {
        this.days = days;
    }

    /**
     * Calculates the elapsed time between two {@link CalendarDate}s, in terms of a number of days
     *
     * @param dateInclusive The beginning of this day is the first endpoint
     * @param dateExclusive The beginning of this day is the second endpoint
     */
    public static DayDifference between(CalendarDate dateInclusive, CalendarDate dateExclusive) {
        // The result is negative when dateExclusive comes before dateInclusive. Example:
        // 2018-02-13 to 2018-02-15 gives 2, and the same dates in reverse order give -2.
        return new DayDifference((int) ChronoUnit.DAYS.between(dateInclusive.toLocalDate(),
                dateExclusive.toLocalDate()));
    }

    /**
     * @return The number of days between two {@link CalendarDate}s
     */
    public int getDays() {
        return this.days;
    }

    public boolean equals(Object o) {
        return this == o || o != null && getClass() == o.getClass()
                && this.days == ((DayDifference) o).days;
    }

    public int hashCode() {
        return Integer.valueOf(this.days).hashCode();
    }
}
