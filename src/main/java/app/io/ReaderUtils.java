/*
 * Opens readers over a stream from an InputSupplier and reads the whole text into a string.
 * newInputStreamReader opens the stream and closes it again if building the reader fails. The
 * other methods build on it: the buffered variant closes the reader only on failure and hands it
 * to the caller otherwise. readString always closes it once reading ends.
 */
package app.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public class ReaderUtils {
	
	public static BufferedReader newBufferedReader(InputSupplier<?> inputSupplier, Charset charset) throws IOException {
		return newBufferedReader(inputSupplier, charset, -1);
	}
	
	public static BufferedReader newBufferedReader(InputSupplier<?> inputSupplier, Charset charset, int bufferSize) throws IOException {
		InputStreamReader reader = newInputStreamReader(inputSupplier, charset);
		try {
			return ReaderCopier.newBufferedReader(reader, bufferSize);
		}
		catch(RuntimeException e) {
			// Closing the InputStreamReader also closes the stream the supplier opened.
			IoUtils.closeQuietly(reader);
			throw e;
		}
		catch(Error e) {
			IoUtils.closeQuietly(reader);
			throw e;
		}
	}
	
	public static InputStreamReader newInputStreamReader(InputSupplier<?> inputSupplier, Charset charset) throws IOException {
		InputStream inputStream = inputSupplier.open();
		try {
			return new InputStreamReader(inputStream, charset);
		}
		catch(RuntimeException e) {
			IoUtils.closeQuietly(inputStream);
			throw e;
		}
		catch(Error e) {
			IoUtils.closeQuietly(inputStream);
			throw e;
		}
	}
	
	public static String readString(InputSupplier<?> inputSupplier, Charset charset) throws IOException {
		return readString(inputSupplier, charset, -1);
	}
	
	public static String readString(InputSupplier<?> inputSupplier, Charset charset, int bufferSize) throws IOException {
		InputStreamReader reader = newInputStreamReader(inputSupplier, charset);
		try {
			return ReaderCopier.readToString(reader, bufferSize);
		}
		finally {
			// Runs on success and failure alike, so the stream is never left open after reading.
			IoUtils.closeQuietly(reader);
		}
	}
	
}
