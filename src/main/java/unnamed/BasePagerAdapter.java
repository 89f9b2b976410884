/*
 * Makes getItem return a BaseFragment for each page and passes the app's fragment manager to
 * FragmentPagerAdapter.
 */
package unnamed;

import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pages of BaseFragments in a ViewPager.
 */
public abstract class BasePagerAdapter extends FragmentPagerAdapter {

    public BasePagerAdapter(AppFragmentManager manager) {
        super(manager);
    }

    @Override
    public abstract BaseFragment getItem(int position);
}
