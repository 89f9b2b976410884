/*
 * Lets the user pick a user from a spinner plus a from-date and a to-date, then shows that user's
 * transactions in a filterable list. onCreate wires the views, fills the dates with today, builds
 * the spinner from whatever AppCache already holds and requests the user list. The search icon and
 * pull-to-refresh both run the same three checks before sendSearch posts the query. Server replies
 * come back through onResult, which rebuilds either the spinner or the result list from AppCache.
 * Shared state includes the static ApiConstants.retryEnabled flag, which showResults sets and
 * later searches read to decide whether to show the progress dialog.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.calrero.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import unnamed.HistoryActionListener;
import unnamed.ApiConstants;
import unnamed.AppCache;
import unnamed.LookupHelper;
import unnamed.MessageDialog;
import unnamed.BaseActivity;
import unnamed.ResultAdapter;
import unnamed.ResponseListener;
import unnamed.RecyclerItemClickListener;
import unnamed.HistoryItem;
import unnamed.UserListRequest;
import unnamed.UserSession;
import unnamed.UserTransactionRequest;
import unnamed.Logger;
import unnamed.ServiceLocator;

/**
 * The activity is its own click handler, response listener and history-action listener, so every
 * request and adapter callback lands back in this instance.
 */
public class DownActivity extends BaseActivity implements View.OnClickListener, HistoryActionListener, ResponseListener {
    public static final String TAG = "DownActivity";
    /**
     * context, volleyCallback and resultCallback are all set to this in onCreate, and must be set
     * before populateUserSpinner or any request runs.
     */
    Context context;
    ResponseListener volleyCallback;
    HistoryActionListener resultCallback;
    private Toolbar toolbar;
    private CoordinatorLayout coordinator;
    private SwipeRefreshLayout swipeRefresh;
    private ResultAdapter resultAdapter;
    private Calendar calendar;
    private DatePickerDialog fromDatePicker;
    private DatePickerDialog toDatePicker;
    private LinearLayout searchBar;
    private EditText searchField;
    private ProgressDialog progressDialog;
    private Spinner userSpinner;
    private EditText fromDateInput;
    private EditText toDateInput;
    private UserSession sessionManager;
    private LookupHelper statusHelper;
    /**
     * Placeholder values that onCreate replaces with today before any picker can open; months are
     * zero-based, as DatePickerDialog expects.
     */
    private int fromYear = 2017;
    private int fromMonth = 1;
    private int fromDay = 1;
    private int toYear = 2017;
    private int toMonth = 1;
    private int toDay = 1;
    /**
     * Placeholder shown as spinner row 0; isUserSelected compares against this exact text.
     */
    private String defaultUser = "--Select User--";
    /**
     * Holds "0" while the placeholder or nothing is chosen; otherwise it holds the chosen entry's
     * username, which is the value sent to the server.
     */
    private String selectedUsername = "0";
    private String selectedUser = defaultUser;
    /**
     * Row 0 is the placeholder and row i+1 mirrors AppCache.userEntries.get(i), so spinner
     * positions are offset by one from the cache.
     */
    private ArrayList<String> userNames;

    static {
        // Enables AppCompat's loading of vector drawables from resources for the whole class,
        // before any instance is created.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * The keyboard is forced visible only when the view actually takes focus, so a view that
     * cannot take focus leaves the input mode unchanged.
     */
    private void focusView(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * The value sent under keyUsername comes from the caller. onClick and the refresh handler pass
     * selectedUsername here, not selectedUser. The progress dialog appears only when isShowProgress is
     * true. Callers pass ApiConstants.retryEnabled, which showResults sets to true. When offline,
     * the refresh spinner is stopped so it does not keep spinning after the dialog.
     */
    private void sendSearch(String offset, String rows, String dateFrom, String dateTo, String userId, boolean isShowProgress) {
        try {
            if (ServiceLocator.networkChecker.isConnected(getApplicationContext())) {
                if (isShowProgress) {
                    progressDialog.setMessage(ApiConstants.msgPleaseWait);
                    showProgress();
                }
                Map<String, String> serverParams = new HashMap<String, String>();
                serverParams.put(ApiConstants.keyApiToken, sessionManager.getToken());
                serverParams.put(ApiConstants.keyOffset, offset);
                serverParams.put(ApiConstants.keyRows, rows);
                serverParams.put(ApiConstants.keyDateFrom, dateFrom);
                serverParams.put(ApiConstants.keyDateTo, dateTo);
                serverParams.put(ApiConstants.keyUsername, userId);
                serverParams.put(ApiConstants.keyFormat, ApiConstants.keyJson);
                // The reply is delivered to volleyCallback, which is this activity, so results
                // arrive in onResult.
                UserTransactionRequest.getInstance(this).sendRequest(volleyCallback, ApiConstants.downlineTransactionsUrl, serverParams);
            } else {
                swipeRefresh.setRefreshing(false);
                // Dialog style 3 is the same one used for every error message in this activity.
                new MessageDialog(this, 3).setTitleText(getString(R.string.oops)).setContentText(getString(R.string.network_conn)).show();
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.log(e);
            e.printStackTrace();
        }
    }

    private boolean isUserSelected() {
        try {
            // Compares the display text, not selectedUsername, so a spinner still showing only the
            // placeholder row always fails this check.
            if (selectedUser.equals(defaultUser)) {
                // Shows the prompt itself, so callers only need to stop when false comes back.
                new MessageDialog(context, 3).setTitleText(context.getResources().getString(R.string.oops)).setContentText(context.getResources().getString(R.string.select_user)).show();
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.log(e);
            e.printStackTrace();
            // Any failure counts as "no user", which keeps the search from being sent.
            return false;
        }
    }

    private void showFromDatePicker() {
        try {
            fromDatePicker = new DatePickerDialog(DownActivity.this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // monthOfYear is zero-based, so 1 is added to build an M/d/y string for the
                    // deprecated Date(String) parser; for example, monthOfYear 0 and day 5 become
                    // "1/5/" followed by the year.
                    Date date = new Date((monthOfYear + 1) + "/" + dayOfMonth + "/" + year);
                    // The date is reformatted with the ApiConstants.dateFormatDmy pattern in the
                    // default locale, and that text is what gets validated and sent.
                    String selectedDate = new SimpleDateFormat(ApiConstants.dateFormatDmy).format(date);
                    // Setting the text fires DateTextWatcher, which re-validates the field and
                    // resets its colour.
                    fromDateInput.setText(selectedDate);
                    fromDateInput.setSelection(fromDateInput.getText().length());
                    // Storing the picked values makes the picker reopen on the last chosen date
                    // instead of today.
                    fromYear = year;
                    fromMonth = monthOfYear;
                    fromDay = dayOfMonth;
                }
            }, fromYear, fromMonth, fromDay);
            fromDatePicker.show();
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.log(e);
            e.printStackTrace();
        }
    }

    private void showToDatePicker() {
        try {
            toDatePicker = new DatePickerDialog(DownActivity.this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // Same month adjustment as the from-date picker: the zero-based month gets 1
                    // added before parsing.
                    Date date = new Date((monthOfYear + 1) + "/" + dayOfMonth + "/" + year);
                    String selectedDate = new SimpleDateFormat(ApiConstants.dateFormatDmy).format(date);
                    toDateInput.setText(selectedDate);
                    toDateInput.setSelection(toDateInput.getText().length());
                    // Remembered so the to-date picker reopens on the last chosen day.
                    toYear = year;
                    toMonth = monthOfYear;
                    toDay = dayOfMonth;
                }
            }, toYear, toMonth, toDay);
            toDatePicker.show();
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.log(e);
            e.printStackTrace();
        }
    }

    private boolean validateFromDate() {
        // The empty check short-circuits, so isValidDate only sees non-empty text; trimming means
        // a field of only spaces also counts as empty.
        if (fromDateInput.getText().toString().trim().length() < 1 || !ServiceLocator.inputValidator.isValidDate(fromDateInput.getText().toString().trim())) {
            // Red text and focus mark the field that failed; the keyboard is forced open only if
            // the focus request succeeds.
            fromDateInput.setTextColor(Color.RED);
            focusView(fromDateInput);
            return false;
        }
        // Restores the normal colour once the text passes, so a field corrected after a failure
        // turns black again.
        fromDateInput.setTextColor(Color.BLACK);
        return true;
    }

    private boolean validateToDate() {
        if (toDateInput.getText().toString().trim().length() < 1 || !ServiceLocator.inputValidator.isValidDate(toDateInput.getText().toString().trim())) {
            toDateInput.setTextColor(Color.RED);
            focusView(toDateInput);
            return false;
        }
        toDateInput.setTextColor(Color.BLACK);
        return true;
    }

    private void fetchData() {
        try {
            if (ServiceLocator.networkChecker.isConnected(getApplicationContext())) {
                // The refresh spinner stays visible until onResult clears it or an exception below
                // stops it.
                swipeRefresh.setRefreshing(true);
                Map<String, String> serverParams = new HashMap<String, String>();
                serverParams.put(ApiConstants.keyApiToken, sessionManager.getToken());
                serverParams.put(ApiConstants.keyFormat, ApiConstants.keyJson);
                // Only the token and format are sent; when the "DOWNUSER" reply arrives,
                // populateUserSpinner rebuilds the list from AppCache.userEntries.
                UserListRequest.getInstance(this).sendRequest(volleyCallback, ApiConstants.downlineUsersUrl, serverParams);
            } else {
                swipeRefresh.setRefreshing(false);
                new MessageDialog(this, 3).setTitleText(getString(R.string.oops)).setContentText(getString(R.string.network_conn)).show();
            }
        } catch (Exception e) {
            swipeRefresh.setRefreshing(false);
            Logger.log(TAG);
            Logger.log(e);
            e.printStackTrace();
        }
    }

    private void showProgress() {
        // The isShowing check makes a repeated show harmless when several requests overlap.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void hideProgress() {
        // Dismissing only when showing lets onResult call this for every reply type, including
        // replies to requests that never showed the dialog.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Rebuilds userNames and the spinner adapter on each call. For example, two cached entries A
     * and B give [placeholder, A, B], and position 2 maps back to userEntries.get(1).
     */
    private void populateUserSpinner() {
        try {
            ArrayAdapter<String> adapter;
            if (AppCache.userEntries != null && AppCache.userEntries.size() > 0) {
                userNames = new ArrayList<String>();
                userNames.add(0, defaultUser);
                // inc always equals i + 1, keeping each name one row below its cache index.
                int inc = 1;
                for (int i = 0; i < AppCache.userEntries.size(); i++) {
                    userNames.add(inc, AppCache.userEntries.get(i).getName());
                    inc++;
                }
                adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, userNames);
                adapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
            } else {
                userNames = new ArrayList<String>();
                userNames.add(0, defaultUser);
                adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, userNames);
                adapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
            }
            userSpinner.setAdapter(adapter);
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.log(e);
            e.printStackTrace();
        }
    }

    /**
     * History actions from the adapter need no handling here.
     */
    @Override
    public void onAction(HistoryItem item) {
        //ignore
    }

    /**
     * Every response clears both progress indicators first, whatever its type. "DOWNUSER"
     * refreshes the spinner, "DOWN" shows the transactions and "ELSE" the emptied list. "ELSE" and
     * "ERROR" show the server's own message. Any other type shows the generic server message.
     */
    @Override
    public void onResult(String type, String result) {
        try {
            hideProgress();
            swipeRefresh.setRefreshing(false);
            // Reply types are matched as exact, case-sensitive strings.
            if (type.equals("DOWNUSER")) {
                populateUserSpinner();
            } else if (type.equals("DOWN")) {
                showResults();
            } else if (type.equals("ELSE")) {
                // The list is rebuilt before the dialog appears, so old rows are replaced with the
                // cache's current contents.
                showResults();
                new MessageDialog(this, 3).setTitleText(getString(R.string.oops)).setContentText(result).show();
            } else if (type.equals("ERROR")) {
                new MessageDialog(this, 3).setTitleText(getString(R.string.oops)).setContentText(result).show();
            } else {
                new MessageDialog(this, 3).setTitleText(getString(R.string.oops)).setContentText(getString(R.string.server)).show();
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.log(e);
            e.printStackTrace();
        }
    }

    /**
     * Builds a new adapter from AppCache.userTransactions on each call. The current date strings and
     * selectedUsername are passed along with it.
     */
    public void showResults() {
        try {
            // Once set, later searches from the icon or refresh pass true and show the progress
            // dialog.
            ApiConstants.retryEnabled = true;
            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.activity_listview);
            // The adapter captures the date text and selectedUsername as they are at this moment;
            // later edits do not reach this adapter until the next rebuild.
            resultAdapter = new ResultAdapter(DownActivity.this, AppCache.userTransactions, resultCallback, fromDateInput.getText().toString().trim(), toDateInput.getText().toString().trim(), selectedUsername);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(resultAdapter);
            // Item taps and long presses do nothing.
            recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {

                }

                @Override
                public void onLongItemClick(View view, int position) {

                }
            }));
            searchField = (EditText) findViewById(R.id.search_field);
            // The watcher reads the resultAdapter field when it runs, so typing filters whichever
            // adapter was built most recently.
            searchField.addTextChangedListener(new android.text.TextWatcher() {
                @Override
                public void afterTextChanged(Editable searchData) {
                    // The query is lowercased with the default locale before it reaches the
                    // adapter's filter.
                    resultAdapter.filter(searchField.getText().toString().toLowerCase(Locale.getDefault()));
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
            Logger.log(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.icon_search:
                    try {
                        // The checks run in order and stop at the first failure, so only one field
                        // is marked or prompted per tap.
                        if (validateFromDate() && validateToDate() && isUserSelected()) {
                            sendSearch(ApiConstants.defaultOffsetText, ApiConstants.defaultRowsText, fromDateInput.getText().toString().trim(), toDateInput.getText().toString().trim(), selectedUsername, ApiConstants.retryEnabled);
                        }
                        // The keyboard is hidden whether or not the search was sent.
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Also switches the window's soft-input mode to always hidden, so the keyboard
                    // is not shown again just because the window gets focus.
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    break;
                case R.id.date_icon1:
                    showFromDatePicker();
                    break;
                case R.id.date_icon2:
                    showToDatePicker();
                    break;
                case R.id.search_btn:
                    // Only reveals the bar; filtering starts once showResults has attached the
                    // watcher.
                    searchBar.setVisibility(View.VISIBLE);
                    break;
                case R.id.search_x:
                    searchBar.setVisibility(View.GONE);
                    try {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
                    } catch (Exception ignored) {

                    }
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    // Clearing the text fires the filter watcher with an empty query, once
                    // showResults has attached it.
                    searchField.setText("");
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.log(e);
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard hidden on entry, even though the date fields can take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_down);
        // These self-references must come first, because populateUserSpinner and the request
        // methods read them.
        context = this;
        volleyCallback = this;
        resultCallback = this;
        sessionManager = new UserSession(getApplicationContext());
        statusHelper = new LookupHelper(getApplicationContext());
        coordinator = (CoordinatorLayout) findViewById(R.id.coordinator);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swirefersh);
        swipeRefresh.setColorSchemeResources(R.color.swipe_orange, R.color.swipe_green, R.color.swipe_blue);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(ApiConstants.menuDownlineHistory);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        findViewById(R.id.search_btn).setOnClickListener(this);
        findViewById(R.id.search_x).setOnClickListener(this);
        searchBar = (LinearLayout) findViewById(R.id.search_bar);
        searchField = (EditText) findViewById(R.id.search_field);
        // Not cancelable, so it stays until hideProgress runs from onResult.
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        fromDateInput = (EditText) findViewById(R.id.inputDate1);
        toDateInput = (EditText) findViewById(R.id.inputDate2);
        userSpinner = (Spinner) findViewById(R.id.status);
        // onItemSelected records both the display text and the matching username whenever the
        // selection changes.
        userSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The selected text is kept even when it is the placeholder. selectedUsername is
                    // the username of the chosen entry (row 0 is the placeholder), once userNames is built.
                    selectedUser = userSpinner.getSelectedItem().toString();
                    if (userNames != null) {
                        // Subtracting 1 undoes the placeholder offset; position 0 resets to "0".
                        selectedUsername = position > 0 ? AppCache.userEntries.get(position - 1).getUsername() : "0";
                    }
                } catch (Exception e) {
                    Logger.log(TAG);
                    Logger.log(e);
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Fills the spinner from any user list already cached; fetchData below asks for a fresh
        // one.
        populateUserSpinner();
        // The pickers start on today, with a zero-based month from Calendar.
        calendar = Calendar.getInstance();
        fromDay = calendar.get(Calendar.DAY_OF_MONTH);
        fromMonth = calendar.get(Calendar.MONTH);
        fromYear = calendar.get(Calendar.YEAR);
        toDay = calendar.get(Calendar.DAY_OF_MONTH);
        toMonth = calendar.get(Calendar.MONTH);
        toYear = calendar.get(Calendar.YEAR);
        // Both fields are filled before the watchers are attached below, so this initial text does
        // not trigger validation.
        fromDateInput.setText(new SimpleDateFormat(ApiConstants.dateFormatDmy).format(new Date(System.currentTimeMillis())));
        toDateInput.setText(new SimpleDateFormat(ApiConstants.dateFormatDmy).format(new Date(System.currentTimeMillis())));
        fromDateInput.setSelection(fromDateInput.getText().length());
        toDateInput.setSelection(toDateInput.getText().length());
        fromDateInput.addTextChangedListener(new DownActivity.DateTextWatcher(fromDateInput));
        toDateInput.addTextChangedListener(new DownActivity.DateTextWatcher(toDateInput));
        findViewById(R.id.date_icon1).setOnClickListener(this);
        findViewById(R.id.date_icon2).setOnClickListener(this);
        findViewById(R.id.icon_search).setOnClickListener(this);
        // The user list is requested on every creation, which also shows the refresh spinner.
        fetchData();
        try {
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Refresh uses the same checks and arguments as the search icon.
                    if (validateFromDate() && validateToDate() && isUserSelected()) {
                        sendSearch(ApiConstants.defaultOffsetText, ApiConstants.defaultRowsText, fromDateInput.getText().toString().trim(), toDateInput.getText().toString().trim(), selectedUsername, ApiConstants.retryEnabled);
                    } else {
                        // No request is sent here, so the spinner must be stopped or it would keep
                        // spinning.
                        swipeRefresh.setRefreshing(false);
                    }
                }
            });
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.log(e);
            e.printStackTrace();
        }
    }

    /**
     * Validates whichever date field it was built for, after each edit, by matching that view's
     * id.
     */
    class DateTextWatcher implements TextWatcher {
        private View view;

        private DateTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable editable) {
            try {
                // A view with any other id is ignored, so the watcher only acts on the two date
                // inputs.
                switch (view.getId()) {
                    case R.id.inputDate1:
                        validateFromDate();
                        break;
                    case R.id.inputDate2:
                        validateToDate();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                Logger.log(TAG);
                Logger.log(e);
                e.printStackTrace();
            }
        }
    }
}
