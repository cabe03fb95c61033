/*
 * Asks whether a new entry belongs to the selected day or to today, and on OK opens the editor for
 * the chosen day in the hosting EntryPagerActivity. Both days arrive as fragment arguments set in
 * show. The current choice lives in newEntryDay and is saved across recreation. Cancel only
 * dismisses.
 */
package com.velderia.diary.app.entry.pager;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentManager;

import com.velderia.diary.R;

import app.diary.Day;
import app.diary.PreferenceStore;
import bundles.BundleUtil;
import fragments.ArgsBuilder;
import fragments.FragmentUtils;

public final class NewEntryDayDialog extends AppCompatDialogFragment {

    private static final String TAG = FragmentUtils.tagFor(NewEntryDayDialog.class);

    /**
     * Arguments are attached before showing so onCreateDialog can read them.
     */
    public static void show(final Day selectedDay, final Day today, final FragmentManager fm) {
        NewEntryDayDialog fragment = new NewEntryDayDialog();
        ArgsBuilder.of(fragment)
            .put("selectedDay", selectedDay)
            .put("today", today);
        FragmentUtils.show(fragment, fm, TAG);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // putSerializable takes a Serializable, so Day has to implement it for this to compile.
        outState.putSerializable("newEntryDay", this.newEntryDay);
    }

    private Day selectedDay;
    private Day todayDay;
    private Day newEntryDay;

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        this.selectedDay = (Day) BundleUtil.get(getArguments(), "selectedDay");
        this.todayDay = (Day) BundleUtil.get(getArguments(), "today");
        // On first creation there is no saved state and the choice starts as the selected day;
        // after recreation the last choice comes back.
        this.newEntryDay = BundleUtil.getOrDefault(savedInstanceState, "newEntryDay", selectedDay);

        // Choice 0 is the selected day, choice 1 is today.
        final String[] strings = {
                new PreferenceStore(getContext()).getDateFormatter().formatDay(this.selectedDay),
                getString(R.string.new_entry_today)
        };

        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.new_entry_day_title);
        builder.setSingleChoiceItems(strings, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Choice 1 picks today; any other index picks the selected day.
                if (which == 1) {
                    NewEntryDayDialog.this.newEntryDay = NewEntryDayDialog.this.todayDay;
                } else {
                    NewEntryDayDialog.this.newEntryDay = NewEntryDayDialog.this.selectedDay;
                }
            }
        });
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (NewEntryDayDialog.this.newEntryDay != null) {
                    // The cast expects an EntryPagerActivity host; getActivity is null once the
                    // dialog is detached, so nothing opens then.
                    final EntryPagerActivity activity = (EntryPagerActivity) NewEntryDayDialog.this.getActivity();
                    if (activity != null) {
                        activity.openNewEditor(NewEntryDayDialog.this.newEntryDay);
                    }
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);

        return builder.create();
    }
}
