/*
 * Storage for one recovery snapshot: save and clear report through a callback, while the loads
 * return their result directly.
 */
package app.recovery;

import androidx.annotation.Nullable;

public interface SnapshotStore {
	void clear(@Nullable ResultCallback callback);

	RecoverySnapshotHeader loadHeader();

	void save(final RecoverySnapshot snapshot, final ResultCallback callback);

	RecoverySnapshot loadSnapshot();
}
