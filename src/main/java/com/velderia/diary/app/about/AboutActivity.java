/*
 * Shows the app's about screen as a list of fixed rows, and each row id is tied to one action. A
 * tap goes through onItemClick, which matches the row id and either starts an email chooser, opens
 * the store listing, shows the export dialog or shows the licenses dialog. When a diagnostic
 * report comes back through ReportCallback, it is sent in an email whose body is the report text.
 * Both email paths use the same support address and the same chooser setup.
 */
package com.velderia.diary.app.about;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import toolbar.ActionBarTitleHelper;

import androidx.appcompat.app.AppCompatActivity;

import app.diary.DiagnosticReports;
import app.diary.PreferenceStore;
import app.diary.ReportCallback;

import app.theme.ThemeHelper;

import com.velderia.diary.R;

import dialogs.ExportReportDialog;
import dialogs.LicensesDialog;

import insets.ViewUtils;

import logging.Logger;

import setup.ActivitySetup;

import strings.StringUtils;

import text.LinkSpans;

import views.ViewFinder;

public final class AboutActivity extends AppCompatActivity
        implements AdapterView.OnItemClickListener, ReportCallback {
    private static final Logger LOG = Logger.forClass(AboutActivity.class);

    /**
     * ACTION_SENDTO with a bare mailto URI limits the choices to email apps. The recipient and
     * subject go in as extras, not in the URI.
     */
    private void sendFeedbackEmail() {
        Intent i = new Intent(Intent.ACTION_SENDTO);
        i.setData(Uri.parse("mailto:"));
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{getSupportEmail()});
        i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.diary));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Intent choose = Intent.createChooser(i, getString(R.string.email_via));
        // From Android Q on, this extra makes the chooser appear even when only one email app can
        // take the intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            choose.putExtra(Intent.EXTRA_AUTO_LAUNCH_SINGLE_CHOICE, false);
        }
        startActivity(choose);
    }

    /**
     * Uses the same steps as sendFeedbackEmail, but with a report subject and the report's text as
     * the body.
     */
    private void sendEmailWithText(DiagnosticReports.Report report) {
        Intent i = new Intent(Intent.ACTION_SENDTO);
        i.setData(Uri.parse("mailto:"));
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{getSupportEmail()});
        i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.diagnostic_report_subject));
        i.putExtra(Intent.EXTRA_TEXT, report.toText());
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Intent choose = Intent.createChooser(i, getString(R.string.email_via));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            choose.putExtra(Intent.EXTRA_AUTO_LAUNCH_SINGLE_CHOICE, false);
        }
        startActivity(choose);
    }

    /**
     * Has package access and takes the domain as a parameter, so the address is built in one
     * place, in the form "support@" plus the domain.
     */
    String buildSupportEmail(String domain) {
        return "support@" + domain;
    }

    private String getSupportEmail() {
        return buildSupportEmail("diary-support.example");
    }

    private String getPlayStoreUrl() {
        return "https://play.google.com/store/apps/details?id=com.example.diary";
    }

    /**
     * Builds a report from the stored diagnostic data and hands it to the export dialog through
     * the fragment manager.
     */
    private void exportData() {
        ExportReportDialog.show(new PreferenceStore(this)
                .getDiagnosticReport()
                .createReport(), getSupportFragmentManager());
    }

    private void openPlayStore() {
        Uri playStoreUri = Uri.parse(getPlayStoreUrl());

        // First try to open in Play Store app directly
        Intent playStoreIntent = new Intent(Intent.ACTION_VIEW);
        playStoreIntent.setData(playStoreUri);
        // Setting the package sends the view intent only to the store app. If that app is not
        // installed, startActivity throws ActivityNotFoundException.
        playStoreIntent.setPackage("com.android.vending");

        try {
            startActivity(playStoreIntent);
        } catch (ActivityNotFoundException e) {
            // If Play Store app is not available, open in browser
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(playStoreUri);

            try {
                // If no app can view the link either, this second exception is caught and the tap
                // does nothing.
                startActivity(browserIntent);
            } catch (ActivityNotFoundException ex) {
            }
        }
    }

    @Override
    public void onReportReady(DiagnosticReports.Report report) {
        sendEmailWithText(report);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the inflated layout uses it.
        ThemeHelper.applyTheme(this);
        ActivitySetup.applyEdgeToEdge(this);
        setContentView(R.layout.activity_about);
        ViewUtils.applyInsets(findViewById(R.id.root));
        ViewUtils.styleSystemBars(getWindow(), getTheme());

        setSupportActionBar(findViewById(R.id.toolbar));

        ActionBarTitleHelper.enableHomeAsUp(this);

        // Build feedback email string with support address
        SpannableStringBuilder feedbackBuilder = new SpannableStringBuilder();
        LinkSpans.appendLink(feedbackBuilder, getSupportEmail());
        // emptyToNull turns an empty feedback string into null. In that case neither the newline
        // nor the message is added, and the row shows only the address.
        String supportMessage = StringUtils.emptyToNull(getString(R.string.about_feedback));
        if (supportMessage != null) {
            feedbackBuilder.append('\n');
            feedbackBuilder.append(supportMessage);
        }

        // Play Store link
        SpannableStringBuilder ratingBuilder = new SpannableStringBuilder();
        LinkSpans.appendLink(ratingBuilder, getPlayStoreUrl());

        ListView list = ViewFinder.find(this, android.R.id.list);
        // The row ids here are the values onItemClick checks. The list order does not follow the
        // id order: rows with ids 4, 6 and 5 come before the row with id 3.
        list.setAdapter(new AboutAdapter(this,
                new AboutItem(1, getString(R.string.app_name), 
                        getString(R.string.about_description)),
                new AboutItem(2, getString(R.string.version_name),
                        "2.11.0"),
                new AboutItem(4, getString(R.string.email_via),
                        feedbackBuilder),
                new AboutItem(6, getString(R.string.rate_us),
                        ratingBuilder),
                new AboutItem(5, getString(R.string.data_export),
                        getString(R.string.data_export_des)),
                new AboutItem(3, getString(R.string.license),
                        getString(R.string.licenses))));
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> ignored, View view, int position, long id) {
        // The ids tested here are the ones given to the rows in onCreate. Ids 1 and 2 (name and
        // version) have no branch, so tapping those rows does nothing.
        if (id == 4) {
            sendFeedbackEmail();
        } else if (id == 6) {
            openPlayStore();
        } else if (id == 5) {
            exportData();
        } else if (id == 3) {
            LicensesDialog.show(getSupportFragmentManager());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button was enabled as up navigation in onCreate, and here it just finishes the
        // activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
