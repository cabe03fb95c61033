package kotlin.core;

import java.io.Serializable;

/**
 * An immutable pair of two values, equal when both values are equal.
 */
public final class k_2<A, B> implements Serializable {
	
	private final A g;
	private final B h;
	
	public k_2(A first, B second) {
		this.g = first;
		this.h = second;
	}
	
	/**
	 * Returns first value.
	 */
	public final A a() {
		return this.g;
	}

	/**
	 * Returns second value.
	 */
	public final B b() {
		return this.h;
	}

	/**
	 * Returns first value.
	 */
	public final A c() {
		return this.g;
	}

	/**
	 * Returns second value.
	 */
	public final B d() {
		return this.h;
	}

	public String toString() {
		// A pair of 1 and 2 prints as (1, 2).
		return "(" + this.g + ", " + this.h + ')';
	}
	
	public boolean equals(Object object) {
		if (this == object) {
			return true;
		} else if (!(object instanceof k_2)) {
			return false;
		} else {
			k_2 other = (k_2) object;
			if (!J3.k_2.a(this.g, other.g)) {
				return false;
			} else {
				return J3.k_2.a(this.h, other.h);
			}
		}
	}

	/**
	 * A null value counts as 0. With hashes 1 and 2 the result is 1 * 31 + 2 = 33.
	 */
	public int hashCode() {
		Object object = this.g;
		int result = (object != null ? object.hashCode() : 0) * 31;
		object = this.h;
		result += (object != null ? object.hashCode() : 0);
		return result;
	}

}
