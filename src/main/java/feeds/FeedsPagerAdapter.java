/*
 * Hands the pager fragments from the given vector by position. The page count is left to a
 * subclass.
 */
package feeds;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.Vector;

/** Pager adapter of Feeds_Fragment_Activity over the pages it is given. */
public abstract class FeedsPagerAdapter extends FragmentPagerAdapter {
    private final Vector<Fragment> pages;

    public FeedsPagerAdapter(FragmentManager fragmentManager, Vector<Fragment> pages) {
        super(fragmentManager);
        this.pages = pages;
    }

    @Override
    public Fragment getItem(int position) {
        // The position must lie within the vector. The same fragment instances are returned each
        // time, not new ones.
        return pages.get(position);
    }
}
