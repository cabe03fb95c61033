package paging;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Fragment lookups through a ViewPager's adapter.
 */
public final class PagerUtils {

    private PagerUtils() {
    }

    /**
     * The adapter's object for this position: a FragmentPagerAdapter hands back the fragment it
     * already has for the page, or creates it. Null for a position outside the adapter.
     */
    public static Object fragmentAt(final ViewPager pager, final int position) {
        final PagerAdapter adapter = pager.getAdapter();
        if (adapter == null || position < 0 || position >= adapter.getCount()) {
            return null;
        }
        adapter.startUpdate(pager);
        final Object item = adapter.instantiateItem(pager, position);
        adapter.finishUpdate(pager);
        return item;
    }

    public static Object currentFragment(final ViewPager pager) {
        return fragmentAt(pager, pager.getCurrentItem());
    }
}
