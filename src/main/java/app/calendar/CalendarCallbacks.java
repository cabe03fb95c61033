/*
 * Reports calendar dialog outcomes (chosen, invalid, today, closed) to the host.
 */
package app.calendar;

import app.diary.Day;

public interface CalendarCallbacks {

	void onTodaySelected(Day day);

	void onDateChosen(Day day);

	void onInvalidDateChosen(Day day);

	void onCloseRequested();
}
