/*
 * Credits or debits a downline user's wallet. onCreate pre-fills the user from the launching
 * intent when present, hides Debit unless the session allows it, and loads the payment modes. Both
 * buttons share onClick, which picks the endpoint from the clicked view's id. ready() shows the
 * progress dialog that onResult dismisses, and params() supplies the token and format each request
 * starts from.
 */
package com.calrero.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.calrero.R;

import java.util.HashMap;
import java.util.Map;

import unnamed.ApiConstants;
import unnamed.ApiRequestSender;
import unnamed.AppCache;
import unnamed.BaseActivity;
import unnamed.Logger;
import unnamed.MessageDialog;
import unnamed.Option;
import unnamed.OptionsRequest;
import unnamed.ResponseListener;
import unnamed.ServiceLocator;
import unnamed.UserSession;

/**
 * Credits a downline user's wallet (/addbalance) or, when the session allows it, debits it
 * (/reversebalance): user, amount, payment mode (/paymentmodes), wallet and payment info.
 * Opened from the dealer panel or, with the user's "username", from a user row.
 */
public class CreditandDebitActivity extends BaseActivity implements View.OnClickListener, ResponseListener {
    public static final String TAG = CreditandDebitActivity.class.getSimpleName();
    private UserSession session;
    private ProgressDialog progressDialog;
    private EditText userField, amountField, infoField;
    private Spinner modeSpinner, walletSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_debit);
        session = new UserSession(getApplicationContext());
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.credit_debit));
        setSupportActionBar(toolbar);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        userField = (EditText) findViewById(R.id.user_name);
        amountField = (EditText) findViewById(R.id.amount);
        infoField = (EditText) findViewById(R.id.payment_info);
        modeSpinner = (Spinner) findViewById(R.id.payment_mode);
        walletSpinner = (Spinner) findViewById(R.id.wallet);
        // Coming from a user row, the extra fills in the user, so only the amount and details
        // remain to enter.
        if (getIntent().getStringExtra(ApiConstants.keyUsername) != null) {
            userField.setText(getIntent().getStringExtra(ApiConstants.keyUsername));
        }
        findViewById(R.id.credit).setOnClickListener(this);
        findViewById(R.id.debit).setOnClickListener(this);
        // Any value other than the exact string "true" hides Debit, and reversebalance then cannot
        // be reached from this screen.
        if (!session.getDebitVisibility().equals("true")) {
            findViewById(R.id.debit).setVisibility(View.GONE);
        }
        // Offline, no modes are loaded; a later submit then sends an empty payment mode id.
        if (ready()) OptionsRequest.getInstance(this).sendRequest(this, ApiConstants.paymentModesUrl, params());
    }

    /** Shows the progress when online, otherwise says so; a request then follows with params(). */
    private boolean ready() {
        if (ServiceLocator.networkChecker.isConnected(this)) {
            progressDialog.setMessage(ApiConstants.msgPleaseWait);
            progressDialog.show();
            return true;
        }
        new MessageDialog(this, 3).setTitle(getString(R.string.oops)).setMessage(getString(R.string.network_conn)).show();
        return false;
    }

    private Map<String, String> params() {
        Map<String, String> params = new HashMap<String, String>();
        params.put(ApiConstants.keyApiToken, session.getToken());
        params.put(ApiConstants.keyFormat, ApiConstants.keyJson);
        return params;
    }

    @Override
    public void onClick(View view) {
        // Only non-empty user and amount are checked; the amount's format and sign are left to the
        // server.
        if (userField.getText().toString().trim().length() < 1) {
            new MessageDialog(this, 3).setTitle(getString(R.string.oops)).setMessage(getString(R.string.err_msg_usernamep)).show();
        } else if (amountField.getText().toString().trim().length() < 1) {
            new MessageDialog(this, 3).setTitle(getString(R.string.oops)).setMessage(getString(R.string.err_msg_amount)).show();
        } else {
            Map<String, String> params = params();
            params.put(ApiConstants.keyUid, userField.getText().toString().trim());
            params.put(ApiConstants.keyAmountShort, amountField.getText().toString().trim());
            // With no modes loaded the spinner has no selection, and an empty id is sent instead
            // of failing.
            params.put(ApiConstants.keyPaymentModeId, modeSpinner.getSelectedItem() == null ? "" : ((Option) modeSpinner.getSelectedItem()).getId());
            params.put(ApiConstants.keyPaymentInfo, infoField.getText().toString().trim());
            params.put(ApiConstants.keyTypeAlt, walletSpinner.getSelectedItem().toString());
            // The debit button's id selects reversebalance; the other clicked view, Credit,
            // selects addbalance.
            if (ready()) ApiRequestSender.getInstance(this).sendRequest(this, view.getId() == R.id.debit ? ApiConstants.reverseBalanceUrl : ApiConstants.addBalanceUrl, params);
        }
    }

    @Override
    public void onResult(String type, String message) {
        try {
            progressDialog.dismiss();
            // LIST answers the payment-mode request; CRDR is the reply type for a completed credit
            // or debit.
            if (type.equals("LIST")) {
                modeSpinner.setAdapter(new ArrayAdapter<Option>(this, android.R.layout.simple_list_item_1, AppCache.options));
            } else if (type.equals("CRDR")) {
                // The user field is left filled, so the same user can be credited or debited
                // again.
                amountField.setText("");
                infoField.setText("");
                new MessageDialog(this, 2).setTitle(getString(R.string.success)).setMessage(message).show();
            } else {
                new MessageDialog(this, 3).setTitle(getString(R.string.oops)).setMessage(message).show();
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.log(e);
            e.printStackTrace();
        }
    }
}
