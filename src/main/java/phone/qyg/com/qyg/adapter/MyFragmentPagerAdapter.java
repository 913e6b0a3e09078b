/*
 * Serves pages and tab labels from two parallel collections given once at construction. Both are
 * indexed by the same position. The page count comes only from the fragment list.
 */
package phone.qyg.com.qyg.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager adapter over fragments with one title each; TabLayout.setupWithViewPager reads the
 * titles. titles[i] belongs to fragments.get(i).
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

    /**
     * Must have at least as many entries as fragments, since getPageTitle indexes it with every
     * position up to getCount minus one.
     */
    private final String[] titles;
    private final List<Fragment> fragments;

    public MyFragmentPagerAdapter(FragmentManager fm, String[] titles, List<Fragment> fragments) {
        super(fm);
        this.titles = titles;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A titles array shorter than the fragment list throws ArrayIndexOutOfBoundsException
        // here, not in the constructor.
        return titles[position];
    }
}
