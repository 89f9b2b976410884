/*
 * Builds the remitter screen in two phases. onCreate shows a wait dialog the user cannot cancel
 * and asks RemitterLookupRequest for the details of the session's sender mobile. onResult then
 * refreshes the header and builds the tabs. It reads the name, monthly limit and KYC status from
 * UserSession rather than from its arguments, so they reflect the session when the reply arrives.
 * The pager is built once per activity instance; a status other than "TXN" still builds it but
 * also shows the message as an error.
 */
package com.calrero.ipaydmr.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.calrero.R;

import java.util.HashMap;
import java.util.Map;

import unnamed.ApiConstants;
import unnamed.BaseActivity;
import unnamed.IPayBeneficiaryListFragment;
import unnamed.CreateBeneficiaryFragment;
import unnamed.IPayHistoryFragment;
import unnamed.Logger;
import unnamed.MessageDialog;
import unnamed.PagesAdapter;
import unnamed.RemitterLookupRequest;
import unnamed.ResponseListener;
import unnamed.UserSession;

/**
 * The iPay remitter's screen: looks the remitter up again (beneficiaries, limit, KYC state), then
 * shows the tabs Beneficiaries, Add Beneficiary and History. While the remitter's KYC is not done,
 * a link opens IPayKycActivity.
 */
public class IPayTabsActivity extends BaseActivity implements ResponseListener {

    private static final String TAG = IPayTabsActivity.class.getSimpleName();
    private UserSession session;
    private ProgressDialog progressDialog;
    /**
     * Kept as a field because onResult rewrites the title once the lookup returns.
     */
    private Toolbar toolbar;
    /**
     * Set on the first onResult, so a later reply does not attach a second adapter with new
     * fragments.
     */
    private boolean shown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dmr_tabs);
        session = new UserSession(getApplicationContext());
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The first title uses only the stored name; onResult replaces it with a title that
        // includes the monthly limit.
        toolbar.setTitle(session.getName());
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The KYC link is wired here, but its visibility is set only in onResult, from the
        // session's KYC status.
        findViewById(R.id.kyc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(IPayTabsActivity.this, IPayKycActivity.class));
            }
        });
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(ApiConstants.msgPleaseWait);
        // Shown before the lookup is sent; onResult is the only place that dismisses it.
        progressDialog.show();
        Map<String, String> params = new HashMap<>();
        params.put(ApiConstants.keyApiToken, session.getApiToken());
        // The lookup is keyed by the sender mobile stored in the session.
        params.put("mobile", session.getSenderMobile());
        params.put(ApiConstants.keyFormat, ApiConstants.keyJson);
        RemitterLookupRequest.getInstance(this).send(this, ApiConstants.ipayRemitterDetailsUrl, params);
    }

    @Override
    public void onResult(String status, String message) {
        try {
            if (progressDialog.isShowing()) progressDialog.dismiss();
            // For example, name "Name" and limit 25000 give the title "Name ( " followed by
            // rupeePrefix, then "25000 )".
            toolbar.setTitle(session.getName() + " ( " + ApiConstants.rupeePrefix + session.getMonthlyLimit() + " )");
            // Only a KYC status of exactly "1" hides the link; any other value shows it.
            findViewById(R.id.kyc).setVisibility(session.getKycStatus().equals("1") ? View.GONE : View.VISIBLE);
            if (!shown) {
                shown = true;
                PagesAdapter adapter = new PagesAdapter(getSupportFragmentManager());
                adapter.addFragment(new IPayBeneficiaryListFragment(), "Beneficiaries");
                adapter.addFragment(new CreateBeneficiaryFragment(), "Add Beneficiary");
                adapter.addFragment(new IPayHistoryFragment(), "History");
                ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
                viewPager.setAdapter(adapter);
                ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
            }
            // The header and tabs are updated even when the lookup fails, so the error dialog
            // appears over a usable screen built from the session's current values.
            if (!status.equals("TXN"))
                new MessageDialog(this, 3).setTitleText(getString(R.string.oops)).setContentText(message).show();
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.log(e);
        }
    }
}
