/*
 * Collects a name for the customer number held in the session, posts it with the API token to the
 * create-customer URL, and handles the reply in onResult. onClick checks the name and the
 * connection before it shows a wait dialog the user cannot cancel, and onResult is the only place
 * that dismisses it. On status "00" the session's customer number is also stored as its customer
 * id, and the trimmed name goes to OTCActivity before this screen finishes. Any other status shows
 * the server's message.
 */
package com.calrero.ekodmr.eko;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calrero.R;

import java.util.HashMap;
import java.util.Map;

import unnamed.ApiConstants;
import unnamed.BaseActivity;
import unnamed.Logger;
import unnamed.MessageDialog;
import unnamed.ResponseCodeHandler;
import unnamed.ResponseListener;
import unnamed.ServiceLocator;
import unnamed.UserSession;

/**
 * Registers the Eko customer whose number was not found: posts the name, and once the server has
 * sent the customer's OTP ("00") opens OTCActivity for it.
 */
public class CreateCustomerActivity extends BaseActivity implements View.OnClickListener, ResponseListener {

    private static final String TAG = CreateCustomerActivity.class.getSimpleName();
    private UserSession session;
    private ProgressDialog progressDialog;
    private EditText nameInput;
    private TextView nameError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_createcustomer);
        session = new UserSession(getApplicationContext());
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The title shows the session's customer number, which is the value sent as the customer
        // id and copied into the session's customer id on success.
        toolbar.setTitle(session.getCustomerNumber());
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        progressDialog = new ProgressDialog(this);
        // Because the dialog cannot be cancelled, back and outside touches cannot dismiss it, so
        // the wait lasts until onResult.
        progressDialog.setCancelable(false);
        nameInput = (EditText) findViewById(R.id.input_name);
        nameError = (TextView) findViewById(R.id.errorinputName);
        findViewById(R.id.btn_add).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        try {
            // A name that is empty or only whitespace gets an inline error and no request is sent;
            // for example "  " trims to length 0.
            if (nameInput.getText().toString().trim().length() < 1) {
                nameError.setText(getString(R.string.err_msg_remitter_name));
                nameError.setVisibility(View.VISIBLE);
                return;
            }
            // Hides an error left over from an earlier empty attempt before the request goes out.
            nameError.setVisibility(View.GONE);
            // When there is no connection, only a type-3 MessageDialog appears and the progress
            // dialog is never shown, so nothing waits for a reply.
            if (ServiceLocator.networkChecker.isConnected(this)) {
                progressDialog.setMessage(ApiConstants.msgPleaseWait);
                progressDialog.show();
                Map<String, String> params = new HashMap<>();
                params.put(ApiConstants.keyApiToken, session.getApiToken());
                params.put(ApiConstants.keyCustId, session.getCustomerNumber());
                // The name is trimmed here and again in onResult, so the value sent and the value
                // passed on are the same unless the field changes in between.
                params.put(ApiConstants.keyName, nameInput.getText().toString().trim());
                params.put(ApiConstants.keyFormat, ApiConstants.keyJson);
                ResponseCodeHandler.getInstance(this).sendRequest(this, ApiConstants.ekoCreateCustomerUrl, params);
            } else {
                new MessageDialog(this, 3).setTitleText(getString(R.string.oops)).setContentText(getString(R.string.network_conn)).show();
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.log(e);
        }
    }

    @Override
    public void onResult(String status, String message) {
        // The dialog is dismissed before the status is checked, so neither outcome leaves the wait
        // dialog up.
        if (progressDialog.isShowing()) progressDialog.dismiss();
        // Only the exact code "00" counts as success; every other code, including an empty one, is
        // shown as an error.
        if (status.equals("00")) {
            // Copies the customer number into the session's customer id, so the customer just
            // created is the current one before OTCActivity starts.
            session.setCustomerId(session.getCustomerNumber());
            Intent intent = new Intent(this, OTCActivity.class);
            // The name is passed under the key ApiConstants.emptyText, so the receiving screen has
            // to read it with that same key.
            intent.putExtra(ApiConstants.emptyText, nameInput.getText().toString().trim());
            startActivity(intent);
            // Finishing here removes the name form, so going back from OTCActivity does not return
            // to it.
            finish();
        } else {
            new MessageDialog(this, 3).setTitleText(getString(R.string.oops)).setContentText(message).show();
        }
    }
}
