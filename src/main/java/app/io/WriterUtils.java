/*
 * Wraps a Writer, or an OutputStream encoded via OutputStreamWriter in the given charset, in a
 * BufferedWriter.
 */
package app.io;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

public class WriterUtils {
	
	public static BufferedWriter newBufferedWriter(OutputStream outputStream, Charset charset, int bufferSize) {
		return newBufferedWriter(
				new OutputStreamWriter(outputStream, charset),
				bufferSize);
	}
	
	public static BufferedWriter newBufferedWriter(Writer writer, int bufferSize) {
		// Only -1 takes BufferedWriter's default size; any other size of 0 or less throws.
		return (bufferSize == -1) ? new BufferedWriter(writer) : new BufferedWriter(writer, bufferSize);
	}
	
}
