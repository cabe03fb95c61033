/*
 * Compiles SQL into a statement, binds arguments through StatementBinders, and runs it as an
 * insert or as an update or delete. The compiled statement is closed afterwards. The Statement
 * variants take a statement the caller has already compiled and leave closing it to the caller.
 */
package app.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import strings.StringUtils;

public final class StatementExecutor {

	private static SQLiteStatement compileStatement(
			SQLiteDatabase	db,
			String			sql) {

		return db.compileStatement(sql);
	}

	private static SQLiteStatement bindArgs(
			SQLiteStatement		stmt,
			StatementBinder...	args) {

		return StatementBinders.bindAll(stmt, args);
	}

	public static String escapeLike(String str, char escape) {
		String escStr = Character.toString(escape);
		// The escape character is doubled first, so the escapes added later for % and _ are not
		// doubled again. With '!' and every occurrence replaced, a%b_c! becomes a!%b!_c!!.
		return StringUtils.replace(
					StringUtils.replace(
						StringUtils.replace(
								str,
								escStr,
								escStr + escStr),
						"%",
						escStr + "%"),
					"_",
					escStr + "_");
	}

	public static long insert(
			SQLiteDatabase			db,
			String					sql,
			StatementBinder...		args) {

		SQLiteStatement stmt = compileStatement(db, sql);
		try {
			// Binding and execution run inside try, so the statement is closed even when either
			// step fails.
			return insertStatement(stmt, args);
		}
		finally {
			stmt.close();
		}
	}

	public static long insertStatement(
			SQLiteStatement			stmt,
			StatementBinder...		args) {

		// Returns the result of executeInsert, which is the new row id or -1 when no row was
		// inserted.
		return bindArgs(stmt, args).executeInsert();
	}

	public static int updateLong(
			SQLiteDatabase	db,
			String			sql,
			Long			arg) {

		// A null arg binds SQL NULL through the shared null binder.
		return update(db, sql, StatementBinders.bindNullableLong(arg));
	}

	public static int update(
			SQLiteDatabase			db,
			String					sql,
			StatementBinder...		args) {

		SQLiteStatement stmt = compileStatement(db, sql);
		try {
			return updateStatement(stmt, args);
		}
		finally {
			stmt.close();
		}
	}

	public static int updateStatement(
			SQLiteStatement			stmt,
			StatementBinder...		args) {

		// Returns the number of rows the UPDATE or DELETE changed.
		return bindArgs(stmt, args).executeUpdateDelete();
	}
}
