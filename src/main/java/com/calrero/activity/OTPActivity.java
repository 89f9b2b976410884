/*
 * Collects the one-time password that completes login. It polls the shared AppCache.otpHolder once
 * a second to fill the code in automatically. On submit it sends the stored username, password and
 * IP address with the OTP to the OTP login URL. onResult then either opens ProfileActivity with
 * the PAN flag or opens CustomActivity, and in both cases finishes this screen; other statuses
 * show dialogs. A single java.util.Timer does the polling. It is cancelled on auto-fill, submit,
 * back or error, and a cancelled Timer can't be scheduled again, so polling runs at most once per
 * activity instance.
 */
package com.calrero.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.calrero.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.ApiConstants;
import unnamed.AppCache;
import unnamed.BaseActivity;
import unnamed.LoginApi;
import unnamed.LookupHelper;
import unnamed.Logger;
import unnamed.MessageDialog;
import unnamed.ResponseListener;
import unnamed.ServiceLocator;
import unnamed.UserSession;

public class OTPActivity extends BaseActivity implements View.OnClickListener, ResponseListener {

    private static final String TAG = OTPActivity.class.getSimpleName();
    Context context;
    ResponseListener listener;
    private Toolbar toolbar;
    private ProgressDialog progressDialog;
    private UserSession session;
    private LookupHelper validator;
    private CoordinatorLayout coordinatorLayout;

    private TextInputLayout otpLayout;
    private EditText otpInput;
    /**
     * Created with the activity, so each instance owns exactly one Timer for the polling.
     */
    private Timer timer = new Timer();

    private void requestFocusView(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Only non-blank text is required; any exception while checking counts as invalid, so nothing
     * is submitted.
     */
    private boolean validateOtp() {
        try {
            if (otpInput.getText().toString().trim().length() < 1) {
                otpLayout.setError(getString(R.string.err_msg_otp));
                requestFocusView(otpInput);
                return false;
            } else {
                otpLayout.setErrorEnabled(false);
            }
            return true;
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Sends only when connected and shows the non-cancelable progress dialog, which onResult
     * closes; the reply reaches onResult through listener.
     */
    private void submitOtp() {
        try {
            if (ServiceLocator.networkChecker.isConnected(getApplicationContext())) {
                progressDialog.setMessage("Otp verification...");
                showProgress();
                Map<String, String> params = new HashMap<String, String>();
                params.put(ApiConstants.keyUid, session.getUsername());
                params.put(ApiConstants.keyPwd, session.getPassword());
                params.put(ApiConstants.keyIp, session.getIpAddress());
                // The OTP is trimmed just as validateOtp trimmed it.
                params.put(ApiConstants.keyOtp, otpInput.getText().toString().trim());
                params.put(ApiConstants.keyFormat, ApiConstants.keyJson);
                LoginApi.getInstance(getApplicationContext()).sendRequest(listener, ApiConstants.loginOtpUrl, params);
            } else {
                new MessageDialog(context, 3).setTitleText(getString(R.string.oops)).setContentText(getString(R.string.network_conn)).show();
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    private void showProgress() {
        if (!progressDialog.isShowing()) progressDialog.show();
    }

    private void hideProgress() {
        if (progressDialog.isShowing()) progressDialog.dismiss();
    }

    @Override
    public void onResult(String status, String message) {
        try {
            hideProgress();
            // When PAN is both required and enabled and either the PAN or the Aadhaar number is
            // empty, the user is sent to the profile screen with the PAN flag instead of the main screen.
            if (status.equals("SUCCESS")) {
                if (session.getPanRequired().equals("true") && session.getPanEnabled().equals("true")) {
                    // missing profile details: open the profile screen first
                    if (session.getPanNumber().equals("") || session.getPanNumber().length() < 1 || session.getPanName().length() < 1 || session.getPanName().equals("")) {
                        Intent intent = new Intent(context, ProfileActivity.class);
                        intent.putExtra(ApiConstants.keyPanCard, true);
                        ((Activity) context).startActivity(intent);
                        finish();
                        ((Activity) context).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                        // Returns early because finish has already been called, which skips the
                        // shared finish below.
                        return;
                    } else {
                        startActivity(new Intent(this, CustomActivity.class));
                    }
                } else {
                    startActivity(new Intent(this, CustomActivity.class));
                }
                // Both CustomActivity paths finish this screen, so going back doesn't return to
                // the OTP entry.
                finish();
            } else {
                if (status.equals("FAILED")) {
                    new MessageDialog(context, 1).setTitleText(getString(R.string.oops)).setContentText(message).show();
                } else if (status.equals("ERROR")) {
                    new MessageDialog(context, 3).setTitleText(getString(R.string.oops)).setContentText(message).show();
                } else {
                    // For unknown statuses the server's message is replaced by the generic server
                    // string.
                    new MessageDialog(context, 3).setTitleText(getString(R.string.oops)).setContentText(getString(R.string.server)).show();
                }
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    // checks every second for a received OTP and fills it into the input
    public void startOtpPolling() {
        try {
            // Created on the calling thread, the main thread in onCreate, because the TimerTask
            // runs on the Timer's own thread and the views may only be touched on the main thread.
            final Handler handler = new Handler();
            TimerTask doAsynchronousTask = new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Fills only a real code: it moves the cursor to the end, then
                                // cancels the timer so a later tick can't overwrite what the user
                                // edits.
                                if (AppCache.otpHolder.getOtp() != null && !AppCache.otpHolder.getOtp().equals("1")) {
                                    otpInput.setText(AppCache.otpHolder.getOtp());
                                    otpInput.setSelection(otpInput.getText().length());
                                    timer.cancel();
                                }
                            } catch (Exception e) {
                                timer.cancel();
                                Logger.log(TAG);
                                Logger.logException(e);
                                e.printStackTrace();
                            }
                        }
                    });
                }
            };
            // The first run has no delay and later runs repeat every 1000 ms until cancelled.
            timer.schedule(doAsynchronousTask, 0, 1000);
        } catch (Exception e) {
            timer.cancel();
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Cancels the timer so its thread stops posting after the screen closes, and calls finish
     * directly instead of the default back handling.
     */
    @Override
    public void onBackPressed() {
        timer.cancel();
        finish();
    }

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.btn_otp:
                    if (validateOtp()) {
                        // Polling stops before the request, so an OTP arriving later can't replace
                        // the submitted code while the reply is pending.
                        timer.cancel();
                        submitOtp();
                    }
                    break;
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The soft input mode is set before super.onCreate, so the keyboard starts hidden.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);

        context = this;
        listener = this;
        session = new UserSession(getApplicationContext());
        validator = new LookupHelper(getApplicationContext());
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        // Called before otpInput is found; the first tick is posted to the handler and runs after
        // onCreate returns, by which time the field is set. An earlier SMS's OTP is dropped first
        // ("1": nothing arrived yet), so this screen waits for a new one.
        AppCache.otpHolder.setOtp("1");
        startOtpPolling();
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.otp));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onBackPressed cancels again; Timer.cancel may be called more than once without
                // error.
                timer.cancel();
                onBackPressed();
            }
        });
        otpLayout = (TextInputLayout) findViewById(R.id.input_layout_otp);
        otpInput = (EditText) findViewById(R.id.input_otp);
        findViewById(R.id.btn_otp).setOnClickListener(this);
        // Toolbar clicks also reach onClick, which acts only on the btn_otp id, so they do nothing
        // there.
        findViewById(R.id.toolbar).setOnClickListener(this);
    }

}
