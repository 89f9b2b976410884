/*
 * Shows one beneficiary's bank details, taken from the launching intent's extras, and sends a
 * money transfer for a typed amount. onCreate reads the extras, fills the header from UserSession
 * and sends a session keep-alive check. Every edit to the amount revalidates it against
 * AppData.transferLimits and the monthly limit. Pressing transfer validates again, asks for
 * confirmation and posts through submitTransfer, whose outcome lands in onRechargeResult. A
 * SUCCESS or PENDING transfer refetches the remitter, logs in again and sets
 * ApiConstants.sessionCounter to 1. Those replies reach onResult, which either redraws the header
 * or notifies the listeners taken from ApiConstants.
 */
package com.calrero.rbldmr.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatDelegate;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calrero.R;

import java.util.HashMap;
import java.util.Map;

import unnamed.ActionListener;
import unnamed.ApiConstants;
import unnamed.ApiResponse;
import unnamed.AccountApi;
import unnamed.AppData;
import unnamed.BaseActivity;
import unnamed.RechargeListener;
import unnamed.MessageDialog;
import unnamed.ServiceLocator;
import unnamed.RemitterQueryRequest;
import unnamed.ResponseListener;
import unnamed.SessionCheckRequest;
import unnamed.TransferRequest;
import unnamed.UserSession;
import unnamed.Logger;

/**
 * Acts as View.OnClickListener for the transfer button, RechargeListener for the transfer result
 * and ResponseListener for the session, remitter and login replies.
 */
public class RBLTransferActivity extends BaseActivity implements View.OnClickListener, RechargeListener, ResponseListener {


    private UserSession session;
    ResponseListener apiListener;
    /**
     * Holds this same activity, so TransferRequest replies reach onRechargeResult. apiListener
     * routes every other request to onResult.
     */
    private RechargeListener transferListener;
    Context context;
    public static final String tag = RBLTransferActivity.class.getSimpleName();
    private CoordinatorLayout coordinatorLayout;
    private ProgressDialog progressDialog;
    private RadioGroup transfermode;
    /**
     * This is sent as field2. It starts at IMPS and only the radio group listener changes it, so
     * IMPS is sent if no radio button is touched.
     */
    private String transferType = "IMPS";
    private TextView sendername;
    /**
     * This is compared case-sensitively with session.getGender() to choose the woman icon.
     */
    private String genders = "FEMALE";

    private EditText input_amt;
    private TextView errorinputAmt,bankname,acname,acno,ifsc,limit;
    /**
     * These are filled from the intent extras in onCreate. While bencode or orgAckNo is null, as
     * when the screen opens without extras, the transfer button does nothing after validation.
     */
    private String bencode,orgAckNo,bank,accountName,accountNo,accountIfsc;
    private ImageView gender;
    private TextView back;

    /**
     * This field and the two below are read from ApiConstants.masterDistributorApi, dmrApi and
     * distributorApi in onCreate. Any of them may be null, and onResult checks each before calling
     * it.
     */
    private ActionListener secondaryListener;
    private ActionListener tertiaryListener;

    private ActionListener primaryListener;

    /**
     * Rebuilt on each confirmation, then passed to submitTransfer.
     */
    private String remark = "";

    static {
        // Enables resource vector drawables through the support library once, at class load.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * The keyboard is forced visible only when the focus request succeeds. A view that cannot take
     * focus leaves the input mode unchanged.
     */
    private void focusView(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }



    /**
     * amt is sent as the raw trimmed text. remark carries "bencode_orgAckNo", and movalue carries the
     * transfer mode. Results arrive in onRechargeResult as "TRANSFER".
     */
    private void submitTransfer(String amt, String remark, String movalue) {

        try {
            if (ServiceLocator.networkChecker.isConnected(context)) {
                progressDialog.setMessage(ApiConstants.msgPleaseWait);
                // Progress stays up until onRechargeResult, which hides it first on every path.
                showProgress();

                Map<String, String> params = new HashMap<>();
                params.put(ApiConstants.keyApiToken, session.getApiToken());
                params.put(ApiConstants.keyMn, session.getRemitterCode());
                params.put(ApiConstants.keyOperator, "89");
                params.put(ApiConstants.keyAmountShort,amt);
                params.put(ApiConstants.keyField1, remark);
                params.put(ApiConstants.keyField2, movalue);
                params.put(ApiConstants.keyFormat, ApiConstants.keyJson);
                // This goes through transferListener rather than apiListener, so the reply is
                // handled by onRechargeResult and not onResult.
                TransferRequest.getInstance(context).sendRequest(transferListener, ApiConstants.rechargeMobileUrl, params);

            } else {
                MessageDialog dialog = new MessageDialog(context, 3).setTitle(getString(R.string.oops)).setMessage(getString(R.string.network_conn));
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(tag);
            Logger.log(e);
        }
    }


    /**
     * Checks the amount in order: empty, below the minimum, above the maximum, above the monthly
     * limit. The first failing check sets the error text. Any parse failure, such as a decimal
     * amount or null transferLimits, is caught and returns false, with no
     * message shown.
     */
    private boolean validateAmount() {
        try{

            // An empty field parses as "0". Text with a decimal point, or a value above
            // Integer.MAX_VALUE, throws, and the method returns false.
            int putamt=Integer.parseInt (input_amt.getText().toString().trim().length() > 0 ?input_amt.getText().toString().trim():"0");
            // The monthly limit is compared as a double. An amount of 2500 against a limit of
            // "2500.50" passes, while 2501 fails.
            double avalilimit=Double.parseDouble(session.getMonthlyLimit());
            int mininumamt=Integer.parseInt(AppData.transferLimits.getMinAmount());
            int maxmimumamt=Integer.parseInt(AppData.transferLimits.getMaxAmount());
            // The limits are parsed before this check, so a limits parse failure returns false
            // even for an empty field, without the empty-field message.
            if(input_amt.getText().toString().trim().length() < 1){
                errorinputAmt.setText(getString(R.string.err_msg_rbl_amt));
                errorinputAmt.setVisibility(View.VISIBLE);
                focusView(input_amt);
                return false;
            }
            // Worked example with a minimum of 100 and a maximum of 25000: 50 fails here, 30000
            // fails at the next check, and 20000 passes both before meeting the monthly limit.
            if(putamt<mininumamt) {
                errorinputAmt.setText(AppData.transferLimits.getMinAmountError());
                errorinputAmt.setVisibility(View.VISIBLE);
                focusView(input_amt);
                return false;
            }
            if(putamt>maxmimumamt) {
                errorinputAmt.setText(AppData.transferLimits.getMaxAmountError());
                errorinputAmt.setVisibility(View.VISIBLE);
                focusView(input_amt);
                return false;
            }
            if(putamt>avalilimit){
            errorinputAmt.setText("Available Monthly Limit ₹ "+session.getMonthlyLimit());
            errorinputAmt.setVisibility(View.VISIBLE);
            focusView(input_amt);
            return false;
    }

            // Reached only when all four checks pass. Any earlier error label is hidden.
            errorinputAmt.setVisibility(View.GONE);
            return true;

        }catch(Exception e){
            e.printStackTrace();
            Logger.log(tag);
            Logger.log(e);
        }
    return false;
    }

    /**
     * Sends the session ID with the token to the keep-alive endpoint. The reply reaches onResult,
     * where every status except QR0 notifies the stored listeners.
     */
    private void verifySession() {
        try {
            if (ServiceLocator.networkChecker.isConnected(context)) {

                Map<String, String> params = new HashMap<String, String>();
                params.put(ApiConstants.keyApiToken, session.getApiToken());
                params.put("SessionID", session.getSessionId());
                params.put(ApiConstants.keyFormat,ApiConstants.keyJson);
                SessionCheckRequest.getInstance(context).sendRequest(apiListener,ApiConstants.dmrKeepAliveUrl,params);
            } else {
                MessageDialog dialog = new MessageDialog(context, 3).setTitle(getString(R.string.oops)).setMessage(getString(R.string.network_conn));
                dialog.show();
            }
        } catch (Exception e) {
            Logger.log(tag);
            Logger.log(e);
            e.printStackTrace();
        }
    }

    /**
     * Sends a fresh login with the stored credentials. It runs after a transfer, presumably so the
     * session's limits get reloaded.
     */
    private void refreshLogin() {
        try {
            if (ServiceLocator.networkChecker.isConnected(context)) {
                Map<String, String> params = new HashMap<>();
                params.put(ApiConstants.keyUid, session.getUid());
                params.put(ApiConstants.keyPwd, session.getPassword());
                params.put(ApiConstants.keyIp, session.getIp());
                params.put(ApiConstants.keyRegId,session.getRegId());
                params.put(ApiConstants.keyFormat, ApiConstants.keyJson);
                // The uid and password travel both as direct arguments and inside params. The
                // reply comes to this activity's onResult.
                AccountApi.getInstance(context).sendLoginRequest(apiListener,session.getUid(),session.getPassword(),true, ApiConstants.loginUrl, params);
            } else {
                MessageDialog dialog = new MessageDialog(context, 3).setTitle(getString(R.string.oops)).setMessage(getString(R.string.network_conn));
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(tag);
            Logger.log(e);
        }
    }

    /**
     * Sends the remitter code under the "Mobile" key, together with the session ID. When onResult
     * gets QR0, the header labels are redrawn from UserSession.
     */
    private void fetchRemitterByMobile() {
        try {
            if (ServiceLocator.networkChecker.isConnected(context)) {
                Map<String, String> params = new HashMap<>();
                params.put(ApiConstants.keyApiToken, session.getApiToken());
                params.put("SessionID", session.getSessionId());
                params.put("Mobile", session.getRemitterCode());
                params.put(ApiConstants.keyFormat, ApiConstants.keyJson);
                RemitterQueryRequest.getInstance(context).sendRequest(apiListener,ApiConstants.dmrQueryRegistrationUrl,params);
            } else {
                MessageDialog dialog = new MessageDialog(context, 3).setTitle(getString(R.string.oops)).setMessage(getString(R.string.network_conn));
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(tag);
            Logger.log(e);
        }

    }

    /**
     * The guard stops a second show while a dialog is already up, for example when a transfer is
     * pressed during a pending reply.
     */
    private void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Dismisses only a dialog that is showing, so every reply path can call this freely.
     */
    private void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onResult(String status, String message) {
        try{
        hideProgress();
            // SUCCESS and any status other than QR0 call onAction on each non-null listener,
            // passing this session, a null response and fixed "1" and "2" arguments. QR0 only
            // redraws the local header.
            if (status.equals("SUCCESS")) {

                if(tertiaryListener != null){
                    tertiaryListener.onAction(this.session,null,"1","2");}
                if(primaryListener != null){
                    primaryListener.onAction(this.session,null,"1","2");}
                if(secondaryListener != null){
                    secondaryListener.onAction(this.session,null,"1","2");}

            } else if (status.equals("QR0")) {

                this.sendername.setText(this.session.getSenderName());
                // Double.valueOf turns a stored "1000" into "1000.0". A non-numeric limit throws,
                // and the catch below handles it.
                this.limit.setText("Available Monthly Limit ₹ "+Double.valueOf(this.session.getMonthlyLimit()).toString());
            } else {

                if(tertiaryListener != null){
                    tertiaryListener.onAction(this.session,null,"1","2");}
                if(primaryListener != null){
                    primaryListener.onAction(this.session,null,"1","2");}
                if(secondaryListener != null){
                    secondaryListener.onAction(this.session,null,"1","2");}

            }
        } catch (Exception exception) {
            exception.printStackTrace();
            Logger.log(RBLTransferActivity.tag);
            Logger.log(exception);
        }

    }


    @Override
    public void onRechargeResult(String request, String message, ApiResponse response) {
        try {

            hideProgress();
            MessageDialog dialog = null;

            // When request is TRANSFER but response is null, control reaches the generic dialog in
            // the last else.
            if (request.equals("TRANSFER") && response != null) {

                // SUCCESS and PENDING both refetch the remitter, log in again and set
                // sessionCounter to 1, so the tab screen opens on Transactions next time. They
                // return early, after their own dialog and after clearing the amount. Clearing the
                // amount fires the watcher, which hides the error label.
                if (response.getStatus().equals("SUCCESS")) {

                    fetchRemitterByMobile();
                    refreshLogin();
                    ApiConstants.sessionCounter=1;
                    dialog = new MessageDialog(context, 2).setTitle(response.getStatus()).setMessage(response.getMessage());
                    dialog.show();
                    input_amt.setText("");
                    return;
                } else if (response.getStatus().equals("PENDING")) {

                    fetchRemitterByMobile();
                    refreshLogin();
                    ApiConstants.sessionCounter=1;
                    dialog = new MessageDialog(context, 2).setTitle(response.getStatus()).setMessage(response.getMessage());
                    dialog.show();
                    input_amt.setText("");
                    return;
                } else if (response.getStatus().equals("FAILED")) {
                    // FAILED and any other status fall through to the shared dialog.show() below,
                    // titled with the response status.
                    dialog = new MessageDialog(context, 1).setTitle(response.getStatus()).setMessage(response.getMessage());
                } else {
                    dialog = new MessageDialog(context, 1).setTitle(response.getStatus()).setMessage(response.getMessage());
                }
            } else if (request.equals("ERROR")) {
                dialog = new MessageDialog(context, 3).setTitle(getString(R.string.oops)).setMessage(message);
            } else {
                dialog = new MessageDialog(context, 3).setTitle(getString(R.string.oops)).setMessage(message);
            }
            // Every branch that gets here has assigned dialog, so it is not null at this point.
            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(tag);
            Logger.log(e);
        }

    }





    @Override
    public void onBackPressed() {
        // Starts a new RBLTabsActivity and finishes this one instead of simply closing. The tab
        // screen's onCreate then rereads sessionCounter and refetches its data.
        Intent intent=new Intent(context, RBLTabsActivity.class);
        context.startActivity(intent);
        ((Activity) context).finish();
    }

    @Override
    public void onClick(View view) {
        try {

            // Only btn_transfer is handled, and any other view id does nothing.
            switch (view.getId()) {
                case R.id.btn_transfer:
                    try {
                       if (!validateAmount()) {
                            return;
                        }
                       // This check comes after validation, so a bad amount still shows its error
                       // when the beneficiary extras are missing.
                       if(bencode == null || orgAckNo == null){
                       return;
                       }
                        MessageDialog dialog = new MessageDialog(context, 0).setTitle(accountNo)
                                .setMessage(accountName + " ( "+ accountNo + " ) " + ApiConstants.htmlBreak + " Amount " + ApiConstants.rupeePrefix + input_amt.getText().toString().trim())
                                .setNegativeText(context.getString(R.string.cancel))
                                .setPositiveText(context.getString(R.string.confirm)).setCancelable(true)
                                .setNegativeAction(new MessageDialog.DialogAction() {
                                    @Override
                                    public void onClick(MessageDialog messageDialog) {
                                        messageDialog.dismiss();
                                        // Cancelling clears the amount. Through the watcher, that
                                        // also hides any error label.
                                        input_amt.setText("");
                                    }
                                }).setPositiveAction(new MessageDialog.DialogAction() {
                                    @Override
                                    public void onClick(MessageDialog messageDialog) {

                                        messageDialog.dismiss();
                                        // The remark must be built only after confirmation, from
                                        // the current bencode and orgAckNo.
                                        remark = bencode + "_" + orgAckNo;
                                        // The amount is read from the field again at confirmation,
                                        // rather than reused from validation.
                                        submitTransfer(input_amt.getText().toString().trim(), remark, transferType);
                                        if (input_amt != null) {
                                            // The keyboard is hidden after sending, since onCreate
                                            // forces it visible for this screen.
                                            InputMethodManager inputMethod = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                            inputMethod.hideSoftInputFromWindow(input_amt.getWindowToken(), 0);
                                        }


                                    }
                                });
                        dialog.show();


                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(tag);
            Logger.log(e);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyboard is forced visible here, which is the opposite of the tab screen's hidden
        // mode.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setContentView(R.layout.activity_rbltransfer);
        this.context = this;
        apiListener = this;
        transferListener = this;
        // These three listeners are read once. A listener registered in ApiConstants after this
        // screen opens is not notified by onResult.
        primaryListener=ApiConstants.distributorApi;
        secondaryListener=ApiConstants.masterDistributorApi;
        tertiaryListener=ApiConstants.dmrApi;
        session = new UserSession(getApplicationContext());
        progressDialog = new ProgressDialog(RBLTransferActivity.this);
        progressDialog.setCancelable(false);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);
        back = (TextView) findViewById(R.id.back);
        // The back label repeats onBackPressed: it starts the tab screen and finishes this one.
        back.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) {
            context.startActivity(new Intent(context,RBLTabsActivity.class));
            ((Activity) context).finish();
        }});

        gender = (ImageView) findViewById(R.id.gender);
        sendername = (TextView) findViewById(R.id.sendername);
        limit = (TextView) findViewById(R.id.limit);
        input_amt = (EditText) findViewById(R.id.input_amt);
        errorinputAmt = (TextView) findViewById(R.id.errorinputAmt);

        bankname = (TextView) findViewById(R.id.bankname);
        acname = (TextView) findViewById(R.id.acname);
        acno = (TextView) findViewById(R.id.acno);
        ifsc = (TextView) findViewById(R.id.ifsc);


        try {
            Bundle bundle = getIntent().getExtras();
            // Without extras the detail labels stay empty and bencode stays null, so confirmation
            // is never offered.
            if (bundle != null) {
                bencode = (String) bundle.get(ApiConstants.keyBencode);
                orgAckNo =(String) bundle.get(ApiConstants.keyOrgAckNo);
                bank =(String) bundle.get(ApiConstants.keyBank);
                accountName =(String) bundle.get(ApiConstants.keyAcName);
                accountNo = (String) bundle.get(ApiConstants.keyAcno);
                accountIfsc = (String) bundle.get(ApiConstants.keyIfsc);

                bankname.setText(bank);
                acname.setText(accountName);
                acno.setText(accountNo);
                ifsc.setText( accountIfsc);
            }

            // getGender() must be non-null. An exception here also skips the labels and
            // verifySession.
            if(session.getGender().equals(genders))
            {
                gender.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.ic_woman));
            }

            sendername.setText(session.getSenderName());
            limit.setText("Available Monthly Limit ₹ "+Double.valueOf(session.getMonthlyLimit()).toString());
            verifySession();

        } catch (Exception e) {
            e.printStackTrace();
        }


        transfermode = (RadioGroup) findViewById(R.id.radiogroup);
        // Only the imps and neft ids change transferType, and any other checked id leaves the
        // previous value.
        transfermode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                switch (checkedId) {
                    case R.id.imps:
                        transferType = "IMPS";
                        break;
                    case R.id.neft:
                        transferType = "NEFT";
                        break;

                }
            }
        });
        // Validation runs on every edit, so limit errors appear while typing, before the button is
        // pressed.
        input_amt.addTextChangedListener(new AmountTextWatcher(input_amt));
        findViewById(R.id.btn_transfer).setOnClickListener(this);
    }


    /**
     * Holds the watched view only to match its id in onTextChanged. The other two callbacks are
     * empty.
     */
    class AmountTextWatcher implements TextWatcher {

        private View v;

        private AmountTextWatcher(View view) {
            v = view;
        }

        public void afterTextChanged(Editable editable) {
        }

        public void beforeTextChanged(CharSequence charSequence, int i, int j, int k) {
        }

        public void onTextChanged(CharSequence charSequence, int i, int j, int k) {
            switch (v.getId()) {
                case R.id.input_amt:
                    try {
                        // A lone "0" is cleared. That setText fires this watcher again with empty
                        // text, which hides the error. Other non-empty text such as "05" is
                        // validated and parses as 5.
                        if (!input_amt.getText().toString().trim().isEmpty()) {
                            if (input_amt.getText().toString().trim().equals("0")) {
                                input_amt.setText("");
                                return;
                            } else {
                                validateAmount();
                                return;
                            }
                        } else {
                            errorinputAmt.setVisibility(View.GONE);
                             return;
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        Logger.log(RBLTransferActivity.tag);
                        Logger.log(exception);
                    }
                    break;
            }
        }
    }
}
