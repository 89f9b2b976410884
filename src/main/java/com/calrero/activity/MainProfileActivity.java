/*
 * Shows the logged-in user's profile, filled in from UserSession, and lets the user edit first
 * name, last name, email and date of birth. onCreate copies the session values into the inputs and
 * wires the submit button. onClick runs the validators and, only when all pass, submitProfile
 * posts the trimmed fields together with the session's API token. Replies arrive in onResult: an
 * "UPDATE" status makes refreshProfile repeat the login request with the stored credentials. A
 * later "SUCCESS" reply copies the session values back into the inputs and notifies the shared
 * callback.
 */
package com.calrero.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.calrero.R;

import java.util.HashMap;
import java.util.Map;

import unnamed.AccountApi;
import unnamed.ActionListener;
import unnamed.ApiConstants;
import unnamed.BaseActivity;
import unnamed.LookupHelper;
import unnamed.Logger;
import unnamed.MessageDialog;
import unnamed.ProfileApi;
import unnamed.ResponseListener;
import unnamed.ServiceLocator;
import unnamed.UserSession;

public class MainProfileActivity extends BaseActivity implements View.OnClickListener, ResponseListener {

    private static final String TAG = MainProfileActivity.class.getSimpleName();
    /**
     * Taken from ApiConstants.distributorApi in onCreate; it may be null, and onResult checks for
     * that before calling it.
     */
    ActionListener callback;
    Context context;
    /**
     * The ResponseListener handed to the API singletons; onCreate sets it to this activity, so
     * every reply reaches onResult.
     */
    ResponseListener listener;
    private Toolbar toolbar;
    private ProgressDialog progressDialog;
    private UserSession session;

    /**
     * Used only by validateDob, to check the date text.
     */
    private LookupHelper validator;
    private CoordinatorLayout coordinatorLayout;

    private TextInputLayout usernameLayout;
    private TextInputLayout numberLayout;
    private TextInputLayout emailLayout;

    private TextInputLayout firstNameLayout;
    private TextInputLayout lastNameLayout;
    private TextInputLayout dobLayout;

    private EditText usernameInput;
    private EditText numberInput;
    private EditText emailInput;

    private EditText firstNameInput;
    private EditText lastNameInput;
    private EditText dobInput;

    /**
     * Moves focus to the field that failed and, only when focus was granted, forces the soft
     * keyboard visible, overriding the hidden mode set in onCreate.
     */
    private void requestFocusView(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    private static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Trims first so surrounding spaces don't break the pattern. On failure it sets the error,
     * focuses the field and returns false; on success setErrorEnabled(false) removes any message
     * left from an earlier attempt.
     */
    private boolean validateEmail() {
        String email = emailInput.getText().toString().trim();
        if (email.isEmpty() || !isValidEmail(email)) {
            emailLayout.setError(getString(R.string.err_v_msg_email));
            requestFocusView(emailInput);
            return false;
        } else {
            emailLayout.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Only non-blank text is required, so "  " trims to length 0 and fails.
     */
    private boolean validateFirstName() {
        if (firstNameInput.getText().toString().trim().length() < 1) {
            firstNameLayout.setError(getString(R.string.err_msg_firsttname));
            requestFocusView(firstNameInput);
            return false;
        } else {
            firstNameLayout.setErrorEnabled(false);
        }
        return true;
    }

    private boolean validateLastName() {
        if (lastNameInput.getText().toString().trim().length() < 1) {
            lastNameLayout.setError(getString(R.string.err_msg_lastname));
            requestFocusView(lastNameInput);
            return false;
        } else {
            lastNameLayout.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Checks in two stages. Blank text gets err_msg_date. Otherwise the trimmed text must be at
     * least 10 characters and pass validator.isValidDate, or it gets err_msg_datedob. Because of
     * the short-circuit, a 9-character text fails without isValidDate being called, while
     * "01-01-1990" (10 characters) goes on to it.
     */
    private boolean validateDob() {
        if (dobInput.getText().toString().trim().length() < 1) {
            dobLayout.setError(getString(R.string.err_msg_date));
            requestFocusView(dobInput);
            return false;
        } else {
            if (!(dobInput.getText().toString().trim().length() > 9 && validator.isValidDate(dobInput.getText().toString().trim()))) {
                dobLayout.setError(getString(R.string.err_msg_datedob));
                requestFocusView(dobInput);
                return false;
            }
            dobLayout.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Sends only when the network checker reports a connection; otherwise it shows a dialog and
     * nothing is sent. The non-cancelable progress dialog shown here is closed by onResult.
     * Exceptions are logged and swallowed.
     */
    private void submitProfile() {
        try {
            if (ServiceLocator.networkChecker.isConnected(getApplicationContext())) {
                progressDialog.setMessage(ApiConstants.msgPleaseWait);
                showProgress();

                Map<String, String> params = new HashMap<String, String>();
                params.put(ApiConstants.keyApiToken, session.getApiToken());
                params.put(ApiConstants.keyFirstName, firstNameInput.getText().toString().trim());
                params.put(ApiConstants.keyLastName, lastNameInput.getText().toString().trim());
                params.put(ApiConstants.keyEmail, emailInput.getText().toString().trim());
                params.put(ApiConstants.keyDob, dobInput.getText().toString().trim());
                params.put(ApiConstants.keyFormat, ApiConstants.keyJson);
                // The reply goes to listener, that is onResult, where an "UPDATE" status is
                // expected for a saved profile.
                ProfileApi.getInstance(getApplicationContext()).sendRequest(listener, ApiConstants.updateProfileUrl, params);
            } else {
                new MessageDialog(context, 3).setTitleText(getString(R.string.oops)).setContentText(getString(R.string.network_conn)).show();
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            if (ApiConstants.enabled) Log.e(TAG, e.toString());
        }
    }

    /**
     * Shows no progress dialog. It resends the login request with the stored username, password,
     * IP address and reg id. The username and password are passed both inside params and as
     * separate arguments.
     */
    private void refreshProfile() {
        try {
            if (ServiceLocator.networkChecker.isConnected(context)) {
                Map<String, String> params = new HashMap<String, String>();
                params.put(ApiConstants.keyUid, session.getUsername());
                params.put(ApiConstants.keyPwd, session.getPassword());
                params.put(ApiConstants.keyIp, session.getIpAddress());
                params.put(ApiConstants.keyRegId, session.getRegId());
                params.put(ApiConstants.keyFormat, ApiConstants.keyJson);
                AccountApi.getInstance(context).sendLoginRequest(listener, session.getUsername(), session.getPassword(), true, ApiConstants.loginUrl, params);
            } else {
                new MessageDialog(context, 3).setTitleText(getString(R.string.oops)).setContentText(getString(R.string.network_conn)).show();
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
        }
    }

    /**
     * The isShowing guard makes repeated calls harmless, so the dialog is never shown twice.
     */
    private void showProgress() {
        if (!progressDialog.isShowing()) progressDialog.show();
    }

    /**
     * Safe to call for every reply, even when no dialog is up.
     */
    private void hideProgress() {
        if (progressDialog.isShowing()) progressDialog.dismiss();
    }

    /**
     * hideProgress runs first, so the dialog closes whatever the status is. Unknown statuses are
     * handled like "ERROR". A null status throws inside the try and is only logged.
     */
    @Override
    public void onResult(String status, String message) {
        try {
            hideProgress();
            if (status.equals("UPDATE")) {
                // The refresh is sent before the success dialog appears; its own reply comes back
                // later as a second onResult call.
                refreshProfile();
                new MessageDialog(context, 2).setTitleText(getString(R.string.success)).setContentText(message).show();
            } else if (status.equals("SUCCESS")) {
                // Reloads the editable fields from the session, so they show what the session now
                // holds rather than what was typed.
                emailInput.setText(session.getEmail());
                firstNameInput.setText(session.getFirstName());
                lastNameInput.setText(session.getLastName());
                dobInput.setText(session.getDob());
                if (callback != null) callback.onAction(session, null, "1", "2");
            } else if (status.equals("FAILED")) {
                new MessageDialog(context, 1).setTitleText(getString(R.string.oops)).setContentText(message).show();
            } else if (status.equals("ERROR")) {
                new MessageDialog(context, 3).setTitleText(getString(R.string.oops)).setContentText(message).show();
            } else {
                new MessageDialog(context, 3).setTitleText(getString(R.string.oops)).setContentText(message).show();
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_reg:
                // The && short-circuit runs the checks in form order and stops at the first
                // failure, so focus lands on the topmost invalid field and later fields keep their
                // earlier error state.
                if (validateFirstName() && validateLastName() && validateEmail() && validateDob()) {
                    submitProfile();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyboard starts hidden; requestFocusView switches it to visible when a validation
        // fails.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_mainprofile);

        // context and listener must be set before any request or dialog, since submitProfile,
        // refreshProfile and onResult all use them.
        context = this;
        listener = this;
        callback = ApiConstants.distributorApi;

        session = new UserSession(getApplicationContext());
        validator = new LookupHelper(getApplicationContext());
        progressDialog = new ProgressDialog(this);
        // Not cancelable, so the user can't dismiss it while a request runs; only hideProgress
        // closes it.
        progressDialog.setCancelable(false);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorprofile);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.profile));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        usernameLayout = (TextInputLayout) findViewById(R.id.input_layout_username);
        numberLayout = (TextInputLayout) findViewById(R.id.input_layout_number);
        emailLayout = (TextInputLayout) findViewById(R.id.input_layout_email);

        firstNameLayout = (TextInputLayout) findViewById(R.id.input_layout_first);
        lastNameLayout = (TextInputLayout) findViewById(R.id.input_layout_last);
        dobLayout = (TextInputLayout) findViewById(R.id.input_layout_dbo);

        // The username and number fields are disabled and display only; submitProfile sends
        // neither.
        usernameInput = (EditText) findViewById(R.id.input_username);
        usernameInput.setEnabled(false);
        usernameInput.setCursorVisible(false);
        usernameInput.setText(session.getUsername());

        numberInput = (EditText) findViewById(R.id.input_number);
        numberInput.setCursorVisible(false);
        numberInput.setEnabled(false);
        numberInput.setText(session.getUsername());

        emailInput = (EditText) findViewById(R.id.input_email);
        emailInput.setText(session.getEmail());

        firstNameInput = (EditText) findViewById(R.id.input_first);
        firstNameInput.setText(session.getFirstName());

        lastNameInput = (EditText) findViewById(R.id.input_last);
        lastNameInput.setText(session.getLastName());

        dobInput = (EditText) findViewById(R.id.input_dbo);
        dobInput.setText(session.getDob());
        // onClick acts only on this button's id.
        findViewById(R.id.btn_reg).setOnClickListener(this);
    }

}
