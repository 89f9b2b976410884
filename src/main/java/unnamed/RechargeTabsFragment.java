/*
 * Builds the recharge screen's tabs: a ViewPager whose pages are service fragments, each included
 * only when its session flag equals the string "true". The order of the checks in setupPages fixes
 * the tab order, and the last three tabs take their titles from the session. onCreate creates the
 * session and initializes the shared ImageLoader; onCreateView then fills the pager and binds the
 * TabLayout to it.
 */
package unnamed;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.calrero.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

public class RechargeTabsFragment extends BaseFragment
{
    private UserSession session;

    private ViewPager viewPager;
    private TabLayout tabLayout;

    View rootView;

    private static final String TAG = "RechargeTabsFragment";

    /**
     * With every flag off, the adapter is empty and no tabs appear. Each call creates new page
     * fragments and gives them to the activity's fragment manager.
     */
    private void setupPages(ViewPager viewPager) {
        RechargePagerAdapter adapter = new RechargePagerAdapter(activity().getSupportFragmentManager());

        if(session.getPrepaidStatus().equals("true"))
            adapter.addFragment(new PrepaidFragment(), "Prepaid");

        if(session.getPostpaidStatus().equals("true"))
            adapter.addFragment(new PostpaidRechargeFragment(), "Postpaid");

        if(session.getDataCardStatus().equals("true"))
            adapter.addFragment(new DataCardFragment(), "DataCard");

        if(session.getDthStatus().equals("true"))
            adapter.addFragment(new DthFragment(), "DTH");

        if(session.getElectricityStatus().equals("true"))
            adapter.addFragment(new ElectricityFragment(), "Electricity");

        if(session.getUtilitiesStatus().equals("true"))
            adapter.addFragment(new UtilitiesFragment(), "Utilities");

        // The titles of this tab and the two after it come from session values, not fixed strings.
        if(session.getServiceTabStatus().equals("true"))
            adapter.addFragment(new ServiceTabFragment(), session.getServiceTabTitle());

        if(session.getEkoMoneyStatus().equals("true"))
            adapter.addFragment(new EkoMoneyFragment(), session.getEkoMoneyTitle());

        if(session.getLastTabStatus().equals("true"))
            adapter.addFragment(new LastTabFragment(), session.getLastTabTitle());

        viewPager.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        rootView = inflater.inflate(R.layout.activity_custom_view_icon_text_tabs_recharge, container,
                false);

        try {
            viewPager = (ViewPager) rootView.findViewById(R.id.viewpagerrecharge);
            setupPages(viewPager);
            tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
            // Must follow setAdapter, since the tab layout builds its tabs from the adapter's page
            // titles.
            tabLayout.setupWithViewPager(viewPager);
        }catch (Exception e)
        {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        super.onCreate(savedInstanceState);

        session = new UserSession(getActivity());

        ImageLoader imageLoader = ImageLoader.getInstance();
        // ImageLoader is a process-wide singleton, so init runs only for the first caller that
        // finds it uninitialized.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
        }
    }

    class RechargePagerAdapter extends BasePagerAdapter {

        /**
         * fragments and titles stay index-aligned because addFragment is the only method that adds
         * to either list.
         */
        private final List<BaseFragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public RechargePagerAdapter(AppFragmentManager fm) {
            super(fm);
        }

        @Override
        public BaseFragment getItem(int position) {
            return fragments.get(position);
        }

        public void addFragment(BaseFragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        /**
         * These pages share the activity's fragment manager with the dashboard's pager (r7 has no
         * child fragment manager). When this pager fills while that manager is running the
         * Recharge page in, it refuses a nested run; the committed pages then run in that same run.
         */
        @Override
        public void finishUpdate(ViewGroup container) {
            try {
                // Only IllegalStateException is caught; it is logged and not rethrown, so pager
                // setup continues.
                super.finishUpdate(container);
            } catch (IllegalStateException e) {
                Logger.log(TAG);
                Logger.logException(e);
            }
        }
    }
}
