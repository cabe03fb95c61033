/*
 * Exports one diary entry's text to a document the user picks. onCreate reads the entry id from
 * the launching intent and, on a fresh start, opens the system create-document picker with a
 * suggested filename. The picker's answer arrives in onActivityResult, which passes the chosen Uri
 * to exportEntry. exportEntry loads the entry, writes its text as UTF-8 through writeEntryText,
 * and shows a toast. Every outcome of the export sets a result and finishes the activity.
 */
package com.velderia.diary.app.save_to_file;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.velderia.diary.R;

import app.diary.Entry;
import app.diary.PreferenceStore;

import intents.IntentFactory;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import logging.Logger;

import app.io.IoUtils;
import app.io.WriterUtils;

public final class SaveToFileActivity extends FragmentActivity {

    private static final Logger log = Logger.getLogger(SaveToFileActivity.class);

    /**
     * Set only by readEntryId in onCreate; later used for the suggested filename and for loading
     * the entry.
     */
    private long entryId;

    private boolean readEntryId(Intent intent) {
        if (intent == null) {
            return false;
        }
        // A null here means the intent carries no usable id, so the launch is rejected instead of
        // exporting some default entry.
        Long id = IntentFactory.getLong(intent, "entryId");
        if (id == null) {
            return false;
        }
        entryId = id;
        return true;
    }

    public static Intent createIntent(Context context, long entryId) {
        return IntentFactory.create(context, SaveToFileActivity.class)
                .putExtra("entryId", entryId);
    }

    private void exportEntry(Uri targetUri) {
        Entry entry = new PreferenceStore(this).getDataRepository()
                .loadFullEntry(entryId, true);
        // A missing entry reports the same message as a failed write, so the caller sees both as a
        // cancel.
        if (entry == null) {
            showToast(getString(R.string.id_dae469), Toast.LENGTH_LONG);
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        try {
            writeEntryText(entry, targetUri);
            showToast(getString(R.string.id_d630fe), Toast.LENGTH_SHORT);
            setResult(RESULT_OK);
            finish();
        }
        catch (IOException e) {
            showToast(getString(R.string.id_dae469), Toast.LENGTH_LONG);
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void showToast(CharSequence text, int duration) {
        Toast.makeText(this, text, duration)
                .show();
    }

    private void launchCreateDocument() {
        Intent createIntent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        createIntent.setType("text/plain");
        // Zero-pads to six digits, so id 42 gives "entry000042.txt"; longer ids print in full.
        // Locale.US keeps the digits ASCII.
        String filename = String.format(Locale.US, "entry%06d.txt", entryId);
        createIntent.putExtra(Intent.EXTRA_TITLE, filename);
        createIntent.addCategory(Intent.CATEGORY_OPENABLE);
        // Request code 1 is the only code onActivityResult accepts; any other code cancels.
        startActivityForResult(createIntent, 1);
    }

    private void writeEntryText(Entry entry, Uri destFileUri) throws IOException {
        // "rwt" truncates any existing content of the chosen document
        OutputStream os = getContentResolver()
                .openOutputStream(destFileUri, "rwt");
        try {
            try (BufferedWriter out = WriterUtils.newBufferedWriter(os, StandardCharsets.UTF_8, -1)) {
                out.write(entry.getText());
                out.flush();
            }
        }
        finally {
            // Closes the stream here too, because if creating the writer throws, the
            // try-with-resources never owned it.
            IoUtils.closeQuietly(os);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case 1:
                if (resultCode != RESULT_OK) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
                else {
                    // The picker may report success without data, so a missing Uri is treated as a
                    // cancel.
                    Uri uri = (intent == null) ? null : intent.getData();
                    if (uri == null) {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                    else {
                        exportEntry(uri);
                    }
                }
                break;
            default:
                setResult(RESULT_CANCELED);
                finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!readEntryId(getIntent())) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // After the activity is recreated, the earlier picker request is still pending, so it is
        // not launched a second time.
        if (savedInstanceState == null) {
            launchCreateDocument();
        }
    }
}
