/*
 * Builds an EntryData from the first two columns of a row, both read as longs, in column order.
 */
package app.db;

import android.database.Cursor;

public final class PairRowMapper implements CursorMapper<app.data.EntryData> {

	public static final PairRowMapper INSTANCE = new PairRowMapper();

	@Override
	public app.data.EntryData mapRow(Cursor cursor) {
		long a = cursor.getLong(0);
		long b = cursor.getLong(1);
		return new app.data.EntryData(a, b);
	}
}
