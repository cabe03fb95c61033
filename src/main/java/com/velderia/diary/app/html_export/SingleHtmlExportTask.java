/*
 * Writes one month's diary entries to a temporary HTML file in the cache directory and returns it.
 * buildHtmlFile reserves a unique name, then an ExportRunner reads a RecordCollection for that
 * month and writes through an HtmlSink to the file. Any listener set beforehand receives the
 * runner's progress. If an exception escapes, the partial file is deleted, and an IOException is
 * rethrown as ExecutionException.
 */
package com.velderia.diary.app.html_export;

import task.ProgressListener;
import task.Task;

import android.content.Context;

import logging.Logger;

import export.ExportRunner;
import export.HtmlSink;
import export.RecordCollection;

import app.diary.DateFormatter;
import app.diary.EntryDao;
import app.io.FileUtils;
import app.time.model.YearMonthDate;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutionException;

final class SingleHtmlExportTask implements Task<File> {
    private static final Logger LOG = Logger.forClass(SingleHtmlExportTask.class);

    private final Context context;
    private final EntryDao diaryStore;
    private final YearMonthDate yearMonth;
    private final DateFormatter dateFormatter;
    /**
     * Passed to the runner as is, so it must be set before execute to receive progress.
     */
    private ProgressListener progressListener;

    SingleHtmlExportTask(Context context,
        EntryDao diaryStore,
        YearMonthDate yearMonth,
        DateFormatter dateFormatter) {
        this.context = context;
        this.diaryStore = diaryStore;
        this.yearMonth = yearMonth;
        this.dateFormatter = dateFormatter;
        this.progressListener = null;
    }

    @Override
    public void setProgressListener(ProgressListener listener) {
        this.progressListener = listener;
    }

    @Override
    public File execute()
        throws InterruptedException, ExecutionException {
        return buildHtmlFile();
    }

    private File buildHtmlFile()
        throws InterruptedException, ExecutionException {
        File tempFile = null;

        try {
            try {
                tempFile = File.createTempFile("export_html", ".tmp",
                    context.getCacheDir());
                // Deleting the empty file keeps only the unique name for the sink to write to;
                // both callers check exists() before using the result.
                tempFile.delete();

                var cursor = new RecordCollection(diaryStore, yearMonth);
                var sink = new HtmlSink(context, dateFormatter, tempFile);
                var runner = new ExportRunner(cursor, sink);
                runner.setListener(progressListener);
                runner.run();

                // Hand the finished file over so the finally block keeps it
                var result = tempFile;
                tempFile = null;
                return result;
            } finally {
                // On success tempFile is null, so only a partial file from a failed run is
                // deleted.
                FileUtils.delete(tempFile);
            }
        } catch (IOException e) {
            throw new ExecutionException(e);
        }
    }
}
