/*
 * Creates binders for longs, strings and SQL NULL, and applies a sequence of them to a statement
 * in order of position.
 */
package app.db;

import android.database.sqlite.SQLiteStatement;

public final class StatementBinders {

	/**
	 * One shared binder serves both a null Long and a null String.
	 */
	public static final StatementBinder NULL_BINDER = new StatementBinder() {

		@Override
		public void bind(SQLiteStatement stmt, int index) {
			stmt.bindNull(index);
		}
	};

	public static StatementBinder bindLong(final long l) {
		return new StatementBinder() {

			@Override
			public void bind(SQLiteStatement stmt, int index) {
				stmt.bindLong(index, l);
			}
		};
	}

	public static StatementBinder bindNullableLong(Long l) {
		if (l == null)
			return NULL_BINDER;

		return bindLong(l);
	}

	public static StatementBinder bindString(final String str) {
		// A null string binds SQL NULL, and bindString is never called with null.
		if (str == null)
			return NULL_BINDER;

		return new StatementBinder() {

			@Override
			public void bind(SQLiteStatement stmt, int index) {
				stmt.bindString(index, str);
			}
		};
	}

	public static SQLiteStatement bindAll(
			SQLiteStatement	stmt,
			StatementBinder...	binders) {

		// Statement parameters count from 1, so the first binder fills the first placeholder and
		// the third binder fills the third.
		int index = 1;
		for (StatementBinder b: binders)
			b.bind(stmt, index++);

		return stmt;
	}
}
