/*
 * Shows a date-ranged statement in a RecyclerView. Both date fields start at today and feed a
 * request, with API token, range, offset and row count, to statementUrl, whose reply comes back to
 * onResult. A "PAYMENT" or "ELSE" reply rebuilds the list from the shared AppCache.transactions
 * through AccountFillsAdapter, and the search field filters that adapter by lowercased text. Date
 * fields are revalidated on each edit and before each search started from the search icon or a
 * swipe refresh; an invalid field turns red and takes focus. Because statementUrl and title are
 * fields, the same screen logic can serve another statement.
 */
package com.calrero.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.calrero.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import unnamed.AccountFillsAdapter;
import unnamed.ApiConstants;
import unnamed.AppCache;
import unnamed.BaseActivity;
import unnamed.MessageDialog;
import unnamed.RecyclerItemClickListener;
import unnamed.ResponseListener;
import unnamed.ServiceLocator;
import unnamed.TransactionsApi;
import unnamed.UserSession;
import unnamed.Logger;

public class DMRAccountFillsActivity extends BaseActivity implements
        View.OnClickListener, ResponseListener {

    /**
     * Passed to Logger before each caught exception is logged.
     */
    public static final String TAG = DMRAccountFillsActivity.class
            .getSimpleName();

    private UserSession session;

    private CoordinatorLayout coordinatorLayout;
    private DatePickerDialog fromDatePicker;
    private DatePickerDialog toDatePicker;

    private Toolbar toolbar;

    Context context;
    ResponseListener responseListener;

    private SwipeRefreshLayout swipeRefresh;
    private AccountFillsAdapter adapter;

    /** The statement and title of this screen; AccountFillsActivity shows the main wallet's. */
    protected String statementUrl = ApiConstants.myStatementDmrUrl, title = ApiConstants.menuDmrAccountFills;

    private Calendar calendar;
    private ProgressDialog progressDialog;

    private EditText searchField;
    private EditText fromDateField;
    private EditText toDateField;
    private LinearLayout searchBar;

    /**
     * Placeholder values only: onCreate overwrites all six with today. The months are zero-based,
     * as Calendar.MONTH returns and DatePickerDialog expects.
     */
    private int fromDay = 1;
    private int fromMonth = 1;
    private int fromYear = 2018;
    private int toDay = 1;
    private int toMonth = 1;
    private int toYear = 2018;

    static {

        // Runs once when the class loads and turns on vector drawables from resources for the
        // whole process.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_dmraccountfills);

        context = this;
        responseListener = this;

        session = new UserSession(getApplicationContext());

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swirefersh);
        swipeRefresh.setColorSchemeResources(R.color.swipe_orange,
                R.color.swipe_green, R.color.swipe_blue);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so getSupportActionBar is non-null
        // here; the up arrow appears.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        findViewById(R.id.search_btn).setOnClickListener(this);
        findViewById(R.id.search_x).setOnClickListener(this);
        searchBar = (LinearLayout) findViewById(R.id.search_bar);
        searchField = (EditText) findViewById(R.id.search_field);

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);

        fromDateField = (EditText) findViewById(R.id.inputDate1);
        toDateField = (EditText) findViewById(R.id.inputDate2);

        calendar = Calendar.getInstance();
        // Both ends of the range start at today, so the first search covers a single day.
        fromDay = calendar.get(Calendar.DAY_OF_MONTH);
        fromMonth = calendar.get(Calendar.MONTH);
        fromYear = calendar.get(Calendar.YEAR);
        toDay = calendar.get(Calendar.DAY_OF_MONTH);
        toMonth = calendar.get(Calendar.MONTH);
        toYear = calendar.get(Calendar.YEAR);
        // Both fields get today's date formatted with ApiConstants.dateFormatDmy, the same pattern
        // the date pickers write.
        fromDateField.setText(new SimpleDateFormat(ApiConstants.dateFormatDmy).format(new Date(System.currentTimeMillis())));
        toDateField.setText(new SimpleDateFormat(ApiConstants.dateFormatDmy).format(new Date(System.currentTimeMillis())));
        // Moves the cursor to the end so typing appends to the date.
        fromDateField.setSelection(fromDateField.getText().length());
        toDateField.setSelection(toDateField.getText().length());
        // The watchers are attached after the initial setText, so filling in the defaults does not
        // trigger validation.
        fromDateField.addTextChangedListener(new DateFieldWatcher(fromDateField));
        toDateField.addTextChangedListener(new DateFieldWatcher(toDateField));

        findViewById(R.id.date_icon1).setOnClickListener(this);
        findViewById(R.id.date_icon2).setOnClickListener(this);
        findViewById(R.id.icon_search).setOnClickListener(this);

        // The first search runs without validation, since the default dates come from the
        // formatter.
        searchRecords(ApiConstants.defaultOffsetText, ApiConstants.defaultRowsText, fromDateField.getText().toString().trim(), toDateField.getText().toString().trim());

        try {

            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The && short-circuits, so if the from date is invalid, the to date is not
                    // checked and only the from field turns red and takes focus.
                    if (validateFromDate() && validateToDate()) {
                        searchRecords(ApiConstants.defaultOffsetText, ApiConstants.defaultRowsText, fromDateField.getText().toString().trim(), toDateField.getText().toString().trim());
                    } else {
                        // No request is sent in this branch, so the spinner the swipe started must
                        // be stopped here or it would spin indefinitely.
                        swipeRefresh.setRefreshing(false);
                    }
                }
            });
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {

                case R.id.date_icon1:
                    showFromDatePicker();
                    break;

                case R.id.date_icon2:
                    showToDatePicker();
                    break;

                case R.id.icon_search:
                    try {
                        // The keyboard is hidden whether or not validation passes.
                        if (validateFromDate() && validateToDate()) {
                            searchRecords(ApiConstants.defaultOffsetText, ApiConstants.defaultRowsText, fromDateField.getText().toString().trim(), toDateField.getText().toString().trim());
                        }
                        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                                .hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
                    } catch (Exception e) {

                    }
                    // Resets the mode that showKeyboardFor may have switched to always-visible.
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    break;

                case R.id.search_btn:

                    // Only reveals the bar; the filtering itself is the watcher that setupList
                    // attaches to the search field.
                    searchBar.setVisibility(View.VISIBLE);
                    break;

                case R.id.search_x:

                    searchBar.setVisibility(View.GONE);
                    try {
                        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                                .hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
                    } catch (Exception e) {

                    }
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    // If setupList has already attached its watcher, clearing the field reruns the
                    // filter with an empty string.
                    searchField.setText("");
                    break;
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Sets the refreshing indicator, which onResult clears; on the offline path it is
     * cleared right away.
     */
    private void searchRecords(String offset, String rows, String from, String to) {

        try {
            if (ServiceLocator.networkChecker.isConnected(getApplicationContext())) {

                swipeRefresh.setRefreshing(true);
                Map<String, String> params = new HashMap<String, String>();
                // Dates are sent as the trimmed field text; offset and rows arrive as strings, and
                // every caller in this class passes the defaults.
                params.put(ApiConstants.keyApiToken, session.getApiToken());
                params.put(ApiConstants.keyDateFrom, from);
                params.put(ApiConstants.keyDateTo, to);
                params.put(ApiConstants.keyOffset, offset);
                params.put(ApiConstants.keyRows, rows);
                params.put(ApiConstants.keyFormat, ApiConstants.keyJson);
                // The reply comes back to onResult on this activity.
                TransactionsApi.getInstance(getApplicationContext()).sendRequest(responseListener, statementUrl, params);
            } else {
                swipeRefresh.setRefreshing(false);
                new MessageDialog(context, 3)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn)).show();
            }
        } catch (Exception e) {

            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    private void showFromDatePicker() {
        try {
            // Opens on the last date picked here; typing in the field does not move these stored
            // values.
            fromDatePicker = new DatePickerDialog(this,
                    new DatePickerDialog.OnDateSetListener() {
                        public void onDateSet(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {

                            // monthOfYear is zero-based, hence the +1, and Date(String) reads the
                            // text as month/day/year. For example, 2024, 2 and 5 give "3/5/2024",
                            // which is March 5, then reformatted with dateFormatDmy.
                            Date date = new Date((monthOfYear + 1) + "/"
                                    + dayOfMonth + "/" + year);
                            fromDateField.setText(new SimpleDateFormat(ApiConstants.dateFormatDmy).format(date));
                            fromDateField.setSelection(fromDateField.getText().length());
                            // Remembered so the next time the picker opens, it starts on this
                            // date.
                            fromYear = year;
                            fromMonth = monthOfYear;
                            fromDay = dayOfMonth;
                        }
                    }, fromYear, fromMonth, fromDay);
            fromDatePicker.show();
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    private void showToDatePicker() {
        try {
            toDatePicker = new DatePickerDialog(this,
                    new DatePickerDialog.OnDateSetListener() {
                        public void onDateSet(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {

                            // Same month/day/year construction as the from picker, with
                            // monthOfYear shifted by one.
                            Date date = new Date((monthOfYear + 1) + "/"
                                    + dayOfMonth + "/" + year);
                            toDateField.setText(new SimpleDateFormat(ApiConstants.dateFormatDmy).format(date));
                            toDateField.setSelection(toDateField.getText().length());
                            toYear = year;
                            toMonth = monthOfYear;
                            toDay = dayOfMonth;
                        }
                    }, toYear, toMonth, toDay);
            toDatePicker.show();
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Fails on empty text or when inputValidator rejects it. It also has side effects: red text
     * and focus on failure, black text on success. Because the watcher calls it on every edit, the
     * colour tracks the text as the user types.
     */
    private boolean validateFromDate() {
        if ((fromDateField.getText().toString().trim().length() < 1)
                || !(ServiceLocator.inputValidator.isValidDate(fromDateField.getText().toString().trim()))) {

            fromDateField.setTextColor(Color.RED);
            showKeyboardFor(fromDateField);
            return false;
        } else {
            fromDateField.setTextColor(Color.BLACK);
            return true;
        }
    }

    private boolean validateToDate() {

        if ((toDateField.getText().toString().trim().length() < 1)
                || !(ServiceLocator.inputValidator.isValidDate(toDateField.getText().toString().trim()))) {

            toDateField.setTextColor(Color.RED);
            showKeyboardFor(toDateField);
            return false;
        } else {
            toDateField.setTextColor(Color.BLACK);
            return true;
        }
    }

    /**
     * Shared by both date fields; it dispatches on the watched view's id to the matching
     * validator. Only afterTextChanged acts.
     */
    class DateFieldWatcher implements TextWatcher {

        private View watchedView;

        private DateFieldWatcher(View watchedView) {
            this.watchedView = watchedView;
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
                    case R.id.inputDate1:
                        validateFromDate();
                        break;

                    case R.id.inputDate2:
                        validateToDate();
                        break;
                }
            } catch (Exception e) {
                Logger.log(TAG);
                Logger.logException(e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Switches the window to always show the keyboard, but only when the view actually took focus;
     * onClick switches it back after a search.
     */
    private void showKeyboardFor(View view) {

        if (view.requestFocus()) {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    @Override
    public void onResult(String requestType, String message) {

        try {
            // Cleared first for every reply type, which ends the spinner that searchRecords set.
            swipeRefresh.setRefreshing(false);
            // "PAYMENT" is the success type, and rows are read from AppCache.transactions.
            // "ELSE" and "ERROR" show the server's message text; any other type shows a generic
            // server error.
            if (requestType.equals("PAYMENT")) {

                setupList();
            } else if (requestType.equals("ELSE")) {
                // no rows in the range: the list is emptied and the request's message shown
                setupList();
                new MessageDialog(this, 3).setTitleText(getString(R.string.oops)).setContentText(message).show();
            } else if (requestType.equals("ERROR")) {
                new MessageDialog(this, 3).setTitleText(getString(R.string.oops)).setContentText(message).show();
            } else {
                new MessageDialog(context, 3).setTitleText(getString(R.string.oops)).setContentText(getString(R.string.server)).show();
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Each call builds a new adapter over AppCache.transactions, passing the date fields' text as
     * it is when the reply arrives, not as it was sent.
     */
    public void setupList() {

        try {
            ApiConstants.retryEnabled = true;
            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.activity_listview);
            adapter = new AccountFillsAdapter(this, AppCache.transactions, fromDateField.getText().toString().trim(), toDateField.getText().toString().trim());
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);

            // Both handlers are empty, so tapping or long-pressing a row does nothing here.
            recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {

                }

                @Override
                public void onLongItemClick(View v, int position) {

                }
            }));

            searchField = (EditText) findViewById(R.id.search_field);
            searchField.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable s) {
                    // Reads the adapter field rather than a captured local, so every attached
                    // watcher filters the newest adapter. The text is lowercased with the default
                    // locale before filtering.
                    adapter.filter(searchField.getText().toString().toLowerCase(Locale.getDefault()));
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }
            });
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }
}
