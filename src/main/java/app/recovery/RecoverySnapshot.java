/*
 * Immutable copy of an entry's state: its id, text, day and timestamp, plus a snapshotToken that
 * FileSnapshotStore uses to name the text file. matches, equals and hashCode all compare only the
 * id, text, day and timestamp. Two snapshots with different tokens but the same content therefore
 * count as the same.
 */
package app.recovery;

import androidx.annotation.Nullable;

import app.diary.Day;
import logging.Logger;
import util.ObjectUtils;

public final class RecoverySnapshot {
	private static final Logger LOG = Logger.forClass(RecoverySnapshot.class);

	@Nullable
	public final Long entryId;
	public final String entryText;
	public final Day entryDay;
	@Nullable
	public final Long entryTimestamp;
	public final long snapshotToken;

	public RecoverySnapshot(
		@Nullable final Long entryId,
		final String entryText, final Day entryDay,
		@Nullable final Long entryTimestamp, long snapshotToken
	) {
		this.entryId = entryId;
		// Text and day are required to be non-null; the id and timestamp may be null.
		this.entryText = ObjectUtils.requireNonNull(entryText);
		this.entryDay = ObjectUtils.requireNonNull(entryDay);
		this.entryTimestamp = entryTimestamp;
		this.snapshotToken = snapshotToken;
	}

	public static boolean isSameSnapshot(
		@Nullable final RecoverySnapshot first, @Nullable final RecoverySnapshot second
	) {
		// Null-safe in both orders: two nulls count as the same, and null against non-null does
		// not.
		return first == second || (first != null && first.matches(second));
	}

	public boolean matches(@Nullable final RecoverySnapshot that) {
		if (this == that)
			return true;
		if (that == null)
			return false;
		return ObjectUtils.equal(this.entryId, that.entryId) &&
			ObjectUtils.equal(this.entryText, that.entryText) &&
			ObjectUtils.equal(this.entryDay, that.entryDay) &&
			ObjectUtils.equal(this.entryTimestamp, that.entryTimestamp);
	}

	@Override
	@Deprecated
	public boolean equals(@Nullable final Object object) {
		if (this == object)
			return true;
		if (object == null || getClass() != object.getClass())
			return false;
		final RecoverySnapshot snapshot = (RecoverySnapshot) object;
		return ObjectUtils.equal(this.entryId, snapshot.entryId) &&
			ObjectUtils.equal(this.entryText, snapshot.entryText) &&
			ObjectUtils.equal(this.entryDay, snapshot.entryDay) &&
			ObjectUtils.equal(this.entryTimestamp, snapshot.entryTimestamp);
	}

	@Override
	@Deprecated
	public int hashCode() {
		return ObjectUtils.hash(
			this.entryId, this.entryText, this.entryDay, this.entryTimestamp
		);
	}

	@Override
	public String toString() {
		return "RecoverySnapshot{" +
			"entryId=" + entryId +
			", entryText='" + entryText + '\'' +
			", entryDay=" + entryDay +
			", entryTimestamp=" + entryTimestamp +
			", snapshotToken=" + snapshotToken +
			'}';
	}
}
