/*
 * Stores day records through an EntryDao: each writeRecord passes the day and its entries to
 * replaceEntriesOfDay. Header, footer and close do nothing, so the sink fits ExportRunner's call
 * order without opening a file.
 */
package export;

import app.diary.Day;
import app.diary.EntryDao;
import app.diary.EntryData;
import logging.Logger;

import java.util.List;

public final class DaoSink implements RecordSink{

  private static final Logger LOG = Logger.getLogger(DaoSink.class);

  private final EntryDao dao;

  public DaoSink(EntryDao dao) {
    this.dao = dao;
  }

  @Override
  public void writeHeader() {
    // do nothing
  }

  @Override
  public void writeRecord(DayRecord record) {
    Day day = record.getDay();
    List<EntryData> entries = record.getEntries();
    dao.replaceEntriesOfDay(day, entries);
  }

  @Override
  public void writeFooter() {
    // do nothing
  }

  @Override
  public void close() {
    // do nothing
  }
}
