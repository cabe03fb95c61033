package app.time.util;

import app.time.model.CalendarDate;
import app.time.model.CalendarDateTime;
import app.time.model.TimeOfDay;

public class DateDefaults {
    /**
     * The epoch date, i.e. 1970-01-01
     */
    private static final CalendarDate EPOCH_DATE = new CalendarDate(1970, 1, 1);

    /**
     * Returns the given date at midnight, i.e. 00:00
     *
     * @return A date and time with the same date as the given date and the time at 00:00
     */
    public static CalendarDateTime atMidnight(CalendarDate calendarDate) {
        // TimeOfDay.MIDNIGHT is 00:00, the first minute of the given date. The result has no zone
        // attached.
        return calendarDate.atTime(TimeOfDay.MIDNIGHT);
    }
}
