/*
 * Opens the system's per-app language settings page for this app, on Android 13 (API 33) and later
 * only.
 */
package app.intent;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import logging.Logger;

public class LocaleSettingsOpener {

    private static final Logger logger = Logger.forClass(LocaleSettingsOpener.class);

    private final Context context;
    public LocaleSettingsOpener(final Context context) {
        this.context = context;
    }

    /**
     * Uses the same version check as openAppLocaleSettings, so a true result means that call will
     * at least try to start the page.
     */
    public boolean isLocaleSettingsSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }

    public void openAppLocaleSettings() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

            try {
                final Intent intent = new Intent(Settings.ACTION_APP_LOCALE_SETTINGS);
                // The settings page finds the app from a package: uri built from this context's
                // package name.
                intent.setData(Uri.fromParts("package", context.getPackageName(), null));

                context.startActivity(intent);
            } catch(final RuntimeException ignore) {
                // A failure to open the settings is ignored.
            }
        }
    }
}
