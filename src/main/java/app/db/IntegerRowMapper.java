/*
 * Maps each row to the int in its first column, through one shared stateless instance.
 */
package app.db;

import android.database.Cursor;

public final class IntegerRowMapper implements CursorMapper<Integer> {

	public static final IntegerRowMapper INSTANCE = new IntegerRowMapper();

	@Override
	public Integer mapRow(Cursor cursor) {
		return cursor.getInt(0);
	}
}
