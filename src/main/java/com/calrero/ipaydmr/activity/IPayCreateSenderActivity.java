/*
 * Screen for adding a sender: it shows mobile, name and pincode fields, validates them, and posts
 * the name and pincode with the session's API token and mobile to the remitter URL. The add button
 * runs the three validators in order and stops at the first failure. Text watchers re-run the
 * matching validator while the user types and hide the error when a field is emptied. The reply
 * comes back through onResult, which hides the progress dialog. It then shows either a success
 * dialog whose button closes the screen, or an error dialog.
 */
package com.calrero.ipaydmr.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.calrero.R;

import java.util.HashMap;
import java.util.Map;

import unnamed.ApiConstants;
import unnamed.IPayStatusRequest;
import unnamed.BaseActivity;
import unnamed.ServiceLocator;
import unnamed.Logger;
import unnamed.MessageDialog;
import unnamed.ResponseListener;
import unnamed.UserSession;

public class IPayCreateSenderActivity extends BaseActivity implements View.OnClickListener, ResponseListener {
    /**
     * Used as the log label when submitting fails.
     */
    public static final String TAG = IPayCreateSenderActivity.class.getSimpleName();
    Context context;
    Toolbar toolbar;
    /**
     * Set to this activity in onCreate and handed to the request, so replies come back to
     * onResult.
     */
    ResponseListener responseListener;

    private CoordinatorLayout coordinatorLayout;
    private EditText mobileInput, firstNameInput, pincodeInput;
    private TextView mobileError, firstNameError, pincodeError;

    private UserSession session;
    private String gender = "MALE";
    private ProgressDialog progressDialog;
    private int day = 1, month = 1, year = 1980;

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * The keyboard is forced visible only if focus actually moved; the window keeps that input
     * mode afterwards.
     */
    private void requestFocusWithKeyboard(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * The request is posted with the mobile number stored in the session, not the text in the
     * mobile field; the field is only validated. On failure the progress dialog may stay up,
     * because hiding it happens only in onResult.
     */
    private void submitSender(String name, String pincode) {
        try {
            // When there is no connection, no progress dialog is shown and no request is sent;
            // only the network error dialog appears.
            if (ServiceLocator.networkChecker.isConnected(context)) {
                progressDialog.setMessage(ApiConstants.msgPleaseWait);
                showProgress();
                Map<String, String> params = new HashMap<>();
                params.put(ApiConstants.keyApiToken, session.getApiToken());
                params.put("mobile", session.getSenderMobile());
                params.put("name", name);
                params.put("pincode", pincode);
                params.put(ApiConstants.keyFormat, ApiConstants.keyJson);
                IPayStatusRequest.getInstance(context).send(responseListener, ApiConstants.ipayRemitterUrl, params);
            } else {
                // Uses dialog kind 3, the same kind onResult uses for failures.
                MessageDialog dialog = new MessageDialog(context, 3).setTitleText(getString(R.string.oops)).setContentText(getString(R.string.network_conn));
                dialog.show();
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Checks only the trimmed length. Empty text shows one message, 1 to 9 characters show
     * another, and 10 or more pass; for example, "98765" fails the second check. Each failure
     * focuses the field. An exception counts as invalid.
     */
    private boolean validateMobile() {
        try {
            if (mobileInput.getText().toString().trim().length() < 1) {
                mobileError.setText(getString(R.string.err_msg_usernamep));
                mobileError.setVisibility(View.VISIBLE);
                requestFocusWithKeyboard(mobileInput);
                return false;
            } else if (mobileInput.getText().toString().trim().length() < 10) {
                mobileError.setText(getString(R.string.err_v_msg_usernamep));
                mobileError.setVisibility(View.VISIBLE);
                requestFocusWithKeyboard(mobileInput);
                return false;
            } else {
                mobileError.setVisibility(View.GONE);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logException(e);
        }
        return false;
    }

    /**
     * Any non-blank name passes; text made only of spaces counts as empty because of the trim.
     */
    private boolean validateFirstName() {
        try {
            if (firstNameInput.getText().toString().trim().length() < 1) {
                firstNameError.setText(getString(R.string.err_msg_remitter_name));
                firstNameError.setVisibility(View.VISIBLE);
                requestFocusWithKeyboard(firstNameInput);
                return false;
            } else {
                firstNameError.setVisibility(View.GONE);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logException(e);
        }
        return false;
    }

    /**
     * Only checks that the pincode is non-blank; there is no length or digit check.
     */
    private boolean validatePincode() {
        try {
            if (pincodeInput.getText().toString().trim().length() < 1) {
                pincodeError.setText(getString(R.string.err_msg_pincode));
                pincodeError.setVisibility(View.VISIBLE);
                requestFocusWithKeyboard(pincodeInput);
                return false;
            } else {
                pincodeError.setVisibility(View.GONE);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logException(e);
        }
        return false;
    }

    /**
     * The check keeps a second submit from calling show again on a dialog that is already visible.
     */
    private void showProgress() {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    /**
     * Guarded so that a reply arriving while the dialog is hidden does not dismiss it again.
     */
    private void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onResult(String type, String response) {
        try {
            hideProgress();
            MessageDialog dialog;
            // Only "TXN" counts as success. A null type throws inside the try and is only logged,
            // so no dialog appears.
            if (type.equals("TXN")) {
                // The name and pincode fields are cleared, but the mobile field keeps its session
                // value.
                firstNameInput.setText("");
                pincodeInput.setText("");
                dialog = new MessageDialog(context, 2).setTitleText(context.getResources().getString(R.string.success)).setContentText(response)
                        .setConfirmText(context.getResources().getString(R.string.ok)).setConfirmClickListener(new MessageDialog.DialogAction() {
                            @Override
                            public void onClick(MessageDialog messageDialog) {
                                messageDialog.dismissDialog();
                                ((Activity) context).finish();
                            }
                        });
            } else {
                // For any other type, the server's response text is shown as the error, and the
                // screen stays open for another try.
                dialog = new MessageDialog(context, 3).setTitleText(context.getResources().getString(R.string.oops)).setContentText(response);
            }
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logException(e);
        }
    }


    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {


                case R.id.btn_add:
                    try {
                        // The short-circuit means only the first failing field shows its error and
                        // takes focus; later fields are not checked until it passes.
                        if (!validateMobile() || !validateFirstName() || !validatePincode()) {
                            return;
                        }
                        submitSender(firstNameInput.getText().toString().trim(),
                                pincodeInput.getText().toString().trim()
                        );
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logException(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyboard starts hidden; requestFocusWithKeyboard switches to always-visible once a
        // validation fails.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_ipay_remitter);
        // Both fields must be set before any click or request, because submitSender and onResult
        // use them.
        context = this;
        responseListener = this;
        // Not cancelable, so the user cannot dismiss the dialog while a request is in flight;
        // onResult is the only place that hides it.
        progressDialog = new ProgressDialog(context);
        // Not cancelable, so only hideProgress in onResult removes it after a request starts.
        progressDialog.setCancelable(false);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        session = new UserSession(getApplicationContext());
        toolbar.setTitle(getResources().getString(R.string.add_remitter));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);
        mobileInput = (EditText) findViewById(R.id.input_username);
        mobileError = (TextView) findViewById(R.id.errorinputUserName);
        firstNameInput = (EditText) findViewById(R.id.input_first);
        firstNameError = (TextView) findViewById(R.id.errorinputFirst);
        pincodeInput = (EditText) findViewById(R.id.input_address);
        pincodeError = (TextView) findViewById(R.id.errorinputAddress);
        // The prefill comes before the watchers are attached, so it does not run validation or
        // show an error.
        mobileInput.setText(session.getSenderMobile());
        findViewById(R.id.btn_add).setOnClickListener(this);
        mobileInput.addTextChangedListener(new ErrorClearingWatcher(mobileInput));
        firstNameInput.addTextChangedListener(new ErrorClearingWatcher(firstNameInput));
        pincodeInput.addTextChangedListener(new ErrorClearingWatcher(pincodeInput));

    }

    /**
     * One watcher per field. It chooses what to do by the id of the view it was built with, so it
     * only acts for the three ids handled below.
     */
    class ErrorClearingWatcher implements TextWatcher {

        private View view;

        private ErrorClearingWatcher(View view) {
            this.view = view;
        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                switch (view.getId()) {
                    case R.id.input_username:
                        // Non-empty text is validated on every keystroke. For example, typing
                        // "987" already shows the under-10 message and refocuses the field until
                        // ten characters are entered.
                        if (!mobileInput.getText().toString().trim().isEmpty()) {
                            validateMobile();
                        } else {
                            // An emptied field only hides its error; the empty-field message
                            // appears only when the add button is pressed.
                            mobileError.setVisibility(View.GONE);
                        }
                        break;
                    case R.id.input_first:
                        if (!firstNameInput.getText().toString().trim().isEmpty()) {
                            validateFirstName();
                        } else {
                            firstNameError.setVisibility(View.GONE);
                        }
                        break;

                    case R.id.input_address:
                        if (!pincodeInput.getText().toString().trim().isEmpty()) {
                            validatePincode();
                        } else {
                            pincodeError.setVisibility(View.GONE);
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.logException(e);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }


    }
}
