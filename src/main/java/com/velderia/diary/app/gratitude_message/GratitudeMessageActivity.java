/*
 * Shows the gratitude message screen with a toolbar whose home button closes it. On the first
 * creation it loads the message state from PreferenceStore and marks the message as shown.
 */
package com.velderia.diary.app.gratitude_message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.velderia.diary.R;

import app.diary.PreferenceStore;

import intents.IntentFactory;

import preferences.GratitudeMessageState;

import app.theme.ThemeHelper;

import insets.ViewUtils;

import toolbar.ActionBarTitleHelper;

import setup.ActivitySetup;

public final class GratitudeMessageActivity extends AppCompatActivity {

    public static Intent createIntent(final Context context) {
        return IntentFactory.create(context, GratitudeMessageActivity.class);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyTheme(this);
        ActivitySetup.applyEdgeToEdge(this);

        this.setContentView(R.layout.viewgratitude);
        final View content = this.findViewById(R.id.contentLayout);
        // The window insets go only to the content layout, which fits edge-to-edge drawing with
        // the bars styled on the next step.
        ViewUtils.applyInsets(content);

        ViewUtils.styleSystemBars(this.getWindow(), this.getTheme());

        final Toolbar toolbar = this.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // This relies on the toolbar having been set as the support action bar on the line before.
        ActionBarTitleHelper.enableHomeAsUp(this);

        // The state is loaded on every creation, but it changes only in the branch below.
        final GratitudeMessageState messageState =
                new PreferenceStore(this).getGratitudeMessageState();
        // savedInstanceState is null only on the first creation, so the message is marked shown
        // once per launch and not again after a rotation or other recreation.
        if (savedInstanceState == null) {
            messageState.markShown();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int itemId = item.getItemId();
        // The home button only finishes this activity. Every other item goes to the default
        // handling.
        if (itemId == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
