package kotlin.core;

class h_2 {
	
	/**
	 * Mask 2 drops the lock argument, so the returned n_2 synchronizes on itself.
	 */
	public static <T> f_2<T> a(I3.a_2<? extends T> initializer) {
		J3.k_2.e(initializer, "initializer");
		return new n_2<>(initializer, null, 2, null);
	}

}
