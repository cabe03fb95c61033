/*
 * Imports a diary archive from a URI as a background task and returns the number of days handled.
 * execute validates the password with the exporter cache, copies the URI into a cache file, and
 * opens it as a zip, which needs a password when encrypted. It then collects the days whose
 * exported digest matches the local entries and gives them to an ArchiveReader that feeds a
 * DaoSink through an ExportRunner. The result is the runner's count plus the number of matching
 * days. Zip, IO, index, security and illegal-state failures clear the exporter cache and surface
 * as ExecutionException.
 */
package importer;

import net.lingala.zip4j.core.ZipFile;

import export.ArchiveReader;
import export.Digest;
import export.DigestReader;
import export.DaoSink;
import export.ExportRunner;
import export.DigestEntry;
import export.ReaderModes;

import task.Task;
import task.ProgressListener;

import app.diary.Day;
import app.diary.EntryDao;
import app.diary.PreferenceStore;

import com.velderia.diary.app.exporter.ExporterCache;

import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.exception.ZipExceptionConstants;

import logging.Logger;

import net.lingala.zip4j.model.FileHeader;

import strings.StringUtils;

import streams.StreamReader;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutionException;

final class ImportTask implements Task<Integer> {

    private static final Logger log = Logger.forClass(ImportTask.class);

    private final Context context;
    private final Uri uri;
    private final String password;
    /**
     * Set through setProgressListener before execute. It stays null if never set.
     */
    private ProgressListener listener;

    ImportTask(Context context, Uri uri, String password) {
        this.context = context;
        this.uri = uri;
        this.password = password;
        this.listener = null;
    }

    /**
     * Collects the days whose exported digest equals the digest built from local entries for that
     * day. The result is empty when the archive has no digest entry. It is also empty when reading throws
     * IOException, which additionally clears the exporter cache.
     */
    private Set<Day> collectMatchingDays(ZipFile source, EntryDao entryDao) {
        // Without a digest entry, no day counts as matching.
        FileHeader digestHeader = DigestEntry.findHeader(source);

        if (digestHeader == null) {
            return Collections.emptySet();
        }

        StreamReader rawContent = new StreamReader(source, digestHeader);

        try {
            DigestReader digestReader = new DigestReader(rawContent);

            try {
                Set<Day> matchingDays = new HashSet<>();

                while (true) {
                    Digest exportedDigest = digestReader.readDigest();

                    // readDigest returns null at the end of the digest data, which is the only
                    // normal exit from the loop.
                    if (exportedDigest == null) {
                        return matchingDays;
                    }

                    Day day = exportedDigest.day;
                    // Rebuilds a digest from the local entries of the same day, so both sides are
                    // built by Digest and compared with equals.
                    Digest localDigest = Digest.create(day, entryDao.listEntryDataOfDay(day));

                    if (exportedDigest.equals(localDigest)) {
                        matchingDays.add(day);
                    }
                }

            } finally {
                // Closed on every exit, including the return from inside the loop.
                digestReader.close();
            }
        } catch (IOException e) {
            // An unreadable digest clears the cache but does not fail the import; every day is
            // then treated as not matching.
            ExporterCache.clearCache(context);
            return Collections.emptySet();
        }
    }

    private int importArchive() throws InterruptedException, ExecutionException {
        int imported;
        try {
            // Copied to a local file first, because ZipFile is opened from a File rather than a
            // stream.
            File tempFile = copyToTempFile();

            ZipFile source = new ZipFile(tempFile);
            if (source.isEncrypted()) {
                // An encrypted archive needs a non-empty password. Otherwise ZipException code
                // 5 is thrown, which ImportActivity maps to its own message.
                if (StringUtils.emptyToNull(password) == null) {
                    throw new ZipException("empty or null password provided", ZipExceptionConstants.WRONG_PASSWORD);
                }
                source.setPassword(password);
            }

            // Built from the same store the activity saves the password to. The DAO serves both
            // the digest comparison and the sink writes.
            EntryDao entryDao = new PreferenceStore(context).getDataRepository();

            Set<Day> matchingDays = collectMatchingDays(source, entryDao);

            ArchiveReader archiveReader = new ArchiveReader(source, ReaderModes.DEFAULT, matchingDays);
            DaoSink sink = new DaoSink(entryDao);

            ExportRunner runner = new ExportRunner(archiveReader, sink);
            // The listener is read here, when the import starts, so setProgressListener has to be
            // called before execute().
            runner.setListener(listener);
            imported = runner.run();

            // Matching days are added to the runner's count. For example, 3 days written by the
            // runner plus 2 matching days give 5, so an archive whose days all match still reports
            // a positive count.
            imported += matchingDays.size();
        } catch (ZipException e) {
            // Every caught failure type clears the exporter cache before being wrapped.
            // ImportActivity picks its message from the wrapped cause.
            ExporterCache.clearCache(context);
            throw new ExecutionException(e);
        } catch (IOException e) {
            ExporterCache.clearCache(context);
            throw new ExecutionException(e);
        } catch (ArrayIndexOutOfBoundsException e) {
            ExporterCache.clearCache(context);
            throw new ExecutionException(e);
        } catch (SecurityException e) {
            ExporterCache.clearCache(context);
            throw new ExecutionException(e);
        } catch (IllegalStateException e) {
            ExporterCache.clearCache(context);
            throw new ExecutionException(e);
        }

        return imported;
    }

    private File copyToTempFile() throws IOException {
        // The same cache path is used for every import.
        File tempFile = new File(context.getCacheDir(), "import.tmp");

        return UriFileCopier.copyUriToFile(context.getContentResolver(), uri, tempFile);
    }

    @Override
    public void setProgressListener(ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public Integer execute() throws InterruptedException, ExecutionException {
        // Runs before any file is copied or opened.
        ExporterCache.validatePassword(context, password);
        return importArchive();
    }
}
