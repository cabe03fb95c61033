package raw;

import android.content.res.Resources;

import app.io.InputSupplier;

import java.io.IOException;
import java.io.InputStream;

/**
 * Opens a raw resource as a stream, each time {@link #open()} is called.
 */
public final class RawResource implements InputSupplier<InputStream> {

    private final Resources resources;
    private final int rawId;

    public RawResource(final Resources resources, final int rawId) {
        this.resources = resources;
        this.rawId = rawId;
    }

    @Override
    public InputStream open() throws IOException {
        return resources.openRawResource(rawId);
    }
}
