package export;

import app.diary.Day;
import app.diary.EntryData;
import app.io.IoUtils;
import numbers.LongValues;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;

/**
 * The days of a backup archive: one entry "days/YYYYMMDD.json" per day, decoded by JsonDayCodec.
 */
public final class ArchiveReader implements RecordIterable {

  private static final String DAY_ENTRY_PREFIX = "days/";

  private static final JsonDayCodec CODEC = new JsonDayCodec();

  private final ZipFile zip;

  private final List<FileHeader> headers = new ArrayList<>();

  /**
   * Lists the day entries without the days to skip.
   */
  public ArchiveReader(ZipFile zip, ReaderModes mode, Set<Day> daysToSkip) throws ZipException {
    this.zip = zip;
    for (Object item : zip.getFileHeaders()) {
      FileHeader header = (FileHeader) item;
      Day day = dayOfEntry(header.getFileName());
      if (day != null && !daysToSkip.contains(day)) {
        headers.add(header);
      }
    }
  }

  /**
   * Name of a day's entry in the archive.
   */
  public static String dayEntryName(Day day) {
    return DAY_ENTRY_PREFIX + day.toNumber() + "." + CODEC.getName();
  }

  /**
   * The day of a day entry's name, or null for any other name.
   */
  public static Day dayOfEntry(String name) {
    String suffix = "." + CODEC.getName();
    if (name == null || !name.startsWith(DAY_ENTRY_PREFIX) || !name.endsWith(suffix)) {
      return null;
    }
    Long number = LongValues.parseOrNull(
        name.substring(DAY_ENTRY_PREFIX.length(), name.length() - suffix.length()));
    return number == null ? null : Day.fromLong(number);
  }

  @Override
  public RecordIterator iterator() {
    return new ArchiveRecordIterator();
  }

  /**
   * The number of days to read.
   */
  @Override
  public int size() {
    return headers.size();
  }

  private final class ArchiveRecordIterator implements RecordIterator {

    private int index = 0;

    @Override
    public boolean hasNext() {
      return index < headers.size();
    }

    /**
     * A ZipException (code 5 for a wrong password) is the direct cause of the
     * ExecutionException.
     */
    @Override
    public DayRecord next() throws ExecutionException {
      FileHeader header = headers.get(index++);
      Day day = dayOfEntry(header.getFileName());
      InputStream in;
      try {
        in = zip.getInputStream(header);
      } catch (ZipException ex) {
        throw new ExecutionException(ex);
      }
      try {
        List<EntryData> entries = CODEC.read(in);
        return new DayRecord(day, entries);
      } finally {
        IoUtils.closeQuietly(in);
      }
    }
  }
}
