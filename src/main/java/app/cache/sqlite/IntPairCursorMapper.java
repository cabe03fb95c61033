/*
 * Turns the current cursor row into a YearMonthDate built from its first two integer columns,
 * through one shared instance.
 */
package app.cache.sqlite;

import app.db.CursorMapper;
import app.time.model.YearMonthDate;

import android.database.Cursor;

final class IntPairCursorMapper implements CursorMapper<YearMonthDate> {
    static final IntPairCursorMapper instance = new IntPairCursorMapper();

    @Override
    public YearMonthDate mapRow(Cursor cursor) {
        return new YearMonthDate(cursor.getInt(0), cursor.getInt(1));
    }
}
