/*
 * Collects an amount, an identity proof and a pincode for a beneficiary passed in through intent
 * extras, together with the device's GPS fix, and sends them as one transfer request. onCreate
 * reads the extras, wires the radio groups that set transferMode and proofType, and calls
 * fetchLocation, which shows the transfer button only once a location string exists. A transfer
 * click runs the three validators and a confirmation dialog before submitTransfer posts the
 * parameter map. Responses to both the transfer and the follow-up re-login arrive in onResult.
 * After an "EKO" or "PENDING" status, onResult clears the form and refreshes session and limits.
 * Back navigation notifies the listener objects taken from ApiConstants before the activity
 * finishes.
 */
package com.calrero.ekodmr.eko;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calrero.R;

import java.util.HashMap;
import java.util.Map;

import unnamed.InputValidator;
import unnamed.ApiConstants;
import unnamed.ServiceLocator;
import unnamed.LimitListRequester;
import unnamed.EkoTransferApi;
import unnamed.BeneficiaryCache;
import unnamed.TransferLimits;
import unnamed.ActionListener;
import unnamed.ResponseListener;
import unnamed.KycApi;
import unnamed.AccountApi;
import unnamed.LocationTracker;
import unnamed.UserSession;
import unnamed.MessageDialog;
import unnamed.BaseActivity;
import unnamed.Logger;

/**
 * Acts as the click handler for both the transfer and refresh buttons, and as the ResponseListener
 * handed to every network call made here.
 */
public class TransferActivity extends BaseActivity implements View.OnClickListener, ResponseListener {

    public static final String TAG = TransferActivity.class.getSimpleName();

    private TextInputLayout amountLayout, proofLayout,pincodeLayout;
    private EditText amountField, proofField,pincodeField;
    /**
     * Set to this activity in onCreate; used for dialogs, the network check and the API
     * singletons.
     */
    Context context;
    ResponseListener resultCallback;

    private RadioGroup transferModeGroup,proofTypeGroup;
    private TextView nameView, bankNameView, accountNameView, accountNumberView, ifscView ;

    UserSession session;
    private ProgressDialog progressDialog;

    /**
     * The four listeners are copied from static ApiConstants fields in onCreate and may be null,
     * so every use is null-checked.
     */
    ActionListener profileListener;
    ActionListener refreshListener;
    KycApi backListener;
    ActionListener dashboardListener;
    /**
     * Defaults to the value the imps radio button sets; only the transfer-mode radio listener
     * changes it.
     */
    private String transferMode = "2";
    /**
     * Defaults to the value the pan radio button sets, so validateProof starts in its PAN branch
     * until the user picks the other option.
     */
    private String proofType = "1";
    private String addressType = "address";
    /**
     * location stays empty until fetchLocation gets a fix, and onClick refuses to open the
     * confirmation while it is empty; the three separate coordinate strings are filled alongside
     * it.
     */
    private String beneficiaryId, bankName, accountName, accountNumber, ifscCode,impsScheduled,longitude = "",latitude = "",accuracy = "",pendingLocation = "",location = "";

    private CoordinatorLayout coordinatorLayout;
    private Toolbar toolbar;

    /**
     * requestFocus returns false when the view cannot take focus, and then the keyboard mode is
     * left unchanged.
     */
    private void focusAndShowKeyboard(View v) {
        if (v.requestFocus()) getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Called only from the confirmation dialog's positive button, after onClick has validated
     * every field. When the device is offline nothing is sent and only an error dialog appears.
     * Exceptions are caught and logged here rather than passed to the caller.
     */
    private void submitTransfer(String amount, String beneficiaryId, String transferMode, String proofType,String proof,String pincode,String location) {
        try {
            if (ServiceLocator.networkChecker.isConnected(context)) {
                progressDialog.setMessage(ApiConstants.msgPleaseWait);
                showProgress();
                // The second request field joins mode, impsScheduled, proof type, proof number,
                // pincode and location with underscores; location itself is "lat,lon,accuracy", so
                // a value like "2_R1_1_ABCDE1234F_110001_28.6,77.2,12.0" keeps its commas inside
                // the last segment.
                String field2 = transferMode + "_" + impsScheduled + "_" + proofType + "_" + proof + "_" + pincode + "_" +location;
                // The request carries the session token and mobile, a fixed operator value of
                // "89", the amount, the beneficiary id as the first field and the packed string as
                // the second, and asks for a JSON reply.
                Map<String, String> params = new HashMap<>();

                params.put(ApiConstants.keyApiToken, session.getToken());
                params.put(ApiConstants.keyMn, session.getMobile());
                params.put(ApiConstants.keyOperator,"89");
                params.put(ApiConstants.keyAmountShort, amount);

                params.put(ApiConstants.keyField1, beneficiaryId);
                params.put(ApiConstants.keyField2, field2);
                params.put(ApiConstants.keyFormat, ApiConstants.keyJson);


                // The reply comes back through resultCallback to onResult, which hides the
                // progress dialog shown above.
                EkoTransferApi.getInstance(context).sendRequest(resultCallback, ApiConstants.rechargeEkoUrl, params);
            } else {
                new MessageDialog(context, 3)
                        .setTitle(getString(R.string.oops))
                        .setMessage(getString(R.string.network_conn))
                        .show();
            }
        } catch (Exception e) {
            Logger.log(TAG+"ONRECEK");
            Logger.log(e);
            e.printStackTrace();
        }
    }

    /**
     * Checks the proof text against the rules of the selected proofType, setting the layout error
     * and focusing the field on the first rule that fails. For "2", the trimmed text must be
     * non-empty, pass isValidAadhaar and be at least 12 characters long, so "12345678901" (11
     * characters) fails whatever the validator says. For "1", it must be non-empty and pass
     * isValidPan. Only a passing check clears the error.
     */
    private boolean validateProof() {
        if (proofType.equals("2")){
            if (proofField.getText().toString().trim().length() < 1) {
                proofLayout.setError(getString(R.string.err_msg_aadhaar));
                focusAndShowKeyboard(proofField);
                return false;
            }else  if (!(InputValidator.isValidAadhaar(proofField.getText().toString().trim())) || proofField.getText().toString().trim().length() < 12) {
                proofLayout.setError(getString(R.string.err_msg_v_aadhaar));
                focusAndShowKeyboard(proofField);
                return false;
            }
        }else {
            if (proofType.equals("1")){
                if (proofField.getText().toString().trim().length() < 1) {
                    proofLayout.setError(getString(R.string.err_msg_pan));
                    focusAndShowKeyboard(proofField);
                    return false;
                }else  if (!(InputValidator.isValidPan(proofField.getText().toString().trim()))) {
                    proofLayout.setError(getString(R.string.err_msg_v_pan));
                    focusAndShowKeyboard(proofField);
                    return false;
                }
            }else {
                // Returns before setErrorEnabled(false), so an earlier error stays on screen for a
                // proofType that is neither "1" nor "2".
                return true;
            }
        }
        proofLayout.setErrorEnabled(false);
        return true;
    }

    /**
     * Only the trimmed length is checked, and it must be at least 6: "11000" gets the second error
     * while "110001" passes, with no check on the characters. An exception is logged and counts as
     * a failure.
     */
    private boolean validatePincode() {
        try {
            if (pincodeField.getText().toString().trim().length() < 1) {
                pincodeLayout.setError(getString(R.string.err_msg_pincodeeko));
                focusAndShowKeyboard(pincodeField);
                return false;
            }

            else  if (pincodeField.getText().toString().trim().length() <= 5) {
                pincodeLayout.setError(getString(R.string.err_msg_v_pincodeeko));
                focusAndShowKeyboard(pincodeField);
                return false;
            }
            pincodeLayout.setErrorEnabled(false);
            return true;
        }catch (Exception e){
            e.printStackTrace();
            Logger.log(e);
        }
        return false;
    }

    /**
     * Rejects empty input, then compares the parsed value with the two bounds. For example, with a
     * minimum of "100" and a session maximum of "25000", 50 fails with the limits message, 30000
     * fails with the string resource, and 5000 passes. Text that parseDouble cannot read, such as
     * ".", throws; both callers catch the exception.
     */
    private boolean validateAmount() {
        if (amountField.getText().toString().trim().length() < 1){
            amountLayout.setError(getString(R.string.err_amt));
            focusAndShowKeyboard(amountField);
            return false;
        }else {
            double amt = Double.parseDouble(amountField.getText().toString().trim());
            // The minimum comes from TransferLimits.instance while the maximum comes from the
            // session, so each bound refreshes on its own path after a completed transfer.
            if (amt < Double.parseDouble(TransferLimits.instance.getMinAmount())){
                // The minimum message comes from TransferLimits rather than a resource and is
                // shown after four leading spaces.
                amountLayout.setError("    "+TransferLimits.instance.getMinMessage());
                focusAndShowKeyboard(amountField);
                return false;
            }else {
                double tranamount = Double.parseDouble(amountField.getText().toString().trim());
                double maxAmount = Double.parseDouble(session.getMaxAmount());
                if (tranamount > maxAmount){
                    amountLayout.setError(getString(R.string.err_amt_valid));
                    focusAndShowKeyboard(amountField);
                    return false;
                }

            }
        }
        amountLayout.setErrorEnabled(false);
        return true;
    }

    /**
     * Sends the stored uid, password, ip and registration id to the login URL, which refreshes the
     * session after a transfer. The uid and password are passed both as arguments and inside the
     * map. The reply lands in onResult, where a "SUCCESS" status does nothing beyond hiding the
     * progress dialog.
     */
    private void requestStatus() {

        try{
            if (ServiceLocator.networkChecker.isConnected(context)) {


                Map<String, String> params = new HashMap<>();
                params.put(ApiConstants.keyUid,session.getUid());
                params.put(ApiConstants.keyPwd,session.getPwd());
                params.put(ApiConstants.keyIp,session.getIp());
                params.put(ApiConstants.keyRegId,session.getRegId());
                params.put(ApiConstants.keyFormat, ApiConstants.keyJson);
                AccountApi.getInstance(context).sendLoginRequest(resultCallback, session.getUid(), session.getPwd(), true, ApiConstants.loginUrl, params);
            } else {
                new MessageDialog(context, 3)
                        .setTitle(getString(R.string.oops))
                        .setMessage(getString(R.string.network_conn))
                        .show();
            }
        }catch (Exception e){
            Logger.log(TAG);
            Logger.log(e);
            e.printStackTrace();
        }

    }

    /**
     * The isShowing guards let onResult hide the dialog even when no request showed it, and stop a
     * second show while one is already visible.
     */
    private void showProgress() {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    private void hideProgress() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Below API 23 permissions are granted at install, so the method returns true at once. On
     * newer versions a missing fine or coarse permission triggers a request for both under code 1
     * and returns false. The answer arrives in onRequestPermissionsResult, which calls
     * fetchLocation again once both are granted. Any exception also returns false.
     */
    private boolean checkLocationPermission() {
        try{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if ((ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION)) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                    return false;
                } else if ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)) !=
                        PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                    return false;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            Logger.log(""+TAG);
            Logger.log(e);
            return false;
        }
        return true;
    }

    /**
     * Does nothing while permission is pending or the device is offline, so the buttons keep
     * whatever visibility they had. With location enabled it stores the latitude, longitude and
     * accuracy as strings, joins them with commas into location, and swaps the refresh button for
     * the transfer button. With location disabled it does the reverse and asks the user to open
     * the location settings.
     */
    private void fetchLocation() {
        try
        {
            if (checkLocationPermission()) {
                // A new LocationTracker is built on every call, so each refresh reads a fresh
                // position.
                LocationTracker gps = new LocationTracker(context);
                if (ServiceLocator.networkChecker.isConnected(context)) {
                    if (gps.isLocationEnabled()) {
                        double latitude = gps.getLatitude();
                        double longitude = gps.getLongitude();
                        float accuracy = gps.getAccuracy();
                        this.latitude = "" + latitude;
                        this.longitude = ""+longitude;
                        this.accuracy = "" + accuracy;
                        this.location = ""+latitude+","+longitude+","+accuracy;
                        findViewById(R.id.btn_transfer).setVisibility(View.VISIBLE);
                        findViewById(R.id.btn_refersh).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.btn_transfer).setVisibility(View.GONE);
                        findViewById(R.id.btn_refersh).setVisibility(View.VISIBLE);
                        showLocationSettingsDialog();
                    }
                }
            }
        }catch (Exception  e){
            Logger.log(TAG);
            Logger.log(e);
            e.printStackTrace();
        }
    }

    /**
     * Not cancelable, and its only button opens the system location settings. After returning, the
     * user retries through the refresh button, which fetchLocation made visible before showing
     * this dialog.
     */
    private void showLocationSettingsDialog(){
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle(getApplicationContext().getResources().getString(R.string.gpssetting));
        alertBuilder.setMessage(getApplicationContext().getResources().getString(R.string.gps_enable));
        alertBuilder.setCancelable(false);
        alertBuilder.setPositiveButton(getApplicationContext().getResources().getString(R.string.settings), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent,1);
            }
        });
        alertBuilder.show();
    }

    /**
     * Handles replies to both the transfer and the re-login, matching the exact status string. The
     * progress dialog is hidden first, whatever the outcome.
     */
    @Override
    public void onResult(String status, String message) {
        try{
            hideProgress();
            if (status.equals("SUCCESS")) {

            }else if (status.equals("EKO")) {
                new MessageDialog(context, 2)
                        .setTitle(getString(R.string.summary))
                        .setMessage(message)
                        .show();
                // Each setText("") fires that field's FieldTextWatcher, so the validators run on
                // empty text and show their empty-field errors. The amount is cleared last, so its
                // field ends up with the focus.
                proofField.setText("");
                pincodeField.setText("");
                amountField.setText("");
                // The re-login response also arrives through this onResult callback, since
                // resultCallback is this activity.
                requestStatus();

                // Asks for the limits again, so later amount checks compare against the new list.
                LimitListRequester.getInstance(context).requestLimits();
            }else if (status.equals("PENDING")) {
                new MessageDialog(context, 2)
                        .setTitle(getString(R.string.summary))
                        .setMessage(message)
                        .show();
                proofField.setText("");
                pincodeField.setText("");
                amountField.setText("");
                requestStatus();

                LimitListRequester.getInstance(context).requestLimits();
            }
            else if (status.equals("FAILED")) {
                // Failure statuses show the raw status string as the dialog title and keep the
                // entered values so the user can retry.
                new MessageDialog(context, 1)
                        .setTitle(status)
                        .setMessage(message)
                        .show();
            }  else {
                new MessageDialog(context, 1)
                        .setTitle(status)
                        .setMessage(message)
                        .show();
            }

        }catch (Exception e){
            e.printStackTrace();
            Logger.log(TAG);
            Logger.log(e);
        }
    }

    /**
     * Each non-null listener is notified with the session and fixed arguments before the activity
     * finishes. When the toolbar arrow is used, the first three listeners have already been called
     * once by its handler and are called again here.
     */
    @Override
    public void onBackPressed() {

        if (profileListener != null) {
            profileListener.onAction(session, null, "1", "2");
        }
        if (refreshListener != null) {
            refreshListener.onAction(session, null, "1", "2");
        }
        if (backListener != null) {
            backListener.verify("0","0","0");
        }
        if (dashboardListener!= null){
            dashboardListener.onAction(session,null,"1","2");
        }
        super.onBackPressed();
        finish();

    }

    /**
     * Exceptions inside each case are printed there; the outer catch also logs anything thrown by
     * the switch itself.
     */
    @Override
    public void onClick(View v) {
        try{
        switch (v.getId()) {
            case R.id.btn_transfer:
                try {
                    // && short-circuits, so the validators run in the order proof, pincode,
                    // amount, and only the first failing field gets an error and the focus. A null
                    // beneficiaryId, meaning no extras were received, or an empty location makes
                    // the click do nothing visible.
                    if (beneficiaryId != null && validateProof() && validatePincode() && validateAmount() && location!=null  && location.length()!=0) {
                        new MessageDialog(context, 0)
                                .setTitle(accountNumber)
                                .setMessage(accountName + "( " + accountNumber + " ) <br/>  Amount " + amountField.getText().toString().trim())
                                .setNegativeText(context.getString(R.string.cancel))
                                .setPositiveText(context.getString(R.string.confirm))
                                .setCancelable(true)
                                .setNegativeAction(new MessageDialog.DialogAction() {
                                    @Override
                                    public void onClick(MessageDialog dialog) {
                                        dialog.dismiss();
                                    }
                                }).setPositiveAction(new MessageDialog.DialogAction() {
                            @Override
                            public void onClick(MessageDialog dialog) {
                                dialog.dismiss();
                                // The fields are read again at confirmation time, so the values
                                // sent are those on screen when the user confirms.
                                submitTransfer(amountField.getText().toString().trim(), beneficiaryId, transferMode, proofType,proofField.getText().toString().trim(),pincodeField.getText().toString().trim(),location);
                            }
                        })
                                .show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // Retries the location fix after the user has enabled location or granted permission.
            case R.id.btn_refersh:
                try {
                    fetchLocation();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;


        }
        }catch (Exception e){
            e.printStackTrace();
            Logger.log(TAG + "ONCK");
            Logger.log(e);
        }
    }

    /**
     * setContentView must run before the findViewById calls. The extras must be read before
     * fetchLocation so the summary views are filled on the first pass.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setContentView(R.layout.activity_ekotransfer);
        context = this;
        // resultCallback points at this activity so network responses reach onResult.
        resultCallback = this;

        // These are shared static objects, so the calls made on back navigation reach screens
        // outside this activity.
        profileListener = ApiConstants.distributorApi;
        refreshListener = ApiConstants.retailerApi;
        backListener = ApiConstants.ipayKycApi;
        dashboardListener = ApiConstants.eko2Api;
        session = new UserSession(getApplicationContext());
        progressDialog = new ProgressDialog(this);
        // A non-cancellable progress dialog keeps the user from firing a second request while one
        // is pending; onResult hides it.
        progressDialog.setCancelable(false);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorprofile);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (profileListener != null) {
                    profileListener.onAction(session, null, "1", "2");
                }
                if (refreshListener != null) {
                    refreshListener.onAction(session, null, "1", "2");
                }
                if (backListener != null) {
                    backListener.verify("0","0","0");
                }
                onBackPressed();
            }
        });

        amountLayout = (TextInputLayout) findViewById(R.id.input_layout_amount);
        amountField = (EditText) findViewById(R.id.input_amt);

        proofLayout = (TextInputLayout) findViewById(R.id.input_layout_proof);
        proofField = (EditText) findViewById(R.id.input_proof);


        pincodeLayout = (TextInputLayout) findViewById(R.id.input_layout_pincode);
        pincodeField = (EditText) findViewById(R.id.input_pincode);

        nameView = (TextView) findViewById(R.id.name);
        bankNameView = (TextView) findViewById(R.id.bankname);
        accountNameView = (TextView) findViewById(R.id.acname);
        accountNumberView = (TextView) findViewById(R.id.acno);
        ifscView = (TextView) findViewById(R.id.ifsc);

        try{
            // Each extra is cast to String, and a value of another type throws. The catch below
            // then leaves the later fields unset and skips fetchLocation. Without extras,
            // fetchLocation is not called here either, and location stays empty.
            Bundle intentData= getIntent().getExtras();
            if(intentData!=null) {
                beneficiaryId = (String) intentData.get(ApiConstants.keyIdEko);
                bankName = (String) intentData.get(ApiConstants.keyBankEko);
                accountName = (String) intentData.get(ApiConstants.keyAcNameEko);
                accountNumber = (String) intentData.get(ApiConstants.keyAcnoEko);
                ifscCode = (String) intentData.get(ApiConstants.keyIfscEko);
                // impsScheduled, used inside the second request field, comes from this extra; if
                // the extra is missing it stays null and is sent as the text "null".
                impsScheduled = (String) intentData.get(ApiConstants.keyIsImpsScheduled);

                nameView.setText("Paying to \n"+accountName);
                bankNameView.setText("Bank : "+bankName);
                accountNameView.setText("A/C Name : "+accountName);
                accountNumberView.setText("A/C Number : "+accountNumber);
                ifscView.setText("IFSC Code : "+ifscCode);

                fetchLocation();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        transferModeGroup = (RadioGroup)findViewById(R.id.radiogroup);
        // Maps imps to "2" and neft to "1"; any other id leaves transferMode unchanged.
        transferModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // find which radio button is selected
                if (checkedId == R.id.imps) {
                    transferMode = "2";
                }else  if (checkedId == R.id.neft) {
                    transferMode = "1";

                }
            }

        });

        proofTypeGroup = (RadioGroup)findViewById(R.id.radiogroupproof);
        // Also swaps the proof hint. Text already entered is neither cleared nor checked again
        // until it next changes.
        proofTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // find which radio button is selected
                if (checkedId == R.id.pan) {
                    proofType = "1";
                    proofField.setHint(getResources().getString(R.string.imps_pan));
                }else  if (checkedId == R.id.aadhaar) {
                    proofType = "2";
                    proofField.setHint(getResources().getString(R.string.imps_aadhaar));
                }
            }

        });

        findViewById(R.id.btn_transfer).setOnClickListener(this);
        findViewById(R.id.btn_refersh).setOnClickListener(this);

        // One watcher class serves all three fields and picks its validator from the view id, so
        // errors show while the user types.
        proofField.addTextChangedListener(new FieldTextWatcher(proofField));
        pincodeField.addTextChangedListener(new FieldTextWatcher(pincodeField));
        amountField.addTextChangedListener(new FieldTextWatcher(amountField));
    }
    /**
     * Only request code 1, the code used by checkLocationPermission, is handled.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == 1) {
            try
            {
                Map<String, Integer> permissionResults = new HashMap<>();
                int indexPermission = 0;
                permissionResults.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_DENIED);
                permissionResults.put(Manifest.permission.ACCESS_COARSE_LOCATION, PackageManager.PERMISSION_DENIED);

                // Missing entries default to denied, so a dismissed prompt (empty arrays) shows the
                // denial message; each grantResults entry is matched to permissions by the same
                // index.
                for (String permission : permissions) {
                    // A permission the system returns that is not in the map is added but never
                    // read, so it does not affect the result below.
                    permissionResults.put(permission, grantResults[indexPermission]);
                    indexPermission++;
                }

                // Both permissions must be granted. Granting only coarse location still shows the
                // denial snackbar, and no location is fetched.
                if (permissionResults.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && permissionResults.get(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    fetchLocation();
                } else {
                    // permission is denied
                    Snackbar.make(coordinatorLayout, getString(R.string.deny), Snackbar.LENGTH_INDEFINITE).setAction("Show", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts( "package", getPackageName(), null)));
                        }
                    }).show();
                }
            }catch (Exception e){
                Logger.log(TAG);
                Logger.log(e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the view it was built for, so onTextChanged can tell the three fields apart by id.
     */
    class FieldTextWatcher implements TextWatcher {

        private View view;

        private FieldTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            switch (view.getId()) {

                case R.id.input_amt:
                    try {
                        // A lone "0" is wiped, which fires this watcher again with empty text, and
                        // validateAmount then shows the empty-amount error. Text such as "00" does
                        // not match and goes straight to validateAmount.
                        if (amountField.getText().toString().trim().equals("0")){
                            amountField.setText("");
                        }else {
                            validateAmount();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        Logger.log(TAG + " ON_TEXTCH");
                        Logger.log(e);
                    }

                    break;


                case R.id.input_pincode:
                    try {
                        // Runs on every change, so the short-pincode error shows until the sixth
                        // character is typed.
                        validatePincode();
                    }catch (Exception e){
                        e.printStackTrace();
                        Logger.log(TAG);
                        Logger.log(e);
                    }
                    break;

                case R.id.input_proof:
                    try {
                        // Runs on every change against the current proofType, so a PAN error can
                        // show while a valid Aadhaar-style value is typed, until the user switches
                        // the radio button.
                        validateProof();
                    }catch (Exception e){
                        e.printStackTrace();
                        Logger.log(TAG);
                        Logger.log(e);
                    }
                    break;




            }
        }

        public void afterTextChanged(Editable s) {
        }
    }
}
