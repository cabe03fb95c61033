package app.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Defers opening a stream so that helpers can close it if a later wrapping step fails.
 */
public interface InputSupplier<T extends InputStream> {
	
	/**
	 * Opens an {@link InputStream}.
	 *
	 * @return an {@link InputStream}
	 * @throws IOException if an I/O error occurs in the process of creating the input stream
	 */
	T open() throws IOException;
	
}
