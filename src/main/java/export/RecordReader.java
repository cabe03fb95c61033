/*
 * Parses an input stream into a list of entries, wrapping failures in ExecutionException.
 */
package export;

import app.diary.EntryData;

import java.io.InputStream;
import java.util.List;
import java.util.concurrent.ExecutionException;

public interface RecordReader {

  List<EntryData> read(InputStream in) throws ExecutionException;

}
