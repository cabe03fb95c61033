/*
 * Reads Digests line by line from UTF-8 text, either from a supplied input or from an entry in a
 * zip file, skipping lines DigestCsv cannot parse. readAll collects them into a map keyed by day.
 */
package export;

import app.diary.Day;
import java.nio.charset.StandardCharsets;
import logging.Logger;
import net.lingala.zip4j.model.FileHeader;
import streams.StreamReader;
import net.lingala.zip4j.core.ZipFile;
import app.io.ReaderUtils;
import app.io.InputSupplier;
import strings.StringUtils;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.util.Map;

public final class DigestReader implements Closeable {

  private static final Logger LOG = Logger.getLogger(DigestReader.class);

  private final BufferedReader reader;

  public DigestReader(InputSupplier<?> inputSupplier) throws IOException {
    this.reader = ReaderUtils.newBufferedReader(
        inputSupplier, StandardCharsets.UTF_8);
  }

  public DigestReader(ZipFile source, FileHeader digestHeader) throws IOException {
    this(new StreamReader(source, digestHeader));
  }

  public void readAll(Map<Day, Digest> out) throws IOException {
    Digest digest;
    while ((digest = readDigest()) != null) {
      // A later line for the same day replaces an earlier one.
      out.put(digest.day, digest);
    }
  }

  @Override
  public void close() {
    // An error while closing is ignored, so close never throws.
    try {
      reader.close();
    } catch (IOException e) {
      // do nothing
    }
  }

  public Digest readDigest() throws IOException {
    // Give up after this many blank or unparsable lines
    final int tries = 10_000;
    // Blank and unparsable lines both count toward the limit. After 10,000 of them in a row, this
    // returns null, which readAll treats like end of input.
    for (int i = 0; i < tries; ++i) {
      String nextLine = reader.readLine();
      if (nextLine == null) {
        return null;
      }
      if (!StringUtils.isBlank(nextLine)) {
        Digest parsedLine = DigestCsv.parseLine(nextLine);
        if (parsedLine != null) {
          return parsedLine;
        }
      }
    }
    return null;
  }
}
