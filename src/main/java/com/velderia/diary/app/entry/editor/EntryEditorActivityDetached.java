/*
 * Runs a finish-only editor variant with autosave turned off. onPrepareIntent overwrites the
 * intent's day with today and, when the preference applies, a timestamp cut to the start of the
 * current minute. On a fresh start, applyIntentToEntry builds the entry text from the intent's
 * subject and text extras. After each save, the application's detached flag is set.
 */
package com.velderia.diary.app.entry.editor;

import android.content.Intent;

import app.diary.Day;
import app.diary.Entry;
import app.diary.PreferenceStore;
import app.entry.EntryIntents;
import app.time.model.AppZone;
import app.time.model.CalendarDateTime;
import app.time.util.ZoneDefaults;

import com.velderia.diary.app.ApplicationWithGlobalResources;

import strings.StringUtils;

public final class EntryEditorActivityDetached extends BaseEntryEditorActivity {
	@Override
	protected boolean shouldAllowDetach() {
		return true;
	}

	@Override
	protected boolean isFinishOnlyMode() {
		return true;
	}

	@Override
	protected void onEntryChanged() {
		// The flag is set only when the application is ApplicationWithGlobalResources. Otherwise a
		// save leaves nothing behind here.
		if (getApplication() instanceof ApplicationWithGlobalResources) {
			((ApplicationWithGlobalResources)getApplication()).setDetached(true);
		}
	}

	@Override
	protected void onPrepareIntent(Intent intent) {
		PreferenceStore preferenceStore = new PreferenceStore(this);
		AppZone zone = ZoneDefaults.defaultZone();
		Day today = Day.todayIn(zone);
		Long timestamp = null;
		// When the preference does not apply, the timestamp stays null and the entry has no time.
		// Zeroing seconds and millis turns 14:37:52.410 into 14:37:00.000.
		if (preferenceStore.isAutomaticTimestampingApplicable(today, zone)) {
			timestamp = CalendarDateTime.nowIn(zone)
					.withSecond(0)
					.withMillis(0)
					.atZone(zone)
					.toEpochMillis();
		}
		EntryIntents.putDayAndTimestamp(intent, today, timestamp);
	}

	@Override
	protected Entry applyIntentToEntry(Entry entry, Intent intent) {
		String subject = StringUtils.emptyToNull(intent.getStringExtra(Intent.EXTRA_SUBJECT));
		String text = StringUtils.nullToEmpty(intent.getStringExtra(Intent.EXTRA_TEXT));
		if (subject != null) {
			// Subject "A" with text "b" gives "A\n\nb\n\n". An empty or missing subject leaves the
			// text alone, and if both are missing the text is "".
			text = subject + "\n\n" + text + "\n\n";
		}
		return entry.withText(text);
	}
}
