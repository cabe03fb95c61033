/*
 * Forwards the system back press to the editor activity's handleBack, so all back handling goes
 * through the editor's MenuBackHandler.
 */
package com.velderia.diary.app.entry.editor;

import androidx.activity.OnBackPressedCallback;

class BackCallback extends OnBackPressedCallback {
    final BaseEntryEditorActivity activity;

    BackCallback(BaseEntryEditorActivity baseEntryEditorActivity, boolean enabled) {
        // The enabled value is passed straight to OnBackPressedCallback. The editor passes true.
        super(enabled);
        activity = baseEntryEditorActivity;
    }

    @Override
    public void handleOnBackPressed() {
        this.activity.handleBack();
    }
}
