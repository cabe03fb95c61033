/*
 * Closes a resource and swallows any IOException, but skips null and leaves System.in, System.out
 * and System.err open.
 */
package app.io;

import java.io.Closeable;
import java.io.IOException;

public class IoUtils {
	
	public static void closeQuietly(Closeable closeable) {
		if(closeable == null || closeable == System.in || closeable == System.out || closeable == System.err) {
			return;
		}
		try {
			closeable.close();
		}
		catch(IOException ignored) {
		}
	}
	
}
