/*
 * Hosts a three-page tabbed screen for beneficiaries, transaction history and adding a
 * beneficiary, under a header that shows the sender name, gender icon and monthly limit from
 * UserSession. onCreate finds the views, registers this activity in two static ApiConstants slots
 * and calls refreshScreen, which sends three network requests and builds the pager. Replies come
 * back through onResult as status codes. A BDL0, RGH0 or RGH1 reply rebuilds the pager with new
 * fragment instances, picks a tab and reapplies the custom tab views. Other screens reach this one
 * through onReload and onAction via the static slots, and onDestroy clears those slots.
 */
package com.calrero.rbldmr.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calrero.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ActionListener;
import unnamed.ApiConstants;
import unnamed.ApiResponse;
import unnamed.AppData;
import unnamed.AppFragmentManager;
import unnamed.BaseActivity;
import unnamed.BaseFragment;
import unnamed.BasePagerAdapter;
import unnamed.RblHistoryFragment;
import unnamed.BeneficiaryListRequest;
import unnamed.DmrBanksRequest;
import unnamed.TabReloadListener;
import unnamed.MessageDialog;
import unnamed.ServiceLocator;
import unnamed.ResponseListener;
import unnamed.RblBeneficiaryListFragment;
import unnamed.RblCreateBeneficiaryFragment;
import unnamed.RblHistoryRequest;
import unnamed.UserSession;
import unnamed.Logger;

/**
 * The activity is its own ActionListener for header updates, ResponseListener for request replies
 * and TabReloadListener for reloads.
 */
public class RBLTabsActivity extends BaseActivity implements ActionListener, ResponseListener,TabReloadListener {

    private static final String tag = RBLTabsActivity.class.getSimpleName();
    /**
     * These three fields all hold this same instance, one per interface. onDestroy compares the
     * static slots against these exact references so that it clears only its own registration.
     */
    ActionListener resultListener;
    ResponseListener apiListener;
    TabReloadListener tabListener;
    private TextView sendername,limit,back;
    private ImageView gender;
    /**
     * This is compared with session.getGender() using an exact, case-sensitive equals. A match
     * swaps the gender icon to the woman drawable. Otherwise the layout's own image stays.
     */
    private String gendervalue = "FEMALE";
    private CoordinatorLayout coordinatorLayout;
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    Bundle saved;
    Context context;
    private ProgressDialog progressDialog;
    private UserSession session;
    /**
     * This is the page index to show after a reload. onCreate seeds it from
     * ApiConstants.sessionCounter, and onReload overwrites it.
     */
    private int selectedTab=0;
    /**
     * Index 2 is the Add page in setupViewPager's order. It is used when AppData.beneficiaries is
     * empty.
     */
    private int defaultTab=2;

    static {
        // Enables vector drawables from resources in image and compound drawables through the
        // support library. The static block sets this once at class load, before any instance
        // inflates views.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

    }


    /**
     * Each call builds a new adapter with new fragment instances, so rebuilding the pager drops
     * the earlier pages and their state. The page order (0 Beneficiaries, 1 Transactions, 2 Add)
     * is what setupTabIcons and defaultTab index into.
     */
    private void setupViewPager(ViewPager viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new RblBeneficiaryListFragment(), "Beneficiaries");
        adapter.addFragment(new RblHistoryFragment(), "Transactions");
        adapter.addFragment(new RblCreateBeneficiaryFragment(), "Add");
        viewPager.setAdapter(adapter);
    }

    /**
     * Keeps fragments and titles in two parallel lists that only addFragment fills, so index i in
     * one always matches index i in the other. A position outside 0..size-1 throws from List.get.
     */
    class TabPagerAdapter extends BasePagerAdapter {
        private final List<BaseFragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(AppFragmentManager manager) {
            super(manager);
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

    /**
     * Sends the three requests first, then builds the pager and header, and the replies arrive
     * later in onResult. Any exception, for instance from a null gender or a non-numeric limit, is
     * logged and skips the steps after it. In that case the header labels can stay unset.
     */
    private void refreshScreen() {

        try {
            // The beneficiary list request is the one that shows progress.
            fetchTransactionHistory();
            fetchBanks();
            fetchBeneficiaryList();

            // onResult reuses this field, so it has to be assigned before any BDL0 or RGH0 reply
            // is handled.
            viewPager = (ViewPager) findViewById(R.id.viewpager);
            setupViewPager(viewPager);

            tabLayout = (TabLayout) findViewById(R.id.tabs);
            // With the ViewPager attached, the TabLayout repopulates its tabs from the adapter's
            // page titles whenever the adapter changes. Custom views are lost each time this
            // happens.
            tabLayout.setupWithViewPager(viewPager);
            setupTabIcons();


            if(session.getGender().equals(gendervalue))
            {
                gender.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.ic_woman));
            }

            sendername.setText(session.getSenderName());
            // The limit is parsed as a double and printed with Double.toString, so a stored "5000"
            // shows as "5000.0". A non-numeric value throws NumberFormatException, which the catch
            // below handles.
            limit.setText("Available Monthly Limit ₹ "+Double.valueOf(session.getMonthlyLimit()).toString());


        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(tag);
            Logger.log(e);
        }


    }

    /**
     * Inflates one custom_tab TextView per tab, each with a label string and a top drawable.
     * Exactly three tabs are expected. getTabAt returns null for an index that does not exist, and
     * the resulting exception goes to the caller's catch.
     */
    private void setupTabIcons() {

        TextView tabbeneficiary = (TextView) LayoutInflater.from(this)
                .inflate(R.layout.custom_tab, null);
        tabbeneficiary.setText(getApplicationContext().getResources().getString(R.string.icon_BenList));
        tabbeneficiary.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_bene,0,0);
        tabLayout.getTabAt(0).setCustomView(tabbeneficiary);

        TextView tabbenlist = (TextView) LayoutInflater.from(this)
                .inflate(R.layout.custom_tab, null);
        tabbenlist.setText(getApplicationContext().getResources().getString(R.string.imps_trans));
        tabbenlist.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_benlist,0,0);
        tabLayout.getTabAt(1).setCustomView(tabbenlist);

        TextView tabaddben = (TextView) LayoutInflater.from(this)
                .inflate(R.layout.custom_tab, null);
        tabaddben.setText(getApplicationContext().getResources().getString(R.string.add_ben));
        tabaddben.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_addben,0,0);
        tabLayout.getTabAt(2).setCustomView(tabaddben);

    }

    /**
     * The isShowing guards let these helpers run repeatedly, once per reply, without stacking
     * dialogs or dismissing one that is not showing.
     */
    private void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


   
    /**
     * Called back through ApiConstants.dmrTabReloadListener. The given tab becomes the one to reselect,
     * and then the whole screen is refetched and rebuilt.
     */
    @Override
    public void onReload(int tab, String status, String message) {
        try {
            selectedTab=tab;
            refreshScreen();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(tag);
            Logger.log(e);
        }
    }
    

    /**
     * Reached through ApiConstants.dmrApiSecondary. Only the two header labels are refreshed. The
     * session passed in is preferred, and this screen's own UserSession is used when it is null.
     * response, status and message are ignored.
     */
    @Override
    public void onAction(UserSession session, ApiResponse response, String status, String message) {
        try {
            if (session != null) {
                this.sendername.setText(session.getSenderName());
                this.limit.setText("Available Monthly Limit ₹ "+Double.valueOf(session.getMonthlyLimit()).toString());
            } else {
                this.sendername.setText(this.session.getSenderName());
                this.limit.setText("Available Monthly Limit ₹ "+Double.valueOf(this.session.getMonthlyLimit()).toString());
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            Logger.log(RBLTabsActivity.tag);
            Logger.log(exception);
        }
    }

    /**
     * "BDL0" means the beneficiary list has loaded. The pager is rebuilt, then the tab is
     * selected: the remembered selectedTab if any beneficiaries exist, otherwise the Add tab.
     * Icons must be reapplied after the rebuild. "RGH0" (history loaded) does the same, and "RGH1"
     * (no history) shows a toast and then rebuilds as RGH0 does.
     */
    @Override
    public void onResult(String status, String message) {
        try {
            // The dialog is dismissed on every reply, even though only fetchBeneficiaryList shows
            // it. Whichever reply lands first therefore clears the progress.
            hideProgress();

            // The history reply (RGH0) rebuilds the pages too, so the Transactions tab shows it
            // whichever of the two replies lands last.
            if (status.equals("BDL0") || status.equals("RGH0")) {
              setupViewPager(viewPager);
              viewPager.setCurrentItem(selectedTab);

                // An empty AppData.beneficiaries overrides selectedTab. For example, selectedTab 1
                // with zero beneficiaries opens page 2, Add. A null list throws here and is caught
                // below.
                if(AppData.beneficiaries.size()>0) {
                    viewPager.setCurrentItem(selectedTab);
                }else{
                    viewPager.setCurrentItem(defaultTab);
                }
                setupTabIcons();
            } else if (status.equals("RGH0")) {
              
            }else if (status.equals("RGH1")) {
             Toast.makeText(getApplicationContext(),message, Toast.LENGTH_LONG).show();
             // The recursive call cannot loop, because "RGH0" takes the first branch.
             onResult("RGH0", message);
            }  else if (status.equals("ERROR")) {

                // The ERROR branch and the fallback build the same MessageDialog, with the
                // server's message as its text.
                MessageDialog dialog = new MessageDialog(context, 3).setTitle(getString(R.string.oops)).setMessage(message);
                dialog.show();
            } else {
                MessageDialog dialog = new MessageDialog(context, 3).setTitle(getString(R.string.oops)).setMessage(message);
                dialog.show();
            }

        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(tag);
            Logger.log(e);
        }
    }



    /**
     * Sends only the API token and the JSON format flag to the banks endpoint, without showing
     * progress, and the reply goes to this activity's onResult. When offline, a network dialog
     * appears instead and refreshScreen carries on. With all three fetches offline, three such
     * dialogs open.
     */
    public void fetchBanks() {

        try {
            if (ServiceLocator.networkChecker.isConnected(getApplicationContext())) {

                Map<String, String> params = new HashMap<String, String>();
                params.put(ApiConstants.keyApiToken, session.getApiToken());
                params.put(ApiConstants.keyFormat,ApiConstants.keyJson);
                DmrBanksRequest.getInstance(getApplicationContext()).sendRequest(apiListener,ApiConstants.dmrBanksUrl,params);
            } else {
                MessageDialog dialog = new MessageDialog(context, 3).setTitle(getString(R.string.oops)).setMessage(getString(R.string.network_conn));
                dialog.show();
            }

        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(tag);
            Logger.log(e);
        }

    }

    /**
     * This is the only request here that shows the progress dialog, and it adds the session ID and
     * remitter code to the token. Because the dialog cannot be cancelled, the screen stays blocked
     * until some reply reaches onResult.
     */
    public void fetchBeneficiaryList() {

        try {
            if (ServiceLocator.networkChecker.isConnected(getApplicationContext())) {
                progressDialog.setMessage(ApiConstants.msgPleaseWait);
                showProgress();
                Map<String, String> params = new HashMap<String, String>();
                params.put(ApiConstants.keyApiToken, session.getApiToken());
                params.put("SessionID", session.getSessionId());
                params.put("RemitterCode", session.getRemitterCode());
                params.put(ApiConstants.keyFormat,ApiConstants.keyJson);
                BeneficiaryListRequest.getInstance(getApplicationContext()).sendRequest(apiListener,ApiConstants.dmrQueryBeneficiaryListUrl,params);

            } else {
                MessageDialog dialog = new MessageDialog(context, 3).setTitle(getString(R.string.oops)).setMessage(getString(R.string.network_conn));
                dialog.show();
            }

        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(tag);
            Logger.log(e);
        }


    }

    /**
     * Takes the same parameters as the beneficiary list request but goes to the history endpoint,
     * with no progress shown. The reply comes through onResult.
     */
    public void fetchTransactionHistory() {

        try {
            if (ServiceLocator.networkChecker.isConnected(getApplicationContext())) {

                Map<String, String> params = new HashMap<String, String>();
                params.put(ApiConstants.keyApiToken, session.getApiToken());
                params.put("SessionID", session.getSessionId());
                params.put("RemitterCode", session.getRemitterCode());
                params.put(ApiConstants.keyFormat,ApiConstants.keyJson);
                RblHistoryRequest.getInstance(getApplicationContext()).sendRequest(apiListener,ApiConstants.dmrHistoryUrl,params);

            } else {
                MessageDialog dialog = new MessageDialog(context, 3).setTitle(getString(R.string.oops)).setMessage(getString(R.string.network_conn));
                dialog.show();
            }

        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(tag);
            Logger.log(e);
        }

    }

   

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The soft input mode is set before setContentView so the keyboard stays hidden when this
        // screen opens.
        getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rbl_tabs);
        // context has to be set before the ProgressDialog and any MessageDialog are built, since
        // both take it.
        this.context = this;

        this.saved = savedInstanceState;
        apiListener=this;
        resultListener = this;
        tabListener=this;
        // Publishes this activity globally for later callbacks, until another instance overwrites
        // it or onDestroy clears it.
        ApiConstants.dmrApiSecondary = resultListener;
        ApiConstants.dmrTabReloadListener=tabListener;
        // sessionCounter is read as a page index. RBLTransferActivity sets it to 1 after a
        // successful or pending transfer, which reopens the Transactions page here.
        selectedTab=ApiConstants.sessionCounter;
        // session and progressDialog have to exist before refreshScreen, which reads both.
        session = new UserSession(getApplicationContext());
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        gender = (ImageView) findViewById(R.id.gender);
        back=(TextView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { onBackPressed(); }
        });

        sendername = (TextView) findViewById(R.id.sendername);
        limit = (TextView) findViewById(R.id.limit);

        // This runs last, after every view that refreshScreen and onResult use has been looked up.
        refreshScreen();

    }

    /**
     * Clears the global callbacks that still point to this screen, so a finished screen is not
     * kept or called back.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The identity checks leave a newer instance's registration alone. If a second tab screen
        // has overwritten the slots, destroying this one does not clear them.
        if (ApiConstants.dmrApiSecondary == resultListener)
            ApiConstants.dmrApiSecondary = null;
        if (ApiConstants.dmrTabReloadListener == tabListener)
            ApiConstants.dmrTabReloadListener = null;
    }


}
