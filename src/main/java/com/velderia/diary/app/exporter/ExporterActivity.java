/*
 * A screen that exports the diary to a zip and delivers it to a share target, a user-picked
 * document or the Downloads folder. onCreate wires the views, the saved naming rule and password,
 * and the destination list, whose last entry is local storage. Export opens the system save dialog
 * for local storage, or asks for the storage permission where needed, then runs ExportTask inside
 * an AsyncTaskFragment that reports back through onProgress and onComplete. pendingUri carries the
 * picked document from the picker result, across recreation, to onComplete, which renames the
 * finished file and passes it to deliverExport.
 */
package com.velderia.diary.app.exporter;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.InputFilter;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.textfield.TextInputLayout;

import com.velderia.diary.R;

import bundles.BundleUtil;
import task.TaskListener;
import task.AsyncTaskFragment;
import task.Progress;
import task.TaskResult;
import destination.Destination;
import destination.DestinationAdapter;
import destination.Destinations;
import destination.LocalStorageDestination;
import app.diary.EntryDao;
import app.diary.PreferenceStore;
import documents.DocumentInfo;
import files.FileTransfer;
import fragments.FragmentUtils;
import filters.InputFilters;
import watchers.TextWatcherAdapter;
import insets.ViewUtils;
import intents.IntentFactory;
import app.io.FileUtils;
import app.io.IoUtils;
import logging.Logger;
import naming.FileNamingRule;
import packages.PackageQuery;
import setup.ActivitySetup;
import documents.DocumentHelper;
import strings.StringUtils;
import texts.DialogText;
import app.theme.ThemeHelper;
import app.time.model.CalendarDateTime;
import toolbar.ActionBarHelper;
import dialogs.MessageDialogFragment;
import views.ViewFinder;
import widgets.TextViews;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

public final class ExporterActivity extends AppCompatActivity implements View.OnClickListener,
		TaskListener<File> {

	private static final Logger log = Logger.getLogger(ExporterActivity.class);
	/**
	 * With this on, local exports go first through the system save dialog and the path line stays
	 * hidden.
	 */
	private static final boolean useSafPicker = true;

	public static Intent createIntent(Context context) {
		return IntentFactory.create(context, ExporterActivity.class);
	}

	private PreferenceStore prefs;
	private AsyncTaskFragment<File> exportCommand;
	private Spinner destinationSpinner;
	private DestinationAdapter destinationAdapter;
	private TextView pathLabel;
	private FileNamingRule namingRule;
	private CalendarDateTime fileNameTime;
	private TextView namingText;
	private View namingButton;
	private TextInputLayout passwordLayout;
	private EditText passwordEdit;
	private CheckBox passwordCheck;
	private View exportButton;
	private View cancelButton;
	private ProgressBar progressBar;
	private Uri pendingUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeHelper.applyTheme(this);
		ActivitySetup.applyEdgeToEdge(this);
		setContentView(R.layout.activity_exporter);
		ViewUtils.applyInsets(findViewById(R.id.content_exporter));
		ViewUtils.styleSystemBars(getWindow(), getTheme());
		setSupportActionBar(findViewById(R.id.toolbar));
		ActionBarHelper.enableHomeAsUp(getSupportActionBar());
		prefs = new PreferenceStore(this);
		exportCommand = findOrAddTaskFragment();
		destinationSpinner = ViewFinder.find(this, R.id.exporter_destination_spinner);
		pathLabel = ViewFinder.find(this, R.id.exporter_path);
		fileNameTime = CalendarDateTime.now();
		namingRule = prefs.getExportFileNameSettings();
		namingText = ViewFinder.find(this, R.id.exporter_filename_format);
		namingButton = ViewFinder.find(this, R.id.exporter_filename_options_button);
		passwordCheck = ViewFinder.find(this, R.id.exporter_custom_filename_check);
		passwordLayout = ViewFinder.find(this, R.id.exporter_filename_layout);
		passwordEdit = passwordLayout.getEditText();
		exportButton = ViewFinder.find(this, R.id.exporter_export_button);
		cancelButton = ViewFinder.find(this, R.id.exporter_cancel_button);
		progressBar = ViewFinder.find(this, R.id.exporter_progress);
		destinationAdapter = new DestinationAdapter(this);
		destinationSpinner.setAdapter(destinationAdapter);
		destinationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// loadDestinations adds local storage last, so the final position is the local
				// one.
				setPathVisible(position == destinationAdapter.getCount() - 1);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				setPathVisible(false);
			}
		});
		TextViews.setText(pathLabel, getDownloadDir().toString() + "/");
		ViewFinder.setOnClickListener(this, namingButton, namingText);
		ViewFinder.setOnClickListener(this, exportButton, cancelButton, passwordCheck);
		passwordEdit.addTextChangedListener(new TextWatcherAdapter() {
			@Override
			public void afterTextChanged(Editable s) {
				refreshState();
			}
		});
		passwordEdit.setFilters(new InputFilter[]{InputFilters.PASSWORD});
		// Only on a fresh start, so the stored password does not overwrite text kept across
		// recreation.
		if (savedInstanceState == null) fillPassword();
		// Restores a document picked before the activity was recreated, so the running export can
		// still be delivered there.
		pendingUri = BundleUtil.getParcelable(savedInstanceState, "localDestinationUri");
		loadDestinations();
		refreshState();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (pendingUri != null) outState.putParcelable("localDestinationUri", pendingUri);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.exporter_filename_options_button || id == R.id.exporter_filename_format) {
			showNamingDialog();
		} else if (id == R.id.exporter_export_button) {
			startExport();
		} else if (id == R.id.exporter_cancel_button) {
			cancelExport();
		} else if (id == R.id.exporter_custom_filename_check) {
			refreshState();
		}
	}

	private void refreshState() {
		updateFileNamePreview();
		updatePasswordField();
		updateControls();
	}

	private void loadDestinations() {
		List<Destination> destinations = Destinations.fromResolveInfos(queryShareTargets());
		destinations.add(new LocalStorageDestination("local_storage",
				getString(R.string.exporter_local_destination)));
		destinationAdapter.setItems(destinations);
		// Preselects the destination used last; an id missing from the current list leaves the
		// spinner's default choice.
		int lastIndex = Destination.indexOf(destinations, prefs.getLastExportDestination());
		if (lastIndex >= 0) {
			destinationSpinner.setSelection(lastIndex);
		}
	}

	private boolean needsStoragePermission() {
		// From API 30 on, the legacy write permission is never requested.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) return false;
		return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
	}

	private void exportOrRequestPermission() {
		if (needsStoragePermission()) {
			requestStoragePermission();
		} else {
			startExportTask();
		}
	}

	private void requestStoragePermission() {
		// Request code 1 is matched in onRequestPermissionsResult; that callback is separate from
		// the save picker's activity result, which also uses code 1.
		ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
				1);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		switch (requestCode) {
			case 1: {
				// An empty result array, as when the request is interrupted, counts as denied.
				if (grantResults.length >= 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					startExportTask();
				} else {
					showError(getString(R.string.exporter_error_no_write_permission));
				}
			}
		}
	}

	private void startExport() {
		Destination destination = getSelectedDestination();
		// No selection or local storage goes to the save picker; if no app handles the picker,
		// pendingUri is cleared and delivery falls back to the Downloads folder.
		if ((destination == null || destination.getId().equals("local_storage")) && useSafPicker) {
			// let the user choose the name and folder
			try {
				launchSaveDocumentPicker();
			} catch (ActivityNotFoundException ex) {
				pendingUri = null;
				exportOrRequestPermission();
			}
		} else {
			exportOrRequestPermission();
		}
	}

	private void launchSaveDocumentPicker() {
		Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
		intent.setType("application/zip");
		// The suggested document name is the same one the preview shows.
		intent.putExtra(Intent.EXTRA_TITLE, getZipFileName());
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 1:
				// A picked document starts the export; cancelling the picker clears pendingUri and
				// nothing runs.
				if (resultCode == Activity.RESULT_OK && data != null) {
					pendingUri = data.getData();
					startExportTask();
				} else {
					pendingUri = null;
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void startExportTask() {
		// A second start while a task is running is ignored, and the controls are refreshed either
		// way.
		if (!exportCommand.isRunning()) {
			// null means no password.
			String password = passwordCheck.isChecked() ? TextViews.getText(passwordEdit) : null;
			EntryDao source = prefs.getDataRepository();
			progressBar.setProgress(0);
			exportCommand.start(new ExportTask(this, source, password));
			// The field text is stored even with the password off, and fillPassword puts it
			// back on the next fresh start.
			rememberPassword(TextViews.getText(passwordEdit));
		}
		updateControls();
	}

	private void cancelExport() {
		if (exportCommand.isRunning()) {
			exportCommand.cancel();
		}
		updateControls();
	}

	/**
	 * The fragment is looked up by tag first, so after recreation the activity gets back the
	 * fragment holding any running task instead of adding a second one.
	 */
	private <T> AsyncTaskFragment<T> findOrAddTaskFragment() {
		FragmentManager manager = getSupportFragmentManager();
		String tag = "AsyncCommandFragment";
		Fragment fragment = FragmentUtils.findByTag(manager, tag);
		if (fragment != null) {
			return (AsyncTaskFragment<T>) fragment;
		} else {
			AsyncTaskFragment<T> taskFragment = new AsyncTaskFragment<T>();
			manager.beginTransaction().add(taskFragment, tag).commit();
			return taskFragment;
		}
	}

	@Override
	public void onProgress(Progress progress) {
		// The maximum is changed only when it differs.
		if (progressBar.getMax() != progress.max) {
			progressBar.setMax(progress.max);
		}
		progressBar.setProgress(progress.current);
	}

	@Override
	public void onComplete(TaskResult<File> result) {
		// pendingUri is taken and cleared, so a later export without a new pick does not reuse the
		// document.
		Uri uri = pendingUri;
		if (uri != null) pendingUri = null;
		// Document info is read before delivery so a document still at 0 bytes can be removed when
		// the export fails or is empty.
		DocumentInfo fileInfo = readFileInfo(uri);
		updateControls();
		if (result == null) {
			cleanupEmptyResult(fileInfo);
		} else
			try {
				File file = result.getValue();
				// ExportTask returns a deleted file when no day was exported, and that case ends
				// here as the no-data error.
				if (file.exists()) {
					deliverExport(renameToFreeName(file), uri, fileInfo);
				} else {
					cleanupEmptyResult(fileInfo);
					showError(getString(R.string.exporter_error_no_diary_data));
				}
			} catch (ExecutionException ex) {
				cleanupEmptyResult(fileInfo);
				showFailure(ex);
			}
	}

	private void cleanupEmptyResult(DocumentInfo fileInfo) {
		// Only a document known to be 0 bytes is removed; an unknown size or missing info leaves
		// it alone.
		if (fileInfo != null && fileInfo.size != null && fileInfo.size == 0L) {
			DocumentHelper.removeEmptyDocument(this, fileInfo.uri, 0L);
		}
	}

	private void setPathVisible(boolean visible) {
		if (useSafPicker) {
			// The user chooses the location in the save dialog, so the fixed path line is not shown.
			ViewFinder.setVisibility(pathLabel, View.GONE);
		} else if (visible) {
			ViewFinder.setVisibility(pathLabel, View.VISIBLE);
		} else {
			ViewFinder.setVisibility(pathLabel, View.GONE);
		}
	}

	private DocumentInfo readFileInfo(Uri uri) {
		if (uri == null) return null;
		return DocumentInfo.query(getContentResolver(), uri);
	}

	private Destination getSelectedDestination() {
		return (Destination) destinationSpinner.getSelectedItem();
	}

	private File getDownloadDir() {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		return new File(dir, "diary");
	}

	private void deliverExport(File file, Uri localUri, DocumentInfo fileInfo)
			throws ExecutionException {
		Destination destination = getSelectedDestination();
		// Any destination other than local storage is a share target: the zip is offered through
		// this app's FileProvider, with read access granted to the named activity.
		if (destination != null && !destination.getId().equals("local_storage")) {
			ActivityInfo activity = destination.getActivityInfo();
			Uri uri = FileProvider.getUriForFile(this, this.getPackageName() + ".fileprovider", file);
			Intent sendIntent = IntentFactory.create(Intent.ACTION_SEND, "application/zip");
			sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
			sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			sendIntent.setClassName(activity.packageName, activity.name);
			try {
				startActivityForResult(sendIntent, 0);
			} catch (ActivityNotFoundException ex) {
				throw new ExecutionException(ex);
			}
			// The destination is stored only after the share activity has started; if no activity
			// is found, that becomes an ExecutionException for onComplete.
			prefs.setLastExportDestination(destination.getId());
		} else if (localUri != null) {
			copyToUri(file, localUri, fileInfo);
		} else {
			saveToDownloads(file);
		}
	}

	private void saveToDownloads(File file) throws ExecutionException {
		File downloadDir = getDownloadDir();
		// exists() is checked first because mkdirs returns false for a folder that is already
		// there.
		if (downloadDir.exists() || downloadDir.mkdirs()) {
			File destFile = new File(downloadDir, file.getName());
			try {
				FileTransfer.copyFile(file, destFile);
				prefs.setLastExportDestination("local_storage");
				// Media scanning is best effort; a failure there does not affect the copied file
				// or the success message.
				try {
					MediaScannerConnection.scanFile(this,
							new String[]{destFile.getAbsolutePath()}, null, null);
				} catch (Throwable ex) {
					// ignored
				}
				showMessage(getString(R.string.exporter_export_complete), destFile.toString());
			} catch (IOException ex) {
				throw new ExecutionException(ex);
			}
		} else {
			throw new ExecutionException(new IOException(
					"Couldn't make the destination directory"));
		}
	}

	private void copyToUri(File file, Uri localUri, DocumentInfo fileInfo)
			throws ExecutionException {
		ContentResolver resolver = getContentResolver();
		try {
			// Mode rwt truncates the document, so an existing picked file is replaced rather than
			// partly overwritten.
			OutputStream os = resolver.openOutputStream(localUri, "rwt");
			try {
				// The local zip is deleted only after a full copy; if the copy fails, the file is
				// left in place.
				FileTransfer.copyToStream(file, os);
				//noinspection ResultOfMethodCallIgnored
				file.delete();
			} catch (IOException ex) {
				throw new ExecutionException(ex);
			} finally {
				IoUtils.closeQuietly(os);
			}
		} catch (FileNotFoundException ex) {
			throw new ExecutionException(ex);
		} catch (RuntimeException ex) {
			throw new ExecutionException(ex);
		}
		prefs.setLastExportDestination("local_storage");
		// The document's display name is shown when it is known; otherwise the message has only
		// the title.
		if (fileInfo != null) {
			showMessage(getString(R.string.exporter_export_complete), fileInfo.displayName);
		} else {
			showMessage(getString(R.string.exporter_export_complete), null);
		}
	}

	private List<ResolveInfo> queryShareTargets() {
		List<ResolveInfo> list = new ArrayList<ResolveInfo>();
		Intent intent = IntentFactory.create(Intent.ACTION_SEND, "application/zip");
		List<ResolveInfo> activities = PackageQuery.queryActivities(getPackageManager(), intent, 0);
		for (ResolveInfo activity : activities) {
			if (isExcludedTarget(activity)) {
				continue;
			}
			list.add(activity);
		}
		return list;
	}

	/**
	 * Activities under the broad prefix are hidden from the share list, except those under the
	 * more specific file-transfer prefix, which stay.
	 */
	private static boolean isExcludedTarget(ResolveInfo activity) {
		if (StringUtils.startsWith(activity.activityInfo.name,
				"com.velderia.shareviaftp.app.filetransfer.")) {
			return false;
		} else if (StringUtils.startsWith(activity.activityInfo.name, "com.velderia.")) {
			return true;
		} else {
			return false;
		}
	}

	private void updateFileNamePreview() {
		String name = getZipFileName();
		namingText.setText(name);
	}

	private void updatePasswordField() {
		// While the checkbox is on, an empty field sets the error that updateControls uses to
		// block export.
		boolean visible = passwordCheck.isChecked();
		if (visible) {
			passwordLayout.setEnabled(true);
			passwordLayout.setVisibility(View.VISIBLE);
			String error = TextViews.isEmpty(passwordEdit) ? getString(R.string.exporter_error_file_name_is_empty)
					: null;
			passwordLayout.setError(error);
		} else {
			passwordLayout.setError(null);
			passwordLayout.setEnabled(false);
			passwordLayout.setVisibility(View.GONE);
		}
	}

	private void updateControls() {
		boolean running = exportCommand.isRunning();
		// While a task runs, only Cancel stays usable, so settings cannot change under it.
		if (running) {
			destinationSpinner.setEnabled(false);
			namingText.setEnabled(false);
			namingButton.setEnabled(false);
			passwordCheck.setEnabled(false);
			passwordLayout.setEnabled(false);
			exportButton.setEnabled(false);
			cancelButton.setEnabled(true);
			progressBar.setVisibility(View.VISIBLE);
		} else {
			destinationSpinner.setEnabled(true);
			namingText.setEnabled(true);
			namingButton.setEnabled(true);
			passwordCheck.setEnabled(true);
			updatePasswordField();
			// The only error updatePasswordField sets is an empty password, so export is blocked
			// only then.
			boolean enabled = passwordLayout.getError() == null;
			exportButton.setEnabled(enabled);
			cancelButton.setEnabled(false);
			progressBar.setVisibility(View.INVISIBLE);
		}
	}
	private void fillPassword() {
		TextViews.setText(passwordEdit, prefs.getPassword());
	}

	private void rememberPassword(String password) {
		prefs.setPassword(password);
	}
	/**
	 * Built from the time saved in fileNameTime rather than now, so preview, picker title and rename
	 * agree until setNamingRule refreshes it.
	 */
	String getZipFileName() {
		return namingRule.buildName("", fileNameTime, "diary") + ".zip";
	}
	/**
	 * Index 3 appends _3 before .zip, using the same base name and time as getZipFileName.
	 */
	String getNumberedZipFileName(int index) {
		return namingRule.buildName("", fileNameTime, "diary") + "_" + index + ".zip";
	}
	/**
	 * Tries the plain name first, then _1 through _99; a null from FileUtils.renameTo counts as a
	 * failed attempt, and if all 100 attempts fail the result is an ExecutionException that
	 * onComplete reports.
	 */
	File renameToFreeName(File file) throws ExecutionException {
		File result = FileUtils.renameTo(file, getZipFileName());
		if (result != null) {
			return result;
		} else {
			for (int i = 1; i <= 99; i++) {
				result = FileUtils.renameTo(file, getNumberedZipFileName(i));
				if (result != null) {
					break;
				}
			}
		}
		if (result == null) {
			throw new ExecutionException(new IOException("Couldn't rename"));
		}
		return result;
	}
	private void showError(CharSequence text) {
		showMessage(getString(R.string.exporter_error_title), text);
	}

	private void showFailure(ExecutionException ex) {
		showMessage(getString(R.string.exporter_error_title), null);
	}

	/**
	 * An empty title or message is passed as null.
	 */
	private void showMessage(CharSequence title, CharSequence message) {
		MessageDialogFragment.showDialog(StringUtils.isEmpty(title) ? null : DialogText.of(title),
				StringUtils.isEmpty(message) ? null : DialogText.of(message),
				getSupportFragmentManager());
	}

	/**
	 * ExportOptionsDialog calls this after OK when the rule has changed; the rule is saved and
	 * fileNameTime is reset to now, so the preview shows a fresh timestamp.
	 */
	void setNamingRule(FileNamingRule rule) {
		prefs.setExportFileNameSettings(rule);
		namingRule = rule;
		fileNameTime = CalendarDateTime.now();
		updateFileNamePreview();
	}

	private void showNamingDialog() {
		// The current rule goes along as the dialog's starting state.
		ExportOptionsDialog.showFor(namingRule, getSupportFragmentManager());
	}
}
