package app.time.model;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.MonthDay;
import java.util.Objects;

/**
 * A date with no year, like June 24 for wedding anniversaries, March 14 for Pi Day, Feb 29 for
 * leap day, to the nearest day as seen on the clock - the date you would see
 * written without a year on a calendar on the wall.
 */
public final class YearlessDate implements Comparable<YearlessDate>, Serializable {
    /**
     * MonthDay accepts February 29, so a value can exist that has no matching date in most years.
     */
    private final MonthDay monthDay;

    YearlessDate(MonthDay monthDay) {
        this.monthDay = monthDay;
    }

    /**
     * Returns the current date as a {@link YearlessDate} in the default time zone
     *
     * @return The current date
     */
    public static YearlessDate now() {
        // The default zone is read at the call, so near midnight the result may differ from the
        // date in another zone.
        return new YearlessDate(MonthDay.now());
    }

    public int compareTo(YearlessDate o) {
        // signum narrows the result to -1, 0 or 1.
        return Integer.signum(this.toMonthDay().compareTo(o.toMonthDay()));
    }

    public boolean equals(Object o) {
        return this == o || o != null && getClass() == o.getClass()
                && Objects.equals(monthDay, ((YearlessDate) o).monthDay);
    }

    /**
     * Returns the day of the month for this date.
     *
     * @return The day of the month for this date
     */
    public int getDayOfMonth() {
        return monthDay.getDayOfMonth();
    }

    /**
     * Returns the month for this date, where January is 1 and December is 12.
     */
    public int getMonth() {
        return monthDay.getMonthValue();
    }

    public int hashCode() {
        return Objects.hashCode(monthDay);
    }

    /**
     * Completes this year-less date to be a real date with a year. If this
     * year-less date represents February 29, the year must be a leap year.
     *
     * @param year The year
     * @return The calendar date with the year added to this date
     * @throws InvalidDateException Thrown if February 29 and the given year is not a leap year
     */
    public CalendarDate atYear(int year) {
        // MonthDay.atYear clamps February 29 to February 28 in a non-leap year instead of
        // throwing. The result is therefore compared against the stored day. Example: --02-29 at
        // 2019 gives 2019-02-28, which is rejected here.
        LocalDate forYear = this.monthDay.atYear(year);
        if(forYear.getDayOfMonth() != this.monthDay.getDayOfMonth()) {
            throw new InvalidDateException();
        }
        if(forYear.getMonthValue() != this.monthDay.getMonthValue()) {
            throw new InvalidDateException();
        }
        return new CalendarDate(forYear);
    }

    MonthDay toMonthDay() {
        return monthDay;
    }

    /**
     * Returns this year-less date as a string in "--MM-dd" format,
     * for instance, "--05-15"
     */
    public String toString() {
        return this.monthDay.toString();
    }
}
