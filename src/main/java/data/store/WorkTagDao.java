/*
 * Stores and queries WorkTag rows, each pairing a tag with a work spec id, in a Room database.
 * getTagsForWorkSpec lists the tags for one id, and insert adds one pairing.
 */
package data.store;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import java.util.ArrayList;
import java.util.List;

import p0.a_2;
import p0.c_2;
import t0.f_2;

public final class WorkTagDao implements WorkTagStore {

    private final RoomDatabase database;
    private final a_2<WorkTag> insertionAdapter;

    public WorkTagDao(final RoomDatabase database) {

        this.database = database;

        this.insertionAdapter = new a_2<WorkTag>(database) {

            @Override
            public String d() {
                // OR IGNORE makes re-adding an existing pairing, or any other conflicting row, a
                // silent no-op that keeps the stored row.
                return "INSERT OR IGNORE INTO `WorkTag` (`tag`,`work_spec_id`) VALUES (?,?)";
            }

            @Override
            public void g(final f_2 statement, final WorkTag workTag) {

                String value = workTag.tag;
                if (value == null) {
                    statement.S(1);
                } else {
                    statement.n(1, value);
                }
                value = workTag.workSpecId;
                if (value == null) {
                    statement.S(2);
                } else {
                    statement.n(2, value);
                }
            }
        };
    }

    @Override
    public List<String> getTagsForWorkSpec(String workSpecId) {

        // DISTINCT collapses repeated tags for the same id into one entry, so the list has no
        // duplicates.
        final c_2 statement = c_2.h("SELECT DISTINCT tag FROM worktag WHERE work_spec_id=?", 1);

        if (workSpecId == null) {
            statement.S(1);
        } else {
            statement.n(1, workSpecId);
        }

        database.b();

        final Cursor cursor = r0.c_2.b(database, statement, false, null);
        try {

            // Rows are copied in cursor order into a list sized to the row count. With no match
            // the list is empty, and the cursor is still closed in finally on the return path.
            final List<String> tags = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                tags.add(cursor.getString(0));
            }

            return tags;

        } finally {

            cursor.close();
            statement.o();
        }
    }

    @Override
    public void insert(final WorkTag workTag) {

        database.b();
        database.c();
        try {

            insertionAdapter.h(workTag);
            database.r();

        } finally {
            database.g();
        }
    }
}
