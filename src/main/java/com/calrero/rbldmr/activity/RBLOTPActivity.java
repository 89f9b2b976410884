package com.calrero.rbldmr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import com.calrero.R;

import java.util.HashMap;
import java.util.Map;

import unnamed.ApiConstants;
import unnamed.BaseActivity;
import unnamed.Logger;
import unnamed.MessageDialog;
import unnamed.ResponseListener;
import unnamed.SenderRegistrationRequest;
import unnamed.ServiceLocator;
import unnamed.UserSession;

/**
 * Validates a new RBL beneficiary with the OTP sent for its registration (extras
 * "TransactionRefNo" and "BeneficiaryCode"), or asks for the OTP again. A validated beneficiary
 * returns to the RBL tabs, which the registering screen closed.
 */
public class RBLOTPActivity extends BaseActivity implements View.OnClickListener, ResponseListener {
    private static final String TAG = "RBLOTPActivity";
    private UserSession session;
    private EditText otpInput;
    private TextInputLayout otpLayout;
    /**
     * Both are read once in onCreate and sent unchanged with the validate and the resend request;
     * a missing extra leaves null.
     */
    private String transactionRefNo, beneficiaryCode;
    /**
     * Shared by onClick and onResult: it records the kind of the most recent tap, so a reply is
     * read as belonging to that latest tap.
     */
    private boolean validating;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otc);
        session = new UserSession(getApplicationContext());
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.otp));
        setSupportActionBar(toolbar);
        otpLayout = (TextInputLayout) findViewById(R.id.input_layout_otc);
        otpInput = (EditText) findViewById(R.id.input_otc);
        // The same string serves as title, hint and empty-field error.
        otpInput.setHint(getString(R.string.otp));
        transactionRefNo = getIntent().getStringExtra("TransactionRefNo");
        beneficiaryCode = getIntent().getStringExtra("BeneficiaryCode");
        findViewById(R.id.btn_otc).setOnClickListener(this);
        findViewById(R.id.re_otc).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        try {
            // Set before the empty and connectivity checks, so even a tap that sends nothing
            // changes how the next reply is read.
            validating = view.getId() == R.id.btn_otc;
            // A resend may go out with an empty field; only validation needs an OTP.
            if (validating && otpInput.getText().toString().trim().length() < 1) {
                otpLayout.setError(getString(R.string.otp));
                return;
            }
            // No progress dialog is used here, so both buttons stay active while a request is in
            // flight.
            if (!ServiceLocator.networkChecker.isConnected(this)) {
                new MessageDialog(this, 3).setTitle(getString(R.string.oops)).setMessage(getString(R.string.network_conn)).show();
                return;
            }
            Map<String, String> params = new HashMap<>();
            params.put(ApiConstants.keyApiToken, session.getApiToken());
            params.put("SessionID", session.getSessionId());
            params.put("RemitterCode", session.getRemitterCode());
            params.put("BeneficiaryCode", beneficiaryCode);
            params.put("TransactionRefNo", transactionRefNo);
            // The OTP key is present only for validation; the resend request carries the same keys
            // without it.
            if (validating)
                params.put("OTP", otpInput.getText().toString().trim());
            params.put(ApiConstants.keyFormat, ApiConstants.keyJson);
            // The flag chooses the URL: registration validation for submit, and OTP resend
            // otherwise.
            SenderRegistrationRequest.getInstance(this).send(this, validating
                    ? ApiConstants.dmrValidateBeneficiaryRegistrationUrl : ApiConstants.dmrResendBeneficiaryOtpUrl, params);
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.log(e);
        }
    }

    @Override
    public void onResult(String tag, String message) {
        // Any tag other than "SR0" is an error and is shown in a type-1 dialog, whichever request
        // it answers.
        if (!tag.equals("SR0")) {
            new MessageDialog(this, 1).setTitle(getString(R.string.oops)).setMessage(message).show();
        } else if (!validating) {
            // A successful resend only shows a message, so the user stays here to enter the new
            // OTP.
            new MessageDialog(this, 2).setTitle(getString(R.string.success)).setMessage(message).show();
        } else {
            // A successful validation leaves this screen through onBackPressed when the dialog's
            // positive action is tapped.
            new MessageDialog(this, 2).setTitle(getString(R.string.success)).setMessage(message)
                    .setPositiveAction(new MessageDialog.DialogAction() {
                        @Override
                        public void onClick(MessageDialog dialog) {
                            dialog.dismiss();
                            onBackPressed();
                        }
                    }).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Starts a new RBLTabsActivity and finishes this screen, both for the back key and for the
        // success dialog.
        startActivity(new Intent(this, RBLTabsActivity.class));
        finish();
    }
}
