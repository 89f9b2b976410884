/*
 * Collects a one-time code (OTC) that the user types and submits it to the add-beneficiary OTC
 * endpoint, together with the customer number, OTC reference and beneficiary IFSC read from the
 * launching intent; a second button asks the same service to resend the code. onCreate must run
 * before either button works, because it points context and listener at this activity, builds the
 * session and progress dialog, and reads the extras. Both requests show a progress dialog that the
 * user cannot cancel and name this activity as listener, so the reply reaches onResult. onResult
 * hides the progress and picks a dialog by result code, and only the "OTC" code closes the screen,
 * once the user confirms.
 */
package com.calrero.spdmr.sptransfer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.calrero.R;

import java.util.HashMap;
import java.util.Map;

import unnamed.ApiConstants;
import unnamed.BaseActivity;
import unnamed.Logger;
import unnamed.MessageDialog;
import unnamed.ServiceLocator;
import unnamed.TransactionStatusRequest;
import unnamed.ResponseListener;
import unnamed.UserSession;

public class SPOTCActivity extends BaseActivity
    implements View.OnClickListener, ResponseListener {

    /**
     * Set to this activity in onCreate; it is used to build dialogs, and onResult casts it to
     * Activity to finish the screen.
     */
    Context context = null;
    /**
     * Receives every request's reply through onResult; it is null until onCreate assigns this
     * activity.
     */
    ResponseListener listener = null;
    private static final String logTag = SPOTCActivity.class.getSimpleName();
    /**
     * Starts as "" but takes the intent's value in onCreate, which is null when that key is
     * absent.
     */
    String beneIfsc = "";
    /**
     * Stays null if the intent carries no extras, and is then sent as a null map value.
     */
    String otcRefCode;
    String customerId;

    private void requestFocusWithKeyboard(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Verification reuses the same customer number and OTC reference as the resend request, so
     * both must be read from the intent before either button is used.
     */
    private void sendOtcVerification(String otc) {
        try {
            // With no connection, only the network dialog is shown and nothing is sent.
            if (ServiceLocator.networkChecker.isConnected(getApplicationContext())) {
                progressDialog.setMessage("Otc verification...");
                showProgress();

                Map<String, String> params = new HashMap<>();
                params.put(ApiConstants.keyApiToken, session.getApiToken());
                // The session value is "d" followed by the current time in milliseconds; for
                // example, 12345 ms gives "d12345".
                params.put(ApiConstants.keySession, "d" + System.currentTimeMillis());
                params.put(ApiConstants.keyNumber, customerId);
                params.put(ApiConstants.keyOtc, otc);
                // The OTC reference and the beneficiary's IFSC come from the launching intent.
                params.put(ApiConstants.keyOtcRefCode, otcRefCode);
                params.put(ApiConstants.keyBeneIfsc, beneIfsc);
                params.put(ApiConstants.keyFormat, ApiConstants.keyJson);

                // The progress dialog stays up until onResult hides it when the reply arrives.
                TransactionStatusRequest.getInstance(getApplicationContext())
                        .send(listener, ApiConstants.dmrAddBeneficiaryOtcUrl, params);
            } else {
                new MessageDialog(context, 3)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn))
                        .show();
            }
        } catch (Exception e) {
            // Exceptions are logged and swallowed, so the click handler never sees a failure.
            Logger.log(logTag);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    private boolean validateOtc() {
        try {
            // Trimming makes input of only spaces count as empty; for example, "  " trims to
            // length 0 and shows the error.
            if (otcInput.getText().toString().trim().length() < 1) {
                otcInputLayout.setError(getString(R.string.hint_otc));
                requestFocusWithKeyboard(otcInput);
                return false;
            } else {
                // Clears an error left by an earlier failed attempt once the field has text.
                otcInputLayout.setErrorEnabled(false);
            }

            return true;
        } catch (Exception e) {
            Logger.log(logTag);
            Logger.logException(e);
            e.printStackTrace();
        }

        // Reached only after an exception, so no request is sent in that case.
        return false;
    }

    /**
     * Builds the same request as verification but leaves out the OTC and IFSC and posts to the
     * resend URL, so it needs no validation.
     */
    private void resendOtc() {
        try {
            if (ServiceLocator.networkChecker.isConnected(getApplicationContext())) {
                progressDialog.setMessage("Please wait....");
                showProgress();

                Map<String, String> params = new HashMap<>();
                params.put(ApiConstants.keyApiToken, session.getApiToken());
                params.put(ApiConstants.keySession, "d" + System.currentTimeMillis());
                params.put(ApiConstants.keyNumber, customerId);
                params.put(ApiConstants.keyOtcRefCode, otcRefCode);
                params.put(ApiConstants.keyFormat, ApiConstants.keyJson);

                TransactionStatusRequest.getInstance(getApplicationContext())
                        .send(listener, ApiConstants.dmrAddBeneficiaryOtcResendUrl, params);
            } else {
                new MessageDialog(context, 3)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn))
                        .show();
            }
        } catch (Exception e) {
            Logger.log(logTag);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    private void showProgress() {
        // The guard keeps a second request from showing the dialog again while the first is still
        // pending.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onResult(String code, String message) {
        // A null code throws inside this try and is only logged, so no dialog appears.
        try {
            hideProgress();

            MessageDialog messageDialog = null;
            // Codes are matched exactly and case-sensitively.
            if (code.equals("OTC")) {
                messageDialog = new MessageDialog(context, 2)
                        .setTitleText(context.getResources().getString(R.string.good))
                        .setContentText(message)
                        .setConfirmText(context.getResources().getString(R.string.ok))
                        .setConfirmClickListener(new MessageDialog.DialogAction() {
                            @Override
                            public void onClick(MessageDialog messageDialog) {
                                // context is this activity, so the cast holds, and the screen
                                // closes only after the user taps confirm.
                                messageDialog.dismiss();
                                ((Activity) SPOTCActivity.this.context).finish();
                            }
                        });
            } else if (code.equals("RESEND")) {
                // The screen stays open so the user can type the newly sent code.
                messageDialog = new MessageDialog(context, 2)
                        .setTitleText(getString(R.string.success))
                        .setContentText(message);

            } else if (code.equals("FAILED")) {
                messageDialog = new MessageDialog(context, 1)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(message);

            } else if (code.equals("ERROR")) {
                messageDialog = new MessageDialog(context, 3)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(message);
            } else {
                // Any code not matched above gets the same dialog as "ERROR".
                messageDialog = new MessageDialog(context, 3)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(message);
            }

            messageDialog.show();
        } catch (Exception e) {
            Logger.log(logTag);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * These views and helpers are assigned in onCreate and are null before it runs.
     */
    private Toolbar toolbar;
    private UserSession session;
    private ProgressDialog progressDialog;
    private EditText otcInput;
    private TextInputLayout otcInputLayout;
    private CoordinatorLayout coordinatorLayout;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                // The code is sent only when it is non-blank, and it is trimmed the same way
                // validation checked it.
                case R.id.btn_otc:
                    if (validateOtc()) {
                        sendOtcVerification(otcInput.getText().toString().trim());
                    }
                    break;

                case R.id.re_otc:
                    // Resend skips validation because it does not use the input field.
                    resendOtc();
                    break;
            }
        } catch (Exception e) {
            Logger.log(logTag);
            Logger.logException(e);
            e.printStackTrace();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard hidden on open; requestFocusWithKeyboard switches it to visible when
        // validation fails.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        setContentView(R.layout.activity_otc);

        context = this;
        listener = this;

        session = new UserSession(getApplicationContext());
        progressDialog = new ProgressDialog(this);
        // The dialog cannot be cancelled, so it stays until a reply hides it.
        progressDialog.setCancelable(false);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.otc));
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        otcInputLayout = (TextInputLayout) findViewById(R.id.input_layout_otc);
        otcInput = (EditText) findViewById(R.id.input_otc);

        try {
            Bundle bundle = getIntent().getExtras();

            if (bundle != null) {
                // A missing key yields null, and a non-String value throws ClassCastException,
                // which is caught below, so the fields assigned after it keep their earlier
                // values.
                otcRefCode = (String) bundle.get(ApiConstants.transferOtc);
                customerId = (String) bundle.get(ApiConstants.custTypeCode);
                beneIfsc = (String) bundle.get(ApiConstants.ifscLabel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Listeners are registered last, after the extras are read, so a click cannot send a
        // request before customerId and otcRefCode are set.
        findViewById(R.id.btn_otc).setOnClickListener(this);
        findViewById(R.id.re_otc).setOnClickListener(this);
    }
}
