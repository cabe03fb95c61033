/*
 * Converts days to milliseconds at a fixed 86,400,000 per day, so 2 days give 172,800,000.
 */
package util;

/**
 * Day arithmetic in milliseconds.
 */
public final class DayMath {

    private static final long MILLIS_PER_DAY = 86_400_000L;

    private DayMath() {
    }

    public static long daysToMillis(final long days) {
        return days * MILLIS_PER_DAY;
    }
}
