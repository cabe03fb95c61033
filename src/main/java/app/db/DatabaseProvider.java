/*
 * Hands out SQLite connections, one method for writable use and one for readable use.
 */
package app.db;

import android.database.sqlite.SQLiteDatabase;

public interface DatabaseProvider {

	public SQLiteDatabase openWritableDatabase();

	public SQLiteDatabase openReadableDatabase();
}
