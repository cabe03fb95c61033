/*
 * Tracks a short unlock grace deadline for an activity. onResume and onUserInteraction push the
 * deadline to now plus MILLIS. showUnlockIfExpired opens the PIN dialog once the deadline has
 * passed, but only if a lock is configured. saveState and create carry the deadline across
 * recreation. Whether security is enabled is read once in the constructor, so later settings
 * changes are seen only by a new instance.
 */
package app.lock;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.u_2;

import app.diary.CodeValidator;
import app.diary.PreferenceStore;

import logging.Logger;

import bundle.BundleUtil;

public final class UnlockGrace {
	
	private static final Logger LOG = Logger.getLogger(UnlockGrace.class);
	private static final long MILLIS = 3000;
	
	private final boolean securityEnabled;
	private long expirationTime;
	
	/**
	 * A saved deadline is reused as is, even if it has already passed, so a restored activity can
	 * show the lock straight away. Without saved state, the deadline is now plus 3000 ms.
	 */
	public static UnlockGrace create(Context context, Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			Long savedTime = BundleUtil.getLong(savedInstanceState, "unlockingExpirationTime");
			if (savedTime != null) {
				return new UnlockGrace(context, savedTime);
			}
		}
		return new UnlockGrace(context, System.currentTimeMillis() + MILLIS);
	}
	
	private UnlockGrace(Context context, long expirationTime) {
		PreferenceStore lockSettings = new PreferenceStore(context);
		this.securityEnabled = isLockConfigured(lockSettings);
		this.expirationTime = expirationTime;
	}
	
	private boolean isExpired() {
		return System.currentTimeMillis() >= expirationTime;
	}
	
	private void extendExpiration() {
		expirationTime = System.currentTimeMillis() + MILLIS;
	}
	
	/**
	 * All three checks must pass: a non-null passcode, one that CodeValidator accepts, and an
	 * unlock expiration setting.
	 */
	private static boolean isLockConfigured(PreferenceStore lockSettings) {
		String lockCode = lockSettings.getLockPasscode();
		if (lockCode == null) {
			return false;
		}
		if (!CodeValidator.isValidCode(lockCode)) {
			return false;
		}
		if (!lockSettings.hasUnlockExpiration()) {
			return false;
		}
		return true;
	}
	
	/**
	 * Extends the grace period.
	 */
	public void onUserInteraction() {
		extendExpiration();
	}
	
	public void onPause() {
		
	}
	
	/**
	 * Restarts the grace period.
	 */
	public void onResume() {
		extendExpiration();
	}
	
	/**
	 * Checks expiration time and opens the unlocking dialog if necessary.
	 */
	public void showUnlockIfExpired(u_2 activity) {
		// Example: onResume at t=10000 sets the deadline to 13000. A check at 12999 shows nothing;
		// at 13000 the >= test passes and the dialog opens.
		if (securityEnabled && isExpired()) {
			PinFallbackDialog.show(activity.v0());
		}
	}
	
	public void saveState(Bundle outState) {
		outState.putLong("unlockingExpirationTime", expirationTime);
	}

}
