/*
 * Computes a value once, on first getValue, using double-checked locking. h holds p_2.a until the
 * value is computed. Its volatile read lets later calls skip the lock. i is the lock object, which
 * is the instance itself when none is given. Serialization writes a d_2 holding the value, and
 * computes it first if needed.
 */
package kotlin.core;

import java.io.Serializable;

final class n_2<T> implements f_2<T>, Serializable {
	
	private I3.a_2<? extends T> g;
	private volatile Object h;
	private final Object i;
	
	public n_2(I3.a_2<? extends T> initializer, Object lock) {
		J3.k_2.e(initializer, "initializer");
		this.g = initializer;
		this.h = p_2.a;
		this.i = lock == null ? this : lock;
	}
	
	// Bit 2 of mask set means no lock was given
	public n_2(I3.a_2 initializer, Object lock, int mask, J3.g_2 marker) {
		// Example: h_2 passes mask 2, so (2 & 2) != 0 and the lock becomes null, which makes i
		// refer to this instance.
		this(initializer, (mask & 2) != 0 ? null : lock);
	}
	
	// Serialized as an already initialized value
	private final Object writeReplace() {
		return new d_2<>(this.getValue());
	}
	
	public boolean a() {
		return this.h != p_2.a;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public T getValue() {
		Object value = this.h;
		if (value != p_2.a) {
			return (T) value;
		} else {
			synchronized (this.i) {
				// The value is read again under the lock because another thread may have finished
				// computing it first. If the initializer throws, h stays p_2.a and g is kept, so
				// the next getValue tries again.
				value = this.h;
				if (value == p_2.a) {
					I3.a_2<? extends T> initializer = this.g;
					J3.k_2.b(initializer);
					value = initializer.a();
					this.h = value;
					this.g = null;
				}
				
				return (T) value;
			}
		}
	}
	
	@Override
	public String toString() {
		return this.a() ? String.valueOf(this.getValue()) : "Lazy value not initialized yet.";
	}

}
