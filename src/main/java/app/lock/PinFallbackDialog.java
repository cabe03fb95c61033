/*
 * Dialog fragment that asks for a four-character PIN and offers biometric unlock when the helper
 * reports it available. onCreateView loads the lock settings and starts the biometric prompt on
 * first creation. It also wires the text watcher to updateConfirmState, and wires the editor
 * action and confirm button to verifyPin. Either a matching PIN or a successful biometric check
 * calls ActivityLauncher.onUnlocked and then m2(). Only the biometric path also calls
 * unlockTemporarily.
 */
package app.lock;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.biometric.BiometricPrompt;
import androidx.fragment.app.I_2;

import com.google.android.material.textfield.TextInputLayout;

import app.diary.PreferenceStore;
import biometrics.BiometricHelper;
import fragments.FragmentUtils;
import launch.ActivityLauncher;
import logging.Logger;
import text.TextWatcherAdapter;
import views.ViewUtils;

public final class PinFallbackDialog extends AppCompatDialogFragment {
	
	private static final Logger LOG = Logger.getLogger(PinFallbackDialog.class);
	private static final String TAG = FragmentUtils.tagFor(PinFallbackDialog.class);
	
	private TextInputLayout pinLayout;
	private EditText pinInput;
	private Button confirmButton;
	private Button biometricButton;
	
	private PreferenceStore lockSettings;
	private BiometricHelper biometricHelper;
	
	/**
	 * A null result means "not ready", and both verifyPin and updateConfirmState rely on it. For
	 * example, "123" and "12345" give null, while "1234" gives "1234".
	 */
	private String readPin() {
		if (TextUtils.isEmpty(pinInput.getText())) {
			return null;
		}
		// The PIN must be exactly four characters long
		if (pinInput.getText().toString().length() != 4) {
			return null;
		}
		return pinInput.getText().toString();
	}

	/**
	 * Called from onCreateView only when there is no saved state. It empties the field and shows
	 * the biometric button only if biometrics are available.
	 */
	private void resetPinInput() {
		pinInput.setText(null);
		if (biometricHelper.isAvailable()) {
			biometricButton.setVisibility(View.VISIBLE);
		} else {
			biometricButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Incomplete entries return silently. The match uses TextUtils.equals against the stored
	 * passcode, so a null stored passcode never matches a four-character entry. On a mismatch the
	 * field keeps its text and the layout shows an error string.
	 */
	private void verifyPin() {
		String enteredPin = readPin();
		
		if (enteredPin == null) {
			return;
		}
		
		if (TextUtils.equals(enteredPin, lockSettings.getLockPasscode())) {
			ActivityLauncher.onUnlocked(P1());
			m2();
			return;
		}
		
		pinLayout.setError(p0(2131886448));
	}
	
	/**
	 * Runs after every text change, so the button is enabled only for exactly four characters. Any
	 * mismatch error is cleared as soon as the user edits.
	 */
	private void updateConfirmState() {
		if (readPin() == null) {
			confirmButton.setEnabled(false);
		} else {
			confirmButton.setEnabled(true);
		}
		pinLayout.setError(null);
	}
	
	/**
	 * Shows the PIN fallback fragment.
	 **/
	public static void show(I_2 fragmentManager) {
		FragmentUtils.show(new PinFallbackDialog(), fragmentManager, TAG);
	}
	
	/**
	 * This callback is created with the fragment, before lockSettings is set. It only fires after
	 * startBiometric, which first runs once onCreateView has assigned lockSettings.
	 */
	private final BiometricPrompt.AuthenticationCallback authCallback = new BiometricHelper.BiometricCallback() {
		@Override
		public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
			lockSettings.unlockTemporarily();
			ActivityLauncher.onUnlocked(P1());
			m2();
		}
	};
	
	private void startBiometric() {
		biometricHelper.authenticate(this, authCallback);
	}
	
	@Override
	public void O0(Bundle savedInstanceState) {
		super.O0(savedInstanceState);
		setStyle(STYLE_NO_TITLE, 2131952454);
		w2(false);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = R1();
		View view = inflater.inflate(2131493032, container, false);
		ViewUtils.setupView(view);
		
		lockSettings = new PreferenceStore(context);
		biometricHelper = lockSettings.getBiometricHelper();
		
		// Biometric authentication starts right away on first creation
		if (savedInstanceState == null && biometricHelper.isAvailable()) {
			startBiometric();
		}
		
		pinLayout = (TextInputLayout) view.findViewById(2131296696);
		pinInput = (EditText) view.findViewById(2131296695);
		confirmButton  = (Button) view.findViewById(2131296884);
		biometricButton = (Button) view.findViewById(2131296371);
		
		TextWatcherAdapter codeFilter = new TextWatcherAdapter() {
			@Override
			public void afterTextChanged(Editable s) {
				updateConfirmState();
			}
		};
		
		// For key events, the PIN is checked only on ACTION_UP, while both down and up are
		// consumed, so one key press causes one check. Without an event, only the IME Done action
		// checks the PIN. Any other action returns false, leaving default handling in place.
		TextView.OnEditorActionListener inputListener = new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (event != null) {
					if (event.getAction() == KeyEvent.ACTION_UP) {
						verifyPin();
					}
					return true;
				}
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					verifyPin();
					return true;
				}
				return false;
			}
		};
		
		pinInput.addTextChangedListener(codeFilter);
		pinInput.setOnEditorActionListener(inputListener);
		
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				verifyPin();
			}
		});
		
		biometricButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startBiometric();
			}
		});
		
		// The field is reset only on first creation. updateConfirmState runs in every case, so the
		// button state matches whatever text the field currently holds.
		if (savedInstanceState == null) {
			resetPinInput();
		}
		updateConfirmState();
		
		return view;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		Window window = dialog.getWindow();
		if (window != null) {
			// Keeps the soft keyboard shown and resizes the window so the PIN field stays above
			// it. getWindow can return null, hence the check.
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
		return dialog;
	}
	
}
