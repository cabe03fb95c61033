/*
 * Copies a content URI into a local file for the importer. copyUriToFile first streams from
 * openInputStream. If no stream is returned, or writing fails with IOException, it retries through
 * a ParcelFileDescriptor, and errors from that second attempt go to the caller. Both paths return
 * the destination file.
 */
package importer;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import app.io.IoUtils;

import content.ContentAccess;

import files.FileSink;

import logging.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

class UriFileCopier {
    private static final Logger log = Logger.forClass(UriFileCopier.class);

    static File copyUriToFile(ContentResolver resolver, Uri sourceUri, File destinationFile) throws IOException {
        InputStream inputStream = ContentAccess.openInputStream(resolver, sourceUri);

        if (inputStream != null) {
            try {
                // Returns at once on success, so the descriptor path runs only when the stream was
                // null or the write threw IOException.
                FileSink.of(destinationFile).writeFrom(inputStream);
                return destinationFile;
            } catch (IOException e) {
                // proceed to try with a descriptor
            } finally {
                // The stream is closed before the descriptor attempt, however the first copy
                // ended.
                IoUtils.closeQuietly(inputStream);
            }
        }

        return copyDescriptorToFile(resolver, sourceUri, destinationFile);
    }

    static File copyDescriptorToFile(ContentResolver resolver, Uri sourceUri, File destinationFile) throws IOException {
        // Failures here propagate, since no further fallback exists. ImportTask then wraps them as
        // an ExecutionException.
        ParcelFileDescriptor descriptor = ContentAccess.openFileDescriptor(resolver, sourceUri);

        try {
            InputStream inputStream = new FileInputStream(descriptor.getFileDescriptor());

            try {
                FileSink.of(destinationFile).writeFrom(inputStream);
            } finally {
                IoUtils.closeQuietly(inputStream);
            }
        } finally {
            // The outer finally closes the descriptor even when opening the stream or copying
            // throws.
            IoUtils.closeQuietly(descriptor);
        }

        return destinationFile;
    }

}
