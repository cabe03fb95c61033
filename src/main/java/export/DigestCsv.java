/*
 * Converts Digests to and from CSV lines of the form dayNumber,digest,entryCount. toCsvStream
 * writes one line per digest. parseLine reverses formatLine and returns null rather than throwing
 * for any line it cannot use.
 */
package export;

import androidx.annotation.Nullable;

import app.diary.Day;
import java.nio.charset.StandardCharsets;
import numbers.IntValues;
import numbers.LongValues;
import app.io.ExposedOutputStream;
import strings.StringUtils;

import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

public final class DigestCsv {

  public static InputStream toCsvStream(Iterable<Digest> digests) {
    ExposedOutputStream exposedOut = new ExposedOutputStream();
    PrintWriter out = new PrintWriter(
        new OutputStreamWriter(exposedOut, StandardCharsets.UTF_8));
    for (Digest digest : digests) {
      out.println(formatLine(digest));
    }
    // Flushing moves text still buffered in the writers into exposedOut before its contents are
    // turned into a stream.
    out.flush();
    return exposedOut.toInputStream();
  }

  /**
   * For example, day number 42, digest "ab12" and count 3 give "42,ab12,3".
   */
  public static String formatLine(Digest digest) {
    String dayNumberText = Long.toString(digest.day.toNumber());
    String entryCountText = Integer.toString(digest.entryCount);
    StringBuilder b = new StringBuilder();
    b.append(dayNumberText)
        .append(",")
        .append(digest.entryDataDigest)
        .append(",")
        .append(entryCountText);
    return b.toString();
  }

  @Nullable
  public static Digest parseLine(String line) {
    if (StringUtils.isBlank(line)) {
      return null;
    }
    String[] parts = StringUtils.split(line, ',');
    // A line with fewer than three fields is refused; fields after the third are ignored.
    if (parts == null || parts.length < 3) {
      return null;
    }
    String dayNumberText = parts[0];
    String entryCountText = parts[2];
    // The digest is the middle field, and the count is the last.
    String dataDigest = parts[1];
    Long dayNumber = LongValues.parseOrNull(dayNumberText);
    if (dayNumber == null) {
      return null;
    }
    Integer entryCount = IntValues.parseOrNull(entryCountText);
    if (entryCount == null) {
      return null;
    }
    int digestLength = StringUtils.length(dataDigest);
    // A digest of zero or one character is refused.
    if (digestLength <= 1) {
      return null;
    }
    Day day = Day.fromLong(dayNumber);
    return new Digest(day, entryCount, dataDigest);
  }

}
