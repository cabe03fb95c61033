/*
 * Reads optional cursor columns, giving a default or null when a column is absent or holds SQL
 * NULL, and closes cursors without throwing.
 */
package app.db;

import android.database.Cursor;

public class CursorUtils {

	public static void closeQuietly(Cursor	cursor) {
		// A null cursor is accepted and nothing happens.
		if (cursor == null)
			return;

		// Runtime exceptions from close are swallowed, so a failure while closing never reaches
		// the caller.
		try {
			cursor.close();
		}
		catch (RuntimeException e) {
			// ignore
		}
	}

	public static int getIntOrDefault(
			Cursor	cursor,
			int		index,
			int		def) {

		// getColumnIndex returns -1 for an unknown name, so the ByName variants treat a missing
		// column the same as a NULL value.
		if (index < 0 || cursor.isNull(index))
			return def;

		return cursor.getInt(index);
	}

	public static int getIntOrDefaultByName(
			Cursor	cursor,
			String	name,
			int		def) {

		int index = cursor.getColumnIndex(name);
		return getIntOrDefault(cursor, index, def);
	}

	public static Long getLongOrNull(
			Cursor	cursor,
			int		index) {

		if (index < 0 || cursor.isNull(index))
			return null;

		return cursor.getLong(index);
	}

	public static Long getLongOrNullByName(
			Cursor	cursor,
			String	name) {

		int index = cursor.getColumnIndex(name);
		return getLongOrNull(cursor, index);
	}

	public static String getStringOrNull(
			Cursor	cursor,
			int		index) {

		if (index < 0 || cursor.isNull(index))
			return null;

		return cursor.getString(index);
	}

	public static String getStringOrNullByName(
			Cursor	cursor,
			String	name) {

		int index = cursor.getColumnIndex(name);
		return getStringOrNull(cursor, index);
	}
}
