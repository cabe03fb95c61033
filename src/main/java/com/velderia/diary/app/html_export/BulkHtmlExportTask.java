/*
 * Builds one zip archive holding an HTML export for every diary month between two bounds,
 * inclusive. The constructor puts the bounds in order, and listMonthsToExport keeps the store's
 * months that pass shouldExport. buildZip then calls addMonthToZip for each kept month; that
 * method runs a SingleHtmlExportTask, streams the resulting file into the archive under html/ and
 * deletes it. After each month, a running count goes to the optional listener. On failure, the
 * partial archive in the cache directory is deleted and the error is rethrown as
 * ExecutionException.
 */
package com.velderia.diary.app.html_export;

import task.Progress;
import task.ProgressListener;
import task.Task;

import android.content.Context;

import net.lingala.zip4j.core.ZipFile;

import logging.Logger;

import net.lingala.zip4j.exception.ZipException;

import net.lingala.zip4j.model.ZipParameters;

import app.diary.DateFormatter;
import app.diary.EntryDao;
import app.io.BufferedInputs;
import app.io.FileInputSupplier;
import app.io.FileUtils;
import app.io.IoUtils;
import app.time.model.YearMonthDate;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

final class BulkHtmlExportTask implements Task<File> {
    private static final Logger LOG = Logger.forClass(BulkHtmlExportTask.class);

    private final Context context;
    private final EntryDao diaryStore;
    private final YearMonthDate startMonth;
    private final YearMonthDate endMonth;
    private final DateFormatter dateFormatter;
    /**
     * Stays null until setProgressListener is called, and buildZip checks for null before each
     * callback.
     */
    private ProgressListener progressListener;

    BulkHtmlExportTask(
            Context context, EntryDao diaryStore,
            YearMonthDate startMonth, YearMonthDate endMonth,
            DateFormatter dateFormatter) {
        // Bounds given in reverse order are swapped, so shouldExport can rely on start never being
        // after end.
        if (startMonth.compareTo(endMonth) > 0) {
            // Swap so they're right way around
            var temp = startMonth;
            startMonth = endMonth;
            endMonth = temp;
        }

        this.context = context;
        this.diaryStore = diaryStore;
        this.startMonth = startMonth;
        this.endMonth = endMonth;
        this.dateFormatter = dateFormatter;
        this.progressListener = null;
    }

    @Override
    public void setProgressListener(ProgressListener listener) {
        this.progressListener = listener;
    }

    @Override
    public File execute() throws InterruptedException, ExecutionException {
        return buildZip();
    }

    private File buildZip() throws InterruptedException, ExecutionException {
        File tempFile = null;

        try {
            // createTempFile reserves a unique name in the cache directory, and the delete on the
            // next line removes the empty file, so the archive is created from scratch at that
            // path.
            tempFile = File.createTempFile("export_html_bulk", "_zip.tmp", context.getCacheDir());
            tempFile.delete();

            var months = listMonthsToExport();

            // With no months in range, the returned path points to a file that no longer exists,
            // so callers can detect an empty export with exists().
            if (months.isEmpty()) {
                return tempFile;
            }

            // The maximum is the month count and current rises by one per month, so three months
            // report 1/3, 2/3 and 3/3.
            var progress = new Progress(0, months.size());
            var zipFile = new ZipFile(tempFile);
            // Entry names inside the archive are encoded as UTF-8.
            zipFile.setFileNameCharset("UTF8");

            for (var month : months) {
                addMonthToZip(zipFile, month);

                progress.current++;

                if (progressListener != null) {
                    progressListener.onProgress(progress);
                }
            }

            // Hand the finished zip over so the finally block keeps it
            var result = tempFile;
            tempFile = null;
            return result;
        } catch (IOException | ZipException e) {
            throw new ExecutionException(e);
        } finally {
            // Runs on every exit; on the success path tempFile was set to null, so only a partial
            // archive left by an exception is deleted.
            FileUtils.delete(tempFile);
        }
    }

    private void addMonthToZip(ZipFile zipFile, YearMonthDate month)
            throws InterruptedException, ExecutionException {
        // Runs synchronously without a listener, so progress is only reported per month, not
        // within a month.
        var htmlFile = new SingleHtmlExportTask(
                context, diaryStore, month, dateFormatter).execute();

        // A month whose export produced no file is skipped without adding an entry.
        if (!htmlFile.exists()) {
            return;
        }

        try {
            var parameters = new ZipParameters();
            parameters.setCompressionMethod(8);
            parameters.setCompressionLevel(5);
            // The entry takes the activity's default name, so year 2023, month 3 becomes
            // html/diary2023-03.html.
            parameters.setFileNameInZip("html/"
                    + HtmlExportActivity.defaultFileName(month));
            // Marks the data as coming from a stream rather than a file on disk, which makes the
            // archive use the entry name set above.
            parameters.setSourceExternalStream(true);

            var dataStream = BufferedInputs.openBuffered(
                    new FileInputSupplier(htmlFile));

            try {
                zipFile.addStream(dataStream, parameters);
            } catch (ZipException e) {
                throw new ExecutionException(e);
            } finally {
                IoUtils.closeQuietly(dataStream);
            }
        } catch (IOException e) {
            throw new ExecutionException(e);
        } finally {
            // The temporary HTML file is deleted whether or not the entry was added.
            FileUtils.delete(htmlFile);
        }
    }

    private List<YearMonthDate> listMonthsToExport() {
        var months = diaryStore.listMonths(false);
        var result = new ArrayList<YearMonthDate>(months.size());

        for (var month : months) {
            if (shouldExport(month, startMonth, endMonth)) {
                result.add(month);
            }
        }

        return result;
    }

    /**
     * Both bounds are inclusive, so a month equal to the start or the end is exported.
     */
    private static boolean shouldExport(
            YearMonthDate month,
            YearMonthDate startMonth, YearMonthDate endMonth) {
        if (month.isBefore(startMonth)) {
            return false;
        }
        if (month.isAfter(endMonth)) {
            return false;
        }
        return true;
    }
}
