/*
 * Keeps the current page of days for the entry pager, together with the day just before its first
 * day and the day just after its last, which serve as entry points to the neighbouring pages. Days
 * come from the EntryDao or, when empty day pages are retained, are generated as consecutive
 * calendar days. setDay builds a page ending at a day, moveBack rebuilds it ending at
 * previousOfFirst, and advance builds one starting at nextOfLast; each rebuild replaces all three
 * fields together and then notifies the listener. saveState and restoreState carry the page and
 * the mode across recreation through a Bundle.
 */
package com.velderia.diary.app.entry.pager;

import android.os.Bundle;

import bundles.BundleUtil;
import app.diary.Day;
import app.diary.EntryDao;
import logging.Logger;
import app.time.model.CalendarDate;
import util.ListUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class DaySlider implements DaySliderSource
{
    private static final Logger log =
            Logger.forClass( DaySlider.class );
    private final EntryDao repository;
    /**
     * Target number of days per page; a page shorter than this gets fallback handling and no
     * neighbour in that direction.
     */
    private final int pageSize;
    /**
     * Null when there is no earlier page; hasPrevious and moveBack test it.
     */
    private Day previousOfFirst;
    private List<Day> days;
    /**
     * Null when there is no later page; hasNext and advance test it.
     */
    private Day nextOfLast;
    private DaySliderListener listener;
    /**
     * Chooses between calendar stepping and repository lookups in every load and neighbour method,
     * so it must be set before a page is built.
     */
    private boolean emptyDayPageRetained;
    private Day selectedDay;

    DaySlider( final EntryDao repository, final int pageSize )
    {
        this.repository = repository;
        this.pageSize = pageSize;
        this.emptyDayPageRetained = false;
        this.previousOfFirst = null;
        // Empty until setDay, setSelectedDay or restoreState fills it.
        this.days = Collections.EMPTY_LIST;
        this.nextOfLast = null;
        this.listener = null;
    }

    /**
     * Fallback for setDay: the first pageSize days in the repository.
     */
    private List<Day> loadDaysAfter()
    {
        return repository.listEarliestDays( pageSize );
    }

    /**
     * Fallback for resetDays: the last pageSize days in the repository.
     */
    private List<Day> loadDaysBefore()
    {
        return repository.listLatestDays( pageSize );
    }

    /**
     * With empty pages retained this is the next calendar day, otherwise the repository's next
     * stored day.
     */
    private Day nextDayOf( final Day day )
    {
        return emptyDayPageRetained ? day.plusDays( 1 ) :
                repository.getNextDay( day );
    }

    private void notifyListener()
    {
        if ( listener == null ) {
            return;
        }
        listener.onDaysChanged( this );
    }

    private List<Day> loadDaysEndingAt( final Day last )
    {
        // With empty day pages retained, days are consecutive calendar days
        // instead of the days stored in the repository.
        if ( emptyDayPageRetained ) {
            final List<Day> days = new ArrayList<>( pageSize );
            final CalendarDate date = last.toDateValue();
            // Counts down so the list is oldest first and ends at last; with pageSize 3 and last
            // day D it yields D-2, D-1, D.
            for ( int i = pageSize - 1; i >= 0; i-- ) {
                final CalendarDate sub = date.minusDays( i );
                final Day day = Day.fromDate( sub );
                days.add( day );
            }
            return days;
        } else {
            return repository.listDaysBefore( last, pageSize );
        }
    }

    private Day previousDayOf( final Day day )
    {
        return emptyDayPageRetained ? day.minusDays( 1 ) :
                repository.getPreviousDay( day );
    }

    /**
     * Builds a page starting at day; a full page gets both neighbours. For example, with pageSize
     * 7 and only 4 days from day onward, the page is replaced by loadDaysBefore's result,
     * nextOfLast stays null, and previousOfFirst is set only if that result holds 7 days.
     */
    private void resetDays( final Day day )
    {
        Day previousOfFirst = null;
        List<Day> days = loadDaysFrom( day );
        Day nextOfLast = null;
        if ( days.size() >= pageSize ) {
            previousOfFirst = previousDayOf( ListUtil.first( days ) );
            nextOfLast = nextDayOf( ListUtil.last( days ) );
        } else {
            days = loadDaysBefore();
            if ( days.size() >= pageSize ) {
                previousOfFirst = previousDayOf( ListUtil.first( days ) );
            }
        }
        // Fields are written only after every load has finished, so the listener sees the new page
        // in one step.
        this.previousOfFirst = previousOfFirst;
        this.days = days;
        this.nextOfLast = nextOfLast;
        notifyListener();
    }

    private List<Day> loadDaysFrom( final Day day )
    {
        if ( emptyDayPageRetained ) {
            final List<Day> days = new ArrayList<>( pageSize );
            final CalendarDate date = day.toDateValue();
            // Counts up so the page starts at day; pageSize 3 gives day, day+1, day+2.
            for ( int i = 0; i < pageSize; i += 1 ) {
                final Day nthDay = Day.fromDate( date.plusDays( i ) );
                days.add( nthDay );
            }
            return days;
        } else {
            return repository.listDaysAfter( day, pageSize );
        }
    }

    @Override
    public Day getPreviousOfFirst()
    {
        return previousOfFirst;
    }

    @Override
    public Day getNextOfLast()
    {
        return nextOfLast;
    }

    @Override
    public List<Day> getDays()
    {
        // Read-only view over the current list; later removals through removeDay show through it.
        return Collections.unmodifiableList( days );
    }

    boolean hasNext()
    {
        return nextOfLast != null;
    }

    boolean hasPrevious()
    {
        return previousOfFirst != null;
    }

    /**
     * The mode is stored before setDay because page loading depends on it.
     */
    void setSelectedDay( final Day day, final boolean emptyDayPageRetained )
    {
        this.emptyDayPageRetained = emptyDayPageRetained;
        this.selectedDay = day;
        setDay( day );
    }

    /**
     * The day last given to setSelectedDay when it ended up as the last day of the page, else
     * null.
     */
    Day getSelectedDay()
    {
        if ( selectedDay != null && selectedDay.equals( ListUtil.last( days ) ) ) {
            return selectedDay;
        }
        return null;
    }

    boolean isEmptyDayPageRetained()
    {
        return emptyDayPageRetained;
    }

    /**
     * A null bundle leaves the current state alone; selectedDay is not part of the saved state,
     * and the listener is not notified here.
     */
    void restoreState( final Bundle savedInstanceState )
    {
        if ( savedInstanceState == null ) {
            return;
        }
        previousOfFirst = ( Day ) BundleUtil.get(
                savedInstanceState, "DaySlider.previousOfFirst" );
        days = ( List<Day> ) BundleUtil.get(
                savedInstanceState, "DaySlider.days" );
        nextOfLast = ( Day ) BundleUtil.get(
                savedInstanceState, "DaySlider.nextOfLast" );
        emptyDayPageRetained = BundleUtil.getBoolean(
                savedInstanceState, "DaySlider.emptyDayPageRetained", false );
    }

    /**
     * Drops one matching day from the page and notifies; the neighbour days stay as they were.
     */
    void removeDay( final Day day )
    {
        days.remove( day );
        notifyListener();
    }

    void saveState( final Bundle outState )
    {
        // These keys must match the ones read in restoreState.
        outState.putSerializable( "DaySlider.previousOfFirst", previousOfFirst );
        outState.putSerializable( "DaySlider.days", ( Serializable ) ListUtil.copyOf( days ) );
        outState.putSerializable( "DaySlider.nextOfLast", nextOfLast );
        outState.putBoolean( "DaySlider.emptyDayPageRetained",
                emptyDayPageRetained );
    }

    /**
     * Notifies at once so a new listener sees the current page straight away.
     */
    void setListener( final DaySliderListener listener )
    {
        this.listener = listener;
        notifyListener();
    }

    /**
     * No-op on the last page; otherwise the next page starts at nextOfLast.
     */
    void advance()
    {
        if ( nextOfLast == null ) {
            return;
        }
        resetDays( nextOfLast );
    }

    /**
     * Builds a page ending at day; a full page gets both neighbours. Otherwise it falls back to
     * the earliest days, previousOfFirst stays null, and nextOfLast is set only if that fallback
     * holds pageSize days.
     */
    void setDay( final Day day )
    {
        Day previousOfFirst = null;
        List<Day> days = loadDaysEndingAt( day );
        Day nextOfLast = null;
        if ( days.size() >= pageSize ) {
            previousOfFirst = previousDayOf( ListUtil.first( days ) );
            nextOfLast = nextDayOf( ListUtil.last( days ) );
        } else {
            days = loadDaysAfter();
            if ( days.size() >= pageSize ) {
                nextOfLast = nextDayOf( ListUtil.last( days ) );
            }
        }
        this.previousOfFirst = previousOfFirst;
        this.days = days;
        this.nextOfLast = nextOfLast;
        notifyListener();
    }

    /**
     * No-op on the first page; otherwise the earlier page ends at previousOfFirst.
     */
    void moveBack()
    {
        if ( previousOfFirst == null ) {
            return;
        }
        setDay( previousOfFirst );
    }

    @Override
    public String toString()
    {
        return "DaySlider{" +
                previousOfFirst + ", " + days + ", " + nextOfLast + "}";
    }
}
