/*
 * Lets the user pick a date range, type a number and choose a status, then asks the server for
 * matching transfer rows and shows them in a list that a search box narrows further. The date
 * icons open pickers that write the chosen day back into the two fields, and a text watcher
 * re-checks each field on every edit. The search icon, a swipe, the first pass of onCreate and a
 * row action all go through loadHistory. The reply returns through onResult, which clears the
 * progress indicators and rebuilds the adapter from AppCache.historyItems. The stored picker
 * values, statusFilter and the field texts are shared state that each request and each rebuild
 * reads.
 */
package com.calrero.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.calrero.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import unnamed.HistoryAdapter;
import unnamed.UserSession;
import unnamed.ApiConstants;
import unnamed.ServiceLocator;
import unnamed.HistoryActionListener;
import unnamed.RecyclerItemClickListener;
import unnamed.ResponseListener;
import unnamed.HistoryItem;
import unnamed.HistoryRequest;
import unnamed.AppCache;
import unnamed.MessageDialog;
import unnamed.Logger;

/**
 * Shows the money-transfer history for a date range and an optional number and status filter. The
 * activity is its own ResponseListener and HistoryActionListener, so each server reply and
 * each action from a row comes back here and reloads or rebuilds the list.
 */
public class DMRHistoryActivity extends AppCompatActivity implements View.OnClickListener, HistoryActionListener, ResponseListener {
    public static final String TAG = DMRHistoryActivity.class.getSimpleName();
    /**
     * Start values for the pickers; onCreate replaces all six with today before any picker can
     * open. Months are zero-based as in Calendar.MONTH and DatePickerDialog, so the third month is
     * stored as 2.
     */
    private int fromDay = 1, fromMonth = 1, fromYear = 2018, toDay = 1, toMonth = 1, toYear = 2018;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Text of the selected spinner entry. It starts as ALL, so the search icon sends no status
     * filter until the user picks another entry; it is also handed to each new adapter.
     */
    private String statusFilter = "ALL";
    /**
     * Replaced on each successful reply; every search-box watcher reads this field rather than a
     * captured adapter.
     */
    private HistoryAdapter historyAdapter;
    private UserSession sessionManager;
    private Toolbar toolbar;
    Context context;
    /**
     * Both callbacks point at this activity once onCreate has run. loadHistory passes
     * responseCallback to the request, so it must be set before the first load, which onCreate
     * does.
     */
    ResponseListener responseCallback;
    HistoryActionListener statusCallback;
    private Spinner statusSpinner;
    private EditText fromDateField, toDateField, numberField, searchField;
    private LinearLayout searchBar;
    private CoordinatorLayout coordinatorLayout;
    private ProgressDialog progressDialog;
    private DatePickerDialog fromDatePicker, toDatePicker;
    private Calendar calendar;

    /**
     * Forces the keyboard open only when the field actually took focus; onClick and onCreate later
     * set the window mode back to hidden.
     */
    private void focusView(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
            );
        }
    }

    /**
     * offset and rows are passed straight into the request; the date strings are expected
     * in ApiConstants.dateFormatDmy. When offline, no request is sent, and the swipe spinner is
     * stopped so it does not keep turning.
     */
    private void loadHistory(String offset, String rows, String fromDate, String toDate, String number, String status, boolean showLoader) {

        try {
            // The loader step sits inside the connected branch, so an offline call never opens a
            // dialog that only onResult would close.
            if (ServiceLocator.networkChecker.isConnected(getApplicationContext())) {

                // Callers pass ApiConstants.retryEnabled here, which this class sets to true in
                // onCreate and setupHistoryList; the dialog stays up until onResult hides it.
                if (showLoader) {

                    progressDialog.setMessage(ApiConstants.msgPleaseWait);
                    showProgress();
                }
                // "ALL" means no status filter
                if (status.equals("ALL")) {

                    status = "";
                }
                // Every key is sent even when empty: onAction, a swipe and the first load send an
                // empty number and status. A null status would already have thrown in the check
                // above; the catch logs it and nothing is sent.
                Map<String, String> params = new HashMap<String, String>();
                params.put(ApiConstants.keyApiToken, sessionManager.getApiToken());
                params.put(ApiConstants.keyOffset, offset);
                params.put(ApiConstants.keyRows, rows);
                params.put(ApiConstants.keyDateFrom, fromDate);
                params.put(ApiConstants.keyDateTo, toDate);
                params.put(ApiConstants.keyMn, number);
                params.put(ApiConstants.keyStatus, status);
                params.put(ApiConstants.keyFormat, ApiConstants.keyJson);
                // The reply arrives later through responseCallback.onResult, which hides the
                // loader and rebuilds the list.
                HistoryRequest.getInstance(this).sendRequest(responseCallback, ApiConstants.transactionsDmrUrl, params);
            } else {
                swipeRefreshLayout.setRefreshing(false);
                MessageDialog dialog = new MessageDialog(this, 3).setTitleText(getString(R.string.oops)).setContentText(getString(R.string.network_conn));
                dialog.show();

            }
        } catch (Exception ex) {
            // Failures are logged and swallowed, so callers get no signal that the request was not
            // made.
            Logger.log(TAG);
            Logger.log(ex);
            ex.printStackTrace();
        }
    }

    /**
     * Opens a dialog preset to the last chosen from date, or today. The listener writes the choice
     * back and stores it, so the next opening starts on that day.
     */
    private void showFromDatePicker() {
        try {
            DatePickerDialog.OnDateSetListener fromDateListener = new DatePickerDialog.OnDateSetListener() {

                // when dialog box is closed, below method will be called.
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

                    String selectedDate;

                    // The text is built as month/day/year, with the zero-based month raised by one
                    // so the Date(String) parse reads it. Picking day 5 of the third month gives
                    // month 2 and the text 3/5/ followed by the year. It is then reformatted in
                    // ApiConstants.dateFormatDmy.
                    Date date = new Date(month + 1 + "/" + dayOfMonth + "/" + year);
                    selectedDate = new SimpleDateFormat(ApiConstants.dateFormatDmy)
                            .format(date);
                    // setText fires DateFieldWatcher, so the new text is validated at once; the
                    // cursor is then moved to the end.
                    fromDateField.setText(selectedDate);
                    fromDateField.setSelection(fromDateField.getText().length());
                    fromYear = year;

                    // Kept zero-based, matching what DatePickerDialog expects when it is opened
                    // again.
                    fromMonth = month;
                    fromDay = dayOfMonth;
                }
            };
            fromDatePicker = new DatePickerDialog(this, fromDateListener, fromYear, fromMonth, fromDay);
            fromDatePicker.show();
        } catch (Exception ex) {
            Logger.log(TAG);
            Logger.log(ex);
            ex.printStackTrace();
        }
    }

    /**
     * Mirror of showFromDatePicker for the to field and the to* values; the two pickers share no
     * state.
     */
    private void showToDatePicker() {
        try {
            DatePickerDialog.OnDateSetListener toDateListener = new DatePickerDialog.OnDateSetListener() {

                // when dialog box is closed, below method will be called.
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    String selectedDate;

                    // Same month/day/year build as the from picker, with the month raised by one.
                    Date date = new Date(month + 1 + "/" + dayOfMonth + "/" + year);
                    selectedDate = new SimpleDateFormat(ApiConstants.dateFormatDmy)
                            .format(date);
                    toDateField.setText(selectedDate);
                    toDateField.setSelection(toDateField.getText().length());
                    toYear = year;
                    toMonth = month;
                    toDay = dayOfMonth;
                }
            };
            toDatePicker = new DatePickerDialog(this, toDateListener, toYear, toMonth, toDay);
            toDatePicker.show();
        } catch (Exception ex) {
            Logger.log(TAG);
            Logger.log(ex);
            ex.printStackTrace();
        }
    }

    /**
     * Returns false for blank text or text the validator rejects, marking the field red and
     * focusing it; otherwise it restores black. Runs on each edit through DateFieldWatcher and
     * before a search or a swipe load.
     */
    private boolean validateFromDate() {
        if (fromDateField.getText().toString().trim().length() < 1 || !ServiceLocator.inputValidator.isValidDate(fromDateField.getText().toString().trim())) {
            fromDateField.setTextColor(Color.RED);
            focusView(fromDateField);
            return false;
        }
        fromDateField.setTextColor(Color.BLACK);
        return true;
    }

    /**
     * Same rule as validateFromDate, applied to the to field.
     */
    private boolean validateToDate() {
        if (toDateField.getText().toString().trim().length() < 1 || !ServiceLocator.inputValidator.isValidDate(toDateField.getText().toString().trim())) {
            toDateField.setTextColor(Color.RED);
            focusView(toDateField);
            return false;
        }
        toDateField.setTextColor(Color.BLACK);
        return true;
    }

    /**
     * Guarded so repeated loads do not show the dialog twice. The dialog is not cancelable, and
     * hideProgress is the only call in this class that closes it.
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
     * A row action reloads the first page for the current date fields but with an empty number and
     * status, so the number and status the user set are not applied.
     */
    @Override
    public void onAction(HistoryItem transaction) {

        loadHistory(ApiConstants.defaultOffsetText, ApiConstants.defaultRowsText, fromDateField.getText().toString().trim(), toDateField.getText().toString().trim(), "", "", ApiConstants.retryEnabled);
    }


    @Override
    public void onResult(String type, String message) {
        // Both indicators are cleared first, so every reply type, success or error, leaves the
        // screen idle.
        try {
            hideProgress();
            swipeRefreshLayout.setRefreshing(false);
            // "HISTORY" means the rows have been placed in AppCache.historyItems; the list is rebuilt from
            // there. "ERROR" shows the server's message, and any other type shows a generic server
            // error.
            if (type.equals("HISTORY")) {
                setupHistoryList();
            } else if (type.equals("ERROR")) {
                MessageDialog dialog = new MessageDialog(this, 3).setTitleText(getString(R.string.oops)).setContentText(message);
                dialog.show();
            } else if (type.equals("ELSE")) {
                // no rows in the range: the list is emptied and the request's message shown
                setupHistoryList();
                new MessageDialog(this, 3).setTitleText(getString(R.string.oops)).setContentText(message).show();
            } else {
                MessageDialog dialog = new MessageDialog(this, 3).setTitleText(getString(R.string.oops)).setContentText(getString(R.string.server));
                dialog.show();
            }
        } catch (Exception ex) {
            Logger.log(TAG);
            Logger.log(ex);
            ex.printStackTrace();
        }
    }

    /**
     * Builds a fresh adapter over AppCache.historyItems each time, handing it the current field
     * values and statusFilter and setting its pageUrl to the DMR URL. The layout manager and the
     * animator are replaced as well.
     */
    public void setupHistoryList() {

        try {
            // Re-arms the flag that later loads pass as showLoader.
            ApiConstants.retryEnabled = true;
            RecyclerView rv = (RecyclerView) findViewById(R.id.activity_listview);

            historyAdapter = new HistoryAdapter(this, AppCache.historyItems, statusCallback, fromDateField.getText().toString().trim(), toDateField.getText().toString().trim(), numberField.getText().toString().trim(), statusFilter);
            historyAdapter.pageUrl = ApiConstants.transactionsDmrUrl;
            rv.setHasFixedSize(true);
            rv.setLayoutManager(new LinearLayoutManager(context));
            rv.setItemAnimator(new DefaultItemAnimator());
            rv.setAdapter(historyAdapter);

            // Both handlers are empty, so taps and long presses on a row trigger nothing through
            // this listener.
            rv.addOnItemTouchListener(new RecyclerItemClickListener(context, rv, new RecyclerItemClickListener.OnItemClickListener() {

                @Override
                public void onItemClick(View view, int position) {

                }

                @Override
                public void onLongItemClick(View view, int position) {

                }
            }));
            // A new watcher is added on every response and none are removed, so after several
            // loads one keystroke runs several filters. Each of those reads the historyAdapter field, which
            // always holds the newest adapter.
            searchField.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {


                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {

                }

                @Override
                public void afterTextChanged(Editable editable) {

                    // Lower-cased with the device locale before filtering; clearing the box in
                    // onClick passes an empty string here.
                    String text = searchField.getText().toString().toLowerCase(Locale.getDefault());

                    historyAdapter.filter(text);
                }
            });
        } catch (Exception ex) {
            Logger.log(TAG);
            Logger.log(ex);
            ex.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        try {


            switch (v.getId()) {
                case R.id.date_icon1:
                    showFromDatePicker();
                    break;
                case R.id.date_icon2:
                    showToDatePicker();
                    break;
                // Validation short-circuits: if the from date fails, the to date is not checked,
                // so only the from field turns red and takes focus.
                case R.id.icon_search:
                    try {
                        if (validateFromDate() && validateToDate()) {
                            // Unlike the swipe and the first load, this sends the typed number and
                            // the spinner's status.
                            loadHistory(ApiConstants.defaultOffsetText, ApiConstants.defaultRowsText, fromDateField.getText().toString().trim(), toDateField.getText().toString().trim(), numberField.getText().toString().trim(), statusFilter, ApiConstants.retryEnabled);
                        }
                        // The keyboard is hidden whether or not validation passed.
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
                    } catch (Exception ex) {

                    }
                    // Runs after validation, so it replaces the always-visible mode that focusView
                    // may have just set.
                    getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    break;
                case R.id.search_btn:
                    searchBar.setVisibility(View.VISIBLE);
                    break;

                // Clearing the text at the end runs every search watcher with an empty string;
                // watchers exist only after the first reply has built the list.
                case R.id.search_x:
                    searchBar.setVisibility(View.GONE);
                    try {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
                    } catch (Exception ex) {

                    }
                    getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    searchField.setText("");
                    break;
            }

        } catch (Exception ex) {
            Logger.log(TAG);
            Logger.log(ex);
            ex.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_history);

        // Callbacks and the session are set before any view work, since loadHistory below needs
        // responseCallback and sessionManager.
        context = DMRHistoryActivity.this;
        responseCallback = this;
        statusCallback = this;
        sessionManager = new UserSession(getApplicationContext());

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swirefersh);
        swipeRefreshLayout.setColorSchemeResources(R.color.swipe_orange, R.color.swipe_green, R.color.swipe_blue);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.dmr_history));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.search_btn).setOnClickListener(this);
        findViewById(R.id.search_x).setOnClickListener(this);
        searchBar = (LinearLayout) findViewById(R.id.search_bar);
        searchField = (EditText) findViewById(R.id.search_field);
        // Not cancelable, so the user cannot dismiss it during a request; onResult closes it.
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);

        fromDateField = (EditText) findViewById(R.id.inputDate1);
        toDateField = (EditText) findViewById(R.id.inputDate2);
        numberField = (EditText) findViewById(R.id.inputnumber);
        statusSpinner = (Spinner) findViewById(R.id.status);
        statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Stores the entry's text; with ALL selected, loadHistory sends an empty
                    // status.
                    statusFilter = statusSpinner.getSelectedItem().toString();


                } catch (Exception ex) {
                    Logger.log(TAG);
                    Logger.log(ex);
                    ex.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Both ends of the range start at today, with the zero-based month the pickers expect.
        calendar = Calendar.getInstance();
        fromDay = calendar.get(Calendar.DAY_OF_MONTH);
        fromMonth = calendar.get(Calendar.MONTH);
        fromYear = calendar.get(Calendar.YEAR);
        toDay = calendar.get(Calendar.DAY_OF_MONTH);
        toMonth = calendar.get(Calendar.MONTH);
        toYear = calendar.get(Calendar.YEAR);
        // The fields are filled before their watchers are attached, so this setText triggers no
        // validation.
        fromDateField.setText(new SimpleDateFormat(ApiConstants.dateFormatDmy).format(new Date(System.currentTimeMillis())));
        toDateField.setText(new SimpleDateFormat(ApiConstants.dateFormatDmy).format(new Date(System.currentTimeMillis())));

        fromDateField.addTextChangedListener(new DateFieldWatcher(fromDateField));
        toDateField.addTextChangedListener(new DateFieldWatcher(toDateField));
        findViewById(R.id.date_icon1).setOnClickListener(this);
        findViewById(R.id.date_icon2).setOnClickListener(this);
        findViewById(R.id.icon_search).setOnClickListener(this);

        // Set just before the first load so the loader shows; that load uses today's range, the
        // default offset and rows, and no number or status.
        ApiConstants.retryEnabled = true;

        loadHistory(ApiConstants.defaultOffsetText, ApiConstants.defaultRowsText, fromDateField.getText().toString().trim(), toDateField.getText().toString().trim(), "", "", ApiConstants.retryEnabled);

        try {
            // Registered after the first load. A swipe with an invalid date stops the spinner at
            // once instead of sending a request, and, like onAction, a swipe ignores the number
            // and status filters.
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {

                    if (validateFromDate() && validateToDate()) {
                        loadHistory(ApiConstants.defaultOffsetText, ApiConstants.defaultRowsText, fromDateField.getText().toString().trim(), toDateField.getText().toString().trim(), "", "", ApiConstants.retryEnabled);
                    } else {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
            });
        } catch (Exception ex) {
            Logger.log(TAG);
            Logger.log(ex);
            ex.printStackTrace();
        }

    }

    /**
     * One watcher class serves both date fields by switching on the watched view's id; any other
     * id is ignored.
     */
    class DateFieldWatcher implements TextWatcher {

        private View view;

        private DateFieldWatcher(View view) {
            this.view = view;
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable editable) {
            try {
                switch (view.getId()) {
                    case R.id.inputDate1:
                        validateFromDate();
                        break;
                    case R.id.inputDate2:
                        validateToDate();
                        break;

                }
            } catch (Exception ex) {
                Logger.log(TAG);
                Logger.log(ex);
                ex.printStackTrace();
            }
        }
    }
}
