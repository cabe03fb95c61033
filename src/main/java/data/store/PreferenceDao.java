/*
 * Reads and writes Preference rows in a Room database: insert writes a key with its long value,
 * and getLongValue reads the value back by key. Each method wraps its work in try/finally, so the
 * cursor close or the trailing database call runs even when the work throws.
 */
package data.store;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import p0.a_2;
import p0.c_2;
import t0.f_2;

/**
 * The data access object for preferences.
 */
public final class PreferenceDao implements PreferenceStore {

    private final RoomDatabase database;
    private final a_2<Preference> insertionAdapter;

    public PreferenceDao(final RoomDatabase database) {

        this.database = database;

        this.insertionAdapter = new a_2<Preference>(database) {

            @Override
            public String d() {
                // OR REPLACE means a row that conflicts with an existing one overwrites it instead
                // of failing.
                return "INSERT OR REPLACE INTO `Preference` (`key`,`long_value`) VALUES (?,?)";
            }

            @Override
            public void g(final f_2 statement, final Preference preference) {

                // Each field takes one of two bind calls depending on whether it is null; index 1
                // is key and index 2 is long_value, matching the column order in the SQL.
                if (preference.key == null) {
                    statement.S(1);
                } else {
                    statement.n(1, preference.key);
                }
                if (preference.longValue == null) {
                    statement.S(2);
                } else {
                    statement.z(2, preference.longValue);
                }
            }
        };
    }

    @Override
    public Long getLongValue(final String key) {

        final c_2 statement = c_2.h("SELECT long_value FROM Preference where `key`=?", 1);

        if (key == null) {
            statement.S(1);
        } else {
            statement.n(1, key);
        }

        database.b();
        Long result = null;

        final Cursor cursor = r0.c_2.b(database, statement, false, null);
        try {

            // Only the first row is read; no row, or a NULL column, leaves the result null.
            if (cursor.moveToFirst()) {
                if (!cursor.isNull(0)) {
                    result = cursor.getLong(0);
                }
            }

        } finally {

            cursor.close();
            statement.o();
        }
        return result;
    }

    @Override
    public void insert(final Preference preference) {

        database.b();
        database.c();
        try {

            insertionAdapter.h(preference);
            database.r();

        } finally {
            database.g();
        }
    }
}
