package export;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

/**
 * Finds the digest entry of a backup archive.
 */
public final class DigestEntry {

  /**
   * Name of the digest entry, written by the export as the last entry.
   */
  public static final String DIGEST_ENTRY_NAME = "digest.csv";

  private DigestEntry() {
  }

  /**
   * The digest entry's header, or null when the archive has none or cannot be read.
   */
  public static FileHeader findHeader(ZipFile zip) {
    try {
      return zip.getFileHeader(DIGEST_ENTRY_NAME);
    } catch (ZipException ex) {
      return null;
    }
  }
}
