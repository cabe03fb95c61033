/*
 * Writes each entry's whenCreated back to its row by entry id, one UPDATE per list element, and
 * issues no statements for an empty list.
 */
package app.cache.sqlite;

import android.database.sqlite.SQLiteDatabase;

import app.diary.EntryDataMutable;

import logging.Logger;

import java.util.List;

final class CreationTimeUpdater {

	private static final Logger LOG = Logger.forClass(CreationTimeUpdater.class);

	static void updateCreationTimes(
			final SQLiteDatabase db,
			final List<? extends EntryDataMutable> entries) {
		for (final EntryDataMutable entry : entries) {
			EntryQueries.updateCreatedWhen(db, entry.id, entry.whenCreated);
		}
	}

}
