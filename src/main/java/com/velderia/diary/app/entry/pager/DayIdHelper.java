/*
 * Turns a day into its numeric id via its number conversion.
 */
package com.velderia.diary.app.entry.pager;

import app.diary.Day;

final class DayIdHelper {

    static long getDayId(final Day day) {
        return day.toNumber();
    }
}
