/*
 * Hosts two payment-request pages in swipeable tabs: a request form and a list of all requests.
 * onCreate sets up the toolbar, then setupViewPager fills SectionsPagerAdapter with the two
 * fragments in a fixed order. setupWithViewPager creates one tab per page, and setupTabs then
 * replaces the first two tabs with custom icon-and-text views. That order matters, because
 * getTabAt returns tabs only after setupWithViewPager has made them. A failure during pager setup
 * is logged, and the screen keeps just its toolbar.
 */
package com.calrero.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.calrero.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.AllPaymentRequestFragment;
import unnamed.AppFragmentManager;
import unnamed.BaseActivity;
import unnamed.BaseFragment;
import unnamed.Logger;
import unnamed.PaymentRequestFragment;
import unnamed.BasePagerAdapter;
import unnamed.UserSession;

public class PaymentRequestActivity extends BaseActivity {

    private static final String TAG = PaymentRequestActivity.class.getSimpleName();
    Context context;
    Bundle savedState;
    private Toolbar toolbar;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ProgressDialog progressDialog;
    private UserSession session;
    private CoordinatorLayout coordinatorLayout;

    /**
     * The order of the addFragment calls fixes the tab index, and setupTabs relies on the form
     * being at index 0 and the list at index 1.
     */
    private void setupViewPager(ViewPager viewPager) {
        SectionsPagerAdapter adapter = new SectionsPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new PaymentRequestFragment(), "Payment Request");
        adapter.addFragment(new AllPaymentRequestFragment(), "All Payment Request");
        viewPager.setAdapter(adapter);
    }

    private void setupTabs() {
        // Inflated with no parent; setCustomView attaches the view to the tab.
        TextView tab1 = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        tab1.setText(getApplicationContext().getResources().getString(R.string.icon_payment));
        // Places the icon above the text, in the top compound-drawable slot.
        tab1.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_request, 0, 0);
        tabLayout.getTabAt(0).setCustomView(tab1);

        TextView tab2 = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        tab2.setText(getApplicationContext().getResources().getString(R.string.icon_allrequest));
        tab2.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_benlist, 0, 0);
        tabLayout.getTabAt(1).setCustomView(tab2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_and_list_tabs);
        context = this;
        savedState = savedInstanceState;
        session = new UserSession(getApplicationContext());
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.payment_request));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The pager and tabs are set up inside the try, so an error there leaves the activity open
        // with only the toolbar.
        try {
            viewPager = (ViewPager) findViewById(R.id.viewpager);
            setupViewPager(viewPager);
            tabLayout = (TabLayout) findViewById(R.id.tabs);
            tabLayout.setupWithViewPager(viewPager);
            setupTabs();
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Keeps two parallel lists, which addFragment always grows together, so a position indexes
     * both; a position outside 0..getCount()-1 throws IndexOutOfBoundsException.
     */
    class SectionsPagerAdapter extends BasePagerAdapter {
        private final List<BaseFragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public SectionsPagerAdapter(AppFragmentManager fm) {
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
    }

}
