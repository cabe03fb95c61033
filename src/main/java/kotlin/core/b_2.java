package kotlin.core;

class b_2 {
	
	/**
	 * Adds exception as suppressed to the receiver unless both are the same.
	 */
	public static void a(Throwable $this$addSuppressed, Throwable exception) {
		J3.k_2.e($this$addSuppressed, "<this>");
		J3.k_2.e(exception, "exception");
		// Identity check: an equal but distinct exception is still added.
		if ($this$addSuppressed != exception) {
			D3.b_2.a.a($this$addSuppressed, exception);
		}
	}

}
