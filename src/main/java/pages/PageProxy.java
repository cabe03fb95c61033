package pages;

import androidx.fragment.app.Fragment;

/** One page of the day pager. */
public interface PageProxy {

    /** The tab title. */
    CharSequence getTitle();

    /** A new fragment for the page. */
    Fragment getItem();

    /** The stable page id (Day.toNumber()). */
    long getItemId();
}
