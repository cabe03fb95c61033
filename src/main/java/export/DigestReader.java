package export;

import app.diary.Day;
import encoding.TextEncoding;
import logging.AppLogger;
import options.ReadOptions;
import reading.StreamReader;
import sources.Source;
import app.io2.ReaderUtils;
import streams.StreamSupplier;
import strings.StringTools;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.util.Map;

public final class DigestReader implements Closeable {

  private static final AppLogger LOG = AppLogger.getLogger(DigestReader.class);

  private final BufferedReader reader;

  public DigestReader(StreamSupplier<?> inputSupplier) throws IOException {
    this.reader = ReaderUtils.newBufferedReader(
        inputSupplier, TextEncoding.UTF_8);
  }

  public DigestReader(Source source, ReadOptions restoreOptions) throws IOException {
    this(new StreamReader(source, restoreOptions));
  }

  /**
   * A later digest for the same day replaces an earlier one.
   */
  public void readAll(Map<Day, Digest> out) throws IOException {
    Digest digest;
    while ((digest = readDigest()) != null) {
      out.put(digest.day, digest);
    }
  }

  /**
   * Close errors are ignored so callers can close without handling IOException.
   */
  @Override
  public void close() {
    try {
      reader.close();
    } catch (IOException e) {
      // do nothing
    }
  }

  /**
   * Skips blank and unparsable lines. Null means end of input, or 10,000 bad lines in a row, and
   * readAll treats both the same way and stops.
   */
  public Digest readDigest() throws IOException {
    // Give up after this many blank or unparsable lines
    final int tries = 10_000;
    for (int i = 0; i < tries; ++i) {
      String nextLine = reader.readLine();
      if (nextLine == null) {
        return null;
      }
      if (!StringTools.isBlank(nextLine)) {
        Digest parsedLine = DigestCsv.parseLine(nextLine);
        if (parsedLine != null) {
          return parsedLine;
        }
      }
    }
    return null;
  }
}
