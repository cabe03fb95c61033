/*
 * Snapshot metadata without the entry text, returned by FileSnapshotStore.loadHeader so a caller
 * can inspect a saved snapshot without reading its text file. The day is required to be non-null;
 * the id and timestamp may be null.
 */
package app.recovery;

import androidx.annotation.Nullable;

import app.diary.Day;
import logging.Logger;
import util.ObjectUtils;

public final class RecoverySnapshotHeader {
	private static final Logger LOG = Logger.forClass(RecoverySnapshotHeader.class);

	@Nullable
	public final Long entryId;
	public final Day entryDay;
	@Nullable
	public final Long entryTimestamp;
	public final long snapshotToken;

	public RecoverySnapshotHeader(
		@Nullable final Long entryId, final Day entryDay,
		@Nullable final Long entryTimestamp, final long snapshotToken
	) {
		this.entryId = entryId;
		this.entryDay = ObjectUtils.requireNonNull(entryDay);
		this.entryTimestamp = entryTimestamp;
		this.snapshotToken = snapshotToken;
	}

	@Override
	public String toString() {
		return "RecoverySnapshotHeader{" +
			"entryId=" + entryId +
			", entryDay=" + entryDay +
			", entryTimestamp=" + entryTimestamp +
			", snapshotToken=" + snapshotToken +
			'}';
	}
}
