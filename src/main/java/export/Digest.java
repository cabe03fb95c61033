/*
 * Summarizes a day's entries as the day, an entry count and a hex hash of their contents, so two
 * sets of entries can be compared without their text. create feeds each entry's timestamp, text
 * and marked flag into one MessageDigest. equals and hashCode compare all three fields.
 */
package export;

import bytes.ByteConverter;
import app.diary.Day;
import app.diary.EntryData;
import java.nio.charset.StandardCharsets;
import hashing.Digests;
import numbers.LongValues;
import strings.StringUtils;

import java.security.MessageDigest;
import java.util.Collection;

import org.apache.commons.codec.binary.Hex;

public final class Digest {

  public final Day day;

  public final int entryCount;

  public final String entryDataDigest;

  public Digest(Day day, int entryCount, String entryDataDigest) {
    this.day = day;
    this.entryCount = entryCount;
    this.entryDataDigest = entryDataDigest;
  }

  public static Digest create(Day day, Collection<EntryData> entries) {
    int entryCount = entries.size();
    String dataDigest = computeDataDigest(entries);
    return new Digest(day, entryCount, dataDigest);
  }

  /**
   * Entries are hashed in iteration order, so the same entries in another order give another
   * digest. A null timestamp hashes as 0 and null text as empty; a marked entry adds a single byte
   * 1, and an unmarked one adds nothing.
   */
  private static String computeDataDigest(Collection<EntryData> entries) {
    MessageDigest digest = Digests.newDigest();
    for (EntryData entry : entries) {
      digest.update(ByteConverter.toBytes(LongValues.orDefault(entry.timestamp, 0L)));
      digest.update(StringUtils.nullToEmpty(entry.text).getBytes(StandardCharsets.UTF_8));
      if (entry.marked) {
        digest.update((byte) 1);
      }
    }
    // Hex encoding yields two characters per digest byte.
    return toHex(digest.digest());
  }

  private static String toHex(byte[] bytes) {
    return new String(Hex.encodeHex(bytes));
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || Digest.class != obj.getClass()) {
      return false;
    }
    Digest other = (Digest) obj;
    // equals and hashCode use the same three fields, so Digests can serve as map keys and set
    // members.
    return this.day.equals(other.day)
        && this.entryCount == other.entryCount
        && this.entryDataDigest.equals(other.entryDataDigest);
  }

  @Override
  public int hashCode() {
    int result = day.hashCode();
    result = 31 * result + entryCount;
    result = 31 * result + entryDataDigest.hashCode();
    return result;
  }

  @Override
  public String toString() {
    return "Digest{"
        + "day=" + day
        + ", entryCount=" + entryCount
        + ", entryDataDigest=" + entryDataDigest
        + "}";
  }
}
