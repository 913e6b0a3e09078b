/*
 * Pages a ViewPager through whatever fragment list was last handed to setFramgmentList, indexing
 * it directly for both the page count and the page at a position. Until a list is set, the field's
 * initial empty list gives zero pages.
 */
package phone.qyg.com.qyg.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager adapter over a list of fragments set with setFramgmentList (no page titles).
 */
public class FramgmentAdapter extends FragmentPagerAdapter {

    /**
     * Starts empty rather than null, so getCount returns 0 if the pager asks before any list is
     * set.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();

    public FramgmentAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setFramgmentList(List<Fragment> fragments) {
        // A null argument becomes a fresh empty list, so getItem and getCount never act on null; a
        // non-null list is kept as given, not copied.
        this.fragments = fragments == null ? new ArrayList<Fragment>() : fragments;
        // Tells the pager the count may have changed; without this call the pager keeps its old
        // page count.
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
