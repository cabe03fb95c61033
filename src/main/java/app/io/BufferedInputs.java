/*
 * Opens a stream from an InputSupplier and wraps it in a BufferedInputStream, closing the stream
 * if wrapping fails. The one-argument openBuffered passes -1 for the default buffer size, and both
 * public forms reach wrapBuffered only through the two-argument one.
 */
package app.io;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BufferedInputs {
	
	@Deprecated
	private static BufferedInputStream wrapBuffered(InputStream inputStream, int bufferSize) {
		// -1 selects BufferedInputStream's default size. Other values of 0 or less throw
		// IllegalArgumentException.
		return (bufferSize == -1)
				? new BufferedInputStream(inputStream)
				: new BufferedInputStream(inputStream, bufferSize);
	}
	
	@Deprecated
	public static BufferedInputStream openBuffered(InputSupplier<?> inputSupplier) throws IOException {
		return openBuffered(inputSupplier, -1);
	}
	
	/**
	 * Closes the opened stream if wrapping throws, and rethrows.
	 */
	@Deprecated
	public static BufferedInputStream openBuffered(InputSupplier<?> inputSupplier, int bufferSize) throws IOException {
		// Opening happens before the try, so an open failure propagates with no stream to close.
		InputStream inputStream = inputSupplier.open();
		try {
			return wrapBuffered(inputStream, bufferSize);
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
	
}
