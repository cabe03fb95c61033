/*
 * Supplies a fixed strip of five month pages, each a calendar picker limited to one month.
 * Position i shows the slider month plus (i − 2) months, so the middle page holds the slider
 * month; scrollBackward and scrollForward move the slider and make the pager re-resolve existing
 * pages through getItemPosition. Each page loads from EntryDao the days that can be picked and the
 * days that get a marker, converting between Day and Date at the start of day in the system zone.
 * Picks and taps on non-selectable days reach the SelectionListener as Day values.
 */
package app.calendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.velderia.diary.R;

import com.squareup.timessquare.CalendarCellDecorator;
import com.squareup.timessquare.CalendarCellView;
import com.squareup.timessquare.CalendarPickerView;
import com.squareup.timessquare.DayViewAdapter;
import com.squareup.timessquare.DefaultDayViewAdapter;

import app.diary.Day;
import app.diary.EntryDao;
import app.diary.PreferenceStore;
import app.time.model.AppZone;
import app.time.model.CalendarDate;
import app.time.model.YearMonthDate;
import app.time.model.ZonedMoment;

import logging.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

final class CalendarPagerAdapter extends PagerAdapter {

	private static final Logger log = Logger.forClass(CalendarPagerAdapter.class);

	private final EntryDao entryDao;
	private final SelectionListener listener;

	private final AppZone appZone;
	private final LayoutInflater inflater;
	/**
	 * Month shown on page 2; the adapter's only mutable state, changed by the scroll methods and
	 * saved by the dialog.
	 */
	private YearMonthDate sliderYearMonth;
	private final Day selectedDay;

	CalendarPagerAdapter(Context context, PreferenceStore store, Day selectedDay, YearMonthDate sliderYearMonth, SelectionListener listener) {
		this.entryDao = store.getDataRepository();
		this.inflater = LayoutInflater.from(context);
		this.appZone = AppZone.systemDefault();
		this.selectedDay = selectedDay;
		this.sliderYearMonth = sliderYearMonth;
		this.listener = listener;
	}

	/**
	 * Every Date used for lookups goes through this same start-of-day-in-appZone conversion, so
	 * dates built for the same day compare equal.
	 */
	private Date dayToDate(Day day) {
		CalendarDate date = new CalendarDate(day.getYear(), day.getMonth(), day.getDay());
		return simpleDateToDate(date);
	}

	private Date simpleDateToDate(CalendarDate date) {
		return date.atStartOfDay(appZone).toDate();
	}

	/**
	 * Any day of the month can be requested; both callers here pass day 1.
	 */
	private Date monthStartDate(YearMonthDate ymi, int dayOfMonth) {
		return simpleDateToDate(ymi.atDay(dayOfMonth));
    }

	/**
	 * Inverse of dayToDate: takes the local calendar date of the instant in appZone.
	 */
	private Day dateToDay(Date date) {
		return simpleDateToDay(new ZonedMoment(date, appZone).toLocalDate());
	}

	private Day simpleDateToDay(CalendarDate date) {
		return new Day(date.getYear(), date.getMonth(), date.getDayOfMonth());
	}

	/**
	 * Shows the marker only for dates in the set that belong to the page's own month; cells
	 * padding the grid from neighbouring months stay blank.
	 */
	private static CalendarCellDecorator createDecorator(Set<Date> set) {
		return new CalendarCellDecorator() {

			@Override
        	public void decorate(CalendarCellView cellView, Date date) {
				View view = cellView.findViewById(R.id.marker_bottom_or_center);
				if (cellView.isCurrentMonth() && set.contains(date)) {
					view.setVisibility(View.VISIBLE);
				} else {
					// INVISIBLE rather than GONE keeps the marker's space so cell layout does not
					// shift.
					view.setVisibility(View.INVISIBLE);
				}
			}
		};
	}

	/**
	 * Adds the inner layout holding the marker view to each cell; the decorator looks up
	 * R.id.marker_bottom_or_center inside it.
	 */
	private static DayViewAdapter createCustomDayView() {
		return new DefaultDayViewAdapter() {

			@Override
        	public void makeCellView(CalendarCellView cellView) {
				super.makeCellView(cellView);
				View layout = LayoutInflater.from(cellView.getContext()).inflate(R.layout.calendar_cell_inner_layout, cellView, false);
				// Lets the inner layout mirror the cell's pressed and selected state.
				layout.setDuplicateParentStateEnabled(true);
				cellView.addView(layout);
			}
		};
	}

	/**
	 * Days the DAO lists for the month become the highlighted and selectable dates; an empty
	 * result means nothing on the page can be picked.
	 */
	private List<Date> getSelectableDates(YearMonthDate yearMonth) {
		int year = yearMonth.getYear();
		int month = yearMonth.getMonth();
		List<Date> list = new ArrayList<Date>(31);
		for (Day day : entryDao.listDaysOfMonth(year, month)) {
			list.add(dayToDate(day));
		}
		return list;
    }

    // page 2 of 5 shows the slider's month
    private YearMonthDate getYearMonthAt(int position) {
        // With slider month M, position 0 gives M−2 and position 4 gives M+2.
        return sliderYearMonth.plusMonths(position - 2);
    }

    /**
     * Unlike getSelectableDates, this set only drives the cell marker, not which dates can be
     * picked.
     */
    private Set<Date> getMarkedDates(YearMonthDate yearMonth) {
		int year = yearMonth.getYear();
		int month = yearMonth.getMonth();
		List<Date> list = new ArrayList<Date>(31);
		for (Day day : entryDao.listMarkedDaysOfMonth(year, month)) {
			list.add(dayToDate(day));
		}
		// Returned as a set for the decorator's per-cell lookups.
		return new HashSet<Date>(list);
	}

	YearMonthDate getSliderYearMonth() {
		return sliderYearMonth;
	}

	void scrollBackward(int n) {
		// Changing the slider remaps every position to a new month. Pages are then re-resolved
		// through getItemPosition.
		sliderYearMonth = sliderYearMonth.plusMonths(n * -1);
		notifyDataSetChanged();
	}

	void scrollForward(int n) {
		sliderYearMonth = sliderYearMonth.plusMonths(n);
		notifyDataSetChanged();
	}

	@Override
	public void destroyItem(ViewGroup viewGroup, int index, Object object) {
		if (object instanceof ItemHolder) {
			viewGroup.removeView(((ItemHolder) object).view);
		}
	}

	@Override
	public void finishUpdate(ViewGroup viewGroup) {
		super.finishUpdate(viewGroup);
	}

    @Override
    public int getCount() {
        // Fixed at five pages; the strip is recentred after each settle, so months beyond ±2 are
        // reached by repeated swipes.
        return 5;
    }

    @Override
    public int getItemPosition(Object object) {
        if (object instanceof ItemHolder) {
            YearMonthDate ymi = ((ItemHolder) object).yearMonth;
            for (int i = 0; i <= 4; i++) {
                if (ymi.equals(getYearMonthAt(i))) {
                    return i;
                }
            }
        }
        return -2;
    }

	@Override
	public Object instantiateItem(ViewGroup viewGroup, int i) {
		View view = inflater.inflate(R.layout.calendar_view, viewGroup, false);
		YearMonthDate yearMonth = getYearMonthAt(i);
		Date minDate = monthStartDate(yearMonth, 1);
		// The range runs from day 1 of this month to day 1 of the next; the picker treats the end
		// as exclusive, so only this month appears.
		Date maxDate = monthStartDate(yearMonth.plusMonths(1), 1);
		TimeZone timeZone = appZone.toTimeZone();

		final List<Date> dateList = getSelectableDates(yearMonth);
		final Set<Date> markedDates = getMarkedDates(yearMonth);

		CalendarPickerView calendarPickerView = view.findViewById(R.id.calendar);
		calendarPickerView.setCustomDayView(createCustomDayView());
		calendarPickerView.setDecorators(Collections.singletonList(createDecorator(markedDates)));
		// Days with entries are highlighted; the same list later serves as the selectable filter.
		calendarPickerView.init(minDate, maxDate).withHighlightedDates(dateList);
		calendarPickerView.setOnInvalidDateSelectedListener(new CalendarPickerView.OnInvalidDateSelectedListener() {

			@Override
			public void onInvalidDateSelected(Date date) {
				if (date == null) {
					return;
				}

				listener.onInvalidDateSelected(dateToDay(date));
			}
		});

		// Only the page for the selected day's month pre-selects it; other months start with
		// nothing selected.
		if (selectedDay.toYearMonth().equals(yearMonth)) {
			calendarPickerView.selectDate(dayToDate(selectedDay));
		}
		// contains() relies on equal Date instants, which the shared dayToDate conversion
		// provides.
		calendarPickerView.setDateSelectableFilter(new CalendarPickerView.DateSelectableFilter() {

            @Override
            public boolean isDateSelectable(Date jDate) {
                return dateList.contains(jDate);
            }
        });
		calendarPickerView.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {

            @Override
            public void onDateSelected(Date date) {
                if (date == null) {
                    return;
                }
                listener.onDateSelected(dateToDay(date));
            }

            @Override
            public void onDateUnselected(Date date) {}
        });

		viewGroup.addView(view);
		// The holder, not the view, is the page key; it carries the month that getItemPosition
		// compares.
		return new ItemHolder(yearMonth, view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return (object instanceof ItemHolder) && view == ((ItemHolder) object).view;
	}

	@Override
	public void setPrimaryItem(ViewGroup viewGroup, int i, Object object) {
		super.setPrimaryItem(viewGroup, i, object);
	}

	@Override
	public void startUpdate(ViewGroup viewGroup) {
		super.startUpdate(viewGroup);
	}

	interface SelectionListener {

		void onInvalidDateSelected(Day day);

		void onDateSelected(Day day);
	}

	/**
	 * Page key pairing a month with its inflated view.
	 */
	private static final class ItemHolder {

		final YearMonthDate yearMonth;
		final View view;

        private ItemHolder(YearMonthDate ym, View view) {
            this.yearMonth = ym;
            this.view = view;
        }

        @Override
        public String toString() {
            return "ItemHolder{" + "yearMonth=" + yearMonth + ", view=" + view + '}';
        }
	}
}
