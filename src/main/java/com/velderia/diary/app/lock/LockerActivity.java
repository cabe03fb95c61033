/*
 * Lets the user set or change the lock passcode and the biometric preference, both stored in
 * PreferenceStore. onCreate loads the stored state and routes text changes to
 * updateValidationState. The button and the Enter key both lead to submitPassword. submitPassword
 * either saves at once or shows a confirm dialog whose positive button runs the static
 * saveCallback, which calls saveAndFinish on the activity it receives. A confirmed reset from the
 * menu runs resetCallback, which calls exitIfNotLocked. A save returns RESULT_OK; up navigation
 * and a reset that removes the unlock expiry return RESULT_CANCELED.
 */
package com.velderia.diary.app.lock;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;

import com.velderia.diary.R;

import app.ui.ToolbarActivity;
import biometrics.BiometricHelper;
import callbacks.ActivityCallback;
import callbacks.ActivityLauncher;
import callbacks.BoundCallback;
import callbacks.ResultCallback;
import dialogs.ConfirmDialogFragment;
import keyboard.KeyboardHelper;
import logging.Logger;
import app.diary.CodeValidator;
import app.diary.PreferenceStore;
import setup.ActivitySetup;
import strings.StringUtils;
import texts.DialogText;
import app.theme.ThemeHelper;
import watchers.TextWatcherAdapter;
import insets.ViewUtils;

public class LockerActivity extends ToolbarActivity
{
    private static final Logger log = Logger.getLogger(LockerActivity.class);

    /**
     * The callback is static and gets the activity as a parameter, so the object itself holds no
     * reference to any LockerActivity instance. The cast requires that it only ever be used from
     * this screen.
     */
    private static final ActivityCallback resetCallback = new ActivityCallback()
    {
        @Override
        public void run(Activity activity)
        {
            ((LockerActivity) activity).exitIfNotLocked();
        }
    };

    /**
     * Every read and write in this screen goes through this store: the passcode, the biometric
     * flag and the unlock expiry.
     */
    private PreferenceStore lockManager;
    private BiometricHelper biometricHelper;

    private TextInputLayout passwordLayout;
    private EditText passwordField;
    private Button confirmButton;
    private CompoundButton biometricCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        applyOrientationLock();
        ThemeHelper.applyTheme(this);
        ActivitySetup.applyEdgeToEdge(this);

        setContentView(R.layout.activity_password);
        ViewUtils.applyInsets(findViewById(R.id.base_container));
        ViewUtils.styleSystemBars(getWindow(), getTheme());

        enableUpNavigation();
        lockManager = new PreferenceStore(this);
        biometricHelper = lockManager.getBiometricHelper();

        passwordLayout = findViewById(R.id.password_layout);
        passwordField = findViewById(R.id.password_edit);
        confirmButton = findViewById(R.id.save_button);
        biometricCheckBox = findViewById(R.id.remember_password_checkbox);

        TextWatcherAdapter watcher = new TextWatcherAdapter()
        {
            @Override
            public void afterTextChanged(Editable text)
            {
                // Re-validates on every edit, so the error text and the confirm button state
                // follow each keystroke.
                updateValidationState();
            }
        };

        TextView.OnEditorActionListener actionListener = new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event)
            {
                // A hardware Enter key delivers a non-null event. Both its down and up are
                // consumed, but only the up submits, so one press submits once. A null event, as
                // from a soft-keyboard action, returns false and is left to default handling.
                if (event != null)
                {
                    if (event.getAction() == KeyEvent.ACTION_UP)
                    {
                        submitPassword();
                    }

                    return true;
                }

                return false;
            }
        };

        passwordField.addTextChangedListener(watcher);
        passwordField.setOnEditorActionListener(actionListener);

        confirmButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                submitPassword();
            }
        });

        // Loads the stored state before updateValidationState, so the error and button state match
        // the prefilled passcode rather than an empty field.
        loadPasswordState();
        updateValidationState();
    }

    @Override
    public void finish()
    {
        // Applied before super.finish so every exit path, including saveAndFinish and
        // exitIfNotLocked, hides the soft keyboard.
        ActivityLauncher.hideKeyboard(this);
        super.finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.activity_password, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);

        MenuItem resetMenuItem = menu.findItem(R.id.menu_reset_password);

        // The reset item is shown only while an unlock expiry is stored; exitIfNotLocked calls
        // invalidateOptionsMenu so that this check runs again.
        if (lockManager.hasUnlockExpiration())
        {
            resetMenuItem.setVisible(true);
        }
        else
        {
            resetMenuItem.setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Items handleMenuItem does not recognise fall through to the superclass.
        return handleMenuItem(item) || super.onOptionsItemSelected(item);
    }

    private void applyOrientationLock()
    {
        // A boolean resource decides whether the screen is held in portrait; when it is false, the
        // orientation is left unchanged.
        if (getResources().getBoolean(R.bool.lock_portrait_orientation))
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    private boolean consumeUnlockExpiration()
    {
        // Returns true only if an unlock expiry was present and removed; exitIfNotLocked uses this
        // to choose between refreshing the menu and closing the screen.
        return lockManager.consumeUnlockExpiration();
    }

    /**
     * Runs when the reset dialog is confirmed. If no unlock expiry was removed, only the menu is refreshed
     * so onPrepareOptionsMenu recomputes the reset item; otherwise the screen closes with
     * RESULT_CANCELED.
     */
    private void exitIfNotLocked()
    {
        if (!consumeUnlockExpiration())
        {
            invalidateOptionsMenu();
            return;
        }

        Toast.makeText(this, R.string.message_app_is_unlocked, Toast.LENGTH_LONG).show();
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * The confirm dialog hands back the activity and the password bound in submitPassword; a null
     * or empty password is dropped and nothing is saved.
     */
    private static final ResultCallback<String> saveCallback = new ResultCallback<String>()
    {
        @Override
        public void onResult(Activity activity, String data)
        {
            if (StringUtils.isEmpty(data))
            {
                return;
            }

            ((LockerActivity) activity).saveAndFinish(data);
        }
    };

    private String readPassword()
    {
        // Returns null both for an empty field and for text that CodeValidator rejects.
        // updateValidationState and submitPassword each treat null as 'nothing to submit'.
        if (TextUtils.isEmpty(passwordField.getText()))
        {
            return null;
        }

        String password = passwordField.getText().toString();

        if (!CodeValidator.isValidCode(password))
        {
            return null;
        }

        return password;
    }

    private boolean handleMenuItem(MenuItem item)
    {
        int menuItemId = item.getItemId();

        if (menuItemId == android.R.id.home)
        {
            // Up navigation leaves the stored passcode untouched and reports RESULT_CANCELED.
            setResult(Activity.RESULT_CANCELED);
            finish();
            return true;
        }

        if (menuItemId == R.id.menu_reset_password)
        {
            confirmReset();
            return true;
        }

        return false;
    }

    private void loadPasswordState()
    {
        // nullToEmpty means a missing stored passcode reaches the validator as an empty string
        // rather than null.
        String storedPassword = StringUtils.nullToEmpty(lockManager.getLockPasscode());

        if (CodeValidator.isValidCode(storedPassword))
        {
            // A valid stored passcode is prefilled and the keyboard is opened, so the user can
            // edit it directly.
            passwordField.setText(storedPassword);
            KeyboardHelper.showKeyboard(passwordField);
        }
        else
        {
            passwordField.setText(null);
        }

        // When biometrics are unavailable the checkbox is hidden, and saveAndFinish then skips
        // writing the biometric flag.
        if (biometricHelper.isAvailable())
        {
            biometricCheckBox.setChecked(lockManager.isBiometricAuthenticationEnabled());
            biometricCheckBox.setVisibility(View.VISIBLE);
        }
        else
        {
            biometricCheckBox.setVisibility(View.GONE);
        }
    }

    /**
     * Outcomes: no stored passcode, a different passcode, or a matching one whose unlock has
     * expired each ask for confirmation and save through saveCallback; a match that has not
     * expired saves at once.
     */
    private void submitPassword()
    {
        // The Enter-key path calls this whatever the button state, so invalid input is rejected
        // here again.
        String password = readPassword();

        if (StringUtils.isEmpty(password))
        {
            return;
        }

        String existingPassword = lockManager.getLockPasscode();

        if (StringUtils.isEmpty(existingPassword))
        {
            // no password created yet, so create one
            BoundCallback<String> positiveCallback = new BoundCallback<String>(saveCallback, password);
            DialogText positiveButtonText = DialogText.of(R.string.button_save);
            DialogText negativeButtonText = DialogText.of(android.R.string.cancel);

            // BoundCallback carries the typed password, so confirming passes that password to
            // saveCallback and on to saveAndFinish.
            ConfirmDialogFragment.showDialogSafely(DialogText.of(R.string.activity_password_dialog_new_password_title), DialogText.of(R.string.activity_password_dialog_new_password_message, password), positiveCallback, positiveButtonText, negativeButtonText, getSupportFragmentManager());
            return;
        }

        // The comparison is by content; for example, stored "1234" and typed "1243" differ and ask
        // before overwriting.
        if (!StringUtils.equals(password, existingPassword))
        {
            // passwords are different
            BoundCallback<String> positiveCallback = new BoundCallback<String>(saveCallback, password);
            DialogText positiveButtonText = DialogText.of(R.string.button_save);
            DialogText negativeButtonText = DialogText.of(android.R.string.cancel);

            ConfirmDialogFragment.showDialogSafely(DialogText.of(R.string.activity_password_dialog_invalid_password_title), DialogText.of(R.string.activity_password_dialog_invalid_password_message, password), positiveCallback, positiveButtonText, negativeButtonText, getSupportFragmentManager());
            return;
        }

        if (lockManager.isUnlockExpired())
        {
            // the passwords match but the unlock has expired
            BoundCallback<String> positiveCallback = new BoundCallback<String>(saveCallback, password);
            DialogText positiveButtonText = DialogText.of(R.string.button_save);
            DialogText negativeButtonText = DialogText.of(android.R.string.cancel);

            // This branch uses the unlock-expired title with the same message as the new-password
            // case.
            ConfirmDialogFragment.showDialogSafely(DialogText.of(R.string.activity_password_dialog_unlock_expired_password_title), DialogText.of(R.string.activity_password_dialog_new_password_message, password), positiveCallback, positiveButtonText, negativeButtonText, getSupportFragmentManager());
            return;
        }

        // default case: the passwords match and the unlock is still valid
        saveAndFinish(password);
    }

    private void updateValidationState()
    {
        String password = readPassword();

        // null covers both an empty field and a rejected code, so both cases show the same error
        // text.
        if (password == null)
        {
            // update error state
            passwordLayout.setError(getString(R.string.activity_password_invalid_password_error));
            // With the button disabled, only the Enter key can still reach submitPassword, and
            // submitPassword rejects the input again.
            confirmButton.setEnabled(false);
        }
        else
        {
            // update error state
            passwordLayout.setError(null);
            confirmButton.setEnabled(true);
        }
    }

    void saveAndFinish(String password)
    {
        // The biometric flag is written only when the checkbox was shown and biometrics are still
        // available; otherwise the stored setting keeps its value.
        if (biometricCheckBox.getVisibility() == View.VISIBLE && biometricHelper.isAvailable())
        {
            boolean authenticationEnabled = biometricCheckBox.isChecked();
            lockManager.setBiometricAuthentication(authenticationEnabled);
        }

        // The passcode is saved before the result is set, so a caller acting on RESULT_OK reads
        // the new value.
        lockManager.setLockPasscode(password);
        setResult(Activity.RESULT_OK);
        finish();
    }

    private void confirmReset()
    {
        ActivityCallback positiveCallback = resetCallback;
        DialogText positiveButtonText = DialogText.of(R.string.button_reset);
        DialogText negativeButtonText = DialogText.of(android.R.string.cancel);

        // On confirmation, resetCallback calls exitIfNotLocked on this activity.
        ConfirmDialogFragment.showDialog(DialogText.of(R.string.activity_password_dialog_reset_password_title), DialogText.of(R.string.activity_password_dialog_reset_password_message), positiveCallback, positiveButtonText, negativeButtonText, getSupportFragmentManager());
    }
}
