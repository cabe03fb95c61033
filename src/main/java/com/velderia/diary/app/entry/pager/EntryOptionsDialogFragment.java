/*
 * Shows a single-choice dialog of actions for one diary entry and carries out the checked one when
 * OK is pressed. showDialog stores the day, entry, web links and multi-entry flag as fragment
 * arguments, onCreate reads them back, and onCreateDialog builds the list from them. buildItems
 * records in an OptionPositions where each optional item landed, and the OK handler maps the
 * checked position back to an action by comparing it with those indices. Most actions forward to
 * the hosting EntryPagerActivity and do nothing under another host; a web link launches an
 * ACTION_VIEW intent and the long-text option opens an EntryDialogFragment.
 */
package com.velderia.diary.app.entry.pager;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.velderia.diary.R;

import bundles.BundleUtil;
import app.diary.Day;
import app.diary.Entry;
import app.diary.EntryOrder;
import app.diary.PreferenceStore;
import app.diary.TextPreviewer;
import dialogs.DialogListHelper;
import format.HtmlFormatter;
import fragments.ArgsBuilder;
import fragments.FragmentUtils;
import html.HtmlEscaper;
import callbacks.ActivityLauncher;
import logging.Logger;
import util.ListUtil;
import app.viewer.EntryDialogFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class EntryOptionsDialogFragment extends AppCompatDialogFragment
{
    private static final Logger log =
            Logger.forClass( EntryOptionsDialogFragment.class );
    private static final String TAG =
            FragmentUtils.tagFor( EntryOptionsDialogFragment.class );
    /**
     * All four fields are filled from the arguments in onCreate and used when the dialog is built
     * or an option runs.
     */
    private Day day;
    private Entry entry;
    private boolean dayContainsMultipleEntries;
    private List<Uri> webLinks;

    /** Builds the option labels and records the position of each option. */
    private CharSequence[] buildItems( final OptionPositions items )
    {
        // Each position field is set to the size just before an item is added, so it holds the
        // index of the item added next. For example, with 2 links: edit 0, links 1–2, delete 3,
        // share 4, save to file 5, and 6 holds mark or unmark.
        final List<CharSequence> builder =
                new ArrayList<>( webLinks.size() + 2 );
        // Edit is always first, so its position is 0 and the OK handler checks it by that
        // constant.
        builder.add( getString( R.string.title_op_edit ) );
        // Each link becomes an HTML-escaped item, taking the positions from 1 up to the number of
        // links.
        for ( final Uri webLink : webLinks ) {
            final StringBuilder html =
                    new StringBuilder().append( getString( R.string.title_op_go, HtmlEscaper.escape( webLink.toString() ) ) )
                            .append( "<br>" );
            final CharSequence item = HtmlFormatter.format( html.toString() );
            builder.add( item );
        }
        items.deleteIndex = builder.size();
        builder.add( getString( R.string.title_op_copy ) );
        items.shareIndex = builder.size();
        builder.add( getString( R.string.title_op_move ) );
        items.saveToFileIndex = builder.size();
        builder.add( getString( R.string.title_op_delete ) );
        // Exactly one of markIndex and unmarkIndex is set, depending on the entry's marked state;
        // the other stays -1.
        if ( entry.isMarked() ) {
            items.unmarkIndex = builder.size();
            builder.add( getString( R.string.title_op_restore ) );
        } else {
            items.markIndex = builder.size();
            builder.add( getString( R.string.title_op_delete_day ) );
        }
        // Offered only for texts of 5001 characters or more.
        if ( entry.getText().length() >= 5001 ) {
            items.readWholeIndex = builder.size();
            builder.add( getString( R.string.title_op_export ) );
        }
        // Rearranging needs both several entries and creation order. The item after it appears
        // whenever there are several entries.
        if ( dayContainsMultipleEntries ) {
            if ( isOrderedByCreated() ) {
                items.rearrangeIndex = builder.size();
                builder.add( getString( R.string.title_op_share_day ) );
            }
            items.selectIndex = builder.size();
            builder.add( getString( R.string.title_op_day_delete ) );
        }
        // Items that were not added keep index -1 in OptionPositions.
        return builder.toArray( new CharSequence[0] );
    }

    /**
     * Both the ascending and the descending creation order count.
     */
    private boolean isOrderedByCreated()
    {
        final PreferenceStore prefs = new PreferenceStore( requireContext() );
        final EntryOrder order = prefs.getOrder();
        switch ( order ) {
        case ORDER_BY_WHEN_CREATED:
        case ORDER_BY_WHEN_CREATED_DESC: {
            return true;
        }
        default:
            return false;
        }
    }

    /**
     * Returns null under any other host; each action method below then returns without doing
     * anything.
     */
    private EntryPagerActivity getEntryPager()
    {
        if ( getActivity() instanceof EntryPagerActivity ) {
            return ( EntryPagerActivity ) getActivity();
        }
        return null;
    }

    /**
     * Returns when the dialog is no longer attached; the intent is launched with
     * FLAG_ACTIVITY_NEW_TASK through ActivityLauncher.
     */
    private void openWebLink( final Uri webLink )
    {
        final FragmentActivity activity = getActivity();
        if ( activity == null ) {
            return;
        }
        final Intent intent = new Intent( Intent.ACTION_VIEW, webLink );
        intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        ActivityLauncher.launch( activity, intent );
    }

    private void deleteEntry()
    {
        final EntryPagerActivity activity = getEntryPager();
        if ( activity == null ) {
            return;
        }
        activity.showDeleteConfirm( entry, day );
    }

    private void markEntry()
    {
        final EntryPagerActivity activity = getEntryPager();
        if ( activity == null ) {
            return;
        }
        activity.markEntry( entry, day );
    }

    private void selectEntries()
    {
        final EntryPagerActivity activity = getEntryPager();
        if ( activity == null ) {
            return;
        }
        activity.openMultiSelectionFor( day );
    }

    private void saveToFile()
    {
        final EntryPagerActivity activity = getEntryPager();
        if ( activity == null ) {
            return;
        }
        activity.saveEntryToFile( entry );
    }

    private void rearrangeDay()
    {
        final EntryPagerActivity activity = getEntryPager();
        if ( activity == null ) {
            return;
        }
        activity.openRearrangementFor( day );
    }

    private void shareEntry()
    {
        final EntryPagerActivity activity = getEntryPager();
        if ( activity == null ) {
            return;
        }
        activity.shareEntry( entry, day );
    }

    private void unmarkEntry()
    {
        final EntryPagerActivity activity = getEntryPager();
        if ( activity == null ) {
            return;
        }
        activity.unmarkEntry( entry, day );
    }

    /**
     * Opens the entry by id through the parent fragment manager and, unlike the other actions,
     * needs no EntryPagerActivity host.
     */
    private void readWholeEntry()
    {
        EntryDialogFragment.show( entry.getId(), getParentFragmentManager() );
    }

    /**
     * The argument keys must match the ones read in onCreate; the link list goes through
     * ListUtil.copyOf and is cast to Serializable so the bundle can hold it.
     */
    public static void showDialog(
            final Day day, final Entry entry, final List<Uri> webLinks,
            final boolean dayContainsMultipleEntries, final FragmentManager fm )
    {
        final EntryOptionsDialogFragment dialog = new EntryOptionsDialogFragment();
        ArgsBuilder.of( dialog )
                .put( "day", day )
                .put( "entry", entry )
                .put( "webLinks", ( Serializable ) ListUtil.copyOf( webLinks ) )
                .put( "dayContainsMultipleEntries",
                        dayContainsMultipleEntries );
        FragmentUtils.show( dialog, fm, TAG );
    }

    /**
     * Does nothing when the host is not an EntryPagerActivity.
     */
    private void editEntry()
    {
        if ( getActivity() instanceof EntryPagerActivity ) {
            final EntryPagerActivity activity =
                    ( EntryPagerActivity ) getActivity();
            activity.openEditorForDate( day, entry );
        }
    }

    @Override
    public void onCreate( final Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        final Bundle args = getArguments();
        this.day = ( Day ) BundleUtil.get( args, "day" );
        this.entry = ( Entry ) BundleUtil.get( args, "entry" );
        this.webLinks = ( List<Uri> ) BundleUtil.get(
                args, "webLinks" );
        // A missing flag counts as true.
        this.dayContainsMultipleEntries = BundleUtil.getBoolean(
                args, "dayContainsMultipleEntries", true );
    }

    @Override
    public Dialog onCreateDialog( final Bundle savedInstanceState )
    {
        Dialog dialog;
        final AlertDialog.Builder builder =
                new AlertDialog.Builder( requireContext() );
        // The title is a short preview of the entry text.
        builder.setTitle( new TextPreviewer().previewShort( entry.getText() ) );
        final OptionPositions positions = new OptionPositions();
        // Item 0 starts checked and the list has no listener, so tapping only moves the check; the
        // action runs when OK is pressed.
        builder.setSingleChoiceItems( buildItems( positions ),
                0, null );
        builder.setPositiveButton( R.string.action_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(
                            final DialogInterface dialog, final int which )
                    {
                        final int checkedPosition =
                                DialogListHelper.checkedPositionOf( dialog );
                        // A negative position means nothing is checked.
                        if ( checkedPosition < 0 ) {
                            return;
                        }
                        // Position 0 is always edit. The remaining indices are compared by value;
                        // indices of items not shown are -1 and cannot match, because negative
                        // positions returned above.
                        if ( checkedPosition == 0 ) {
                            editEntry();
                        } else if ( checkedPosition == positions.deleteIndex ) {
                            deleteEntry();
                        } else if ( checkedPosition == positions.shareIndex ) {
                            shareEntry();
                        } else if ( checkedPosition == positions.saveToFileIndex ) {
                            saveToFile();
                        } else if ( checkedPosition == positions.markIndex ) {
                            markEntry();
                        } else if ( checkedPosition == positions.unmarkIndex ) {
                            unmarkEntry();
                        } else if ( checkedPosition == positions.readWholeIndex ) {
                            readWholeEntry();
                        } else if ( checkedPosition == positions.rearrangeIndex ) {
                            rearrangeDay();
                        } else if ( checkedPosition == positions.selectIndex ) {
                            selectEntries();
                        } else if ( webLinks.size() > checkedPosition - 1 ) {
                            // Web link items follow the first (edit) item.
                            final Uri webLink = webLinks.get( checkedPosition - 1 );
                            // Position p maps to webLinks index p - 1; with two links, position 2
                            // opens the second link.
                            openWebLink( webLink );
                        }
                    }
                } );
        // Cancel only dismisses the dialog.
        builder.setNegativeButton( android.R.string.cancel, null );
        dialog = builder.create();
        return dialog;
    }

    /**
     * Position of each optional item in the current list, -1 when that item is not shown;
     * buildItems fills a fresh instance for every dialog built.
     */
    private static final class OptionPositions
    {
        int deleteIndex = -1;
        int shareIndex = -1;
        int saveToFileIndex = -1;
        int markIndex = -1;
        int unmarkIndex = -1;
        int readWholeIndex = -1;
        int rearrangeIndex = -1;
        int selectIndex = -1;

        OptionPositions() {
        }
    }
}
