/*
 * Lists the activities that can pick an openable zip file, lets the user choose one in a spinner,
 * and starts it for a result. onCreate fills the adapter through loadImporters and then calls
 * refreshState, which enables the controls only when at least one picker was found. The launch
 * button leads to launchImporter, which starts the picker with request code 1. onActivityResult
 * then takes the returned Uri to openImportScreen, which hands it to ImporterActivity as
 * ACTION_VIEW data. The hasImporters flag is written by loadImporters and read by
 * updateControlsEnabled.
 */
package com.velderia.diary.app.importer;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Spinner;

import java.util.List;

import com.velderia.diary.R;

import toolbar.ActionBarHelper;
import dialogs.MessageDialogFragment;
import destination.LocalStorageDestination;
import destination.DestinationAdapter;
import destination.Destination;
import destination.Destinations;
import intents.IntentFactory;
import logging.Logger;
import packages.PackageQuery;
import setup.ActivitySetup;
import strings.StringUtils;
import texts.DialogText;
import app.theme.ThemeHelper;
import views.ViewFinder;
import insets.ViewUtils;

public final class ImporterLauncherActivity extends androidx.appcompat.app.AppCompatActivity implements View.OnClickListener
{
    private static final Logger log = Logger.getLogger(ImporterLauncherActivity.class);

    private Spinner importerSpinner;
    private View launchButton;
    private DestinationAdapter importerAdapter;
    /**
     * True only when the package query returned at least one activity; the placeholder row added
     * for an empty result does not count.
     */
    private boolean hasImporters;

    public static Intent createIntent(Context context)
    {
        return IntentFactory.create(context, ImporterLauncherActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        ThemeHelper.applyTheme(this);
        ActivitySetup.applyEdgeToEdge(this);

        setContentView(R.layout.activity_importer_launcher);
        ViewUtils.applyInsets(findViewById(R.id.base_container));
        ViewUtils.styleSystemBars(getWindow(), getTheme());
        setSupportActionBar(findViewById(R.id.activity_importer_launcher_toolbar));
        ActionBarHelper.enableHomeAsUp(getSupportActionBar());

        hasImporters = false;
        importerSpinner = ViewFinder.find(this, R.id.activity_importer_launcher_spinner);
        launchButton = ViewFinder.find(this, R.id.activity_importer_launcher_launch_button);
        // getSelectedImporter casts the spinner selection back to Destination, so every item
        // placed in this adapter must be a Destination.
        importerAdapter = new DestinationAdapter(this);
        importerSpinner.setAdapter(importerAdapter);
        ViewFinder.setOnClickListener(this, launchButton);
        // Must run before refreshState, because refreshState enables the controls from
        // hasImporters and that flag is only set here.
        loadImporters();
        refreshState();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the picker started by launchImporter, and only a RESULT_OK from it is
        // acted on. The code 2 result from the import screen is not handled here.
        if (resultCode == Activity.RESULT_OK && requestCode == 1)
        {
            Uri importUri = extractUri(data);
            openImportScreen(importUri);
        }
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.activity_importer_launcher_launch_button)
        {
            launchImporter();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int menuItemId = item.getItemId();

        if (menuItemId == android.R.id.home)
        {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void launchImporter()
    {
        ActivityInfo importerActivity = getSelectedImporter();

        if (importerActivity == null)
        {
            return;
        }

        // Uses the same action, type and category as queryImporters. setClassName then pins the
        // intent to the one activity chosen in the spinner.
        Intent intent = IntentFactory.create(Intent.ACTION_GET_CONTENT, "application/zip");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setClassName(importerActivity.packageName, importerActivity.name);

        try
        {
            startActivityForResult(intent, 1);
        }
        catch (ActivityNotFoundException e)
        {
            // the selected importer is not available, nothing to do
        }
        catch (SecurityException e)
        {
            // A SecurityException from starting the chosen activity ends in an error dialog rather
            // than an uncaught exception.
            showError(getString(R.string.message_cannot_launch_selected_importer));
        }
    }

    private void openImportScreen(Uri importUri)
    {
        // A picker can report RESULT_OK without any data; extractUri then returns null and no
        // import screen is opened.
        if (importUri == null)
        {
            return;
        }

        Intent intent = ImporterActivity.createIntent(this);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(importUri);
        startActivityForResult(intent, 2);
    }

    private ActivityInfo getSelectedImporter()
    {
        // Returns null when the spinner holds no items. When the query found nothing, the only
        // item is the placeholder, and the controls are disabled.
        Destination selectedImporter = (Destination) importerSpinner.getSelectedItem();

        if (selectedImporter == null)
        {
            return null;
        }

        return selectedImporter.getActivityInfo();
    }

    private void loadImporters()
    {
        List<ResolveInfo> resolvedImporters = queryImporters();
        List<Destination> spinnerItems = Destinations.fromResolveInfos(resolvedImporters);

        // An empty query result still produces one spinner row, so the user sees the 'no importers
        // found' label instead of a blank spinner.
        if (resolvedImporters.isEmpty())
        {
            hasImporters = false;
            spinnerItems.add(new LocalStorageDestination("", getString(R.string.label_no_importers_found)));
        }
        else
        {
            hasImporters = true;
        }

        importerAdapter.setItems(spinnerItems);
    }

    private List<ResolveInfo> queryImporters()
    {
        Intent intent = IntentFactory.create(Intent.ACTION_GET_CONTENT, "application/zip");
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        // Returns the activities able to handle an openable zip GET_CONTENT request; loadImporters
        // turns them into spinner items.
        return PackageQuery.queryActivities(getPackageManager(), intent, 0);
    }

    private void showError(CharSequence message)
    {
        showMessage(getString(R.string.label_error), message);
    }

    private void showMessage(CharSequence title, CharSequence message)
    {
        // An empty title or message is passed to the dialog as null rather than as empty text.
        MessageDialogFragment.showDialog(StringUtils.isEmpty(title) ? null : DialogText.of(title), StringUtils.isEmpty(message) ? null : DialogText.of(message), getSupportFragmentManager());
    }

    private Uri extractUri(Intent data)
    {
        if (data == null)
        {
            return null;
        }

        return data.getData();
    }

    private void updateControlsEnabled()
    {
        boolean enabled = hasImporters;
        importerSpinner.setEnabled(enabled);
        launchButton.setEnabled(enabled);
    }

    private void refreshState()
    {
        // The only state-refresh step is enabling the controls from hasImporters.
        updateControlsEnabled();
    }
}
