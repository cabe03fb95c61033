/*
 * Asks for the passcode or for biometric authentication before the app may be used, recording the
 * unlock in PreferenceStore. Typing, the Enter key, the done action and the unlock button all lead
 * to attemptUnlock, which needs exactly four characters and passes them to tryUnlock together with
 * the temporary-unlock checkbox. A biometric success goes through biometricCallback and always
 * records a temporary unlock. Both success paths report RESULT_CANCELED, finish, and relaunch the
 * app through restartApp; the exit menu item cancels without unlocking.
 */
package com.velderia.diary.app.lock;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.biometric.BiometricPrompt;

import com.google.android.material.textfield.TextInputLayout;

import com.velderia.diary.R;

import app.ui.ToolbarActivity;
import biometrics.BiometricHelper;
import callbacks.ActivityLauncher;
import logging.Logger;
import app.diary.PreferenceStore;
import setup.ActivitySetup;
import app.theme.ThemeHelper;
import watchers.TextWatcherAdapter;
import insets.ViewUtils;

public final class UnlockerActivity extends ToolbarActivity
{
    private static final Logger log = Logger.getLogger(UnlockerActivity.class);

    private PreferenceStore lockManager;
    private BiometricHelper biometricHelper;

    private TextInputLayout passwordLayout;
    private EditText passwordField;
    private Button unlockButton;
    /**
     * When checked at unlock time, tryUnlock receives true for a temporary unlock.
     */
    private CheckBox temporaryUnlockCheckBox;
    private Button biometricButton;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        applyOrientationLock();
        ThemeHelper.applyTheme(this);
        ActivitySetup.applyEdgeToEdge(this);

        setContentView(R.layout.activity_password2);
        ViewUtils.applyInsets(findViewById(R.id.base_container));
        ViewUtils.styleSystemBars(getWindow(), getTheme());

        lockManager = new PreferenceStore(this);
        biometricHelper = lockManager.getBiometricHelper();

        // Prompts automatically only on first creation, so recreating the activity does not raise
        // the prompt a second time.
        if (savedInstanceState == null && biometricHelper.isPromptAvailable())
        {
            startBiometricPrompt();
        }

        passwordLayout = findViewById(R.id.password_layout);
        passwordField = findViewById(R.id.password_edit);
        unlockButton = findViewById(R.id.unlock_button);
        temporaryUnlockCheckBox = findViewById(R.id.stay_unlocked_checkbox);
        biometricButton = findViewById(R.id.unlock_fingerprint_button);

        TextWatcherAdapter watcher = new TextWatcherAdapter()
        {
            @Override
            public void afterTextChanged(Editable text)
            {
                updateUnlockButton();
            }
        };

        TextView.OnEditorActionListener actionListener = new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent)
            {
                if (keyEvent != null)
                {
                    if (keyEvent.getAction() == KeyEvent.ACTION_UP)
                    {
                        attemptUnlock();
                    }

                    // A hardware Enter key is consumed on both down and up but unlocks only on the
                    // up. A soft keyboard's done action arrives with a null event and is handled
                    // by the check below.
                    return true;
                }

                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    attemptUnlock();
                    return true;
                }

                return false;
            }
        };

        passwordField.addTextChangedListener(watcher);
        passwordField.setOnEditorActionListener(actionListener);

        unlockButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                attemptUnlock();
            }
        });

        biometricButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                startBiometricPrompt();
            }
        });

        if (savedInstanceState == null)
        {
            // Runs only on first creation, so restored text and checkbox state survive recreation.
            resetFields();
        }

        // Visibility is not restored with the view state, so it is set again after recreation.
        biometricButton.setVisibility(biometricHelper.isPromptAvailable() ? View.VISIBLE : View.GONE);

        updateUnlockButton();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.activity_password2, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return handleMenuItem(item) || super.onOptionsItemSelected(item);
    }

    private void applyOrientationLock()
    {
        if (getResources().getBoolean(R.bool.lock_portrait_orientation))
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    private String readPassword()
    {
        if (TextUtils.isEmpty(passwordField.getText()))
        {
            return null;
        }

        String password = passwordField.getText().toString();

        // Only exactly four characters count: "123" and "12345" both return null, and "1234" is
        // returned.
        if (password.length() != 4)
        {
            return null;
        }

        return password;
    }

    private boolean handleMenuItem(MenuItem item)
    {
        int menuItemId = item.getItemId();

        if (menuItemId == R.id.menu_exit)
        {
            ActivityLauncher.hideKeyboard(this);
            setResult(Activity.RESULT_CANCELED);
            finish();
            return true;
        }

        return false;
    }

    private void resetFields()
    {
        passwordField.setText(null);

        // The checkbox starts checked when the store recommends a temporary unlock; otherwise it
        // is checked only if an unlock expiry is already stored.
        if (lockManager.isTemporaryUnlockRecommended())
        {
            temporaryUnlockCheckBox.setChecked(true);
        }
        else
        {
            temporaryUnlockCheckBox.setChecked(lockManager.hasUnlockExpiration());
        }

        if (biometricHelper.isPromptAvailable())
        {
            biometricButton.setVisibility(View.VISIBLE);
        }
        else
        {
            biometricButton.setVisibility(View.GONE);
        }
    }

    private void attemptUnlock()
    {
        String password = readPassword();

        if (password == null)
        {
            return;
        }

        boolean temporaryUnlock = temporaryUnlockCheckBox.isChecked();

        // The checkbox value decides whether this unlock is recorded as temporary.
        if (lockManager.tryUnlock(password, temporaryUnlock))
        {
            ActivityLauncher.hideKeyboard(this);
            // Success also reports RESULT_CANCELED. The unlock is recorded in PreferenceStore, and
            // restartApp opens the app again.
            setResult(Activity.RESULT_CANCELED);
            finish();
            restartApp();
            return;
        }

        // This error stays until the next edit, when updateUnlockButton clears it.
        passwordLayout.setError(getString(R.string.activity_password_wrong_password_error));
    }

    private void updateUnlockButton()
    {
        if (readPassword() == null)
        {
            unlockButton.setEnabled(false);
        }
        else
        {
            unlockButton.setEnabled(true);
        }

        // Any edit clears a previous wrong-passcode error, so it never outlives the text it refers
        // to.
        passwordLayout.setError(null);
    }

    private void startBiometricPrompt()
    {
        biometricHelper.authenticate(this, biometricCallback);
    }

    /**
     * Created as a field initializer, so it exists before onCreate can call startBiometricPrompt.
     * Success always unlocks temporarily and ignores the checkbox.
     */
    private final BiometricPrompt.AuthenticationCallback biometricCallback = new BiometricHelper.BiometricCallback() {
        @Override
        public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result)
        {
            lockManager.unlockTemporarily();
            setResult(Activity.RESULT_CANCELED);
            finish();
            restartApp();
        }
    };

    private void restartApp()
    {
        String appPackageName = getPackageName();
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(appPackageName);
        // NEW_TASK and CLEAR_TOP start the launcher activity again and clear any activities above
        // an existing instance of it in the task.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Removes the package field from the launch intent; the component set by
        // getLaunchIntentForPackage still picks the target.
        launchIntent.setPackage(null);

        startActivity(launchIntent);
    }
}
