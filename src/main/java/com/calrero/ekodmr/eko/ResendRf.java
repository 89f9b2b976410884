/*
 * Handles the code step of a refund: the user types a code for the transaction passed in the
 * intent, and the screen either submits it to the refund URL or asks for it to be sent again.
 * onCreate reads the transaction reference from the extras and registers this activity for both
 * buttons. onClick validates input before verifyOtp, while resendOtp needs no input. Both requests
 * carry the session's API token and transactionRef, share one non-cancelable progress dialog and
 * report through callback to onResult, which hides the dialog and shows a message chosen by
 * status. Status "0" continues to AddBeneMain and finishes this screen.
 */
package com.calrero.ekodmr.eko;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.calrero.R;

import java.util.HashMap;
import java.util.Map;

import unnamed.ApiConstants;
import unnamed.BaseActivity;
import unnamed.Logger;
import unnamed.MessageDialog;
import unnamed.RefundHandler;
import unnamed.ResendRefundOtpHandler;
import unnamed.ResponseListener;
import unnamed.ServiceLocator;
import unnamed.UserSession;

/**
 * Acts as its own click listener and its own ResponseListener, so both the button clicks and the
 * handler replies land in this class.
 */
public class ResendRf extends BaseActivity implements View.OnClickListener, ResponseListener {

    /**
     * Tag passed to Logger.log before each exception this class logs.
     */
    private static final String logTag = ResendRf.class.getSimpleName();
    private ProgressDialog progressDialog;

    private Toolbar toolbar;
    private UserSession session;
    private CoordinatorLayout coordinatorLayout;

    private EditText otpInput;
    private TextInputLayout inputLayout;
    /**
     * Set to this activity in onCreate; onResult casts it to Activity to finish the screen.
     */
    Context context;
    /**
     * Also this activity, handed to both handlers so their replies reach onResult.
     */
    ResponseListener callback;
    /**
     * transactionRef defaults to "0" and is sent under keyTid in both requests. Intent extras
     * replace it in onCreate, and a missing key can set it to null. operatorTxn is read but never
     * sent.
     */
    private String transactionRef="0",operatorTxn="";

    /**
     * Sets always-visible soft input only when focus is actually gained, undoing the always-hidden
     * mode chosen in onCreate.
     */
    private void focusViewAndShowKeyboard(View view) {

        if (view.requestFocus()) {

            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Submits the code with the transaction reference and keyState fixed at "1". The reply comes
     * back to onResult through callback.
     */
    private void verifyOtp(String otp) {

        try {

            if (ServiceLocator.networkChecker.isConnected(getApplicationContext())) {

                // The progress dialog is shown before the request is built. It is dismissed only
                // in onResult, so a throw while sending leaves the non-cancelable dialog on
                // screen.
                progressDialog.setMessage("Please wait....");
                showProgress();

                Map<String, String> params = new HashMap<String, String>();
                params.put(ApiConstants.keyApiToken, session.getApiToken());
                // Unlike resendOtp, this request also carries keyOtp and keyState; both share the
                // token, tid and format keys.
                params.put(ApiConstants.keyTid, transactionRef);
                params.put(ApiConstants.keyOtp, otp);
                params.put(ApiConstants.keyState,"1");
                params.put(ApiConstants.keyFormat, ApiConstants.keyJson);

                RefundHandler.getInstance(getApplicationContext()).sendRequest(callback, ApiConstants.ekoRefundUrl, params);
            } else {

                // Offline, nothing is sent and no progress dialog appears, so there is nothing
                // left for onResult to hide.
                new MessageDialog(context, 3).setTitleText(getString(R.string.oops)).setContentText(getString(R.string.network_conn)).show();
            }
        } catch (Exception e) {

            Logger.log(logTag);
            Logger.logException(e);
        }
    }

    /**
     * True only for non-empty trimmed text, e.g. " 4821 " passes and "   " fails; a failure shows
     * the hint as an error, focuses the field and opens the keyboard. An exception is logged and
     * treated as invalid.
     */
    private boolean validateInput() {

        try {

            if (otpInput.getText().toString().trim().length() < 1) {

                inputLayout.setError(getString(R.string.hint_otp));
                focusViewAndShowKeyboard(otpInput);
                return false;
            } else {

                // Removes an error left from an earlier empty submit.
                inputLayout.setErrorEnabled(false);
            }
            return true;
        } catch (Exception e) {
            Logger.log(logTag);
            Logger.logException(e);
        }
        return false;
    }

    /**
     * Asks for a new code for transactionRef using only token, tid and format; it skips
     * validateInput, so it runs with an empty field. Its reply goes to onResult exactly like a
     * verification reply.
     */
    private void resendOtp() {

        try {

            if (ServiceLocator.networkChecker.isConnected(getApplicationContext())) {

                progressDialog.setMessage("Please wait....");
                showProgress();

                Map<String, String> params = new HashMap<String, String>();
                params.put(ApiConstants.keyApiToken, session.getApiToken());
                params.put(ApiConstants.keyTid, transactionRef);
                params.put(ApiConstants.keyFormat, ApiConstants.keyJson);

                // Passes context to getInstance where verifyOtp passes the application context.
                ResendRefundOtpHandler.getInstance(context).sendRequest(callback, ApiConstants.ekoResendRefundOtpUrl, params);
            } else {

                new MessageDialog(context, 3).setTitleText(getString(R.string.oops)).setContentText(getString(R.string.network_conn)).show();
            }
        } catch (Exception ex) {

            Logger.log(logTag);
            Logger.logException(ex);
        }
    }

    /**
     * The isShowing check means a second request while one is pending does not show the dialog
     * twice.
     */
    private void showProgress() {

        if (!progressDialog.isShowing()) {

            progressDialog.show();
        }
    }

    /**
     * Guarded so onResult can call it even when no dialog is showing.
     */
    private void hideProgress() {

        if (progressDialog.isShowing()) {

            progressDialog.dismiss();
        }
    }

    /**
     * Dismisses the progress dialog before anything else, then matches status with equals, so a
     * null status throws into the catch and shows no message. "0" gets a dialog whose confirm
     * button opens AddBeneMain; "OTP" gets the same dialog kind and success title without that
     * action; "ERROR" and any other value show the oops title with the server text.
     */
    @Override
    public void onResult(String status, String message) {

        try {

            hideProgress();

            MessageDialog messageDialog;

            if (status.equals("0")) {

                messageDialog =new  MessageDialog(context, 2)
                        .setTitleText(context.getResources().getString(R.string.success)).setContentText(message)
                        .setConfirmText(context.getResources().getString(R.string.ok))
                        .setConfirmClickListener(new MessageDialog.DialogAction() {
                            @Override
                            public void onClick(final MessageDialog dialog) {
                                dialog.dismiss();
                                // The Activity casts hold because context is this activity;
                                // finishing after starting the next screen keeps back navigation
                                // from coming back here.
                                startActivity(new Intent(context, AddBeneMain.class));
                                ((Activity) context).overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
                                ((Activity) context).finish();
                            }
                        });

            } else if (status.equals("OTP")) {
                messageDialog = new MessageDialog(context, 2).setTitleText(getString(R.string.success)).setContentText(message);

            } else if (status.equals("ERROR")) {

                messageDialog = new MessageDialog(context, 3).setTitleText(getString(R.string.oops)).setContentText(message);
            } else {

                messageDialog = new MessageDialog(context, 3).setTitleText(getString(R.string.oops)).setContentText(message);
            }
            messageDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.log(logTag);
            Logger.logException(ex);
        }
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    /**
     * Only btn_otc and re_otc, both wired in onCreate, are handled; other ids fall through the
     * switch unchanged.
     */
    @Override
    public void onClick(View view) {
        try {

            switch (view.getId()) {

                case R.id.btn_otc: {

                    if ((validateInput())) {

                        // The trimmed text is sent, matching what validateInput checked.
                        verifyOtp(otpInput.getText().toString().trim());
                    }
                    break;
                }

                case R.id.re_otc: {

                    resendOtp();
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.log(logTag);
            Logger.logException(ex);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Keeps the keyboard closed on entry until a failed validation opens it.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_reotp);
        // Set before any listener is attached, since both requests and onResult read them.
        context = this;
        callback = this;
        session = new UserSession(getApplicationContext());
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.ek_refund));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The same input ids as the OTC screen are looked up inside activity_reotp.
        inputLayout = (TextInputLayout) findViewById(R.id.input_layout_otc);
        otpInput = (EditText) findViewById(R.id.input_otc);
        try {

            Bundle extra = getIntent().getExtras();

            if (extra != null) {
                // The casts throw for a non-String extra, and the catch keeps whatever was already
                // assigned: a non-String keyTidShort leaves transactionRef at "0", while a
                // non-String keyTxn leaves operatorTxn at "" after transactionRef has already
                // changed.
                transactionRef = (String) extra.get(ApiConstants.keyTidShort);
                operatorTxn = (String) extra.get(ApiConstants.keyTxn);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Listeners go on after the extras are read, so the first click already uses the intent's
        // transaction reference.
        findViewById(R.id.btn_otc).setOnClickListener(this);
        findViewById(R.id.re_otc).setOnClickListener(this);
    }
}
