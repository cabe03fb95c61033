/*
 * Opens a SQLite database through a new SQLiteOpenHelper on each call and leaves the schema to
 * subclasses. A fresh file runs onCreateSchema and then onUpgradeSchema starting from version 1.
 * An existing older file runs onUpgradeSchema alone.
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class AbstractDatabaseProvider implements DatabaseProvider {

	private final Context	context;
	private final String	databaseName;
	private final int		version;

	protected AbstractDatabaseProvider(
			Context	context,
			String	databaseName,
			int		version) {

		this.context		= context;
		this.databaseName	= databaseName;
		this.version		= version;
	}

	protected abstract void onCreateSchema(SQLiteDatabase writeableDb);

	protected abstract void onUpgradeSchema(
			SQLiteDatabase	writeableDb,
			int				oldVersion,
			int				newVersion);

	@Override
	public final SQLiteDatabase openWritableDatabase() {
		// Each call builds a new helper from the stored name and version, and the platform then
		// creates or upgrades the file before returning the connection.
		return new SchemaOpenHelper(context, databaseName, version)
				.getWritableDatabase();
	}

	@Override
	public final SQLiteDatabase openReadableDatabase() {
		return new SchemaOpenHelper(context, databaseName, version)
				.getReadableDatabase();
	}

	private final class SchemaOpenHelper extends SQLiteOpenHelper {

		public SchemaOpenHelper(
				Context	context,
				String	databaseName,
				int		version) {

			super(context, databaseName, null, version);
		}

		@Override
		public final void onCreate(SQLiteDatabase db) {
			onCreateSchema(db);
			// onCreateSchema must build the version-1 schema, because a new database is then
			// passed to onUpgradeSchema as if it started at 1; with version 3 the call is
			// onUpgradeSchema(db, 1, 3).
			onUpgrade(db, 1, version);
		}

		@Override
		public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			onUpgradeSchema(db, oldVersion, newVersion);
		}
	}
}
