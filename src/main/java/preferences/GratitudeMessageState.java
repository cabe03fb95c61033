package preferences;

import android.content.Context;

import app.diary.PreferenceStore;

/**
 * Whether the main menu offers the gratitude message.
 */
public final class GratitudeMessageState {

    /**
     * Saved entries after which the message is offered.
     */
    private static final int ENTRY_THRESHOLD = 10;

    private final PreferenceStore prefs;

    public GratitudeMessageState(final Context context, final PreferenceStore prefs) {
        this.prefs = prefs;
    }

    public boolean isMessageVisible() {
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
    public void markShown() {
        prefs.setGratitudeMessageAlreadyShown(true);
        prefs.setGratitudeMessageVisible(false);
    }
}
