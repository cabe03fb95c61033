package biometrics;

import android.content.Context;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import app.diary.PreferenceStore;

import com.velderia.diary.R;

/**
 * Biometric unlock on top of androidx.biometric.
 */
public final class BiometricHelper {

    private final Context context;
    private final PreferenceStore prefs;

    public BiometricHelper(final Context context, final PreferenceStore prefs) {
        this.context = context;
        this.prefs = prefs;
    }

    /**
     * Whether the device can authenticate with a (weak or strong) biometric now.
     */
    public boolean isAvailable() {
        return BiometricManager.from(context)
                .canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK)
                == BiometricManager.BIOMETRIC_SUCCESS;
    }

    /**
     * Available and opted in by the user on the passcode screen.
     */
    public boolean isPromptAvailable() {
        return isAvailable() && prefs.isBiometricAuthenticationEnabled();
    }

    public void authenticate(final FragmentActivity activity,
            final BiometricPrompt.AuthenticationCallback callback) {
        final BiometricPrompt.PromptInfo info = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(activity.getString(R.string.biometric_prompt_title))
                .setNegativeButtonText(activity.getString(R.string.biometric_prompt_negative))
                .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_WEAK)
                .build();
        new BiometricPrompt(activity, ContextCompat.getMainExecutor(activity), callback)
                .authenticate(info);
    }

    /**
     * Callback base for callers that only handle success.
     */
    public static class BiometricCallback extends BiometricPrompt.AuthenticationCallback {
        public BiometricCallback() {
        }
    }
}
