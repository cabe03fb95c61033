/*
 * Receives whether a store's save or clear succeeded.
 */
package app.recovery;

public interface ResultCallback {
	void onResult(boolean ok);
}
