/*
 * Maps one preview row to an Entry through a single shared, stateless instance.
 */
package app.cache.sqlite;

import android.database.Cursor;

import app.db.CursorMapper;
import app.db.CursorUtils;
import app.diary.Entry;

/**
 * Reads id, text, marked and timestamp, in that column order.
 */
final class EntryPreviewRowMapper implements CursorMapper<Entry> {

    static final EntryPreviewRowMapper INSTANCE = new EntryPreviewRowMapper();

    @Override
    public Entry mapRow(Cursor cursor) {
        // Any nonzero marked column counts as marked, not only 1.
        return new Entry(cursor.getLong(0), cursor.getString(1), cursor.getInt(2) != 0,
                CursorUtils.getLongOrNull(cursor, 3));
    }
}
