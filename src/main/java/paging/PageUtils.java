package paging;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

import pages.DayPage;
import pages.PageProxy;

/**
 * Position lookups in a list of pager pages.
 */
public final class PageUtils {

    private PageUtils() {
    }

    /** Index of the page with this id, or -1 when no page has it. */
    public static int positionOfId(final List<? extends PageProxy> pages, final long id) {
        if (pages == null) {
            return -1;
        }
        for (int i = 0; i < pages.size(); i++) {
            if (pages.get(i).getItemId() == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Index of the page whose id is the fragment's page id, or POSITION_NONE when the fragment is
     * no longer among the pages.
     */
    public static int positionOf(final List<? extends PageProxy> pages, final Object fragment) {
        if (!(fragment instanceof DayPage)) {
            return PagerAdapter.POSITION_NONE;
        }
        final int position = positionOfId(pages, ((DayPage) fragment).getItemId());
        return position < 0 ? PagerAdapter.POSITION_NONE : position;
    }
}
