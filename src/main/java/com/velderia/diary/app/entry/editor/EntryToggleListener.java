package com.velderia.diary.app.entry.editor;

import editing.SyncToggleListener;
import logging.Logger;
import app.recovery.RecoveryManager;
import app.recovery.SnapshotProvider;

/**
 * Forwards each toggle to the recovery manager with the enabled state and the snapshot provider
 * fixed at construction.
 */
final class EntryToggleListener implements SyncToggleListener {
    private static final Logger log = Logger.forClass(EntryToggleListener.class);
    private final RecoveryManager controller;
    private final SnapshotProvider listener;

    protected EntryToggleListener(RecoveryManager controller, SnapshotProvider listener) {
        this.controller = controller;
        this.listener = listener;
    }

    @Override
    public void onToggled(boolean enabled) {
        controller.scheduleSync(enabled, listener);
    }
}
