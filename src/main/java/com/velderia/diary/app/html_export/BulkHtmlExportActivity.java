/*
 * Exports a chosen range of diary months as one ZIP file of HTML pages. It delivers the file to a
 * document the user picks, to a diary folder under Downloads, or to another app through a send
 * intent. A click on start either opens the document picker or checks the storage permission, and
 * both paths reach startExportTask. That method runs a BulkHtmlExportTask in a tagged fragment
 * found again after recreation, so onProgress and onComplete reach whichever activity instance is
 * current. onComplete renames the result after the captured month range, then hands it to
 * deliverExportedFile. The picked document and the captured range are kept in fields and saved to
 * the instance state, because the picker and the export can outlive one activity instance.
 */
package com.velderia.diary.app.html_export;

import task.TaskListener;

import task.AsyncTaskFragment;

import task.TaskResult;

import task.Progress;

import fragments.FragmentUtils;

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
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;

import androidx.core.app.ActivityCompat;

import androidx.core.content.ContextCompat;

import com.velderia.diary.R;

import destination.LocalStorageDestination;
import destination.Destination;
import destination.DestinationAdapter;
import destination.Destinations;

import months.YearMonthAdapter;
import months.YearMonthItem;

import insets.ViewUtils;

import intents.IntentFactory;

import packages.PackageQuery;

import texts.DialogText;

import bundles.BundleUtil;

import documents.DocumentInfo;

import setup.ActivitySetup;

import logging.Logger;

import views.ViewFinder;

import files.FileTransfer;

import widgets.TextViews;

import documents.DocumentHelper;

import strings.StringUtils;

import toolbar.ActionBarHelper;
import dialogs.MessageDialogFragment;

import app.diary.DateFormatter;
import app.diary.EntryDao;
import app.diary.PreferenceStore;

import app.io.FileUtils;
import app.io.IoUtils;

import app.theme.ThemeHelper;

import app.time.model.YearMonthDate;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * Exports a range of months as a ZIP archive of HTML files, either to local storage or to an app
 * that accepts ZIP files.
 */
public final class BulkHtmlExportActivity extends AppCompatActivity implements View.OnClickListener,
        TaskListener<File> {

    private static final Logger LOG = Logger.forClass(BulkHtmlExportActivity.class);
    /**
     * With this flag set, the local storage choice always goes through the document picker first.
     * The download directory is used only when no app can handle the picker.
     */
    private static final boolean ALLOW_CREATE_DOCUMENT = true;

    /**
     * Used on every failed or empty outcome in onComplete, so a document the picker created but
     * never filled does not stay behind.
     */
    private void removeEmptyDestination(final DocumentInfo info) {
        // size is boxed and may be unknown. Only a destination whose size is known and exactly
        // zero is removed.
        if (info != null && info.size != null && info.size == 0) {
            DocumentHelper.removeEmptyDocument(this, info.uri, 0L);
        }
    }

    /**
     * Generates a file name with a yyyy-MM date range in the middle of it
     *
     * @param month year/month date, required
     * @param otherMonth other end of the range, required
     * @return Something like "diary2019-05_2019-08_html.zip"
     */
    static String zipFileName(final YearMonthDate month, final YearMonthDate otherMonth) {
        return "diary" + BulkHtmlExportActivity.formatYearMonthRange(month, otherMonth) + "_html.zip";
    }

    /**
     * Used by renameExportFile once the plain name from zipFileName cannot be used.
     */
    static String numberedZipFileName(
            final YearMonthDate month,
            final YearMonthDate otherMonth,
            final int number
    ) {
        // With number 3 this gives "diary2019-05_2019-08_html_3.zip". The number can reach 99,
        // so it is not limited to one digit.
        return "diary"
                + BulkHtmlExportActivity.formatYearMonthRange(month, otherMonth)
                + "_html_"
                + number
                + ".zip";
    }

    private static String padTwoDigits(final int value) {
        final StringBuilder buffer = new StringBuilder();
        // Only 0 to 9 are padded. Month 5 gives "05" and month 12 stays "12".
        if (value >= 0 && value <= 9) {
            buffer.append('0');
        }
        buffer.append(value);
        return buffer.toString();
    }

    private static String formatYearMonth(final YearMonthDate month) {
        return Integer.toString(month.getYear())
                + '-'
                + BulkHtmlExportActivity.padTwoDigits(month.getMonth());
    }

    /**
     * The result does not depend on argument order. (2019-08, 2019-05) and (2019-05, 2019-08) both
     * give "2019-05_2019-08", and equal months give just "2019-05".
     */
    private static String formatYearMonthRange(
            final YearMonthDate month,
            final YearMonthDate otherMonth
    ) {
        if (month.equals(otherMonth)) {
            return BulkHtmlExportActivity.formatYearMonth(month);
        }
        final String earlierDate;
        final String laterDate;
        if (month.isBefore(otherMonth)) {
            earlierDate = BulkHtmlExportActivity.formatYearMonth(month);
            laterDate = BulkHtmlExportActivity.formatYearMonth(otherMonth);
        } else {
            earlierDate = BulkHtmlExportActivity.formatYearMonth(otherMonth);
            laterDate = BulkHtmlExportActivity.formatYearMonth(month);
        }
        return earlierDate + '_' + laterDate;
    }

    /**
     * This is the target of saveToDownloads, and onCreate shows the same path in the destination
     * text.
     */
    private File getDownloadDirectory() {
        final File downloads =
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        return new File(downloads, "diary");
    }

    /**
     * A null URI, which means no picked document, gives null, and the later steps treat null as
     * unknown document info.
     */
    private DocumentInfo readDestinationInfo(final Uri documentUri) {
        if (documentUri == null) {
            return null;
        }

        return DocumentInfo.query(this.getContentResolver(), documentUri);
    }

    private Destination getSelectedDestination() {
        return (Destination) this.destinationSpinner.getSelectedItem();
    }

    private YearMonthDate getFromYearMonth() {
        final YearMonthItem spinnerValue = (YearMonthItem) this.fromSpinner.getSelectedItem();
        return spinnerValue.yearMonth;
    }

    private YearMonthDate getToYearMonth() {
        final YearMonthItem spinnerValue = (YearMonthItem) this.toSpinner.getSelectedItem();
        return spinnerValue.yearMonth;
    }

    private void showExportError(final ExecutionException exception) {
        final String message = this.getString(R.string.exportFailed);
        this.showMessage(message, null);
    }

    /**
     * Local storage is appended after the share targets, so it is the last entry. The spinner
     * listener in onCreate relies on this when it tests for the last position. It is also selected
     * by default.
     */
    private void loadDestinationApps() {
        final List<ResolveInfo> resolveInfos = this.getShareTargets();
        final List<Destination> targets = Destinations.fromResolveInfos(resolveInfos);
        targets.add(new LocalStorageDestination(
                "local_storage",
                this.getString(R.string.localStorageName))
        );
        this.destinationAdapter.setItems(targets);
        final int localStorageIndex =
                Destination.indexOf(targets, "local_storage");
        if (localStorageIndex >= 0) {
            this.destinationSpinner.setSelection(localStorageIndex);
        }
    }

    /**
     * The DAO result decides noEntries, which updateControls uses to disable the month spinners
     * and the start button. With months present, the "to" spinner starts on the last month, so the
     * default range runs from the first listed month to the last.
     */
    private void loadYearMonths() {
        final EntryDao repository = this.prefs.getDataRepository();
        final List<YearMonthDate> yearMonths = repository.listMonths(true);
        if (yearMonths.isEmpty()) {
            this.noEntries = true;
            this.fromAdapter.setPlaceholder(new YearMonthItem(R.string.noYearMonths));
            this.toAdapter.setPlaceholder(new YearMonthItem(R.string.noYearMonths));
            return;
        }

        this.noEntries = false;
        this.fromAdapter.setItems(YearMonthItem.toItems(yearMonths));
        this.toAdapter.setItems(YearMonthItem.toItems(yearMonths));
        this.toSpinner.setSelection(yearMonths.size() - 1);
    }

    /**
     * From Android 11 (API R) this returns false without checking. Before that, a missing
     * WRITE_EXTERNAL_STORAGE grant sends the export through the permission request.
     */
    private boolean needsStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return false;
        } else {
            final int permissionResult =
                    ContextCompat.checkSelfPermission(
                            this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);
            return permissionResult != PackageManager.PERMISSION_GRANTED;
        }
    }

    public static Intent createIntent(final Context context) {
        return IntentFactory.create(context, BulkHtmlExportActivity.class);
    }

    /**
     * A null selection counts as local storage. Any other destination skips the picker and goes
     * straight to the permission check, since the file is sent to that app later.
     */
    private void startExport() {
        final Destination target = this.getSelectedDestination();
        if ((target == null || target.getId().equals("local_storage"))
                && BulkHtmlExportActivity.ALLOW_CREATE_DOCUMENT) {
            try {
                this.launchCreateDocument();
            } catch (final ActivityNotFoundException ex) {
                // No app picks a document location; fall back to the download directory.
                this.localDestinationUri = null;
                this.exportOrRequestPermission();
            }
        } else {
            this.exportOrRequestPermission();
        }
    }

    /**
     * Reuses the retained command fragment if there is one, otherwise adds a new one.
     */
    private <T> AsyncTaskFragment<T> getExportCommand() {
        final FragmentManager fragmentManager = this.getSupportFragmentManager();
        // The unchecked cast assumes the fragment under this tag was created by this method.
        // Finding it again is what lets an export that is running keep reporting after the
        // activity is recreated.
        final AsyncTaskFragment<T> existingExport = (AsyncTaskFragment<T>) FragmentUtils
                .findByTag(fragmentManager, "AsyncCommandFragment");
        if (existingExport != null) {
            return existingExport;
        }

        final AsyncTaskFragment<T> newExport = new AsyncTaskFragment<>();
        fragmentManager.beginTransaction().add(newExport, "AsyncCommandFragment").commit();
        return newExport;
    }

    /**
     * Three routes are possible: an app destination receives a send intent, a picked document gets
     * the bytes copied in, and otherwise the file is moved to the download directory. Each failure
     * comes back as ExecutionException, which onComplete catches to show the error.
     */
    private void deliverExportedFile(
            final File exportedFile,
            final Uri localDestination,
            final DocumentInfo destinationInfo
    ) throws ExecutionException {
        final Destination target = this.getSelectedDestination();
        if (target != null && !target.getId().equals("local_storage")) {
            final ActivityInfo activityInfo = target.getActivityInfo();
            // FileProvider only serves URIs for an authority declared with a matching provider, so
            // this string has to match that declaration.
            final String authority = this.getPackageName() + ".fileprovider";
            final Uri uri = FileProvider.getUriForFile(
                    this,
                    authority,
                    exportedFile);


            final Intent intent = IntentFactory
                    .create(Intent.ACTION_SEND, "application/zip");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // This grant lets the receiving app read the content URI without holding any storage
            // permission itself.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Setting the class name sends the intent to the exact activity chosen in the spinner
            // instead of showing a chooser.
            intent.setClassName(activityInfo.packageName, activityInfo.name);
            try {
                this.startActivityForResult(intent, 0);
            } catch (ActivityNotFoundException ex) {
                throw new ExecutionException(ex);
            }
        } else if (localDestination != null) {
            this.writeToUri(exportedFile, localDestination, destinationInfo);
        } else {
            this.saveToDownloads(exportedFile);
        }
    }

    private void saveToDownloads(final File exportedFile) throws ExecutionException {
        final File downloads = this.getDownloadDirectory();
        // The directory is created on demand. ExecutionException is thrown only when it is missing
        // and cannot be created.
        if (!downloads.exists() && !downloads.mkdirs()) {
            throw new ExecutionException(new IOException("Couldn't make the destination directory"));
        }
        final File destination = new File(downloads, exportedFile.getName());
        try {
            FileTransfer.moveFile(exportedFile, destination);
            try {
                // The scan makes the moved file show up for media and file apps. Any failure here
                // is ignored, because the file is already in place.
                MediaScannerConnection.scanFile(
                        this,
                        new String[]{destination.getAbsolutePath()},
                        null,
                        null);
            } catch (final Throwable ex) {
                // Media scanning is optional
            }
            final String title = this.getString(R.string.exportSuccess);
            this.showMessage(title, destination.toString());
        } catch (IOException ex) {
            throw new ExecutionException(ex);
        }
    }

    private void writeToUri(
            final File exportedFile,
            final Uri localDestination,
            final DocumentInfo destinationInfo)
            throws ExecutionException {
        final ContentResolver resolver = this.getContentResolver();
        OutputStream output = null;
        try {
            // Mode "rwt" truncates the document, so whatever it held before is replaced
            // completely.
            output = resolver.openOutputStream(localDestination, "rwt");
            FileTransfer.copyToStream(exportedFile, output);
            // The temporary export is deleted only after a successful copy. On failure it is left
            // where it is and the error is passed on.
            exportedFile.delete();
        } catch (FileNotFoundException ex) {
            throw new ExecutionException(ex);
        } catch (RuntimeException ex) {
            throw new ExecutionException(ex);
        } catch (IOException ex) {
            throw new ExecutionException(ex);
        } finally {
            // The stream is closed whether or not the copy succeeded. It may still be null when
            // opening failed.
            IoUtils.closeQuietly(output);
        }
        // The success message names the document when its display name could be read, and
        // otherwise shows only the title.
        if (destinationInfo != null) {
            final String title = this.getString(R.string.exportSuccess);
            this.showMessage(title, destinationInfo.displayName);
        } else {
            final String title = this.getString(R.string.exportSuccess);
            this.showMessage(title, null);
        }
    }

    /**
     * Returns a list of installed apps that can receive a ZIP file. Apps from the same publisher
     * are left out, except for the FTP file transfer.
     */
    private List<ResolveInfo> getShareTargets() {
        final List<ResolveInfo> filtered = new ArrayList<>();
        final Intent intent = IntentFactory.create(Intent.ACTION_SEND, "application/zip");
        final List<ResolveInfo> all =
                PackageQuery.queryActivities(this.getPackageManager(), intent, 0);
        for (final ResolveInfo candidate : all) {
            if (BulkHtmlExportActivity.isExcludedTarget(candidate)) {
                continue;
            }
            filtered.add(candidate);
        }
        return filtered;
    }

    /**
     * While an export runs, only the cancel button is enabled. When idle, the month spinners and
     * start button follow noEntries, and the destination spinner stays enabled. INVISIBLE keeps
     * the progress bar's space in the layout, so the controls do not shift.
     */
    private void updateControls() {
        if (this.exportCommand.isRunning()) {
            this.fromSpinner.setEnabled(false);
            this.toSpinner.setEnabled(false);
            this.destinationSpinner.setEnabled(false);
            this.startButton.setEnabled(false);
            this.cancelButton.setEnabled(true);

            this.progressBar.setVisibility(View.VISIBLE);
        } else {
            this.fromSpinner.setEnabled(!this.noEntries);
            this.toSpinner.setEnabled(!this.noEntries);
            this.destinationSpinner.setEnabled(true);
            this.startButton.setEnabled(!this.noEntries);
            this.cancelButton.setEnabled(false);

            this.progressBar.setVisibility(View.INVISIBLE);
        }
    }

    private void refreshControls() {
        this.updateControls();
    }

    private void requestStoragePermission() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                1);
    }

    private void setPathVisible(final boolean visible) {
        if (BulkHtmlExportActivity.ALLOW_CREATE_DOCUMENT) {
            ViewFinder.setVisibility(this.destinationPathText, View.INVISIBLE);
        } else if (visible) {
            ViewFinder.setVisibility(this.destinationPathText, View.VISIBLE);
        } else {
            ViewFinder.setVisibility(this.destinationPathText, View.INVISIBLE);
        }
    }

    /**
     * The first prefix is checked before the broader second one, so its activities stay in the
     * list even though they also start with the second prefix.
     */
    private static boolean isExcludedTarget(final ResolveInfo candidate) {
        if (StringUtils.startsWith(
                candidate.activityInfo.name,
                "com.velderia.shareviaftp.app.filetransfer.")) {
            return false;
        }
        return StringUtils.startsWith(candidate.activityInfo.name, "com.velderia.");
    }

    private void showErrorMessage(final CharSequence message) {
        final String title = this.getString(R.string.exportFailed);
        this.showMessage(title, message);
    }

    /**
     * Shows a message dialog; an empty title or content is left out.
     */
    private void showMessage(final CharSequence title, final CharSequence content) {
        MessageDialogFragment.showDialog(
                StringUtils.isEmpty(title) ? null : DialogText.of(title),
                StringUtils.isEmpty(content) ? null : DialogText.of(content),
                this.getSupportFragmentManager());
    }

    private void startExportTask() {
        // The range is captured here so onComplete names the file after the range actually
        // exported, even if the spinners change meanwhile. These fields are saved across
        // recreation. The guard keeps a second export from starting.
        if (!this.exportCommand.isRunning()) {
            this.exportFrom = this.getFromYearMonth();
            this.exportTo = this.getToYearMonth();
            final EntryDao repository = this.prefs.getDataRepository();
            final DateFormatter dateFormatter = this.prefs.getDateFormatter();
            this.progressBar.setProgress(0);
            this.exportCommand.start(
                    new BulkHtmlExportTask(
                            this,
                            repository,
                            this.exportFrom,
                            this.exportTo,
                            dateFormatter));
        }
        this.updateControls();
    }

    private void launchCreateDocument() {
        final YearMonthDate fromDate = this.getFromYearMonth();
        final YearMonthDate toDate = this.getToYearMonth();
        final Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.setType("application/zip");
        intent.putExtra(Intent.EXTRA_TITLE, BulkHtmlExportActivity.zipFileName(fromDate, toDate));
        // The result comes back in onActivityResult with request code 1, and that is where the
        // export actually starts.
        this.startActivityForResult(intent, 1);
    }

    private void exportOrRequestPermission() {
        if (this.needsStoragePermission()) {
            // The answer comes back in onRequestPermissionsResult. The export starts there only if
            // the permission is granted.
            this.requestStoragePermission();
        } else {
            this.startExportTask();
        }
    }

    private void cancelExport() {
        // Cancelling an export that is not running does nothing except refresh the controls.
        if (this.exportCommand.isRunning()) {
            this.exportCommand.cancel();
        }
        this.updateControls();
    }

    @Override
    public void onProgress(final Progress progress) {
        final int max = this.progressBar.getMax();
        // The maximum is set only when the task reports a new one, then the current value is
        // applied.
        if (max != progress.max) {
            this.progressBar.setMax(progress.max);
        }
        this.progressBar.setProgress(progress.current);
    }

    @Override
    public void onComplete(final TaskResult<File> result) {
        final Uri localDestination;
        // The picked URI is taken and cleared, so a later export without a new pick goes to the
        // download directory or to an app instead of this document.
        if (this.localDestinationUri != null) {
            localDestination = this.localDestinationUri;
            this.localDestinationUri = null;
        } else {
            localDestination = null;
        }
        final DocumentInfo destinationInfo = this.readDestinationInfo(localDestination);
        final YearMonthDate fromMonth;
        final YearMonthDate toMonth;
        // The range captured in startExportTask is preferred and then cleared. The spinners are
        // used only when no range was captured or restored.
        if (this.exportFrom != null) {
            fromMonth = this.exportFrom;
            this.exportFrom = null;
        } else {
            fromMonth = this.getFromYearMonth();
        }
        if (this.exportTo != null) {
            toMonth = this.exportTo;
            this.exportTo = null;
        } else {
            toMonth = this.getToYearMonth();
        }
        // Controls are refreshed before delivery, so the user can act again even while a message
        // dialog is showing.
        this.updateControls();
        if (result == null) {
            // With no result there is nothing to deliver. Only a still-empty picked document is
            // removed.
            this.removeEmptyDestination(destinationInfo);
            return;
        }
        try {
            final File processedFile = result.getValue();
            if (processedFile.exists()) {
                // The file gets its final name before delivery, so the name seen in Downloads or
                // by the receiving app reflects the exported range.
                final File renamed = this.renameExportFile(processedFile, fromMonth, toMonth);
                this.deliverExportedFile(renamed, localDestination, destinationInfo);
            } else {
                // The picked document was never written, so it is removed as empty alongside the
                // incomplete message.
                this.removeEmptyDestination(destinationInfo);
                final String message =
                        this.getString(R.string.exportIncomplete);
                this.showErrorMessage(message);
            }
        } catch (final ExecutionException ex) {
            this.removeEmptyDestination(destinationInfo);
            this.showExportError(ex);
        }
    }

    @Override
    protected void onActivityResult(
            final int requestCode,
            final int resultCode,
            final Intent data
    ) {
        // A cancelled picker or missing data clears the URI and starts no export. The user has to
        // press start again.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                this.localDestinationUri = data.getData();
                this.startExportTask();
            } else {
                this.localDestinationUri = null;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(final View view) {
        final int id = view.getId();
        if (id == R.id.startButton) {
            this.startExport();
        } else if (id == R.id.cancelButton) {
            this.cancelExport();
        } else if (id == R.id.refreshButton) {
            this.refreshControls();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyTheme(this);
        ActivitySetup.applyEdgeToEdge(this);
        this.setContentView(R.layout.exportdb);
        final View content = this.findViewById(R.id.contentLayout);
        ViewUtils.applyInsets(content);
        ViewUtils.styleSystemBars(this.getWindow(), this.getTheme());

        final Toolbar toolbar = this.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBarHelper.enableHomeAsUp(this.getSupportActionBar());

        this.prefs = new PreferenceStore(this);
        // This has to be set before refreshControls at the end of onCreate, which asks it whether
        // an export is running.
        this.exportCommand = this.getExportCommand();

        this.fromSpinner = ViewFinder.find(this, R.id.fromSpinner);
        this.toSpinner = ViewFinder.find(this, R.id.toSpinner);
        this.destinationSpinner = ViewFinder.find(this, R.id.destinationSpinner);
        this.destinationPathText = ViewFinder.find(this, R.id.destinationText);
        this.startButton = ViewFinder.find(this, R.id.startButton);
        this.cancelButton = ViewFinder.find(this, R.id.cancelButton);
        this.progressBar = ViewFinder.find(this, R.id.progressBar);

        // The controls stay disabled until loadYearMonths finds at least one month.
        this.noEntries = true;
        this.fromAdapter = new YearMonthAdapter(this, this.prefs.getDateFormatter());
        this.fromSpinner.setAdapter(this.fromAdapter);
        this.toAdapter = new YearMonthAdapter(this, this.prefs.getDateFormatter());
        this.toSpinner.setAdapter(this.toAdapter);
        this.destinationAdapter = new DestinationAdapter(this);
        this.destinationSpinner.setAdapter(this.destinationAdapter);
        this.destinationSpinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(
                            final AdapterView<?> parent,
                            final View view,
                            final int position,
                            final long id
                    ) {
                        // The path text is meant for the local storage entry, which
                        // loadDestinationApps always appends last. setPathVisible still keeps it
                        // invisible while ALLOW_CREATE_DOCUMENT is set.
                        BulkHtmlExportActivity.this
                                .setPathVisible(position == BulkHtmlExportActivity.this.destinationAdapter.getCount() - 1);
                    }

                    @Override
                    public void onNothingSelected(final AdapterView<?> parent) {
                        BulkHtmlExportActivity.this.setPathVisible(false);
                    }
                });
        TextViews
                .setText(this.destinationPathText, this.getDownloadDirectory().toString() + "/");
        ViewFinder.setOnClickListener(
                this,
                this.startButton,
                this.cancelButton);
        // These three values are restored with the same keys onSaveInstanceState writes, so an
        // export started before a recreation can still be delivered to its picked document and
        // named after its range.
        this.localDestinationUri =
                BundleUtil.getParcelable(savedInstanceState, "localDestinationUri");
        this.exportFrom = (YearMonthDate) BundleUtil
                .get(savedInstanceState, "yearMonthBeingExported");
        this.exportTo = (YearMonthDate) BundleUtil
                .get(savedInstanceState, "yearMonthBeingExported2");
        // The months load before the destinations and the control refresh, because updateControls
        // reads noEntries.
        this.loadYearMonths();
        this.loadDestinationApps();
        this.refreshControls();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(
            final int requestCode,
            final String[] permissions,
            final int[] grantResults
    ) {
        switch (requestCode) {
            case 1: {
                // An empty grantResults array, as happens when the request is interrupted, counts
                // as denied and shows the error message.
                if (grantResults.length >= 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.startExportTask();
                } else {
                    this.showErrorMessage(this.getString(R.string.permissionCodeInvalid));
                }
            }
            break;

            default:
                return;
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only non-null values are written. A missing key on restore leaves the field null, which
        // onComplete handles by falling back.
        if (this.localDestinationUri != null) {
            outState.putParcelable("localDestinationUri", this.localDestinationUri);
        }
        if (this.exportFrom != null) {
            outState.putSerializable("yearMonthBeingExported", this.exportFrom);
        }
        if (this.exportTo != null) {
            outState.putSerializable("yearMonthBeingExported2", this.exportTo);
        }
    }

    /**
     * Renames the exported file to its final name, trying numbered names when that one can't be
     * used.
     */
    File renameExportFile(
            final File exportedFile,
            final YearMonthDate fromDate,
            final YearMonthDate toDate
    ) throws ExecutionException {
        // First the plain name is tried, then "_1" to "_99". For May to August 2019 that is
        // "diary2019-05_2019-08_html.zip", then "diary2019-05_2019-08_html_1.zip", and so on. A
        // null result from FileUtils.renameTo means that name could not be used, and after 100
        // failed names ExecutionException is thrown.
        File renamed;
        renamed = FileUtils.renameTo(
                exportedFile,
                BulkHtmlExportActivity.zipFileName(fromDate, toDate));
        if (renamed != null) {
            return renamed;
        }
        for (int i = 1; i <= 99; ++i) {
            renamed = FileUtils.renameTo(
                    exportedFile,
                    BulkHtmlExportActivity.numberedZipFileName(fromDate, toDate, i));
            if (renamed != null) {
                return renamed;
            }
        }
        throw new ExecutionException(new IOException("Couldn't rename"));
    }

    private View startButton;
    private View cancelButton;
    private Spinner fromSpinner;
    private Spinner toSpinner;
    private Spinner destinationSpinner;
    private ProgressBar progressBar;
    private PreferenceStore prefs;
    /**
     * A retained task fragment, so it can hold a running export across activity recreation. Its
     * isRunning state drives updateControls and keeps a second export from starting.
     */
    private AsyncTaskFragment<File> exportCommand;
    /**
     * Set only by a successful document pick and cleared once onComplete takes it. When null,
     * local exports go to the download directory.
     */
    private Uri localDestinationUri;
    private boolean noEntries;
    private DestinationAdapter destinationAdapter;
    private YearMonthAdapter fromAdapter;
    private YearMonthAdapter toAdapter;
    private TextView destinationPathText;
    /**
     * These hold the range of the export in progress, so the result is named after what was
     * exported. Both are saved across recreation and cleared in onComplete.
     */
    private YearMonthDate exportFrom;
    private YearMonthDate exportTo;
}
