/*
 * Runs the SQL for diary entries kept in an entries table whose ids come from the nodes table that
 * NodeQueries manages. Each row points at a parent through entry_parent, and the joins here match
 * that column against days.day_id. Creating an entry first inserts a node to get the id and then
 * inserts the entry under that id; deleting an entry removes both rows. Reads of full text can
 * overflow the default cursor window, so they retry with explicitly sized windows on API 28 and
 * later. Each call picks its result order from an EntryOrder, and a helper here turns that into an
 * appended clause.
 */
package app.cache.sqlite;

import android.database.sqlite.SQLiteDatabase;

import app.db.BaseDao;
import app.db.IntegerRowMapper;
import app.db.LongRowMapper;
import app.db.PairRowMapper;
import app.db.QueryHelper;
import app.diary.Entry;
import app.diary.EntryData;
import app.diary.EntryOrder;

import logging.Logger;


import java.util.ArrayList;
import java.util.List;

/** Queries on the entries table. */
final class EntryQueries extends BaseDao {

	private static final Logger LOG = Logger.forClass(EntryQueries.class);

	/**
	 * Rewrites only the creation time and is used by CreationTimeUpdater; the new time is bound
	 * first and the id second, matching the placeholder order.
	 */
	private static final String UPDATE_CREATED_WHEN     = "UPDATE entries"                    +
			"    SET entry_when_created  = ? "                     +
			" WHERE entry_id            = ? ";

	private static final String UPDATE_MARKED           = "UPDATE entries"                    +
			"    SET entry_marked    = ? "                 +
			" WHERE entry_id        = ? ";

	/**
	 * Probes for any entry under a parent; LIMIT 1 lets SQLite stop at the first match instead of
	 * scanning every child.
	 */
	private static final String SELECT_HAS_CHILDREN     = "SELECT 1"                          +
			"   FROM entries "                                +
			" WHERE entry_parent    = ? " +
			" LIMIT 1 ";

	/**
	 * Duplicate check for an entry with no timestamp. SQL equality with NULL never holds, so this
	 * variant needs IS NULL instead of a bound value.
	 */
	private static final String SELECT_EXISTS_ENTRY     = "SELECT 1"                          +
			"   FROM entries "                                +
			" WHERE entry_text      = ? "                     +
			"   AND entry_timestamp IS NULL "                  +
			"   AND entry_parent    = ? " +
			" LIMIT 1 ";

	/**
	 * Duplicate check for entries that carry a timestamp; the arguments bind as text, then
	 * timestamp, then parent.
	 */
	private static final String SELECT_EXISTS_ENTRY_ALT = "SELECT 1"                          +
			"   FROM entries "                                +
			" WHERE entry_text      = ? "                     +
			"   AND entry_timestamp = ? "                     +
			"   AND entry_parent    = ? " +
			" LIMIT 1 ";

	/**
	 * Finds days that no entry points at, using a NOT EXISTS anti-join, and caps the result with
	 * the bound limit so callers can work in batches.
	 */
	private static final String SELECT_ORPHAN_DAY_IDS   = "SELECT day_id"                     +
			"   FROM days AS d"                                +
			"  WHERE NOT EXISTS ("                             +
			"      SELECT 1   "                              +
			"     FROM entries as e"                         +
			"       WHERE e.entry_parent   = d.day_id"         +
			"  )"                                              +
			"  LIMIT ? ";

	private static final String SELECT_ENTRY_ID_RANGE   = "SELECT MIN(entry_id), MAX(entry_id)"   +
			"   FROM entries ";

	/**
	 * Lists entries whose id has no row in nodes. The LEFT JOIN keeps every entry and fills the
	 * node columns with NULL when nothing matches, and the IS NULL filter keeps only those rows.
	 */
	private static final String SELECT_IDS_WITHOUT_NODE = "SELECT entry_id"                       +
			"   FROM entries AS e"                               +
			"   LEFT JOIN nodes as n"                             +
			"     ON n.node_id = e.entry_id"                      +
			"  WHERE n.node_id     IS NULL"                      +
			"  LIMIT ? ";

	/**
	 * Uses the same anti-join pattern against days, matching entry_parent to day_id, so it lists
	 * entries whose parent is not a day.
	 */
	private static final String SELECT_IDS_WITHOUT_DAY  = "SELECT entry_id"                       +
			"   FROM entries AS e"                               +
			"   LEFT JOIN days as d"                              +
			"     ON d.day_id  = e.entry_parent"                   +
			"  WHERE d.day_id    IS NULL"                        +
			"  LIMIT ? ";

	private static final String SELECT_CREATED_WHEN_RANGE = "SELECT MIN(entry_when_created), MAX(entry_when_created)"  +
			"   FROM entries ";

	/**
	 * Reads the full-text row of every entry under one parent, in a fixed creation-time order;
	 * entry_id breaks ties so equal times still sort in a stable order.
	 */
	private static final String SELECT_ENTRIES          = "SELECT entry_id"                  +
			"     , entry_text"                           +
			"     , entry_marked "                           +
			"     , entry_timestamp "                           +
			"     , entry_when_created"                        +
			"     , entry_last_modified"                       +
			"   FROM entries "                                  +
			" WHERE entry_parent = ? "                         +
			" ORDER BY entry_when_created, entry_id ";

	/**
	 * Returns the same columns, but SUBSTR cuts the text to a bounded prefix, and there is no
	 * ORDER BY because getEntriesOrdered appends one from orderClause.
	 */
	private static final String SELECT_ENTRIES_SHORT_TEXT = "SELECT entry_id"                  +
			"     , SUBSTR(entry_text,0,6000)"                 +
			"     , entry_marked "                           +
			"     , entry_timestamp "                           +
			"     , entry_when_created"                        +
			"     , entry_last_modified"                       +
			"   FROM entries "                                  +
			" WHERE entry_parent = ? ";

	/**
	 * Reads a four-column preview of one entry with bounded text; SELECT_FULL_ENTRY_BY_ID differs
	 * only in returning the whole text.
	 */
	private static final String SELECT_ENTRY_BY_ID      = "SELECT entry_id"                       +
			", SUBSTR(entry_text,0,6000)"        +
			", entry_marked"                                +
			", entry_timestamp"                             +
			"   FROM entries "                                +
			" WHERE entry_id = ? ";

	private static final String SELECT_FULL_ENTRY_BY_ID = "SELECT entry_id"                       +
			", entry_text"                                  +
			", entry_marked"                                +
			", entry_timestamp"                             +
			"   FROM entries "                                +
			" WHERE entry_id = ? ";

	/**
	 * Reads preview columns for all entries of a parent, with no ORDER BY so the caller's clause
	 * can be appended.
	 */
	private static final String SELECT_ENTRY_PREVIEWS   = "SELECT entry_id"                       +
			", SUBSTR(entry_text,0,6000)"        +
			", entry_marked"                                +
			", entry_timestamp"                             +
			"   FROM entries "                                +
			" WHERE entry_parent = ? ";

	private static final String SELECT_COUNT_FROM_ENTRIES = "SELECT COUNT(*)"                   +
			"   FROM entries ";

	/**
	 * Uses an inner join, so entries whose parent is not a day are left out; getEntryDayPairs
	 * appends a day-first ordering.
	 */
	private static final String SELECT_ENTRY_DAYS       = "SELECT e.entry_id, d.day_id"           +
			"   FROM entries AS e"                               +
			"   JOIN days    AS d"                               +
			"     ON e.entry_parent  = d.day_id ";

	private static final String SELECT_ENTRY_TEXT_LEN   = "SELECT LENGTH(entry_text)"            +
			"   FROM entries "                                +
			" WHERE entry_id    = ? ";

	private static final String SELECT_MARKED           = "SELECT entry_id"                       +
			"   FROM entries "                                +
			" WHERE entry_marked = ? ";

	private static final String SELECT_ENTRY_PARENT     = "SELECT entry_parent"                   +
			"   FROM entries "                                +
			" WHERE entry_id = ? ";

	private static final String DELETE_FROM_ENTRIES_BY_ID = "DELETE FROM entries WHERE entry_id = ? ";

	/**
	 * Supplies entry_id explicitly rather than letting the database generate it, because it must
	 * equal the node id created just before.
	 */
	private static final String INSERT_ENTRY              = "INSERT INTO entries (entry_id, entry_text, entry_marked, entry_timestamp, entry_when_created, entry_last_modified, entry_parent)" +
			"             VALUES  (       ?,          ?,            ?,               ?,                  ?,                   ?,            ?) ";

	/**
	 * Leaves entry_when_created untouched, so an update never changes the creation time; the id is
	 * bound last to match the WHERE placeholder.
	 */
	private static final String UPDATE_ENTRY            = "UPDATE entries"              +
			" SET entry_text = ?,"                        +
			" entry_marked = ?,"                        +
			" entry_timestamp = ?,"                     +
			" entry_last_modified = ?,"                 +
			" entry_parent = ?"                  +
			" WHERE entry_id = ? ";


	static void updateCreatedWhen(final SQLiteDatabase db, final long entryId, final long createdWhen) {
		update(db, UPDATE_CREATED_WHEN, bindLong(createdWhen), bindLong(entryId));
	}

	static void updateMarked(final SQLiteDatabase db, final long entryId, final boolean marked) {
		update(db, UPDATE_MARKED, bindBoolean(marked), bindLong(entryId));
	}

	static boolean hasChildren(final SQLiteDatabase db, final long dayId) {
		return  existsLong(db, SELECT_HAS_CHILDREN, dayId);
	}

	/**
	 * A row counts as a duplicate only if text, parent and timestamp all match; a missing
	 * timestamp is compared with IS NULL.
	 */
	private static boolean existsEntry(final SQLiteDatabase db, final EntryData entry, final long parentId) {
		final String text = entry.text;
		final Long timestamp = entry.timestamp;
		return timestamp == null ? exists(db, SELECT_EXISTS_ENTRY, objectToString(text), longToString(parentId))
				: exists(db, SELECT_EXISTS_ENTRY_ALT, objectToString(text), longToString(timestamp), longToString(parentId));
	}

	/**
	 * Every ordering ends with entry_id so rows with equal sort keys come back in a stable order.
	 * Any value not listed, ORDER_BY_WHEN_CREATED included, falls back to ascending creation time.
	 */
	private static String orderClause(final EntryOrder order) {
		switch (order) {
			case ORDER_BY_WHEN_CREATED_DESC:
				return " ORDER BY entry_when_created DESC, entry_id DESC ";
			case ORDER_BY_TIMESTAMP:
				return " ORDER BY entry_timestamp, entry_when_created, entry_id ";
			case ORDER_BY_TIMESTAMP_DESC:
				return " ORDER BY entry_timestamp DESC, entry_when_created DESC, entry_id DESC ";
			default:
				return " ORDER BY entry_when_created, entry_id ";
		}
	}

	/**
	 * Sorts by calendar day first and then, within a day, by the same keys as orderClause. The e.
	 * and d. prefixes are needed because the query joins entries and days.
	 */
	private static String orderClauseWithDay(final EntryOrder order) {
		switch (order) {
			case ORDER_BY_WHEN_CREATED_DESC:
				return " ORDER BY d.year DESC, d.month DESC, d.day DESC,"
						+ "                         e.entry_when_created DESC, e.entry_id DESC ";
			case ORDER_BY_TIMESTAMP:
				return " ORDER BY d.year,      d.month,      d.day,"
						+ "      e.entry_timestamp,      e.entry_when_created,      e.entry_id ";
			case ORDER_BY_TIMESTAMP_DESC:
				return " ORDER BY d.year DESC, d.month DESC, d.day DESC,"
						+ " e.entry_timestamp DESC, e.entry_when_created DESC, e.entry_id DESC ";
			default:
				return " ORDER BY d.year,      d.month,      d.day,"
						+ "                              e.entry_when_created,      e.entry_id ";
		}
	}

	/**
	 * Removes the entry row and then the node row with the same id, since the entry's id was
	 * allocated from nodes.
	 */
	static void deleteEntry(final SQLiteDatabase db, final Entry anEntry) {
		final Long entryId = anEntry.getId();
		updateLong(db, DELETE_FROM_ENTRIES_BY_ID, entryId);
		NodeQueries.deleteNode(db, entryId);
	}

	/**
	 * Returns at most limitSize day ids; the limit is bound as text for the LIMIT placeholder.
	 */
	static List<Long> getOrphanDayIds(final SQLiteDatabase db, final int limitSize) {
		return queryListInto(LongRowMapper.INSTANCE, new ArrayList<>(), db,
				SELECT_ORPHAN_DAY_IDS, intToString(limitSize));
	}

	/**
	 * Reports the range as (-1, -1) when querySingle yields null.
	 */
	static app.data.EntryData getEntryIdRange(final SQLiteDatabase db) {
		final app.data.EntryData result = querySingle(PairRowMapper.INSTANCE, db, SELECT_ENTRY_ID_RANGE);
		return result == null ? new app.data.EntryData(-1L, -1L) : result;
	}

	static List<Long> getEntryIdsWithoutNode(final SQLiteDatabase db, final int limitSize) {
		return queryListInto(LongRowMapper.INSTANCE, new ArrayList<>(), db,
				SELECT_IDS_WITHOUT_NODE, intToString(limitSize));
	}

	static List<Long> getEntryIdsWithoutDay(final SQLiteDatabase db, final int limitSize) {
		return queryListInto(LongRowMapper.INSTANCE, new ArrayList<>(), db,
				SELECT_IDS_WITHOUT_DAY, intToString(limitSize));
	}

	/**
	 * Turns a null result from querySingle into (0, 0), unlike the id ranges, which use -1.
	 */
	static app.data.EntryData getCreatedWhenRange(final SQLiteDatabase db) {
		final app.data.EntryData result = querySingle(PairRowMapper.INSTANCE, db, SELECT_CREATED_WHEN_RANGE);
		return result == null ? new app.data.EntryData(0L, 0L) : result;
	}

	/**
	 * Reads full text, so a very large entry can exceed the cursor window and raise
	 * SQLiteBlobTooBigException.
	 */
	static List<EntryData> getEntries(final SQLiteDatabase db, final long parentId) {
		try {
			return queryListIntoLong(EntryRowMapper.INSTANCE, new ArrayList<>(), db, SELECT_ENTRIES, parentId);
		} catch (final android.database.sqlite.SQLiteBlobTooBigException ex) {
			// Retry with ever larger cursor windows (API 28+)
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
				// Starts at 2 MiB and doubles after each failure. The eleven attempts, i from 0 to
				// 10, end at 2 MiB shifted left ten times, which is 2048 MiB.
				long windowSize = 2L * 1024 * 1024;
				for (int i = 0; i <= 10; i++) {
					try {
						final EntryRowMapper mapper = EntryRowMapper.INSTANCE;
						CursorWindowSizer.prepare();
						// Queries into a window built with an explicit size, using a CursorWindow
						// constructor that exists only from API 28; that is why the retry is gated
						// on P.
						return QueryHelper.queryWindowIntoLong(mapper, new android.database.CursorWindow(null, windowSize), new ArrayList<>(), db, SELECT_ENTRIES, parentId);
					} catch (final android.database.sqlite.SQLiteBlobTooBigException ignored) {
						windowSize <<= 1;
					} catch (final ClassCastException ignored) {
						// A ClassCastException ends the retries, and the original exception is
						// then rethrown.
						break;
					}
				}
			}
			// Reached on older API levels or when every window size failed; it rethrows the first
			// exception, not the latest one.
			throw ex;
		}
	}

	/**
	 * Reads truncated text, so unlike getEntries it has no retry path.
	 */
	static List<EntryData> getEntriesOrdered(final SQLiteDatabase db, final long parentId,
	                                         final EntryOrder order) {
		final String sql = SELECT_ENTRIES_SHORT_TEXT + orderClause(order);
		return queryListIntoLong(EntryRowMapper.INSTANCE, new ArrayList<>(), db, sql, parentId);
	}

	static Entry getEntry(final SQLiteDatabase db, final long entryId) {
		return querySingleLong(EntryPreviewRowMapper.INSTANCE, db, SELECT_ENTRY_BY_ID, entryId);
	}

	/**
	 * The huge flag decides whether a blob-too-big failure is retried with larger windows; when
	 * false, the failure is rethrown at once.
	 */
	static Entry getEntryWithRetry(SQLiteDatabase db, final long entryId, boolean huge) {
		try {
			return querySingleLong(EntryPreviewRowMapper.INSTANCE, db, SELECT_FULL_ENTRY_BY_ID, entryId);
		} catch (final android.database.sqlite.SQLiteBlobTooBigException ex) {
			if (!huge) {
				throw ex;
			}
			// Retry with ever larger cursor windows (API 28+)
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
				// Follows the same schedule as getEntries: start at 2 MiB and double over eleven
				// attempts, up to 2048 MiB.
				long windowSize = 2L * 1024 * 1024;
				for (int i = 0; i <= 10; i++) {
					try {
						final EntryPreviewRowMapper mapper = EntryPreviewRowMapper.INSTANCE;
						CursorWindowSizer.prepare();
						return QueryHelper.querySingleWindowLong(mapper, new android.database.CursorWindow(null, windowSize), db, SELECT_FULL_ENTRY_BY_ID, entryId);
					} catch (final android.database.sqlite.SQLiteBlobTooBigException ignored) {
						windowSize <<= 1;
					} catch (final ClassCastException ignored) {
						break;
					}
				}
			}
			throw ex;
		}
	}

	static List<Entry> getEntryPreviewsOrdered(final SQLiteDatabase db, final long parentId,
	                                            final EntryOrder order) {
		final String sql = SELECT_ENTRY_PREVIEWS + orderClause(order);
		return queryListIntoLong(EntryPreviewRowMapper.INSTANCE, new ArrayList<>(), db, sql, parentId);
	}

	/**
	 * Reports a null result from querySingle as zero.
	 */
	static int countEntries(final SQLiteDatabase db) {
		final Integer result = querySingle(IntegerRowMapper.INSTANCE, db, SELECT_COUNT_FROM_ENTRIES);
		return result == null ? 0 : result;
	}

	static List<app.data.EntryData> getEntryDayPairs(final SQLiteDatabase db, final EntryOrder order) {
		final String sql = SELECT_ENTRY_DAYS + orderClauseWithDay(order);
		return queryListInto(PairRowMapper.INSTANCE, new ArrayList<>(), db, sql);
	}

	static Integer getEntryTextLength(final SQLiteDatabase db, final long entryId) {
		return querySingleLong(IntegerRowMapper.INSTANCE, db, SELECT_ENTRY_TEXT_LEN, entryId);
	}

	/**
	 * Lists the ids of marked entries across all parents, in the order chosen by orderClause, with
	 * true bound in the text form from booleanToString.
	 */
	static List<Long> getMarkedEntryIds(final SQLiteDatabase db, final EntryOrder order) {
		final String sql = SELECT_MARKED + orderClause(order);
		return queryListInto(LongRowMapper.INSTANCE, new ArrayList<>(), db, sql, booleanToString(true));
	}

	/**
	 * Copies an entry under newParentId. The copy keeps text, marked flag, timestamp, creation
	 * time and last-modified time but gets a fresh id. With existsCheck set, it returns false and
	 * writes nothing when an identical entry already sits under that parent.
	 */
	static boolean insertCopy(final SQLiteDatabase db, final EntryData entry, final long newParentId,
	                           final boolean existsCheck) {
		if (existsCheck && existsEntry(db, entry, newParentId)) {
			return false;
		}
		insertEntryWithRetry(db, entry.text, entry.marked, entry.timestamp, entry.whenCreated,
				entry.lastModified, newParentId);
		return true;
	}

	/**
	 * Allocates the id from nodes first and then inserts the entry with it, so both tables share
	 * the id. This order is required because entry_id is bound to newId.
	 */
	private static long insertEntry(final SQLiteDatabase db, final String text, final boolean marked,
	                                final Long timestamp, final long whenCreated,
	                                final long lastModified, final long parentId) {
		final long newId = NodeQueries.insertNode(db);
		insert(db, INSERT_ENTRY,
				bindLong(newId), bindString(text), bindBoolean(marked),
				bindNullableLong(timestamp), bindLong(whenCreated),
				bindLong(lastModified), bindLong(parentId));
		return newId;
	}

	/**
	 * Gives a new entry the current time as both creation time and last-modified time; withId
	 * returns the entry carrying its assigned id.
	 */
	private static Entry createEntry(final SQLiteDatabase db, final Entry entry, final long parentId) {
		final long now = System.currentTimeMillis();
		final long newId = insertEntryWithRetry(db, entry.getText(), entry.isMarked(),
				entry.getTimestamp(), now, now, parentId);
		return entry.withId(newId);
	}

	/**
	 * Inserts the entry when its id is null, meaning it was never stored. Any other id updates
	 * that row in place and moves it under parentId.
	 */
	static Entry saveEntry(final SQLiteDatabase db, final Entry entry, final long parentId) {
		return entry.getId() == null ? createEntry(db, entry, parentId) : updateExistingEntry(db, entry, parentId);
	}

	/**
	 * Retries on SQLiteConstraintException by calling insertEntry again, so each attempt allocates
	 * a new node id. After 9999 failures it throws UnsupportedOperationException wrapping the last
	 * constraint error.
	 */
	private static long insertEntryWithRetry(final SQLiteDatabase db, final String text, final boolean marked,
	                                         final Long timestamp, final long whenCreated,
	                                         final long lastModified, final long parentId) {
		android.database.sqlite.SQLiteConstraintException last = null;
		for (int i = 0; i < 9999; ++i) {
			try {
				return insertEntry(db, text, marked, timestamp, whenCreated, lastModified, parentId);
			} catch (final android.database.sqlite.SQLiteConstraintException ex) {
				last = ex;
			}
		}
		throw new UnsupportedOperationException(last);
	}

	private static Long queryEntryParent(final SQLiteDatabase db, final long entryId) {
		return querySingleLong(LongRowMapper.INSTANCE, db, SELECT_ENTRY_PARENT, entryId);
	}

	/**
	 * Looks up the stored parent for the entry's id, which can differ from the parent the caller
	 * holds.
	 */
	static Long getEntryParent(final SQLiteDatabase db, final Entry entry) {
		return queryEntryParent(db, entry.getId());
	}

	/**
	 * Stamps entry_last_modified with the current time but returns the same entry object, so the
	 * caller's copy does not carry that new time.
	 */
	private static Entry updateExistingEntry(final SQLiteDatabase db, final Entry entry, final long newParentId) {
		final long entryId = entry.getId();
		final String text = entry.getText();
		final boolean marked = entry.isMarked();
		final Long timestamp = entry.getTimestamp();
		final long now = System.currentTimeMillis();
		update(db, UPDATE_ENTRY,
				bindString(text), bindBoolean(marked), bindNullableLong(timestamp),
				bindLong(now), bindLong(newParentId), bindLong(entryId));
		return entry;
	}
}
