/*
 * Drives a RecordSink over a RecordIterable's records: header, one writeRecord per day, footer,
 * then close in every case. It reports progress to an optional listener after each record and
 * returns the total number of entries written.
 */
package export;

import task.Progress;
import task.ProgressListener;

import java.util.concurrent.ExecutionException;

public final class ExportRunner {

  private final RecordIterable records;

  private final RecordSink sink;

  private ProgressListener listener;

  public ExportRunner(RecordIterable records, RecordSink sink) {
    this.records = records;
    this.sink = sink;
    this.listener = null;
  }

  public int run() throws InterruptedException, ExecutionException {
    int entries = 0;
    RecordIterator iterator = records.iterator();
    // Progress runs from 0 to the number of records, and current rises by one per record.
    Progress progress = new Progress(0, records.size());
    try {
      sink.writeHeader();
      while (iterator.hasNext()) {
        // Checked before each record so a cancelled export stops between days; Thread.interrupted
        // also clears the flag, leaving the thrown exception as the signal.
        if (Thread.interrupted()) {
          throw new InterruptedException();
        }
        DayRecord record = iterator.next();
        entries += record.getEntryCount();
        sink.writeRecord(record);

        ++progress.current;
        if (listener != null) {
          listener.onProgress(progress);
        }
      }
      sink.writeFooter();
    } finally {
      // Runs whether the loop finishes, a write (the header's too) fails or the thread is
      // interrupted, so a file the sink opened is closed.
      sink.close();
    }
    return entries;
  }

  public void setListener(ProgressListener listener) {
    this.listener = listener;
  }
}
