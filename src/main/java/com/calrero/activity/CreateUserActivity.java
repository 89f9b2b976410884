/*
 * Creates a downline user in two requests: onCreate loads the package choices, and the Create
 * button posts the form once it passes validation. Both requests go through ready(), which shows
 * the progress dialog that onResult dismisses, and both start from the map params() builds. The
 * role spinner offers only the roles whose session flag is the string "true", so a session with
 * none of them set can never submit.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ApiConstants;
import unnamed.AppCache;
import unnamed.BalanceStatusRequest;
import unnamed.BaseActivity;
import unnamed.Logger;
import unnamed.MessageDialog;
import unnamed.Option;
import unnamed.OptionsRequest;
import unnamed.ResponseListener;
import unnamed.ServiceLocator;
import unnamed.UserSession;

/**
 * Creates a downline user (/createuser): name, mobile number (the new user's id), email, one of
 * the roles the session may create and a package (/packages).
 */
public class CreateUserActivity extends BaseActivity implements View.OnClickListener, ResponseListener {
    /**
     * Tag written to the log when onResult throws.
     */
    public static final String TAG = CreateUserActivity.class.getSimpleName();
    private UserSession session;
    private ProgressDialog progressDialog;
    private EditText nameField, mobileField, emailField;
    private Spinner roleSpinner, packageSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_user);
        session = new UserSession(getApplicationContext());
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.create_user));
        setSupportActionBar(toolbar);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        nameField = (EditText) findViewById(R.id.name);
        mobileField = (EditText) findViewById(R.id.mobile);
        emailField = (EditText) findViewById(R.id.email);
        roleSpinner = (Spinner) findViewById(R.id.role);
        packageSpinner = (Spinner) findViewById(R.id.package_id);
        List<String> roles = new ArrayList<String>();
        // Flags are compared as strings: exactly "true" adds the role, and any other value, "TRUE"
        // included, leaves it out.
        if (session.isRetailerListVisible().equals("true")) roles.add(ApiConstants.roleVendor);
        if (session.isDistributorListVisible().equals("true")) roles.add(ApiConstants.roleDealer);
        if (session.isMasterDistributorListVisible().equals("true")) roles.add(ApiConstants.roleMasterDealer);
        roleSpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, roles));
        findViewById(R.id.create).setOnClickListener(this);
        // Offline, no package list is asked for and the package spinner stays empty, so every
        // submit fails with the generic error until the screen is opened again online.
        if (ready()) OptionsRequest.getInstance(this).sendRequest(this, ApiConstants.packagesUrl, params());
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
        String error = null;
        // Checks run in order and only the first failure is shown: a trimmed name of at least 3
        // characters, then a mobile of exactly ten digits ("9876543210" passes, "+919876543210"
        // fails), then a selected role and package. Email is not checked and may be empty.
        if (nameField.getText().toString().trim().length() < 3) error = getString(R.string.err_short_name);
        else if (!mobileField.getText().toString().trim().matches("[0-9]{10}")) error = getString(R.string.err_v_msg_mobilep);
        else if (roleSpinner.getSelectedItem() == null || packageSpinner.getSelectedItem() == null) error = getString(R.string.something);
        if (error != null) {
            new MessageDialog(this, 3).setTitle(getString(R.string.oops)).setMessage(error).show();
            return;
        }
        // A fresh map on each submit, so nothing from an earlier submit is carried over.
        Map<String, String> params = params();
        params.put(ApiConstants.keyName, nameField.getText().toString().trim());
        params.put(ApiConstants.keyMobile, mobileField.getText().toString().trim());
        params.put(ApiConstants.keyEmail, emailField.getText().toString().trim());
        params.put(ApiConstants.keyRole, roleSpinner.getSelectedItem().toString());
        // The package spinner holds the Option objects from AppCache.options, so the option's id
        // is sent rather than its shown text.
        params.put(ApiConstants.keyPackageId, ((Option) packageSpinner.getSelectedItem()).getId());
        if (ready()) BalanceStatusRequest.getInstance(this).sendRequest(this, ApiConstants.createUserUrl, params);
    }

    @Override
    public void onResult(String type, String message) {
        try {
            progressDialog.dismiss();
            // LIST answers the package request; the spinner is rebuilt from AppCache.options as it
            // stands when the reply arrives.
            if (type.equals("LIST")) {
                packageSpinner.setAdapter(new ArrayAdapter<Option>(this, android.R.layout.simple_list_item_1, AppCache.options));
            } else if (type.equals("SUCCESS")) {
                // Role and package are kept after a success, so the next user can be entered with
                // the same choices.
                nameField.setText("");
                mobileField.setText("");
                emailField.setText("");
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
