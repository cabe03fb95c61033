package app.cache.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.db.AbstractDatabaseProvider;

/**
 * The diary database: node ids, days and entries. Numeric columns are declared INTEGER because
 * every query binds its arguments as strings, and only a numeric affinity makes '1' match 1.
 */
public final class CacheDbHelper extends AbstractDatabaseProvider {

    private static final String DATABASE_NAME = "diary.db";
    private static final int VERSION = 1;

    public CacheDbHelper(Context context) {
        super(context.getApplicationContext(), DATABASE_NAME, VERSION);
    }

    @Override
    protected void onCreateSchema(SQLiteDatabase writeableDb) {
        writeableDb.execSQL("CREATE TABLE nodes (node_id INTEGER PRIMARY KEY AUTOINCREMENT)");
        writeableDb.execSQL("CREATE TABLE days (day_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " year INTEGER NOT NULL, month INTEGER NOT NULL, day INTEGER NOT NULL,"
                + " UNIQUE (year, month, day))");
        writeableDb.execSQL("CREATE TABLE entries (entry_id INTEGER PRIMARY KEY,"
                + " entry_text TEXT NOT NULL,"
                + " entry_marked INTEGER NOT NULL DEFAULT 0,"
                + " entry_timestamp INTEGER,"
                + " entry_when_created INTEGER NOT NULL,"
                + " entry_last_modified INTEGER NOT NULL,"
                + " entry_parent INTEGER NOT NULL)");
        writeableDb.execSQL("CREATE INDEX entries_parent ON entries (entry_parent)");
        writeableDb.execSQL("CREATE INDEX entries_marked ON entries (entry_marked)");
    }

    @Override
    protected void onUpgradeSchema(SQLiteDatabase writeableDb, int oldVersion, int newVersion) {
        // Version 1 is the only schema; the call made right after creation (1 to 1) has nothing to do.
    }
}
