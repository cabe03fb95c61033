/*
 * Checks the passcode lock screens against what they leave in the app's "pref" shared preferences:
 * the passcode, the lock flag, the last-unlock time and the relock deadline. LockerActivity sets,
 * changes or resets a passcode through confirmation dialogs. UnlockerActivity accepts a typed
 * passcode or a biometric prompt, then finishes and restarts the entry pager. Tests write the
 * preference keys directly to set up each case, start an activity, drive views, menus and dialogs,
 * and flush the main looper after each step so posted work has run before the asserts.
 * PreferenceStore reads the same keys back as the app sees them.
 */
package com.velderia.diary.app.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.biometrics.BiometricManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.velderia.diary.R;
import com.velderia.diary.app.entry.pager.EntryPagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.diary.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class LockJobsTest {

    /**
     * One day in milliseconds, used to age the last-unlock timestamp.
     */
    private static final long DAY = 86_400_000L;

    private final Application app = RuntimeEnvironment.getApplication();

    private SharedPreferences prefs() {
        // The tests assume this private file is the one the lock screens and PreferenceStore read
        // and write; seeded keys here must reach them.
        return app.getSharedPreferences("pref", 0);
    }

    private <T extends Activity> T start(Class<T> cls) {
        // The activity is built through resume, then the looper is flushed so anything posted
        // during startup has already run.
        T activity = Robolectric.buildActivity(cls, new Intent(app, cls)).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        // Robolectric's paused main looper queues posted tasks, and idle() runs them; dialogs
        // appearing and activities finishing here depend on that.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.password_edit)).setText(text);
    }

    private static AlertDialog latestDialog() {
        // The cast assumes the lock screens show androidx AlertDialogs; a framework dialog would
        // throw a ClassCastException here.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String title(AlertDialog dialog) {
        // The title is read from appcompat's alertTitle view, which is how the tests tell the
        // dialog variants apart.
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    private void confirm() {
        // Presses the positive button of the newest dialog, then idles so its action completes
        // before anything is checked.
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void menu(Activity activity, int itemId) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Fires the toolbar item as if the user selected it; flag 0 asks for default handling.
        toolbar.getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    private static void assertRestartedLauncher(Activity activity) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName(activity, EntryPagerActivity.class), started.getComponent());
        // Both flags must be set, so the pager is started as a new task with everything above it
        // cleared.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    /** What the platform BiometricManager, which androidx asks on API 30+, reports. */
    private void biometricHardware(boolean present) {
        // Shadow.extract gives the Robolectric shadow of the platform BiometricManager so its
        // answer can be set.
        ShadowBiometricManager manager = Shadow.extract(app.getSystemService(BiometricManager.class));
        manager.setCanAuthenticate(present);
    }

    private void storeLock(String code, boolean locked) {
        // commit() writes synchronously, so the activity started next already sees these values.
        prefs().edit().putString("lockPasscode", code).putBoolean("lockStatus", locked).commit();
    }

    @Test
    public void setPasscode_validCodeConfirmedLocksAndReturnsOk() {
        LockerActivity activity = start(LockerActivity.class);
        TextInputLayout layout = activity.findViewById(R.id.password_layout);
        Button save = activity.findViewById(R.id.save_button);

        // "12" is too short and "12a4" contains a letter, so each must show an error and keep Save
        // disabled.
        for (String invalid : new String[] {"12", "12a4"}) {
            type(activity, invalid);
            assertNotNull(invalid, layout.getError());
            assertFalse(invalid, save.isEnabled());
        }

        type(activity, "4711");
        assertNull(layout.getError());
        assertTrue(save.isEnabled());
        save.performClick();
        idle();
        assertEquals(activity.getString(R.string.activity_password_dialog_new_password_title), title(latestDialog()));
        // After Save but before confirming, no passcode has been stored yet.
        assertNull(new PreferenceStore(app).getLockPasscode());

        // Confirming stores the code, turns the lock on and finishes with RESULT_OK.
        confirm();
        assertEquals("4711", prefs().getString("lockPasscode", null));
        assertTrue(prefs().getBoolean("lockStatus", false));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void changePasscode_asksByCaseOrSavesAtOnce() {
        // An existing passcode with the lock off sets up the change cases below.
        storeLock("1234", false);

        // a different code asks with the "changed" dialog
        LockerActivity other = start(LockerActivity.class);
        type(other, "5678");
        other.findViewById(R.id.save_button).performClick();
        idle();
        assertEquals(other.getString(R.string.activity_password_dialog_invalid_password_title), title(latestDialog()));
        confirm();
        assertEquals("5678", prefs().getString("lockPasscode", null));

        // the same code after more than 3 days without an unlock asks with the "expired" dialog
        prefs().edit().putLong("whenLastUnlockPerformed", System.currentTimeMillis() - 4 * DAY).commit();
        // Save is pressed without typing; with the last unlock 4 days back, past 3 days, the
        // expired dialog appears and the screen stays open.
        LockerActivity expired = start(LockerActivity.class);
        expired.findViewById(R.id.save_button).performClick();
        idle();
        assertEquals(expired.getString(R.string.activity_password_dialog_unlock_expired_password_title),
                title(latestDialog()));
        assertFalse(expired.isFinishing());

        // the same code unlocked recently saves at once
        prefs().edit().putLong("whenLastUnlockPerformed", System.currentTimeMillis() - DAY).commit();
        // The last dialog is kept so that identity proves no new one was shown.
        AlertDialog before = latestDialog();
        LockerActivity recent = start(LockerActivity.class);
        recent.findViewById(R.id.save_button).performClick();
        idle();
        assertTrue(before == latestDialog());
        assertEquals(Activity.RESULT_OK, shadowOf(recent).getResultCode());
        assertTrue(recent.isFinishing());
        assertTrue(prefs().getBoolean("lockStatus", false));
    }

    @Test
    public void resetItem_removesPendingRelock() {
        storeLock("1234", true);
        LockerActivity locked = start(LockerActivity.class);
        Toolbar toolbar = locked.findViewById(R.id.toolbar);
        // While the lock is on, the reset item is hidden.
        assertFalse(toolbar.getMenu().findItem(R.id.menu_reset_password).isVisible());

        // Lock off with a relock deadline 4 s ahead counts as a pending relock, and only then is
        // the reset item visible.
        prefs().edit().putBoolean("lockStatus", false)
                .putLong("unlockExpiration", System.currentTimeMillis() + 4000).commit();
        LockerActivity activity = start(LockerActivity.class);
        toolbar = activity.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.menu_reset_password).isVisible());

        menu(activity, R.id.menu_reset_password);
        assertEquals(activity.getString(R.string.activity_password_dialog_reset_password_title), title(latestDialog()));
        confirm();
        // Confirming removes the deadline key entirely, so the lock stays inactive, and the screen
        // finishes as cancelled with the unlocked toast.
        assertFalse(prefs().contains("unlockExpiration"));
        assertFalse(new PreferenceStore(app).isLockActive());
        assertEquals(activity.getString(R.string.message_app_is_unlocked), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unlockWithPasscode_wrongStaysLockedRightUnlocksAndRestarts() {
        storeLock("1234", true);
        UnlockerActivity activity = start(UnlockerActivity.class);
        Button unlock = activity.findViewById(R.id.unlock_button);

        // A wrong code only shows the error; the lock stays active and the screen stays open.
        type(activity, "9999");
        unlock.performClick();
        idle();
        assertEquals(activity.getString(R.string.activity_password_wrong_password_error),
                String.valueOf(((TextInputLayout) activity.findViewById(R.id.password_layout)).getError()));
        assertTrue(new PreferenceStore(app).isLockActive());
        assertFalse(activity.isFinishing());

        // With the stay-unlocked box checked and the right code, the deadline must fall 4000 ms
        // after the click; bounding it between before+4000 and now+4000 allows for the time the
        // click takes.
        CheckBox relock = activity.findViewById(R.id.stay_unlocked_checkbox);
        relock.setChecked(true);
        type(activity, "1234");
        long before = System.currentTimeMillis();
        unlock.performClick();
        idle();
        assertFalse(prefs().getBoolean("lockStatus", true));
        long expiration = prefs().getLong("unlockExpiration", 0);
        assertTrue(expiration >= before + 4000 && expiration <= System.currentTimeMillis() + 4000);
        assertTrue(activity.isFinishing());
        assertRestartedLauncher(activity);
        // 4 s after leaving, the diary is locked again
        prefs().edit().putLong("unlockExpiration", System.currentTimeMillis() - 1).commit();
        assertTrue(new PreferenceStore(app).isLockActive());
    }

    @Test
    public void unlockWithBiometrics_optInThenPromptSuccessUnlocksForRelockWindow() {
        biometricHardware(true);
        LockerActivity locker = start(LockerActivity.class);
        CheckBox optIn = locker.findViewById(R.id.remember_password_checkbox);
        // The opt-in box shows only because hardware was reported; checking it and saving 1234
        // turns biometric unlock on.
        assertEquals(View.VISIBLE, optIn.getVisibility());
        optIn.setChecked(true);
        type(locker, "1234");
        locker.findViewById(R.id.save_button).performClick();
        idle();
        confirm();
        assertTrue(new PreferenceStore(app).isBiometricAuthenticationEnabled());

        UnlockerActivity activity = start(UnlockerActivity.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.unlock_fingerprint_button).getVisibility());
        long before = System.currentTimeMillis();
        // The shadow completes the current prompt successfully, and that unlocks just like the
        // passcode, including the 4 s relock deadline.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        idle();

        assertFalse(prefs().getBoolean("lockStatus", true));
        assertTrue(prefs().getLong("unlockExpiration", 0) >= before + 4000);
        assertTrue(activity.isFinishing());
        assertRestartedLauncher(activity);
    }

    @Test
    public void biometrics_hiddenWithoutHardware() {
        // With no hardware reported, the fingerprint button is hidden, no prompt starts and the
        // opt-in box is gone, even though biometric unlock is switched on in preferences.
        biometricHardware(false);
        storeLock("1234", true);
        prefs().edit().putBoolean("biometricAuthentication", true).commit();

        UnlockerActivity unlocker = start(UnlockerActivity.class);
        assertEquals(View.GONE, unlocker.findViewById(R.id.unlock_fingerprint_button).getVisibility());
        assertNull(ShadowBiometricPrompt.getCurrentPrompt());

        prefs().edit().putBoolean("lockStatus", false).commit();
        LockerActivity locker = start(LockerActivity.class);
        assertEquals(View.GONE, locker.findViewById(R.id.remember_password_checkbox).getVisibility());
    }

    @Test
    public void exitItem_leavesWithoutUnlocking() {
        storeLock("1234", true);
        UnlockerActivity activity = start(UnlockerActivity.class);
        type(activity, "1234");
        // Exit leaves with RESULT_CANCELED, starts nothing and keeps the lock, even though the
        // right code was typed.
        menu(activity, R.id.menu_exit);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(new PreferenceStore(app).isLockActive());
    }
}
