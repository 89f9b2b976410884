/*
 * Runs one OTP exchange for a beneficiary of the session's remitter. onCreate reads the
 * beneficiary id and the removal flag from the intent, and both buttons share onClick. The resend
 * button posts only the token, remitter id and beneficiary id through TransferRequest. The submit
 * button also adds the trimmed OTP and posts through IPayStatusRequest to the remove or register
 * validate URL, chosen by the flag. onResult maps the reply status: "TXN" shows a success dialog
 * whose OK returns to the tabs, "SEND" shows a plain success, and anything else shows the message
 * as an error.
 */
package com.calrero.ipaydmr.activity;

import android.app.ProgressDialog;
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
import unnamed.IPayStatusRequest;
import unnamed.BaseActivity;
import unnamed.Logger;
import unnamed.MessageDialog;
import unnamed.ResponseListener;
import unnamed.ServiceLocator;
import unnamed.TransferRequest;
import unnamed.UserSession;

/**
 * Confirms with the OTP either a new (or not yet active) iPay beneficiary, or, when the extra
 * "false" is "true", the removal of one (extra beneficiary_id); the OTP can be sent again.
 * Done or back, it returns to IPayTabsActivity.
 */
public class IPayOTPActivity extends BaseActivity implements View.OnClickListener, ResponseListener {

    private static final String TAG = IPayOTPActivity.class.getSimpleName();
    private UserSession session;
    private ProgressDialog progressDialog;
    private EditText otpInput;
    private TextInputLayout otpLayout;
    /**
     * Stays "" only when the intent has no extras; that empty id is then what gets posted.
     */
    private String beneficiaryId = "";
    /**
     * False unless the extra named "false" holds exactly "true"; it picks both the toolbar title
     * and the validate URL.
     */
    private boolean removal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otc);
        session = new UserSession(getApplicationContext());
        if (getIntent().getExtras() != null) {
            // This is read only when some extras exist, and a missing "beneficiary_id" extra still
            // gives null here, replacing the "" default.
            beneficiaryId = getIntent().getStringExtra("beneficiary_id");
            // Calling equals on the literal means a missing extra (null) does not throw and counts
            // as no removal.
            removal = "true".equals(getIntent().getStringExtra("false"));
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(removal ? "Remove Beneficiary" : "Activate Beneficiary");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        progressDialog = new ProgressDialog(this);
        // Not cancelable, so the wait dialog is cleared only by the dismiss in onResult.
        progressDialog.setCancelable(false);
        otpLayout = (TextInputLayout) findViewById(R.id.input_layout_otc);
        otpInput = (EditText) findViewById(R.id.input_otc);
        findViewById(R.id.btn_otc).setOnClickListener(this);
        findViewById(R.id.re_otc).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        try {
            // Only the submit button needs an OTP; a resend tap skips this check, so a new OTP can
            // be requested while the field is empty.
            if (v.getId() == R.id.btn_otc && otpInput.getText().toString().trim().length() < 1) {
                otpLayout.setError(getString(R.string.hint_otp));
                return;
            }
            // Both buttons reach this line, so any earlier empty-OTP error is cleared before the
            // connectivity check.
            otpLayout.setErrorEnabled(false);
            if (!ServiceLocator.networkChecker.isConnected(this)) {
                new MessageDialog(this, 3).setTitleText(getString(R.string.oops)).setContentText(getString(R.string.network_conn)).show();
                return;
            }
            // The dialog is shown only after the connectivity check passes, so an offline tap
            // never leaves it up with no request pending.
            progressDialog.setMessage(ApiConstants.msgPleaseWait);
            progressDialog.show();
            Map<String, String> params = new HashMap<>();
            params.put(ApiConstants.keyApiToken, session.getApiToken());
            params.put("remitter_id", session.getRemitterId());
            params.put("beneficiary_id", beneficiaryId);
            params.put(ApiConstants.keyFormat, ApiConstants.keyJson);
            // Resend carries no OTP key; only the submit path adds keyOtp below.
            if (v.getId() == R.id.re_otc) {
                TransferRequest.getInstance(this).send(this, ApiConstants.ipayBeneficiaryResendOtpUrl, params);
            } else {
                params.put(ApiConstants.keyOtp, otpInput.getText().toString().trim());
                // The removal flag is the only difference between the two validate requests; the
                // parameters are the same.
                IPayStatusRequest.getInstance(this).send(this, removal ? ApiConstants.ipayBeneficiaryRemoveValidateUrl
                        : ApiConstants.ipayBeneficiaryRegisterValidateUrl, params);
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.log(e);
        }
    }

    @Override
    public void onResult(String status, String message) {
        if (progressDialog.isShowing()) progressDialog.dismiss();
        // "TXN" ends the flow: the confirm action runs onBackPressed, which opens IPayTabsActivity
        // and finishes this screen.
        if (status.equals("TXN")) {
            new MessageDialog(this, 2).setTitleText(getString(R.string.success)).setContentText(message)
                    .setConfirmText(getString(R.string.ok)).setConfirmClickListener(new MessageDialog.DialogAction() {
                        @Override
                        public void onClick(MessageDialog dialog) {
                            dialog.dismiss();
                            onBackPressed();
                        }
                    }).show();
        } else if (status.equals("SEND")) {
            // A "SEND" status reports success but keeps this screen open so an OTP can be entered.
            new MessageDialog(this, 2).setTitleText(getString(R.string.success)).setContentText(message).show();
        } else {
            new MessageDialog(this, 3).setTitleText(getString(R.string.oops)).setContentText(message).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back always starts a new IPayTabsActivity and finishes this one, rather than returning
        // to whatever screen was below.
        startActivity(new Intent(this, IPayTabsActivity.class));
        finish();
    }
}
