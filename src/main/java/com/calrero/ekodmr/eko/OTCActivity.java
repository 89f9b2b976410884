/*
 * Collects a one-time code from the user and either submits it for verification or asks for a new
 * one, both for the customer held in UserSession. onCreate wires the views, reads the customer
 * name from the intent extras and registers this activity as the click handler for both buttons.
 * onClick sends the verify button through validateInput before verifyOtc, while the resend button
 * calls resendOtc directly. Both requests share one non-cancelable ProgressDialog and hand
 * callback to a handler, and onResult later hides that dialog and picks a message by status
 * string. A status of "0" moves on to AddBeneMain and closes this screen.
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
import unnamed.OtpStatusHandler;
import unnamed.VerificationHandler;
import unnamed.ResponseListener;
import unnamed.ServiceLocator;
import unnamed.UserSession;

/**
 * Screen that verifies a one-time code for the customer in the session and can ask for it to be
 * sent again. Results come back through onResult, because this activity passes itself as the
 * ResponseListener.
 */
public class OTCActivity extends BaseActivity implements View.OnClickListener, ResponseListener {

    /**
     * Tag passed to Logger.log before each exception this class logs.
     */
    private static final String logTag = OTCActivity.class.getSimpleName();
    /**
     * One dialog for both requests, so a resend and a verify cannot each show their own spinner.
     */
    private ProgressDialog progressDialog;

    private Toolbar toolbar;
    private UserSession session;
    private CoordinatorLayout coordinatorLayout;

    private EditText otcInput;
    private TextInputLayout inputLayout;
    /**
     * Set to this activity in onCreate; the message dialogs and the Activity casts in onResult
     * depend on it being an Activity.
     */
    Context context;
    /**
     * Also this activity, handed to every handler so replies come back to onResult.
     */
    ResponseListener callback;
    /**
     * Read from the extras in onCreate and sent by resendOtc; stays null when the intent carries
     * no extras.
     */
    String customerName;

    /**
     * Switches the window to always-visible soft input only when focus is actually gained,
     * reversing the always-hidden mode set in onCreate.
     */
    private void focusViewAndShowKeyboard(View view) {

        if (view.requestFocus()) {

            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Sends the code with the session's token and customer id. The reply reaches onResult
     * through callback, and onResult is the only place that hides the progress dialog.
     */
    private void verifyOtc(String otc) {

        try {

            if (ServiceLocator.networkChecker.isConnected(getApplicationContext())) {

                progressDialog.setMessage("Otc verification...");
                showProgress();

                Map<String, String> params = new HashMap<String, String>();
                params.put(ApiConstants.keyApiToken, session.getApiToken());
                params.put(ApiConstants.keyCustId, session.getCustomerId());
                params.put(ApiConstants.keyOtp, otc);
                params.put(ApiConstants.keyFormat, ApiConstants.keyJson);

                VerificationHandler.getInstance(getApplicationContext()).sendRequest(callback, ApiConstants.ekoVerificationUrl, params);
            } else {

                // Offline, no request goes out and the progress dialog is never shown, so nothing
                // has to hide it.
                new MessageDialog(context, 3).setTitleText(getString(R.string.oops)).setContentText(getString(R.string.network_conn)).show();
            }
        } catch (Exception e) {

            Logger.log(logTag);
            Logger.logException(e);
        }
    }

    /**
     * Returns true only when the trimmed text is non-empty, e.g. "  " fails and " 1234 " passes; a
     * failure sets the error, focuses the field and opens the keyboard. Any exception is logged
     * and counts as invalid.
     */
    private boolean validateInput() {

        try {

            if (otcInput.getText().toString().trim().length() < 1) {

                inputLayout.setError(getString(R.string.hint_otc));
                focusViewAndShowKeyboard(otcInput);
                return false;
            } else {

                // Clears an error left by an earlier empty submit once valid input is present.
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
     * Asks for a new code by posting customerName under keyName to the customer-creation URL. A
     * different handler from verification is used, but the same callback receives the result.
     */
    private void resendOtc() {

        try {

            if (ServiceLocator.networkChecker.isConnected(getApplicationContext())) {

                progressDialog.setMessage("Please wait....");
                showProgress();

                Map<String, String> params = new HashMap<String, String>();
                params.put(ApiConstants.keyApiToken, session.getApiToken());
                params.put(ApiConstants.keyCustId, session.getCustomerId());
                params.put(ApiConstants.keyName, customerName);
                params.put(ApiConstants.keyFormat, ApiConstants.keyJson);

                OtpStatusHandler.getInstance(context).sendRequest(callback, ApiConstants.ekoCreateCustomerUrl, params);
            } else {

                new MessageDialog(context, 3).setTitleText(getString(R.string.oops)).setContentText(getString(R.string.network_conn)).show();
            }
        } catch (Exception ex) {

            Logger.log(logTag);
            Logger.logException(ex);
        }
    }

    /**
     * The isShowing check means a second request started while one is pending does not show the
     * dialog again.
     */
    private void showProgress() {

        if (!progressDialog.isShowing()) {

            progressDialog.show();
        }
    }

    /**
     * Guarded so onResult can call it even when no dialog is up.
     */
    private void hideProgress() {

        if (progressDialog.isShowing()) {

            progressDialog.dismiss();
        }
    }

    /**
     * Hides the progress dialog first, then compares status with equals, so a null status throws
     * into the catch and is only logged, with no message shown. "0" builds a dialog whose confirm
     * button leaves for AddBeneMain; "OTP" uses the same dialog kind and success title but has no
     * confirm action; "ERROR" and every other value get the oops title with the server's message.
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
                                // The casts hold because context is this activity; finish runs
                                // after the next screen is started, so back from AddBeneMain does
                                // not return here.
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
     * Only the two ids registered in onCreate are handled; any other view id falls through the
     * switch and does nothing.
     */
    @Override
    public void onClick(View view) {
        try {

            switch (view.getId()) {

                case R.id.btn_otc: {

                    if ((validateInput())) {

                        // The trimmed text is sent, the same value validateInput just checked.
                        verifyOtc(otcInput.getText().toString().trim());
                    }
                    break;
                }

                case R.id.re_otc: {

                    resendOtc();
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
        // Keeps the keyboard closed on entry; focusViewAndShowKeyboard lifts this when validation
        // fails.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_otc);
        // Both fields must be set before any click, since both request paths and onResult use
        // them.
        context = this;
        callback = this;
        session = new UserSession(getApplicationContext());
        progressDialog = new ProgressDialog(this);
        // This cannot be cancelled. It goes away only through hideProgress in onResult, so any
        // request path that never reaches onResult leaves it on screen.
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

        inputLayout = (TextInputLayout) findViewById(R.id.input_layout_otc);
        otcInput = (EditText) findViewById(R.id.input_otc);
        try {

            Bundle extra = getIntent().getExtras();

            if (extra != null) {
                // The cast throws if the extra is not a String. The catch then leaves customerName
                // null and setup carries on.
                customerName = (String) extra.get(ApiConstants.emptyText);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Listeners are attached after customerName is read, so a click always sees the value from
        // the intent.
        findViewById(R.id.btn_otc).setOnClickListener(this);
        findViewById(R.id.re_otc).setOnClickListener(this);
    }
}
