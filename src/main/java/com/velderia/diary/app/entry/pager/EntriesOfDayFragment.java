/*
 * Shows the diary entries of one day as a list inside the entry pager, with the day taken from the
 * fragment arguments. onCreateView builds the list adapter from the preference store's repository
 * and formatters, wires click and long-click handlers, and switches between the list and an empty
 * view. A click opens the editor in the hosting EntryPagerActivity when the entry has no web links
 * and is not large; otherwise, and on a long click, EntryOptionsDialogFragment offers the choices.
 * scrollToEntryId lets the host bring an entry into view and nudge it below the top of the
 * enclosing ViewPager, and refresh reloads the adapter and re-evaluates the empty state.
 */
package com.velderia.diary.app.entry.pager;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.velderia.diary.R;

import bundles.BundleUtil;
import app.diary.DateFormatter;
import app.diary.Day;
import app.diary.EntriesOfDay;
import app.diary.Entry;
import app.diary.EntryDao;
import app.diary.EntryTextFormatter;
import app.diary.HasDay;
import app.diary.PreferenceStore;
import app.entry.EntryCountChecker;
import fragments.ArgsBuilder;
import logging.Logger;
import net.UriParser;
import pages.DayPage;
import pages.PageProxy;
import app.recycler.ClickableAdapter;
import app.recycler.RecyclerUtils;
import app.time.model.AppZone;
import views.ViewFinder;
import app.time.util.ZoneDefaults;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public final class EntriesOfDayFragment
        extends Fragment implements DayPage, HasDay
{
    private static final Logger log =
            Logger.forClass( EntriesOfDayFragment.class );
    /**
     * Set in onCreateView and used only to decide whether a clicked entry counts as large.
     */
    private EntryDao repository;
    private EntryListAdapter entriesAdapter;
    private RecyclerView recyclerView;
    private View emptyView;
    /**
     * Null until onCreateView reads the arguments; every click path returns early while it is
     * null.
     */
    private Day day;

    /**
     * Computes margin as the list's offset minus the item's, then scrolls down by offsetTop minus
     * margin; for offsetTop 50 and a margin of 20 it scrolls by 30. Nothing happens when no child
     * view is found for the position or the gap is zero or negative.
     */
    private void alignItem( final int position, final int offsetTop )
    {
        final View view = RecyclerUtils.findChildAt( recyclerView, position );
        if ( view != null ) {
            final int margin =
                    ViewFinder.getOffsetY( recyclerView ) - ViewFinder.getOffsetY( view );
            final int diff = offsetTop - margin;
            if ( diff > 0 ) {
                recyclerView.scrollBy( 0, diff );
            }
        }
    }

    /**
     * Keeps only the URLs that UriParser turns into a non-null Uri, in the order the entry returns
     * them.
     */
    private List<Uri> extractUris( final Entry entry )
    {
        final List<Uri> result = new ArrayList<>();
        for ( final URI uri : entry.extractUrls() ) {
            final Uri maybeWebLink = UriParser.parse( uri.toString() );
            if ( maybeWebLink == null ) {
                continue;
            }
            result.add( maybeWebLink );
        }
        return result;
    }

    /**
     * Looks at most two levels up; a pager higher in the hierarchy is not found and null is
     * returned.
     */
    private static ViewPager findEnclosingPager( final View child )
    {
        final View parent = ( View ) child.getParent();
        if ( parent instanceof ViewPager ) {
            return ( ViewPager ) parent;
        } else if ( parent == null ) {
            return null;
        }
        final View grandparent = ( View ) parent.getParent();
        if ( grandparent instanceof ViewPager ) {
            return ( ViewPager ) grandparent;
        }
        return null;
    }

    /**
     * The day goes into the arguments, so it is available again whenever the fragment's view is
     * recreated.
     */
    public static Fragment newInstance( final Day day )
    {
        final Fragment fragment = new EntriesOfDayFragment();
        ArgsBuilder.of( fragment ).put( "day", day );
        return fragment;
    }

    /**
     * Ignored before the view has set day, or when the host is not an EntryPagerActivity.
     */
    private void onEntryClicked( final Entry entry )
    {
        if ( day == null ) {
            return;
        }
        if ( !( getActivity() instanceof EntryPagerActivity ) ) {
            return;
        }
        final EntryPagerActivity activity =
                ( EntryPagerActivity ) getActivity();
        final boolean isLargeEntry = EntryCountChecker.isLargeEntry( entry, repository );
        final List<Uri> uris = extractUris( entry );
        // Open the editor directly unless there is something else to offer.
        if ( uris.isEmpty() && !isLargeEntry ) {
            activity.openEditorForDate( day, entry );
        } else {
            showEntryOptions( entry, uris );
        }
    }

    /**
     * Skips the direct-edit shortcut and always shows the options dialog once day is set.
     */
    private void onEntryLongClicked( final Entry entry )
    {
        if ( day == null ) {
            return;
        }
        final List<Uri> uris = extractUris( entry );
        showEntryOptions( entry, uris );
    }

    /**
     * Returns when no pager is found within two levels. aboveTop is the pager's top minus
     * offsetTop; for a pager top of 200 and offsetTop 150 it is 50, which alignItem then uses. The
     * alignment is posted so it runs on a later pass of the UI thread, after the scroll requested
     * in scrollToEntryId.
     */
    private void scrollToPosition( final int position, final int offsetTop )
    {
        final ViewPager pager = findEnclosingPager( recyclerView );
        if ( pager == null ) {
            return;
        }
        final int aboveTop = pager.getTop() - offsetTop;
        if ( aboveTop > 0 ) {
            recyclerView.post( new Runnable() {
                @Override
                public void run()
                {
                    alignItem( position, aboveTop );
                }
            } );
        }
    }

    private void updateEmptyState()
    {
        // Two or more items always show the list; zero items show the empty view.
        if ( entriesAdapter.getItemCount() >= 2 ) {
            showList();
        } else if ( entriesAdapter.getItemCount() == 1 ) {
            // A single entry without an id is only a placeholder.
            final Entry entry = entriesAdapter.getItemAt( 0 );
            if ( entry.getId() == null ) {
                showEmptyView();
            } else {
                showList();
            }
        } else {
            showEmptyView();
        }
    }

    private void showEmptyView()
    {
        recyclerView.setVisibility( View.GONE );
        emptyView.setVisibility( View.VISIBLE );
    }

    private void showList()
    {
        recyclerView.setVisibility( View.VISIBLE );
        emptyView.setVisibility( View.GONE );
    }

    private void showEntryOptions(
            final Entry entry, final List<Uri> webLinks )
    {
        final FragmentManager manager = ArgsBuilder.managerOf( this );
        if ( manager == null ) {
            return;
        }
        // The flag is set only from three adapter items upward.
        final boolean dayContainsMultipleEntries = entriesAdapter.getItemCount() >= 3;
        EntryOptionsDialogFragment.showDialog(
                day, entry, webLinks, dayContainsMultipleEntries, manager );
    }

    @Override
    public void onAttach( final Context context )
    {
        super.onAttach( context );
    }

    @Override
    public void onCreate( final Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState )
    {
        // Read again on each view creation.
        day = ( Day ) BundleUtil.get( getArguments(), "day" );
        // A new PreferenceStore supplies the repository, the date formatter and the data source
        // for this view.
        final PreferenceStore store = new PreferenceStore( getContext() );
        final EntryDao repository = store.getDataRepository();
        final EntriesOfDay data =
                new EntriesOfDay( day, repository, store );
        final DateFormatter formatter = store.getDateFormatter();
        final AppZone zone = ZoneDefaults.defaultZone();
        final EntryTextFormatter entryFormatter =
                new EntryTextFormatter( formatter, zone );
        this.repository = repository;
        this.entriesAdapter = new EntryListAdapter( getContext(), data, entryFormatter, day );
        // Loaded before the adapter is attached and before updateEmptyState reads its count.
        entriesAdapter.reloadItems();
        final View view =
                inflater.inflate( R.layout.fragment_main, container, false );
        recyclerView = ViewFinder.find( view, android.R.id.list );
        recyclerView.setLayoutManager( new LinearLayoutManager( getContext() ) );
        recyclerView.addItemDecoration( new DividerItemDecoration( recyclerView.getContext() ) );
        recyclerView.setAdapter( entriesAdapter );
        entriesAdapter.setOnItemClickListener( new ClickableAdapter.OnItemClickListener<Entry>() {
            @Override
            public void onItemClick(
                    final RecyclerView recyclerView,
                    final View itemView, final Entry item, final int position )
            {
                if ( day == null ) {
                    return;
                }
                onEntryClicked( item );
            }
        } );
        entriesAdapter.setOnItemLongClickListener( new ClickableAdapter.OnItemLongClickListener<Entry>() {
            @Override
            public boolean onItemLongClick(
                    final RecyclerView recyclerView,
                    final View itemView, final Entry item, final int position )
            {
                if ( day == null ) {
                    return false;
                }
                onEntryLongClicked( item );
                return true;
            }
        } );
        emptyView = ViewFinder.find( view, android.R.id.empty );
        // Runs only after emptyView is found, since both show methods touch it.
        updateEmptyState();
        return view;
    }

    @Override
    public long getItemId()
    {
        // Both this and EntriesOfDayProxy derive the id from the day through DayIdHelper, so a
        // page and its proxy get the same id.
        return DayIdHelper.getDayId( getDay() );
    }

    @Override
    public void onSaveInstanceState( final Bundle outState )
    {
        super.onSaveInstanceState( outState );
    }

    @Override
    public Day getDay()
    {
        // Falls back to the arguments before onCreateView has set the field.
        return day == null
                ? ( Day ) BundleUtil.get( getArguments(), "day" ) : day;
    }

    /**
     * Needs the view to exist, because the adapter and the empty view are created in onCreateView.
     */
    public void refresh()
    {
        entriesAdapter.reloadItems();
        updateEmptyState();
    }

    /**
     * A null id, or one the adapter cannot locate, is ignored; otherwise the list jumps to the
     * position and scrollToPosition then shifts it by the pager offset.
     */
    public void scrollToEntryId( final Long entryId, final int offsetTop )
    {
        if ( entryId == null ) {
            return;
        }
        final int position = entriesAdapter.indexOfDay( entryId );
        if ( position < 0 ) {
            return;
        }
        recyclerView.scrollToPosition( position );
        scrollToPosition( position, offsetTop );
    }

    /**
     * Page description for one day; the title is formatted with the weekday on each call, and
     * getItem creates a new fragment for the same day each time.
     */
    static final class EntriesOfDayProxy implements PageProxy
    {
        private final Day day;
        private final DateFormatter formatter;

        EntriesOfDayProxy( final Day day, final DateFormatter formatter )
        {
            this.day = day;
            this.formatter = formatter;
        }

        @Override
        public CharSequence getTitle()
        {
            return formatter.formatDayWithWeekday( day );
        }

        @Override
        public Fragment getItem()
        {
            return newInstance( day );
        }

        @Override
        public long getItemId()
        {
            return DayIdHelper.getDayId( day );
        }

        @Override
        public String toString()
        {
            return "EntriesOfDayFragment.Proxy" +
                    "{day=" + day.toNumber() + '}';
        }
    }
}
