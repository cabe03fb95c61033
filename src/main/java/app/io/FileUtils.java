/*
 * Static helpers for text file I/O: writing and reading whole strings in a charset, building
 * buffered and print writers, and deleting or renaming files. Every writer here comes from
 * openWriter, which closes the file stream again if wrapping it in an OutputStreamWriter fails.
 * Reading goes through ReaderUtils with a FileInputSupplier over the file. Overloads without a
 * charset use the platform default charset, and those without a buffer size pass -1 on unchanged.
 */
package app.io;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.nio.charset.Charset;

public class FileUtils {
	
	/**
	 * Returns false for null and when deletion throws a runtime exception such as
	 * SecurityException, so callers only see a boolean.
	 */
	public static boolean delete(File file) {
		if(file == null) {
			return false;
		}
		try {
			return file.delete();
		}
		catch(RuntimeException ignored) {
		}
		return false;
	}
	
	public static BufferedWriter newBufferedWriter(File file, Charset charset) throws FileNotFoundException {
		return newBufferedWriter(file, charset, -1);
	}
	
	public static BufferedWriter newBufferedWriter(File file, Charset charset, int bufferSize) throws FileNotFoundException {
		return newBufferedWriter(file, false, charset, bufferSize);
	}
	
	public static BufferedWriter newBufferedWriter(File file, boolean append, Charset charset, int bufferSize) throws FileNotFoundException {
		return WriterUtils.newBufferedWriter(openWriter(file, append, charset), bufferSize);
	}
	
	public static PrintWriter newPrintWriter(File file, Charset charset) throws FileNotFoundException {
		return new PrintWriter(newBufferedWriter(file, charset));
	}
	
	public static Writer openWriter(File file, boolean append, Charset charset) throws FileNotFoundException {
		// If the file can't be opened, FileNotFoundException propagates here and nothing is left
		// open.
		FileOutputStream fileOutputStream = new FileOutputStream(file, append);
		try {
			return new OutputStreamWriter(fileOutputStream, charset);
		}
		catch(RuntimeException e) {
			// Close the already opened file before rethrowing, so a failed wrap does not leak the
			// file handle; the same holds for an Error below.
			IoUtils.closeQuietly(fileOutputStream);
			throw e;
		}
		catch(Error e) {
			IoUtils.closeQuietly(fileOutputStream);
			throw e;
		}
	}
	
	public static String readFileToString(File file) throws IOException {
		return readFileToString(file, Charset.defaultCharset());
	}
	
	public static String readFileToString(File file, Charset charset) throws IOException {
		return readFileToString(file, charset, -1);
	}
	
	public static String readFileToString(File file, Charset charset, int bufferSize) throws IOException {
		return ReaderUtils.readString(new FileInputSupplier(file), charset, bufferSize);
	}
	
	public static File renameTo(File file, String targetFilename) {
		// Any existing file with the target name is deleted first, and that delete's result is
		// ignored, so a failed delete shows up only as a failed rename.
		File renamed = resolveSibling(file, targetFilename);
		if(renamed.exists()) {
			delete(renamed);
		}
		try {
			// Yields the renamed File on success and null when renameTo reports failure or throws
			// a runtime exception.
			return file.renameTo(renamed) ? renamed : null;
		}
		catch(RuntimeException ignored) {
		}
		return null;
	}
	
	public static File resolveSibling(File file, String filename) {
		// For a file with no parent path, getParentFile is null and the result is the bare
		// filename, resolved against the working directory.
		return new File(file.getParentFile(), filename);
	}
	
	public static void writeString(File file, String string) throws IOException {
		writeString(file, Charset.defaultCharset(), string);
	}
	
	public static void writeString(File file, Charset charset, String string) throws IOException {
		writeString(file, false, charset, string);
	}
	
	public static void writeString(File file, boolean append, Charset charset, String string) throws IOException {
		Writer fileWriter = openWriter(file, append, charset);
		try {
			fileWriter.write(string);
			fileWriter.flush();
		}
		finally {
			// Closing in finally releases the file even when write or flush throws; the write's
			// exception then propagates.
			fileWriter.close();
		}
	}
	
}
