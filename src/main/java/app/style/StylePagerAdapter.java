/*
 * Backs a three-tab pager of built-in themes, locally saved themes and backgrounds, with the tab
 * count and titles taken from one array. Each tab's fragment is created on first request and
 * cached in a field, so later getItem calls for the same position return the same instance.
 */
package app.style;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import themes.ThemesFragment;
import themes.SavedThemesFragment;
import themes.BackgroundsFragment;

public class StylePagerAdapter extends FragmentPagerAdapter
{
    /**
     * Title order must match the getItem cases: index 0 built-in, 1 local, 2 backgrounds.
     */
    private String[] tabTitles = new String[]{"Built-In", "Local", "BGs"};

    Fragment localFragment;
    Fragment builtInFragment;
    Fragment backgroundsFragment;

    public StylePagerAdapter(FragmentManager fragmentManager)
    {
        super(fragmentManager);
    }

    @Override public int getCount()
    {
        return tabTitles.length;
    }

    @Override public Fragment getItem(int position)
    {
        switch (position)
        {
            case 0:
                if (builtInFragment == null)
                    builtInFragment = new ThemesFragment();
                return builtInFragment;
            case 1:
                if (localFragment == null)
                    localFragment = new SavedThemesFragment();
                return localFragment;
            case 2:
                if (backgroundsFragment == null)
                    backgroundsFragment = new BackgroundsFragment();
                return backgroundsFragment;
            default:
                // getCount limits the pager to positions 0 to 2, so any other position means a
                // caller outside the pager's range.
                throw new RuntimeException("Invalid tab position");
        }
    }

    @Override public CharSequence getPageTitle(int position)
    {
        return tabTitles[position];
    }
}
