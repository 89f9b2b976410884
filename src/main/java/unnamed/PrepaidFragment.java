/*
 * Drives one recharge form: the user types or picks a mobile number, picks an operator from a
 * spinner, enters an amount, confirms, and a recharge request is sent. Operator choices come from
 * the shared AppCache list, filtered by rechargeType and the enabled flag. Typing the fourth digit
 * or picking a contact starts an operator lookup; its reply arrives in onResult and moves the
 * detected operator to the top of the spinner. The recharge reply arrives in onRechargeResult,
 * which closes the progress dialog, reports the status and resets the form. onCreate must run
 * before onCreateView, since it creates the session, helper, dialog and listener fields that these
 * paths use.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.calrero.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as its own RechargeListener and ResponseListener; onCreate stores this in the two listener
 * fields that are handed to the request classes.
 */
public class PrepaidFragment extends BaseFragment implements View.OnClickListener, RechargeListener, ResponseListener
{
    // base session object
    private UserSession session;

    // views
    private TextView marqueeText;

    // view data
    private String operatorCode;

    // state operators
    private ArrayList<OperatorItem> operators;
    /**
     * Display name of the chosen operator, set by the spinner listener or by onResult; it equals
     * placeholderOperator while no real operator is chosen.
     */
    private String selectedOperator;
    /**
     * Created non-cancelable in onCreate, so after submitRecharge shows it, only hideProgress in
     * onRechargeResult closes it.
     */
    private ProgressDialog progressDialog;
    /**
     * Filters AppCache.operatorList in loadOperators and onResult and is passed when resolving
     * operator codes; being protected, a subclass can set another service type.
     */
    protected String rechargeType = "Prepaid";

    // view listeners
    private ResponseListener responseListener;
    private RechargeListener rechargeListener;

    // layout views and root view
    private View rootView;
    private CoordinatorLayout coordinatorLayout;
    private TextInputLayout numberLayout;
    private TextInputLayout amountLayout;
    private EditText numberInput;
    private EditText amountInput;
    private Spinner operatorSpinner;

    // other data objects
    private LookupHelper lookupHelper;
    /**
     * Inserted at index 0 of every freshly loaded list, and validateOperator rejects a selection
     * by string equality with it.
     */
    private String placeholderOperator = "--Select Operator--";

    private static final String TAG = "PrepaidFragment";

    /**
     * Sends only when the network check passes; otherwise it shows the no-connection dialog and
     * sends nothing. The progress dialog shown here stays up until onRechargeResult hides it.
     * field1 and field2 go out as given, and onClick passes empty strings. The reply is delivered
     * to rechargeListener, which is this fragment.
     */
    private void submitRecharge(String number, String amount, String operator, String field1, String field2) {
        try {
            if (ServiceLocator.networkChecker.isConnected(getActivity())) {
                progressDialog.setMessage(ApiConstants.msgPleaseWait);
                showProgress();

                String apiToken = session.getApiToken();
                Map<String, String> params = new HashMap<>();
                params.put(ApiConstants.keyApiToken, apiToken);
                params.put(ApiConstants.keyMn, number);
                params.put(ApiConstants.keyOperator, operator);
                params.put(ApiConstants.keyAmountShort, amount);
                params.put(ApiConstants.keyField1, field1);
                params.put(ApiConstants.keyField2, field2);
                params.put(ApiConstants.keyFormat, ApiConstants.keyJson);

                RechargeApi.getInstance(getActivity()).sendRequest(rechargeListener, ApiConstants.rechargeUrl, params);
            } else {
                new MessageDialog(getActivity(), 3)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn)).show();
            }
        } catch (Exception e) {
            Logger.log(getLogTag());
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Requires more than nine characters after trimming. "" gets the empty-number error, "12345"
     * (5) gets the short-number error, and "1234567890" (10) passes and clears the error. On
     * failure the field takes focus and the keyboard is forced open.
     */
    private boolean validateNumber() {
        try {
            if (numberInput.getText().toString().trim().length() < 1) {
                numberLayout.setError(getString(R.string.err_msg_numberp));
                focusView(numberInput);
                return false;
            } else if (numberInput.getText().toString().trim().length() <= 9) {
                numberLayout.setError(getString(R.string.err_v_msg_numberp));
                focusView(numberInput);
                return false;
            } else {
                numberLayout.setErrorEnabled(false);
            }
            return true;
        } catch (Exception e) {
            Logger.log(getLogTag());
            Logger.logException(e);
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Checks only that the trimmed amount is non-empty; digits and range are not checked here.
     */
    private boolean validateAmount()
    {
        try {
            if (amountInput.getText().toString().trim().length() < 1) {
                amountLayout.setError(getString(R.string.err_msg_amountp));
                focusView(amountInput);
                return false;
            } else {
                amountLayout.setErrorEnabled(false);
            }
            return true;
        } catch (Exception e) {
            Logger.log(getLogTag());
            Logger.logException(e);
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Relies on selectedOperator having been set by the spinner listener or onResult before
     * Recharge is tapped; it reports through a dialog, not a field error.
     */
    private boolean validateOperator() {
        try {
            if (selectedOperator.equals(placeholderOperator)) {
                new MessageDialog(getActivity(), 3).setTitleText(getActivity().getResources().getString(R.string.oops)).setContentText(getActivity().getResources().getString(R.string.select_op)).show();
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            Logger.log(getLogTag());
            Logger.logException(e);
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Both helpers check isShowing first, so calling either one twice in a row has no further
     * effect.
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
     * Rebuilds operators from scratch, which undoes any reordering done by onResult. It runs at
     * start, on Cancel, after each recharge reply and whenever the number drops below four
     * characters. With a cache holding three enabled entries of rechargeType and two of another
     * type, the list becomes the placeholder plus those three, in cache order. With a null or
     * empty cache the list holds only the placeholder, and the spinner adapter is not replaced.
     */
    private void loadOperators() {
        try {
            if (AppCache.operatorList != null && AppCache.operatorList.size() > 0) {
                operators = new ArrayList<>();

                operators.add(0, new OperatorItem(placeholderOperator, ""));

                // Insertion index for the next match; it always equals operators.size(), so
                // matches are appended after the placeholder.
                int operatorCount = 1;
                for (int i = 0; i < AppCache.operatorList.size(); i++) {
                    // Only enabled operators of rechargeType are offered; the flags are compared as the
                    // string "true", not parsed.
                    if (AppCache.operatorList.get(i).getServiceType().equals(rechargeType) && AppCache.operatorList.get(i).getEnabled().equals("true")) {
                        operators.add(operatorCount, new OperatorItem(AppCache.operatorList.get(i).getName(), AppCache.operatorList.get(i).getIcon()));
                        operatorCount++;
                    }
                }

                // A new adapter resets the spinner's selection to position 0, the placeholder.
                SpinnerItemAdapter spinnerItemAdapter = new SpinnerItemAdapter(getActivity(), R.id.txt, operators);
                operatorSpinner.setAdapter(spinnerItemAdapter);
            } else {
                operators = new ArrayList<>();
                operators.add(0, new OperatorItem(placeholderOperator, ""));
            }
        } catch (Exception e) {
            Logger.log(getLogTag());
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Static so that the anonymous listeners and the watcher log under the same tag.
     */
    static String getLogTag() {
        return TAG;
    }

    /**
     * On API 23 and above it only checks READ_CONTACTS and never requests it; if the permission is
     * missing, a toast is shown and false is returned. Below API 23 the permission is granted at
     * install time, so true is returned.
     */
    private boolean checkContactsPermission() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getActivity(), getString(R.string.contact), Toast.LENGTH_LONG).show();
                    return false;
                }
            }
        } catch (Exception e) {
            Logger.log(getLogTag());
            Logger.logException(e);
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Forces the soft keyboard open only if focus was actually taken, overriding the always-hidden
     * mode set in onCreate and onCreateView.
     */
    private void focusView(View view) {
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Asks the server which operator serves the number. Unlike submitRecharge, it shows no
     * progress dialog. The reply goes through responseListener to onResult, which acts only on the
     * type "OPCODE".
     */
    private void lookupOperator(String number) {
        try {
            if (ServiceLocator.networkChecker.isConnected(getActivity())) {
                String apiToken = session.getApiToken();

                Map<String, String> params = new HashMap<>();
                params.put(ApiConstants.keyApiToken, apiToken);
                params.put(ApiConstants.keyMn, number);
                params.put(ApiConstants.keyFormat, ApiConstants.keyJson);
                TransactionStatusRequest.getInstance(getActivity()).send(responseListener, ApiConstants.getOperatorUrl, params);
            } else {
                new MessageDialog(getActivity(), 3)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn)).show();
            }
        } catch (Exception e) {
            Logger.log(getLogTag());
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Keeps the keyboard hidden when the form opens; focusView switches this mode on a
        // validation error.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        rootView = inflater.inflate(R.layout.fragment_prepaid, container,
                false);

        coordinatorLayout = (CoordinatorLayout)rootView.findViewById(R.id.coordinatorprepaid);
        numberLayout = (TextInputLayout) rootView
                .findViewById(R.id.input_layout_prepaidnumber);
        amountLayout = (TextInputLayout) rootView
                .findViewById(R.id.input_layout_amount);
        numberInput = (EditText) rootView
                .findViewById(R.id.input_prepaidnumber);
        amountInput = (EditText) rootView
                .findViewById(R.id.input_amount);


        operatorSpinner = (Spinner) rootView.findViewById(R.id.operator);
        // Must run after operatorSpinner is found, because loadOperators sets the spinner's
        // adapter.
        loadOperators();
        operatorSpinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        try {
                            // A position maps directly to an index in operators, because the
                            // adapter is always built from that same list.
                            selectedOperator = operators.get(position).getName();
                            operatorCode = operators != null ? lookupHelper.resolveOperatorCode(getActivity(), selectedOperator, rechargeType) : lookupHelper.getOperatorCode(getActivity(), selectedOperator);
                        } catch (Exception e) {
                            Logger.log(PrepaidFragment.getLogTag());
                            Logger.logException(e);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

        try
        {
            // Places the contacts icon in the right compound-drawable slot that the touch listener
            // below measures.
            numberInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_contacts, 0);
            numberInput.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Index of the right drawable in the left, top, right, bottom array returned
                    // by getCompoundDrawables.
                    final int DRAWABLE_RIGHT = 2;

                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // touch landed on the contacts icon at the right edge
                        if (event.getRawX() >= (numberInput.getRight() - numberInput.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                            if (checkContactsPermission()) {
                                Intent cIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                                // Request code 1 is the only code onActivityResult handles. The
                                // fields are cleared so that the picked number starts from an
                                // empty form.
                                startActivityForResult(cIntent, 1);
                                numberInput.setText("");
                                amountInput.setText("");
                            }
                            // Consuming the touch keeps the EditText from also treating it as a
                            // tap in its text.
                            return true;
                        }
                    }
                    return false;
                }
            });
        }catch (Exception e)
        {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }

        marqueeText = (TextView) rootView.findViewById(R.id.marqueetext);
        // The marquee text is HTML taken from the session; setSelected(true) is what lets a
        // marquee TextView scroll.
        marqueeText.setText(Html.fromHtml(session.getMarqueeText()));
        marqueeText.setSelected(true);

        rootView.findViewById(R.id.recharge).setOnClickListener(this);
        rootView.findViewById(R.id.cancel).setOnClickListener(this);
        // Every later setText on numberInput also passes through this watcher, so clearing the
        // field reloads the operator list.
        numberInput.addTextChangedListener(new PrepaidNumberWatcher(numberInput));

        return rootView;
    }

    /**
     * Handles the contact chosen through request code 1; any other code or a cancelled pick does
     * nothing.
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(reqCode, resultCode, data);

            switch (reqCode) {
                case (1):
                    if (resultCode == Activity.RESULT_OK) {
                        Uri contactData = data.getData();
                        Cursor c = getActivity().getContentResolver().query(contactData, null, null, null, null);
                        // Starts as the string "null", so an empty cursor and a null column value
                        // both fail the check below.
                        String number = "null";


                        if (c.moveToFirst()) {
                            number = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        }

                        c.close();

                        if (number != null && !number.equals("null")) {
                            String firstChar;
                            String firstThree;
                            String firstFour;
                            // For example, "+91 12345-67890" becomes "+911234567890" (13
                            // characters). Its first four are "+911", not "+910", but its first
                            // three are "+91", so "1234567890" is kept. A number of eight or fewer
                            // characters after stripping gets a toast that shows it instead.
                            number = number.replace(" ", "").replace("-", "");
                            if(number.length() > 8) {
                                firstChar = number.substring(0, 1);
                                firstThree = number.substring(0, 3);
                                firstFour = number.substring(0, 4);

                                // strip the trunk prefix or country code
                                if (firstChar.equals("0")) {
                                    // A leading "0" is checked before the country code:
                                    // "01234567890" becomes "1234567890", and "+9101234567890"
                                    // becomes "1234567890" in the next branch. Each branch reads
                                    // the value back from the field, so the lookup uses exactly
                                    // what is shown.
                                    numberInput.setText(number.substring(1));

                                    number = numberInput.getText().toString().trim();
                                } else if (firstFour.equals("+910")) {
                                    numberInput.setText(number.substring(4));

                                    number = numberInput.getText().toString().trim();
                                } else if (firstThree.equals("+91")) {
                                    numberInput.setText(number.substring(3));

                                    number = numberInput.getText().toString().trim();
                                } else {
                                    numberInput.setText(number);

                                    number = numberInput.getText().toString().trim();
                                }
                                // Called directly because the full number set above jumps past
                                // length four, so the watcher's four-character trigger never fires
                                // for it.
                                lookupOperator(number);
                            }
                            else
                            {
                                Toast.makeText(getActivity(), getString(R.string.err_msg_number_contact) + number, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);

        // Must be set before any lookup or recharge is sent, since the request classes receive
        // these fields.
        responseListener = this;
        rechargeListener = this;

        session = new UserSession(getActivity());
        lookupHelper = new LookupHelper(getActivity());

        progressDialog = new ProgressDialog(getActivity());
        // Non-cancelable, so the user cannot dismiss it while a recharge is in flight.
        progressDialog.setCancelable(false);
    }

    /**
     * Applies the operator lookup and skips replies that arrive after the fragment is detached.
     * The first enabled cache entry of rechargeType whose code matches is used. The placeholder at
     * index 0 is removed, any entry with the same name is removed, and a new entry goes to index
     * 0, so the spinner opens on the detected operator and validateOperator passes. If nothing
     * matches, the list is left as it was, but the adapter is still rebuilt.
     */
    @Override
    public void onResult(String type, String code) {
        try {
            if (type.equals("OPCODE") && getActivity() != null) {
                if (AppCache.operatorList != null && AppCache.operatorList.size() > 0 && operators != null && operators.size() > 0) {
                    for (int i = 0; i < AppCache.operatorList.size(); i++) {
                        if (AppCache.operatorList.get(i).getCode().equals(code) && AppCache.operatorList.get(i).getServiceType().equals(rechargeType) && AppCache.operatorList.get(i).getEnabled().equals("true")) {
                            // move the detected operator to the top of the list
                            operators.remove(0);
                            for (int j = 0; j < operators.size(); j++) {
                                if (operators.get(j).getName().equals(AppCache.operatorList.get(i).getName())) {
                                    operators.remove(j);
                                }
                            }

                            operators.add(0, new OperatorItem(AppCache.operatorList.get(i).getName(), AppCache.operatorList.get(i).getIcon()));
                            // Sets code and name directly, so submitRecharge has them even if the
                            // spinner listener does not run.
                            operatorCode = AppCache.operatorList.get(i).getCode();
                            selectedOperator = AppCache.operatorList.get(i).getName();

                            break;
                        }
                    }

                    SpinnerItemAdapter spinnerItemAdapter = new SpinnerItemAdapter(getActivity(), R.id.txt, operators);
                    operatorSpinner.setAdapter(spinnerItemAdapter);
                }
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * A "RECHARGE" result with data means the server answered; only then is the form cleared and
     * the list reloaded. SUCCESS, PENDING and FAILED update the stored balance. SUCCESS and
     * PENDING share one dialog kind, while FAILED and any other status share another, and other
     * statuses leave the balance unchanged. "ERROR" shows the given message; any other result
     * shows the generic server string.
     */
    @Override
    public void onRechargeResult(String result, String message, ApiResponse data) {
        try {
            hideProgress();

            MessageDialog messageDialog;

            if (result.equals("RECHARGE") && data != null) {
                numberInput.setText("");
                amountInput.setText("");
                loadOperators();

                if (data.getStatus().equals("SUCCESS")) {
                    session.setBalance(data.getBalance());

                    messageDialog = new MessageDialog(getActivity(), 2)
                            .setTitleText(data.getStatus()).setContentText(data.getMessage());
                } else if (data.getStatus().equals("PENDING")) {
                    session.setBalance(data.getBalance());

                    messageDialog = new MessageDialog(getActivity(), 2)
                            .setTitleText(data.getStatus()).setContentText(data.getMessage());
                } else if (data.getStatus().equals("FAILED")) {
                    session.setBalance(data.getBalance());

                    messageDialog = new MessageDialog(getActivity(), 1)
                            .setTitleText(data.getStatus()).setContentText(data.getMessage());
                } else {
                    messageDialog = new MessageDialog(getActivity(), 1)
                            .setTitleText(data.getStatus()).setContentText(data.getMessage());
                }
            } else {
                if (result.equals("ERROR")) {
                    messageDialog = new MessageDialog(getActivity(), 3)
                            .setTitleText(getString(R.string.oops)).setContentText(message);
                } else {
                    messageDialog = new MessageDialog(getActivity(), 3)
                            .setTitleText(getString(R.string.oops)).setContentText(getString(R.string.server));
                }
            }

            // Every branch above assigns messageDialog, so it is always set here.
            messageDialog.show();
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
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
            int id = view.getId();

            // Cancel clears both fields and reloads the operators, which puts the placeholder
            // back.
            if (id == R.id.cancel) {
                numberInput.setText("");
                amountInput.setText("");
                loadOperators();
            } else if (id == R.id.recharge) {
                try {
                    // The && short-circuits, so only the first failing check reports: a short
                    // number hides any amount or operator error.
                    if (validateNumber() && validateAmount() && validateOperator()) {
                        new MessageDialog(getActivity(), 0)
                                .setTitleText(selectedOperator).setContentText(numberInput.getText().toString().trim() + " = " + amountInput.getText().toString().trim())
                                .setCancelText(getActivity().getString(R.string.cancel))
                                .setConfirmText(getActivity().getString(R.string.confirm))
                                .showCancelButton(true)
                                .setCancelClickListener(new MessageDialog.DialogAction() {
                                    @Override
                                    public void onClick(MessageDialog messageDialog) {
                                        messageDialog.dismiss();
                                    }
                                }).setConfirmClickListener(new MessageDialog.DialogAction() {
                            @Override
                            public void onClick(MessageDialog messageDialog) {
                                messageDialog.dismiss();

                                // Reads the fields again at confirm time, so an edit made while
                                // the dialog was open is what gets sent. operatorCode is the value
                                // resolved at selection or set by onResult.
                                submitRecharge(numberInput.getText().toString().trim(), amountInput.getText().toString().trim(), operatorCode, "", "");
                            }
                        }).show();
                    }
                } catch (Exception e) {
                    Logger.log(TAG);
                    Logger.logException(e);
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Bound only to numberInput; the switch on the view id keeps other fields from triggering
     * lookups.
     */
    class PrepaidNumberWatcher implements TextWatcher {

        private View view;

        private PrepaidNumberWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {
            switch (view.getId()) {
                case R.id.input_prepaidnumber:
                    try {
                        String number = numberInput.getText().toString().toLowerCase(Locale.getDefault());

                        // Exactly four characters trigger one lookup each time the length passes
                        // through four. Typing "1234" looks up once, "12345" does nothing new, and
                        // deleting back to "123" reloads the full list. Pasting a whole number
                        // skips past four and triggers no lookup.
                        if (number.length() == 4) {
                            lookupOperator(number);
                        } else if (number.length() < 4) {
                            loadOperators();
                        }
                    } catch (Exception e) {
                        Logger.log(PrepaidFragment.getLogTag());
                        Logger.logException(e);
                        e.printStackTrace();
                    }
                    break;
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }
}
