/*
 * Iterator over DayRecords whose next may fail with an ExecutionException, which
 * java.util.Iterator cannot declare.
 */
package export;

import java.util.concurrent.ExecutionException;

public interface RecordIterator {

  boolean hasNext();

  DayRecord next() throws ExecutionException;

}
