package com.velderia.diary.app.entry.editor;

import editing.ChangeStateListener;
import logging.Logger;
import app.recovery.RecoveryManager;
import app.recovery.SnapshotProvider;

/**
 * Forwards whether the editor has unsaved changes to the recovery manager, with the snapshot
 * provider fixed at construction.
 */
final class SnapshotUpdateListener implements ChangeStateListener {
    private static final Logger log = Logger.forClass(SnapshotUpdateListener.class);
    private final RecoveryManager recoveryManager;
    private final SnapshotProvider snapshotProvider;

    protected SnapshotUpdateListener(RecoveryManager recoveryManager, SnapshotProvider snapshotProvider) {
        this.recoveryManager = recoveryManager;
        this.snapshotProvider = snapshotProvider;
    }

    @Override
    public void onChangeState(boolean hasChanges) {
        recoveryManager.scheduleSnapshotUpdate(hasChanges, snapshotProvider);
    }
}
