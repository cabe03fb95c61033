package exporting;

/**
 * Which entries of each day the export writes; ALL is the only choice.
 */
public enum EntryQuery {
    ALL
}
