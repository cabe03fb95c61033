package kotlin.core;

import lombok.SneakyThrows;

public final class m_2 {
	
	/**
	 * Throws the exception of a failure value, does nothing otherwise.
	 */
	@SneakyThrows
	public static final void b(Object value) {
		// Rethrows the stored exception unchanged, checked ones too, without declaring them.
		if (value instanceof l_2.b_2) throw ((l_2.b_2) value).g;
	}
	
	/**
	 * The returned object reads as a failure in l_2.c.
	 */
	public static final Object a(Throwable exception) {
		J3.k_2.e(exception, "exception");
		return new l_2.b_2(exception);
	}

}
