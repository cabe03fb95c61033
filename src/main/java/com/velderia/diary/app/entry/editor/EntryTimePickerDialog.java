/*
 * Dialog fragment for picking an entry's time and, when EditorState offers an alternative, for
 * switching between two dates. show puts the EditorState into the arguments. onCreateDialog reads
 * it and prefers a date and time saved by onSaveInstanceState. OK sends selectedDate at the
 * picker's time to the hosting BaseEntryEditorActivity through onTimeSelected. The neutral button,
 * offered only for saved timestamps, sends null. Cancel sends nothing.
 */
package com.velderia.diary.app.entry.editor;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentManager;

import com.velderia.diary.R;

import bundles.BundleUtil;
import app.diary.DateFormatter;
import app.diary.PreferenceStore;
import fragments.ArgsBuilder;
import fragments.FragmentUtils;
import logging.Logger;
import util.ObjectUtils;
import app.time.model.CalendarDate;
import app.time.model.CalendarDateTime;
import app.time.model.TimeOfDay;
import views.ViewFinder;

public final class EntryTimePickerDialog extends AppCompatDialogFragment implements View.OnClickListener, DialogInterface.OnClickListener {
	private static final Logger log = Logger.forClass(EntryTimePickerDialog.class);
	private static final String tag = FragmentUtils.tagFor(EntryTimePickerDialog.class);

	private BaseEntryEditorActivity callback;
	private DateFormatter formatter;
	/**
	 * The date that OK combines with the picker's time. It starts from saved state or from
	 * params.original and changes only in syncDate.
	 */
	private CalendarDate selectedDate;
	private TimePicker timePicker;
	private Button dateButton;
	private EditorState params;

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.startDateButton) {
			syncDate();
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// callback is null unless the context given to onAttach was a BaseEntryEditorActivity, and again
		// after onDetach. Clicks then deliver nothing.
		if (callback == null) return;
		// The neutral button clears the time. The negative button matches neither check, so it
		// delivers nothing.
		if (which == DialogInterface.BUTTON_NEUTRAL) {
			clearSelection();
			return;
		} 
		if (which == DialogInterface.BUTTON_POSITIVE) {
			confirmSelection();
		}
	}

	private void confirmSelection() {
		TimeOfDay time = readPickerTime();
		// The date comes from selectedDate, not from the picker, since the picker holds only hour
		// and minute.
		CalendarDateTime selection = selectedDate.atTime(time);
		deliverResult(selection);
	}

	private void clearSelection() {
		deliverResult(null);
	}

	private void deliverResult(CalendarDateTime selection) {
		if (callback == null) return;
		callback.onTimeSelected(selection);
	}

	private void updateDateButton() {
		dateButton.setText(formatter.formatDayDate(selectedDate));
	}

	private TimeOfDay readPickerTime() {
		int hour = timePicker.getCurrentHour();
		int minute = timePicker.getCurrentMinute();
		return new TimeOfDay(hour, minute);
	}

	/**
	 * The "parameters" key must match the one onCreateDialog reads.
	 */
	public static void show(EditorState parameters, FragmentManager fm) {
		EntryTimePickerDialog dialog = new EntryTimePickerDialog();
		ArgsBuilder.of(dialog).put("parameters", parameters);
		FragmentUtils.show(dialog, fm, tag);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// With any other context, callback stays null and button clicks are dropped.
		if (context instanceof BaseEntryEditorActivity) {
			callback = (BaseEntryEditorActivity) context;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		callback = null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the picked date and time so that onCreateDialog prefers them over params.original when the
		// dialog is recreated.
		outState.putSerializable("entryTimestampDate", selectedDate);
		outState.putSerializable("entryTimestampTime", readPickerTime());
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// params comes from the arguments on every creation, including recreation, so it always
		// reflects what show passed in.
		params = (EditorState) BundleUtil.get(getArguments(), "parameters");

		// When no saved value is present, the date and time are taken from params.original.
		selectedDate = BundleUtil.getOrDefault(savedInstanceState, "entryTimestampDate",
		        params.original.toCalendarDate());
		TimeOfDay time = BundleUtil.getOrDefault(savedInstanceState,
		        "entryTimestampTime", params.original.toTime());

		PreferenceStore preferences = new PreferenceStore(getContext());
		formatter = preferences.getDateFormatter();

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
		dialogBuilder.setTitle(R.string.setTime);
		View view = ViewFinder.inflate(getContext(), R.layout.fragment_time_picker);
		dialogBuilder.setView(view);

		dateButton = view.findViewById(R.id.startDateButton);
		timePicker = view.findViewById(R.id.timePicker);

		// The date button appears only when there is an alternative. Otherwise it is GONE, so
		// syncDate is never triggered from it.
		if (params.resolved != null) {
			dateButton.setOnClickListener(this);
			updateDateButton();
		} else {
			ViewFinder.setVisibility(dateButton, View.GONE);
		}

		showTime(time);

		dialogBuilder.setPositiveButton(android.R.string.ok, this);
		dialogBuilder.setNegativeButton(android.R.string.cancel, this);
		// Reset is offered only when the timestamp came from a saved value.
		if (params.fromSaved) {
			dialogBuilder.setNeutralButton(R.string.resetTime, this);
		}
		return dialogBuilder.create();
	}

	private void showTime(TimeOfDay time) {
		timePicker.setIs24HourView(Boolean.TRUE);
		int hour = time.getHour();
		int minute = time.getMinute();
		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(minute);
	}

	// Switches the date between the original one and the alternative one.
	private void syncDate() {
		if (params.resolved == null) {
			return;
		}

		CalendarDate originalDate = params.original.toCalendarDate();

		TimeOfDay time;
		// If the current date is not the original one, for example after an earlier switch, it
		// returns to original's date and time. Otherwise it moves to resolved's. Each switch also
		// resets the picker, so a time edited by hand is replaced.
		if (ObjectUtils.notEqual(selectedDate, originalDate)) {
			selectedDate = originalDate;
			time = params.original.toTime();
		} else {
			selectedDate = params.resolved.toCalendarDate();
			time = params.resolved.toTime();
		}

		updateDateButton();

		showTime(time);
	}
}
