/*
 * Gives a ViewPager one page per day from a DaySliderSource, framed by the day before the first
 * and the day after the last when the source has them. When there is no day after the last, a date
 * picker page fills the final slot, and isAddPage recognises it. Pages are page proxies that
 * supply the fragment, title and id, and the whole list is rebuilt by updateDays, which
 * dayListener calls when the days change. pages is unset until the first updateDays, so that call
 * has to come before the pager asks for a count or a page.
 */
package com.velderia.diary.app.entry.pager;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.diary.DateFormatter;
import app.diary.Day;
import app.diary.PreferenceStore;
import fragments.FragmentPagerBase;
import logging.Logger;
import pages.PageProxy;
import paging.PageUtils;
import util.ObjectUtils;
import util.ListUtil;

import java.util.List;

final class EntryPagerAdapter extends FragmentPagerBase {

    private static final Logger LOG = Logger.forClass(EntryPagerAdapter.class);

    private final Resources resources;
    private final DateFormatter dateFormatter;
    private List<PageProxy> pages;

    EntryPagerAdapter(PreferenceStore preferences, FragmentManager fm) {
        super(fm);
        this.resources = preferences.getResources();
        this.dateFormatter = preferences.getDateFormatter();
    }

    private List<PageProxy> buildPages(final DaySliderSource days) {
        // Capacity allows for the two optional neighbouring days.
        final List<PageProxy> pages = ListUtil.newList(days.getDays().size() + 2);
        final Day prev = days.getPreviousOfFirst();
        if (prev != null) {
            pages.add(new EntriesOfDayFragment.EntriesOfDayProxy(prev, dateFormatter));
        }
        for (final Day day: days.getDays()) {
            pages.add(new EntriesOfDayFragment.EntriesOfDayProxy(day, dateFormatter));
        }
        final Day next = days.getNextOfLast();
        if (next != null) {
            pages.add(new EntriesOfDayFragment.EntriesOfDayProxy(next, dateFormatter));
        } else {
            // With no next day, the last page is the date picker rather than a day.
            pages.add(new DatePickerFragment.DatePickerProxy(resources));
        }
        return pages;
    }

    int positionForId(long id) {
        // Looks the id up among the current pages through PageUtils.
        return PageUtils.positionOfId(this.pages, id);
    }

    boolean isAddPage(int position) {
        // Out-of-range positions give false instead of throwing.
        return position >= 0 && pages.size() > position && pages.get(position) instanceof DatePickerFragment.DatePickerProxy;
    }

    void restoreState(final Bundle state) {
    }

    /**
     * Hand this listener to a day source so its changes rebuild the pages.
     */
    final DaySliderListener dayListener = new DaySliderListener() {
        @Override
        void onDaysChanged(DaySliderSource days) {
            EntryPagerAdapter.this.updateDays(days);
        }
    };

    void updateDays(DaySliderSource days) {
        this.pages = buildPages(days);
        // Makes the pager call getItemPosition again for each page it holds, matching them against
        // the new list.
        notifyDataSetChanged();
    }

    void saveState(final Bundle state) {
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // Only day fragments are unregistered after destruction; the date picker page is not.
        if (object instanceof EntriesOfDayFragment) {
            unregisterFragment((Fragment) object);
        }
    }

    @Override
    public void finishUpdate(final ViewGroup container) {
        super.finishUpdate(container);
    }

    @Override
    public int getCount() {
        return this.pages.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return PageUtils.positionOf(this.pages, object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return this.pages.get(position).getTitle();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object r = super.instantiateItem(container, position);
        return r;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public void startUpdate(final ViewGroup container) {
        super.startUpdate(container);
    }

    @Override
    public String toString() {
        // Includes the identity hash and the page list, so different adapter instances can be told
        // apart.
        return "EntryPagerAdapter{" + ObjectUtils.hashOf(this) + " " + this.pages + "}";
    }

    @Override
    public Fragment getItem(int position) {
        return this.pages.get(position).getItem();
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the proxies, so a page keeps its id when its position shifts.
        return this.pages.get(position).getItemId();
    }
}
