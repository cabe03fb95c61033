/*
 * Writes, deletes and clears WorkProgress rows keyed by work spec id in a Room database. Inserts
 * go through an adapter that binds the id and the progress as bytes. The two deletes use statement
 * objects built once in the constructor and reused on every call. Each write runs between
 * database.c and database.g, and the reused statement is passed to its holder's f method in the
 * finally block even when execution throws.
 */
package data.store;

import androidx.room.RoomDatabase;
import androidx.work.Data;

import p0.a_2;
import p0.d_2;
import t0.f_2;

public final class WorkProgressDao implements WorkProgressStore {

    private final RoomDatabase database;
    private final a_2<WorkProgress> insertionAdapter;
    private final d_2 deleteByIdStatement;
    private final d_2 deleteAllStatement;

    public WorkProgressDao(final RoomDatabase database) {

        this.database = database;

        this.insertionAdapter = new a_2<WorkProgress>(database) {

            @Override
            public String d() {
                // A later insert that conflicts on the work spec id replaces the earlier row.
                return "INSERT OR REPLACE INTO `WorkProgress` (`work_spec_id`,`progress`) VALUES (?,?)";
            }

            @Override
            public void g(final f_2 statement, final WorkProgress workProgress) {

                final String workSpecId = workProgress.workSpecId;
                if (workSpecId == null) {
                    statement.S(1);
                } else {
                    statement.n(1, workSpecId);
                }
                // The progress is stored as the byte array from Data.k; a null array goes through
                // the other branch.
                final byte[] progressBytes = Data.k(workProgress.progress);
                if (progressBytes == null) {
                    statement.S(2);
                } else {
                    statement.F(2, progressBytes);
                }
            }
        };

        this.deleteByIdStatement = new d_2(database) {
            @Override
            public String d() {
                return "DELETE from WorkProgress where work_spec_id=?";
            }
        };

        this.deleteAllStatement = new d_2(database) {
            @Override
            public String d() {
                // With no WHERE clause, this removes every progress row.
                return "DELETE FROM WorkProgress";
            }
        };
    }

    @Override
    public void deleteByWorkSpecId(final String workSpecId) {

        database.b();

        final f_2 statement = deleteByIdStatement.a();
        if (workSpecId == null) {
            statement.S(1);
        } else {
            statement.n(1, workSpecId);
        }

        database.c();
        try {

            // database.r is reached only when the delete returns normally, while database.g always
            // runs.
            statement.p();
            database.r();

        } finally {
            database.g();
            deleteByIdStatement.f(statement);
        }
    }

    @Override
    public void insert(final WorkProgress workProgress) {

        database.b();
        database.c();
        try {

            insertionAdapter.h(workProgress);
            database.r();

        } finally {
            database.g();
        }
    }

    @Override
    public void deleteAll() {

        database.b();

        final f_2 statement = deleteAllStatement.a();
        database.c();
        try {

            statement.p();
            database.r();

        } finally {
            database.g();
            deleteAllStatement.f(statement);
        }
    }
}
