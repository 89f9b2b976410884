/*
 * Lets a user enter a bank recipient's details, pick a bank from a cached list to fill the IFSC
 * field, check the account through one server call and register the recipient through another.
 * Button clicks enter through onClick, which runs the field validators in a fixed order and stops
 * at the first failure. validateBeneficiary and addBeneficiary show one shared progress dialog and
 * pass this fragment as the listener. Their replies come back to onRechargeResult and onResult,
 * which hide that dialog and show a result dialog. The bank picker records the chosen bank id in
 * selectedBankId, which the add request later sends. onCreate must run before onCreateView,
 * because the view setup reads the session that onCreate creates.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calrero.R;
import com.calrero.ekodmr.eko.AddBeneMain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as its own click listener for three views and as the reply listener for both requests, so
 * all user and network events meet in this one object.
 */
public class BeneficiaryAddFragment extends BaseFragment implements View.OnClickListener, RechargeListener, ResponseListener {

    private static final String TAG = "BeneficiaryAddFragment";
    /**
     * Created in onCreate. It supplies the API token and customer id for both requests and
     * receives the balance after validation replies.
     */
    private UserSession session;
    private LookupHelper repository;
    private CoordinatorLayout coordinatorLayout;

    private TextInputLayout usernameLayout;
    private EditText usernameField;
    private TextInputLayout accountNameLayout;
    private EditText accountNameField;
    private TextInputLayout accountNumberLayout;
    private EditText accountNumberField;
    private TextInputLayout ifscLayout;
    private EditText ifscField;
    private EditText mobileField;
    private TextInputLayout mobileLayout;
    private ProgressDialog progressDialog;
    private EditText searchField;

    private View rootView;
    /**
     * Bank names shown in the picker. loadBankNames rebuilds it from BeneficiaryCache.bankList,
     * and a non-empty search replaces it with a filtered copy. Click positions are read against
     * whichever list was last handed to bankListView.
     */
    private ArrayList<String> bankNames;
    private ListView bankListView;
    private ArrayAdapter<String> bankAdapter;
    private TextView ifscSelectView;

    /**
     * Empty until a bank is picked in the IFSC dialog. After that it holds the bank's id, not its
     * IFSC code, and keeps the last pick even if the IFSC field is later edited by hand.
     */
    private String selectedBankId = "";

    /**
     * Both listener fields are set to this fragment in onCreate and are what the request managers
     * call back.
     */
    private ResponseListener apiResponseListener;
    private RechargeListener addListener;

    /**
     * A new builder is made each time the picker opens, so no dialog state carries over between
     * openings.
     */
    private AlertDialog.Builder ifscDialog;


    /**
     * Sends the validation request, which is answered through addListener. That listener is this
     * fragment, so the reply lands in onRechargeResult. With no network, only an error dialog
     * is shown and no progress dialog is opened.
     */
    private void validateBeneficiary(String operatorId, String amount, String ifsc, String accountNumber) {
        try {
            // The network is checked first. With no connection nothing is sent and the method ends
            // after the error dialog.
            if (ServiceLocator.networkChecker.isConnected(getActivity())) {
                progressDialog.setMessage(ApiConstants.msgPleaseWait);
                showProgress();
                Map<String, String> params = new HashMap<String, String>();
                params.put(ApiConstants.keyApiToken, session.getApiToken());
                params.put(ApiConstants.keyMn, session.getCustomerId());
                params.put(ApiConstants.keyOperator, operatorId);
                params.put(ApiConstants.keyAmountShort, amount);
                params.put(ApiConstants.keyField1, ifsc);
                params.put(ApiConstants.keyField2, accountNumber);
                // Every value goes as a string. The caller passes the IFSC and account number
                // already trimmed from the form.
                params.put(ApiConstants.keyFormat, ApiConstants.keyJson);

                // The reply is routed to onRechargeResult, which hides the progress dialog
                // shown above.
                RechargeApi.getInstance(getActivity()).sendRequest(addListener, ApiConstants.rechargeUrl, params);
            } else {
                new MessageDialog(getActivity(), 3).setTitleText(getString(R.string.oops)).setContentText(getString(R.string.network_conn)).show();
            }
        } catch (Exception e) {
            // Any exception is logged under TAG and otherwise swallowed, so the caller gets no
            // signal of failure.
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }


    /**
     * Sends the add-recipient request. The reply arrives in onResult through
     * apiResponseListener, which is this fragment.
     */
    private void addBeneficiary(String customerId, String accountName, String accountNumber, String ifsc, String mobile, String bankId) {
        try {
            if (ServiceLocator.networkChecker.isConnected(getActivity())) {
                progressDialog.setMessage(ApiConstants.msgPleaseWait);
                showProgress();
                // Recipient id is the account number joined with the IFSC code
                String recipientId = accountNumber + "_" + ifsc;

                // For example, account "1234567890" with IFSC "ABCD0001234" gives the recipient id
                // "1234567890_ABCD0001234".
                Map<String, String> params = new HashMap<String, String>();
                params.put(ApiConstants.keyApiToken, session.getApiToken());
                params.put(ApiConstants.keyCustId, customerId);
                params.put(ApiConstants.keyRecipientName, accountName);
                params.put(ApiConstants.keyRecipientMobile, mobile);
                params.put(ApiConstants.keyRecipientId, recipientId);
                params.put(ApiConstants.keyBankIdEko, bankId);
                params.put(ApiConstants.keyFormat, ApiConstants.keyJson);

                // onResult hides the progress dialog shown above whatever the result.
                EkoRequestManager.getInstance(getActivity()).sendRequest(apiResponseListener, ApiConstants.ekoAddRecipientUrl, params);
            } else {
                new MessageDialog(getActivity(), 3).setTitleText(getString(R.string.oops)).setContentText(getString(R.string.network_conn)).show();
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Passes when the trimmed name has at least one character, so "   " trims to "" and fails. On
     * failure the layout shows the error and the field takes focus with the keyboard forced
     * visible. On success the layout's error is turned off, so an earlier message disappears. Any
     * exception counts as a failure.
     */
    private boolean validateAccountName() {
        try {
            if (accountNameField.getText().toString().trim().length() < 1) {
                accountNameLayout.setError(getString(R.string.err_msg_acount_name));
                focusView(accountNameField);
                return false;
            } else {
                accountNameLayout.setErrorEnabled(false);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.logException(e);
            return false;
        }
    }

    /**
     * Same rule as validateAccountName for the account number: only emptiness after trimming is
     * checked, with no test of digits or length.
     */
    private boolean validateAccountNumber() {
        try {
            if (accountNumberField.getText().toString().trim().length() < 1) {
                accountNumberLayout.setError(getString(R.string.err_msg_acount_number));
                focusView(accountNumberField);
                return false;
            } else {
                accountNumberLayout.setErrorEnabled(false);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.logException(e);
            return false;
        }
    }

    /**
     * Only checks that the IFSC field is not empty. The picker usually fills it, but typed text is
     * accepted unchanged.
     */
    private boolean validateIfsc() {
        try {
            if (ifscField.getText().toString().trim().length() < 1) {
                ifscLayout.setError(getString(R.string.err_msg_ifsc_code));
                focusView(ifscField);
                return false;
            } else {
                ifscLayout.setErrorEnabled(false);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.logException(e);
            return false;
        }
    }

    /**
     * Two checks with separate messages: empty, and a trimmed length of 9 or fewer. "987654321" (9
     * characters) fails and "9876543210" (10) passes. There is no upper bound and no digit check.
     */
    private boolean validateMobile() {
        try {
            if (mobileField.getText().toString().trim().length() < 1) {
                mobileLayout.setError(getString(R.string.err_msg_mobilep));
                focusView(mobileField);
                return false;
            } else {
                if (mobileField.getText().toString().trim().length() > 9) {
                    mobileLayout.setErrorEnabled(false);
                } else {
                    mobileLayout.setError(getString(R.string.err_v_msg_mobilep));
                    focusView(mobileField);
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.logException(e);
            return false;
        }
    }

    /**
     * Builds a fresh list on each call, so filtering in the picker never shrinks the source. A
     * null or empty cache gives an empty list and an empty picker. Names keep the cache order.
     */
    private void loadBankNames() {
        bankNames = new ArrayList<String>();
        if (BeneficiaryCache.bankList != null && BeneficiaryCache.bankList.size() > 0) {
            for (int i = 0; i < BeneficiaryCache.bankList.size(); i++) {
                bankNames.add(i, BeneficiaryCache.bankList.get(i).getBankName());
            }
        }
    }


    /**
     * Both progress helpers check isShowing first, so showing twice, or hiding a dialog that is
     * not showing, does nothing.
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
     * Forces the keyboard visible only when focus was actually granted. This overrides the
     * ALWAYS_HIDDEN mode set in onCreate and onCreateView.
     */
    private void focusView(View view) {
        if (view.requestFocus()) {
            getActivity().getWindow()
                    .setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Same two-step rule as validateMobile: the text must be non-empty and at least 10 characters
     * after trimming. onCreateView prefills it with the session's customer id, and addBeneficiary
     * sends it as the customer id.
     */
    private boolean validateUsername() {
        try {
            if (usernameField.getText().toString().trim().length() < 1) {
                usernameLayout.setError(getString(R.string.err_msg_usernamep));
                focusView(usernameField);
                return false;
            } else {
                if (usernameField.getText().toString().trim().length() > 9) {
                    usernameLayout.setErrorEnabled(false);
                } else {
                    usernameLayout.setError(getString(R.string.err_v_msg_usernamep));
                    focusView(usernameField);
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.logException(e);
            return false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the keyboard hidden on entry. focusView is the only place that shows it again.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        rootView = inflater.inflate(R.layout.fragment_ekoaddbenef, container, false);

        coordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.coordinator);
        usernameLayout = (TextInputLayout) rootView.findViewById(R.id.input_layout_username);
        usernameField = (EditText) rootView.findViewById(R.id.input_username);

        accountNameLayout = (TextInputLayout) rootView.findViewById(R.id.input_layout_name);
        accountNameField = (EditText) rootView.findViewById(R.id.input_name);

        accountNumberLayout = (TextInputLayout) rootView.findViewById(R.id.input_layout_number);
        accountNumberField = (EditText) rootView.findViewById(R.id.input_number);

        ifscLayout = (TextInputLayout) rootView.findViewById(R.id.input_layout_ifsc);
        ifscField = (EditText) rootView.findViewById(R.id.input_ifsc);

        mobileLayout = (TextInputLayout) rootView.findViewById(R.id.input_layout_mobile);
        mobileField = (EditText) rootView.findViewById(R.id.input_mobile);

        // All three clickable views share this fragment as their listener, and onClick tells them
        // apart by view id.
        rootView.findViewById(R.id.btn_validate).setOnClickListener(this);
        rootView.findViewById(R.id.btn_addbenef).setOnClickListener(this);
        rootView.findViewById(R.id.mdi_ifsc).setOnClickListener(this);

        // session already exists here because onCreate runs before onCreateView.
        usernameField.setText(session.getCustomerId());
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);

        // With both listener fields set to this fragment, validation replies reach
        // onRechargeResult and add replies reach onResult.
        apiResponseListener = this;

        addListener = this;

        session = new UserSession(getActivity());

        repository = new LookupHelper(getActivity());

        // One dialog instance serves both requests. setCancelable(false) stops the back key from
        // dismissing it, so it closes only through hideProgress in a reply handler.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
    }

    @Override
    public void onResult(String result, String message) {
        try {
            // Hidden first, so the progress dialog closes even if building the result dialog
            // throws.
            hideProgress();
            MessageDialog messageDialog;
            // A result of "0" means success. Only then are the fields cleared, and OK opens
            // AddBeneMain and finishes the current activity. The "ERROR" branch and every other
            // result show the same error dialog with the server message.
            if (result.equals("0")) {
                accountNameField.setText("");
                accountNumberField.setText("");
                ifscField.setText("");
                mobileField.setText("");
                messageDialog = new MessageDialog(getActivity(), 2)
                        .setTitleText(getActivity().getResources().getString(R.string.success)).setContentText(message)
                        .setConfirmText(getActivity().getResources().getString(R.string.ok))
                        .setConfirmClickListener(new MessageDialog.DialogAction() {
                            @Override
                            public void onClick(MessageDialog dialog) {
                                // Opens AddBeneMain with the given transition animations and then
                                // finishes the hosting activity, so back does not return to this
                                // form.
                                dialog.dismiss();
                                Intent benefListIntent = new Intent(getActivity(), AddBeneMain.class);
                                getActivity().startActivity(benefListIntent);
                                getActivity().overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
                                getActivity().finish();
                            }
                        });
            } else if (result.equals("ERROR")) {
                messageDialog = new MessageDialog(getActivity(), 3)
                        .setTitleText(getString(R.string.oops)).setContentText(message);
            } else {
                messageDialog = new MessageDialog(getActivity(), 3)
                        .setTitleText(getString(R.string.oops)).setContentText(message);
            }
            messageDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.logException(e);
        }
    }

    @Override
    public void onRechargeResult(String type, String message, ApiResponse serviceResponse) {
        try {
            // Hidden before any parsing, so a JSON error caught below cannot leave the progress
            // dialog up. In that case no result dialog is shown and only a log entry is written.
            hideProgress();
            MessageDialog messageDialog;
            // The detailed branches run only for type "RECHARGE" with a non-null response. Any
            // other type, including "RECHARGE" with a null response, shows the generic error
            // dialog with message.
            if (type.equals("RECHARGE") && serviceResponse != null) {
                // SUCCESS, PENDING and FAILED all store the returned balance in the session. Any
                // other status shows the status and message without touching the balance.
                if (serviceResponse.getStatus().equals("SUCCESS")) {
                    session.setBalance(serviceResponse.getBalance());
                    // The message is compared with the literal text "null", not with a null
                    // reference. Otherwise it is parsed as JSON and must contain a "data" object.
                    // If that object is absent, getJSONObject throws and the catch below takes
                    // over.
                    if (!serviceResponse.getMessage().equals("null")) {
                        JSONObject reply = new JSONObject(serviceResponse.getMessage());
                        JSONObject data = reply.getJSONObject("data");

                        // Each key is optional. An absent key leaves the user's own text in place,
                        // so the summary below can mix server values and typed values.
                        if (data.has("recipient_name"))
                            accountNameField.setText(data.getString("recipient_name"));

                        if (data.has("account"))
                            accountNumberField.setText(data.getString("account"));

                        if (data.has("ifsc"))
                            ifscField.setText(data.getString("ifsc"));

                        // The bank name stays empty in the summary when the reply has no "bank"
                        // key.
                        String bankname = "";
                        if (data.has("bank"))
                            bankname = data.getString("bank");
                        // The title comes from the reply code through RechargeStatusCodes. The
                        // body is read back from the fields after the updates above and joined
                        // with <br/> separators.
                        messageDialog = new MessageDialog(getActivity(), 2).setTitleText(RechargeStatusCodes.errorMessageForCode(getActivity(), serviceResponse.getCode())).setContentText("Bank : " + bankname
                                + " <br/> Name : " + accountNameField.getText().toString().trim()
                                + " <br/> A/C No. : " + accountNumberField.getText().toString().trim()
                                + " <br/> IFSC : " + ifscField.getText().toString().trim());

                    } else {
                        messageDialog = new MessageDialog(getActivity(), 1).setTitleText(serviceResponse.getStatus()).setContentText(serviceResponse.getMessage());
                    }
                } else if (serviceResponse.getStatus().equals("PENDING")) {
                    session.setBalance(serviceResponse.getBalance());
                    // Here the parsed JSON must have a top-level "message" string, which becomes
                    // the dialog text. FAILED below follows the same rule.
                    if (!serviceResponse.getMessage().equals("null")) {
                        JSONObject reply = new JSONObject(serviceResponse.getMessage());
                        messageDialog = new MessageDialog(getActivity(), 2).setTitleText(serviceResponse.getStatus()).setContentText(reply.getString("message"));
                    } else {
                        messageDialog = new MessageDialog(getActivity(), 1).setTitleText(serviceResponse.getStatus()).setContentText(serviceResponse.getMessage());
                    }
                } else if (serviceResponse.getStatus().equals("FAILED")) {
                    session.setBalance(serviceResponse.getBalance());
                    if (!serviceResponse.getMessage().equals("null")) {
                        JSONObject reply = new JSONObject(serviceResponse.getMessage());
                        messageDialog = new MessageDialog(getActivity(), 2).setTitleText(serviceResponse.getStatus()).setContentText(reply.getString("message"));
                    } else {
                        messageDialog = new MessageDialog(getActivity(), 1).setTitleText(serviceResponse.getStatus()).setContentText(serviceResponse.getMessage());
                    }
                } else {
                    messageDialog = new MessageDialog(getActivity(), 1).setTitleText(serviceResponse.getStatus()).setContentText(serviceResponse.getMessage());
                }
            } else if (type.equals("ERROR")) {
                messageDialog = new MessageDialog(getActivity(), 3)
                        .setTitleText(getString(R.string.oops)).setContentText(message);
            } else {
                messageDialog = new MessageDialog(getActivity(), 3)
                        .setTitleText(getString(R.string.oops)).setContentText(message);
            }

            messageDialog.show();
        } catch (Exception e) {
            // Includes serviceResponse in the log line for context, since no dialog is shown on
            // this path.
            Logger.log(TAG + "  " + serviceResponse);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Builds a new dialog on each call. It loads fresh bank names from the cache, wraps them in a
     * list adapter and adds a search box that refilters on every keystroke. A click on an item
     * writes the chosen bank's IFSC into ifscField and the dialog's own label.
     */
    public void showIfscPicker(final Context context) {
        try {
            View dialogView = View.inflate(context, R.layout.abc_dialog, null);
            loadBankNames();

            ifscSelectView = (TextView) dialogView.findViewById(R.id.ifsc_select);
            bankListView = (ListView) dialogView.findViewById(R.id.banklist);
            bankAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, bankNames);

            searchField = (EditText) dialogView.findViewById(R.id.search_field);
            searchField.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Clearing the search restores the full list under a new adapter.
                    if (s.length() == 0) {
                        loadBankNames();
                        bankListView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, bankNames));
                    } else {
                        // Reload the full list, then keep only the names containing the search text
                        loadBankNames();
                        // Matching is a case-insensitive substring test: typing "BAN" keeps "First
                        // Bank" and "Bank Two" but drops "Credit Union". The full list is reloaded
                        // first, so deleting characters widens the results again. bankNames is
                        // left pointing at the filtered names, which keeps click positions matched
                        // to the rows on screen.
                        ArrayList<String> matchingBanks = new ArrayList<String>(bankNames.size());
                        String bankName;
                        for (int idx = 0; idx < bankNames.size(); idx++) {
                            bankName = bankNames.get(idx);
                            if (bankName.toLowerCase().contains(s.toString().toLowerCase())) {
                                matchingBanks.add(bankName);
                            }
                        }
                        bankNames.clear();
                        bankNames = matchingBanks;
                        bankListView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, bankNames));
                    }
                    bankAdapter.notifyDataSetChanged();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            bankListView.setAdapter(bankAdapter);
            bankListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Looks the clicked name up in the cache by exact match and stops at the first
                    // hit, so with duplicate names the earliest cache entry wins. A name with no
                    // match leaves the fields and selectedBankId unchanged.
                    if (BeneficiaryCache.bankList != null && BeneficiaryCache.bankList.size() > 0) {
                        for (int i = 0; i < BeneficiaryCache.bankList.size(); i++) {
                            if (BeneficiaryCache.bankList.get(i).getBankName().equals(bankNames.get(position))) {
                                ifscField.setText(BeneficiaryCache.bankList.get(i).getIfsc());
                                ifscSelectView.setText(BeneficiaryCache.bankList.get(i).getIfsc());
                                // The value stored for the later add request is the bank id, not
                                // the IFSC code. The IFSC itself goes into the two text views
                                // above. addBeneficiary sends this value under the bank id key.
                                selectedBankId = BeneficiaryCache.bankList.get(i).getBankId();
                                break;
                            }
                        }
                    }
                }
            });

            // Done and Cancel have empty handlers and only close the dialog. The pick was already
            // applied by the item click, so Cancel does not undo it.
            ifscDialog = new AlertDialog.Builder(context)
                    .setView(dialogView)
                    .setPositiveButton("Done", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
            ifscDialog.create().show();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.logException(e);
        }
    }

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.mdi_ifsc:
                    try {
                        // A failure while opening the picker is only printed as a stack trace. The
                        // outer catch, which also logs, is not reached.
                        showIfscPicker(getActivity());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.btn_validate:
                    try {
                        // Validators run in this order and the first failure returns, so each
                        // click shows an error on one field only and focuses it. For example, an
                        // empty name stops here before the account number is checked.
                        if (!validateUsername()) {
                            return;
                        } else if (!validateAccountName()) {
                            return;
                        } else if (!validateAccountNumber()) {
                            return;
                        } else if (!validateIfsc()) {
                            return;
                        } else if (!validateMobile()) {
                            return;
                        } else {
                            // Asks for a yes/no confirmation using the ApiConstants.msgDeductThree
                            // text. Only the Yes button sends the validation request.
                            new MessageDialog(getActivity(), 3).setTitleText(getActivity().getResources().getString(R.string.title)).setContentText(ApiConstants.msgDeductThree)
                                    .setCancelText(getActivity().getResources().getString(R.string.no))
                                    .setConfirmText(getActivity().getResources().getString(R.string.yes))
                                    .showCancelButton(true).setCancelClickListener(new MessageDialog.DialogAction() {
                                @Override
                                public void onClick(MessageDialog dialog) {
                                    dialog.close();
                                }
                            }).setConfirmClickListener(new MessageDialog.DialogAction() {
                                @Override
                                public void onClick(MessageDialog dialog) {
                                    dialog.close();
                                    // Sends the fixed operator id and amount strings shown here,
                                    // plus the trimmed IFSC and account number. The mobile number
                                    // is validated but not sent.
                                    validateBeneficiary("166", "1", ifscField.getText().toString().trim(), accountNumberField.getText().toString().trim());
                                }
                            }).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.btn_addbenef:
                    try {
                        // Same validation chain as the validate button, but no confirmation dialog
                        // comes before the request.
                        if (!validateUsername()) {
                            return;
                        } else if (!validateAccountName()) {
                            return;
                        } else if (!validateAccountNumber()) {
                            return;
                        } else if (!validateIfsc()) {
                            return;
                        } else if (!validateMobile()) {
                            return;
                        }
                        // Values are trimmed before sending, so they match what the validators
                        // checked.
                        String username = usernameField.getText().toString().trim();
                        String accountName = accountNameField.getText().toString().trim();
                        String accountnumber = accountNumberField.getText().toString().trim();
                        String ifsc = ifscField.getText().toString().trim();
                        String mobile = mobileField.getText().toString().trim();
                        // The username field is sent as the customer id. The bank id comes from
                        // the last IFSC picker selection. It stays an empty string if the picker
                        // was never used.
                        // The fields are cleared in onResult once the recipient is added.
                        addBeneficiary(username, accountName, accountnumber, ifsc, mobile, selectedBankId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.logException(e);
        }
    }
}
