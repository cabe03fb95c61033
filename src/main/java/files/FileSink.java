package files;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A file that a stream is written into.
 */
public final class FileSink {

    private final File file;

    private FileSink(File file) {
        this.file = file;
    }

    public static FileSink of(File file) {
        return new FileSink(file);
    }

    /**
     * Replaces the file with everything the stream delivers. The stream stays open.
     */
    public void writeFrom(InputStream in) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            out.close();
        }
    }
}
