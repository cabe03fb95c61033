/*
 * Closes a possibly null Closeable, rethrowing any failure unchanged, checked ones included,
 * without declaring them.
 */
package util.io;

import java.io.Closeable;

public final class Closeables {

	public static final void closeSuppressed(final Closeable closeable, final Throwable throwable) {
		try {
			if (closeable != null) {
				if (throwable == null) {
					closeable.close();
				} else {
					try {
						closeable.close();
					} catch (final Throwable err) {
						// When a throwable is already pending, a close failure goes to x3.a_2.a
						// together with it instead of being thrown.
						x3.a_2.a(throwable, err);
					}
				}
			}
		} catch (Throwable th) {
			throw sneakyThrow(th);
		}
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
		throw (T) thrown;
	}
}
