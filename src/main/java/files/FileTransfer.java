package files;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileTransfer {

    private FileTransfer() {
    }

    /**
     * Byte copy that replaces the destination.
     */
    public static void copyFile(File from, File to) throws IOException {
        OutputStream out = new FileOutputStream(to);
        try {
            copyToStream(from, out);
        } finally {
            out.close();
        }
    }

    /**
     * Copies the file into the stream; the stream stays open.
     */
    public static void copyToStream(File from, OutputStream out) throws IOException {
        InputStream in = new FileInputStream(from);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.flush();
        } finally {
            in.close();
        }
    }

    /**
     * Renames; when that fails (another volume, or an existing target) copies and deletes the
     * source.
     */
    public static void moveFile(File from, File to) throws IOException {
        if (from.renameTo(to)) {
            return;
        }
        copyFile(from, to);
        if (!from.delete()) {
            throw new IOException("Couldn't delete " + from);
        }
    }
}
