/*
 * Turns a list of entries into an exported stream, under a name given by getName, reporting
 * failures as ExecutionException.
 */
package export;

import app.diary.EntryData;

import java.io.InputStream;
import java.util.List;
import java.util.concurrent.ExecutionException;

public interface ExportFormat {

  String getName();

  InputStream export(List<EntryData> entries) throws ExecutionException;
}
