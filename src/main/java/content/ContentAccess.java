package content;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;
import java.io.InputStream;

public final class ContentAccess {

    private ContentAccess() {
    }

    /**
     * May return null; may throw FileNotFoundException or SecurityException.
     */
    public static InputStream openInputStream(ContentResolver resolver, Uri uri)
            throws FileNotFoundException {
        return resolver.openInputStream(uri);
    }

    /**
     * Opened for reading; may throw FileNotFoundException or SecurityException.
     */
    public static ParcelFileDescriptor openFileDescriptor(ContentResolver resolver, Uri uri)
            throws FileNotFoundException {
        return resolver.openFileDescriptor(uri, "r");
    }
}
