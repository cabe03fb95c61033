/*
 * Binds one value into a compiled statement at a 1-based parameter index.
 */
package app.db;

import android.database.sqlite.SQLiteStatement;

public interface StatementBinder {

	void bind(SQLiteStatement stmt, int index);
}
