/*
 * Turns the row a cursor is currently positioned on into one value of type T.
 */
package app.db;

import android.database.Cursor;

public interface CursorMapper<T> {

	public T mapRow(Cursor cursor);
}
