package app.cache.sqlite;

import android.database.Cursor;

import app.db.CursorMapper;
import app.db.CursorUtils;
import app.diary.EntryData;

/**
 * Reads id, text, marked, timestamp, when_created and last_modified, in that column order.
 */
final class EntryRowMapper implements CursorMapper<EntryData> {

    static final EntryRowMapper INSTANCE = new EntryRowMapper();

    @Override
    public EntryData mapRow(Cursor cursor) {
        return new EntryData(cursor.getLong(0), cursor.getString(1), cursor.getInt(2) != 0,
                CursorUtils.getLongOrNull(cursor, 3), cursor.getLong(4), cursor.getLong(5));
    }
}
