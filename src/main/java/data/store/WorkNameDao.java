/*
 * Stores and queries WorkName rows, each pairing a name with a work spec id, in a Room database.
 * insert writes one row through the insertion adapter between the database's surrounding calls.
 * getNamesForWorkSpec runs a one-parameter select and copies each name from the cursor into a
 * list.
 */
package data.store;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import java.util.ArrayList;
import java.util.List;

import p0.a_2;
import p0.c_2;
import t0.f_2;

public final class WorkNameDao implements WorkNameStore {

    private final RoomDatabase database;
    private final a_2<WorkName> insertionAdapter;

    public WorkNameDao(final RoomDatabase database) {

        this.database = database;

        this.insertionAdapter = new a_2<WorkName>(database) {

            @Override
            public String d() {
                // OR IGNORE keeps the existing row on a conflict and drops the new one without
                // error, unlike the replace used for preferences.
                return "INSERT OR IGNORE INTO `WorkName` (`name`,`work_spec_id`) VALUES (?,?)";
            }

            @Override
            public void g(final f_2 statement, final WorkName workName) {

                // One local variable is reused for both columns; name is bound at index 1 and the
                // work spec id at index 2, and each is null-checked first.
                String value = workName.name;
                if (value == null) {
                    statement.S(1);
                } else {
                    statement.n(1, value);
                }
                value = workName.workSpecId;
                if (value == null) {
                    statement.S(2);
                } else {
                    statement.n(2, value);
                }
            }
        };
    }

    @Override
    public void insert(final WorkName workName) {

        database.b();
        database.c();
        try {

            insertionAdapter.h(workName);
            database.r();

        } finally {
            database.g();
        }
    }

    @Override
    public List<String> getNamesForWorkSpec(final String workSpecId) {

        final c_2 statement = c_2.h("SELECT name FROM workname WHERE work_spec_id=?", 1);

        if (workSpecId == null) {
            statement.S(1);
        } else {
            statement.n(1, workSpecId);
        }

        database.b();

        final Cursor cursor = r0.c_2.b(database, statement, false, null);
        try {

            // The list is sized from the cursor's row count and is empty when nothing matches, and
            // a NULL name comes back as null; finally closes the cursor before the caller gets the
            // list.
            final List<String> names = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }

            return names;

        } finally {

            cursor.close();
            statement.o();
        }
    }
}
