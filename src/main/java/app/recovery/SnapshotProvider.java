/*
 * Supplies the current snapshot; RecoveryManager skips saving when it returns null.
 */
package app.recovery;

public interface SnapshotProvider {
	RecoverySnapshot getSnapshot();
}
