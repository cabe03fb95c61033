/*
 * Holds a value fixed at construction and returns it from getValue. toString gives String.valueOf
 * of that value.
 */
package kotlin.core;

import java.io.Serializable;

public final class d_2<T> implements f_2<T>, Serializable {
	
	private final T g;

	public d_2(T value) {
		this.g = value;
	}
	
	@Override
	public T getValue() {
		return g;
	}

	@Override
	public String toString() {
		return String.valueOf(getValue());
	}

}
