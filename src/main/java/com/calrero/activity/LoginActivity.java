/*
 * Takes the user id and password, checks that both are non-empty, then sends the login through
 * AccountApi with the session's ip and registration id. The reply comes back to onResult, which
 * closes the progress dialog. It then either moves to the next screen, finishing this one so Back
 * does not return to the form, or shows the server's message.
 */
package com.calrero.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;

import com.calrero.R;

import java.util.HashMap;
import java.util.Map;

import unnamed.AccountApi;
import unnamed.ApiConstants;
import unnamed.BaseActivity;
import unnamed.Logger;
import unnamed.LookupHelper;
import unnamed.MessageDialog;
import unnamed.ResponseListener;
import unnamed.ServiceLocator;
import unnamed.UserSession;

/**
 * Login form: user id and password. The reply is routed as on the splash screen's auto-login:
 * SUCCESS to the dashboard (or to the PAN profile when the PAN checks ask for it), LOGINOTP to
 * OTP entry, anything else to a dialog with the server's message.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, ResponseListener {

    private static final String TAG = LoginActivity.class.getSimpleName();
    /**
     * Set to this in onCreate and used as the dialogs' context.
     */
    Context context;
    private ProgressDialog progressDialog;
    private UserSession session;
    /**
     * Source of the device id that is joined to the user id to form the session's ip.
     */
    private LookupHelper deviceInfo;
    private TextInputLayout uidLayout, pwdLayout;
    private EditText uidInput, pwdInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        context = this;
        session = new UserSession(getApplicationContext());
        deviceInfo = new LookupHelper(getApplicationContext());
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        uidLayout = (TextInputLayout) findViewById(R.id.input_layout_uid);
        pwdLayout = (TextInputLayout) findViewById(R.id.input_layout_pwd);
        uidInput = (EditText) findViewById(R.id.input_uid);
        pwdInput = (EditText) findViewById(R.id.input_pwd);
        findViewById(R.id.btn_login).setOnClickListener(this);
    }

    /**
     * When the trimmed text is empty, marks the layout with the given error and focuses the field;
     * otherwise clears any earlier error. Returns whether the field passed.
     */
    private boolean validate(EditText input, TextInputLayout layout, int message) {
        if (input.getText().toString().trim().length() < 1) {
            layout.setError(getString(message));
            input.requestFocus();
            return false;
        }
        layout.setErrorEnabled(false);
        return true;
    }

    @Override
    public void onClick(View view) {
        // The && stops at the first empty field, so the password error shows only once the user id
        // is filled.
        if (validate(uidInput, uidLayout, R.string.err_msg_uid) && validate(pwdInput, pwdLayout, R.string.err_msg_pwd)) {
            submitLogin();
        }
    }

    private void submitLogin() {
        try {
            // Offline, no progress is shown and nothing is sent; only the network dialog appears.
            if (ServiceLocator.networkChecker.isConnected(getApplicationContext())) {
                String uid = uidInput.getText().toString().trim();
                String pwd = pwdInput.getText().toString().trim();
                // The session's ip is set first, as the splash screen does, so that the next
                // start can log in again.
                session.setIp(uid + deviceInfo.readDeviceId(this));
                progressDialog.setMessage(ApiConstants.msgPleaseWait);
                progressDialog.show();
                Map<String, String> params = new HashMap<String, String>();
                params.put(ApiConstants.keyUid, uid);
                params.put(ApiConstants.keyPwd, pwd);
                // Reads back the value just stored: the user id followed by the device id.
                params.put(ApiConstants.keyIp, session.getIp());
                params.put(ApiConstants.keyRegId, session.getRegId());
                params.put(ApiConstants.keyFormat, ApiConstants.keyJson);
                AccountApi.getInstance(getApplicationContext()).sendLoginRequest(this, uid, pwd, true, ApiConstants.loginUrl, params);
            } else {
                new MessageDialog(context, 3).setTitleText(getString(R.string.oops)).setContentText(getString(R.string.network_conn)).show();
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
        }
    }

    @Override
    public void onResult(String type, String message) {
        try {
            if (progressDialog.isShowing()) progressDialog.dismiss();
            if (type.equals("SUCCESS")) {
                Intent intent = new Intent(this, CustomActivity.class);
                // The PAN profile opens only when PAN is both enabled and required and either the
                // number or the name is empty. For example, enabled "true", required "true", a
                // stored number and an empty name still lead to the profile, with the pancard
                // extra set to true.
                if (session.getPanEnabled().equals("true") && session.getPanRequired().equals("true")
                        && (session.getPanNumber().length() < 1 || session.getPanName().length() < 1)) {
                    intent = new Intent(this, ProfileActivity.class);
                    intent.putExtra(ApiConstants.keyPanCard, true);
                }
                startActivity(intent);
                finish();
            } else if (type.equals("LOGINOTP")) {
                startActivity(new Intent(this, OTPActivity.class));
                finish();
            } else {
                // FAILED gets dialog kind 1, and every other type gets kind 3.
                new MessageDialog(context, type.equals("FAILED") ? 1 : 3).setTitleText(getString(R.string.oops)).setContentText(message).show();
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
        }
    }
}
