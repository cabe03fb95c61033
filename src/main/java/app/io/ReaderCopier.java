/*
 * Copies every character from a Reader to a Writer in chunks through one CharBuffer until read
 * returns no characters, and can gather them into a String. readToString calls copy, which repeats
 * copyChunk; nothing here closes the reader or writer, so the caller keeps both.
 */
package app.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.CharBuffer;

public class ReaderCopier {
	
	public static BufferedReader newBufferedReader(Reader reader, int bufferSize) {
		// Only -1 selects the default size. 0 or a negative size makes BufferedReader throw.
		return (bufferSize == -1) ? new BufferedReader(reader) : new BufferedReader(reader, bufferSize);
	}
	
	public static String readToString(Reader reader, int bufferSize) throws IOException {
		Writer writer = new StringWriter();
		writer = copy(reader, writer, bufferSize);
		return writer.toString();
	}
	
	public static Writer copy(Reader reader, Writer writer, int bufferSize) throws IOException {
		// Sizes below 1, including -1, allocate 8192 chars, unlike newBufferedReader where only -1
		// means default.
		return copy(
				reader,
				writer,
				CharBuffer.allocate(bufferSize < 1 ? 8192 : bufferSize));
	}
	
	public static Writer copy(Reader reader, Writer writer, CharBuffer charBuffer) throws IOException {
		while(copyChunk(reader, writer, charBuffer) > 0);
		return writer;
	}
	
	private static int copyChunk(Reader reader, Writer writer, CharBuffer charBuffer) throws IOException {
		charBuffer.clear();
		int c = reader.read(charBuffer);
		if(c >= 1) {
			// The flip limits toString to the characters just read.
			charBuffer.flip();
			writer.write(charBuffer.toString());
		}
		return c;
	}
	
}
