/*
 * Shows a list of actions for one diary entry and routes the checked row to the hosting
 * TimelineActivity when OK is pressed. show packs the day, the entry and the link list into the
 * fragment arguments, and onCreate reads them back. onCreateDialog then builds the rows with
 * buildOptions, which records each action's row in an OptionIndices. The OK handler matches the
 * checked row against row 0, then against those recorded indices, and treats any remaining row as
 * a web link. Helpers that need the host check for it first and do nothing without it.
 */
package com.velderia.diary.app.entry.timeline;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import dialogs.DialogListHelper;
import bundles.BundleUtil;
import util.ListUtil;
import app.diary.Day;
import app.diary.Entry;
import app.diary.TextPreviewer;
import fragments.ArgsBuilder;
import fragments.FragmentUtils;
import format.HtmlFormatter;
import callbacks.ActivityLauncher;
import logging.Logger;
import html.HtmlEscaper;
import app.viewer.EntryDialogFragment;
import com.velderia.diary.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Dialog providing options/actions for a given entry.
 */
public final class EntryOptionsDialog extends AppCompatDialogFragment {
    private static final Logger LOGGER = Logger.forClass(EntryOptionsDialog.class);
    private static final String TAG = FragmentUtils.tagFor(EntryOptionsDialog.class);
    /**
     * These three fields are filled from the arguments in onCreate, which the framework runs
     * before onCreateDialog reads them.
     */
    private Day day;
    private Entry entry;
    private List<Uri> webLinks;

    /**
     * Shows a new instance.
     *
     * @param day      The day to display the entry for.
     * @param entry    The entry to display the options for.
     * @param webLinks The web links to show as options.
     * @param manager  The fragment manager.
     */
    public static void show(Day day, Entry entry, List<Uri> webLinks, FragmentManager manager) {
        EntryOptionsDialog dialog = new EntryOptionsDialog();
        // The link list is cast to Serializable so it can go into the argument bundle. These keys
        // must match the ones onCreate reads.
        ArgsBuilder.of(dialog)
                .put("day", day)
                .put("entry", entry)
                .put("webLinks", (Serializable) ListUtil.copyOf(webLinks));
        FragmentUtils.show(dialog, manager, TAG);
    }

    /**
     * Builds the labels in display order and records where each action landed. Row 0 is always
     * "open day" and the web links take rows 1 to webLinks.size(). Example: two links, an unmarked
     * entry and short text give open 0, links 1–2, delete 3, share 4, save to file 5, pin 6, edit 7.
     * Actions that are not added keep -1 in indices.
     */
    private CharSequence[] buildOptions(OptionIndices indices) {
        // The capacity is only a starting size; the list grows past it because up to six action
        // rows follow the links.
        List<CharSequence> options = new ArrayList<>(2 + webLinks.size());

        CharSequence defaultLabel = getString(R.string.options_open_day);
        options.add(defaultLabel);

        for (Uri webLink : webLinks) {
            // The URI text goes through HtmlEscaper before it is placed in the HTML template that
            // HtmlFormatter turns into the row label.
            String link = HtmlEscaper.escape(webLink.toString());
            String html = getString(R.string.entry_link_html, link) + "<br>";
            CharSequence label = HtmlFormatter.format(html);
            options.add(label);
        }

        // Each action takes the current list size as its index just before its label is added, so
        // the indices stay correct however many links came before.
        indices.deleteIndex = options.size();
        options.add(getString(R.string.options_edit_entry));

        indices.shareIndex = options.size();
        options.add(getString(R.string.options_move_entry));

        indices.saveToFileIndex = options.size();
        options.add(getString(R.string.options_tag_entry));

        // Exactly one of pinIndex and unpinIndex is set, depending on the entry's marked state;
        // the other stays -1.
        if (entry.isMarked()) {
            indices.unpinIndex = options.size();
            options.add(getString(R.string.options_unpin_entry));
        } else {
            indices.pinIndex = options.size();
            options.add(getString(R.string.options_pin_entry));
        }

        // Offered only for long entries.
        if (entry.getText().length() >= 5001) {
            indices.readWholeIndex = options.size();
            options.add(getString(R.string.options_share_entry));
        }

        // This row is added last. With n links it sits at n + 5, or at n + 6 when the long-text
        // row is present.
        indices.editIndex = options.size();
        options.add(getString(R.string.options_delete_entry));

        return options.toArray(new CharSequence[0]);
    }

    /**
     * Returns null both when the fragment is detached and when the host is some other activity, so
     * callers need only one check.
     */
    private TimelineActivity getTimelineActivity() {
        if (getActivity() instanceof TimelineActivity) {
            return (TimelineActivity) getActivity();
        }
        return null;
    }

    private void openLink(Uri link) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // ACTION_VIEW lets the system choose an app for the link, and NEW_TASK starts that app in
        // its own task.
        Intent intent = new Intent(Intent.ACTION_VIEW, link);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityLauncher.launch(activity, intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fragment arguments survive recreation, so these fields are rebuilt each time the dialog
        // fragment is created again.
        Bundle args = getArguments();
        day = BundleUtil.get(args, "day");
        entry = BundleUtil.get(args, "entry");
        webLinks = BundleUtil.get(args, "webLinks");
    }

    /**
     * Passes the day and entry to the host's handleEntryClick. On any other host, nothing happens.
     */
    private void openDay() {
        if (getActivity() instanceof TimelineActivity) {
            ((TimelineActivity) getActivity()).handleEntryClick(day, entry);
        }
    }

    private void deleteEntry() {
        TimelineActivity activity = getTimelineActivity();
        if (activity == null) {
            return;
        }
        activity.showDeleteConfirmation(entry, day);
    }

    private void editEntry() {
        TimelineActivity activity = getTimelineActivity();
        if (activity == null) {
            return;
        }
        activity.editEntry(day, entry);
    }

    private void pinEntry() {
        TimelineActivity activity = getTimelineActivity();
        if (activity == null) {
            return;
        }
        activity.markEntryAndRefresh(entry, day);
    }

    /**
     * Opens a separate viewer by entry id through the parent fragment manager, so no host activity
     * is needed.
     */
    private void readWholeEntry() {
        EntryDialogFragment.show(entry.getId(), getParentFragmentManager());
    }

    private void saveToFile() {
        TimelineActivity activity = getTimelineActivity();
        if (activity == null) {
            return;
        }
        activity.saveToFile(entry);
    }

    private void shareEntry() {
        TimelineActivity activity = getTimelineActivity();
        if (activity == null) {
            return;
        }
        activity.shareEntry(entry, day);
    }

    private void unpinEntry() {
        TimelineActivity activity = getTimelineActivity();
        if (activity == null) {
            return;
        }
        activity.unmarkEntryAndRefresh(entry, day);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        // The title is a short preview of the entry's text rather than a fixed string.
        builder.setTitle(new TextPreviewer().previewShort(entry.getText()));

        // Declared final so the click listener can read the indices that buildOptions fills in on
        // the next line.
        final OptionIndices indices = new OptionIndices();
        builder.setSingleChoiceItems(buildOptions(indices), 0, null);

        builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int index = DialogListHelper.checkedPositionOf(dialog);
                // A negative position means no row is checked. Returning here also guarantees that
                // the -1 left in unused indices never matches.
                if (index < 0) {
                    return;
                }
                // Open.
                if (index == 0) {
                    openDay();
                    return;
                }

                // Every action index is greater than the last link row, so none of these checks
                // can catch a link.
                if (index == indices.deleteIndex) {
                    deleteEntry();
                    return;
                }

                if (index == indices.shareIndex) {
                    shareEntry();
                    return;
                }

                if (index == indices.saveToFileIndex) {
                    saveToFile();
                    return;
                }

                if (index == indices.pinIndex) {
                    pinEntry();
                    return;
                }

                if (index == indices.unpinIndex) {
                    unpinEntry();
                    return;
                }

                if (index == indices.readWholeIndex) {
                    readWholeEntry();
                    return;
                }

                if (index == indices.editIndex) {
                    editEntry();
                    return;
                }

                // Only link rows reach this point. The index is shifted by one because row 0 is
                // the open-day row; for example, with two links, checked row 2 becomes index 1,
                // the second link.
                index--;

                // Guards against a position beyond the link rows.
                if (webLinks.size() > index) {
                    Uri link = webLinks.get(index);
                    openLink(link);
                }
            }
        });

        builder.setNegativeButton(android.R.string.cancel, null);

        return builder.create();
    }

    /**
     * Built once per dialog; -1 marks an action that has no row this time.
     */
    private static final class OptionIndices {
        int deleteIndex = -1;
        int shareIndex = -1;
        int saveToFileIndex = -1;
        int pinIndex = -1;
        int unpinIndex = -1;
        int readWholeIndex = -1;
        int editIndex = -1;
    }
}
