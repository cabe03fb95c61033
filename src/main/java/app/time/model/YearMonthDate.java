package app.time.model;

import java.io.Serializable;
import java.time.YearMonth;
import java.util.Objects;

/**
 * A year and month on the clock, with no day of month attached.
 */
public final class YearMonthDate implements Comparable<YearMonthDate>, Serializable {
    /**
     * Values are ordered by year, then by month.
     */
    private final YearMonth yearMonth;

    private YearMonthDate(YearMonth yearMonth) {
        this.yearMonth = yearMonth;
    }

    /**
     * Constructs a new year-month date, e.g. new YearMonthDate(2015, 5) for May 2015.
     *
     * @param year The year
     * @param month The month from 1 to 12 where 1 is January and 12 is December
     */
    public YearMonthDate(int year, int month) {
        // A month outside 1 to 12 throws DateTimeException.
        this.yearMonth = YearMonth.of(year, month);
    }

    public int compareTo(YearMonthDate o) {
        return this.yearMonth.compareTo(o.yearMonth);
    }

    public boolean equals(Object o) {
        return this == o || o != null && getClass() == o.getClass()
                && Objects.equals(yearMonth, ((YearMonthDate) o).yearMonth);
    }

    /**
     * Gets the month. For October, this returns 10.
     *
     * @return A number between 1 and 12, where 1 is January and 12 is December
     */
    public int getMonth() {
        return this.yearMonth.getMonthValue();
    }

    /**
     * Returns the year. For December 2013, this returns 2013.
     *
     * @return The year
     */
    public int getYear() {
        return this.yearMonth.getYear();
    }

    /**
     * Determines whether this year-month date occurs after another year-month date
     *
     * @param other Another year-month date
     * @return True if this date is after another date
     */
    public boolean isAfter(YearMonthDate other) {
        // The comparison is strict, so an equal year-month is neither after nor before.
        return this.yearMonth.isAfter(other.yearMonth);
    }

    public int hashCode() {
        return Objects.hashCode(yearMonth);
    }

    /**
     * Determines whether this year-month date occurs before another year-month date
     *
     * @param other Another year-month date
     * @return True if this date is before another date
     */
    public boolean isBefore(YearMonthDate other) {
        // The comparison is strict, so an equal year-month is neither before nor after.
        return this.yearMonth.isBefore(other.yearMonth);
    }

    /**
     * Returns the year-month date a certain number of months after this date
     *
     * @param months The number of months to move forward
     * @return The date moved forward this number of months
     */
    public YearMonthDate plusMonths(int months) {
        // A negative count moves back, and crossing a year boundary adjusts the year. Example:
        // 2015-11 plus 3 months is 2016-02.
        return new YearMonthDate(this.yearMonth.plusMonths(months));
    }

    public CalendarDate atDay(int day) {
        // The day must exist in this month. atDay(31) for April, or atDay(29) for February of a
        // non-leap year, throws DateTimeException instead of clamping.
        return new CalendarDate(yearMonth.atDay(day));
    }

    /**
     * Returns this date as a string in "yyyy-MM" format
     *
     * @return This date in a string of "yyyy-MM" format
     */
    public String toString() {
        return this.yearMonth.toString();
    }
}
