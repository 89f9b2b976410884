/*
 * Runs an Android screen that sends money to one payee whose bank details arrive as intent extras.
 * onCreate fills the payee and sender labels, wires the IMPS/NEFT radio group and a watcher that
 * validates the amount as it is typed. The transfer button validates the amount again, asks for
 * confirmation, then submitTransfer posts the request with this activity as listener. Replies to
 * the transfer and to the remitter and login reloads all come back through onResult, which
 * branches on the result string. The transferSent flag tells onResult whether a reply follows a
 * transfer, so a failed transfer reloads data only once.
 */
package com.calrero.ipaydmr.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatDelegate;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calrero.R;

import java.util.HashMap;
import java.util.Map;

import unnamed.AccountApi;
import unnamed.ActionListener;
import unnamed.ApiConstants;
import unnamed.BaseActivity;
import unnamed.Logger;
import unnamed.MessageDialog;
import unnamed.RemitterLookupRequest;
import unnamed.ResponseListener;
import unnamed.ServiceLocator;
import unnamed.TransferApi;
import unnamed.TransferLimits;
import unnamed.UserSession;

@SuppressWarnings("deprecation")
public class IPayTransferActivity extends BaseActivity implements View.OnClickListener, ResponseListener {

    /**
     * Logged before each caught exception so the log shows which screen failed.
     */
    public static final String TAG = IPayTransferActivity.class.getSimpleName();
    /**
     * Both set to this activity in onCreate; the listener is what the API clients call back with
     * each reply.
     */
    Context context;
    ResponseListener responseListener;
    private ProgressDialog progressDialog;
    private UserSession userSession;
    private CoordinatorLayout coordinatorLayout;
    private TextView backView;
    private TextView senderNameView;
    private TextView limitView;
    private TextView bankNameView;
    private TextView accountNameView;
    private TextView accountNumberView;
    private TextView ifscView;
    private EditText amountInput;
    private TextView errorView;
    private String bankName;
    private String accountName;
    private String accountNumber;
    private String ifscCode;
    /**
     * Taken from the intent extras; when null or empty the transfer button shows no dialog and
     * sends nothing.
     */
    private String payeeId;
    private RadioGroup transferModeGroup;
    /**
     * Starts as IMPS and changes only when the radio group reports a check on the IMPS or NEFT
     * button.
     */
    private String transferMode = "IMPS";
    /**
     * The three callbacks are copied from ApiConstants fields in onCreate and may be null, so each
     * is checked before use.
     */
    private ActionListener primaryCallback;
    private ActionListener secondaryCallback;
    private ActionListener tertiaryCallback;

    static {
        // Runs once when the class loads, before any layout inflation, so vector drawables can be
        // loaded from resources through AppCompat.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Holds the payee id that was current when the user pressed confirm; it is the id sent with
     * the transfer.
     */
    private String lastPayeeId = "";
    /**
     * True from a sent transfer until the next reply; onResult reads and clears it.
     */
    private boolean transferSent;

    /**
     * The keyboard is forced visible only when the view actually took focus.
     */
    private void focusView(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Shows the progress dialog and posts the transfer: amount, payee id and mode go in as plain
     * strings beside the session token and mobile number. Offline, only an error dialog appears
     * and no request or flag is set.
     */
    private void submitTransfer(String amount, String payeeId, String txnMode) {
        try {
            if (ServiceLocator.networkChecker.isConnected(context)) {
                progressDialog.setMessage(ApiConstants.msgPleaseWait);
                showProgress();
                Map<String, String> map = new HashMap<>();
                map.put(ApiConstants.keyApiToken, userSession.getApiToken());
                map.put(ApiConstants.keyMn, userSession.getMobile());
                map.put(ApiConstants.keyOperator, "503");
                map.put(ApiConstants.keyAmountShort, amount);
                map.put(ApiConstants.keyField1, payeeId);
                map.put(ApiConstants.keyField2, txnMode);
                map.put(ApiConstants.keyFormat, ApiConstants.keyJson);
                TransferApi.getInstance(context).send(responseListener, ApiConstants.ipayRechargeIpayUrl, map);
                // Set after send returns; if send throws, the catch skips this, so onResult will
                // not treat the next reply as a transfer.
                transferSent = true;
            } else {
                new MessageDialog(context, 3)
                        .setTitle(getString(R.string.oops))
                        .setMessage(getString(R.string.network_conn))
                        .show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.log(e);
        }
    }

    /**
     * Checks run in order and the first failure wins: empty, below the minimum, above the maximum,
     * above the monthly limit. Example: min 100, max 25000, monthly 10000, amount 15000 passes the
     * first three and fails the last, showing the monthly message. Text that is not a number makes
     * parseDouble throw, so it returns false without changing the error label.
     */
    private boolean validateAmount() {
        try {
            if (amountInput.getText().toString().trim().length() < 1) {
                errorView.setText(getString(R.string.err_msg_rbl_amt));
                errorView.setVisibility(View.VISIBLE);
                focusView(amountInput);
                return false;
            } else if (Double.parseDouble(amountInput.getText().toString().trim()) < Double.parseDouble(TransferLimits.instance.getMinAmount())) {
                errorView.setText(TransferLimits.instance.getMinMessage());
                errorView.setVisibility(View.VISIBLE);
                focusView(amountInput);
                return false;
            } else if (Double.parseDouble(amountInput.getText().toString().trim()) > Double.parseDouble(TransferLimits.instance.getMaxAmount())) {
                errorView.setText(TransferLimits.instance.getMaxMessage());
                errorView.setVisibility(View.VISIBLE);
                focusView(amountInput);
                return false;
            } else if (Double.parseDouble(amountInput.getText().toString().trim()) > Double.parseDouble(userSession.getMonthlyLimit())) {
                errorView.setText("Available Monthly Limit \u20b9 " + userSession.getMonthlyLimit());
                errorView.setVisibility(View.VISIBLE);
                focusView(amountInput);
                return false;
            } else {
                errorView.setVisibility(View.GONE);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.log(e);
            return false;
        }
    }

    /**
     * Same checks as validateAmount, but the upper bound is fixed at 49999.0 rather than the
     * configured maximum, while the configured maximum's message is still shown. Example: 49999
     * passes that check, 49999.5 fails it.
     */
    private boolean validateAmountCapped() {
        try {
            if (amountInput.getText().toString().trim().length() < 1) {
                errorView.setText(getString(R.string.err_msg_rbl_amt));
                errorView.setVisibility(View.VISIBLE);
                focusView(amountInput);
                return false;
            } else if (Double.parseDouble(amountInput.getText().toString().trim()) < Double.parseDouble(TransferLimits.instance.getMinAmount())) {
                errorView.setText(TransferLimits.instance.getMinMessage());
                errorView.setVisibility(View.VISIBLE);
                focusView(amountInput);
                return false;
            } else if (Double.parseDouble(amountInput.getText().toString().trim()) > Double.parseDouble("49999.0")) {
                errorView.setText(TransferLimits.instance.getMaxMessage());
                errorView.setVisibility(View.VISIBLE);
                focusView(amountInput);
                return false;
            } else if (Double.parseDouble(amountInput.getText().toString().trim()) > Double.parseDouble(userSession.getMonthlyLimit())) {
                errorView.setText("Available Monthly Limit \u20b9 " + userSession.getMonthlyLimit());
                errorView.setVisibility(View.VISIBLE);
                focusView(amountInput);
                return false;
            } else {
                errorView.setVisibility(View.GONE);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.log(e);
            return false;
        }
    }

    /**
     * Resends the stored uid, password and ip as a login request; its reply arrives through
     * onResult like the others.
     */
    private void loadLoginDetails() {
        try {
            if (ServiceLocator.networkChecker.isConnected(context)) {
                Map<String, String> map = new HashMap<>();
                map.put(ApiConstants.keyUid, userSession.getUid());
                map.put(ApiConstants.keyPwd, userSession.getPassword());
                map.put(ApiConstants.keyIp, userSession.getIp());
                map.put(ApiConstants.keyFormat, ApiConstants.keyJson);
                AccountApi.getInstance(context).sendLoginRequest(responseListener, userSession.getUid(), userSession.getPassword(), true, ApiConstants.loginUrl, map);
            } else {
                new MessageDialog(context, 3)
                        .setTitle(getString(R.string.oops))
                        .setMessage(getString(R.string.network_conn))
                        .show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.log(e);
        }
    }

    /**
     * Requests the remitter details for the session mobile number; the reply also arrives through
     * onResult.
     */
    private void loadRemitterDetails() {
        try {
            if (ServiceLocator.networkChecker.isConnected(context)) {
                Map<String, String> map = new HashMap<>();
                map.put(ApiConstants.keyApiToken, userSession.getApiToken());
                map.put("mobile", userSession.getMobile());
                map.put(ApiConstants.keyFormat, ApiConstants.keyJson);
                RemitterLookupRequest.getInstance(context).send(responseListener, ApiConstants.ipayRemitterDetailsUrl, map);
            } else {
                new MessageDialog(context, 3)
                        .setTitle(getString(R.string.oops))
                        .setMessage(getString(R.string.network_conn))
                        .show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.log(e);
        }
    }

    /**
     * The isShowing guards let show and hide be called in any order without stacking or dismissing
     * twice.
     */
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

    /**
     * One listener for every request this screen makes, so each branch must suit replies from
     * transfers, remitter lookups and logins alike.
     */
    @Override
    public void onResult(String result, String message) {
        try {
            hideProgress();
            // Captured and cleared first, so replies to reloads started below see false and do not
            // reload again.
            boolean afterTransfer = transferSent;
            transferSent = false;
            // SUCCESS notifies the tertiary, primary and secondary callbacks in that order with
            // the same arguments.
            if (result.equals("SUCCESS")) {
                if (tertiaryCallback != null) {
                    tertiaryCallback.onAction(userSession, null, "1", "2");
                }
                if (primaryCallback != null) {
                    primaryCallback.onAction(userSession, null, "1", "2");
                }
                if (secondaryCallback != null) {
                    secondaryCallback.onAction(userSession, null, "1", "2");
                }
            } else  if (result.equals("TXN")) {
                senderNameView.setText(userSession.getName() + " ( " + ApiConstants.rupeePrefix + userSession.getBalance() + " )");
                limitView.setText("Available Monthly Limit \u20b9 " + (Double.valueOf(userSession.getMonthlyLimit())).toString());
                if (tertiaryCallback != null) {
                    tertiaryCallback.onAction(userSession, null, "1", "2");
                }
                if (primaryCallback != null) {
                    primaryCallback.onAction(userSession, null, "1", "2");
                }
                if (secondaryCallback != null) {
                    secondaryCallback.onAction(userSession, null, "1", "2");
                }
            } else if (result.equals("SIPAY")) {
                loadRemitterDetails();
                loadLoginDetails();
                ApiConstants.sessionCounter = 1;
                new MessageDialog(context, 2)
                        .setTitle("SUCCESS")
                        .setMessage(message)
                        .show();
                amountInput.setText("");
            } else if (result.equals("PIPAY")) {
                loadRemitterDetails();
                loadLoginDetails();
                ApiConstants.sessionCounter = 1;
                new MessageDialog(context, 2)
                        .setTitle("PENDING")
                        .setMessage(message)
                        .show();
                amountInput.setText("");
            } else {
                // On failure the remitter and the login are still reloaded, because the amount
                // field is left as is and the labels need the latest figures. Only once per
                // transfer: a failing reload also lands here and must not reload again.
                if (afterTransfer) {
                    loadRemitterDetails();
                    loadLoginDetails();
                }
                // The error dialog is titled with the raw result string itself.
                ApiConstants.sessionCounter = 1;
                new MessageDialog(context, 3)
                        .setTitle(result)
                        .setMessage(message)
                        .show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.log(e);
        }
    }

    /**
     * Starts the tabs screen and finishes this one, the same as the back label set up in onCreate.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(context, IPayTabsActivity.class));
        ((Activity) context).finish();
    }

    /**
     * Only the transfer button is handled; transfer type "1" selects the capped validation. Each
     * branch returns before showing anything when the amount is invalid or there is no payee.
     */
    @Override
    public void onClick(View view) {

        try {
            switch (view.getId()) {
                case R.id.btn_transfer:
                    try {
                        MessageDialog messageDialog;
                        if (userSession.getTransferType().equals("1")) {
                            if (validateAmountCapped()) {
                                if (payeeId != null && payeeId.length() > 0) {
                                    // The dialog shows the amount as it is now; the confirm action
                                    // reads the field again when pressed.
                                    messageDialog = new MessageDialog(context, 0)
                                            .setTitle(accountNumber)
                                            .setMessage(accountName + " ( " + accountNumber + " ) " + ApiConstants.htmlBreak + " Amount " + ApiConstants.rupeePrefix + amountInput.getText().toString().trim())
                                            .setNegativeText(context.getString(R.string.cancel))
                                            .setPositiveText(context.getString(R.string.confirm))
                                            .setCancelable(true)
                                            .setNegativeAction(new MessageDialog.DialogAction() {
                                                @Override
                                                public void onClick(MessageDialog dialog) {
                                                    dialog.dismiss();
                                                    // Cancelling also clears the amount, so the user
                                                    // starts the entry again.
                                                    amountInput.setText("");
                                                }
                                            })
                                            .setPositiveAction(new MessageDialog.DialogAction() {
                                                @Override
                                                public void onClick(MessageDialog dialog) {
                                                    dialog.dismiss();
                                                    lastPayeeId = payeeId;
                                                    // The amount is read again here, at confirm time,
                                                    // and sent with the mode selected at that moment.
                                                    submitTransfer(amountInput.getText().toString().trim(), lastPayeeId, transferMode);
                                                    if (amountInput != null) {
                                                        // The keyboard is hidden after submitting, because
                                                        // the window was set to keep it visible.
                                                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                                        imm.hideSoftInputFromWindow(amountInput.getWindowToken(), 0);
                                                    }
                                                }
                                            });
                                } else {
                                    // These returns are what make messageDialog definitely
                                    // assigned when show is reached below.
                                    return;
                                }
                            } else {
                                return;
                            }
                        } else {
                            if (validateAmount()) {
                                if (payeeId != null && payeeId.length() > 0) {
                                    messageDialog = new MessageDialog(context, 0)
                                            .setTitle(accountNumber)
                                            .setMessage(accountName + " ( " + accountNumber + " ) " + ApiConstants.htmlBreak + " Amount " + ApiConstants.rupeePrefix + amountInput.getText().toString().trim())
                                            .setNegativeText(context.getString(R.string.cancel))
                                            .setPositiveText(context.getString(R.string.confirm))
                                            .setCancelable(true)
                                            .setNegativeAction(new MessageDialog.DialogAction() {
                                                @Override
                                                public void onClick(MessageDialog dialog) {
                                                    dialog.dismiss();
                                                    amountInput.setText("");
                                                }
                                            })
                                            .setPositiveAction(new MessageDialog.DialogAction() {
                                                @Override
                                                public void onClick(MessageDialog dialog) {
                                                    dialog.dismiss();
                                                    lastPayeeId = payeeId;
                                                    submitTransfer(amountInput.getText().toString().trim(), lastPayeeId, transferMode);
                                                    if (amountInput != null) {
                                                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                                        imm.hideSoftInputFromWindow(amountInput.getWindowToken(), 0);
                                                    }
                                                }
                                            });
                                } else {
                                    return;
                                }
                            } else {
                                return;
                            }
                        }
                        // Reached only when validation passed and a payee id exists.
                        messageDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.log(e);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard up from the start, since the amount field is the only input.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setContentView(R.layout.activity_ipaytransfer);
        context = this;
        responseListener = this;
        // Taken from static fields in ApiConstants; any of them may be null here.
        primaryCallback = ApiConstants.distributorApi;
        secondaryCallback = ApiConstants.masterDistributorApi;
        tertiaryCallback = ApiConstants.ekoApi;
        this.userSession = new UserSession(this.getApplicationContext());
        progressDialog = new ProgressDialog(this);
        // Not cancellable, so the user cannot dismiss it while a request is in flight; onResult
        // hides it.
        progressDialog.setCancelable(false);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);

        backView = (TextView) findViewById(R.id.back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context, IPayTabsActivity.class));
                ((Activity) context).finish();
            }
        });
        senderNameView = (TextView) findViewById(R.id.sendername);
        limitView = (TextView) findViewById(R.id.limit);
        amountInput = (EditText) findViewById(R.id.input_amt);
        errorView = (TextView) findViewById(R.id.errorinputAmt);
        bankNameView = (TextView) findViewById(R.id.bankname);
        accountNameView = (TextView) findViewById(R.id.acname);
        accountNumberView = (TextView) findViewById(R.id.acno);
        ifscView = (TextView) findViewById(R.id.ifsc);

        try {
            // Without extras, payeeId stays null and the payee labels keep their layout text, so
            // no transfer can be started.
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                payeeId = (String) bundle.get(ApiConstants.keyBencodeIpay);
                bankName = (String) bundle.get(ApiConstants.keyBankIpay);
                accountName = (String) bundle.get(ApiConstants.keyAcNameIpay);
                accountNumber = (String) bundle.get(ApiConstants.keyAcnoIpay);
                ifscCode = (String) bundle.get(ApiConstants.keyIfscIpay);
                bankNameView.setText(bankName);
                accountNameView.setText(accountName);
                accountNumberView.setText(accountNumber);
                ifscView.setText(ifscCode);
            }
            // A failure in any cast or label here is caught below and skips the remaining labels.
            senderNameView.setText(userSession.getName() + " ( " + ApiConstants.rupeePrefix + userSession.getBalance() + " )");
            // The limit is parsed and printed as a Double, so "5000" shows as "5000.0"; text that
            // does not parse throws and is caught below.
            limitView.setText("Available Monthly Limit \u20b9 " + (Double.valueOf(userSession.getMonthlyLimit())).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        transferModeGroup = (RadioGroup) findViewById(R.id.radiogroup);
        transferModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Any other checked id leaves the mode unchanged.
                switch (checkedId) {
                    case R.id.imps:
                        transferMode = "IMPS";
                        break;
                    case R.id.neft:
                        transferMode = "NEFT";
                        break;
                }
            }
        });

        // The watcher validates on every edit, so errors show before the button is pressed.
        amountInput.addTextChangedListener(new AmountTextWatcher(amountInput));
        findViewById(R.id.btn_transfer).setOnClickListener(this);
    }


    /**
     * Re-validates the amount after each text change, using the same rule choice as the transfer
     * button.
     */
    class AmountTextWatcher implements TextWatcher {
        private View inputView;

        private AmountTextWatcher(View view) {
            inputView = view;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Ignores edits from any view other than the amount field.
            if (inputView.getId() != R.id.input_amt) {
                return;
            }
            try {
                // An empty field only hides the error rather than showing the empty-amount
                // message.
                if (amountInput.getText().toString().trim().isEmpty()) {
                    errorView.setVisibility(View.GONE);
                } else if (amountInput.getText().toString().trim().equals("0")) {
                    amountInput.setText("");
                } else if (userSession.getTransferType().equals("1")) {
                    validateAmountCapped();
                } else {
                    validateAmount();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.log(TAG);
                Logger.log(e);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    }
}
