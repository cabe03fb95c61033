/*
 * Picks up to one diary entry per year for a single month and day, walking back one year at a time
 * from the first entry. DateCursor fixes the starting year and gives the same month and day a year
 * earlier, with February 29 falling back to March 1. selectEntries takes an exact match or the
 * nearest entry within 20 days of each date, and getSelected shows the result read-only.
 */
package com.velderia.diary.app.entry.timeline;

import app.diary.Day;
import logging.Logger;
import app.time.model.CalendarDate;
import app.time.model.DayDifference;
import app.time.model.InvalidDateException;
import app.time.model.YearlessDate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

final class TimelineSampler {

	private static final Logger log = Logger.getLogger(TimelineSampler.class);
	private final YearlessDate source;
	private final List<Day> days;
	private final List<Day> selected;

	TimelineSampler(YearlessDate source, List<Day> days) {
		this.source = source;
		this.days = days;
		selected = new ArrayList<>(100);
	}

	/**
	 * Only an invalid February 29 is mapped; any other InvalidDateException is rethrown.
	 */
	private static CalendarDate dateAt(int year, YearlessDate monthDay) {
		try {
			return monthDay.atYear(year);
		} catch (InvalidDateException ex) {
			if (monthDay.getMonth() != 2 || monthDay.getDayOfMonth() != 29) {
				throw ex;
			}
			// February 29 in a year without it falls back to March 1
			return new CalendarDate(year, 3, 1);
		}
	}

	void selectEntries() {
		selected.clear();
		if (days.isEmpty()) return;
		DateCursor cursor = createCursor();
		if (cursor == null) return;
		CalendarDate date = cursor.getCurrent();
		// This is a copy because entries that belong to an earlier year are pushed back on the
		// front and read again.
		LinkedList<Day> queue = new LinkedList<>(days);
		nextDate:
		while (true) {
			// the closest entry seen so far that lies after the current date
			CalendarDate lastDate = null;
			while (!queue.isEmpty()) {
				Day day = queue.removeFirst();
				CalendarDate entryDate = day.toDateValue();
				if (entryDate.equals(date)) {
					selected.add(day);
					date = cursor.previous(date);
					continue nextDate;
				}
				if (!entryDate.isAfter(date)) {
					// Entries on or before the same day a year earlier belong to a later pass; for
					// date 2023-05-10, an entry on 2022-05-10 is one of these.
					boolean afterPrevious = entryDate.isAfter(cursor.previous(date));
					int lastDaysAway = Integer.MAX_VALUE;
					if (!afterPrevious) {
						if (lastDate != null) {
							lastDaysAway = DayDifference.between(date, lastDate).getDays();
						}
						if (lastDaysAway <= 20) {
							selected.add(Day.fromDate(lastDate));
						}
						date = cursor.previous(date);
						queue.addFirst(day);
						continue nextDate;
					}
					if (lastDate != null) {
						lastDaysAway = DayDifference.between(date, lastDate).getDays();
					}
					int daysAway = DayDifference.between(entryDate, date).getDays();
					if (daysAway <= 20) {
						// The nearest entry wins, and a tie goes to the later one: 5 days after
						// versus 5 days before picks lastDate.
						if (lastDaysAway <= daysAway) {
							selected.add(Day.fromDate(lastDate));
						} else {
							selected.add(day);
						}
						entryDate = null;
					} else if (lastDaysAway <= 20) {
						selected.add(Day.fromDate(lastDate));
					}
					// There is no restart here, so an unchosen entry carries on as lastDate, the
					// after-side candidate, for the earlier date.
					date = cursor.previous(date);
				}
				lastDate = entryDate;
			}
			if (lastDate != null && DayDifference.between(date, lastDate).getDays() <= 20) {
				selected.add(Day.fromDate(lastDate));
			}
			return;
		}
	}

	List<Day> getSelected() {
		return Collections.unmodifiableList(selected);
	}

	DateCursor createCursor() {
		if (days.isEmpty()) return null;
		CalendarDate date = days.get(0).toDateValue();
		return new DateCursor(source, date);
	}

	static final class DateCursor {

		private final YearlessDate source;
		private final CalendarDate current;

		DateCursor(YearlessDate source, CalendarDate date) {
			this.source = source;
			current = firstDate(source, date);
		}

		/**
		 * For example, source 03-10 with first date 2023-06-01 gives 2024-03-10, so the start is
		 * never before the first entry.
		 */
		private static CalendarDate firstDate(YearlessDate source, CalendarDate date) {
			int year = date.getYear();
			CalendarDate current = TimelineSampler.dateAt(year, source);
			if (current.isBefore(date)) {
				year++;
				return TimelineSampler.dateAt(year, source);
			}
			return current;
		}

		CalendarDate getCurrent() {
			return current;
		}

		CalendarDate previous(CalendarDate date) {
			return TimelineSampler.dateAt(date.getYear() - 1, source);
		}
	}
}
