/*
 * Keeps tab pages as two parallel lists, each fragment and its title at the same index, and serves
 * them to the pager by position.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Titled pages of the money-transfer tab screens (AddBeneMain, IPayTabsActivity).
 */
public class PagesAdapter extends BasePagerAdapter {

    private final List<BaseFragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public PagesAdapter(AppFragmentManager manager) {
        super(manager);
    }

    public void addFragment(BaseFragment fragment, String title) {
        // Both lists grow together, so every position that is valid for getItem also has a title.
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public BaseFragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
