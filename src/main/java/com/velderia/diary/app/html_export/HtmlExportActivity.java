/*
 * Screen that exports one chosen diary month as HTML and delivers it to local storage or to
 * another app. onCreate fills the month and destination spinners and finds or adds a retained
 * AsyncTaskFragment that runs SingleHtmlExportTask. For local storage, the export button opens the
 * system document picker, whose result starts the task; otherwise, or when no picker exists,
 * storage permission is checked first. onComplete renames the file and then writes it to the
 * picked document, copies it into a Downloads subfolder or sends it to the chosen app. The picked
 * URI and the month being exported are kept in fields and saved across recreation so a late
 * completion still finds them.
 */
package com.velderia.diary.app.html_export;

import task.AsyncTaskFragment;
import task.Progress;
import task.TaskListener;
import task.TaskResult;

import fragments.FragmentUtils;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.velderia.diary.R;

import androidx.core.app.ActivityCompat;

import androidx.core.content.ContextCompat;

import setup.ActivitySetup;

import insets.ViewUtils;

import packages.PackageQuery;

import intents.IntentFactory;

import texts.DialogText;

import bundles.BundleUtil;

import documents.DocumentInfo;

import destination.Destination;
import destination.DestinationAdapter;
import destination.Destinations;
import destination.LocalStorageDestination;

import months.YearMonthAdapter;
import months.YearMonthItem;

import toolbar.ActionBarHelper;
import dialogs.MessageDialogFragment;
import app.diary.PreferenceStore;
import app.intent.FileViewer;
import app.io.FileUtils;
import app.io.IoUtils;
import app.theme.ThemeHelper;
import app.time.model.YearMonthDate;

import logging.Logger;

import views.ViewFinder;

import files.FileTransfer;

import widgets.TextViews;

import documents.DocumentHelper;

import strings.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

public final class HtmlExportActivity extends AppCompatActivity implements
        View.OnClickListener, TaskListener<File> {
    private static final Logger LOG = Logger.forClass(HtmlExportActivity.class);

    /**
     * Tag used to find the task fragment again after the activity is recreated, so a running
     * export is not lost.
     */
    private static final String ASYNC_COMMAND_TAG = "AsyncCommandFragment";
    /**
     * Serves both as the Downloads subfolder name and as the file name prefix.
     */
    private static final String EXPORT_DIRECTORY = "diary";
    /**
     * Highest suffix tried by renameToAvailableName before giving up.
     */
    private static final int MAX_FILE_NUM = 99;
    /**
     * Share targets whose activity class starts with this prefix are shown even though it also
     * lies under the excluded prefix.
     */
    private static final String ALLOWED_CLASS_PREFIX = "com.velderia.shareviaftp.app.filetransfer.";
    private static final String EXCLUDED_CLASS_PREFIX = "com.velderia.";
    private static final String STATE_LOCAL_DESTINATION_URI = "localDestinationUri";
    private static final String STATE_YEAR_MONTH_BEING_EXPORTED =
            "yearMonthBeingExported";

    private DestinationAdapter destinationAdapter;
    private Spinner destinationSpinner;
    private View cancelButton;
    private View exportButton;
    private AsyncTaskFragment<File> exportTask;
    private TextView hintView;
    private ProgressBar progressBar;
    private PreferenceStore prefs;
    private YearMonthAdapter yearMonthAdapter;
    private Spinner yearMonthSpinner;
    /**
     * Stays true until loadYearMonths finds months; while true, the month spinner and export
     * button are disabled.
     */
    private boolean noEntries;

    /**
     * Document URI returned by the picker, consumed and cleared in onComplete.
     */
    private Uri localDestinationUri;
    /**
     * Month captured when the task starts, so the file is named after it even if the spinner
     * changes or the activity is recreated.
     */
    private YearMonthDate yearMonthBeingExported;

    /**
     * Because this is true, local-storage exports always try the document picker first and the
     * folder hint is always hidden.
     */
    private static final boolean canUseDocumentPicker = true;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.refresh_destinations_button:
            refreshControls();
            break;
        case R.id.export_button:
            startExport();
            break;
        case R.id.cancel_button:
            cancelExport();
            break;
        default:
            break;
        }
    }

    @Override
    public void onProgress(Progress progress) {
        // The maximum is only reset when the task reports a different one.
        if (progressBar.getMax() != progress.max) {
            progressBar.setMax(progress.max);
        }

        progressBar.setProgress(progress.current);
    }

    @Override
    public void onComplete(TaskResult<File> result) {
        // The picked URI is taken and cleared so a later export cannot reuse it.
        Uri localUri = null;

        if (localDestinationUri != null) {
            localUri = localDestinationUri;
            localDestinationUri = null;
        }

        // Metadata is read before delivery so an empty picked document can be removed on failure
        // and its display name shown on success.
        var localDocInfo = queryDocument(localUri);
        YearMonthDate yearMonth = null;

        // Prefers the month recorded at start and falls back to the spinner's selection when none
        // was recorded.
        if (yearMonthBeingExported != null) {
            yearMonth = yearMonthBeingExported;
            yearMonthBeingExported = null;
        } else {
            yearMonth = selectedYearMonth();
        }

        // Controls are refreshed first because the task is no longer running at this point.
        updateControls();

        // With no result, nothing is delivered and only a still-empty picked document is cleaned
        // up.
        if (result == null) {
            removeEmptyDocument(localDocInfo);
            return;
        }

        try {
            var exportedFile = result.getValue();

            // A missing file means the export produced nothing, so the empty-export message is
            // shown instead of delivering.
            if (exportedFile.exists()) {
                // The file is renamed before delivery so the target receives a name such as
                // diary2023-03.html.
                deliverExport(renameToAvailableName(exportedFile, yearMonth), localUri, localDocInfo);
            } else {
                removeEmptyDocument(localDocInfo);
                showErrorMessage(getString(R.string.exportEmpty));
            }

        } catch (ExecutionException e) {
            removeEmptyDocument(localDocInfo);
            showExportError(e);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent resultData) {
        switch (requestCode) {
        // Request code 1 comes from launchCreateDocument. A chosen URI starts the task directly
        // without a permission check; a cancelled pick clears the URI.
        case 1:
            if (resultCode == Activity.RESULT_OK && resultData != null) {
                localDestinationUri = resultData.getData();
                startExportTask();
            } else {
                localDestinationUri = null;
            }
            break;
        default:
            super.onActivityResult(requestCode, resultCode, resultData);
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyTheme(this);
        ActivitySetup.applyEdgeToEdge(this);
        setContentView(R.layout.activity_html_export);
        ViewUtils.applyInsets(findViewById(R.id.rootLayout));
        ViewUtils.styleSystemBars(getWindow(), getTheme());

        var toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBarHelper.enableHomeAsUp(getSupportActionBar());

        prefs = new PreferenceStore(this);
        // Reuses an existing fragment so an export keeps running and reporting across rotation.
        exportTask = getExportFragment();
        yearMonthSpinner = ViewFinder.find(this, R.id.year_month_spinner);
        destinationSpinner = ViewFinder.find(this, R.id.destination_spinner);
        hintView = ViewFinder.find(this, R.id.hint_text_view);
        exportButton = ViewFinder.find(this, R.id.export_button);
        cancelButton = ViewFinder.find(this, R.id.cancel_button);
        progressBar = ViewFinder.find(this, R.id.progress_bar);
        noEntries = true;

        yearMonthAdapter = new YearMonthAdapter(this, prefs.getDateFormatter());
        yearMonthSpinner.setAdapter(yearMonthAdapter);

        destinationAdapter = new DestinationAdapter(this);
        destinationSpinner.setAdapter(destinationAdapter);

        // The last position is local storage, because loadDestinations appends it last.
        destinationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                setHintVisible(position == destinationAdapter.getCount() - 1);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                setHintVisible(false);
            }
        });

        // The hint shows the Downloads export folder path, ending with a slash.
        TextViews.setText(hintView, exportDirectory().toString() + "/");
        ViewFinder.setOnClickListener(this, exportButton, cancelButton);
        // Restores the picked URI and the in-progress month so onComplete can still use them after
        // recreation.
        localDestinationUri = BundleUtil.getParcelable(savedInstanceState, STATE_LOCAL_DESTINATION_URI);
        yearMonthBeingExported = (YearMonthDate) BundleUtil.get(savedInstanceState, STATE_YEAR_MONTH_BEING_EXPORTED);

        // The months are loaded before refreshControls so noEntries is settled when the buttons
        // are enabled.
        loadYearMonths();
        loadDestinations();
        refreshControls();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
        // Code 1 comes from requestStoragePermission; only one permission is requested, so only
        // the first result is checked.
        case 1:
            if (grantResults.length >= 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startExportTask();
            } else {
                showErrorMessage(getString(R.string.pleaseAllowAccess));
            }
            break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only non-null values are stored; onCreate reads the same keys back.
        if (localDestinationUri != null) {
            outState.putParcelable(STATE_LOCAL_DESTINATION_URI, localDestinationUri);
        }
        if (yearMonthBeingExported != null) {
            outState.putSerializable(STATE_YEAR_MONTH_BEING_EXPORTED, yearMonthBeingExported);
        }
    }

    private boolean needsStoragePermission() {
        // From API level 30 no permission is requested; below that, only when write access is not
        // already granted.
        if (Build.VERSION.SDK_INT >= 30) {
            return false;
        } else {
            return ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
        }
    }

    // Creates an Intent to start the activity
    public static Intent createIntent(Context context) {
        return IntentFactory.create(context, HtmlExportActivity.class);
    }

    /**
     * Adds no separator between the prefix and the year: year 2023, month 3 gives
     * diary2023-03.html. This name is also the picker's suggested title and the zip entry name.
     */
    static String defaultFileName(YearMonthDate month) {
        return EXPORT_DIRECTORY + yearMonthString(month) + ".html";
    }

    /**
     * For the same month, num 2 gives diary2023-03_2.html.
     */
    static String numberedFileName(YearMonthDate month, int num) {
        return EXPORT_DIRECTORY + yearMonthString(month) + "_" + num + ".html";
    }

    /**
     * Only 0 through 9 get a leading zero: 3 becomes 03, while 12 and negative values are appended
     * unchanged.
     */
    private static String padTwoDigits(int n) {
        var result = new StringBuilder();
        if (n >= 0 && n <= 9) {
            result.append('0');
        }
        result.append(n);
        return result.toString();
    }

    private static String yearMonthString(YearMonthDate month) {
        return Integer.toString(month.getYear()) + '-'
                + padTwoDigits(month.getMonth());
    }

    private void startExport() {
        var destination = selectedDestination();

        // Local storage, or no selection, goes to the picker; its result later starts the task
        // through onActivityResult.
        if ((destination == null || destination.getId().equals("local_storage"))
                && canUseDocumentPicker) {
            try {
                launchCreateDocument();
                return;
            } catch (ActivityNotFoundException e) {
                // Fall through
                localDestinationUri = null;
            }
        }

        ensurePermissionThenExport();
    }

    private File exportDirectory() {
        var downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        return new File(downloadsDir, EXPORT_DIRECTORY);
    }

    private <T> AsyncTaskFragment<T> getExportFragment() {
        var fm = getSupportFragmentManager();
        // The cast is unchecked; the tag is only ever used for AsyncTaskFragment instances added
        // below.
        @SuppressWarnings("unchecked")
        var existing = (AsyncTaskFragment<T>)
                FragmentUtils.findByTag(fm, ASYNC_COMMAND_TAG);
        if (existing != null) {
            return existing;
        }

        var fragment = new AsyncTaskFragment<T>();
        fm.beginTransaction().add(fragment, ASYNC_COMMAND_TAG).commit();
        return fragment;
    }

    private void deliverExport(File exportedFile, Uri documentUri, DocumentInfo localDocInfo)
            throws ExecutionException {
        var destination = selectedDestination();

        // For local storage, a picked document gets the bytes; otherwise the file is copied into
        // Downloads.
        if (destination == null || destination.getId().equals("local_storage")) {
            if (documentUri != null) {
                writeToUri(exportedFile, documentUri, localDocInfo);
            } else {
                copyToDownloads(exportedFile);
            }
            return;
        }

        var activityInfo = destination.getActivityInfo();
        // A content URI from the app's FileProvider authority, with a read grant, lets the chosen
        // app open the cached file.
        var contentUri = FileProvider
                .getUriForFile(this, getPackageName() + ".fileprovider", exportedFile);
        var intent = IntentFactory
                .create(Intent.ACTION_SEND, "text/html");
        intent.putExtra(Intent.EXTRA_STREAM, contentUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Targets exactly the chosen activity instead of showing a chooser.
        intent.setClassName(activityInfo.packageName, activityInfo.name);

        // Start the other app's activity and forget about it
        try {
            // Request code 0 is not handled by onActivityResult, so any result falls through to
            // the superclass.
            this.startActivityForResult(intent, 0);
        } catch (ActivityNotFoundException e) {
            throw new ExecutionException(e);
        }
    }

    private void copyToDownloads(File exportedFile) throws ExecutionException {
        var directory = exportDirectory();
        if (!directory.exists()) {
            // A directory that already exists is left as is; failing to create it aborts delivery
            // as an export error.
            if (!directory.mkdirs()) {
                throw new ExecutionException(new IOException("Couldn't make the destination directory"));
            }
        }

        // Keeps the renamed name, such as diary2023-03.html.
        var destinationFile = new File(directory, exportedFile.getName());

        try {
            FileTransfer.copyFile(exportedFile, destinationFile);

            try {
                // Scanning makes the copy visible to other apps; any failure is ignored so a
                // completed copy is still reported as exported.
                MediaScannerConnection.scanFile(this,
                        new String[] { destinationFile.getAbsolutePath() },
                        null, null);
            } catch (Throwable e) {
                // Ignore
            }

            showMessage(getString(R.string.exportedTo), destinationFile.toString());
        } catch (IOException e) {
            throw new ExecutionException(e);
        }
    }

    private void writeToUri(File exportedFile, Uri destinationUri, DocumentInfo localDocInfo) throws ExecutionException {
        var resolver = this.getContentResolver();

        try {
            // Mode rwt truncates the document, so a shorter export leaves no old bytes behind.
            var dataStream = resolver.openOutputStream(destinationUri, "rwt");

            try {
                FileTransfer.copyToStream(exportedFile, dataStream);
                // The cached file is deleted only after a successful copy.
                exportedFile.delete();
            } catch (IOException e) {
                throw new ExecutionException(e);
            } finally {
                IoUtils.closeQuietly(dataStream);
            }
        } catch (FileNotFoundException e) {
            throw new ExecutionException(e);
        } catch (RuntimeException e) {
            throw new ExecutionException(e);
        }

        // Show a message saying where the file is
        if (localDocInfo != null) {
            showMessage(getString(R.string.exportedTo), localDocInfo.displayName);
        } else {
            showMessage(getString(R.string.exportedTo), null);
        }

        // Show the file in a viewer app
        var fileViewer = new FileViewer(this, destinationUri, "text/html");
        // The viewer opens 500 ms later on the main thread, after the exported-to message has been
        // shown.
        var handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fileViewer.openWithViewer();
            }
        }, 500);
    }

    /**
     * Lists activities that accept a text/html ACTION_SEND, without those removed by
     * isExcludedTarget.
     */
    private List<ResolveInfo> getShareTargets() {
        var packageManager = getPackageManager();
        List<ResolveInfo> list = new ArrayList<>();
        Intent intent = IntentFactory.create(Intent.ACTION_SEND, "text/html");
        List<ResolveInfo> infos = PackageQuery.queryActivities(
                packageManager, intent, 0);

        for (var info : infos) {
            if (!isExcludedTarget(info)) {
                list.add(info);
            }
        }

        return list;
    }

    private void loadDestinations() {
        // Local storage is appended last and selected by default; the hint listener relies on it
        // being the last item.
        List<Destination> destinations = Destinations.fromResolveInfos(getShareTargets());
        destinations.add(new LocalStorageDestination("local_storage",
                getString(R.string.localStorage)));
        destinationAdapter.setItems(destinations);

        // Set the local storage as the default
        int index = Destination.indexOf(destinations, "local_storage");
        if (index >= 0) {
            destinationSpinner.setSelection(index);
        }
    }

    private void removeEmptyDocument(DocumentInfo localDocInfo) {
        // Remove empty file that may be left behind
        if (localDocInfo != null
                && localDocInfo.size != null && localDocInfo.size == 0) {
            DocumentHelper.removeEmptyDocument(this, localDocInfo.uri, 0L);
        }
    }

    private void showExportError(ExecutionException e) {
        // Shows the generic failure caption without the exception's details.
        showMessage(getString(R.string.exportFailed), null);
    }

    private void loadYearMonths() {
        var repository = prefs.getDataRepository();
        // With no months, a placeholder item is shown and noEntries keeps export disabled.
        List<YearMonthDate> months = repository.listMonths(true);

        if (!months.isEmpty()) {
            noEntries = false;
            yearMonthAdapter.setItems(YearMonthItem.toItems(months));
        } else {
            noEntries = true;
            yearMonthAdapter.setPlaceholder(new YearMonthItem(R.string.noEntries));
        }
    }

    private static boolean isExcludedTarget(ResolveInfo info) {
        // The allowed prefix lies under the excluded one, so it must be tested first; a class
        // matching neither is kept.
        if (StringUtils.startsWith(info.activityInfo.name, ALLOWED_CLASS_PREFIX)) {
            return false;
        }
        if (StringUtils.startsWith(info.activityInfo.name, EXCLUDED_CLASS_PREFIX)) {
            return true;
        }
        return false;
    }

    private void launchCreateDocument() {
        var month = selectedYearMonth();
        // Let the user choose where to save the file
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.setType("text/html");
        // The suggested name comes from defaultFileName; the chosen URI returns through
        // onActivityResult with request code 1.
        intent.putExtra(Intent.EXTRA_TITLE, defaultFileName(month));
        startActivityForResult(intent, 1);
    }

    private void setHintVisible(boolean visible) {
        // Since canUseDocumentPicker is true, this branch always runs and the visible argument has
        // no effect.
        if (canUseDocumentPicker) {
            // The hint stays hidden when the document picker is used
            ViewFinder.setVisibility(hintView, View.INVISIBLE);
        } else if (visible) {
            ViewFinder.setVisibility(hintView, View.VISIBLE);
        } else {
            ViewFinder.setVisibility(hintView, View.INVISIBLE);
        }
    }

    private void ensurePermissionThenExport() {
        if (needsStoragePermission()) {
            requestStoragePermission();
            return;
        }

        startExportTask();
    }

    private void requestStoragePermission() {
        var permissions = new String[] {
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        ActivityCompat.requestPermissions(this, permissions, 1);
    }

    private void showErrorMessage(CharSequence message) {
        showMessage(getString(R.string.exportFailed), message);
    }

    private void showMessage(CharSequence caption, CharSequence message) {
        MessageDialogFragment.showDialog(
                StringUtils.isEmpty(caption)
                    ? null : DialogText.of(caption),
                StringUtils.isEmpty(message)
                    ? null : DialogText.of(message),
                getSupportFragmentManager());
    }

    private void startExportTask() {
        // A second start while the task is running is ignored, though the controls are still
        // refreshed.
        if (!exportTask.isRunning()) {
            // Recorded so onComplete names the file after this month even if the selection
            // changes.
            yearMonthBeingExported = selectedYearMonth();
            var repository = prefs.getDataRepository();
            var dateFormatter = prefs.getDateFormatter();

            // Resets the bar left over from any previous export before new progress arrives.
            progressBar.setProgress(0);
            exportTask.start(new SingleHtmlExportTask(
                    this, repository, yearMonthBeingExported, dateFormatter));
        }

        updateControls();
    }

    private void cancelExport() {
        if (exportTask.isRunning()) {
            exportTask.cancel();
        }
        updateControls();
    }

    private void refreshControls() {
        updateControls();
    }

    private void updateControls() {
        // While running, only cancel is enabled and the progress bar is shown; when idle, the
        // month spinner and export button depend on noEntries.
        if (exportTask.isRunning()) {
            yearMonthSpinner.setEnabled(false);
            destinationSpinner.setEnabled(false);
            exportButton.setEnabled(false);
            cancelButton.setEnabled(true);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            yearMonthSpinner.setEnabled(!noEntries);
            destinationSpinner.setEnabled(true);
            exportButton.setEnabled(!noEntries);
            cancelButton.setEnabled(false);
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    File renameToAvailableName(File file, YearMonthDate yearMonthDate)
            throws ExecutionException {
        // Tries the default name first, then suffixes 1 through 99; a null from renameTo means
        // that name failed. If diary2023-03.html cannot be used, diary2023-03_1.html is tried
        // next.
        String name = defaultFileName(yearMonthDate);
        var result = FileUtils.renameTo(file, name);
        if (result != null) {
            return result;
        }

        for (int i = 1; i <= MAX_FILE_NUM; i++) {
            name = numberedFileName(yearMonthDate, i);
            result = FileUtils.renameTo(file, name);
            if (result != null) {
                return result;
            }
        }

        // Reached after all 100 names failed, and reported to onComplete as an export error.
        throw new ExecutionException(new IOException("Couldn't rename"));
    }

    private DocumentInfo queryDocument(Uri uri) {
        // Without a picked URI there is no document info, and the callers handle the null.
        if (uri == null) {
            return null;
        }

        return DocumentInfo.query(getContentResolver(), uri);
    }

    private Destination selectedDestination() {
        return (Destination) destinationSpinner.getSelectedItem();
    }

    private YearMonthDate selectedYearMonth() {
        // Assumes the selected item is a YearMonthItem, which includes the placeholder shown when
        // there are no entries.
        var monthItem = (YearMonthItem) yearMonthSpinner.getSelectedItem();
        return monthItem.yearMonth;
    }
}
