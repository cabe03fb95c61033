package documents;

import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;

/**
 * Removes the document that the system save dialog created when the export put nothing in it.
 */
public final class DocumentHelper {

    private DocumentHelper() {
    }

    /**
     * Deletes the document when its size still equals expectedSize. Every failure is ignored.
     */
    public static void removeEmptyDocument(Context context, Uri uri, long expectedSize) {
        if (uri == null) {
            return;
        }
        try {
            DocumentInfo info = DocumentInfo.query(context.getContentResolver(), uri);
            if (info != null && info.size != null && info.size == expectedSize) {
                DocumentsContract.deleteDocument(context.getContentResolver(), uri);
            }
        } catch (Exception ex) {
            // nothing to clean up then
        }
    }
}
