/*
 * Exposes the bytes written so far as an input stream that reads the internal buffer without
 * copying it.
 */
package app.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public final class ExposedOutputStream extends ByteArrayOutputStream {
	
	public InputStream toInputStream() {
		return new ByteArrayInputStream(this.buf, 0, this.count);
	}
	
}
