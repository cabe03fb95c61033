package fragments;

import android.view.ViewGroup;

import androidx.collection.LongSparseArray;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A FragmentPagerAdapter that remembers the fragment of every instantiated page until the page is
 * destroyed. Fragments are kept under their page's item id, so a page that moves to another
 * position after notifyDataSetChanged is still found at its new position.
 */
public abstract class FragmentPagerBase extends FragmentPagerAdapter {

    private final LongSparseArray<Fragment> registered = new LongSparseArray<>();

    protected FragmentPagerBase(final FragmentManager fm) {
        super(fm);
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        final Object item = super.instantiateItem(container, position);
        if (item instanceof Fragment) {
            registered.put(getItemId(position), (Fragment) item);
        }
        return item;
    }

    @Override
    public void destroyItem(final ViewGroup container, final int position, final Object object) {
        super.destroyItem(container, position, object);
        if (object instanceof Fragment) {
            unregisterFragment((Fragment) object);
        }
    }

    /** Forgets the fragment wherever it is registered. */
    public void unregisterFragment(final Fragment fragment) {
        for (int i = registered.size() - 1; i >= 0; i--) {
            if (registered.valueAt(i) == fragment) {
                registered.removeAt(i);
            }
        }
    }

    /** The registered fragment of the page at this position, or null. */
    public Fragment cachedFragment(final ViewPager pager, final int position) {
        if (position < 0 || position >= getCount()) {
            return null;
        }
        return registered.get(getItemId(position));
    }
}
