/*
 * Lets the user retry a transfer: choose a beneficiary from the cached list in a spinner, adjust
 * the amount prefilled from the intent, confirm in a dialog, and post a re-initialise request with
 * the session's customer number, beneficiary id, transfer reference, amount and IFSC. Picking an
 * item copies that beneficiary's id, name, account number and IFSC into fields that feed four
 * labels and the later request. onResult handles the reply: "RETRANS" starts a login request to
 * refresh account details and shows the transaction ID, while every other code calls the two
 * ActionListener callbacks taken from ApiConstants in onCreate. The login request is given the
 * same listener as the transfer.
 */
package com.calrero.spdmr.sptransfer;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.calrero.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.AccountApi;
import unnamed.ActionListener;
import unnamed.ApiConstants;
import unnamed.AppCache;
import unnamed.BaseActivity;
import unnamed.Logger;
import unnamed.MessageDialog;
import unnamed.ServiceLocator;
import unnamed.ResponseListener;
import unnamed.TransferApi;
import unnamed.UserSession;

public class SPReTransferActivity extends BaseActivity
        implements View.OnClickListener, ResponseListener {

    public static final String TAG = SPReTransferActivity.class.getSimpleName();

    private EditText amountInput;
    private TextInputLayout amountInputLayout;

    private CoordinatorLayout coordinatorLayout;

    private Toolbar toolbar;
    private TextView payeeNameView;
    private TextView accountNameView;
    private TextView accountNumberView;
    private TextView ifscView;

    private UserSession session;
    private ProgressDialog progressDialog;

    /**
     * Copied in onCreate from ApiConstants; onResult checks each for null before calling it, so
     * either may be absent.
     */
    ActionListener primaryCallback;
    ActionListener fallbackCallback;

    private String payeeName = "";
    private String accountNumber = "";
    private String ifscCode = "";
    /**
     * Stays "0" when the intent has no extras; onCreate puts it into the amount field.
     */
    private String amount = "0";
    /**
     * Always the spinner's entry 0; validateBeneficiary compares the selected text with it to
     * reject the empty choice.
     */
    private String placeholderItem = "Select Beneficiary";
    /**
     * Null until the spinner reports a selection, and the confirmation dialog is shown only when
     * it is non-null; the placeholder sets it to "".
     */
    private String beneficiaryId;
    private String transferRef;
    /**
     * Spinner entries in order: entry n names cache beneficiary n-1.
     */
    private ArrayList<String> beneficiaryNames;
    private Spinner beneficiarySpinner;
    private String selectedItem = "";
    Context context = null;
    ResponseListener listener = null;

    private void requestFocusWithKeyboard(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Takes every value as an argument; the confirm handler passes the field values as they stand
     * when the user confirms.
     */
    private void startTransfer(String number, String beneId, String transRefNo, String amount, String ifsc) {
        try {
            // With no connection, only the network dialog is shown and no request is made.
            if (ServiceLocator.networkChecker.isConnected(context)) {
                progressDialog.setMessage(ApiConstants.msgPleaseWait);
                showProgress();

                Map<String, String> params = new HashMap<>();
                params.put(ApiConstants.keyApiToken, session.getApiToken());
                params.put(ApiConstants.keySession, "d" + System.currentTimeMillis());
                params.put(ApiConstants.keyNumber, number);
                params.put(ApiConstants.keyBenCode, beneId);
                params.put(ApiConstants.keyTransRefId, transRefNo);
                // The amount is sent as the trimmed text without being parsed as a number.
                params.put(ApiConstants.keyAmountLong, amount);
                params.put(ApiConstants.keyBeneIfsc, ifsc);
                params.put(ApiConstants.keyFormat, ApiConstants.keyJson);
                TransferApi.getInstance(context).sendRequest(
                        listener, ApiConstants.dmrReInitializeUrl, params);

            } else {
                new MessageDialog(context, 3)
                        .setTitleText(context.getString(R.string.oops))
                        .setContentText(context.getString(R.string.network_conn))
                        .show();
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    private boolean validateBeneficiary() {
        try {
            // Rejects only the placeholder; any real beneficiary name passes.
            if (selectedItem.equals(placeholderItem)) {
                new MessageDialog(context, 3)
                        .setTitleText(context.getResources().getString(R.string.oops))
                        .setContentText(context.getResources().getString(R.string.select_benefnick))
                        .show();
                return false;
            }

            return true;
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }

        return false;
    }

    private boolean validateAmount() {
        // Only emptiness is checked; trimming makes input of only spaces count as empty.
        if (amountInput.getText().toString().trim().length() < 1) {
            amountInputLayout.setError(getString(R.string.err_amt));
            requestFocusWithKeyboard(amountInput);
            return false;
        } else {
            // Clears an error left by an earlier failed attempt.
            amountInputLayout.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Resends the stored user id, password, IP and registration id to the login URL, without a
     * progress dialog, so the account details can be refreshed after a successful retry.
     */
    private void fetchAccountDetails() {
        try {
            if (ServiceLocator.networkChecker.isConnected(context)) {
                Map<String, String> parms = new HashMap<>();
                parms.put(ApiConstants.keyUid, session.getUserId());
                parms.put(ApiConstants.keyPwd, session.getPassword());
                parms.put(ApiConstants.keyIp, session.getIpAddress());
                parms.put(ApiConstants.keyRegId, session.getRegId());
                parms.put(ApiConstants.keyFormat, ApiConstants.keyJson);

                AccountApi.getInstance(context)
                        .sendLoginRequest(listener, session.getUserId(), session.getPassword(), true, ApiConstants.loginUrl, parms);
            } else {
                new MessageDialog(context, 3)
                        .setTitleText(context.getString(R.string.oops))
                        .setContentText(context.getString(R.string.network_conn))
                        .show();
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    private void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void loadBeneficiaries() {
        try {
            ArrayAdapter<String> beneficiariesAdapter;
            // Both branches give the spinner an adapter that starts with the placeholder, so a
            // null or empty cache still yields a one-entry list.
            if (AppCache.beneficiaries != null && AppCache.beneficiaries.size() > 0) {
                beneficiaryNames = new ArrayList<String>();
                beneficiaryNames.add(0, placeholderItem);

                // count always equals i + 1, which keeps each name one slot after the placeholder;
                // for example, cache [A, B] gives ["Select Beneficiary", "A", "B"].
                int count = 1;

                for (int i = 0; i < AppCache.beneficiaries.size(); i++) {
                    beneficiaryNames.add(count, AppCache.beneficiaries.get(i).getName());
                    count++;
                }
                beneficiariesAdapter = new ArrayAdapter<String>(context,
                        android.R.layout.simple_list_item_single_choice, beneficiaryNames);
                // The drop-down uses the same single-choice row layout as the closed spinner.
                beneficiariesAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
                beneficiarySpinner.setAdapter(beneficiariesAdapter);
            } else {
                beneficiaryNames = new ArrayList<String>();
                beneficiaryNames.add(0, placeholderItem);

                beneficiariesAdapter = new ArrayAdapter<String>(context,
                        android.R.layout.simple_list_item_single_choice, beneficiaryNames);
                beneficiariesAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
                beneficiarySpinner.setAdapter(beneficiariesAdapter);
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onResult(String resultCode, String message) {
        try {
            // A null resultCode throws inside this try and is only logged, so no callback runs.
            hideProgress();

            // On success, no dialog is shown here; only the callbacks run.
            if (resultCode.equals("SUCCESS")) {
                if (primaryCallback != null)
                    primaryCallback.onAction(session, null, "1", "2");

                // Returning early skips only the fallback; the primary callback has already run
                // when present.
                if (fallbackCallback == null)
                    return;

                fallbackCallback.onAction(session, null, "1", "2");
            } else if (resultCode.equals("RETRANS")) {
                // Starts the account refresh before building the dialog; its reply is sent to the
                // same listener.
                fetchAccountDetails();

                MessageDialog dialog = new MessageDialog(context, 2)
                        .setTitleText(context.getResources().getString(R.string.success))
                        .setContentText("IMPS Transaction ID" + ApiConstants.htmlBreak + message)
                        .setConfirmText("Ok")
                        .setConfirmClickListener(new MessageDialog.DialogAction() {
                            @Override
                            public void onClick(MessageDialog messageDialog) {
                                messageDialog.dismiss();
                            }
                        });
                dialog.show();
            } else if (resultCode.equals("ERROR")) {
                // The error dialog is shown first, then the same callbacks as on success run.
                new MessageDialog(context, 3)
                        .setTitleText(context.getString(R.string.oops))
                        .setContentText(message)
                        .show();

                if (primaryCallback != null)
                    primaryCallback.onAction(session, null, "1", "2");

                if (fallbackCallback == null)
                    return;

                fallbackCallback.onAction(session, null, "1", "2");
            } else {
                new MessageDialog(context, 3)
                        .setTitleText(context.getString(R.string.oops))
                        .setContentText(message)
                        .show();

                if (primaryCallback != null)
                    primaryCallback.onAction(session, null, "1", "2");

                if (fallbackCallback == null)
                    return;

                fallbackCallback.onAction(session, null, "1", "2");
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Closes the screen directly with finish instead of calling the superclass handler.
        finish();
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.btn_retransfer:

                    try {
                        // Short-circuit order: the amount is checked only after a real beneficiary
                        // is chosen, so at most one error appears per tap.
                        if (validateBeneficiary() && validateAmount()) {
                            // A null id means no spinner selection has been reported yet, so
                            // nothing happens.
                            if (beneficiaryId != null) {
                                // The confirmation title shows the account number and the body
                                // shows the name, account number and amount, so the user can check
                                // the payee before any money moves.
                                MessageDialog dialog = new MessageDialog(context, 0)
                                        .setTitleText(accountNumber)
                                        .setContentText(payeeName + "( " + accountNumber + " )" + ApiConstants.htmlBreak +
                                                " Amount " + amountInput.getText().toString().trim())
                                        .setCancelText(context.getString(R.string.cancel))
                                        .setConfirmText(context.getString(R.string.confirm))
                                        .showCancelButton(true)
                                        .setCancelClickListener(new MessageDialog.DialogAction() {
                                            @Override
                                            public void onClick(MessageDialog dialog) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .setConfirmClickListener(new MessageDialog.DialogAction() {
                                            @Override
                                            public void onClick(MessageDialog dialog) {
                                                dialog.dismiss();
                                                // The amount text is read again at confirm time, so
                                                // an edit made while the dialog was open is what
                                                // gets sent.
                                                startTransfer(session.getCustomerNumber(), beneficiaryId, transferRef,
                                                        amountInput.getText().toString().trim(), ifscCode);
                                            }
                                        });

                                dialog.show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        setContentView(R.layout.activity_retransfer);

        context = this;
        listener = this;
        // These static values may be null; onResult checks each before calling it.
        primaryCallback = ApiConstants.distributorApi;
        fallbackCallback = ApiConstants.retailerApi;

        session = new UserSession(getApplicationContext());
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorprofile);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        amountInputLayout = (TextInputLayout) findViewById(R.id.input_layout_amount);
        amountInput = (EditText) findViewById(R.id.input_amt);
        // Blocks the long-press menu on the amount field.
        amountInput.setLongClickable(false);

        payeeNameView = (TextView) findViewById(R.id.name);
        accountNameView = (TextView) findViewById(R.id.acname);
        accountNumberView = (TextView) findViewById(R.id.acno);
        ifscView = (TextView) findViewById(R.id.ifsc);
        // Fields are still "" here, so the labels show only their prefixes until a beneficiary is
        // picked.
        payeeNameView.setText("Paying to \n" + payeeName);
        accountNameView.setText("A/C Name : " + payeeName);
        accountNumberView.setText("A/C Number : " + accountNumber);
        ifscView.setText("IFSC Code : " + ifscCode);

        try {
            Bundle bundle = getIntent().getExtras();

            if (bundle != null) {
                // When present, these extras replace the default reference and the "0" amount
                // before the field is filled.
                transferRef = (String) bundle.get(ApiConstants.keyTransRefId);
                amount = (String) bundle.get(ApiConstants.keyAmountLong);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        amountInput.setText(amount);

        beneficiarySpinner = (Spinner) findViewById(R.id.select_paymentbenf);
        // Must run after the spinner is found and before the listener is set, so the adapter
        // exists when selection events start.
        loadBeneficiaries();

        beneficiarySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                try {
                    // Selection is matched by position (entry n is cache index n-1), so of two
                    // beneficiaries that share a name the one picked is used.
                    selectedItem = beneficiarySpinner.getSelectedItem().toString();

                    if (beneficiaryNames != null) {

                        if (AppCache.beneficiaries != null &&
                                AppCache.beneficiaries.size() > 0) {

                            for (int i = 0; i < AppCache.beneficiaries.size(); i++) {

                                // Entry n matches cache index n - 1, so position 0, the
                                // placeholder, matches no beneficiary; for example, position 2
                                // copies cache index 1.
                                if (i == position - 1) {
                                    beneficiaryId = AppCache.beneficiaries.get(i).getId();
                                    payeeName = AppCache.beneficiaries.get(i).getName();
                                    accountNumber = AppCache.beneficiaries.get(i).getAccountNumber();
                                    ifscCode = AppCache.beneficiaries.get(i).getIfsc();
                                }
                            }
                        }
                    }

                    // Clears the details so the labels empty out when the user returns to the
                    // placeholder.
                    if (selectedItem.equals(placeholderItem)) {
                        beneficiaryId = "";
                        payeeName = "";
                        accountNumber = "";
                        ifscCode = "";
                    }

                    // The labels are refreshed on every selection, using either the copied details
                    // or the cleared ones.
                    payeeNameView.setText("Paying to \n" + payeeName);
                    accountNameView.setText("A/C Name : " + payeeName);
                    accountNumberView.setText("A/C Number : " + accountNumber);
                    ifscView.setText("IFSC Code : " + ifscCode);

                } catch (Exception e) {
                    Logger.log(TAG);
                    Logger.logException(e);
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Registered last, so a tap always finds the spinner loaded and the fields initialised.
        findViewById(R.id.btn_retransfer).setOnClickListener(this);
    }

}
