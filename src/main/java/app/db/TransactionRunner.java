/*
 * Runs a caller's block inside a transaction on a connection taken from the provider for that
 * call. The transaction commits only if the block returns normally, and the connection is closed
 * afterwards in every case. The read and write variants differ only in which connection they
 * request.
 */
package app.db;

import android.database.sqlite.SQLiteDatabase;

public class TransactionRunner {

	private final DatabaseProvider dbProvider;

	public TransactionRunner(DatabaseProvider dbProvider) {
		this.dbProvider = dbProvider;
	}

	public interface ResultTransactionBlock<T> {

		public T run(SQLiteDatabase db);
	}

	public interface VoidTransactionBlock {

		public void run(SQLiteDatabase db);
	}

	// runner

	public final <T> T runTransaction(
			ResultTransactionBlock<T>	block,
			boolean						readWrite) {

		T				result	= null;
		SQLiteDatabase	db		= DatabaseSelector.select(
										dbProvider, readWrite);
		try {
			db.beginTransaction();
			result = block.run(db);
			// If block.run throws, this step is skipped, endTransaction rolls the work back, and
			// the exception still reaches the caller.
			db.setTransactionSuccessful();
		}
		finally {
			db.endTransaction();
			// The connection is closed here, so a block must not keep db or cursors from it after
			// returning.
			db.close();
		}

		return result;
	}

	// read

	public final <T> T readTransaction(ResultTransactionBlock<T> blockWithResult) {
		boolean	readWrite	= false;
		return runTransaction(blockWithResult, readWrite);
	}

	// write

	public final <T> T writeTransaction(ResultTransactionBlock<T> blockWithResult) {
		boolean	readWrite	= true;
		return runTransaction(blockWithResult, readWrite);
	}

	// void versions

	public final void runVoidTransaction(
			VoidTransactionBlock	block,
			boolean					readWrite) {

		SQLiteDatabase	db = DatabaseSelector.select(dbProvider, readWrite);
		try {
			db.beginTransaction();
			block.run(db);
			db.setTransactionSuccessful();
		}
		finally {
			db.endTransaction();
			db.close();
		}
	}

	public final void writeVoidTransaction(VoidTransactionBlock block) {
		boolean readWrite = true;
		runVoidTransaction(block, readWrite);
	}
}
