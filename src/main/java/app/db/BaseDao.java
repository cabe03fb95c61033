/*
 * Gives DAO subclasses static shortcuts for binding parameters, building SQL text and running
 * statements and queries. Each shortcut delegates to StatementBinders, StatementExecutor or
 * QueryHelper, and the class keeps no state. Booleans become integers, 1 and 0 unless other values
 * are passed, both as bound values and as literal text.
 */
package app.db;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public class BaseDao {

	// bind values

	protected static StatementBinder bindLong(long l) {
		return StatementBinders.bindLong(l);
	}

	protected static StatementBinder bindNullableLong(Long l) {
		return StatementBinders.bindNullableLong(l);
	}

	protected static StatementBinder bindString(String str) {
		return StatementBinders.bindString(str);
	}

	protected static StatementBinder bindBoolean(boolean b) {
		// Stores true as 1 and false as 0 in an integer column.
		return bindBooleanValues(b, 1, 0);
	}

	protected static StatementBinder bindBooleanValues(
			boolean	b,
			int		trueValue,
			int		falseValue) {

		// Only the chosen int is bound, as a long; for example bindBooleanValues(false, 2, 5)
		// binds 5.
		return StatementBinders.bindLong(b ? trueValue : falseValue);
	}

	// helpers

	protected static String escapeLike(String str, char escape) {
		// Doubles the escape character and puts it before each % and _, so the text matches
		// literally in a LIKE clause that names the same ESCAPE character.
		return StatementExecutor.escapeLike(str, escape);
	}

	// insert, update and delete

	protected static long insert(SQLiteDatabase db, String sql,
			StatementBinder... args) {
		// Binders fill placeholders 1, 2, 3 and so on in argument order, and the result is the row
		// id from executeInsert.
		return StatementExecutor.insert(db, sql, args);
	}

	/**
	 * A null arg binds SQL NULL instead of a number; the result is the count of rows changed.
	 */
	protected static int updateLong(SQLiteDatabase db, String sql, Long arg) {
		return StatementExecutor.updateLong(db, sql, arg);
	}

	protected static int update(SQLiteDatabase db, String sql,
			StatementBinder... args) {
		return StatementExecutor.update(db, sql, args);
	}

	// statement string helpers

	protected static String charToString(char c) {
		return Character.toString(c);
	}

	protected static String intToString(int i) {
		return Integer.toString(i);
	}

	protected static String longToString(long l) {
		return Long.toString(l);
	}

	protected static String objectToString(Object obj) {
		// obj must not be null, since toString is called on it directly.
		return obj.toString();
	}

	protected static String booleanToString(boolean b) {
		return booleanToStringValues(b, 1, 0);
	}

	protected static String booleanToStringValues(boolean b, int trueValue,
			int falseValue) {
		// Gives the decimal text of the chosen int for embedding in SQL; for example
		// booleanToString(true) yields "1".
		if (b)
			return intToString(trueValue);
		else
			return intToString(falseValue);
	}

	// helpers for queries

	protected static boolean existsLong(
			SQLiteDatabase	db,
			String			sql,
			long			arg) {

		// The long is passed on as its decimal string, and true means the query returned at least
		// one row.
		return QueryHelper.existsLong(db, sql, arg);
	}

	protected static boolean exists(
			SQLiteDatabase	db,
			String			sql,
			String...		args) {

		return QueryHelper.exists(db, sql, args);
	}

	protected static <T> List<T> queryList(
			CursorMapper<? extends T>	mapper,
			SQLiteDatabase				db,
			String						sql,
			String...					args) {

		// Collects every row into a new list, which is empty when nothing matches.
		return QueryHelper.queryList(mapper, db, sql, args);
	}

	protected static <T> List<T> queryListIntoLong(
			CursorMapper<? extends T>	mapper,
			List<T>						dest,
			SQLiteDatabase				db,
			String						sql,
			long						arg) {

		// Appends to the caller's dest and returns that same list, so rows already in it stay
		// ahead of the new ones.
		return QueryHelper.queryListIntoLong(mapper, dest, db, sql, arg);
	}

	protected static <T> List<T> queryListInto(
			CursorMapper<? extends T>	mapper,
			List<T>						dest,
			SQLiteDatabase				db,
			String						sql,
			String...					args) {

		return QueryHelper.queryListInto(mapper, dest, db, sql, args);
	}

	protected static <T> T querySingleLong(
			CursorMapper<? extends T>	mapper,
			SQLiteDatabase				db,
			String						sql,
			long						arg) {

		// Returns the first row mapped, or null when there are no rows; any later rows are
		// ignored.
		return QueryHelper.querySingleLong(mapper, db, sql, arg);
	}

	protected static <T> T querySingle(
			CursorMapper<T>	mapper,
			SQLiteDatabase	db,
			String			sql,
			String...		args) {

		return QueryHelper.querySingle(mapper, db, sql, args);
	}
}
