/*
 * Runs three requests one after another, each started from onResult, with step recording which
 * reply is arriving. The customer-details reply only triggers the recipients request. The
 * recipients reply closes the progress dialog, builds the three tabs and asks for the bank list.
 * The progress dialog shown in onCreate therefore spans the first two requests.
 */
package com.calrero.ekodmr.eko;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.calrero.R;

import java.util.HashMap;
import java.util.Map;

import unnamed.AllTransactionsFragment;
import unnamed.ApiConstants;
import unnamed.BankListLoader;
import unnamed.BaseActivity;
import unnamed.BeneficiaryAddFragment;
import unnamed.BeneficiaryListFragment;
import unnamed.LimitBalanceHandler;
import unnamed.Logger;
import unnamed.MessageDialog;
import unnamed.PagesAdapter;
import unnamed.RecipientListHandler;
import unnamed.ResponseListener;
import unnamed.UserSession;

/**
 * The Eko customer's screen: refreshes the customer's limits and recipients, then shows the tabs
 * Recipients, Add Recipient and Transactions, and loads the banks of the add-recipient picker.
 */
public class AddBeneMain extends BaseActivity implements ResponseListener {

    private static final String TAG = AddBeneMain.class.getSimpleName();
    private UserSession session;
    private ProgressDialog progressDialog;
    /** 0: customer details asked, 1: recipients asked, 2: pages shown. */
    private int step;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dmr_tabs);
        session = new UserSession(getApplicationContext());
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(session.getCustomerId());
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(ApiConstants.msgPleaseWait);
        progressDialog.show();
        // The first reply's status is not checked; step 0 moves on whatever that status is.
        LimitBalanceHandler.getInstance(this).sendRequest(this, ApiConstants.ekoGetCustomersUrl, customerParams());
    }

    /**
     * Shared by the customer and recipient requests, which both need the session's customer id.
     */
    private Map<String, String> customerParams() {
        Map<String, String> params = new HashMap<>();
        params.put(ApiConstants.keyApiToken, session.getApiToken());
        params.put(ApiConstants.keyCustId, session.getCustomerId());
        params.put(ApiConstants.keyFormat, ApiConstants.keyJson);
        return params;
    }

    @Override
    public void onResult(String status, String message) {
        try {
            // Step is set before the next request is sent, so the reply to that request reaches
            // the next branch.
            if (step == 0) {
                step = 1;
                RecipientListHandler.getInstance(this).sendRequest(this, ApiConstants.ekoGetAllRecipientsUrl, customerParams());
            } else if (step == 1) {
                step = 2;
                if (progressDialog.isShowing()) progressDialog.dismiss();
                PagesAdapter adapter = new PagesAdapter(getSupportFragmentManager());
                adapter.addFragment(new BeneficiaryListFragment(), "Recipients");
                adapter.addFragment(new BeneficiaryAddFragment(), "Add Recipient");
                adapter.addFragment(new AllTransactionsFragment(), "Transactions");
                ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
                viewPager.setAdapter(adapter);
                ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
                // The tabs are built even when the recipients request fails; a status other than
                // "0" only adds the error dialog on top.
                if (!status.equals("0"))
                    new MessageDialog(this, 3).setTitleText(getString(R.string.oops)).setContentText(message).show();
                Map<String, String> params = new HashMap<>();
                params.put(ApiConstants.keyApiToken, session.getApiToken());
                params.put(ApiConstants.keyFormat, ApiConstants.keyJson);
                // At step 2 the bank reply matches no branch, so onResult does nothing more with
                // it.
                BankListLoader.getInstance(this).sendRequest(this, ApiConstants.ipayBanksUrl, params);
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.log(e);
        }
    }
}
