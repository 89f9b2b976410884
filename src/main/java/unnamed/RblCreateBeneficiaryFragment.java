/*
 * Runs the add-beneficiary screen through a fixed order: onCreate copies four shared callbacks and
 * creates the session and a non-cancelable progress dialog, then onCreateView binds the form,
 * attaches live validators and sends a session keep-alive. The add button checks all five fields
 * and sends a registration, whose BR0 reply clears the form and hands off to the OTP screen. The
 * validate button asks for confirmation and then sends a paid account validation, whose reply is
 * handled separately in onRechargeResult. The search button opens a bank picker built from
 * AppCache.banks that writes the chosen bank's IFSC into the form. State is shared through
 * statics: AppData.beneficiary, AppCache.banks and ApiConstants.ifscLabel.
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
import android.widget.ListView;
import android.widget.TextView;

import com.calrero.R;
import com.calrero.rbldmr.activity.RBLOTPActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Form for adding a beneficiary, plus an account-validation request and a searchable bank picker
 * that fills in the IFSC. It is its own ResponseListener and RechargeListener, so every
 * network reply comes back through onResult and onRechargeResult below.
 */
public class RblCreateBeneficiaryFragment extends BaseFragment implements View.OnClickListener, RechargeListener, ResponseListener {
    /**
     * onResult calls these four listeners with the session, null, "1" and "2": Tertiary, Primary
     * and Secondary in that order on SUCCESS, and only Quaternary on QR0.
     */
    ActionListener transferCallbackTertiary;
    ActionListener transferCallbackQuaternary;
    ActionListener transferCallbackSecondary;
    ActionListener transferCallbackPrimary;
    /**
     * Both hold this fragment. responseListener receives the keep-alive, registration,
     * remitter-query and login replies, while resultListener receives only the account-validation
     * reply.
     */
    ResponseListener responseListener;
    RechargeListener resultListener;
    private static final String TAG = "RblCreateBeneficiaryFragment";
    /**
     * Sent by sendAccountValidation under ApiConstants.keyOperator. The value is fixed here and is
     * never changed in this class.
     */
    private String validationOperator = "166";
    /**
     * Sent by sendAccountValidation under ApiConstants.keyAmountShort, which is not the field that
     * holds the account data.
     */
    private String validationAmount = "1";

    private UserSession sessionManager;
    private View view;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Shown by sendAccountValidation and addBeneficiary and dismissed at the start of both result
     * handlers. It is set non-cancelable in onCreate, so only a reply or a caught error path
     * clears it.
     */
    private ProgressDialog progressDialog;
    private EditText etName, etMobile, etIfsc, etAccountNumber, etUsername;
    private TextView tvNameError, tvMobileError, tvIfscError, tvNumberError, tvUsernameError, tvIfscSelect;
    private LookupHelper appPreferences;
    /**
     * Rebuilt from AppCache.banks by loadBankNames, and replaced by the filtered subset while a
     * search is typed. Item clicks index into it, so it has to match the list that is currently
     * shown.
     */
    private ArrayList<String> bankNames;
    private ArrayAdapter<String> bankAdapter;
    private ListView bankListView;
    private EditText bankSearchField;
    private AlertDialog.Builder bankSelectDialogBuilder;

    public RblCreateBeneficiaryFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The same mode is also set in onCreate. It stays in force until a failed validator calls
        // focusAndShowKeyboard, which switches it to always visible.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_rbl_createbene, container, false);
        coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinator);
        etUsername = (EditText) view.findViewById(R.id.input_username);
        // sessionManager must already exist here, which holds because onCreate runs before
        // onCreateView. The prefilled mobile usually passes validateUsername, which needs more
        // than 9 trimmed characters.
        etUsername.setText(sessionManager.getMobile());
        tvUsernameError = (TextView) view.findViewById(R.id.errorinputUserName);

        etName = (EditText) view.findViewById(R.id.input_name);
        tvNameError = (TextView) view.findViewById(R.id.errorinputName);

        etMobile = (EditText) view.findViewById(R.id.input_mobile);
        tvMobileError = (TextView) view.findViewById(R.id.errorinputMobile);

        etIfsc = (EditText) view.findViewById(R.id.input_ifsc);
        tvIfscError = (TextView) view.findViewById(R.id.errorinputIfsc);

        etAccountNumber = (EditText) view.findViewById(R.id.input_number);
        tvNumberError = (TextView) view.findViewById(R.id.errorinputNumber);


        // Each watcher re-runs its own field's validator after every edit and hides the error when
        // the field is emptied.
        etUsername.addTextChangedListener(new FieldValidationWatcher(etUsername));
        etName.addTextChangedListener(new FieldValidationWatcher(etName));
        etMobile.addTextChangedListener(new FieldValidationWatcher(etMobile));
        etAccountNumber.addTextChangedListener(new FieldValidationWatcher(etAccountNumber));
        etIfsc.addTextChangedListener(new FieldValidationWatcher(etIfsc));


        // The keep-alive request is sent every time the view is built, and again after each reply
        // to the other requests (see onResult); of its own replies only a refusal (KA1) arrives.
        verifySession();

        // All three buttons go to onClick, which tells them apart by view id.
        view.findViewById(R.id.search).setOnClickListener(this);
        view.findViewById(R.id.btn_validate).setOnClickListener(this);
        view.findViewById(R.id.btn_add).setOnClickListener(this);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        this.responseListener = this;
        this.resultListener = this;
        // Each callback is copied from a shared static and may be null. onResult checks every
        // one before calling it.
        this.transferCallbackPrimary = ApiConstants.distributorApi;
        this.transferCallbackSecondary = ApiConstants.masterDistributorApi;
        this.transferCallbackTertiary = ApiConstants.dmrApi;
        this.transferCallbackQuaternary = ApiConstants.dmrApiSecondary;
        // Reset to the fixed label each time the fragment is created. addBeneficiary overwrites it
        // later with the entered IFSC.
        ApiConstants.ifscLabel = "IFSC";
        this.sessionManager = new UserSession(getActivity());
        this.appPreferences = new LookupHelper(getActivity());
        this.progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
    }

    @Override
    public void onResult(String tag, String msg) {
        // Handles replies to the keep-alive and add-beneficiary requests. It also handles login
        // replies, because refreshLogin passes the same listener.
        try {
            hideProgress();
            // BR0 is a successful registration. The four beneficiary fields are cleared and the
            // username is kept. The reference and code are read from the shared
            // AppData.beneficiary, so that object must already hold the new registration when this
            // tag arrives.
            if (tag.equals("BR0")) {
                etName.setText("");
                etMobile.setText("");
                etAccountNumber.setText("");
                etIfsc.setText("");

                Intent intent = new Intent(getActivity(), RBLOTPActivity.class);
                intent.putExtra("TransactionRefNo", AppData.beneficiary.getTransactionRefNo());
                intent.putExtra("BeneficiaryCode", AppData.beneficiary.getBeneficiaryCode());
                getActivity().startActivity(intent);
                // The host activity is finished so the user moves on to the OTP screen; the slide
                // transition is applied after the finish call.
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);

            } else if (tag.equals("SUCCESS")) {
                // Each callback is called only if its ApiConstants source was non-null when
                // onCreate ran.
                if (transferCallbackTertiary != null) {
                    transferCallbackTertiary.onAction(sessionManager, null, "1", "2");
                }
                if (transferCallbackPrimary != null) {
                    transferCallbackPrimary.onAction(sessionManager, null, "1", "2");
                }
                if (transferCallbackSecondary != null) {
                    transferCallbackSecondary.onAction(sessionManager, null, "1", "2");
                }
            } else if (tag.equals("QR0")) {
                if (transferCallbackQuaternary != null) {
                    transferCallbackQuaternary.onAction(sessionManager, null, "1", "2");
                }
            } else {
                (new MessageDialog(getActivity(), 3))
                        .setTitleText(getString(R.string.oops))
                        .setContentText(msg).show();
            }

            // This runs after every tag, errors included, except a refused keep-alive (KA1), whose
            // reply would land here again at once for as long as the session stays refused.
            if (!tag.equals("KA1"))
                verifySession();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.log(e);
        }
    }

    @Override
    public void onRechargeResult(String tag, String msg, ApiResponse transaction) {
        try {
            hideProgress();
            MessageDialog dialog;
            // RVB0 with a null transaction falls through to the generic error dialog below. A null
            // status would throw inside the branch and be caught below, so no dialog is shown.
            if (tag.equals("RVB0") && transaction != null) {

                // On SUCCESS a login refresh and a remitter query are started, and the name
                // the server returned replaces what the user typed. On PENDING only the login
                // refresh runs.
                if (transaction.getStatus().equals("SUCCESS")) {
                    refreshLogin();
                    fetchRemitterDetails();
                    etName.setText(transaction.getName());
                    // SUCCESS and PENDING use dialog type 2; FAILED and any unknown status use
                    // type 1 with the server's status and message.
                    dialog = (new MessageDialog(getActivity(), 2))
                            .setTitleText(transaction.getStatus())
                            .setContentText(transaction.getMessage());

                } else if (transaction.getStatus().equals("PENDING")) {
                    refreshLogin();
                    dialog = (new MessageDialog(getActivity(), 2))
                            .setTitleText(transaction.getStatus())
                            .setContentText(transaction.getMessage());
                } else if (transaction.getStatus().equals("FAILED")) {
                    dialog = (new MessageDialog(getActivity(), 1))
                            .setTitleText(transaction.getStatus())
                            .setContentText(transaction.getMessage());
                } else {
                    dialog = (new MessageDialog(getActivity(), 1))
                            .setTitleText(transaction.getStatus())
                            .setContentText(transaction.getMessage());
                }
            } else if (tag.equals("ERROR")) {
                dialog = (new MessageDialog(getActivity(), 3))
                        .setTitleText(getString(R.string.oops))
                        .setContentText(msg);
            } else {
                dialog = (new MessageDialog(getActivity(), 3))
                        .setTitleText(getString(R.string.oops))
                        .setContentText(msg);
            }
            // A single show call covers every branch, because each branch assigns dialog.
            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.log(e);
        }
    }

    /**
     * Builds a new dialog view and adapter on every call. The cached bank list is reloaded first,
     * so banks added to AppCache.banks since the last opening appear.
     */
    public void showBankSelectDialog(Context ctx) {
        try {
            View alertBankSearchDialog = View.inflate(ctx, R.layout.abc_dialog, null);

            loadBankNames();
            tvIfscSelect = (TextView) alertBankSearchDialog.findViewById(R.id.ifsc_select);

            bankListView = (ListView) alertBankSearchDialog.findViewById(R.id.banklist);
            bankAdapter = new ArrayAdapter<String>(ctx,
                    android.R.layout.simple_list_item_1, bankNames);


            bankSearchField = (EditText) alertBankSearchDialog.findViewById(R.id.search_field);

            bankSearchField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // An empty query restores the full cached list through a fresh adapter.
                    if (s.length() == 0) {
                        loadBankNames();
                        bankListView.setAdapter(new ArrayAdapter<String>(getActivity(),
                                android.R.layout.simple_list_item_1, bankNames));
                    } else {
                        // The full list is reloaded before each filter, so deleting characters
                        // widens the result again. Matching is a case-insensitive substring test;
                        // for example, query "ALP" over "Alpha Bank" and "Beta Bank" keeps only
                        // "Alpha Bank".
                        loadBankNames();
                        ArrayList<String> filteredBankNames = new ArrayList<String>(bankNames.size());
                        for (int i = 0; i < bankNames.size(); i++) {
                            String bankName = bankNames.get(i);
                            if (bankName.toLowerCase().contains(s.toString().toLowerCase())) {
                                filteredBankNames.add(bankName);
                            }
                        }
                        // The field is pointed at the filtered list so that item clicks, which
                        // read bankNames by position, resolve against the rows now on screen.
                        bankNames.clear();
                        bankNames = filteredBankNames;
                        bankListView.setAdapter(new ArrayAdapter<String>(getActivity(),
                                android.R.layout.simple_list_item_1, bankNames));
                    }

                    bankAdapter.notifyDataSetChanged();
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            bankListView.setAdapter(bankAdapter);
            bankListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Takes the first cached bank whose name equals the clicked row, so when two
                    // banks share a name the earlier one's IFSC is used. Writing to etIfsc also
                    // fires its watcher, which runs validateIfsc.
                    if (AppCache.banks != null && AppCache.banks.size() > 0) {
                        for (int i = 0; i < AppCache.banks.size(); i++) {
                            if (AppCache.banks.get(i).getName().equals(bankNames.get(position))) {
                                etIfsc.setText(AppCache.banks.get(i).getIfsc());
                                tvIfscSelect.setText(AppCache.banks.get(i).getIfsc());
                                break;
                            }
                        }
                    }
                }
            });


            // Both buttons have empty handlers and only close the dialog, because the IFSC is
            // already written when a row is clicked; Cancel does not undo that choice.
            bankSelectDialogBuilder = new AlertDialog.Builder(ctx)
                    .setView(alertBankSearchDialog)
                    .setPositiveButton("Done", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            bankSelectDialogBuilder.create().show();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.log(e);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.btn_add:
                    try {
                        // The validators short-circuit in this order, so only the first failing
                        // field shows its error and receives focus.
                        if (validateUsername() && validateAccountName() &&
                                validateMobile() && validateAccountNumber() && validateIfsc()) {
                            addBeneficiary(etUsername.getText().toString().trim(),
                                    etName.getText().toString().trim(), etMobile.getText().toString().trim(),
                                    etAccountNumber.getText().toString().trim(), etIfsc.getText().toString().trim());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case R.id.btn_validate:
                    try {
                        // The same five checks as for adding must pass before the confirmation
                        // dialog is offered.
                        if (validateUsername() && validateAccountName() &&
                                validateMobile() && validateAccountNumber() && validateIfsc()) {
                            // Ask for confirmation before the paid account validation is sent
                            (new MessageDialog(getActivity(), 3))
                                    .setTitleText(getActivity().getResources()
                                            .getString(R.string.title))
                                    .setContentText(ApiConstants.msgDeductFiveAlt)
                                    .setCancelText(getActivity().getResources().getString(R.string.no))
                                    .setConfirmText(getActivity().getResources().getString(R.string.yes))
                                    .showCancelButton(true)
                                    .setCancelClickListener(new MessageDialog.DialogAction() {
                                        @Override
                                        public void onClick(MessageDialog dialog) {
                                            dialog.close();
                                        }
                                    })
                                    .setConfirmClickListener(new MessageDialog.DialogAction() {
                                        @Override
                                        public void onClick(MessageDialog dialog) {
                                            dialog.close();
                                            // Each argument joins two fields with "_". For
                                            // example, IFSC "ABCD0123456" and account "1234" give
                                            // "ABCD0123456_1234"; the nick is built the same way
                                            // from name and mobile.
                                            String accountNick = etName.getText().toString().trim() + "_" +
                                                    etMobile.getText().toString().trim();
                                            String accountDetails = etIfsc.getText().toString().trim() + "_" +
                                                    etAccountNumber.getText().toString().trim();
                                            // The username field is sent as the mobile number,
                                            // together with the fixed operator and amount fields.
                                            sendAccountValidation(etUsername.getText().toString().trim(), validationOperator,
                                                    validationAmount, accountNick, accountDetails);
                                        }
                                    })
                                    .show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.search:
                    try {
                        // The picker is built on the activity context each time it is opened.
                        showBankSelectDialog(getActivity());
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

    /**
     * Sends the paid account-validation request. The reply comes back to onRechargeResult(String,
     * String, ApiResponse) through resultListener.
     */
    private void sendAccountValidation(String mn,
                                       String operator, String amount, String accountNick, String accountDetails) {
        try {
            // The progress dialog is shown only when online; offline, a connection message appears
            // and no request is sent.
            if (ServiceLocator.networkChecker.isConnected((getActivity()))) {
                Map<String, String> params = new HashMap<String, String>();
                progressDialog.setMessage(ApiConstants.msgPleaseWait);
                showProgress();
                params.put(ApiConstants.keyApiToken, sessionManager.getToken());
                params.put(ApiConstants.keyMn, mn);
                params.put(ApiConstants.keyOperator, operator);
                params.put(ApiConstants.keyAmountShort, amount);
                params.put(ApiConstants.keyField1, accountNick);
                params.put(ApiConstants.keyField2, accountDetails);
                params.put(ApiConstants.keyFormat, ApiConstants.keyJson);
                // The reply goes to resultListener, that is onRechargeResult, not onResult.
                AccountValidationRequest.getInstance(getActivity()).send(resultListener, ApiConstants.rechargeRblUrl, params);
            } else {
                (new MessageDialog(getActivity(), 3)).setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn)).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.log(e);
        }
    }

    private void showProgress() {
        // Both guards check isShowing, so repeated calls from overlapping requests neither show
        // twice nor dismiss a dialog that is already closed.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void focusAndShowKeyboard(View view) {
        // The mode changes only when the view actually takes focus, and it stays always visible
        // until onCreate or onCreateView sets it back.
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Three outcomes: empty after trim gives one message, 1 to 9 characters give another, and 10
     * or more pass. For example, "987654321" fails and "9876543210" passes. Any exception counts
     * as a failure.
     */
    private boolean validateUsername() {
        try {
            if (etUsername.getText().toString().trim().length() < 1) {
                tvUsernameError.setText(getString(R.string.err_msg_usernamep));
                tvUsernameError.setVisibility(View.VISIBLE);
                focusAndShowKeyboard(etUsername);
                return false;
            }
            if (etUsername.getText().toString().trim().length() > 9) {
                tvUsernameError.setVisibility(View.GONE);
                return true;
            } else {
                tvUsernameError.setText(getString(R.string.err_v_msg_usernamep));
                tvUsernameError.setVisibility(View.VISIBLE);
                focusAndShowKeyboard(etUsername);
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(e);
            return false;
        }
    }

    /**
     * Only checks that the trimmed name is non-empty; content and length are not checked.
     */
    private boolean validateAccountName() {
        try {
            if (etName.getText().toString().trim().length() < 1) {
                tvNameError.setText(getString(R.string.err_msg_rbl_acount_name));
                tvNameError.setVisibility(View.VISIBLE);
                focusAndShowKeyboard(etName);
                return false;
            }
            tvNameError.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.log(e);
            return false;
        }
        return true;
    }

    /**
     * Uses the same thresholds as validateUsername: empty fails, 1 to 9 characters fail with the
     * validity message, and 10 or more pass.
     */
    private boolean validateMobile() {
        try {
            if (etMobile.getText().toString().trim().length() < 1) {
                tvMobileError.setText(getString(R.string.err_msg_rbl_mobile));
                tvMobileError.setVisibility(View.VISIBLE);
                focusAndShowKeyboard(etMobile);
                return false;
            }
            if (etMobile.getText().toString().trim().length() > 9) {
                tvMobileError.setVisibility(View.GONE);

            } else {
                tvMobileError.setText(getString(R.string.err_msg_rbl_valid_mobile));
                tvMobileError.setVisibility(View.VISIBLE);
                focusAndShowKeyboard(etMobile);
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(e);
            return false;
        }
        return true;
    }

    /**
     * Only a non-empty trimmed value is required; the digits are not checked.
     */
    private boolean validateAccountNumber() {
        try {
            if (etAccountNumber.getText().toString().trim().length() < 1) {
                tvNumberError.setText(getString(R.string.err_msg_rbl_acount_number));
                tvNumberError.setVisibility(View.VISIBLE);
                focusAndShowKeyboard(etAccountNumber);
                return false;
            }
            tvNumberError.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.log(e);
            return false;
        }
        return true;
    }

    /**
     * Only checks that the field is non-empty; the IFSC format is not checked.
     */
    private boolean validateIfsc() {
        try {
            if (etIfsc.getText().toString().trim().length() < 1) {
                tvIfscError.setText(getString(R.string.err_msg_rbl_ifsc_code));
                tvIfscError.setVisibility(View.VISIBLE);
                focusAndShowKeyboard(etIfsc);
                return false;
            }
            tvIfscError.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.log(e);
            return false;
        }
        return true;
    }

    private void loadBankNames() {
        // A new list is created on every call, so earlier filtering never carries over. When
        // AppCache.banks is null or empty, the list stays empty and the picker shows no rows.
        bankNames = new ArrayList<String>();
        if (AppCache.banks != null && AppCache.banks.size() > 0) {
            for (int i = 0; i < AppCache.banks.size(); i++) {
                // Inserting at index i in a list of size i appends, so the names keep the cache's
                // order.
                bankNames.add(i, AppCache.banks.get(i).getName());
            }
        }


    }

    /**
     * Gives live feedback while the user types. An emptied field hides its error instead of
     * showing the "required" message, which appears only when a button runs the validators.
     */
    class FieldValidationWatcher implements TextWatcher {

        private View target;

        private FieldValidationWatcher(View view) {
            this.target = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                // Dispatches on the id of the field the watcher was built for, so one class serves
                // all five inputs.
                switch (target.getId()) {

                    case R.id.input_name:
                        if (!etName.getText().toString().trim().isEmpty()) {
                            validateAccountName();
                        } else {
                            tvNameError.setVisibility(View.GONE);
                        }
                        break;
                    case R.id.input_mobile:
                        if (!etMobile.getText().toString().trim().isEmpty()) {
                            validateMobile();
                        } else {
                            tvMobileError.setVisibility(View.GONE);
                        }
                        break;
                    case R.id.input_ifsc:
                        if (!etIfsc.getText().toString().trim().isEmpty()) {
                            validateIfsc();
                        } else {
                            tvIfscError.setVisibility(View.GONE);
                        }
                        break;
                    case R.id.input_number:
                        if (!etAccountNumber.getText().toString().trim().isEmpty()) {
                            validateAccountNumber();
                        } else {
                            tvNumberError.setVisibility(View.GONE);
                        }
                        break;
                    case R.id.input_username:
                        if (!etUsername.getText().toString().trim().isEmpty()) {
                            validateUsername();
                        } else {
                            tvUsernameError.setVisibility(View.GONE);
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.log(e);
            }
        }
    }

    /**
     * Sends the token and session ID as a keep-alive. Because it runs after most onResult replies
     * as well as on view creation, being offline here shows the connection dialog again after each
     * of those replies.
     */
    private void verifySession() {
        try {
            if (ServiceLocator.networkChecker.isConnected((getActivity()))) {
                Map<String, String> params = new HashMap<>();
                params.put(ApiConstants.keyApiToken, sessionManager.getToken());
                params.put("SessionID", sessionManager.getSessionId());
                params.put(ApiConstants.keyFormat, ApiConstants.keyJson);
                SessionCheckRequest.getInstance(getActivity()).sendRequest(responseListener, ApiConstants.dmrKeepAliveUrl, params);
            } else {
                (new MessageDialog(getActivity(), 3)).setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn)).show();
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.log(e);
            e.printStackTrace();
        }
    }

    private void addBeneficiary(String remitterCode, String beneName,
                                String beneMobile, String beneAccount, String beneIfsc) {
        try {
            if (ServiceLocator.networkChecker.isConnected((getActivity()))) {
                // The shared label is set to the entered IFSC before the request is sent.
                ApiConstants.ifscLabel = beneIfsc;
                Map<String, String> params = new HashMap<String, String>();
                progressDialog.setMessage(ApiConstants.msgPleaseWait);
                showProgress();
                params.put(ApiConstants.keyApiToken, sessionManager.getToken());
                params.put("SessionID", sessionManager.getSessionId());
                // The remitter code is the username field, which starts out as the session mobile
                // but can be edited.
                params.put("RemitterCode", remitterCode);
                params.put("Name", beneName);
                params.put("Mobile", beneMobile);
                params.put("BankAccountNumber", beneAccount);
                params.put("BankIfscode", beneIfsc);
                params.put(ApiConstants.keyFormat, ApiConstants.keyJson);
                // A successful reply comes back to onResult as BR0.
                BeneficiaryRegistrationRequest.getInstance(getActivity()).sendRequest(responseListener, ApiConstants.dmrBeneficiaryRegistrationUrl, params);
            } else {
                (new MessageDialog(getActivity(), 3)).setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn)).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.log(e);
        }
    }

    /**
     * Queries the remitter for the session's mobile number, not the form field. It is called only
     * after a successful validation, and its reply reaches onResult.
     */
    private void fetchRemitterDetails() {
        try {
            if (ServiceLocator.networkChecker.isConnected((getActivity()))) {
                Map<String, String> params = new HashMap<>();
                params.put(ApiConstants.keyApiToken, sessionManager.getToken());
                params.put("SessionID", sessionManager.getSessionId());
                params.put("Mobile", sessionManager.getMobile());
                params.put(ApiConstants.keyFormat, ApiConstants.keyJson);
                RemitterQueryRequest.getInstance(getActivity()).sendRequest(responseListener, ApiConstants.dmrQueryRegistrationUrl, params);
            } else {
                (new MessageDialog(getActivity(), 3)).setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn)).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.log(e);
        }
    }

    /**
     * Re-sends the stored login credentials, both in the parameter map and as direct arguments
     * with the flag set to true. It runs after a SUCCESS or PENDING validation, and its reply
     * reaches onResult like the other requests.
     */
    private void refreshLogin() {
        try {
            if (ServiceLocator.networkChecker.isConnected((getActivity()))) {
                Map<String, String> params = new HashMap<String, String>();
                params.put(ApiConstants.keyUid, sessionManager.getUid());
                params.put(ApiConstants.keyPwd, sessionManager.getPassword());
                params.put(ApiConstants.keyIp, sessionManager.getIp());
                params.put(ApiConstants.keyRegId, sessionManager.getRegId());
                params.put(ApiConstants.keyFormat, ApiConstants.keyJson);
                AccountApi api = AccountApi.getInstance(getActivity());
                api.sendLoginRequest(responseListener, sessionManager.getUid(), sessionManager.getPassword(), true,
                        ApiConstants.loginUrl, params);
            } else {
                (new MessageDialog(getActivity(), 3)).setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn)).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.log(e);
        }
    }

}
