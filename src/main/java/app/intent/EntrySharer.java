package app.intent;

import android.content.Context;

import app.diary.Entry;
import app.diary.EntryDao;
import app.diary.EntryData;
import app.diary.PreferenceStore;

import java.util.List;

/**
 * Shares entry texts with other apps through TextSharer.
 */
public final class EntrySharer {

    private final Context context;

    public EntrySharer(final Context context) {
        this.context = context;
    }

    /**
     * Shares the entry's full text; list entries carry only a shortened text, so it is reloaded.
     */
    public void shareEntry(final Entry entry) {
        if (entry == null) {
            return;
        }
        new TextSharer(context).setText(fullText(entry.getId(), entry.getText())).share();
    }

    /**
     * Shares the full texts of the given entries in list order, separated by a blank line.
     */
    public void shareEntries(final List<EntryData> entries) {
        if (entries == null || entries.isEmpty()) {
            return;
        }
        final StringBuilder text = new StringBuilder();
        for (final EntryData entry : entries) {
            if (text.length() > 0) {
                text.append("\n\n");
            }
            text.append(fullText(entry.getId(), entry.getText()));
        }
        new TextSharer(context).setText(text.toString()).share();
    }

    private String fullText(final Long id, final String fallback) {
        if (id != null) {
            final EntryDao dao = new PreferenceStore(context).getDataRepository();
            final Entry full = dao.loadFullEntry(id, true);
            if (full != null) {
                return full.getText();
            }
        }
        return fallback == null ? "" : fallback;
    }
}
