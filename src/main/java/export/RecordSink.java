/*
 * Receives an export in order: ExportRunner calls writeHeader once, writeRecord once per day and
 * writeFooter once, and always calls close, even after a failure.
 */
package export;

import java.util.concurrent.ExecutionException;

public interface RecordSink {

  void writeHeader() throws ExecutionException;

  void writeRecord(DayRecord record) throws ExecutionException;

  void writeFooter() throws ExecutionException;

  void close() throws ExecutionException;
}
