package documents;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

/**
 * Display name and size of a document, as its provider reports them.
 */
public final class DocumentInfo {

    public final Uri uri;
    /** The display name; what a message shows as the saved location. */
    public final String displayName;
    /** Null when the provider does not know the size. */
    public final Long size;

    private DocumentInfo(Uri uri, String displayName, Long size) {
        this.uri = uri;
        this.displayName = displayName;
        this.size = size;
    }

    /**
     * Null for a null Uri or when the provider returns no row. A provider may throw
     * SecurityException.
     */
    public static DocumentInfo query(ContentResolver resolver, Uri uri) {
        if (uri == null) {
            return null;
        }
        Cursor cursor = resolver.query(uri,
                new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
            String displayName = nameIndex < 0 || cursor.isNull(nameIndex) ? null
                    : cursor.getString(nameIndex);
            Long size = sizeIndex < 0 || cursor.isNull(sizeIndex) ? null : cursor.getLong(sizeIndex);
            return new DocumentInfo(uri, displayName, size);
        } finally {
            cursor.close();
        }
    }
}
