/*
 * Sends every request through one helper, post, which records a step name and sends the shared
 * parameters plus any extra key/value pairs through SPaisaRequest. onResult routes each reply by
 * that step name. The validate sent on each resume, when it succeeds, shows the main panel and
 * loads beneficiaries, and that success in turn loads history, so one validate leads to three
 * requests in sequence. Register and delete continue with another request, and add opens
 * SPOTCActivity. Reply data is read from UserSession, AppCache and AppData rather than from
 * onResult's arguments, and the rows are rebuilt from those lists each time.
 */
package com.calrero.spdmr.sptransfer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrero.R;

import java.util.HashMap;
import java.util.Map;

import unnamed.AccountItem;
import unnamed.ApiConstants;
import unnamed.AppCache;
import unnamed.AppData;
import unnamed.BaseActivity;
import unnamed.Logger;
import unnamed.MessageDialog;
import unnamed.ResponseListener;
import unnamed.SPaisaRequest;
import unnamed.ServiceLocator;
import unnamed.TransferRecord;
import unnamed.UserSession;

/**
 * The SPaisa sender screen, for the session's sender number: the sender (validateCustomer, or
 * registerCustomer when unknown), the beneficiaries (pay: SPTransferActivity; delete; add: its
 * OTC on SPOTCActivity) and the transfers (a failed one can be sent again on
 * SPReTransferActivity). Every reply is (statuscode, status): "TXN" is done, "RNF" an unknown
 * sender, anything else an error.
 */
public class SPaisaActivity extends BaseActivity implements View.OnClickListener, ResponseListener {
    private static final String TAG = "SPaisaActivity";
    private UserSession session;
    private TextView senderView;
    /**
     * After a validate reply, exactly one of these is visible: the register panel for an unknown
     * sender, or the main panel on success.
     */
    private View registerPanel, mainPanel;
    private LinearLayout beneficiaryRows, transactionRows;
    private EditText senderName, beneName, beneAcno, beneIfsc;
    /** What the last request asked for, so that its reply is read for that. */
    private String step = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spaisa);
        session = new UserSession(getApplicationContext());
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The title uses the session's sender number, the same number sent as keyNumber with every
        // request.
        toolbar.setTitle("SPaisa " + session.getSenderNumber());
        setSupportActionBar(toolbar);
        senderView = (TextView) findViewById(R.id.sp_sender);
        registerPanel = findViewById(R.id.sp_register);
        mainPanel = findViewById(R.id.sp_main);
        beneficiaryRows = (LinearLayout) findViewById(R.id.sp_beneficiaries);
        transactionRows = (LinearLayout) findViewById(R.id.sp_transactions);
        senderName = (EditText) findViewById(R.id.sp_sender_name);
        beneName = (EditText) findViewById(R.id.sp_bene_name);
        beneAcno = (EditText) findViewById(R.id.sp_bene_acno);
        beneIfsc = (EditText) findViewById(R.id.sp_bene_ifsc);
        findViewById(R.id.sp_btn_register).setOnClickListener(this);
        findViewById(R.id.sp_btn_add).setOnClickListener(this);
    }

    /** The sender and the lists are loaded again whenever the screen shows (after a transfer, an OTC ...). */
    @Override
    protected void onResume() {
        super.onResume();
        // This is also the first request after onCreate, so the panels keep the layout's initial
        // visibility until its reply arrives.
        post("validate", ApiConstants.dmrValidateCustomerUrl);
    }

    /**
     * keysAndValues must hold pairs, with keys at even indexes and values at odd ones; for example
     * (keyName, "x") adds one pair, while an odd count reads past the end and the exception is
     * only logged.
     */
    private void post(String step, String url, String... keysAndValues) {
        try {
            // The offline check comes before step is set, so an offline tap keeps the previous
            // step for any reply still pending.
            if (!ServiceLocator.networkChecker.isConnected(this)) {
                new MessageDialog(this, 3).setTitleText(getString(R.string.oops)).setContentText(getString(R.string.network_conn)).show();
                return;
            }
            // Each post overwrites this, and replies are read against the latest step; a delete
            // tapped while history is loading makes the history reply be read as the delete's.
            this.step = step;
            Map<String, String> params = new HashMap<>();
            params.put(ApiConstants.keyApiToken, session.getApiToken());
            // Each request gets a new session value: "d" followed by the current time in
            // milliseconds.
            params.put(ApiConstants.keySession, "d" + System.currentTimeMillis());
            params.put(ApiConstants.keyNumber, session.getSenderNumber());
            for (int i = 0; i < keysAndValues.length; i += 2)
                params.put(keysAndValues[i], keysAndValues[i + 1]);
            // The pairs are put before this and after the shared keys, so a pair can replace a
            // shared key, but this format entry always wins.
            params.put(ApiConstants.keyFormat, ApiConstants.keyJson);
            SPaisaRequest.getInstance(this).sendRequest(this, url, params);
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.log(e);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.sp_btn_register) {
            // Registering needs a non-blank name; the error uses the first-name message.
            if (senderName.getText().toString().trim().length() < 1) {
                senderName.setError(getString(R.string.err_msg_first_name));
                return;
            }
            post("register", ApiConstants.dmrRegisterCustomerUrl, ApiConstants.keyName, senderName.getText().toString().trim());
        } else {
            // Fields are checked in the order name, account, IFSC; only the first blank one gets
            // an error, showing its own hint, and nothing is sent.
            for (EditText field : new EditText[]{beneName, beneAcno, beneIfsc})
                if (field.getText().toString().trim().length() < 1) {
                    field.setError(field.getHint());
                    return;
                }
            // The IFSC is trimmed and upper-cased before sending, so " abcd0123456 " goes out as
            // "ABCD0123456".
            post("add", ApiConstants.dmrAddBeneficiaryUrl, ApiConstants.keyName, beneName.getText().toString().trim(),
                    ApiConstants.keyAcno, beneAcno.getText().toString().trim(),
                    ApiConstants.keyBeneIfsc, beneIfsc.getText().toString().trim().toUpperCase());
        }
    }

    @Override
    public void onResult(String code, String message) {
        try {
            // RNF is handled only for validate, where it marks an unknown sender: the message is
            // shown inline and the register panel replaces the main panel, while RNF for any other
            // step falls to the error branch.
            if (step.equals("validate") && code.equals("RNF")) {
                senderView.setText(message);
                registerPanel.setVisibility(View.VISIBLE);
                mainPanel.setVisibility(View.GONE);
            } else if (!code.equals("TXN")) {
                new MessageDialog(this, 3).setTitleText(getString(R.string.oops)).setContentText(message).show();
            } else if (step.equals("validate")) {
                // The text comes from the session: the sender's name on one line, then "Available
                // Monthly Limit " with rupeePrefix and the limit, for example 25000.
                senderView.setText(session.getSenderName() + "\nAvailable Monthly Limit " + ApiConstants.rupeePrefix + session.getMonthlyLimit());
                registerPanel.setVisibility(View.GONE);
                mainPanel.setVisibility(View.VISIBLE);
                // Starts the chain validate, then beneficiaries, then history.
                post("beneficiaries", ApiConstants.dmrBeneficiariesUrl);
            } else if (step.equals("register")) {
                // After registering, the sender is validated again, and that success then loads
                // the lists.
                post("validate", ApiConstants.dmrValidateCustomerUrl);
            } else if (step.equals("beneficiaries")) {
                showBeneficiaries();
                // History is requested only after the beneficiary rows have been rebuilt.
                post("history", ApiConstants.dmrTransactionHistoryUrl);
            } else if (step.equals("history")) {
                showTransactions();
            } else if (step.equals("add")) {
                Intent intent = new Intent(this, SPOTCActivity.class);
                intent.putExtra(ApiConstants.transferOtc, AppData.otcRefCode);
                intent.putExtra(ApiConstants.custTypeCode, session.getSenderNumber());
                // The IFSC is read before the fields are cleared on the next lines; clearing them
                // first would pass an empty IFSC.
                intent.putExtra(ApiConstants.ifscLabel, beneIfsc.getText().toString().trim().toUpperCase());
                beneName.setText("");
                beneAcno.setText("");
                beneIfsc.setText("");
                startActivity(intent);
            } else if (step.equals("delete")) {
                // After a delete the beneficiary list is reloaded, and that reply in turn reloads
                // history.
                new MessageDialog(this, 2).setTitleText(getString(R.string.success)).setContentText(message).show();
                post("beneficiaries", ApiConstants.dmrBeneficiariesUrl);
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.log(e);
        }
    }

    /** A row: its text and, for each label given, a button that runs the matching action. */
    private void addRow(LinearLayout rows, String text, String[] labels, final Runnable[] actions) {
        LinearLayout row = new LinearLayout(this);
        TextView textView = new TextView(this);
        textView.setText(text);
        // Width 0 with weight 1 lets the text take whatever space the buttons leave.
        row.addView(textView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        // Labels and actions are matched by index, and the loop runs over the labels, so any extra
        // actions are never attached.
        for (int i = 0; i < labels.length; i++) {
            // Copied into a final local so each listener captures the action for its own index.
            final Runnable action = actions[i];
            Button button = new Button(this);
            button.setText(labels[i]);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    action.run();
                }
            });
            row.addView(button);
        }
        rows.addView(row);
    }

    private void showBeneficiaries() {
        // Cleared first, so each reload replaces the rows instead of adding to them.
        beneficiaryRows.removeAllViews();
        // The rows come from AppCache.beneficiaries, not from the reply message.
        for (final AccountItem item : AppCache.beneficiaries) {
            addRow(beneficiaryRows, item.getName() + "\n" + item.getAccountNumber() + "  " + item.getIfsc(),
                    new String[]{"Pay", "Delete"}, new Runnable[]{new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(SPaisaActivity.this, SPTransferActivity.class);
                            intent.putExtra(ApiConstants.keyBencodeEko, item.getId());
                            intent.putExtra(ApiConstants.keyAcNameEko, item.getName());
                            intent.putExtra(ApiConstants.keyAcnoEko, item.getAccountNumber());
                            intent.putExtra(ApiConstants.keyIfscEko, item.getIfsc());
                            startActivity(intent);
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            // Delete sends the item's id under keyBenCode, while Pay sends the
                            // same id under keyBencodeEko.
                            post("delete", ApiConstants.dmrDeleteBeneficiaryUrl, ApiConstants.keyBenCode, item.getId());
                        }
                    }});
        }
    }

    private void showTransactions() {
        transactionRows.removeAllViews();
        for (final TransferRecord record : AppData.spaisaTransactions) {
            String text = record.getTranid() + "  " + record.getStatus() + "\n" + ApiConstants.rupeePrefix + record.getAmount()
                    + " to " + record.getBankAccountNumber() + "\n" + record.getTimestamp();
            Runnable retry = new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(SPaisaActivity.this, SPReTransferActivity.class);
                    intent.putExtra(ApiConstants.keyTransRefId, record.getTranid());
                    intent.putExtra(ApiConstants.keyAmountLong, record.getAmount());
                    startActivity(intent);
                }
            };
            // Only the exact status "FAILED" gets a Retry button; other rows get an empty label
            // array, so the retry action is never attached.
            boolean failed = record.getStatus().equals("FAILED");
            addRow(transactionRows, text, failed ? new String[]{"Retry"} : new String[0], new Runnable[]{retry});
        }
    }
}
