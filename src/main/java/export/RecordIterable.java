/*
 * Source of day records: the iterator yields them one day at a time, and size gives their count up
 * front for progress reporting.
 */
package export;

import java.util.concurrent.ExecutionException;

public interface RecordIterable {

  RecordIterator iterator() throws ExecutionException;

  int size();

}
