/*
 * Supplies day records from an EntryDao. The list of days, either every day or the days of one
 * month, is fetched once in the constructor. Each record's entries are fetched only when the
 * iterator reaches that day, and size reports the number of days, which ExportRunner uses as the
 * progress total.
 */
package export;

import app.diary.Day;
import app.diary.EntryDao;
import app.diary.EntryData;
import logging.Logger;
import app.time.model.YearMonthDate;

import java.util.Iterator;
import java.util.List;

public final class RecordCollection implements RecordIterable{

  private static final Logger LOG = Logger.getLogger(RecordCollection.class);

  private final EntryDao dao;

  private final List<Day> days;

  public RecordCollection(EntryDao dao) {
    this.dao = dao;
    // Days added after construction are not part of the iteration.
    this.days = dao.listAllDays();
  }

  public RecordCollection(EntryDao dao, YearMonthDate month) {
    this.dao = dao;
    this.days = dao.listDaysOfMonth(month.getYear(), month.getMonth());
  }

  @Override
  public RecordIterator iterator() {
    return new DaoRecordIterator(days.iterator());
  }

  @Override
  public int size() {
    return days.size();
  }

  private final class DaoRecordIterator implements RecordIterator {

    private final Iterator<Day> dayIterator;

    DaoRecordIterator(Iterator<Day> dayIterator) {
      this.dayIterator = dayIterator;
    }

    @Override
    public boolean hasNext() {
      return dayIterator.hasNext();
    }

    @Override
    public DayRecord next() {
      Day day = dayIterator.next();
      // Each day's entries are queried only as iteration reaches that day, one DAO call per
      // record.
      List<EntryData> entries = dao.listEntryDataOfDay(day);
      return new DayRecord(day, entries);
    }
  }
}
