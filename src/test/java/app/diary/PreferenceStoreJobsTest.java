/*
 * Checks, against the Robolectric application, that the manifest's application class exposes its
 * global resources and starts attached, and that PreferenceStore keeps the lock and one-time rules
 * its callers rely on. The second test runs its steps in order on one store, so each assertion
 * depends on the preferences left by the steps before it.
 */
package app.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.velderia.diary.app.ApplicationWithGlobalResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 0 of issue 3: the app starts, and the preferences behave as their callers expect. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceStoreJobsTest {

    @Test
    public void job0_theApplicationFromTheManifestHoldsARecoveryManager() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof ApplicationWithGlobalResources);
        assertNotNull(((ApplicationWithGlobalResources) app).getGlobalResources());
        assertFalse(((ApplicationWithGlobalResources) app).isDetached());
    }

    @Test
    public void job0_lockStateAndOneTimeMigrations() {
        PreferenceStore prefs = new PreferenceStore(RuntimeEnvironment.getApplication());
        assertFalse(prefs.isLockActive());
        prefs.setLockPasscode("1234");
        assertTrue(prefs.isLockActive());
        assertTrue(prefs.isTemporaryUnlockRecommended());
        // A wrong passcode must leave the lock on; only the passcode set above unlocks, and a
        // fresh unlock is not yet expired.
        assertFalse(prefs.tryUnlock("9999", false));
        assertTrue(prefs.isLockActive());
        assertTrue(prefs.tryUnlock("1234", false));
        assertFalse(prefs.isLockActive());
        assertFalse(prefs.isUnlockExpired());

        // Writing the raw value straight into the preferences sets up a stored old value; the
        // first migration turns "true" into "confirm", while a second write of "true" survives, so
        // the migration acts only once per store.
        prefs.getPreferences().edit().putString("newPastEntryEnabled", "true").commit();
        prefs.migrateNewPastEntryEnabled();
        assertEquals("confirm", prefs.getNewPastEntryEnabled());
        prefs.getPreferences().edit().putString("newPastEntryEnabled", "true").commit();
        prefs.migrateNewPastEntryEnabled();
        assertEquals("true", prefs.getNewPastEntryEnabled());

        prefs.initDarkThemePolicy();
        assertEquals("appDefault", prefs.getDarkThemePolicy());
        prefs.recordFirstAppLaunch();
        Long first = prefs.getFirstAppLaunchedTime();
        assertNotNull(first);
        // The second call must leave the stored time equal to the first, as the check below shows.
        prefs.recordFirstAppLaunch();
        assertEquals(first, prefs.getFirstAppLaunchedTime());
    }
}
