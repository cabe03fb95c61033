package com.velderia.diary.app.exporter;

import android.content.Context;

import app.diary.Day;
import app.diary.Entry;

import files.FileTransfer;

import logging.Logger;

import storage.FileStatus;

import java.io.File;
import java.io.IOException;

/**
 * Keeps the most recent export in the cache directory, together with a control file describing
 * it, so that it can be delivered again without being regenerated.
 */
public final class ExporterCache {

    private static final Logger LOG = Logger.forClass(ExporterCache.class);

    private final File cacheFile;
    private final File controlFile;
    private final ExporterCacheInfo info;

    /**
     * Info is read only when the data file exists, so a leftover control file without its data
     * file leaves info null and the cache invalid.
     */
    private ExporterCache(final File cacheDirectory) {
        this.cacheFile = new File(cacheDirectory, "export_cache.dat");
        this.controlFile = new File(cacheDirectory, "export_cache.ctl");
        if (this.cacheFile.exists()) {
            this.info = ExporterCacheInfo.read(this.controlFile);
        } else {
            this.info = null;
        }
    }

    static ExporterCache forContext(final Context context) {
        return new ExporterCache(context.getCacheDir());
    }

    /**
     * Removes the cached export when it is not complete, does not end on the given date and
     * covers the given date.
     */
    public static void updateCache(final Day date, final Context context) {
        final ExporterCache cache = ExporterCache.forContext(context);
        cache.isValid();
        // The cache is kept when it is complete, when the date is its last day, or when the date
        // lies outside its range.
        if (!cache.isCacheComplete() && !cache.isEndDate(date) && cache.isWithinRange(date)) {
            cache.delete();
        }
    }

    /**
     * Updates the cache for the given date when the entry has an id.
     */
    public static void refreshCache(final Entry entry, final Day date, final Context context) {
        if (entry.getId() == null) {
            return;
        }
        ExporterCache.updateCache(date, context);
    }

    /**
     * Removes the cached export when an entry moved away from a date that the cache covers, or
     * when the clock has gone back to or before the cached export's start.
     */
    public static void refreshCacheOnChange(
            final Entry entry,
            final Day oldDate,
            final Day newDate,
            final Context context) {
        final ExporterCache cache = ExporterCache.forContext(context);
        cache.isValid();
        // Every condition must hold for this early delete: a saved entry whose date changed from a
        // day inside an incomplete cache that does not end on that day. Otherwise the cache is
        // still dropped when isClockTurnedBack reports true.
        if (entry.getId() != null
                && oldDate != null
                && newDate != null
                && !oldDate.equals(newDate)
                && !cache.isCacheComplete()
                && !cache.isEndDate(oldDate)
                && cache.isWithinRange(oldDate)) {
            cache.delete();
            return;
        }

        if (cache.isClockTurnedBack()) {
            cache.delete();
        }
    }

    /**
     * Drops the cache unless it is complete and was made with the given password.
     */
    public static void validatePassword(final Context context, final String password) {
        final ExporterCache cache = ExporterCache.forContext(context);
        final boolean passwordMatch = cache.hasPassword(password);
        final boolean completeCache = cache.isCacheComplete();
        // An invalid cache fails both checks, so it is always deleted here. Only a complete cache
        // made with this password survives.
        if (!passwordMatch || !completeCache) {
            cache.delete();
        }
    }

    public static void clearCache(final Context context) {
        ExporterCache.forContext(context).delete();
    }

    boolean isWithinRange(final Day date) {
        return this.isValid() && this.info.isWithinRange(date);
    }

    boolean isCacheComplete() {
        return this.isValid() && this.info.isContainsDigest();
    }

    void storeExport(
            final File exportFile,
            final long exportStarted,
            final Day exportFrom,
            final Day exportTo,
            final String password,
            final boolean containsDigestField) {
        // Either failure deletes the old cache, so no earlier export stays behind after a store
        // that did not happen.
        if (!exportFile.exists()) {
            this.delete();
            return;
        }
        if (exportFrom == null || exportTo == null) {
            this.delete();
            return;
        }
        final ExporterCacheInfo exportInfo = new ExporterCacheInfo(
                exportStarted,
                exportFrom.toNumber(),
                exportTo.toNumber(),
                password,
                containsDigestField);
        exportInfo.write(controlFile);
        try {
            FileTransfer.copyFile(exportFile, cacheFile);
        } catch (final IOException ex) {
            this.delete();
        }
    }

    boolean isValid() {
        // Every query below passes through this check before touching info, so none of them reads
        // info while it is null. Each answers false for an invalid cache.
        return FileStatus.isUsable(cacheFile) && this.info != null;
    }

    Day getMaxDate() {
        // Null when no control data was read.
        return ExporterCacheInfo.maxDate(this.info);
    }

    long getExportStarted() {
        // Long.MIN_VALUE when no control data was read.
        return ExporterCacheInfo.exportStarted(this.info);
    }

    boolean isEndDate(final Day date) {
        return this.isValid() && this.info.isEndDate(date);
    }

    boolean hasPassword(final String password) {
        return this.isValid() && this.info.matchesPassword(password);
    }

    void delete() {
        // Each file is removed on its own. A file that is already gone makes delete return false
        // and raises no error.
        cacheFile.delete();
        controlFile.delete();
    }

    void exportTo(final File destinationFile) throws IOException {
        // If the move throws, the next line is skipped and the control file is not deleted.
        FileTransfer.moveFile(cacheFile, destinationFile);
        controlFile.delete();
    }

    boolean isClockTurnedBack() {
        return this.isValid() && this.info.isClockTurnedBack();
    }
}
