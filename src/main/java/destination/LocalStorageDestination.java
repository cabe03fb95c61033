package destination;

/**
 * A fixed spinner item: "local_storage" (the system save dialog, with Downloads/diary as the
 * fallback), or "" for the importer's "no importers found" row.
 */
public final class LocalStorageDestination extends Destination {

    public LocalStorageDestination(String id, String label) {
        super(id, label);
    }
}
