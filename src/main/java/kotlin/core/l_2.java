package kotlin.core;

import java.io.Serializable;

/**
 * Holds either a successful value or a {@link b_2} failure with its exception.
 */
public final class l_2<T> implements Serializable {
	
	/**
	 * A successful value is stored unwrapped. Only a failure is wrapped, in b_2.
	 */
	public static <T> Object a(Object value) {
		return value;
	}
	
	/**
	 * Returns null for any success, including a success whose value is null.
	 */
	public static final Throwable b(Object value) {
		if (value instanceof b_2) {
			return ((b_2) value).g;
		}
		return null;
	}
	
	/**
	 * Returns `true` if the value is a failure.
	 */
	public static final boolean c(Object value) {
		return value instanceof b_2;
	}
	
	/**
	 * Wraps the exception of a failure so it can be told apart from a success value.
	 */
	public static final class b_2 implements Serializable {
		
		public final Throwable g;
		
		public b_2(Throwable exception) {
			J3.k_2.e(exception, "exception");
			this.g = exception;
		}
		
		public boolean equals(Object other) {
			return other instanceof b_2 && J3.k_2.a(this.g, ((b_2) other).g);
		}
		
		public int hashCode() {
			return this.g.hashCode();
		}
		
		public String toString() {
			return "Failure(" + this.g + ')';
		}
		
	}
	
	public static final a_2 g = new a_2(null);

	public static final class a_2 {
		
		public a_2(J3.g_2 marker) {
			this();
		}
		
		private a_2() {}
		
	}

}
