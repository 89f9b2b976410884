/*
 * Collects a postpaid phone number, an account number, an amount and an operator, then sends them
 * as one recharge request and shows the server's verdict in a dialog. The operator spinner is
 * filled from AppCache.operatorList, filtered to billType. When the typed number reaches four
 * characters, a lookup runs, and its answer in onResult moves the detected operator to the top.
 * The fields operators, selectedOperator and operatorCode are shared and rewritten by
 * loadOperators, the spinner listener and onResult. onCreate must run before onCreateView, because
 * the view code uses the session, operatorHelper and progressDialog that onCreate builds.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.calrero.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PostpaidRechargeFragment extends BaseFragment implements View.OnClickListener, RechargeListener, ResponseListener {

    private static final String TAG = "PostpaidRechargeFragment";
    private View rootView;
    private EditText numberInput;
    private EditText acNumberInput;
    private EditText amountInput;
    private TextInputLayout numberLayout;
    private TextInputLayout acNumberLayout;
    private TextInputLayout amountLayout;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Null until the spinner's first selection callback or onResult sets it. validateOperator
     * calls equals on it inside its try, so a null here makes validation return false.
     */
    private String selectedOperator;
    /**
     * Sent as the operator field of the recharge request. It is read only when the user confirms,
     * so it reflects whatever selection or lookup happened last.
     */
    private String operatorCode;
    private TextView marqueeText;
    /**
     * Placeholder name at spinner position 0. validateOperator rejects a recharge while this name
     * is selected.
     */
    private String defaultOperator = "--Select Operator--";
    /**
     * Matched against each cached operator's service type in loadOperators and onResult, and
     * passed to resolveOperatorCode, so it decides which operators can appear at all.
     */
    protected String billType = "Postpaid";
    /**
     * Built non-cancelable in onCreate, so the user cannot dismiss it while a recharge is in
     * flight. Only hideProgress in onRechargeResult closes it.
     */
    private ProgressDialog progressDialog;
    private LookupHelper operatorHelper;
    private UserSession session;
    /**
     * Backing list of the current spinner adapter, so a spinner position is an index into this
     * list. It is replaced by loadOperators and reordered in place by onResult.
     */
    private ArrayList<OperatorItem> operators;
    private Spinner operatorSpinner;
    /**
     * Both listener fields are set to this fragment in onCreate and are handed to the network
     * calls, so lookup and recharge replies come back to onResult and onRechargeResult.
     */
    private ResponseListener lookupListener;
    private RechargeListener rechargeListener;


    /**
     * Sends the recharge request: cn goes to field 1 and accountNumber to field 2. The progress
     * dialog is shown only when online, and it stays up until onRechargeResult hides it.
     */
    private void submitRecharge(String mn, String amount, String operator, String cn, String accountNumber) {
        try {
            // Offline, nothing is sent and no progress dialog appears. Only the network error
            // dialog is shown.
            if (ServiceLocator.networkChecker.isConnected(getHostActivity())) {
                progressDialog.setMessage(ApiConstants.msgPleaseWait);
                showProgress();
                Map<String, String> request = new HashMap<String, String>();
                request.put(ApiConstants.keyApiToken, session.getToken());
                request.put(ApiConstants.keyMn, mn);
                request.put(ApiConstants.keyOperator, operator);
                request.put(ApiConstants.keyAmountShort, amount);
                request.put(ApiConstants.keyField1, cn);
                request.put(ApiConstants.keyField2, accountNumber);
                request.put(ApiConstants.keyFormat, ApiConstants.keyJson);
                RechargeApi api = RechargeApi.getInstance(getHostActivity());
                // The call returns before the reply arrives. The dialog shown above stays up until
                // the reply reaches rechargeListener.
                api.sendRequest(rechargeListener, ApiConstants.rechargeUrl, request);
            } else {
                MessageDialog dialog = new MessageDialog(getHostActivity(), 3)
                        .setTitle(getString(R.string.oops))
                        .setMessage(getString(R.string.network_conn));
                dialog.show();
                return;
            }
        } catch (Exception e) {
            Logger.setTag(TAG);
            Logger.log(e);
            e.printStackTrace();
        }
    }

    /**
     * Only checks that the trimmed text is non-empty. For example, "   " fails and "1" passes. No
     * format or length rule is applied here.
     */
    private boolean validateNumber() {
        try {
            if (numberInput.getText().toString().trim().length() < 1) {
                numberLayout.setError(getString(R.string.err_msg_number));
                focusView(numberInput);
                return false;
            } else {
                // Clears an error left by an earlier failed attempt, so a fixed field stops
                // showing it.
                numberLayout.setErrorEnabled(false);
            }
            return true;
        } catch (Exception e) {
            Logger.setTag(TAG);
            Logger.log(e);
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Like validateNumber, this checks only for non-empty trimmed text. Whether the amount is
     * numeric or positive is not checked here.
     */
    private boolean validateAmount() {
        try {
            if (amountInput.getText().toString().trim().length() < 1) {
                amountLayout.setError(getString(R.string.err_msg_amount));
                focusView(amountInput);
                return false;
            } else {
                amountLayout.setErrorEnabled(false);
            }
            return true;
        } catch (Exception e) {
            Logger.setTag(TAG);
            Logger.log(e);
            e.printStackTrace();
            return false;
        }
    }

    /**
     * onClick calls this after the number and amount checks, so the operator dialog appears only
     * when both fields are filled.
     */
    private boolean validateOperator() {
        try {
            if (selectedOperator.equals(defaultOperator)) {
                MessageDialog dialog = new MessageDialog(getHostActivity(), 3)
                        .setTitle(getHostActivity().getResources().getString(R.string.oops))
                        .setMessage(getHostActivity().getResources().getString(R.string.select_op));
                dialog.show();
                return false;
            }
            return true;
        } catch (Exception e) {
            Logger.setTag(TAG);
            Logger.log(e);
            e.printStackTrace();
            return false;
        }
    }

    private void showProgress() {
        // The guard keeps a second submit from calling show on a dialog that is already visible.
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
     * Builds the spinner list. Index 0 is always the placeholder entry (defaultOperator, ""), and
     * it is followed by cached operators whose service type is billType and whose enabled flag is
     * the string "true", in cache order. When the cache is null or empty, the list holds only the
     * placeholder and the spinner adapter is left as it was.
     */
    private void loadOperators() {
        try {
            if (AppCache.operatorList != null && AppCache.operatorList.size() > 0) {
                operators = new ArrayList<>();
                operators.add(0, new OperatorItem(defaultOperator, ""));
                // index always equals operators.size(), so each add appends. For example, with
                // three matching cache entries the list becomes placeholder plus those three, at
                // positions 0 to 3.
                int index = 1;
                for (int i = 0; i < AppCache.operatorList.size(); i++) {
                    if (AppCache.operatorList.get(i).getServiceType().equals(billType)) {
                        if (AppCache.operatorList.get(i).getEnabled().equals("true")) {
                            operators.add(index, new OperatorItem(AppCache.operatorList.get(i).getName(), AppCache.operatorList.get(i).getIcon()));
                            index++;
                        }
                    }
                }
                // A fresh adapter is built on every call, so the spinner shows the rebuilt list
                // and any earlier reordering by onResult is lost.
                SpinnerItemAdapter dataAdapter = new SpinnerItemAdapter(getHostActivity(), R.id.txt, operators);
                operatorSpinner.setAdapter(dataAdapter);
            } else {
                operators = new ArrayList<>();
                operators.add(0, new OperatorItem(defaultOperator, ""));
            }
        } catch (Exception e) {
            Logger.setTag(TAG);
            Logger.log(e);
            e.printStackTrace();
        }
    }

    static String getLogTag() {
        return TAG;
    }

    private void focusView(View view) {
        // The soft keyboard is forced open only when the view actually takes focus.
        if (view.requestFocus()) {
            getHostActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Unlike submitRecharge, this shows no progress dialog. The reply is delivered to
     * lookupListener, which is this fragment's onResult.
     */
    private void lookupOperator(String number) {
        try {
            if (ServiceLocator.networkChecker.isConnected(getHostActivity())) {
                Map<String, String> request = new HashMap<String, String>();
                request.put(ApiConstants.keyApiToken, session.getToken());
                request.put(ApiConstants.keyMn, number);
                request.put(ApiConstants.keyFormat, ApiConstants.keyJson);
                TransactionStatusRequest service = TransactionStatusRequest.getInstance(getHostActivity());
                service.send(lookupListener, ApiConstants.getOperatorUrl, request);
            } else {
                MessageDialog dialog = new MessageDialog(getHostActivity(), 3)
                        .setTitle(getString(R.string.oops))
                        .setMessage(getString(R.string.network_conn));
                dialog.show();
            }
        } catch (Exception e) {
            Logger.setTag(TAG);
            Logger.log(e);
            e.printStackTrace();
        }
    }

    /**
     * Keyed by the watched view's id, so only the postpaid number field drives the lookup. Any
     * other view passed in falls through the switch and does nothing.
     */
    class NumberTextWatcher implements TextWatcher {
        private View inputView;

        private NumberTextWatcher(View v) {
            this.inputView = v;
        }


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        /**
         * The operator is looked up exactly when the typed number reaches 4 characters, and again
         * only if the length drops and returns to 4. At fewer than 4 characters the list is reset
         * to every enabled postpaid operator. This undoes any reordering made by onResult.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {
                switch (inputView.getId()) {
                    case R.id.input_postpaidnumber:
                        String number = numberInput.getText().toString().toLowerCase(Locale.getDefault());
                        // Lengths above 4 trigger neither branch, so the lookup result stays while
                        // the rest of the number is typed. For example, pasting a ten-digit number
                        // in one step jumps past 4, so no lookup runs and the list is not reset.
                        if (number.length() == 4) {
                            lookupOperator(number);
                        } else if (number.length() < 4) {
                            loadOperators();
                        }
                        break;
                }
            } catch (Exception e) {
                Logger.setTag(TAG);
                Logger.log(e);
                e.printStackTrace();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The keyboard starts hidden. focusView forces it visible later, when a validation error
        // moves focus to a field.
        getHostActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        rootView = inflater.inflate(R.layout.fragment_postpaid, container, false);
        // Link all inputs
        coordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.coordinatorpost);
        numberLayout = (TextInputLayout) rootView.findViewById(R.id.input_layout_postpaidnumber);
        acNumberLayout = (TextInputLayout) rootView.findViewById(R.id.input_layout_ac_number);
        amountLayout = (TextInputLayout) rootView.findViewById(R.id.input_layout_amountpost);
        numberInput = (EditText) rootView.findViewById(R.id.input_postpaidnumber);
        acNumberInput = (EditText) rootView.findViewById(R.id.input_ac_number);
        amountInput = (EditText) rootView.findViewById(R.id.input_amountpost);
        operatorSpinner = (Spinner) rootView.findViewById(R.id.operator);
        // Must come after operatorSpinner is found, because loadOperators sets the adapter on it.
        loadOperators();
        operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // selectedOperator holds the item's operator name. The placeholder's name is
                    // defaultOperator, so validateOperator can detect it. This line is reached before the null check
                    // that follows, so a null list throws here and the exception is caught below.
                    selectedOperator = operators.get(position).getName();
                    if (operators != null) {
                        // operatorCode is resolved from the selected name together with billType. This runs on every spinner selection, including the initial
                        // callback for position 0.
                        operatorCode = operatorHelper.resolveOperatorCode(getHostActivity(), selectedOperator, billType);
                    } else {
                        operatorCode = operatorHelper.getOperatorCode(getHostActivity(), selectedOperator);
                    }
                } catch (Exception e) {
                    Logger.setTag(getLogTag());
                    Logger.log(e);
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        marqueeText = (TextView) rootView.findViewById(R.id.marqueetext);
        // The marquee content comes from the session and is parsed as HTML, so tags in it are
        // rendered rather than shown literally.
        marqueeText.setText(Html.fromHtml(session.getMarqueeText()));
        marqueeText.setSelected(true);

        rootView.findViewById(R.id.recharge).setOnClickListener(this);
        rootView.findViewById(R.id.cancel).setOnClickListener(this);
        // Attached last, after the spinner has its list. A text change always has a spinner and an
        // operators list to update.
        numberInput.addTextChangedListener(new NumberTextWatcher(numberInput));
        return rootView;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Soft input mode is set before super.onCreate. getHostActivity must already return the
        // attached activity at this point.
        getHostActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        // The fragment passes itself as both callbacks, so replies are routed by method, onResult
        // for lookups and onRechargeResult for recharges.
        lookupListener = this;
        rechargeListener = this;
        session = new UserSession(getHostActivity());
        operatorHelper = new LookupHelper(getHostActivity());
        progressDialog = new ProgressDialog(getHostActivity());
        progressDialog.setCancelable(false);

    }

    /**
     * Puts the operator with the reported code at the top of the list when the lookup reports
     * type "OPCODE". It acts only if the fragment is still attached and both the cached and local
     * lists are non-empty. The placeholder at index 0 is dropped first, and any existing entry
     * with the same name is removed so that it is not listed twice.
     */
    @Override
    public void onResult(String type, String code) {
        try {
            if (type.equals("OPCODE")) {
                if (getHostActivity() != null) {
                    if (AppCache.operatorList != null && AppCache.operatorList.size() > 0) {
                        if (operators != null && operators.size() > 0) {
                            for (int i = 0; i < AppCache.operatorList.size(); i++) {
                                // The first cached entry whose code, service type and enabled flag
                                // all match wins, and the break stops the search there.
                                if (AppCache.operatorList.get(i).getCode().equals(code)) {
                                    if (AppCache.operatorList.get(i).getServiceType().equals(billType)) {
                                        if (AppCache.operatorList.get(i).getEnabled().equals("true")) {
                                            // Worked example: with [placeholder, A, B, C] and a
                                            // code matching B, removing index 0 gives [A, B, C].
                                            // The inner loop removes B, giving [A, C], and the add
                                            // then gives [B, A, C]. B becomes position 0 and
                                            // passes validateOperator without the user touching
                                            // the spinner.
                                            operators.remove(0);
                                            for (int j = 0; j < operators.size(); j++) {
                                                if (operators.get(j).getName().equals(AppCache.operatorList.get(i).getName())) {
                                                    operators.remove(j);
                                                }
                                            }
                                            operators.add(0, new OperatorItem(AppCache.operatorList.get(i).getName(), AppCache.operatorList.get(i).getIcon()));
                                            // The code is taken straight from the cache entry
                                            // here, not resolved through operatorHelper as the
                                            // spinner listener does.
                                            operatorCode = AppCache.operatorList.get(i).getCode();
                                            selectedOperator = AppCache.operatorList.get(i).getName();
                                            break;
                                        }
                                    }

                                }
                            }
                            // A new adapter is set even when no cached operator matched the code. In
                            // that case the list is unchanged.
                            SpinnerItemAdapter dataAdapter = new SpinnerItemAdapter(getHostActivity(), R.id.txt, operators);
                            operatorSpinner.setAdapter(dataAdapter);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.setTag(TAG);
            Logger.log(e);
            e.printStackTrace();
        }
    }

    /**
     * Every callback hides the progress dialog first, whatever the outcome. SUCCESS, PENDING and
     * FAILED all store the new balance. Any other status shows a failure-style dialog without
     * storing it.
     */
    @Override
    public void onRechargeResult(String type, String msg, ApiResponse response) {
        try {
            hideProgress();
            // A RECHARGE reply with a null response falls into the else branch and shows the
            // generic server message.
            if (type.equals("RECHARGE") && response != null) {
                MessageDialog dialog;
                // Statuses are compared exactly, so "success" in lower case lands in the final
                // else branch.
                if (response.getStatus().equals("SUCCESS")) {
                    session.setBalance(response.getBalance());
                    dialog = new MessageDialog(getHostActivity(), 2)
                            .setTitle(response.getStatus())
                            .setMessage(response.getMessage());

                } else if (response.getStatus().equals("PENDING")) {
                    session.setBalance(response.getBalance());
                    dialog = new MessageDialog(getHostActivity(), 2)
                            .setTitle(response.getStatus())
                            .setMessage(response.getMessage());
                } else if (response.getStatus().equals("FAILED")) {
                    session.setBalance(response.getBalance());
                    dialog = new MessageDialog(getHostActivity(), 1)
                            .setTitle(response.getStatus())
                            .setMessage(response.getMessage());
                } else {
                    dialog = new MessageDialog(getHostActivity(), 1)
                            .setTitle(response.getStatus())
                            .setMessage(response.getMessage());
                }
                dialog.show();
                // Clearing the number field fires NumberTextWatcher with length 0, which already
                // calls loadOperators. The list is therefore rebuilt twice per completed recharge.
                numberInput.setText("");
                acNumberInput.setText("");
                amountInput.setText("");
                loadOperators();
            } else {
                MessageDialog dialog;
                // Only an "ERROR" reply shows the caller's own message. Every other type shows the
                // fixed server text.
                if (type.equals("ERROR")) {
                    dialog = new MessageDialog(getHostActivity(), 3)
                            .setTitle(getString(R.string.oops))
                            .setMessage(msg);
                } else {
                    dialog = new MessageDialog(getHostActivity(), 3)
                            .setTitle(getString(R.string.oops))
                            .setMessage(getString(R.string.server));
                }
                dialog.show();
            }
        } catch (Exception e) {
            Logger.setTag(TAG);
            Logger.log(e);
            e.printStackTrace();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                // The checks run in order and stop at the first failure, so at most one error is
                // raised per click.
                case R.id.recharge:
                    try {
                        if (!validateNumber()) {
                            return;
                        }
                        if (!validateAmount()) {
                            return;
                        }
                        if (!validateOperator()) {
                            return;
                        }
                        // calling confirm dialog
                        MessageDialog confirmDialog = new MessageDialog(getHostActivity(), 0)
                                .setTitle(selectedOperator)
                                .setMessage(numberInput.getText().toString().trim() + " = " + amountInput.getText().toString().trim())
                                .setNegativeButton(getHostActivity().getString(R.string.cancel))
                                .setPositiveButton(getHostActivity().getString(R.string.confirm))
                                .showCancelButton(true)
                                .setNegativeAction(new MessageDialog.DialogAction() {
                                    @Override
                                    public void onClick(MessageDialog dialog) {
                                        dialog.dismiss();

                                    }
                                })
                                .setPositiveAction(new MessageDialog.DialogAction() {
                                    @Override
                                    public void onClick(MessageDialog dialog) {
                                        dialog.dismiss();
                                        // A number with a dash is split into a field-1 part and a
                                        // phone part. For example, "12345-9876543210" sends cn
                                        // "12345" and mn "9876543210". With "a-b-c", only "a" and
                                        // "b" are used.
                                        if (numberInput.getText().toString().trim().contains("-")) {
                                            String v[] = numberInput.getText().toString().trim().split("-");
                                            String cn = v[0];
                                            String mn = v[1];
                                            submitRecharge(mn, amountInput.getText().toString().trim(), operatorCode, cn, acNumberInput.getText().toString().trim());
                                        } else {
                                            // Without a dash, the whole trimmed text is the phone
                                            // number, and field 1 is sent as an empty string.
                                            submitRecharge(numberInput.getText().toString().trim(), amountInput.getText().toString().trim(), operatorCode, "", acNumberInput.getText().toString().trim());
                                        }
                                    }
                                });
                        confirmDialog.show();
                    } catch (Exception e) {
                        Logger.setTag(TAG);
                        Logger.log(e);
                        e.printStackTrace();
                    }
                    return;

                // Cancel clears the number and amount but leaves the account number as typed.
                // Clearing the number also fires the watcher, which reloads the operators on its
                // own.
                case R.id.cancel:
                    numberInput.setText("");
                    amountInput.setText("");
                    loadOperators();
            }
        } catch (Exception e) {
            Logger.setTag(TAG);
            Logger.log(e);
            e.printStackTrace();
        }
    }
}
