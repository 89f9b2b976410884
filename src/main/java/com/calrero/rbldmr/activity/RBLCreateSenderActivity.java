/*
 * Collects a new sender's mobile number, first and last name, gender, birth date and address, and
 * registers the sender through the DMR sender-registration endpoint. onCreate prefills the mobile
 * from the session, attaches one FormFieldWatcher per text field and fires a session keep-alive
 * check. Watchers validate each field as it is edited, and the add button reruns all five
 * validators in order before submitSender posts the form. Both requests report to onResult, where
 * only "SR0" clears the form and shows a success dialog whose OK button closes the screen; every
 * other action shows an error dialog.
 */
package com.calrero.rbldmr.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calrero.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import unnamed.ApiConstants;
import unnamed.BaseActivity;
import unnamed.Logger;
import unnamed.LookupHelper;
import unnamed.MessageDialog;
import unnamed.ResponseListener;
import unnamed.ServiceLocator;
import unnamed.SenderRegistrationRequest;
import unnamed.SessionCheckRequest;
import unnamed.UserSession;

public class RBLCreateSenderActivity extends BaseActivity implements View.OnClickListener, ResponseListener {
    /**
     * Logged by the network and date picker handlers before their exception; the validators and
     * the watcher log only the exception itself.
     */
    public static final String logTag = "RBLCreateSenderActivity";

    Context context;
    /**
     * Holds this activity, so both the session check and the registration request report back
     * through onResult.
     */
    ResponseListener callback;
    Toolbar toolbar;
    private UserSession userSession;
    private ProgressDialog progressDialog;
    private DatePickerDialog datePicker;
    private CoordinatorLayout coordinatorLayout;
    private EditText usernameInput, firstNameInput, lastNameInput, addressInput, birthInput;
    private TextView usernameError, firstNameError, lastNameError, addressError, birthError;
    private RadioGroup genderGroup;
    /**
     * Sent as Gender; it stays MALE until the radio group reports the female button, and only the
     * male and female ids change it.
     */
    private String gender = "MALE";
    /**
     * Last date chosen in the picker, used to reopen it on that date. The month is zero-based as
     * DatePickerDialog expects, so the starting value 1 opens the picker on 1 February 1980.
     */
    private int selectedDay = 1, selectedMonth = 1, selectedYear = 1980;

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard closed on opening; focusField makes it visible when a failed check
        // moves focus to a field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_rbl_createsender);

        context = this;
        callback = this;

        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);

        toolbar = findViewById(R.id.toolbar);
        userSession =  new UserSession(getApplicationContext());
        toolbar.setTitle(getResources().getString(R.string.add_sender));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        coordinatorLayout = findViewById(R.id.coordinator);
        usernameInput = findViewById(R.id.input_username);
        // Prefilled from the session; submitSender sends this field as Mobile.
        usernameInput.setText(userSession.getMobile());
        usernameError = findViewById(R.id.errorinputUserName);
        firstNameInput = findViewById(R.id.input_first);
        firstNameError = findViewById(R.id.errorinputFirst);
        lastNameInput = findViewById(R.id.input_last);
        lastNameError = findViewById(R.id.errorinputLast);
        genderGroup = findViewById(R.id.radiogroup);
        // Keeps the gender field in step with the checked radio button, so submitSender always
        // sends the latest choice.
        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                switch (checkedId) {
                    case R.id.male:
                        gender = "MALE";
                        break;
                    case R.id.female:
                        gender = "FEMALE";
                        break;
                }
            }
        });
        birthInput = findViewById(R.id.input_birth);
        birthError = findViewById(R.id.errorinputBirth);
        addressInput = findViewById(R.id.input_address);
        addressError = findViewById(R.id.errorinputAddress);
        findViewById(R.id.calendar).setOnClickListener(this);
        findViewById(R.id.btn_add).setOnClickListener(this);
        // Each watcher remembers its own field, so one class serves all five inputs by switching
        // on the field id.
        usernameInput.addTextChangedListener(new FormFieldWatcher(usernameInput));
        firstNameInput.addTextChangedListener(new FormFieldWatcher(firstNameInput));
        lastNameInput.addTextChangedListener(new FormFieldWatcher(lastNameInput));
        birthInput.addTextChangedListener(new FormFieldWatcher(birthInput));
        addressInput.addTextChangedListener(new FormFieldWatcher(addressInput));

        // Runs a session check as soon as the form opens, without showing the progress dialog; a
        // refused one (KA1) arrives in the same onResult as registration.
        verifySession();


    }

    /**
     * Validates a field after each edit; only afterTextChanged does any work.
     */
    class FormFieldWatcher implements TextWatcher {

        private View watchedView;

        private FormFieldWatcher(View view) {
            watchedView = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            try {
                switch (watchedView.getId()) {
                    // A non-empty field runs its validator, which may show the error and move
                    // focus there; an emptied field only hides its error, so clearing a field is
                    // not flagged until the add button is pressed.
                    case R.id.input_username:
                        if (!usernameInput.getText().toString().trim().isEmpty()) validateUsername();
                        else usernameError.setVisibility(View.GONE);
                        break;
                    case R.id.input_first:
                        if (!firstNameInput.getText().toString().trim().isEmpty()) validateFirstName();
                        else firstNameError.setVisibility(View.GONE);
                        break;
                    case R.id.input_last:
                        if (!lastNameInput.getText().toString().trim().isEmpty()) validateLastName();
                        else lastNameError.setVisibility(View.GONE);
                        break;
                    case R.id.input_birth:
                        if (!birthInput.getText().toString().trim().isEmpty()) validateBirthDate();
                        else birthError.setVisibility(View.GONE);
                        break;
                    case R.id.input_address:
                        if (!addressInput.getText().toString().trim().isEmpty()) validateAddress();
                        else addressError.setVisibility(View.GONE);
                        break;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Logger.log(ex);
            }
        }

    }

    /**
     * Moves focus to the view and, only if the request succeeds, makes the keyboard always visible
     * for the correction.
     */
    private void focusField(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Posts the registration when online, behind a non-cancellable progress dialog that onResult
     * dismisses. The mobile number is read straight from its field rather than passed in, and the
     * address text is sent under the Pincode key. Offline, only the network error dialog is shown.
     */
    private void submitSender(String firstname, String lastname, String gender, String birthday, String address) {
        try {
            if (ServiceLocator.networkChecker.isConnected(context)) {
                progressDialog.setMessage(ApiConstants.msgPleaseWait);
                showProgress();

                Map<String, String> params = new HashMap<String, String>();
                params.put(ApiConstants.keyApiToken, userSession.getApiToken());
                params.put("SessionID",userSession.getSessionId());
                params.put("FirstName",firstname);
                params.put("LastName",lastname);
                params.put("Gender",gender);
                params.put("DateOfBirth",birthday);
                params.put("Mobile",usernameInput.getText().toString().trim());
                params.put("Pincode",address);
                params.put(ApiConstants.keyFormat, ApiConstants.keyJson);

                SenderRegistrationRequest.getInstance(context).send(callback, ApiConstants.dmrSenderRegistrationUrl,params);
            } else {
                MessageDialog error = new MessageDialog(context, 3)
                        .setTitle(getString(R.string.oops))
                        .setMessage(getString(R.string.network_conn));
                error.show();
            }
        } catch (Exception ex) {
            Logger.log(logTag);
            Logger.log(ex);
            ex.printStackTrace();
        }
    }

    /**
     * Same length rule as the customer lookup: empty gives err_msg_usernamep, 1 to 9 trimmed
     * characters give err_v_msg_usernamep, and 10 or more hide the error. A failure moves focus to
     * the field and returns false, as does any exception.
     */
    private boolean validateUsername() {
        try {
            if (usernameInput.getText().toString().trim().length() < 1) {
                usernameError.setText(getString(R.string.err_msg_usernamep));
                usernameError.setVisibility(View.VISIBLE);
                focusField(usernameInput);
                return false;
            }else if(usernameInput.getText().toString().trim().length() > 9){
                usernameError.setVisibility(View.GONE);
            } else {
                usernameError.setText(getString(R.string.err_v_msg_usernamep));
                usernameError.setVisibility(View.VISIBLE);
                focusField(usernameInput);
                return false;
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.log(ex);
        }
        return false;
    }

    /**
     * Passes with any single non-space character; the name is not checked further.
     */
    private boolean validateFirstName() {
        try {
            if (firstNameInput.getText().toString().trim().length() < 1) {
                firstNameError.setText(getString(R.string.err_msg_first_name));
                firstNameError.setVisibility(View.VISIBLE);
                focusField(firstNameInput);
                return false;
            }else{
                firstNameError.setVisibility(View.GONE);
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.log(ex);
        }
        return false;
    }

    /**
     * Like the first name, one non-space character is enough.
     */
    private boolean validateLastName() {
        try {
            if (lastNameInput.getText().toString().trim().length() < 1) {
                lastNameError.setText(getString(R.string.err_msg_last_name));
                lastNameError.setVisibility(View.VISIBLE);
                focusField(lastNameInput);
                return false;
            } else {
                lastNameError.setVisibility(View.GONE);
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.log(ex);
        }
        return false;
    }

    /**
     * Fails with err_msg_dateofbirth when empty and err_msg_valid_dateofbirth when LookupHelper
     * rejects the text, focusing the field in both cases.
     */
    private boolean validateBirthDate() {
        try {
            if (birthInput.getText().toString().trim().length() < 1) {
                birthError.setText(getString(R.string.err_msg_dateofbirth));
                birthError.setVisibility(View.VISIBLE);
                focusField(birthInput);
                return false;
            } else {
                // The date picker writes yyyy-MM-dd, the form LookupHelper checks; this field is
                // checked only for being non-empty and passing that test.
                if(!new LookupHelper(context).isValidDate(birthInput.getText().toString().trim())){
                    birthError.setText(getString(R.string.err_msg_valid_dateofbirth));
                    birthError.setVisibility(View.VISIBLE);
                    focusField(birthInput);
                    return false;
                }
                birthError.setVisibility(View.GONE);
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.log(ex);
        }
        return false;
    }

    /**
     * Passes with any single non-space character; the text is sent as Pincode without further
     * checks.
     */
    private boolean validateAddress() {
        try {

            if (addressInput.getText().toString().trim().length() < 1) {
                addressError.setText(getString(R.string.err_msg_address));
                addressError.setVisibility(View.VISIBLE);
                focusField(addressInput);
                return false;
            } else {
                addressError.setVisibility(View.GONE);
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.log(ex);
        }
        return false;
    }

    /**
     * Opens a picker seeded from the last selection. On a pick, the parts are joined into a
     * string, parsed with the Date string constructor and reformatted with dateFormatYmd into the
     * birth field; picking 5 January 1990 gives month 0, so the string is "1/5/1990".
     */
    private void showDatePicker() {
        try {
            datePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int month, int day) {

                    // Picker months are zero-based; the date string is month/day/year
                    Date d = new Date(month + 1 + "/" + day + "/" + year);

                    String birthday = new SimpleDateFormat(ApiConstants.dateFormatYmd).format(d);
                    // Setting the text fires the birth watcher, which runs validateBirthDate on
                    // the new value; the cursor is then put at the end.
                    birthInput.setText(birthday);
                    birthInput.setSelection(birthInput.getText().length());

                    // The zero-based month is stored unchanged because the DatePickerDialog
                    // constructor takes it back in that form.
                    selectedYear = year;
                    selectedMonth = month;
                    selectedDay = day;
                }
            }, selectedYear, selectedMonth, selectedDay);
            datePicker.show();
        } catch (Exception ex) {
            Logger.log(logTag);
            Logger.log(ex);
            ex.printStackTrace();
        }
    }

    /**
     * Sends the keep-alive with API token and session ID and no progress dialog; offline it only
     * shows the network error dialog.
     */
    private void verifySession() {
        try {
            if (ServiceLocator.networkChecker.isConnected(context)) {
                Map<String, String> params = new HashMap<String, String>();
                params.put(ApiConstants.keyApiToken, userSession.getApiToken());
                params.put("SessionID",userSession.getSessionId());
                params.put(ApiConstants.keyFormat, ApiConstants.keyJson);

                SessionCheckRequest.getInstance(context).sendRequest(callback, ApiConstants.dmrKeepAliveUrl, params);
            } else {
                MessageDialog error = new MessageDialog(context, 3)
                        .setTitle(getString(R.string.oops))
                        .setMessage(getString(R.string.network_conn));
                error.show();
            }
        } catch (Exception ex) {
            Logger.log(logTag);
            Logger.log(ex);
            ex.printStackTrace();
        }
    }

    private void showProgress() {
        if (progressDialog.isShowing() == false) {
            progressDialog.show();
        }
    }

    private void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onResult(String action, String message) {
        try {
            // Dismisses only if showing, so the reply to the session check, which never showed the
            // dialog, passes through unchanged.
            hideProgress();
            MessageDialog info;
            // Only "SR0" counts as success, so a refused session check shows up under the error
            // title with its message.
            if (action.equals("SR0")) {
                // Clears every field except the prefilled mobile; each clearing fires its watcher,
                // which hides that field's error because the text is empty.
                firstNameInput.setText("");
                lastNameInput.setText("");
                birthInput.setText("");
                addressInput.setText("");
                // Type 2 dialog under the success title; its positive action dismisses the dialog
                // and finishes the activity, so the screen closes only after the user taps OK.
                info = new MessageDialog(context, 2)
                        .setTitle(context.getResources().getString(R.string.success))
                        .setMessage(message).setPositiveText(context.getResources().getString(R.string.ok))
                        .setPositiveAction(new MessageDialog.DialogAction() {
                            @Override
                            public void onClick(MessageDialog dialog) {
                                dialog.dismiss();
                                ((Activity) context).finish();
                            }
                        });
            } else {
                // No positive action is set on this error dialog, so the form stays open with its
                // entries for correction.
                info = new MessageDialog(context, 3)
                        .setTitle(context.getResources().getString(R.string.oops))
                        .setMessage(message);
            }
            info.show();
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.log(ex);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                // The calendar icon opens the date picker that fills the birth field.
                case R.id.calendar:
                    try {
                        showDatePicker();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                case R.id.btn_add:
                    try {
                        // The && chain stops at the first failing check, so only that field's error
                        // is shown.
                        if (validateUsername() && validateFirstName() && validateLastName() && validateBirthDate() && validateAddress()) {
                            // Values are trimmed here before sending; the mobile number is read
                            // separately inside submitSender.
                            submitSender(firstNameInput.getText().toString().trim(),lastNameInput.getText().toString().trim(),gender,birthInput.getText().toString().trim(),addressInput.getText().toString().trim());
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.log(ex);
        }
    }


}
