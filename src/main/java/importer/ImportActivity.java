/*
 * Screen for importing a diary archive whose URI arrives in the launching intent. onCreate reads
 * the URI, shows its name plus a warning for file URIs, and sets the controls. The import button
 * checks the storage permission below API 30, then starts an ImportTask in a task fragment found
 * by tag or created once. Progress updates drive the bar. On completion, a positive count saves
 * the password, shows a toast, finishes and relaunches the app. A zero count or an
 * ExecutionException shows an error dialog instead. updateControls keeps the buttons in line with
 * the task state and runs after every such change.
 */
package importer;

import com.velderia.diary.R;

import task.TaskListener;
import task.AsyncTaskFragment;
import task.TaskResult;
import task.Progress;

import fragments.FragmentUtils;

import app.diary.PreferenceStore;

import app.theme.ThemeHelper;

import dialogs.MessageDialogFragment;

import androidx.core.app.ActivityCompat;

import intents.IntentFactory;

import documents.DocumentInfo;

import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.exception.ZipExceptionConstants;

import filters.InputFilters;

import texts.DialogText;

import logging.Logger;

import androidx.core.content.ContextCompat;

import setup.ActivitySetup;

import widgets.TextViews;

import views.ViewFinder;

import insets.ViewUtils;

import net.UriParser;

import strings.StringUtils;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.textfield.TextInputLayout;

import java.util.concurrent.ExecutionException;

public class ImportActivity extends AppCompatActivity implements View.OnClickListener, TaskListener<Integer> {

    private static final Logger log = Logger.forClass(ImportActivity.class);

    private View cancelButton;
    private View importButton;
    private View warningView;
    private TextView pathText;
    private TextInputLayout passwordLayout;
    private EditText passwordEdit;
    private ProgressBar progressBar;
    /**
     * Source of the password used to prefill the field, and where the password is stored after a
     * successful import.
     */
    private PreferenceStore repository;
    /**
     * Assigned in onCreate before anything reads it. Every later method assumes it is set.
     */
    private AsyncTaskFragment<Integer> importTask;
    /**
     * Null when the intent carried neither data nor a stream extra; updateControls then keeps the
     * import disabled.
     */
    private Uri sourceUri;

    /**
     * While a task runs, only cancel is enabled. When idle, password entry and the import button
     * need a URI that isFileUri rejects.
     */
    private void updateControls() {
        if (importTask.isRunning()) {
            passwordLayout.setEnabled(false);
            importButton.setEnabled(false);
            cancelButton.setEnabled(true);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            if ((sourceUri == null) || isFileUri(sourceUri)) {
                passwordLayout.setEnabled(false);
                importButton.setEnabled(false);
            } else {
                passwordLayout.setEnabled(true);
                importButton.setEnabled(true);
            }

            cancelButton.setEnabled(false);
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    @Nullable
    private static DocumentInfo resolveDocument(ContentResolver contentResolver, Uri uri) {
        // Returns null instead of throwing when the provider denies access, so refreshPath falls
        // back to the raw URI path.
        try {
            return DocumentInfo.query(contentResolver, uri);
        } catch (SecurityException e) {
            return null;
        }
    }

    @Nullable
    private Uri getUriFromIntent(@NonNull Intent intent) {
        String action = intent.getAction();

        // ACTION_VIEW uses the intent data. Every other action, including ACTION_SEND, reads the
        // EXTRA_STREAM parcelable.
        if (Intent.ACTION_VIEW.equals(action)) {
            return intent.getData();
        } else if (Intent.ACTION_SEND.equals(action)) {
            return IntentFactory.getParcelable(intent, Intent.EXTRA_STREAM);
        } else {
            return IntentFactory.getParcelable(intent, Intent.EXTRA_STREAM);
        }
    }

    /**
     * Maps the failure cause to a message. ZipException codes 4 and 5 have their own texts,
     * and the non-zip message is shown like code 4. Security and illegal-state failures share one
     * message, and everything else gets the generic one.
     */
    private void showImportError(ExecutionException error) {
        // The task wraps its failure in ExecutionException, so the wrapped cause decides which
        // message is shown.
        Throwable cause = error.getCause();

        if (cause instanceof ZipException) {
            ZipException archiveError = (ZipException) cause;
            switch (archiveError.getCode()) {
                case ZipExceptionConstants.notZipFile:
                    showError(getString(R.string.import_error_no_data));
                    break;
                case ZipExceptionConstants.WRONG_PASSWORD:
                    showError(getString(R.string.import_error_password));
                    break;
                default:
                    // An archive can fail with a code other than notZipFile but still carry this
                    // exact message; it then gets the no-data text like code 4.
                    if ("zip headers not found. probably not a zip file".equals(archiveError.getMessage())) {
                        showError(getString(R.string.import_error_no_data));
                    } else {
                        showError(getString(R.string.import_error_title));
                    }
                    break;
            }
        } else if (cause instanceof SecurityException) {
            showError(getString(R.string.import_error_access));
        } else if (cause instanceof IllegalStateException) {
            showError(getString(R.string.import_error_access));
        } else {
            showError(getString(R.string.import_error_title));
        }
    }

    /**
     * True for null, and from API 30 (R) on also for file-scheme URIs. Below API 30 any non-null
     * URI gives false, so file URIs stay importable there.
     */
    private static boolean isFileUri(@Nullable Uri uri) {
        if (uri == null) {
            return true;
        }

        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) && "file".equals(UriParser.getScheme(uri));
    }

    private void prefillPassword() {
        TextViews.setText(passwordEdit, repository.getPassword());
    }

    /**
     * From API 30 on no runtime read permission is requested. Below that, the import waits until
     * READ_EXTERNAL_STORAGE is granted.
     */
    private boolean needsStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return false;
        }

        return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
    }

    @SuppressWarnings("unchecked")
    private <T> AsyncTaskFragment<T> getOrCreateTaskFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        AsyncTaskFragment fragment = (AsyncTaskFragment) FragmentUtils.findByTag(fragmentManager, "AsyncCommandFragment");

        if (fragment != null) {
            return fragment;
        }

        AsyncTaskFragment<T> newFragment = new AsyncTaskFragment<T>();

        // commit is asynchronous, so the new fragment cannot yet be found by tag. The returned
        // reference is used directly instead.
        fragmentManager
                .beginTransaction()
                .add(newFragment, "AsyncCommandFragment")
                .commit();

        return newFragment;
    }

    private void refreshPath() {
        if (sourceUri == null) {
            TextViews.setText(pathText, getString(R.string.import_no_file));
        } else {
            // Prefers the provider's display name. With no readable document info or an empty
            // name, the URI path is shown instead.
            DocumentInfo file = resolveDocument(getContentResolver(), sourceUri);
            if ((file != null) && StringUtils.isNotEmpty(file.displayName)) {
                TextViews.setText(pathText, file.displayName);
            } else {
                TextViews.setText(pathText, sourceUri.getPath());
            }
        }

        // The warning shows only for URIs that isFileUri flags, which are the same URIs for which
        // updateControls keeps the import disabled.
        if ((sourceUri == null) || !isFileUri(sourceUri)) {
            warningView.setVisibility(View.GONE);
        } else {
            warningView.setVisibility(View.VISIBLE);
        }
    }

    private void requestStoragePermission() {
        // Request code 1 is matched in onRequestPermissionsResult, which starts the import when
        // the permission is granted.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
    }

    private void savePassword(String password) {
        repository.setPassword(password);
    }

    private void showError(CharSequence text) {
        showDialog(getString(R.string.import_error_title), text);
    }

    private void showDialog(CharSequence title, CharSequence message) {
        // An empty title or message is passed to the dialog as null instead of as empty text.
        DialogText titleText = StringUtils.isEmpty(title) ? null : DialogText.of(title);
        DialogText messageText = StringUtils.isEmpty(message) ? null : DialogText.of(message);

        MessageDialogFragment.showDialog(titleText, messageText, getSupportFragmentManager());
    }

    private void showToast(CharSequence text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    private void restartApp() {
        Intent baseIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());

        // Called right after finish(). The flags start the launcher activity in a new task,
        // clearing activities above it and returning to home when it is left.
        baseIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        baseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        baseIntent.addFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);

        baseIntent.setPackage(null);
        startActivity(baseIntent);
    }

    private void startImport() {
        // Read once here and handed to the task. onComplete reads the field again when saving the
        // password.
        String password = TextViews.getText(passwordEdit);

        // The bar stays indeterminate until the first onProgress call supplies a maximum.
        progressBar.setProgress(0);
        progressBar.setIndeterminate(true);
        importTask.start(new ImportTask(this, sourceUri, password));

        // Called after start so the controls switch to the running state.
        updateControls();
    }

    private void tryStartImport() {
        if (needsStoragePermission()) {
            requestStoragePermission();
        } else {
            startImport();
        }
    }

    private void cancelImport() {
        // Cancel is only sent to a running task. The controls are refreshed either way.
        if (importTask.isRunning()) {
            importTask.cancel();
        }

        updateControls();
    }

    @Override
    public void onProgress(Progress progress) {
        // The first update leaves the indeterminate state set in startImport.
        if (progressBar.isIndeterminate()) {
            progressBar.setIndeterminate(false);
        }

        int total = progress.max;
        int current = progress.current;

        // The maximum is reset only when it changes. For example, progress 3 of 10 sets the max to
        // 10 once, and later updates with the same total only move the position.
        if (progressBar.getMax() != total) {
            progressBar.setMax(total);
        }

        progressBar.setProgress(current);
    }

    @Override
    public void onComplete(TaskResult<Integer> result) {
        // The controls are refreshed before any early return, so the buttons leave the running
        // state even when the result is null.
        updateControls();

        if (result == null) {
            return;
        }

        try {
            // Only getValue in this block can throw ExecutionException, which carries the task's
            // failure to showImportError.
            int importedCount = result.getValue();

            // Zero or negative counts are reported as no data. The password is not saved and the
            // screen stays open.
            if (importedCount <= 0) {
                showError(getString(R.string.import_error_no_data));
                return;
            }

            // The password is stored only after an import with a positive count; the activity then
            // finishes and the app is relaunched.
            savePassword(TextViews.getText(passwordEdit));
            showToast(getString(R.string.import_complete));
            finish();
            restartApp();
        } catch (ExecutionException e) {
            showImportError(e);
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();

        if (viewId == R.id.import_button) {
            tryStartImport();
        } else if (viewId == R.id.import_cancel_button) {
            cancelImport();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyTheme(this);
        ActivitySetup.applyEdgeToEdge(this);
        setContentView(R.layout.activity_import);

        View rootLayout = findViewById(R.id.main_layout);
        ViewUtils.applyInsets(rootLayout);
        ViewUtils.styleSystemBars(getWindow(), getTheme());

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        repository = new PreferenceStore(this);
        // Must run before updateControls, which reads importTask.
        importTask = getOrCreateTaskFragment();
        // Sets sourceUri before refreshPath and updateControls read it.
        sourceUri = getUriFromIntent(getIntent());
        pathText = ViewFinder.find(this, R.id.import_file_path);
        warningView = ViewFinder.find(this, R.id.import_file_warning);
        passwordLayout = ViewFinder.find(this, R.id.import_password_layout);
        passwordEdit = passwordLayout.getEditText();
        importButton = ViewFinder.find(this, R.id.import_button);
        cancelButton = ViewFinder.find(this, R.id.import_cancel_button);
        progressBar = ViewFinder.find(this, R.id.import_progress);

        ViewFinder.setOnClickListener(this, importButton, cancelButton);

        // Replaces any filters already on the field with the single password filter.
        passwordEdit.setFilters(new InputFilter[]{InputFilters.PASSWORD});

        // Only on a fresh start. After recreation, the field keeps its restored text instead of
        // being overwritten with the stored password.
        if (savedInstanceState == null) {
            prefillPassword();
        }

        refreshPath();
        updateControls();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent replaces the source URI, and the path, warning and controls are refreshed
        // for the new file.
        sourceUri = getUriFromIntent(intent);

        refreshPath();
        updateControls();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1:
                // An empty grant array, which the platform delivers when the request is
                // interrupted, counts as a denial.
                if ((grantResults.length >= 1) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    startImport();
                } else {
                    showError(getString(R.string.import_error_no_permission));
                }

                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
