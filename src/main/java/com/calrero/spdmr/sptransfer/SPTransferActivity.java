/*
 * Shows one payee's name, account number and IFSC code, read from intent extras, and sends a
 * remittance of the typed amount by IMPS or NEFT after the user confirms it in a dialog. Control
 * runs from onCreate to onClick, then validateAmount, the confirm dialog, submitTransfer and
 * finally onResult. For "TRANS" and "PENDING" replies, onResult calls refreshAccountDetails, whose
 * reply comes back to onResult as well. transferMode is shared state: the radio group listener
 * writes it and submitTransfer reads it. The progress dialog and callback are set up in onCreate,
 * so they must exist before any request is sent.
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
import unnamed.ResponseListener;
import unnamed.ServiceLocator;
import unnamed.TransactionStatusRequest;
import unnamed.UserSession;

/**
 * Screen for sending an amount to one payee whose details arrive as intent extras. The transfer
 * result and the account refresh that follows both come back through onResult, because
 * both requests pass this activity as the listener.
 */
public class SPTransferActivity extends BaseActivity implements View.OnClickListener, ResponseListener {

    /**
     * Label passed to Logger.log in the catch blocks of submitTransfer, refreshAccountDetails and
     * onResult.
     */
    public static final String  TAG = "SPTransferActivity";

    private CoordinatorLayout     rootLayout;
    private UserSession           session;
    private Context               context;
    private EditText              amountInput;
    private TextInputLayout       amountLayout;
    private TextView              nameView;
    private TextView              accountNameView;
    private TextView              accountNumberView;
    private TextView              ifscView;
    private Toolbar               toolbar;
    private RadioGroup            transferModeGroup;
    /**
     * Starts as "IMPS", so an untouched radio group sends IMPS. Only the imps and neft ids change
     * it, and any other checked id keeps the previous value.
     */
    private String                transferMode       = "IMPS";
    /**
     * Set only from intent extras in onCreate, and null when there are no extras. onClick will not
     * open the confirm dialog while this is null.
     */
    private String                payeeId;
    private String                payeeName;
    private String                accountNumber;
    private String                ifscCode;
    private ProgressDialog        progressDialog;
    /**
     * Holds this activity, assigned in onCreate. Both the transfer and the refresh request get it
     * as their listener, which is how their replies reach onResult.
     */
    ResponseListener              callback;
    /**
     * Set from ApiConstants in onCreate. onResult calls it, when non-null, on every reply except
     * "TRANS" and "PENDING".
     */
    ActionListener                primaryListener;
    /**
     * Called after primaryListener on the same branches, and skipped when null.
     */
    ActionListener                fallbackListener;

    /**
     * The keyboard mode changes only when the view actually takes focus.
     */
    private void       focusAndShowKeyboard    (View view)             {
        if (view.requestFocus())            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Sends one transfer request when a network is available. The progress dialog stays up until
     * onResult hides it, so every reply path has to reach hideProgress.
     */
    private void       submitTransfer          (String sender, String receiever, String amount, String ifsc)             {
        try                                                         {
            if (ServiceLocator.networkChecker.isConnected(this.context)) {
                progressDialog.setMessage(ApiConstants.msgPleaseWait);
                showProgress();
                Map<String, String> params = new HashMap<>();
                params.put(ApiConstants.keyApiToken, session.getApiToken());
                // Session value is "d" followed by the current time in milliseconds. For example,
                // a clock reading of 1234 gives "d1234", so each call normally sends a new value.
                params.put(ApiConstants.keySession,
                        "d" + System.currentTimeMillis());
                params.put(ApiConstants.keyNumber, sender);
                params.put(ApiConstants.keyBenCode, receiever);
                params.put(ApiConstants.keyAmountLong, amount);
                params.put(ApiConstants.keyBeneIfsc, ifsc);
                // Read at send time, so the radio choice in effect when Confirm is pressed is the
                // one sent.
                params.put(ApiConstants.keyImpsType, this.transferMode);
                params.put(ApiConstants.keyFormat, ApiConstants.keyJson);

                TransactionStatusRequest.getInstance(context).send(callback,
                        ApiConstants.dmrRemitUrl, params);
            } else {
                // Without a connection only an error dialog appears; the progress dialog was never
                // shown, so there is nothing to hide.
                new MessageDialog(this.context, 3).
                        setTitleText(this.context.getString(R.string.oops)).
                        setContentText(this.context.getString(R.string.network_conn)).
                        show();
            }
        } catch (Exception e)                                       {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Checks only that the trimmed text is non-empty. "   " fails, while "0" passes. On failure
     * the error appears under the field and focus moves to it; on success setErrorEnabled(false)
     * clears any earlier error.
     */
    private boolean    validateAmount          ()   {
        if (amountInput.getText().toString().trim().length() < 1)         {
            amountLayout.setError(getString(R.string.err_amt));
            focusAndShowKeyboard(amountInput);
            return false;
        } else amountLayout.setErrorEnabled(false);
        return true;
    }

    /**
     * Refreshes account data by logging in again with the stored credentials. The reply arrives at
     * onResult like any other, so a successful refresh takes the "SUCCESS" branch there.
     */
    private void       refreshAccountDetails   ()                          {
        try {
            if (ServiceLocator.networkChecker.isConnected(this.context)) {
                Map<String, String> params = new HashMap<>();
                params.put(ApiConstants.keyUid, session.getUserId());
                params.put(ApiConstants.keyPwd, session.getPassword());
                params.put(ApiConstants.keyIp, session.getIp());
                params.put(ApiConstants.keyRegId, session.getRegId());
                params.put(ApiConstants.keyFormat, ApiConstants.keyJson);
                // No progress dialog is shown for this request, and onResult's hideProgress call
                // is harmless here because it checks isShowing first.
                AccountApi.getInstance(this.context).sendLoginRequest(this.callback,
                        session.getUserId(),
                        session.getPassword(),
                        true,
                        ApiConstants.loginUrl, params);
            } else {
                new MessageDialog(this.context, 3).
                        setTitleText(this.context.getString(R.string.oops)).
                        setContentText(this.context.getString(R.string.network_conn)).
                        show();
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * The isShowing check keeps a second call from showing the dialog again.
     */
    private void       showProgress            ()    {
        if(!this.progressDialog.isShowing()) progressDialog.show();
    }

    /**
     * Safe to call on every reply, because it dismisses only when the dialog is showing.
     */
    private void       hideProgress            ()     {
        if(this.progressDialog.isShowing()) this.progressDialog.dismiss();
    }

        @Override
    public void onResult            (String type, final String message)                     {
        try                                                         {
            // Hidden before any branch, so every reply, including the refresh reply, clears the
            // waiting state.
            hideProgress();
            // "SUCCESS" takes the final else branch. Everything else splits into "TRANS",
            // "PENDING", "ERROR" and any other type.
            if (!type.equals("SUCCESS"))                            {
                if (type.equals("TRANS"))                           {
                    // The refresh request starts before the success dialog appears, so the account
                    // data reloads while the user reads the message.
                    refreshAccountDetails();
                    new MessageDialog(context, 2).
                            setTitleText(context.getResources().getString(R.string.success)).
                            setContentText(message).
                            setConfirmText("Ok").
                            setConfirmClickListener(new MessageDialog.DialogAction() {
                                @Override
                                public void onClick(MessageDialog dialog) {
                                    dialog.dismiss();
                                }
                            }).
                            show();
                } else if (type.equals("PENDING"))                  {
                    refreshAccountDetails();
                    new MessageDialog(context, 2).
                            setTitleText(context.getResources().getString(R.string.pending)).
                            setContentText(message).
                            setConfirmText("Ok").
                            setConfirmClickListener(new MessageDialog.DialogAction() {
                                @Override
                                public void onClick(MessageDialog dialog) {
                                    dialog.dismiss();
                                }
                            }).
                            show();
                } else if(type.equals("ERROR"))       {
                    // The "ERROR" branch and the catch-all branch below do the same thing: they
                    // show the message, then notify both listeners.
                    new MessageDialog(this.context, 3).
                            setTitleText(this.context.getString(R.string.oops)).
                            setContentText(message).
                            show();
                    if (this.primaryListener != null)
                        this.primaryListener.onAction(this.session,
                                null,
                                "1",
                                "2");
                    // Returning here skips only the fallback call, since nothing else follows in
                    // this branch.
                    if (this.fallbackListener == null)      return;
                    this.fallbackListener.onAction(this.session,
                            null,
                            "1",
                            "2");
                } else {
                    new MessageDialog(this.context, 3).
                            setTitleText(this.context.getString(R.string.oops)).
                            setContentText(message).
                            show();
                    if (this.primaryListener != null)
                        this.primaryListener.onAction(this.session,
                                null,
                                "1",
                                "2");
                    if (this.fallbackListener == null)      return;
                    this.fallbackListener.onAction(this.session,
                            null,
                            "1",
                            "2");
                }
            } else {
                // A "SUCCESS" reply shows no dialog and only notifies the listeners.
                if (this.primaryListener != null)
                    this.primaryListener.onAction(this.session,
                            null,
                            "1",
                            "2");
                if (this.fallbackListener == null)          return;
                this.fallbackListener.onAction(this.session,
                        null,
                        "1",
                        "2");
            }
        } catch (Exception e)                                      {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void             onBackPressed           ()  {
        finish();
    }

    @Override
    public void                 onClick                 (View v)                    {
        try {
            // Only the transfer button is handled, even though this listener is registered on just
            // that view.
            if(v.getId() == R.id.btn_transfer)                    {
                try                                             {
                    // validateAmount runs first, so the amount error can appear even when no payee
                    // was passed in.
                    if (validateAmount() && this.payeeId != null)     {
                        new MessageDialog(this.context, 0).
                                setTitleText(this.accountNumber).
                                setContentText(this.payeeName + "( " + this.accountNumber + " ) <br/>  Amount " + this.amountInput.getText().toString().trim ()).
                                setCancelText(context.getString(R.string.cancel)).
                                setConfirmText(context.getString(R.string.confirm)).
                                showCancelButton(true).
                                setCancelClickListener(new MessageDialog.DialogAction() {
                                    @Override
                                    public void onClick(MessageDialog dialog) {
                                        dialog.dismiss ();
                                        // Cancelling clears the amount, so the user has to type it
                                        // again before retrying.
                                        amountInput.setText("");
                                    }
                                })
                                .setConfirmClickListener(new MessageDialog.DialogAction() {
                                    @Override
                                    public void onClick(MessageDialog dialog) {
                                        dialog.dismiss ();
                                        // The amount is read here, before the field is cleared on
                                        // the next line; reversing the order would send an empty
                                        // amount.
                                        submitTransfer(session.getSenderNumber (), payeeId, amountInput.getText().toString ().trim (), ifscCode);
                                        amountInput.setText("");
                                    }
                                }).
                                show();
                    }
                } catch (Exception e)                           {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void      onCreate                (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opens with the keyboard shown so the amount can be typed at once.
        getWindow().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setContentView(R.layout.activity_transfer);
        this.context =                                      this;
        // Must be assigned before any request is sent, because both requests pass this field as
        // their listener.
        this.callback =                                     this;
        this.primaryListener =                              ApiConstants.distributorApi;
        this.fallbackListener =                             ApiConstants.retailerApi;
        this.session =                                      new UserSession(getApplicationContext());
        this.progressDialog =                               new ProgressDialog(this);
        // Not cancelable, so the user cannot dismiss it while a transfer is pending; only
        // hideProgress closes it.
        this.progressDialog.setCancelable(false);
        this.rootLayout = (CoordinatorLayout)               findViewById(R.id.coordinatorprofile);
        this.toolbar =(Toolbar)                             findViewById(R.id.toolbar);
        this.toolbar.setTitle("");
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.amountLayout =(TextInputLayout)                findViewById(R.id.input_layout_amount);
        this.amountInput =(EditText)                        findViewById(R.id.input_amt);
        this.nameView =(TextView)                           findViewById(R.id.name);
        this.accountNameView =(TextView)                    findViewById(R.id.acname);
        this.accountNumberView =(TextView)                  findViewById(R.id.acno);
        this.ifscView =(TextView)                           findViewById(R.id.ifsc);
        try                                                 {
            Bundle extras =                                 getIntent().getExtras();
            if (extras != null)                             {
                // An extra that is not a String throws ClassCastException, which the catch below
                // absorbs, leaving this and the later fields unset.
                this.payeeId =                              (String) extras.get(ApiConstants.keyBencodeEko);
                this.payeeName =                            (String) extras.get(ApiConstants.keyAcNameEko);
                this.accountNumber =                        (String) extras.get(ApiConstants.keyAcnoEko);
                this.ifscCode =                             (String) extras.get(ApiConstants.keyIfscEko);
                this.nameView.setText("Paying to \n" + this.payeeName);
                this.accountNameView.setText("A/C Name : " + this.payeeName);
                this.accountNumberView.setText("A/C Number : " + this.accountNumber);
                this.ifscView.setText("IFSC Code : " + this.ifscCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        transferModeGroup = (RadioGroup) findViewById(R.id.radiogroup);
        transferModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void  onCheckedChanged                           (RadioGroup group, int checkedId)       {
                switch (checkedId)                                  {
                    case R.id.imps:                                                 transferMode =      "IMPS";
                                                                                                        break;
                    case R.id.neft:                                                 transferMode =      "NEFT";
                                                                                                        break;
                }
            }
        });
        // Registered last, so a click can only arrive after the views and payee fields are set up.
        findViewById(R.id.btn_transfer).setOnClickListener(this);
    }

}
