package com.velderia.diary.app.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.MenuItem;

import app.theme.ThemeHelper;
import app.ui.ToolbarActivity;

import com.velderia.diary.R;

import insets.ViewUtils;

import intents.IntentFactory;

import setup.ActivitySetup;

/**
 * The settings screen: the preferences of res/xml/preferences.xml, kept in the file "pref" that
 * PreferenceStore reads. The caller re-reads what it needs on return, whatever the result.
 */
public final class SettingsActivity extends ToolbarActivity {

    public static Intent createIntent(final Context context) {
        return IntentFactory.create(context, SettingsActivity.class);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyTheme(this);
        ActivitySetup.applyEdgeToEdge(this);
        setContentView(R.layout.activity_settings);
        ViewUtils.applyInsets(findViewById(R.id.base_container));
        ViewUtils.styleSystemBars(getWindow(), getTheme());
        enableUpNavigation();

        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.settings_container, new SettingsFragment())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static final class SettingsFragment extends PreferenceFragment {
        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Must precede addPreferencesFromResource, which binds the preferences to this file.
            getPreferenceManager().setSharedPreferencesName("pref");
            addPreferencesFromResource(R.xml.preferences);
        }
    }
}
