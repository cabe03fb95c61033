/*
 * Picks the provider's writable connection when readWrite is true and the readable one otherwise.
 */
package app.db;

import android.database.sqlite.SQLiteDatabase;

public final class DatabaseSelector {

	public static SQLiteDatabase select(
			DatabaseProvider	dbProvider,
			boolean				readWrite) {

		if (readWrite)
			return dbProvider.openWritableDatabase();
		else
			return dbProvider.openReadableDatabase();
	}
}
