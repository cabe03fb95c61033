/*
 * Shows a date picker page in the entry pager so the user can jump to a day, and reports picked
 * dates to the hosting activity when that activity implements DatePicker.OnDateChangedListener. A
 * toggle button switches the picker's selectable span between a window around the current time and
 * a fixed wide span of years, and rangeNarrowed records which one is active. onCreateView applies
 * the saved range mode before the saved day, and onSaveInstanceState writes both back under the
 * same keys. getDay and ensureDayInRange let the pager read the chosen day and make room for a day
 * that falls outside the narrow window.
 */
package com.velderia.diary.app.entry.pager;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.velderia.diary.R;

import bundles.BundleUtil;
import app.diary.Day;
import app.diary.HasDay;
import logging.Logger;
import pages.DayPage;
import pages.PageProxy;
import app.time.model.AppZone;
import app.time.model.CalendarDate;
import app.time.model.ZonedMoment;
import util.DayMath;
import views.ViewFinder;
import app.time.util.ZoneDefaults;

public final class DatePickerFragment extends Fragment implements DayPage, HasDay
{
    private static final Logger log =
            Logger.forClass( DatePickerFragment.class );
    /**
     * Null until onCreateView has inflated the layout; getDay and updatePickerDate check for that,
     * but the range methods assume it is set.
     */
    private DatePicker datePicker;
    private ImageButton rangeToggleButton;
    /**
     * True while the narrow window is applied; onRangeToggle flips it and it is saved across
     * recreation.
     */
    private boolean rangeNarrowed;

    /**
     * Returns true for every day while the wide span is active; otherwise compares calendar dates
     * in the default zone against the picker's current bounds, with both ends inclusive.
     */
    private boolean isDayInRange( final Day day )
    {
        if ( !rangeNarrowed ) {
            return true;
        }
        final AppZone zone = ZoneDefaults.defaultZone();
        final CalendarDate value = day.toDateValue();
        return !value.isBefore( minDateTime( zone ) ) &&
                !value.isAfter( maxDateTime( zone ) );
    }

    private CalendarDate maxDateTime( final AppZone zone )
    {
        return toDateTime( datePicker.getMaxDate(), zone );
    }

    private CalendarDate minDateTime( final AppZone zone )
    {
        return toDateTime( datePicker.getMinDate(), zone );
    }

    /**
     * Sets a window from 120 days before to 245 days after the current moment, 365 days in all,
     * then keeps the selected day if the new bounds moved the picker off it.
     */
    private void narrowRange()
    {
        try {
            // Read before the bounds change so it can be compared with the picker's date
            // afterwards.
            final Day oldSelectedDay = getDay();
            final long now = System.currentTimeMillis();
            datePicker.setMinDate( now - DayMath.daysToMillis( 120L ) );
            datePicker.setMaxDate( now + DayMath.daysToMillis( 245L ) );
            // Narrowing the range may have moved the selection; reapply it.
            final Day newSelectedDay = getDay();
            // Only a real change triggers the reset-then-update, and nothing happens before the
            // view exists because getDay then returns null.
            if ( newSelectedDay != null && !newSelectedDay.equals( oldSelectedDay ) ) {
                resetToToday( datePicker );
                updatePickerDate( datePicker, newSelectedDay );
            }
        } catch ( final IllegalArgumentException e ) {
            // If the bounds calls throw IllegalArgumentException, the picker is first moved to
            // today, which lies inside the new window, and the same bounds are then set again.
            resetToToday( datePicker );
            final long now = System.currentTimeMillis();
            datePicker.setMinDate( now - DayMath.daysToMillis( 120L ) );
            datePicker.setMaxDate( now + DayMath.daysToMillis( 245L ) );
        }
        // The icon and the flag are updated on both paths, so the button matches the active mode.
        rangeToggleButton.setImageResource( R.drawable.ic_expand_white );
        rangeNarrowed = true;
    }

    public static Fragment newInstance()
    {
        return new DatePickerFragment();
    }

    /**
     * Signals a null day with a NullPointerException whose message is "day".
     */
    private static void requireDay( final Day day )
    {
        if ( day == null ) {
            throw new NullPointerException( "day" );
        }
    }

    private static void resetToToday( final DatePicker datePicker )
    {
        updatePickerDate( datePicker, Day.todayIn( ZoneDefaults.defaultZone() ) );
    }

    /**
     * Does nothing when called before the view exists; a null day throws through requireDay.
     */
    private static void updatePickerDate(
            final DatePicker datePicker, final Day day )
    {
        if ( datePicker == null ) {
            return;
        }
        requireDay( day );
        final int dayOfMonth = day.getDay();
        final int month = day.getMonth();
        // DatePicker months are zero-based.
        datePicker.updateDate( day.getYear(), month - 1, dayOfMonth );
    }

    /**
     * Converts a picker bound in epoch milliseconds into a calendar date in the given zone.
     */
    private CalendarDate toDateTime( final long value, final AppZone zone )
    {
        return new CalendarDate( value, zone );
    }

    /**
     * Called from the toggle button; each press switches to the other mode.
     */
    private void onRangeToggle()
    {
        if ( rangeNarrowed ) {
            widenRange();
        } else {
            narrowRange();
        }
    }

    /**
     * The bounds are the local start of the first and last days hard-coded here; unlike
     * narrowRange it does not touch the current selection.
     */
    private void widenRange()
    {
        final ZonedMoment minValue =
                new CalendarDate( 1900, 1, 1 ).atStartOfDayLocal();
        final ZonedMoment maxValue =
                new CalendarDate( 2100, 12, 31 ).atStartOfDayLocal();
        datePicker.setMinDate( minValue.toEpochMillis() );
        datePicker.setMaxDate( maxValue.toEpochMillis() );
        rangeToggleButton.setImageResource( R.drawable.ic_contract_white );
        rangeNarrowed = false;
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
        final View view =
                inflater.inflate( R.layout.fragment_datepicker, container, false );
        datePicker = ViewFinder.find( view, R.id.main_datepicker );
        final FragmentActivity activity = getActivity();
        // The listener is attached only when the activity implements the interface; other hosts
        // get no date-change callbacks.
        if ( activity instanceof DatePicker.OnDateChangedListener ) {
            final DatePicker.OnDateChangedListener listener =
                    ( DatePicker.OnDateChangedListener ) activity;
            datePicker.setOnDateChangedListener( listener );
        }
        // The today button moves the picker to today in the default zone without changing the
        // range.
        ViewFinder.setOnClickListener( view, R.id.main_today, new View.OnClickListener() {
            @Override
            public void onClick( final View v )
            {
                resetToToday( datePicker );
            }
        } );
        rangeToggleButton = ViewFinder.find( view, R.id.main_range_toggle );
        rangeToggleButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( final View v )
            {
                onRangeToggle();
            }
        } );
        // true is passed as the fallback, so the range starts narrowed unless a saved state
        // recorded the wide mode.
        final boolean narrowRange = BundleUtil.getBoolean( savedInstanceState,
                "datePickerRangeIsNarrowed", true );
        // The range is applied before the saved day, so restoring the day is the last change made
        // to the picker.
        if ( narrowRange ) {
            narrowRange();
        } else {
            widenRange();
        }
        final Day lastSelectedDay =
                ( Day ) BundleUtil.get( savedInstanceState, "lastSelectedDay" );
        if ( lastSelectedDay != null ) {
            selectDay( lastSelectedDay );
        }
        return view;
    }

    /**
     * A fixed id, the same one DatePickerProxy returns, so the pager can match this page to its
     * proxy.
     */
    @Override
    public long getItemId()
    {
        return 99999999L;
    }

    @Override
    public void onSaveInstanceState( final Bundle outState )
    {
        super.onSaveInstanceState( outState );
        // These keys must match the ones read back in onCreateView.
        outState.putBoolean( "datePickerRangeIsNarrowed",
                rangeNarrowed );
        final Day lastSelectedDay = getDay();
        outState.putSerializable( "lastSelectedDay", lastSelectedDay );
    }

    /**
     * Returns null before onCreateView; otherwise builds a Day from the picker, adding one to its
     * zero-based month, so a picker month of 0 gives month 1.
     */
    @Override
    public Day getDay()
    {
        if ( datePicker == null ) {
            return null;
        }
        final int dayOfMonth = datePicker.getDayOfMonth();
        final int month = datePicker.getMonth() + 1;
        final int year = datePicker.getYear();
        return new Day( year, month, dayOfMonth );
    }

    public final void selectDay( final Day day )
    {
        updatePickerDate( datePicker, day );
    }

    /**
     * Only ever widens the range, so a day outside the narrow window becomes selectable; an
     * in-range day or the wide mode leaves the picker unchanged.
     */
    public void ensureDayInRange( final Day day )
    {
        if ( !isDayInRange( day ) ) {
            widenRange();
        }
    }

    /**
     * Page description the pager can hold instead of a live fragment; the title is looked up once
     * at construction and getItem makes a new fragment on each call.
     */
    static final class DatePickerProxy implements PageProxy
    {
        private final CharSequence title;

        DatePickerProxy( final Resources resources )
        {
            this.title = resources.getString( R.string.title_goto_day );
        }

        @Override
        public CharSequence getTitle()
        {
            return title;
        }

        @Override
        public Fragment getItem()
        {
            return newInstance();
        }

        @Override
        public long getItemId()
        {
            return 99999999L;
        }

        @Override
        public String toString()
        {
            return "DatePickerFragment.Proxy";
        }
    }
}
