/*
 * Keeps at most one recovery snapshot. The entry's metadata goes into a private SharedPreferences
 * file, and its text goes into a file under the app's files directory that is named after the
 * snapshot token. save and clear run on a single background thread, in the order they are
 * submitted, and report their result on the main thread. loadHeader and loadSnapshot read directly
 * on the caller's thread. Every save writes the "entryId" key and every clear removes it, so its
 * presence marks a stored snapshot.
 */
package app.recovery;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.diary.Day;
import logging.Logger;
import preferences.PreferenceUtils;

public final class FileSnapshotStore implements SnapshotStore {
	private static final Logger LOG = Logger.forClass(FileSnapshotStore.class);

	/**
	 * Created lazily by getInstance and shared by all callers, so every save and clear goes
	 * through the same one-thread executor.
	 */
	private static FileSnapshotStore instance = null;

	/**
	 * cacheDir only holds the temporary file while text is written; filesDir holds the text file
	 * that prefs point to.
	 */
	private final File cacheDir;
	private final File filesDir;
	private final ExecutorService executor;
	private final SharedPreferences prefs;

	private FileSnapshotStore(final Context context) {
		cacheDir = new File(context.getCacheDir(), "recovery_snapshot");
		filesDir = new File(context.getFilesDir(), "recovery_snapshot");
		executor = Executors.newFixedThreadPool(1);
		prefs = context.getSharedPreferences(
			"recovery_snapshot", Context.MODE_PRIVATE
		);
	}

	public static synchronized FileSnapshotStore getInstance(final Context context) {
		if (instance == null)
			instance = new FileSnapshotStore(context.getApplicationContext());
		return instance;
	}

	@Override
	public void clear(@Nullable final ResultCallback callback) {
		executor.execute(() -> {
			final boolean ok = clearPrefs();
			if (callback != null)
				new Handler(Looper.getMainLooper()).post(() -> callback.onResult(ok));
		});
	}

	@Override
	public RecoverySnapshotHeader loadHeader() {
		if (!prefs.contains("entryId"))
			return null;
		final Long entryId = readLong(prefs, "entryId");
		final Day entryDay = readDay(prefs, "entryDay");
		final Long entryTimestamp = PreferenceUtils.getLong(prefs, "entryTimestamp");
		final Long snapshotToken = PreferenceUtils.getLong(prefs, "snapshotToken");
		if (entryDay == null || snapshotToken == null)
			return null;
		return new RecoverySnapshotHeader(
			entryId, entryDay, entryTimestamp, snapshotToken
		);
	}

	@Override
	public void save(
		final RecoverySnapshot snapshot, @Nullable final ResultCallback callback) {
		executor.execute(() -> {
			final boolean ok = saveSnapshot(snapshot);
			if (callback != null)
				new Handler(Looper.getMainLooper()).post(() -> callback.onResult(ok));
		});
	}

	@Override
	@Nullable
	public RecoverySnapshot loadSnapshot() {
		if (!prefs.contains("entryId"))
			return null;
		final Long entryId = readLong(prefs, "entryId");
		final String entryTextFileName = readString(prefs, "entryTextFileName");
		final Day entryDay = readDay(prefs, "entryDay");
		final Long entryTimestamp = PreferenceUtils.getLong(prefs, "entryTimestamp");
		final Long snapshotToken = PreferenceUtils.getLong(prefs, "snapshotToken");
		if (entryDay == null || snapshotToken == null)
			return null;
		final String entryText;
		// saveSnapshot always stores a file name; the inline "entryText" value is read only when
		// no file name exists.
		if (entryTextFileName != null)
			entryText = readEntryText(entryTextFileName);
		else
			entryText = readString(prefs, "entryText");
		// A named text file that is missing or unreadable makes the whole load return null.
		if (entryText == null)
			return null;
		return new RecoverySnapshot(
			entryId, entryText, entryDay, entryTimestamp, snapshotToken
		);
	}

	private boolean clearPrefs() {
		// The file name is read before its key is removed, and the file is deleted only after the
		// commit succeeds, so prefs never name a deleted file.
		final String entryTextFileName = prefs.getString(
			"entryTextFileName", null
		);
		final SharedPreferences.Editor editor = prefs.edit();
		editor.remove("entryId");
		editor.remove("entryText");
		editor.remove("entryTextFileName");
		editor.remove("entryDay");
		editor.remove("entryTimestamp");
		editor.remove("snapshotToken");
		if (!editor.commit())
			return false;
		deleteFile(entryTextFileName);
		return true;
	}

	private boolean saveSnapshot(final RecoverySnapshot snapshot) {
		// Order is text file, then prefs commit, then removal of the previous file, so the stored
		// name always refers to a file that was written.
		final String oldEntryTextFileName = prefs.getString(
			"entryTextFileName", null
		);
		final String entryTextFileName;
		try {
			entryTextFileName = writeEntryText(snapshot);
		} catch (final IOException unused) {
			return false;
		}
		final Long entryId = snapshot.entryId;
		final Day entryDay = snapshot.entryDay;
		final Long entryTimestamp = snapshot.entryTimestamp;
		final long snapshotToken = snapshot.snapshotToken;
		final SharedPreferences.Editor editor = prefs.edit();
		if (entryId != null)
			editor.putLong("entryId", entryId);
		else
			editor.putLong("entryId", -1);
		editor.remove("entryText");
		editor.putString("entryTextFileName", entryTextFileName);
		if (entryDay != null)
			editor.putLong("entryDay", entryDay.toNumber());
		else
			editor.remove("entryDay");
		PreferenceUtils.putLong(editor, "entryTimestamp", entryTimestamp);
		editor.putLong("snapshotToken", snapshotToken);
		if (!editor.commit())
			return false;
		// With an unchanged token the new file has the same name and has already replaced the old
		// one, so deleting it would lose the text.
		if (!entryTextFileName.equals(oldEntryTextFileName))
			deleteFile(oldEntryTextFileName);
		return true;
	}

	@Nullable
	private String readEntryText(final String entryTextFileName) {
		if (entryTextFileName == null)
			return null;
		final File entryTextFile = new File(filesDir, entryTextFileName);
		if (!entryTextFile.isFile())
			return null;
		try {
			return readFile(entryTextFile);
		} catch (final IOException | RuntimeException unused) {
			return null;
		}
	}

	private String readFile(final File file) throws IOException {
		try (
			final RandomAccessFile raf = new RandomAccessFile(file, "r")
		) {
			final FileChannel c = raf.getChannel();
			try (
				@SuppressWarnings("unused") final FileLock lock = c.lock(
					0, Long.MAX_VALUE, true
				)
			) {
				// The buffer is sized to the whole channel under a shared lock, then its backing
				// array is decoded as UTF-8.
				final ByteBuffer buffer = ByteBuffer.allocate((int) c.size());
				//noinspection ResultOfMethodCallIgnored
				c.read(buffer);
				((Buffer) buffer).flip();
				return new String(buffer.array(), StandardCharsets.UTF_8);
			}
		}
	}

	// Writes the text to a temp file in the cache first, then moves it into place.
	private String writeEntryText(final RecoverySnapshot snapshot)
		throws IOException {
		cacheDir.mkdirs();
		final File tempFile = File.createTempFile(
			"entry_text", ".tmp",
			cacheDir
		);
		try (
			final RandomAccessFile raf = new RandomAccessFile(tempFile, "rw")
		) {
			final FileChannel c = raf.getChannel();
			try (
				@SuppressWarnings("unused") final FileLock lock = c.lock()
			) {
				c.position(0);
				c.truncate(0);
				final ByteBuffer buffer = ByteBuffer.wrap(
					snapshot.entryText.getBytes(StandardCharsets.UTF_8)
				);
				int len = 0;
				while (buffer.hasRemaining()
				) {
					len = (int) c.write(buffer);
					// A write that makes no progress throws instead of looping forever, and
					// saveSnapshot then returns false.
					if (len <= 0)
						throw new IOException();
				}
			}
		}
		// Token 255 gives "entry_text_ff.txt", so saves with the same token reuse one file name.
		final String fileName = "entry_text_" +
			Long.toHexString(snapshot.snapshotToken) +
			".txt";
		filesDir.mkdirs();
		final File file = new File(filesDir, fileName);
		//noinspection ResultOfMethodCallIgnored
		file.delete();
		moveFile(tempFile, file);
		return fileName;
	}

	@Nullable
	private static Long readLong(
		final SharedPreferences prefs, final String key
	) {
		final Long value = PreferenceUtils.getLong(prefs, key);
		if (value == null)
			return null;
		// Only values of 1 or more come back; -1 and anything else below 1 read as null.
		if (value.longValue() >= 1)
			return value;
		if (value.equals(-1L))
			return null;
		return null;
	}

	private static Day readDay(
		final SharedPreferences prefs, final String key
	) {
		final Long dayNumber = PreferenceUtils.getLong(prefs, key);
		if (dayNumber == null)
			return null;
		return Day.fromLong(dayNumber);
	}

	private static String readString(
		final SharedPreferences prefs, final String key
	) {
		return prefs.getString(key, null);
	}

	private static void moveFile(
		final File sourceFile, final File destinationFile) throws IOException {
		Files.move(
			sourceFile.toPath(), destinationFile.toPath(), StandardCopyOption.REPLACE_EXISTING
		);
	}

	private void deleteFile(final String fileName) {
		if (fileName == null)
			return;
		final File file = new File(filesDir, fileName);
		try {
			// A failed delete is ignored, and the caller still reports success because its commit
			// already went through.
			Files.deleteIfExists(file.toPath());
		} catch (final IOException ex) {
		}
	}
}
