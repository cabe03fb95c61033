/*
 * Hands out ids for entries through the nodes table. insertNode adds a row with a NULL node_id and
 * returns the long from insert, which EntryQueries uses as entry_id. getNodeIdRange reports the
 * min and max, or (-1, -1) when the query yields null.
 */
package app.cache.sqlite;

import android.database.sqlite.SQLiteDatabase;

import app.db.BaseDao;
import app.db.PairRowMapper;

import app.data.EntryData;

class NodeQueries extends BaseDao {

	private static final String INSERT_NODE = "INSERT INTO nodes (node_id) VALUES" +
			" (NULL) ";

	static int deleteNode(final SQLiteDatabase db, final long nodeId) {
		return updateLong(db, "DELETE FROM nodes WHERE node_id = ? ", nodeId);
	}

	static EntryData getNodeIdRange(final SQLiteDatabase db) {
		final EntryData result = querySingle(PairRowMapper.INSTANCE, db,
				"SELECT MIN(node_id), MAX(node_id)   FROM nodes ");
		return result == null ? new EntryData(-1L, -1L) : result;
	}

	static long insertNode(final SQLiteDatabase db) {
		return insert(db, INSERT_NODE);
	}
}
