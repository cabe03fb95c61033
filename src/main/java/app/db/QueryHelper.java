/*
 * Runs raw SQL queries and turns their rows into values through a CursorMapper. exists only checks
 * for a row, the list forms map every row, and the single forms map only the first row. Each
 * public method opens a cursor, reads it and closes it in a finally block, so the cursor is closed
 * before the call returns. Long-argument variants pass the number on as its decimal string. Window
 * variants make the cursor fill a CursorWindow supplied by the caller.
 */
package app.db;

import android.database.AbstractWindowedCursor;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class QueryHelper {

	private static Cursor rawQuery(
			SQLiteDatabase	db,
			String			sql,
			String...		args) {

		return db.rawQuery(sql, args);
	}

	public static boolean existsLong(
			SQLiteDatabase	db,
			String			sql,
			long			arg) {

		// For example arg 42 is bound as the string "42".
		return exists(db, sql, Long.toString(arg));
	}

	public static boolean exists(
			SQLiteDatabase	db,
			String			sql,
			String...		args) {

		Cursor cursor = rawQuery(db, sql, args);
		try {
			// The first move succeeds only if the query returned something, and no column is ever
			// read.
			return cursor.moveToNext();
		}
		finally {
			cursor.close();
		}
	}

	private static <T> List<T> readAll(
			CursorMapper<? extends T>	mapper,
			List<T>						dest,
			Cursor						cursor) {

		// Rows are mapped in cursor order and appended after whatever dest already holds.
		while (cursor.moveToNext())
			dest.add(mapper.mapRow(cursor));

		return dest;
	}

	private static <T> T readFirst(
			CursorMapper<T>	mapper,
			Cursor			cursor) {

		// Only the first row is mapped, and null stands for an empty result, so a mapper that
		// returns null cannot be told apart from no row.
		if (cursor.moveToNext())
			return mapper.mapRow(cursor);

		return null;
	}

	public static <T> List<T> queryWindowIntoLong(
			CursorMapper<? extends T>	mapper,
			CursorWindow				window,
			List<T>						dest,
			SQLiteDatabase				db,
			String						sql,
			long						arg) {

		return queryWindowInto(
				mapper, window, dest, db, sql, Long.toString(arg));
	}

	public static <T> List<T> queryWindowInto(
			CursorMapper<? extends T>	mapper,
			CursorWindow				window,
			List<T>						dest,
			SQLiteDatabase				db,
			String						sql,
			String...					args) {

		// The cursor must be an AbstractWindowedCursor, as the default SQLite cursor is, so that
		// setWindow makes it fill the caller's window instead of its own.
		Cursor cursor = rawQuery(db, sql, args);
		((AbstractWindowedCursor) cursor).setWindow(window);

		try {
			return readAll(mapper, dest, cursor);
		}
		finally {
			cursor.close();
		}
	}

	public static <T> List<T> queryList(
			CursorMapper<? extends T>	mapper,
			SQLiteDatabase				db,
			String						sql,
			String...					args) {

		// A new ArrayList is filled, so the caller gets an empty list, never null, when nothing
		// matches.
		List<T> dest = new ArrayList<T>();
		return queryListInto(mapper, dest, db, sql, args);
	}

	public static <T> List<T> queryListIntoLong(
			CursorMapper<? extends T>	mapper,
			List<T>						dest,
			SQLiteDatabase				db,
			String						sql,
			long						arg) {

		return queryListInto(mapper, dest, db, sql, Long.toString(arg));
	}

	public static <T> List<T> queryListInto(
			CursorMapper<? extends T>	mapper,
			List<T>						dest,
			SQLiteDatabase				db,
			String						sql,
			String...					args) {

		Cursor cursor = rawQuery(db, sql, args);
		try {
			return readAll(mapper, dest, cursor);
		}
		finally {
			// Closing in finally releases the cursor even when the mapper throws partway through.
			cursor.close();
		}
	}

	public static <T> T querySingleWindowLong(
			CursorMapper<T>	mapper,
			CursorWindow	window,
			SQLiteDatabase	db,
			String			sql,
			long			arg) {

		return querySingleWindow(mapper, window, db, sql, Long.toString(arg));
	}

	public static <T> T querySingleWindow(
			CursorMapper<T>	mapper,
			CursorWindow	window,
			SQLiteDatabase	db,
			String			sql,
			String...		args) {

		// As in queryWindowInto, the caller's window receives the rows, but only the first row is
		// mapped.
		Cursor cursor = rawQuery(db, sql, args);
		((AbstractWindowedCursor) cursor).setWindow(window);

		try {
			return readFirst(mapper, cursor);
		}
		finally {
			cursor.close();
		}
	}

	public static <T> T querySingleLong(
			CursorMapper<T>	mapper,
			SQLiteDatabase	db,
			String			sql,
			long			arg) {

		return querySingle(mapper, db, sql, Long.toString(arg));
	}

	public static <T> T querySingle(
			CursorMapper<T>	mapper,
			SQLiteDatabase	db,
			String			sql,
			String...		args) {

		Cursor cursor = rawQuery(db, sql, args);
		try {
			return readFirst(mapper, cursor);
		}
		finally {
			cursor.close();
		}
	}
}
