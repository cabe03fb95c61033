package export;

/**
 * How ArchiveReader reads the day entries; DEFAULT reads every day not skipped.
 */
public enum ReaderModes {
  DEFAULT
}
