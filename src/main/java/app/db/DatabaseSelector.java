package app.db;

import android.database.sqlite.SQLiteDatabase;

public final class DatabaseSelector {

	/**
	 * The caller owns the returned database; TransactionRunner closes it after each transaction.
	 */
	public static SQLiteDatabase select(
			DatabaseProvider	dbProvider,
			boolean				readWrite) {

		if (readWrite)
			return dbProvider.getWritableDatabase2();
		else
			return dbProvider.getReadableDatabase2();
	}
}
