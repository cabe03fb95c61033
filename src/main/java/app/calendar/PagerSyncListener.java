/*
 * Keeps the five-page calendar strip centred: after a swipe or an arrow move settles, it shifts
 * the adapter's months so the visible month sits on page 2 again. Instances come from attach,
 * which also sets the adapter, starts on page 2 and registers the listener. onPageSelected records
 * the target position, and onPageScrollStateChanged acts on it when the pager goes idle.
 */
package app.calendar;

import androidx.viewpager.widget.ViewPager;

import logging.Logger;

final class PagerSyncListener implements ViewPager.OnPageChangeListener {

    private static final Logger log = Logger.forClass(PagerSyncListener.class);

    private final ViewPager pager;
    private final CalendarPagerAdapter adapter;

    private int selectedPosition;

    private PagerSyncListener(ViewPager pager, CalendarPagerAdapter adapter) {
        this.pager = pager;
        this.adapter = adapter;
        // -1 means no page change is pending.
        this.selectedPosition = -1;
    }

    static PagerSyncListener attach(ViewPager pager, CalendarPagerAdapter adapter) {
        PagerSyncListener listener = new PagerSyncListener(pager, adapter);
        pager.setAdapter(adapter);
        pager.setCurrentItem(2);
        pager.addOnPageChangeListener(listener);
        return listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageScrollStateChanged(int state) {
        // once the pager is idle, shift the months so the middle page shows the selected one
        if (state != ViewPager.SCROLL_STATE_IDLE) {
            return;
        }

        final int pos = selectedPosition;
        if (pos == -1) {
            return;
        }

        selectedPosition = -1;
        // Settling on page 0 moves the slider back 2 months; page 4 moves it forward 2.
        if (pos < 2) {
            adapter.scrollBackward(2 - pos);
        } else if (pos > 2) {
            adapter.scrollForward(pos - 2);
        }
        selectedPosition = -1;
    }

    @Override
    public void onPageSelected(int position) {
        selectedPosition = position;
    }

    void showPrevious() {
        // Animates to the page left of centre; recentring follows in onPageScrollStateChanged.
        pager.setCurrentItem(1, true);
    }

    void showNext() {
        pager.setCurrentItem(3, true);
    }
}
