/*
 * Opens a stream on one zip4j archive entry each time open is called, so callers read it through
 * the same InputSupplier interface as other sources.
 */
package streams;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import java.io.IOException;
import java.io.InputStream;

import app.io.InputSupplier;

/**
 * Opens one entry of a zip archive on demand.
 */
public final class StreamReader implements InputSupplier<InputStream> {

    private final ZipFile zip;
    private final FileHeader header;

    public StreamReader(ZipFile zip, FileHeader header) {
        this.zip = zip;
        this.header = header;
    }

    @Override
    public InputStream open() throws IOException {
        try {
            return zip.getInputStream(header);
        } catch (ZipException e) {
            throw new IOException(e);
        }
    }
}
