/*
 * Shares plain text with other apps through the system chooser, leaving out this app's own
 * detached entry editor. The text is set through the chainable setText. Then share builds a send
 * intent, wraps it in a chooser and starts it from the held context.
 */
package app.intent;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.velderia.diary.app.entry.editor.EntryEditorActivityDetached;

import intents.IntentFactory;
import logging.Logger;

/**
 * The sharer of the text.
 */
public final class TextSharer {

    private static final Logger logger = Logger.forClass(TextSharer.class);

    private final Context context;

    /**
     * Starts as the empty string, so calling share before setText sends empty text.
     */
    private String text;
    private String title;

    public TextSharer(final Context context) {

        this.context = context;
        this.text = "";
        this.title = null;
    }

    /**
     * Lists the editor activity in the exclude-components extra, which the chooser reads to keep
     * that target off its list; share applies it to the chooser intent, not to the send intent.
     */
    private void excludeEditorComponent(final Context context, final Intent intent) {

        final ComponentName entryEditorActivityComponent =
                IntentFactory.componentName(context, EntryEditorActivityDetached.class);

        final ComponentName[] excludedComponents = { entryEditorActivityComponent };

        intent.putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS, excludedComponents);
    }

    /**
     * The text to share.
     */
    public TextSharer setText(final String text) {

        this.text = text;
        return this;
    }

    /**
     * Shows options to share the text with other applications.
     */
    public void share() {

        final Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, text);
        sharingIntent.setType("text/plain");

        // TextUtils.isEmpty is true for both null and a zero-length string, so a title is added
        // only when it has text.
        if (!TextUtils.isEmpty(title)) {
            sharingIntent.putExtra(Intent.EXTRA_TITLE, title);
        }

        sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        final Intent chooserIntent = Intent.createChooser(sharingIntent, null);

        excludeEditorComponent(context, chooserIntent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            chooserIntent.putExtra("android.intent.extra.AUTO_LAUNCH_SINGLE_CHOICE", false);
        }
        context.startActivity(chooserIntent);
    }
}
