/*
 * Holds the starting values for the entry time dialog: the timestamp to begin with, whether it
 * came from a saved value (fromSaved), and an optional other date-time the dialog can switch to
 * (resolved). It is Serializable because EntryTimePickerDialog.show passes it in the fragment
 * arguments.
 */
package com.velderia.diary.app.entry.editor;

import java.io.Serializable;

import app.diary.Day;
import util.ObjectUtils;
import app.time.model.CalendarDateTime;
import app.time.util.DateDefaults;

final class EditorState implements Serializable {
	final CalendarDateTime original;
	final CalendarDateTime resolved;
	final boolean fromSaved;

	EditorState(CalendarDateTime original, CalendarDateTime selectedTimestamp, Day day) {
		if (original != null) {
			this.fromSaved = true;
			this.original = original;
		} else {
			this.fromSaved = false;
			this.original = selectedTimestamp;
		}
		resolved = chooseEntry(day, selectedTimestamp, this.original);
	}

	/**
	 * If original's date is not the day's date, the alternative is DateDefaults.atMidnight of the
	 * day's date. Otherwise it is selectedTimestamp when its date differs, or null if not. With no
	 * saved original, original equals selectedTimestamp, so only the first case can apply. The day
	 * must be non-null, since it is always dereferenced.
	 */
	private static CalendarDateTime chooseEntry(Day day, CalendarDateTime selectedTimestamp,
	        CalendarDateTime original) {
		if (differsFromDay(day, original)) {
			return DateDefaults.atMidnight(day.toDateValue());
		}
		if (datesDiffer(selectedTimestamp, original)) {
			return selectedTimestamp;
		}
		return null;
	}

	private static boolean differsFromDay(Day day, CalendarDateTime original) {
		return ObjectUtils.notEqual(day.toDateValue(), original.toCalendarDate());
	}

	private static boolean datesDiffer(CalendarDateTime selectedTimestamp, CalendarDateTime original) {
		return ObjectUtils.notEqual(selectedTimestamp.toCalendarDate(), original.toCalendarDate());
	}
}
