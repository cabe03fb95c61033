/*
 * Connects the activity's ViewPager to an EntryPagerAdapter and its tab strip, then forwards page
 * events to a delegate. Scroll and select events go through at once, while scroll state changes
 * are posted to the pager's message queue and dropped when scrollStateSuppressed is set. It also
 * finds the fragment at a position, the last fragment and the current day, trying the adapter's
 * cached fragment first and falling back to PagerUtils.
 */
package com.velderia.diary.app.entry.pager;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import com.velderia.diary.R;

import app.diary.Day;
import app.diary.HasDay;
import logging.Logger;
import views.ViewFinder;
import tabs.TabUtils;
import paging.PagerUtils;

final class EntryPagerListener implements ViewPager.OnPageChangeListener {

    private static final Logger LOG = Logger.forClass(EntryPagerListener.class);

    private final ViewPager viewPager;
    private final EntryPagerAdapter adapter;
    private final ViewPager.OnPageChangeListener delegate;
    private final TabLayout tabLayout;
    /**
     * Set by callers; while true, scroll state changes are dropped rather than queued. It is
     * checked when the event arrives, not when the posted task runs.
     */
    boolean scrollStateSuppressed = false;

    EntryPagerListener(final Activity activity, final EntryPagerAdapter adapter, final ViewPager.OnPageChangeListener delegate) {
        super();
        this.adapter = adapter;
        this.delegate = delegate;

        this.viewPager = ViewFinder.find(activity, R.id.view_pager);
        // The adapter is attached before setupWithViewPager so the tabs are built from its page
        // titles.
        this.viewPager.setAdapter(this.adapter);

        this.tabLayout = ViewFinder.find(activity, R.id.tab_layout);
        this.tabLayout.setupWithViewPager(this.viewPager);
        // Registered after the tab strip's own listener: a page change that rebuilds the pages
        // then comes last, so the tab strip cannot select the old position again afterwards.
        this.viewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Passed on at once, unlike scroll state changes.
        this.delegate.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        this.delegate.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(final int state) {
        if (this.scrollStateSuppressed) {
            return;
        }

        // Forwarded later so the delegate runs after the pager has settled.
        this.viewPager.post(new Runnable() {
            @Override
            public void run() {
                delegate.onPageScrollStateChanged(state);
            }
        });
    }

    int getCurrentPosition() {
        return this.viewPager.getCurrentItem();
    }

    Fragment getFragmentAt(int position) {
        // Prefers the adapter's cached fragment before asking PagerUtils.
        final Fragment ret = this.adapter.cachedFragment(this.viewPager, position);
        if (ret != null) {
            return ret;
        }

        return (Fragment)PagerUtils.fragmentAt(this.viewPager, position);
    }

    Fragment getLastFragment() {
        // With no pages this is -1 and null is returned; with 5 pages it is position 4.
        final int lastPresent = this.adapter.getCount() - 1;
        if (lastPresent >= 0) {
            return getFragmentAt(lastPresent);
        } else {
            return null;
        }
    }

    Day getCurrentDay() {
        // Same cache-then-PagerUtils order as getFragmentAt; a fragment that is not HasDay, or no
        // fragment, yields null.
        Object fragment = this.adapter.cachedFragment(this.viewPager, this.viewPager.getCurrentItem());
        if (fragment == null) {
            fragment = PagerUtils.currentFragment(this.viewPager);
        }
        if (fragment instanceof HasDay) {
            return ((HasDay)fragment).getDay();
        }
        return null;
    }

    int getTabHeight() {
        return this.tabLayout.getHeight();
    }

    /**
     * Queues the task on the pager's message queue, behind events already posted.
     */
    void post(final Runnable runnable) {
        this.viewPager.post(runnable);
    }

    void scrollToSelectedTab() {
        TabUtils.scrollToSelectedTab(this.tabLayout);
    }

    void selectTab(int index) {
        TabUtils.selectTab(this.tabLayout, index);
    }
}
