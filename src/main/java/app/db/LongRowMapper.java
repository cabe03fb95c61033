/*
 * Maps each row to the long in its first column, using one shared instance.
 */
package app.db;

import android.database.Cursor;

public final class LongRowMapper implements CursorMapper<Long> {

	public static final LongRowMapper INSTANCE = new LongRowMapper();

	@Override
	public Long mapRow(Cursor cursor) {
		return cursor.getLong(0);
	}
}
