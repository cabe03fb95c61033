package tabs;

import com.google.android.material.tabs.TabLayout;

/**
 * Tab strip helpers for a TabLayout set up with a ViewPager.
 */
public final class TabUtils {

    private TabUtils() {
    }

    /**
     * Selects the tab at this index, which moves the ViewPager to that page. A negative index
     * counts from the end: -1 is the last tab, -2 the one before it. An index without a tab is
     * ignored.
     */
    public static void selectTab(final TabLayout tabLayout, final int index) {
        final int position = index < 0 ? tabLayout.getTabCount() + index : index;
        final TabLayout.Tab tab = tabLayout.getTabAt(position);
        if (tab != null) {
            tab.select();
        }
    }

    /** Scrolls the tab strip so the selected tab is in view. */
    public static void scrollToSelectedTab(final TabLayout tabLayout) {
        tabLayout.setScrollPosition(tabLayout.getSelectedTabPosition(), 0f, true);
    }
}
