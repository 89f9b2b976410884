/*
 * Collects a beneficiary's name, mobile, account number and IFSC, checks them live through
 * ValidationWatcher, and checks them again when a button is tapped. It then sends either an add
 * request or a charged account-validation request. Every sender except fetchCustomerDetails shows
 * the one shared progress dialog, and both reply handlers hide it first: onResult takes the
 * replies routed through apiCallback, and onRechargeResult takes the validation reply. A
 * successful validation fills the name field and triggers fetchCustomerDetails, while a "TXN"
 * reply in onResult is passed on to the four ActionListeners captured in onCreate. The IFSC can be
 * typed, looked up from the account number, or picked from a searchable bank dialog built from
 * TransferLimits.banks.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calrero.R;
import com.calrero.ipaydmr.activity.IPayOTPActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Screen for registering a bank-account beneficiary. Field checks run both live while typing and
 * again on submit; network replies come back through onResult and handleResponseWithData,
 * keyed by a string tag.
 */
public class CreateBeneficiaryFragment extends BaseFragment implements View.OnClickListener, RechargeListener, ResponseListener {

    /**
     * Written to Logger just before the exception in most catch blocks here, so log entries can be
     * traced back to this screen.
     */
    private static final String TAG = "CreateBeneficiaryFragment";
    private View rootView;
    private CoordinatorLayout coordinatorLayout;
    private EditText nameInput, mobileInput, ifscInput, accountNumberInput, bankSearchField;
    /**
     * Each error view sits under its matching input; the validate methods fill in and show it on
     * failure and hide it on success. ifscSelectText belongs to the bank picker dialog, not to the
     * main layout.
     */
    private TextView mobileError, ifscError, nameError, accountNumberError, ifscSelectText;
    private ImageView searchIcon;
    /**
     * Sent as the operator and amount fields of the validation request in submitValidation, so
     * changing either changes what the server is asked to do.
     */
    private  String validationOperator = "504", validationAmount="1";
    /**
     * A single non-cancelable dialog shared by every request; showProgress and hideProgress check
     * isShowing, so repeated calls neither stack dialogs nor dismiss one twice.
     */
    private ProgressDialog progressDialog;

    private UserSession session;
    private LookupHelper preferences;
    /**
     * Rebuilt from TransferLimits.banks by loadBankList, and swapped for the filtered list while
     * searching, so a tapped position in the bank dialog always indexes the list currently shown.
     */
    private ArrayList<String> bankNames;
    private ListView bankList;
    private ArrayAdapter<String> bankAdapter;
    private AlertDialog.Builder dialogBuilder;
    private ResponseListener apiCallback;
    private RechargeListener validationCallback;

    /**
     * Notified in the order fourth, third, first, second when onResult receives the "TXN" tag; a
     * null one is skipped.
     */
    ActionListener firstCallback;
    ActionListener secondCallback;
    ActionListener thirdCallback;
    ActionListener fourthCallback;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the keyboard hidden when the screen opens; focusView switches the mode to
        // ALWAYS_VISIBLE only after a check fails.
        activity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        rootView = inflater.inflate(R.layout.fragment_ipay_createbene, container, false);
        coordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.coordinator);
        nameInput =(EditText)rootView.findViewById(R.id.input_name);
        nameError =(TextView)rootView.findViewById(R.id.errorinputName);
        mobileInput = (EditText)rootView.findViewById(R.id.input_mobile);
        mobileError =(TextView)rootView.findViewById(R.id.errorinputMobile);
        ifscInput =(EditText) rootView.findViewById(R.id.input_ifsc);
        searchIcon = (ImageView) rootView.findViewById(R.id.search);
        searchIcon.setVisibility(View.GONE);
        ifscError =(TextView)rootView.findViewById(R.id.errorinputIfsc);
        accountNumberInput =(EditText)rootView.findViewById(R.id.input_number);
        accountNumberError =(TextView)rootView.findViewById(R.id.errorinputNumber);
        // Each field gets its own watcher, and the watcher picks which check to run from the id of
        // the view it was built with.
        nameInput.addTextChangedListener(new ValidationWatcher(nameInput));
        mobileInput.addTextChangedListener(new ValidationWatcher(mobileInput));
        accountNumberInput.addTextChangedListener(new ValidationWatcher(accountNumberInput));
        ifscInput.addTextChangedListener(new ValidationWatcher(ifscInput));

        // Tapping the IFSC field, not just typing in it, starts a bank-detail lookup from the
        // account number; see onClick.
        rootView.findViewById(R.id.input_ifsc).setOnClickListener(this);
        rootView.findViewById(R.id.search).setOnClickListener(this);
        rootView.findViewById(R.id.btn_validate).setOnClickListener(this);
        rootView.findViewById(R.id.btn_add).setOnClickListener(this);
        return rootView;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        activity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        // The request classes are handed these fields rather than the fragment directly;
        // validationCallback carries the validation reply and apiCallback carries the others.
        apiCallback = this;
        validationCallback = this;
        // Captured once at creation, so later reassignment of the ApiConstants fields does not
        // reach this fragment. Any of them may be null, which onResult checks before use.
        firstCallback = ApiConstants.distributorApi;
        secondCallback = ApiConstants.masterDistributorApi;
        thirdCallback = ApiConstants.ekoApi;
        fourthCallback = ApiConstants.ekoApiSecondary;



        // Reset to a fixed label each time the fragment is created; submitBeneficiary later
        // overwrites it with the IFSC being sent.
        ApiConstants.ifscLabel = "IFSC";
        session = new UserSession(activity());
        preferences = new LookupHelper(activity());
        // Non-cancelable, so the user cannot dismiss it while a request is pending; it closes
        // through hideProgress in the reply handlers.
        progressDialog = new ProgressDialog(activity());
        progressDialog.setCancelable(false);
    }


    /**
     * Fails on a blank or whitespace-only name, shows the error and moves focus to the field; an
     * exception also counts as failure, so submit stays blocked.
     */
    private boolean validateName(){
        try {
            if (nameInput.getText().toString().trim().length() < 1) {
                nameError.setText(textOf(R.string.err_msg_rbl_acount_name));
                nameError.setVisibility(View.VISIBLE);
                focusView(nameInput);
                return false;
            } else {
                nameError.setVisibility(View.GONE);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.log(e);
            return false;
        }
    }

    /**
     * Only length is checked, after trimming: "1234" fails and "12345" passes.
     */
    private boolean validateAccountNumber(){
        try {
            if (accountNumberInput.getText().toString().trim().length() < 5) {
                accountNumberError.setText(textOf(R.string.err_msg_rbl_acount_number));
                accountNumberError.setVisibility(View.VISIBLE);
                focusView(accountNumberInput);
                return false;
            } else {
                accountNumberError.setVisibility(View.GONE);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.log(e);
            return false;
        }
    }

    /**
     * Two-step check on the trimmed length. Empty gives the required-field message, and 1 to 9
     * characters give the invalid-number message, so only 10 or more pass. For example, "98765"
     * fails on the second branch. Unlike the others, it logs the exception without TAG.
     */
    private boolean validateMobile(){
        try {
            if (mobileInput.getText().toString().trim().length() < 1) {
                mobileError.setText(textOf(R.string.err_msg_rbl_mobile));
                mobileError.setVisibility(View.VISIBLE);
                focusView(mobileInput);
                return false;
            } else if(mobileInput.getText().toString().trim().length() <= 9){
                mobileError.setText(textOf(R.string.err_msg_rbl_valid_mobile));
                mobileError.setVisibility(View.VISIBLE);
                focusView(mobileInput);
                return false;
            } else {
                mobileError.setVisibility(View.GONE);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(e);
            return false;
        }
    }

    /**
     * Only checks that the trimmed IFSC is not empty; format is not checked here.
     */
    private boolean validateIfsc(){
        try {
            if (ifscInput.getText().toString().trim().length() < 1) {
                ifscError.setText(textOf(R.string.err_msg_ifsc));
                ifscError.setVisibility(View.VISIBLE);
                focusView(ifscInput);
                return false;
            } else {
                ifscError.setVisibility(View.GONE);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.log(e);
            return false;
        }
    }


    /**
     * Builds the add request from values that were already trimmed and checked, plus the token and
     * remitter id from the session. With no connection it shows a dialog and never opens the
     * progress dialog, so nothing is left to hide.
     */
    private void submitBeneficiary(String name, String mobile, String accountNumber, String ifsc) {
        try {
            if (ServiceLocator.networkChecker.isConnected(activity())) {
                // Stores the IFSC being sent in the shared ApiConstants field before the request
                // goes out.
                ApiConstants.ifscLabel = ifsc;
                progressDialog.setMessage(ApiConstants.msgPleaseWait);
                showProgress();
                Map<String, String> params = new HashMap<String, String>();
                params.put(ApiConstants.keyApiToken, session.getToken());
                params.put("remitter_id", session.getRemitterId());
                params.put("benificiary_name", name);
                params.put("benificiary_mobile", mobile);
                params.put("benificiary_account_no", accountNumber);
                params.put("benificiary_ifsc", ifsc);
                params.put(ApiConstants.keyFormat, ApiConstants.keyJson);
                // The reply comes back through apiCallback to this fragment's onResult, which
                // hides the progress dialog.
                BeneficiaryAddRequest.getInstance(activity()).send(apiCallback, ApiConstants.ipayBeneficiaryRegisterUrl, params);
            } else {
                new MessageDialog(activity(), 3)
                        .setTitle(textOf(R.string.oops))
                        .setMessage(textOf(R.string.network_conn))
                        .show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.log(e);
        }
    }


    /**
     * Sends the paid account-validation request. The caller passes validationAmount as amount and
     * requestId as a millisecond timestamp, so two taps in the same millisecond would share an id.
     */
    private void submitValidation(String mobile, String operator, String amount, String requestId, String account, String ifsc) {
        try {
            if (ServiceLocator.networkChecker.isConnected(activity())) {
                progressDialog.setMessage(ApiConstants.msgPleaseWait);
                showProgress();
                Map<String, String> params = new HashMap<String, String>();
                params.put(ApiConstants.keyApiToken, session.getToken());
                params.put(ApiConstants.keyMn, mobile);
                params.put(ApiConstants.keyOperator, operator);
                params.put(ApiConstants.keyAmountShort, amount);
                params.put(ApiConstants.keyRequestId, requestId);
                // The account number and IFSC travel in the generic field1 and field2 slots; the
                // operator and amount come from the caller, which passes validationOperator and
                // validationAmount.
                params.put(ApiConstants.keyField1, account);
                params.put(ApiConstants.keyField2,ifsc);
                params.put(ApiConstants.keyFormat, ApiConstants.keyJson);
                // The reply goes through validationCallback to onRechargeResult, not to onResult.
                AccountValidationRequest.getInstance(activity()).send(validationCallback, ApiConstants.ipayRechargeUrl, params);
            } else {
                new MessageDialog(activity(), 3)
                        .setTitle(textOf(R.string.oops))
                        .setMessage(textOf(R.string.network_conn))
                        .show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.log(e);
        }
    }

    /**
     * Unlike the other senders, it neither sets a message nor shows the progress dialog. Its only
     * caller is onRechargeResult after a SUCCESS status, and the reply goes through apiCallback to
     * onResult.
     */
    private void fetchCustomerDetails(){
        try {
            if (ServiceLocator.networkChecker.isConnected(activity())) {
                Map<String, String> params = new HashMap<String, String>();
                params.put(ApiConstants.keyApiToken, session.getToken());
                params.put("mobile", session.getMobile());
                params.put(ApiConstants.keyFormat, ApiConstants.keyJson);
                RemitterLookupRequest.getInstance(activity()).send(apiCallback,ApiConstants.ipayRemitterDetailsUrl, params);
            }else {
                new MessageDialog(activity(), 3).setTitle(textOf(R.string.oops)).setMessage(textOf(R.string.network_conn)).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.log(e);
        }
    }

    /**
     * Creates a new list on every call, discarding any filtered list the search had put in
     * bankNames. The result is empty when TransferLimits.banks is null or empty, and each name
     * keeps the index of its bank entry.
     */
    private void loadBankList(){
        bankNames = new ArrayList<String>();
        if(TransferLimits.banks!=null&&TransferLimits.banks.size()>0) {
            for (int i = 0; i < TransferLimits.banks.size(); i++) {
                bankNames.add(i, TransferLimits.banks.get(i).getBankName());
            }
        }
    }


    /**
     * Asks for the keyboard only when the view actually took focus.
     */
    private void focusView(View view) {
        if (view.requestFocus()) {
            activity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    private void showProgress(){
        if(!progressDialog.isShowing()){
            progressDialog.show();
        }
    }

    private void hideProgress(){
        if(progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }


    /**
     * Sends the trimmed account number for a bank-detail lookup. onClick calls it only after
     * validateAccountNumber passes, and the reply goes to onResult.
     */
    private void requestIfscLookup(String account) {
        try {
            if (ServiceLocator.networkChecker.isConnected(activity())) {
                progressDialog.setMessage(ApiConstants.msgPleaseWait);
                showProgress();
                Map<String, String> params = new HashMap<String, String>();
                params.put(ApiConstants.keyApiToken, session.getToken());
                params.put(ApiConstants.keyAccount, account);
                params.put(ApiConstants.keyFormat, ApiConstants.keyJson);
                BankListLoader.getInstance(activity()).sendRequest(apiCallback, ApiConstants.ipayBankDetailsUrl, params);
            } else {
                new MessageDialog(activity(), 3)
                        .setTitle(textOf(R.string.oops))
                        .setMessage(textOf(R.string.network_conn))
                        .show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.log(e);
        }
    }


    /**
     * Runs a field's check after every edit, but when the field turns blank it just hides the
     * error. Emptying a field while typing therefore never shows the required message; that check
     * still runs on submit.
     */
    class ValidationWatcher implements TextWatcher {

        private View boundView;

        private ValidationWatcher(View boundView) {
            this.boundView = boundView;
        }

        public void afterTextChanged(Editable s) {
            try {
                switch (boundView.getId()) {
                    case R.id.input_name:
                        if (!nameInput.getText().toString().trim().isEmpty()) {
                            validateName();
                        } else {
                            nameError.setVisibility(View.GONE);
                        }
                        break;
                    case R.id.input_mobile:
                        if (!mobileInput.getText().toString().trim().isEmpty()) {
                            validateMobile();
                        } else {
                            mobileError.setVisibility(View.GONE);
                        }
                        break;
                    case R.id.input_number:
                        if (!accountNumberInput.getText().toString().trim().isEmpty()) {
                            validateAccountNumber();
                        } else {
                            accountNumberError.setVisibility(View.GONE);
                        }
                        break;
                    case R.id.input_ifsc:
                        if (!ifscInput.getText().toString().trim().isEmpty()) {
                            validateIfsc();
                        } else {
                            ifscError.setVisibility(View.GONE);
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.log(e);
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }




    /**
     * Hides the progress dialog for every tag first. "ADD" clears the form, opens the next
     * activity with msg as the beneficiary id, and finishes this one. "TXN" notifies each captured
     * listener that is not null, and "LOAD" reveals the search icon. Any other tag shows msg as an
     * error.
     */
    @Override
    public void onResult(String tag, String msg) {
        try {
            hideProgress();
            if(tag.equals("ADD")){
                // Clearing the fields fires each ValidationWatcher with blank text, which only
                // hides the error views.
                nameInput.setText("");
                mobileInput.setText("");
                accountNumberInput.setText("");
                ifscInput.setText("");
                Intent launchOTP =  new Intent(activity(), IPayOTPActivity.class);
                launchOTP.putExtra("beneficiary_id", msg);
                launchOTP.putExtra("false", "false");
                activity().startActivity(launchOTP);
                // The transition override comes after startActivity and finish so it applies to
                // this switch of activities.
                activity().finish();
                activity().overridePendingTransition( R.anim.slide_right,R.anim.abc_anim);
            }else if(tag.equals("TXN")){
                if(fourthCallback!=null) {
                    fourthCallback.onAction(session, null, "1", "2");
                }if(thirdCallback!=null) {
                    thirdCallback.onAction(session, null, "1", "2");
                }if(firstCallback!=null) {
                    firstCallback.onAction(session, null, "1", "2");
                }if(secondCallback!=null) {
                    secondCallback.onAction(session, null, "1", "2");
                }
            }else if(tag.equals("LOAD")){
                    // The search icon is hidden in onCreateView, so the bank picker can only be
                    // reached after a "LOAD" reply.
                    searchIcon.setVisibility(View.VISIBLE);
            } else {
                new MessageDialog(activity(),3).setTitle(textOf(R.string.oops)).setMessage(msg).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.log(e);
        }
    }

    /**
     * Only an "RVB0" tag with a non-null response is read for its status. Every other tag,
     * including "ERROR", shows msg; so does "RVB0" when the response is null. Each branch only
     * builds the dialog, and it is shown once at the end.
     */
    @Override
    public void onRechargeResult(String tag, String msg, ApiResponse apiResponse) {
        try {
            hideProgress();
            MessageDialog messageDialog;
            if(tag.equals("RVB0")&&apiResponse!=null){
                if(apiResponse.getStatus().equals("SUCCESS")){
                    // On SUCCESS it requests the remitter details and copies the name returned by
                    // the server into the name field.
                    fetchCustomerDetails();
                    nameInput.setText(apiResponse.getName());
                    messageDialog = new MessageDialog(activity(), 2).setTitle(RechargeStatusCodes.errorMessageForCode(activity(), apiResponse.getCode())).setMessage(apiResponse.getMessage());
                } else if(apiResponse.getStatus().equals("PENDING")){
                    // A PENDING status gets the fixed accepted title instead of a title derived
                    // from the response code.
                    messageDialog = new MessageDialog(activity(), 2).setTitle(textOf(R.string.Accepted)).setMessage(apiResponse.getMessage());
                }else if(apiResponse.getStatus().equals("FAILED")) {
                    messageDialog = new MessageDialog(activity(), 1).setTitle(RechargeStatusCodes.errorMessageForCode(activity(), apiResponse.getCode())).setMessage(apiResponse.getMessage());
                }else{
                    messageDialog = new MessageDialog(activity(), 1).setTitle(RechargeStatusCodes.errorMessageForCode(activity(), apiResponse.getCode())).setMessage(apiResponse.getMessage());
                }
            } else  if(tag.equals("ERROR")){
                messageDialog =  new MessageDialog(activity(),3).setTitle(textOf(R.string.oops)).setMessage(msg);
            }else {
                messageDialog =  new MessageDialog(activity(),3).setTitle(textOf(R.string.oops)).setMessage(msg);
            }
            messageDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.log(e);
        }
    }



    /**
     * Builds a fresh bank picker each time it opens: a searchable list of bank names. Tapping a
     * name writes that bank's IFSC into both the IFSC input and the dialog's label. The Done and
     * Cancel buttons run no code of their own.
     */
    public void showIfscDialog(Context context){
        try {
            View bankPicker = View.inflate(context, R.layout.abc_dialog, null);
            loadBankList();
            ifscSelectText =(TextView) bankPicker.findViewById(R.id.ifsc_select);
            bankList = (ListView)bankPicker.findViewById(R.id.banklist);
            bankAdapter = new ArrayAdapter<String>
                    (context, android.R.layout.simple_list_item_1, bankNames);
            bankSearchField = (EditText) bankPicker.findViewById(R.id.search_field);
            bankSearchField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    // Every edit reloads the full list before filtering, so deleting characters
                    // widens the result again. Matching is a case-insensitive substring test: the
                    // query "AB" keeps "xabc".
                    if(charSequence.length()==0){
                        loadBankList();
                        bankList.setAdapter(new ArrayAdapter<String>
                                (activity(), android.R.layout.simple_list_item_1, bankNames));
                    }else{
                        loadBankList();
                        ArrayList<String> newList = new ArrayList<>(bankNames.size());
                        for(int i =0; i<bankNames.size();i++){
                            String item = bankNames.get(i);
                            if(item.toLowerCase().contains(charSequence.toString().toLowerCase())){
                                newList.add(item);
                            }
                        }
                        // bankNames is replaced by the filtered list so that onItemClick's
                        // bankNames.get(which) refers to the row the user tapped.
                        bankNames.clear();
                        bankNames = newList;
                        bankList.setAdapter(new ArrayAdapter<String>
                                (activity(), android.R.layout.simple_list_item_1, bankNames));
                    }
                    bankAdapter.notifyDataSetChanged();
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
            bankList.setAdapter(bankAdapter);
            bankList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                    // Maps the tapped row back to a bank by comparing names with
                    // TransferLimits.banks and stops at the first match. If two banks share a
                    // name, the first one's IFSC is used.
                    if(TransferLimits.banks!=null&&TransferLimits.banks.size()>0) {
                        for(int i =0; i<TransferLimits.banks.size();i++){
                            if(TransferLimits.banks.get(i).getBankName().equals(bankNames.get(which))){
                                ifscInput.setText(TransferLimits.banks.get(i).getIfsc());
                                ifscSelectText.setText(TransferLimits.banks.get(i).getIfsc());
                                return;
                            }
                        }
                    }
                }
            });

            // The dialog reads its views through the fields set above, so a second open replaces
            // the references held for the first.
            dialogBuilder = new AlertDialog.Builder(context)
                    .setView(bankPicker)
                    .setPositiveButton("Done", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    });
            dialogBuilder.create().show();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.log(e);
        }
    }



    /**
     * Both submit buttons check fields in the order account number, IFSC, name, mobile. Because &&
     * short-circuits, only the first failing field shows its error and gets focus.
     */
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()){
                case R.id.btn_add:
                    try {
                        if (validateAccountNumber()  && validateIfsc() && validateName() && validateMobile()) {
                            submitBeneficiary(nameInput.getText().toString().trim(), mobileInput.getText().toString().trim(), accountNumberInput.getText().toString().trim(), ifscInput.getText().toString().trim());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.btn_validate:
                    try {
                        if (validateAccountNumber() && validateIfsc() && validateName() && validateMobile()){
                            // Validation is charged, so the user must confirm before
                            // submitValidation runs; choosing "no" only closes the dialog.
                            new MessageDialog(activity(), 3)
                                    .setTitle(activity().getResources().getString(R.string.title))
                                    .setMessage(ApiConstants.msgDeductFiveIpay)
                                    .setNegativeText(activity().getResources().getString(R.string.no))
                                    .setPositiveText(activity().getResources().getString(R.string.yes))
                                    .showCancelButton(true)
                                    .setNegativeAction(new MessageDialog.DialogAction() {
                                        @Override
                                        public void onClick(MessageDialog messageDialog) {
                                            messageDialog.close();
                                        }
                                    })
                                    .setPositiveAction(new MessageDialog.DialogAction() {
                                        @Override
                                        public void onClick(MessageDialog messageDialog) {
                                            messageDialog.close();
                                            // The fields are read again when yes is tapped, not at
                                            // the moment the checks passed.
                                            submitValidation(mobileInput.getText().toString().trim(), validationOperator, validationAmount, ""+System.currentTimeMillis(), accountNumberInput.getText().toString().trim(), ifscInput.getText().toString().trim());
                                        }
                                    })
                                    .show();
                        }else{
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.search:
                    try {
                        // The bank picker opens only once the account number passes its length
                        // check.
                        if (validateAccountNumber()) {
                            showIfscDialog(activity());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.input_ifsc:
                    try {
                        // Tapping the IFSC field sends a lookup only when the account number
                        // passes; otherwise the account error is shown instead.
                        if (validateAccountNumber()) {
                            requestIfscLookup(accountNumberInput.getText().toString().trim());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.log(e);
        }
    }

}
