/*
 * Runs the dashboard in two passes keyed on the static ApiConstants.showProgress flag. While the
 * flag is true, onCreate only requests the operators list, and an "OP" result clears the flag and
 * restarts the activity. The new instance's onCreate then requests settings when online and builds
 * the role-dependent pager through the nested TabPagerAdapter. The header (name, number, main and
 * DMR balances) is filled from UserSession at creation and refilled by onAction. refreshDashboard
 * and onResult toggle the progress dialog, the retry fab and the no-internet background.
 */
package com.calrero.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrero.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ActionListener;
import unnamed.ApiConstants;
import unnamed.ApiMemberMoreFragment;
import unnamed.ApiResponse;
import unnamed.AppFragmentManager;
import unnamed.BaseActivity;
import unnamed.BaseFragment;
import unnamed.BasePagerAdapter;
import unnamed.DashboardApi;
import unnamed.DealerMoreFragment;
import unnamed.HomeFragment;
import unnamed.Logger;
import unnamed.MDealerMoreFragment;
import unnamed.MessageDialog;
import unnamed.RechargeTabsFragment;
import unnamed.ResponseListener;
import unnamed.RetailerMoreFragment;
import unnamed.ServiceLocator;
import unnamed.SettingsApi;
import unnamed.SuperDealerMoreFragment;
import unnamed.UserSession;

/**
 * Dashboard screen: shows the user's name, number and balances, and builds Home, Recharge and More
 * tabs chosen by the session role. It is its own ResponseListener and ActionListener, so server
 * results come back to onAction and onResult.
 */
public class CustomActivity extends BaseActivity implements ActionListener, ResponseListener {

    /**
     * Passed to Logger before each caught exception is logged.
     */
    private static final String TAG = CustomActivity.class.getSimpleName();
    /**
     * Static, so the double-press window survives recreating the activity, including the restart
     * in onResult.
     */
    private static long lastBackPressTime;

    /**
     * Read once in onCreate and used again by onAction whenever its callback brings a null user.
     */
    private UserSession userSession;

    private TextView nameView;
    private TextView numberView;

    private TextView balanceView;
    private TextView dmrBalanceView;
    private LinearLayout balanceLayout;

    private Toolbar toolbar;

    private CoordinatorLayout coordinatorLayout;

    private ViewPager viewPager;
    private TabLayout tabLayout;

    /**
     * context, responseListener and callbackHost all hold this activity; responseListener is what
     * the settings and operators requests report back to.
     */
    Context context;
    Bundle savedState;
    ResponseListener responseListener;
    ActionListener callbackHost;
    /**
     * Not cancelable, so only hideProgress (from onResult or onDestroy) removes it once
     * refreshDashboard shows it.
     */
    private ProgressDialog progressDialog;

    /**
     * Retry button: made visible after an offline check or a failed result, and hidden again on an
     * "OP" result.
     */
    private FloatingActionButton fabButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Keeps the keyboard closed when the dashboard opens, even if a view here takes focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_view_icon_text_tabs);

        context = this;
        // Static hooks: each new instance overwrites them, so code going through
        // ApiConstants.appContext or distributorApi always reaches the most recently created
        // dashboard.
        ApiConstants.appContext = context;
        savedState = savedInstanceState;
        responseListener = this;
        callbackHost = this;
        ApiConstants.distributorApi = callbackHost;

        userSession = new UserSession(getApplicationContext());

        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);

        fabButton = (FloatingActionButton) findViewById(R.id.fab);

        nameView = (TextView) findViewById(R.id.name);
        // Joined with a single space; an empty last name leaves a trailing space.
        nameView.setText(userSession.getFirstName() + " " + userSession.getLastName());

        numberView = (TextView) findViewById(R.id.no);
        numberView.setText(userSession.getMobileNumber());

        balanceLayout = (LinearLayout) findViewById(R.id.bal_dmr_layout);
        balanceView = (TextView) findViewById(R.id.bal);
        dmrBalanceView = (TextView) findViewById(R.id.dmr_bal);

        // Balance fields are shown only when the session flag is "true"
        if (userSession.getDmrEnabled().equals("true")) {
            balanceView.setVisibility(View.VISIBLE);
            dmrBalanceView.setVisibility(View.VISIBLE);
            // The balance goes through Double before printing, so a balance of 150 shows as
            // "150.0" after the label and rupee prefix.
            balanceView.setText(ApiConstants.labelMain + ApiConstants.rupeePrefix + Double.valueOf(userSession.getBalance()).toString());
            dmrBalanceView.setText(ApiConstants.labelDmr + ApiConstants.rupeePrefix + Double.valueOf(userSession.getDmrBalance()).toString());
        } else {
            balanceView.setVisibility(View.GONE);
            dmrBalanceView.setVisibility(View.GONE);
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        try {

            // First pass: only the operators request runs and no pager is built; the pager appears
            // after onResult restarts the activity with the flag cleared.
            if (ApiConstants.showProgress) {
                refreshDashboard();
            } else {
                loadHomeData();
                viewPager = (ViewPager) findViewById(R.id.viewpager);
                // The adapter must be set before setupWithViewPager, which creates one tab per
                // page; setupTabIcons then needs those tabs to exist.
                setupViewPager(viewPager);

                tabLayout = (TabLayout) findViewById(R.id.tabs);
                tabLayout.setupWithViewPager(viewPager);
                setupTabIcons();
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
        // Registered outside the try, so the retry button still works when the setup above threw.
        findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshDashboard();
            }
        });
    }

    /**
     * Builds pages in the fixed order Home, Recharge, More. Recharge is left out only for the
     * exact role "API Member". Role matching is exact and case-sensitive, and any unmatched role
     * falls to the last branch, which gets Recharge plus RetailerMoreFragment.
     */
    private void setupViewPager(ViewPager viewPager) {

        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());

        adapter.addPage(new HomeFragment(), "Home");

        BaseFragment moreFragment;
        if (userSession.getRole().equals("Dealer")) {
            adapter.addPage(new RechargeTabsFragment(), "Recharge");
            moreFragment = new DealerMoreFragment();
        } else if (userSession.getRole().equals("MDealer")) {
            adapter.addPage(new RechargeTabsFragment(), "Recharge");
            moreFragment = new MDealerMoreFragment();
        } else if (userSession.getRole().equals("SDealer")) {
            adapter.addPage(new RechargeTabsFragment(), "Recharge");
            moreFragment = new SuperDealerMoreFragment();
        } else if (userSession.getRole().equals("API Member")) {
            moreFragment = new ApiMemberMoreFragment();
        } else {
            adapter.addPage(new RechargeTabsFragment(), "Recharge");
            moreFragment = new RetailerMoreFragment();
        }
        // More is always added last, so it sits at index 1 for "API Member" and at index 2 for
        // everyone else.
        adapter.addPage(moreFragment, "More");

        viewPager.setAdapter(adapter);
    }

    /**
     * Tab indices here must mirror setupViewPager's page order and role check. "API Member" has
     * only two tabs, so getTabAt(2) would return null in that branch.
     */
    private void setupTabIcons() {

        if (userSession.getRole().equals("API Member")) {
            // The custom tab view is inflated without a parent, and the icon goes in the top slot
            // of setCompoundDrawablesWithIntrinsicBounds, so it is drawn above the label.
            TextView tv_home = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
            tv_home.setText(getApplicationContext().getResources().getString(R.string.icon_home));
            tv_home.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_home_white, 0, 0);
            tabLayout.getTabAt(0).setCustomView(tv_home);

            TextView tv_more = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
            tv_more.setText(getApplicationContext().getResources().getString(R.string.icon_more));
            tv_more.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_more_horiz_white, 0, 0);
            tabLayout.getTabAt(1).setCustomView(tv_more);

        } else {

            TextView tv_home = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
            tv_home.setText(getApplicationContext().getResources().getString(R.string.icon_home));
            tv_home.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_home_white, 0, 0);
            tabLayout.getTabAt(0).setCustomView(tv_home);

            TextView tv_recharge = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
            tv_recharge.setText(getApplicationContext().getResources().getString(R.string.icon_recharge));
            tv_recharge.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_flash_on_white, 0, 0);
            tabLayout.getTabAt(1).setCustomView(tv_recharge);

            TextView tv_more = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
            tv_more.setText(getApplicationContext().getResources().getString(R.string.icon_more));
            tv_more.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_more_horiz_white, 0, 0);
            tabLayout.getTabAt(2).setCustomView(tv_more);

        }
    }

    /**
     * Sends only the format parameter, with no API token. Offline, it shows the dialog but leaves
     * the fab and background unchanged, unlike refreshDashboard.
     */
    private void loadHomeData() {

        try {

            if (ServiceLocator.networkChecker.isConnected(context)) {

                Map<String, String> homeParams = new HashMap<String, String>();
                homeParams.put(ApiConstants.keyFormat, ApiConstants.keyJson);
                // The result comes back to onResult on this activity.
                SettingsApi.getInstance(context).sendRequest(responseListener, ApiConstants.settingsUrl, homeParams);

            } else {
                new MessageDialog(context, 3)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn)).show();
            }

        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Prefers the freshly loaded user; when it is null, it falls back to the stored session so the
     * header is still filled. It also initializes the ImageLoader once, skipping this if it is
     * already set up.
     */
    @Override
    public void onAction(UserSession user, ApiResponse apiResponse, String actionResult, String result) {

        // Applies the same "true"-only rule for the balance views as onCreate, but reads from the
        // callback's user instead of the stored session.
        if (user != null) {
            if (user.getDmrEnabled().equals("true")) {
                balanceView.setVisibility(View.VISIBLE);
                dmrBalanceView.setVisibility(View.VISIBLE);
                balanceView.setText(ApiConstants.labelMain + ApiConstants.rupeePrefix + Double.valueOf(user.getBalance()).toString());
                dmrBalanceView.setText(ApiConstants.labelDmr + ApiConstants.rupeePrefix + Double.valueOf(user.getDmrBalance()).toString());
            } else {
                balanceView.setVisibility(View.GONE);
                dmrBalanceView.setVisibility(View.GONE);
            }
            nameView.setText(user.getFirstName() + " " + user.getLastName());
            numberView.setText(user.getMobileNumber());
        } else {
            if (userSession.getDmrEnabled().equals("true")) {
                balanceView.setVisibility(View.VISIBLE);
                dmrBalanceView.setVisibility(View.VISIBLE);
                balanceView.setText(ApiConstants.labelMain + ApiConstants.rupeePrefix + Double.valueOf(userSession.getBalance()).toString());
                dmrBalanceView.setText(ApiConstants.labelDmr + ApiConstants.rupeePrefix + Double.valueOf(userSession.getDmrBalance()).toString());
            } else {
                balanceView.setVisibility(View.GONE);
                dmrBalanceView.setVisibility(View.GONE);
            }
            nameView.setText(userSession.getFirstName() + " " + userSession.getLastName());
            numberView.setText(userSession.getMobileNumber());
        }

        ImageLoader imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(CustomActivity.this));

        }
    }

    /**
     * Only "OP" counts as success here; every other request type, from either request this
     * activity sends, takes the error branch.
     */
    @Override
    public void onResult(String requestType, String response) {
        try {
            hideProgress();
            if (requestType.equals("OP")) {
                // The flag must be cleared before the restart; otherwise the new instance would
                // take the first-pass branch again and request operators in a loop.
                ApiConstants.showProgress = false;
                fabButton.setVisibility(View.GONE);
                // Starting the same intent and then finishing swaps in a fresh dashboard, which
                // now builds the tabs, and leaves a single copy on the back stack.
                startActivity(getIntent());
                finish();
            } else {
                new MessageDialog(context, 3)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn)).show();
                // Nothing in this class clears this background again; only the restart after an
                // "OP" result replaces the screen.
                coordinatorLayout.setBackgroundResource(R.drawable.no_internet);
                fabButton.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Shows a non-cancelable progress dialog until onResult or onDestroy hides it; with no
     * connection, no progress dialog is shown and the retry fab is.
     */
    public void refreshDashboard() {

        try {
            if (ServiceLocator.networkChecker.isConnected(getApplicationContext())) {
                progressDialog.setMessage("Please wait Loading.....");
                showProgress();
                Map<String, String> userParams = new HashMap<String, String>();
                // The API token is sent with the operators request; the reply is reported to
                // onResult.
                userParams.put(ApiConstants.keyApiToken, userSession.getApiToken());
                userParams.put(ApiConstants.keyFormat, ApiConstants.keyJson);
                DashboardApi.getInstance(getApplicationContext()).sendRequest(responseListener, ApiConstants.operatorsUrl, userParams);
            } else {
                new MessageDialog(context, 3)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn)).show();
                coordinatorLayout.setBackgroundResource(R.drawable.no_internet);
                fabButton.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so a dialog still showing does not outlive the
        // activity's window.
        hideProgress();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        // Exit only on a second back press within two seconds
        if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
            super.onBackPressed();
        } else {
            Snackbar.make(coordinatorLayout, getString(R.string.exit), Snackbar.LENGTH_LONG).show();
        }

        // Updated on every press, including the one that exits.
        lastBackPressTime = System.currentTimeMillis();
    }

    private void showProgress() {

        // The guard makes repeated refreshes while a request is pending harmless.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void hideProgress() {

        // Safe to call when nothing is showing, as onResult and onDestroy do unconditionally.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Pages must all be added before viewPager.setAdapter; the adapter has no change notification
     * of its own.
     */
    class TabPagerAdapter extends BasePagerAdapter {

        /**
         * Parallel lists that addPage keeps the same length, so a position indexes both a fragment
         * and its title.
         */
        private final List<BaseFragment> pageFragments = new ArrayList<BaseFragment>();
        private final List<String> pageTitles = new ArrayList<String>();

        public TabPagerAdapter(AppFragmentManager fm) {
            super(fm);
        }

        @Override
        public BaseFragment getItem(int position) {

            // Returns the stored instance rather than building a new one; a position at or beyond
            // getCount throws IndexOutOfBoundsException.
            return pageFragments.get(position);
        }

        public void addPage(BaseFragment fragment, String title) {

            pageFragments.add(fragment);
            pageTitles.add(title);
        }

        @Override
        public int getCount() {

            return pageFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {

            return pageTitles.get(position);
        }
    }
}
