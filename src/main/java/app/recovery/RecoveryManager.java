/*
 * Decides when a snapshot is written to or removed from the SnapshotStore. Delayed actions travel
 * as a single Handler message kind, MSG_PENDING, on the main looper, and its delivery calls
 * dispatchMessage. Every public method first removes any pending message, so at most one scheduled
 * action is waiting. The snapshot field mirrors what the store was last asked to hold, starting
 * from loadSnapshot in the constructor, and lets persist and clearStore skip writes that would
 * change nothing.
 */
package app.recovery;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.diary.PreferenceStore;
import logging.Logger;

public final class RecoveryManager {
	private static final Logger LOG = Logger.forClass(RecoveryManager.class);

	private static final int MSG_PENDING = 1;
	private static final int MSG_SAVE = 10;
	private static final int MSG_CLEAR = 20;

	private final Context context;
	private final SnapshotStore store;
	private final Handler handler;
	/**
	 * This is updated as soon as a save or clear is handed to the store, before the callback
	 * reports whether it worked.
	 */
	private RecoverySnapshot snapshot;

	public RecoveryManager(final Context context) {
		final PreferenceStore preferenceStore = new PreferenceStore(context);
		this.context = context;
		this.store = preferenceStore.getSnapshotStore();
		this.snapshot = store.loadSnapshot();
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(final Message msg) {
				// arg1 carries the action (MSG_SAVE or MSG_CLEAR)
				if (msg.what == MSG_PENDING) {
					RecoveryManager.this.dispatchMessage(msg.arg1, (RecoverySnapshot) msg.obj);
				}
			}
		};
	}

	public void saveFrom(final SnapshotProvider provider) {
		// Saves immediately, so a pending delayed save or clear is dropped first and cannot
		// overwrite this result later.
		cancelPending();
		final RecoverySnapshot snapshot = provider.getSnapshot();
		if (snapshot == null)
			return;
		persist(snapshot);
	}

	/**
	 * Saves a snapshot of the draft when there are changes, otherwise clears the saved one.
	 * Debounced: each call replaces the pending action, so only the last call within three seconds
	 * takes effect.
	 */
	public void scheduleSnapshotUpdate(
		final boolean hasChanges, final SnapshotProvider snapshotProvider
	) {
		cancelPending();
		if (hasChanges) {
			final RecoverySnapshot snapshot = snapshotProvider.getSnapshot();
			if (snapshot == null)
				return;
			scheduleMessage(MSG_SAVE, snapshot);
		} else
			scheduleMessage(MSG_CLEAR, null);
	}

	public void clear() {
		cancelPending();
		clearStore();
	}

	private void cancelPending() {
		handler.removeMessages(MSG_PENDING);
	}

	private void scheduleMessage(final int what, final RecoverySnapshot snapshot) {
		final Message message = handler.obtainMessage(MSG_PENDING, what, 0, snapshot);
		handler.sendMessageDelayed(message, 3000L);
	}

	private void dispatchMessage(final int what, final RecoverySnapshot snapshot) {
		switch (what) {
			case MSG_SAVE:
				if (snapshot != null)
					persist(snapshot);
				break;
			case MSG_CLEAR:
				clearStore();
				break;
		}
	}

	private void persist(final RecoverySnapshot snapshot) {
		// matches ignores snapshotToken, so a snapshot that differs only in its token is not saved
		// again.
		if (!RecoverySnapshot.isSameSnapshot(snapshot, this.snapshot)) {
			store.save(
				snapshot, (ok -> onSnapshotSaved(ok))
			);
			this.snapshot = snapshot;
		}
	}

	private void clearStore() {
		if (snapshot != null) {
			store.clear(
				(ok -> onSnapshotCleared(ok))
			);
			this.snapshot = null;
		}
	}

	private void onSnapshotSaved(final boolean ok) {
	}

	private void onSnapshotCleared(final boolean ok) {
	}
}
