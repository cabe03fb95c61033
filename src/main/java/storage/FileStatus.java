package storage;

import java.io.File;

public final class FileStatus {

    private FileStatus() {
    }

    /**
     * True for an existing, readable plain file.
     */
    public static boolean isUsable(File file) {
        return file != null && file.exists() && file.isFile() && file.canRead();
    }
}
