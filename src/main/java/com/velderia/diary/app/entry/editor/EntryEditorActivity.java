/*
 * Builds the intents that open the attached editor. Each of the three factories puts a day
 * together with either an entry id or a timestamp. createIntentFromDraft also adds the snapshot
 * token that BaseEntryEditorActivity checks. It returns null whenever the draft's entry or day
 * cannot be resolved.
 */
package com.velderia.diary.app.entry.editor;

import android.content.Context;
import android.content.Intent;

import app.diary.Day;
import app.diary.Entry;
import app.diary.EntryDao;
import app.diary.PreferenceStore;
import app.entry.EntryIntents;
import app.recovery.RecoverySnapshotHeader;

import intents.IntentFactory;

import logging.Logger;

public final class EntryEditorActivity extends BaseEntryEditorActivity {
	private static final Logger LOG2 = Logger.forClass(EntryEditorActivity.class);
	
	public static Intent createIntentFromDraft(Context context, RecoverySnapshotHeader header) {
		// A header with no day cannot open an editor, so it gives null.
		if (header == null || header.entryDay == null) {
			return null;
		}
		
		EntryDao entryDao = new PreferenceStore(context).getDataRepository();
		Intent intent = IntentFactory.create(context, EntryEditorActivity.class);
		Day day;
		Long entryId;
		if (header.entryId != null) {
			// For an existing entry, the day comes from the repository, not from the header. If
			// the entry or its day is gone, the result is null.
			Entry entry = entryDao.loadFullEntry(header.entryId, false);
			if (entry == null) {
				return null;
			}
			day = entryDao.getDayOf(entry);
			if (day == null) {
				return null;
			}

			entryId = header.entryId;
			EntryIntents.putDayAndEntryId(intent, day, entryId);
		} else {
			day = header.entryDay;
			// A draft for a new entry opens on the header's day with no timestamp. The text and
			// time come from the snapshot once the editor starts.
			EntryIntents.putDayAndTimestamp(intent, day, null);
		}
		// The token must match the stored snapshot, or the editor cancels when it starts.
		EntryIntents.putRecoverySnapshotToken(intent, header.snapshotToken);
		return intent;
	}

	public static Intent createNewEntryIntent(Context context, Day day, Long timestampMillis) {
		Intent intent = IntentFactory.create(context, EntryEditorActivity.class);
		EntryIntents.putDayAndTimestamp(intent, day, timestampMillis);
		return intent;
	}
	
	public static Intent createEditEntryIntent(Context context, Day day, Long entryId) {
		Intent intent = IntentFactory.create(context, EntryEditorActivity.class);
		EntryIntents.putDayAndEntryId(intent, day, entryId);
		return intent;
	}
}
