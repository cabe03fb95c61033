package sync;

import android.content.Context;

import app.diary.PreferenceStore;

/**
 * Whether the main menu offers the gratitude message. Nothing here is a network sync.
 */
public final class SyncState {

    /**
     * Saved entries after which the message is offered (not in the code; a chosen value).
     */
    private static final int ENTRY_THRESHOLD = 10;

    private final PreferenceStore prefs;

    public SyncState(final Context context, final PreferenceStore prefs) {
        this.prefs = prefs;
    }

    public boolean isSyncAvailable() {
        return prefs.isGratitudeMessageVisible();
    }

    /**
     * Runs after an entry was saved: offers the message once the diary holds enough entries,
     * unless it was shown already.
     */
    public void refresh() {
        if (prefs.isGratitudeMessageAlreadyShown() || prefs.isGratitudeMessageVisible()) {
            return;
        }
        if (prefs.getDataRepository().countEntries() >= ENTRY_THRESHOLD) {
            prefs.setGratitudeMessageVisible(true);
        }
    }

    /**
     * Runs once when the gratitude screen opens.
     */
    public void syncOnStart() {
        prefs.setGratitudeMessageAlreadyShown(true);
        prefs.setGratitudeMessageVisible(false);
    }
}
