/*
 * Opens the given uri with its MIME type in another app by sending a view intent through the
 * system chooser, started from the held context.
 */
package app.intent;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import intents.IntentFactory;
import logging.Logger;

/**
 * Utility class to view the file using other applications.
 */
public final class FileViewer {

    private static final Logger logger = Logger.forClass(FileViewer.class);

    private final Context context;
    private final Uri uri;
    private final String mimeType;

    public FileViewer(final Context context, final Uri uri, final String mimeType) {

        this.context = context;
        this.uri = uri;
        this.mimeType = mimeType;
    }

    public void openWithViewer() {

        final Intent viewIntent = IntentFactory.create(Intent.ACTION_VIEW, uri, mimeType);

        // The read grant lets the chosen app read the uri, and the new-task flag makes the viewer
        // start in its own task.
        viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        final Intent chooserIntent = Intent.createChooser(viewIntent, null);
        // On API 29 and later the chooser is told not to auto-launch when only one app matches, so
        // the list is still shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            chooserIntent.putExtra("android.intent.extra.AUTO_LAUNCH_SINGLE_CHOICE", false);
        }
        context.startActivity(chooserIntent);
    }
}
