/*
 * A background job that runs an ExportRunner from the entry source into a temporary zip in the
 * cache folder and returns that file. If a cached export exists for the same password, the job
 * starts from it and gives the sink a cutoff three days before the previous start, plus the last
 * cached day; otherwise it clears the cache. The result is stored back into the cache, and a run
 * that exported no days returns a file that has been deleted.
 */
package com.velderia.diary.app.exporter;

import android.content.Context;

import net.lingala.zip4j.core.ZipFile;
import task.Task;
import task.ProgressListener;
import app.diary.Day;
import app.diary.EntryDao;
import net.lingala.zip4j.exception.ZipException;
import exporting.EntryQuery;
import export.ExportRunner;
import exporting.ExportSink;
import export.RecordCollection;
import app.io.FileUtils;
import logging.Logger;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;

final class ExportTask implements Task<File> {

	private static final Logger log = Logger.getLogger(ExportTask.class);
	private final Context context;
	private final EntryDao source;
	private final String password;
	private ProgressListener progress;

	ExportTask(Context context, EntryDao source, String password) {
		this.context = context;
		this.source = source;
		this.password = password;
		progress = null;
	}

	/**
	 * Subtracts only when the result cannot drop below zero for a non-negative value; for example,
	 * value 1000 with amount 259200000 returns 1000 unchanged.
	 */
	private static long subtractIfAbove(long value, long amount) {
		if (value >= amount) {
			return value - amount;
		}
		return value;
	}

	private File writeExport() throws InterruptedException, ExecutionException {
		File result = null;
		File tempFile = null;
		try {
			// The file is deleted right away so only its unique name is used; the cache copy or
			// the zip then writes it anew.
			tempFile = File.createTempFile("export", ".tmp", context.getCacheDir());
			//noinspection ResultOfMethodCallIgnored
			tempFile.delete();
			long exportStarted = System.currentTimeMillis();
			ExporterCache cache = ExporterCache.forContext(context);
			long cutoff = Long.MIN_VALUE;
			List<Day> updatedDates = Collections.emptyList();
			// With a cached export for this password, that export is written into the temp file first
			// and the sink gets a cutoff and the last day. Otherwise the cache is cleared, and the
			// cutoff stays at Long.MIN_VALUE with no updated days.
			if (cache.hasPassword(password)) {
				// three days before the start of the previous export
				cutoff = subtractIfAbove(cache.getExportStarted(), 259200000L);
				Day maxDay = cache.getMaxDate();
				updatedDates = maxDay == null ? Collections.<Day>emptyList()
						: Collections.singletonList(maxDay);
				cache.exportTo(tempFile);
			} else {
				cache.delete();
			}
			ZipFile dest = new ZipFile(tempFile);
			dest.setFileNameCharset("UTF8");
			RecordCollection records = new RecordCollection(source);
			ExportSink sink = new ExportSink(dest, password, EntryQuery.ALL, cutoff, updatedDates);
			ExportRunner runner = new ExportRunner(records, sink);
			runner.setListener(progress);
			runner.run();
			Day firstDate = sink.getFirstDay();
			Day lastDate = sink.getLastDay();
			// With no first or last day, nothing was exported; the file is removed but still
			// returned, and ExporterActivity reads that as no data.
			if (firstDate == null || lastDate == null) {
				if (tempFile.exists()) {
					//noinspection ResultOfMethodCallIgnored
					tempFile.delete();
				}
			}
			cache.storeExport(tempFile, exportStarted, firstDate, lastDate, password, true);
			result = tempFile;
		} catch (IOException | ZipException ex) {
			throw new ExecutionException(ex);
		} finally {
			// On failure, result is null and the temp file is removed; on success, null is passed
			// so the returned file is kept.
			FileUtils.delete(result == null ? tempFile : null);
		}
		return result;
	}

	@Override
	public void setProgressListener(ProgressListener listener) {
		// Must be set before execute, since writeExport passes it to the runner once.
		progress = listener;
	}

	@Override
	public File execute() throws InterruptedException, ExecutionException {
		return writeExport();
	}
}
