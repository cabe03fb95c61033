package app.cache.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.data.EntryData;
import app.db.BaseDao;
import app.db.CursorMapper;
import app.db.LongRowMapper;
import app.db.PairRowMapper;
import app.diary.Day;
import app.time.model.YearMonthDate;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Queries on the days table. Days are ordered by (year, month, day). Lists are mutable.
 */
final class DayQueries extends BaseDao {

    /**
     * The day key is year * 10000 + month * 100 + day, like Day.toNumber(). The bound key arrives
     * as text, so it is cast before it is compared with the computed integer.
     */
    private static final String DAY_KEY = " (year * 10000 + month * 100 + day) ";

    private static final String SELECT_DAYS = "SELECT year, month, day FROM days ";

    private static final String ORDER_ASC = " ORDER BY year, month, day ";

    private static final String ORDER_DESC = " ORDER BY year DESC, month DESC, day DESC ";

    private static final String SELECT_DAY_ID = "SELECT day_id FROM days"
            + " WHERE year = ? AND month = ? AND day = ? ";

    private static final String INSERT_DAY = "INSERT INTO days (year, month, day) VALUES (?, ?, ?) ";

    private static final String DELETE_DAY = "DELETE FROM days WHERE day_id = ? ";

    private static final String SELECT_DAY_BY_ID = SELECT_DAYS + " WHERE day_id = ? ";

    private static final String SELECT_DAYS_OF_MONTH = SELECT_DAYS
            + " WHERE year = ? AND month = ? " + ORDER_ASC;

    private static final String SELECT_MARKED_DAYS_OF_MONTH = SELECT_DAYS
            + " WHERE year = ? AND month = ? "
            + "   AND EXISTS (SELECT 1 FROM entries AS e"
            + "                WHERE e.entry_parent = days.day_id AND e.entry_marked = ?) "
            + ORDER_ASC;

    private static final String SELECT_DAY_COUNT = "SELECT COUNT(*) FROM days ";

    private static final String SELECT_DAY_ID_RANGE = "SELECT MIN(day_id), MAX(day_id) FROM days ";

    static long getOrCreateDayId(SQLiteDatabase db, Day day) {
        Long dayId = findDayId(db, day);
        if (dayId != null)
            return dayId;
        return insert(db, INSERT_DAY,
                bindLong(day.getYear()), bindLong(day.getMonth()), bindLong(day.getDay()));
    }

    static Long findDayId(SQLiteDatabase db, Day day) {
        return querySingle(LongRowMapper.INSTANCE, db, SELECT_DAY_ID,
                intToString(day.getYear()), intToString(day.getMonth()), intToString(day.getDay()));
    }

    static void removeDayIfEmpty(SQLiteDatabase db, long dayId) {
        if (!EntryQueries.hasChildren(db, dayId))
            update(db, DELETE_DAY, bindLong(dayId));
    }

    /** The stored days on or after the day, ascending, at most limit. */
    static List<Day> listDaysAfter(SQLiteDatabase db, Day day, int limit) {
        return queryList(DayRowMapper.INSTANCE, db,
                SELECT_DAYS + " WHERE" + DAY_KEY + ">= CAST(? AS INTEGER) " + ORDER_ASC + " LIMIT ? ",
                longToString(day.toNumber()), intToString(limit));
    }

    /** The last limit stored days on or before the day, ascending. */
    static List<Day> listDaysBefore(SQLiteDatabase db, Day day, int limit) {
        List<Day> days = queryList(DayRowMapper.INSTANCE, db,
                SELECT_DAYS + " WHERE" + DAY_KEY + "<= CAST(? AS INTEGER) " + ORDER_DESC + " LIMIT ? ",
                longToString(day.toNumber()), intToString(limit));
        Collections.reverse(days);
        return days;
    }

    /** The latest stored day before the day, or null. */
    static Day getPreviousDay(SQLiteDatabase db, Day day) {
        return querySingle(DayRowMapper.INSTANCE, db,
                SELECT_DAYS + " WHERE" + DAY_KEY + "< CAST(? AS INTEGER) " + ORDER_DESC + " LIMIT 1 ",
                longToString(day.toNumber()));
    }

    /** The earliest stored day after the day, or null. */
    static Day getNextDay(SQLiteDatabase db, Day day) {
        return querySingle(DayRowMapper.INSTANCE, db,
                SELECT_DAYS + " WHERE" + DAY_KEY + "> CAST(? AS INTEGER) " + ORDER_ASC + " LIMIT 1 ",
                longToString(day.toNumber()));
    }

    /** The oldest n stored days, ascending. */
    static List<Day> listEarliestDays(SQLiteDatabase db, int n) {
        return queryList(DayRowMapper.INSTANCE, db, SELECT_DAYS + ORDER_ASC + " LIMIT ? ",
                intToString(n));
    }

    /** The newest n stored days, ascending. */
    static List<Day> listLatestDays(SQLiteDatabase db, int n) {
        List<Day> days = queryList(DayRowMapper.INSTANCE, db, SELECT_DAYS + ORDER_DESC + " LIMIT ? ",
                intToString(n));
        Collections.reverse(days);
        return days;
    }

    /** The stored days of the month, ascending. */
    static List<Day> listDaysOfMonth(SQLiteDatabase db, int year, int month) {
        return queryList(DayRowMapper.INSTANCE, db, SELECT_DAYS_OF_MONTH,
                intToString(year), intToString(month));
    }

    /** The days of the month that hold at least one marked entry, ascending. */
    static List<Day> listMarkedDaysOfMonth(SQLiteDatabase db, int year, int month) {
        return queryList(DayRowMapper.INSTANCE, db, SELECT_MARKED_DAYS_OF_MONTH,
                intToString(year), intToString(month), booleanToString(true));
    }

    static List<Day> listAllDays(SQLiteDatabase db) {
        return queryList(DayRowMapper.INSTANCE, db, SELECT_DAYS + ORDER_ASC);
    }

    static Day getDayById(SQLiteDatabase db, long dayId) {
        return querySingleLong(DayRowMapper.INSTANCE, db, SELECT_DAY_BY_ID, dayId);
    }

    /** The distinct months that have a day, newest first when newestFirst is true. */
    static List<YearMonthDate> listMonths(SQLiteDatabase db, boolean newestFirst) {
        String order = newestFirst ? " ORDER BY year DESC, month DESC " : " ORDER BY year, month ";
        return queryList(IntPairCursorMapper.instance, db,
                "SELECT DISTINCT year, month FROM days " + order);
    }

    /** Every day by its id, in date order, newest first when descending is true. */
    static LinkedHashMap<Long, Day> mapDaysById(SQLiteDatabase db, boolean descending) {
        final LinkedHashMap<Long, Day> result = new LinkedHashMap<>();
        queryList(new CursorMapper<Void>() {
            @Override
            public Void mapRow(Cursor cursor) {
                result.put(cursor.getLong(0),
                        new Day(cursor.getInt(1), cursor.getInt(2), cursor.getInt(3)));
                return null;
            }
        }, db, "SELECT day_id, year, month, day FROM days " + (descending ? ORDER_DESC : ORDER_ASC));
        return result;
    }

    static int countDays(SQLiteDatabase db) {
        Long count = querySingle(LongRowMapper.INSTANCE, db, SELECT_DAY_COUNT);
        return count == null ? 0 : count.intValue();
    }

    static EntryData getDayIdRange(SQLiteDatabase db) {
        EntryData result = querySingle(PairRowMapper.INSTANCE, db, SELECT_DAY_ID_RANGE);
        return result == null ? new EntryData(-1L, -1L) : result;
    }

    private static final class DayRowMapper implements CursorMapper<Day> {

        static final DayRowMapper INSTANCE = new DayRowMapper();

        @Override
        public Day mapRow(Cursor cursor) {
            return new Day(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2));
        }
    }
}
