/*
 * Shows a list of past transactions fetched for a date range, with optional number and status
 * filters and a local text search over the loaded rows. onCreate wires the views, fills both date
 * fields with today and fetches at once; the search icon, pull-to-refresh and adapter actions
 * fetch again through fetchHistory, which hands the request to HistoryDetailRequest with this
 * activity as listener. onResult then closes the busy indicators and either rebuilds the list from
 * AppCache.historyDetailItems via showHistoryList or shows a message dialog. The from and to date
 * fields are checked on every edit and before refresh and search fetches, and turn red while
 * invalid.
 */
package com.calrero.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.SwipeRefreshLayout;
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

import unnamed.ApiConstants;
import unnamed.AppCache;
import unnamed.BaseActivity;
import unnamed.HistoryActionListener;
import unnamed.HistoryAdapter;
import unnamed.HistoryDetailRequest;
import unnamed.Logger;
import unnamed.MessageDialog;
import unnamed.RecyclerItemClickListener;
import unnamed.ResponseListener;
import unnamed.ServiceLocator;
import unnamed.HistoryItem;
import unnamed.UserSession;

/**
 * Acts as its own click handler, adapter action listener and request listener, so all three kinds
 * of event arrive in the methods below.
 */
public class HistoryActivity extends BaseActivity implements View.OnClickListener, HistoryActionListener, ResponseListener {

    public static final String LOG_TAG = "HistoryActivity";
    /**
     * Last text picked in the status spinner; fetchHistory sends the value "ALL" to the server as
     * an empty status.
     */
    private String statusFilter = "ALL";
    /**
     * Day, zero-based month and year last chosen in each date picker, used to reopen the picker on
     * that date; onCreate replaces these starting values with today's.
     */
    private int fromDay = 1, fromMonth = 1, fromYear = 2018, toDay = 1, toMonth = 1, toYear = 2018;
    Context context;
    /**
     * Both point to this activity once onCreate runs; requestCallback receives request results and
     * historyCallback is handed to each new HistoryAdapter.
     */
    ResponseListener requestCallback;
    HistoryActionListener historyCallback;
    private HistoryAdapter historyAdapter;
    private UserSession session;
    private Toolbar toolbar;
    private CoordinatorLayout coordinatorLayout;
    private Calendar calendar;
    private DatePickerDialog fromDatePickerDialog;
    private DatePickerDialog toDatePickerDialog;
    private ProgressDialog progressDialog;
    private LinearLayout searchBar;
    private SwipeRefreshLayout swipeRefreshLayout;
    private EditText fromDateField, toDateField, numberField, searchField;
    private TextWatcher searchWatcher;
    private Spinner statusSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard closed on entry; focusField switches the mode to always visible when
        // a date field fails validation.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_history);

        context = this;
        requestCallback = this;
        historyCallback = this;
        session = new UserSession(getApplicationContext());
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swirefersh);
        swipeRefreshLayout.setColorSchemeResources(R.color.swipe_orange, R.color.swipe_green, R.color.swipe_blue);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(ApiConstants.menuRechargeHistory);
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        // The toolbar's back arrow behaves like the system back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // These two, the two date icons and the search icon all go to onClick below, which tells
        // them apart by view id.
        findViewById(R.id.search_btn).setOnClickListener(this);
        findViewById(R.id.search_x).setOnClickListener(this);

        searchBar = (LinearLayout) findViewById(R.id.search_bar);
        searchField = (EditText) findViewById(R.id.search_field);

        // Not cancelable, so the user cannot dismiss it while a request is running; hideProgress
        // in onResult closes it.
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);

        fromDateField = (EditText) findViewById(R.id.inputDate1);
        toDateField = (EditText) findViewById(R.id.inputDate2);
        numberField = (EditText) findViewById(R.id.inputnumber);
        statusSpinner = (Spinner) findViewById(R.id.status);

        // Only records the choice; nothing is fetched until the search icon is pressed.
        statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    statusFilter = statusSpinner.getSelectedItem().toString();
                } catch (Exception ex) {
                    Logger.error(LOG_TAG);
                    Logger.error(ex);
                    ex.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Calendar.MONTH is zero-based, as DatePickerDialog expects, so these values can seed the
        // pickers unchanged.
        calendar = Calendar.getInstance();
        fromDay = calendar.get(Calendar.DAY_OF_MONTH);
        fromMonth = calendar.get(Calendar.MONTH);
        fromYear = calendar.get(Calendar.YEAR);
        toDay = calendar.get(Calendar.DAY_OF_MONTH);
        toMonth = calendar.get(Calendar.MONTH);
        toYear = calendar.get(Calendar.YEAR);


        // Both fields start as today's date in the dmy pattern, so the first fetch uses today as
        // both ends of the range.
        fromDateField.setText(new SimpleDateFormat(ApiConstants.dateFormatDmy).format(new Date(System.currentTimeMillis())));
        toDateField.setText(new SimpleDateFormat(ApiConstants.dateFormatDmy).format(new Date(System.currentTimeMillis())));


        // Attached after the initial setText calls, so those do not trigger validation; every
        // later edit, including picker results, does.
        fromDateField.addTextChangedListener(new DateFieldWatcher(fromDateField));
        toDateField.addTextChangedListener(new DateFieldWatcher(toDateField));

        findViewById(R.id.date_icon1).setOnClickListener(this);
        findViewById(R.id.date_icon2).setOnClickListener(this);

        findViewById(R.id.icon_search).setOnClickListener(this);

        ApiConstants.retryEnabled = true;
        // The first load skips validation because both fields hold freshly formatted dates, and
        // sends no number or status filter; the flag, set true just above, makes fetchHistory show
        // the progress dialog.
        fetchHistory(ApiConstants.defaultOffsetText, ApiConstants.defaultRowsText, fromDateField.getText().toString().trim(), toDateField.getText().toString().trim(), "", "", ApiConstants.retryEnabled);

        try {
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The && stops at the first invalid field, so only that one is marked red and
                    // focused; the spinner is stopped here because no request is sent and onResult
                    // will not run.
                    if (validateFromDate() && validateToDate()) {
                        // A refresh resends the current dates but drops the number and status
                        // filters.
                        fetchHistory(ApiConstants.defaultOffsetText, ApiConstants.defaultRowsText, fromDateField.getText().toString().trim(), toDateField.getText().toString().trim(), "", "", ApiConstants.retryEnabled);
                    } else {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
            });
        } catch (Exception ex) {
            Logger.error(LOG_TAG);
            Logger.error(ex);
            ex.printStackTrace();
        }
    }

    /**
     * Gives focus to a field that failed validation and, only if focus was taken, lets the
     * keyboard open for it.
     */
    private void focusField(View view) {
        if (view.requestFocus()) {
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Sends one history request when the device is online; the reply arrives later in onResult
     * through requestCallback, and every caller passes ApiConstants.retryEnabled as showProgress.
     * Offline, the refresh spinner is stopped and a network message shown instead, and onResult is
     * not called. Exceptions are only logged.
     */
    private void fetchHistory(String offset, String rows, String dateFrom, String dateTo, String mn, String status, boolean showProgress) {

        try {
            if (ServiceLocator.networkChecker.isConnected(getApplicationContext())) {
                if (showProgress) {
                    progressDialog.setMessage(ApiConstants.msgPleaseWait);
                    showProgress();
                }

                // For example "ALL" becomes "" while any other spinner text is sent as is; callers
                // that already pass "" also send an empty status.
                String st = status.equals("ALL") ? "" : status;

                Map<String, String> params = new HashMap<>();
                // The session token goes with every request, and the format key is fixed to the
                // JSON value.
                params.put(ApiConstants.keyApiToken, session.getToken());
                params.put(ApiConstants.keyOffset, offset);
                params.put(ApiConstants.keyRows, rows);
                params.put(ApiConstants.keyDateFrom, dateFrom);
                params.put(ApiConstants.keyDateTo, dateTo);
                params.put(ApiConstants.keyMn, mn);
                params.put(ApiConstants.keyStatus, st);
                params.put(ApiConstants.keyFormat, ApiConstants.keyJson);

                // requestCallback is this activity, so the result comes back through onResult.
                HistoryDetailRequest.getInstance(this).sendRequest(requestCallback, ApiConstants.transactionsUrl, params);
            } else {
                swipeRefreshLayout.setRefreshing(false);
                MessageDialog messageDialog = new MessageDialog(this, 3);
                messageDialog.setTitle(getString(R.string.oops)).setMessage(getString(R.string.network_conn)).show();
            }
        } catch (Exception ex) {
            Logger.error(LOG_TAG);
            Logger.error(ex);
            ex.printStackTrace();
        }

    }

    /**
     * Opens a picker on the last chosen from date; on confirmation it writes the formatted date to
     * the field and stores the parts so the next opening starts there.
     */
    private void showFromDatePicker() {
        try {
            fromDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                    // DatePicker months are zero-based, so 1 is added to build a month/day/year
                    // string for the Date(String) constructor; e.g. month 0 and day 5 give "1/5/"
                    // plus the year, read as the fifth of January.
                    Date date = new Date(month + 1 + "/" + day + "/" + year);
                    fromDateField.setText(new SimpleDateFormat(ApiConstants.dateFormatDmy).format(date));
                    // Moves the cursor to the end of the new text; the setText above has already
                    // run this field's DateFieldWatcher.
                    fromDateField.setSelection(fromDateField.getText().length());
                    fromYear = year;
                    fromMonth = month;
                    fromDay = day;
                }

            }, fromYear, fromMonth, fromDay);
            fromDatePickerDialog.show();
        } catch (Exception ex) {
            Logger.error(LOG_TAG);
            Logger.error(ex);
            ex.printStackTrace();
        }
    }

    /**
     * Same flow as showFromDatePicker, reading and updating only the to fields.
     */
    private void showToDatePicker() {
        try {
            toDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                    Date date = new Date(month + 1 + "/" + day + "/" + year);
                    toDateField.setText(new SimpleDateFormat(ApiConstants.dateFormatDmy).format(date));
                    toDateField.setSelection(toDateField.getText().length());
                    toYear = year;
                    toMonth = month;
                    toDay = day;
                }

            }, toYear, toMonth, toDay);
            toDatePickerDialog.show();
        } catch (Exception ex) {
            Logger.error(LOG_TAG);
            Logger.error(ex);
            ex.printStackTrace();
        }
    }

    /**
     * Rejects an empty or whitespace-only field before asking the validator, marks a failure red
     * and focuses the field, and resets the colour to black on success. It runs on every edit
     * through DateFieldWatcher and before refresh and search fetches.
     */
    private boolean validateFromDate() {
        if (fromDateField.getText().toString().trim().length() < 1 || !ServiceLocator.inputValidator.isValidDate(fromDateField.getText().toString().trim())) {
            fromDateField.setTextColor(Color.RED);
            focusField(fromDateField);
            return false;
        }
        fromDateField.setTextColor(Color.BLACK);
        return true;
    }

    /**
     * Same check as validateFromDate, applied to the to date field.
     */
    private boolean validateToDate() {
        if (toDateField.getText().toString().trim().length() < 1 || !ServiceLocator.inputValidator.isValidDate(toDateField.getText().toString().trim())) {
            toDateField.setTextColor(Color.RED);
            focusField(toDateField);
            return false;
        }
        toDateField.setTextColor(Color.BLACK);
        return true;
    }

    /**
     * The isShowing guards let showProgress and hideProgress be called in any state; e.g. after a
     * pull-to-refresh with no dialog open, hideProgress in onResult does nothing.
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
     * Called back through historyCallback, which each adapter receives; the item is not read, and
     * the list is fetched again for the current dates without number or status filters.
     */
    @Override
    public void onAction(HistoryItem details) {
        fetchHistory(ApiConstants.defaultOffsetText, ApiConstants.defaultRowsText, fromDateField.getText().toString().trim(), toDateField.getText().toString().trim(), "", "", ApiConstants.retryEnabled);
    }

    @Override
    public void onResult(String responseType, String message) {
        try {
            // Both indicators are cleared first, whatever the outcome, since either may have been
            // started by fetchHistory or by a pull-to-refresh.
            hideProgress();
            swipeRefreshLayout.setRefreshing(false);
            // Any type other than "HISTORY", "ERROR" or "ELSE" gets the generic server message,
            // since no usable message is assumed.
            if (responseType.equals("HISTORY")) {
                showHistoryList();
            } else if (responseType.equals("ERROR")) {
                MessageDialog messageDialog = new MessageDialog(this, 3);
                messageDialog.setTitle(getString(R.string.oops)).setMessage(message).show();
            } else if (responseType.equals("ELSE")) {
                // no rows in the range: the list is emptied and the request's message shown
                showHistoryList();
                new MessageDialog(this, 3).setTitle(getString(R.string.oops)).setMessage(message).show();
            } else {
                MessageDialog messageDialog = new MessageDialog(this, 3);
                messageDialog.setTitle(getString(R.string.oops)).setMessage(getString(R.string.server)).show();
            }
        } catch (Exception ex) {
            Logger.error(LOG_TAG);
            Logger.error(ex);
            ex.printStackTrace();
        }
    }

    /**
     * Builds an adapter from the cached rows together with the current dates, number and status,
     * binds it to the recycler view and hooks the search field to it. It runs for both HISTORY and
     * ELSE results and sets the progress flag back to true for the next fetch.
     */
    public void showHistoryList() {

        try {
            ApiConstants.retryEnabled = true;
            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.activity_listview);
            // The adapter is rebuilt from AppCache.historyDetailItems on every successful response, so the list
            // always reflects the latest fetch.
            historyAdapter = new HistoryAdapter(this, AppCache.historyDetailItems, historyCallback, fromDateField.getText().toString().trim(), toDateField.getText().toString().trim(), numberField.getText().toString().trim(), statusFilter);

            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(historyAdapter);

            recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {

                }

                @Override
                public void onLongItemClick(View view, int position) {

                }
            }));

            //Search list.. (the watcher of an earlier list is replaced, not added to)
            searchField.removeTextChangedListener(searchWatcher);
            searchWatcher = new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Refilters on every change with the search text lowercased in the default
                    // locale; clearing the field through the close button passes "" to filter.
                    historyAdapter.filter(searchField.getText().toString().toLowerCase(Locale.getDefault()));
                }
            };
            searchField.addTextChangedListener(searchWatcher);

        } catch (Exception ex) {
            Logger.error(LOG_TAG);
            Logger.error(ex);
            ex.printStackTrace();
        }

    }

    /**
     * Dispatches by view id: the search button shows the search bar, the close button hides it and
     * clears the query, the date icons open the pickers, and the search icon runs a filtered
     * fetch.
     */
    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.search_btn:
                    searchBar.setVisibility(View.VISIBLE);
                    break;

                case R.id.search_x:
                    searchBar.setVisibility(View.GONE);
                    // Exceptions while hiding the keyboard are swallowed so the field is still
                    // cleared below.
                    try {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
                    } catch (Exception ex) {
                    }
                    this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    // Clearing the text fires searchWatcher, so a list already shown is refiltered
                    // with an empty query.
                    searchField.setText("");
                    break;

                case R.id.date_icon1:
                    showFromDatePicker();
                    break;

                case R.id.date_icon2:
                    showToDatePicker();
                    break;

                case R.id.icon_search:
                    try {
                        // Unlike the other fetches, this one sends the number field and the
                        // spinner status; the keyboard is hidden whether or not validation passed.
                        if (validateFromDate() && validateToDate()) {
                            fetchHistory(ApiConstants.defaultOffsetText, ApiConstants.defaultRowsText, fromDateField.getText().toString().trim(), toDateField.getText().toString().trim(), numberField.getText().toString().trim(), statusFilter, ApiConstants.retryEnabled);
                        }
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
                    } catch (Exception ex) {
                    }
                    this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    break;
            }
        } catch (Exception ex) {
            Logger.error(LOG_TAG);
            Logger.error(ex);
            ex.printStackTrace();
        }
    }

    /**
     * Revalidates one date field after each edit; the view id picks which validator runs, and any
     * other id does nothing.
     */
    class DateFieldWatcher implements TextWatcher {

        private View watchedView;

        private DateFieldWatcher(View view) {
            this.watchedView = view;
        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                switch (watchedView.getId()) {
                    case R.id.inputDate1:
                        validateFromDate();
                        break;

                    case R.id.inputDate2:
                        validateToDate();
                        break;
                }
            } catch (Exception ex) {
                Logger.error(LOG_TAG);
                Logger.error(ex);
                ex.printStackTrace();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

    }


}
