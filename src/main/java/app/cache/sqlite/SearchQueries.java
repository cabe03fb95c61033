/*
 * Finds the ids of entries whose text contains a search string, either within one given day or
 * across days before a date bound, and returns them with a map from each id to its day. A search
 * that splits into two or more words becomes one LIKE condition per word, joined with AND, so
 * every word must occur, in any order. Otherwise the whole string is a single substring pattern.
 * Patterns are wrapped in % and escaped with ESCAPE_CHAR, which is also bound as the ESCAPE
 * argument. Each query uses a fresh DayRowMapper, which fills the day map while rows are mapped,
 * and that map is returned beside the id list.
 */
package app.cache.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.db.BaseDao;
import app.db.CursorMapper;
import app.db.StringListBuilder;
import app.diary.Day;

import strings.StringUtils;

import tuple.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class SearchQueries extends BaseDao {

	/**
	 * Serves both as the LIKE escape character bound with every pattern and as the character given
	 * to escapeLike, so the escaping and the SQL agree.
	 */
	private static final char ESCAPE_CHAR = '^';

	/**
	 * Uses the per-word query for two or more words; with fewer, the original string is searched
	 * as a single pattern.
	 */
	static Pair<List<Long>, Map<Long, Day>> searchEntries(
			final SQLiteDatabase db, final Day date, final String search) {
		final String[] words = splitWords(search);
		if (words.length >= 2) {
			return searchEntriesInDayWords(db, date, words);
		} else {
			return searchEntriesInDay(db, date, search);
		}
	}

	/**
	 * Binds the placeholders as year, month, day, pattern and escape character, the order in which
	 * they appear in the SQL.
	 */
	static Pair<List<Long>, Map<Long, Day>> searchEntriesInDay(
			final SQLiteDatabase db, final Day date, final String search) {
		final int year = date.getYear();
		final int month = date.getMonth();
		final int day = date.getDay();
		final String finalPattern = toLikePattern(search);
		final DayRowMapper mapper = new DayRowMapper();
		final List<Long> entryIds = queryList(mapper, db, SELECT_ENTRY_AND_DAY,
				intToString(year), intToString(month), intToString(day),
				finalPattern, charToString(ESCAPE_CHAR));
		return Pair.of(entryIds, mapper.dayByEntryId);
	}

	private static Pair<List<Long>, Map<Long, Day>> searchEntriesByDate(
			final SQLiteDatabase db, final long yearMonthDay, final String search,
			final int limit) {
		final String[] words = splitWords(search);
		if (words.length >= 2) {
			return searchEntriesByDateWords(db, yearMonthDay, words, limit);
		} else {
			return searchEntriesByDateNoWords(db, yearMonthDay, search, limit);
		}
	}

	/**
	 * A null date uses 99999999, which is larger than year*10000 + month*100 + day for any year
	 * below 10000 with month at most 12 and day at most 31, so the bound then excludes no day.
	 */
	static Pair<List<Long>, Map<Long, Day>> searchEntriesFrom(
			final SQLiteDatabase db, final Day date, final String search,
			final int limit) {
		final long yearMonthDay = (date != null) ? date.toNumber() : 99999999L;
		return searchEntriesByDate(db, yearMonthDay, search, limit);
	}

	/**
	 * The expression day + 100 * (month + 100 * year) packs a day into one number; for example,
	 * year 5, month 3, day 9 gives 9 + 100 * 503 = 50309. Rows must be strictly below
	 * yearMonthDay.
	 */
	private static Pair<List<Long>, Map<Long, Day>> searchEntriesByDateNoWords(
			final SQLiteDatabase db, final long yearMonthDay, final String search,
			final int limit) {
		final String finalPattern = toLikePattern(search);
		final DayRowMapper mapper = new DayRowMapper();
		final List<Long> entryIds = queryList(mapper, db, SELECT_ENTRY_AND_DAY_BY_DATE,
				longToString(yearMonthDay), finalPattern, charToString(ESCAPE_CHAR),
				intToString(limit));
		return Pair.of(entryIds, mapper.dayByEntryId);
	}

	/**
	 * Binds arguments in the order of the assembled SQL: the date bound, then a pattern and escape
	 * character per word from LikeClauses, then the limit. For words a and b that is bound, %a%,
	 * ^, %b%, ^, limit.
	 */
	private static Pair<List<Long>, Map<Long, Day>> searchEntriesByDateWords(
			final SQLiteDatabase db, final long yearMonthDay, final String[] words,
			final int limit) {
		final LikeClauses likeClauses = new LikeClauses(words);
		final StringListBuilder args = new StringListBuilder();
		final DayRowMapper mapper = new DayRowMapper();
		final List<Long> entryIds = queryList(mapper, db, SELECT_ENTRY_AND_DAY_BY_DATE_START +
						likeClauses.getWhere() + SELECT_ENTRY_AND_DAY_BY_DATE_END,
				args.addColumn(longToString(yearMonthDay)) // date
						.addColumns(likeClauses.getArgs()) // finalPatterns
						.addColumn(intToString(limit)) // limit
						.build());
		return Pair.of(entryIds, mapper.dayByEntryId);
	}

	/**
	 * Splices the per-word conditions between the day filter and the ORDER BY; the three date
	 * parts are bound first because their placeholders come first.
	 */
	static Pair<List<Long>, Map<Long, Day>> searchEntriesInDayWords(
			final SQLiteDatabase db, final Day date, final String[] words) {
		final int year = date.getYear();
		final int month = date.getMonth();
		final int day = date.getDay();
		final LikeClauses likeClauses = new LikeClauses(words);
		final StringListBuilder args = new StringListBuilder();
		final DayRowMapper mapper = new DayRowMapper();
		final List<Long> entryIds = queryList(mapper, db, SELECT_ENTRY_AND_DAY_START +
						likeClauses.getWhere() + SELECT_ENTRY_AND_DAY_END,
				args.addColumn(intToString(year)) // date
						.addColumn(intToString(month)) // date
						.addColumn(intToString(day)) // date
						.addColumns(likeClauses.getArgs()) // finalPatterns
						.build());
		return Pair.of(entryIds, mapper.dayByEntryId);
	}

	/**
	 * Selects the entries of one calendar day whose text matches a single pattern, oldest creation
	 * first, with entry_id breaking ties.
	 */
	private static final String SELECT_ENTRY_AND_DAY            = "SELECT e.entry_id"  +
			"      , d.year"                                    +
			"      , d.month"                                    +
			"      , d.day"                   +
			"   FROM entries AS e"                                 +
			"   JOIN days    AS d"                                 +
			"     ON e.entry_parent = d.day_id "                    +
			" WHERE d.year  = ? "                              +
			"   AND d.month = ? "                              +
			"   AND d.day   = ? "                              +
			"   AND e.entry_text LIKE ? ESCAPE ? "+
			" ORDER BY e.entry_when_created ASC, e.entry_id ASC ";

	private static final String SELECT_ENTRY_AND_DAY_START     = "SELECT e.entry_id"  +
			"      , d.year"                  +
			"      , d.month"                  +
			"      , d.day"                   +
			"   FROM entries AS e"   +
			"   JOIN days    AS d"  +
			"     ON e.entry_parent = d.day_id "  +
			" WHERE d.year  = ? "  +
			"   AND d.month = ? "  +
			"   AND d.day   = ? ";
	private static final String SELECT_ENTRY_AND_DAY_END = " ORDER BY e.entry_when_created ASC, e.entry_id ASC ";

	/**
	 * Returns the newest day first, then orders by creation within a day, capped by the bound
	 * LIMIT. The CAST makes the text-bound date compare as an integer rather than as text.
	 */
	private static final String SELECT_ENTRY_AND_DAY_BY_DATE = "SELECT e.entry_id"      +
			"      , d.year"                                    +
			"      , d.month"                                    +
			"      , d.day"                   +
			"   FROM days    AS d"                                 +
			"   JOIN entries AS e ON d.day_id = e.entry_parent"    +
			"  WHERE (day + 100 * (month + 100 * year)) < CAST(? AS INTEGER) "   +
			"   AND e.entry_text LIKE ? ESCAPE ? "+
			" ORDER BY d.year DESC, d.month DESC, d.day DESC,"+
			" e.entry_when_created ASC, e.entry_id ASC "      +
			" LIMIT ? ";
	/**
	 * Holds the start and end halves of the same query so that LikeClauses' conditions can be
	 * inserted between the WHERE and the ORDER BY.
	 */
	private static final String SELECT_ENTRY_AND_DAY_BY_DATE_START = "SELECT e.entry_id"      +
			"      , d.year"   +
			"      , d.month"   +
			"      , d.day"   +
			"   FROM days    AS d"  +
			"   JOIN entries AS e ON d.day_id = e.entry_parent"    +
			"  WHERE (day + 100 * (month + 100 * year)) < CAST(? AS INTEGER) ";
	private static final String SELECT_ENTRY_AND_DAY_BY_DATE_END = " ORDER BY d.year DESC, d.month DESC, d.day DESC,"+
			" e.entry_when_created ASC, e.entry_id ASC "      +
			" LIMIT ? ";

	/**
	 * Surrounds the escaped text with % so it matches anywhere inside entry_text.
	 */
	private static String toLikePattern(final String text) {
		return '%' + escapeLike(text, ESCAPE_CHAR) + '%';
	}

	private static String[] splitWords(final String search) {
		return StringUtils.split(search);
	}

	/** Maps rows to entry ids and remembers the day of each entry. */
	private static class DayRowMapper implements CursorMapper<Long> {

		/**
		 * Filled as a side effect of mapRow, so one mapper serves one query; a repeated entry id
		 * keeps the last day seen.
		 */
		final Map<Long, Day> dayByEntryId = new HashMap<>();

		DayRowMapper() {}

		@Override
		public Long mapRow(final Cursor cursor) {
			final long entryId = cursor.getLong(0);
			final int year = cursor.getInt(1);
			final int month = cursor.getInt(2);
			final int day = cursor.getInt(3);
			final Day dayObject = new Day(year, month, day);
			dayByEntryId.put(entryId, dayObject);
			return entryId;
		}
	}

	/** One LIKE condition and its two arguments per word. */
	private static final class LikeClauses {

		private final String whereClause;
		private final String[] args;

		/**
		 * Builds both parts from the same words array, so the number of conditions and the
		 * argument pairs line up.
		 */
		LikeClauses(final String[] splitWords) {
			whereClause = buildWhere(splitWords);
			args = buildArgs(splitWords);
		}

		String getWhere() {
			return whereClause;
		}

		String[] getArgs() {
			return args;
		}

		/**
		 * Emits one identical condition per word; the word itself never enters the SQL text and is
		 * only bound as an argument.
		 */
		private static String buildWhere(final String[] words) {
			final StringBuilder sb = new StringBuilder();
			for (int i = 0; i < words.length; ++i) {
				sb.append("   AND e.entry_text LIKE ? ESCAPE ? ");
			}
			return sb.toString();
		}

		/**
		 * Produces two arguments per word, pattern then escape character, matching the two
		 * placeholders of each condition.
		 */
		private static String[] buildArgs(final String[] words) {
			final List<String> result = new ArrayList<>(words.length * 2);
			for (final String word : words) {
				result.add(toLikePattern(word));
				result.add(charToString(ESCAPE_CHAR));
			}
			return result.toArray(new String[0]);
		}
	}
}
