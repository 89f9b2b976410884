/*
 * Lets the user search transactions by a typed value and shows the results in a list that can be
 * filtered. A click on the search button validates the input. searchTransaction then sends the
 * token, the value and a JSON format flag through ApiClient, with this activity as the listener,
 * while a non-cancelable progress dialog is shown. The reply arrives in onResult, which hides the
 * dialog and either builds the list from AppCache.transactionList or shows an error dialog. A
 * separate search bar narrows the shown list locally through the adapter's filter as the user
 * types.
 */
package com.calrero.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.calrero.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import unnamed.ApiClient;
import unnamed.ApiConstants;
import unnamed.AppCache;
import unnamed.BaseActivity;
import unnamed.Logger;
import unnamed.MessageDialog;
import unnamed.RecyclerItemClickListener;
import unnamed.ResponseListener;
import unnamed.ServiceLocator;
import unnamed.TransactionAdapter;
import unnamed.UserSession;

/*
 * Transaction listing activity
 */
public class TransactionActivity extends BaseActivity implements OnClickListener, ResponseListener {
    public static final String TAG = TransactionActivity.class.getSimpleName();
    /**
     * context and listener both point at this activity once onCreate has run. listener is the
     * object the request layer calls back.
     */
    Context context;
    ResponseListener listener;
    private Toolbar toolbar;
    private TransactionAdapter transactionAdapter;
    private EditText searchField;
    private ProgressDialog progressDialog;
    private LinearLayout searchBar;
    private EditText transactionSearchField;
    private UserSession session;
    private CoordinatorLayout coordinatorLayout;


    /*
     * Search transactions for the given input
     */
    private void searchTransaction(String number) {
        try {
            // Offline: no request is sent and no progress is shown; an error dialog appears
            // instead. Online: the progress dialog stays up until onResult hides it.
            if (ServiceLocator.networkChecker.isConnected(this.context)) {
                this.progressDialog.setMessage(ApiConstants.msgPleaseWait);
                showProgress();
                Map<String, String> params = new HashMap<>();
                params.put(ApiConstants.keyApiToken, this.session.getToken());
                params.put(ApiConstants.keyMn, number);
                params.put(ApiConstants.keyFormat, ApiConstants.keyJson);
                // The response is not returned here; it arrives later through onResult.
                ApiClient.getInstance(this.context).send(this.listener, ApiConstants.transactionSearchUrl, params);
                return;
            }
            MessageDialog mDialog = new MessageDialog(context, 3);
            mDialog.setTitle(getString(R.string.oops))
                    .setMessage(getString(R.string.network_conn)).show();
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.log(e);
            e.printStackTrace();
        }
    }

    /*
    * Validate user search input
    */
    private boolean isSearchInputValid() {
        try {
            // The trimmed length must be at least 1. "  " trims to length 0 and fails with a
            // dialog, while " 42 " trims to "42" and passes. An exception also gives false.
            if (this.transactionSearchField.getText().toString().trim().length() >= 1) {
                return true;
            }
            MessageDialog mDialog = new MessageDialog(context, 3);
            mDialog.setTitle(getString(R.string.oops))
                    .setMessage(getString(R.string.enter_trans_search)).show();
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.log(e);
            e.printStackTrace();
        }
        return false;
    }

    /*
     * Show progress dialog
     */
    private void showProgress() {
        // The isShowing guard makes repeated show calls harmless.
        if (!this.progressDialog.isShowing()) {
            this.progressDialog.show();
        }
    }

    /*
    * Hide progress dialog
    */
    private void hideProgress() {
        if (this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }

    @Override
    public void onResult(String type, String message) {
        try {
            // The dialog is hidden first, for every result type, so a failure or an unknown type
            // never leaves the non-cancelable dialog blocking the screen. A null type makes equals
            // throw; the catch logs it after the dialog is already hidden.
            hideProgress();
            // "TRANS" shows the list. "ELSE" and "ERROR" show the message from the reply. Any
            // other type shows a generic server error string.
            if (type.equals("TRANS")) {
                showTransactionList();
            } else if (type.equals("ELSE")) {
                MessageDialog mDialog = new MessageDialog(context, 3);
                mDialog.setTitle(getString(R.string.oops))
                        .setMessage(message).show();
            } else if (type.equals("ERROR")) {
                MessageDialog mDialog = new MessageDialog(context, 3);
                mDialog.setTitle(getString(R.string.oops))
                        .setMessage(message).show();
            } else {
                MessageDialog mDialog = new MessageDialog(context, 3);
                mDialog.setTitle(getString(R.string.oops))
                        .setMessage(getString(R.string.server)).show();
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.log(e);
            e.printStackTrace();
        }
    }

    /*
    * Called when response from server is received
    */
    public void showTransactionList() {

        try {
            // Turns on a shared static flag. UserListActivity reads this flag to decide whether
            // its first load shows a progress dialog.
            ApiConstants.retryEnabled = true;

            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.activity_listview);
            // A new adapter is built over AppCache.transactionList on every successful result,
            // replacing the previous one.
            transactionAdapter = new TransactionAdapter(context, AppCache.transactionList);
            recyclerView.setHasFixedSize(true);

            LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(mLayoutManager);
            RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
            recyclerView.setItemAnimator(itemAnimator);

            recyclerView.setAdapter(transactionAdapter);
            recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                }

                @Override
                public void onLongItemClick(View view, int position) {
                }
            }));

            searchField = (EditText) findViewById(R.id.search_field);
            // A new watcher is added on each result. Each watcher reads the transactionAdapter
            // field when it fires, so it always filters the newest adapter. The text is lowercased
            // with the default locale before filtering.
            searchField.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // When user changed the Text
                    transactionAdapter.filter(searchField.getText().toString().toLowerCase(Locale.getDefault()));
                }
            });

        } catch (Exception e) {
            Logger.log(TAG);
            Logger.log(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.search_btn:
                    // search_btn only reveals the local filter bar; it sends no request.
                    searchBar.setVisibility(View.VISIBLE);
                    return;

                case R.id.search_x:
                    searchBar.setVisibility(View.GONE);
                    try {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        // A failure while hiding the keyboard is ignored, so the bar still closes
                        // and the text is still cleared.
                        imm.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
                    } catch (Exception e) {
                    }
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    // Clearing the filter text fires afterTextChanged, which filters with an empty
                    // string once a list has been shown.
                    searchField.setText("");
                    return;

                case R.id.search_btn1:
                    try {
                        if (isSearchInputValid()) {
                            // The text is read before the field is cleared on the next line, so
                            // the request carries the typed value.
                            searchTransaction(transactionSearchField.getText().toString().trim());
                            transactionSearchField.setText("");
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            // If nothing has focus, getCurrentFocus returns null and this throws.
                            // The catch below then clears the field again and logs the exception.
                            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                        // Runs even when validation fails, keeping the keyboard hidden for this
                        // window.
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        return;
                    } catch (Exception e) {
                        transactionSearchField.setText("");
                        Logger.log(TAG);
                        Logger.log(e);
                        e.printStackTrace();
                        return;
                    }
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
        // The keyboard starts hidden, so it does not cover the screen on entry.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_transaction);
        this.context = this;
        // Must be set before any search, because searchTransaction passes this listener to
        // ApiClient.
        this.listener = this;
        // The session supplies the token that every search sends.
        session = new UserSession(this.context);
        this.coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.toolbar.setTitle(ApiConstants.menuTransactionSearch);
        setSupportActionBar(this.toolbar);
        this.toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        this.toolbar.setNavigationOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                onBackPressed();
            }
        });

        findViewById(R.id.search_btn).setOnClickListener(this);
        findViewById(R.id.search_x).setOnClickListener(this);
        this.searchBar = (LinearLayout) findViewById(R.id.search_bar);
        this.searchField = (EditText) findViewById(R.id.search_field);
        // searchField filters the list already shown, while transactionSearchField holds the value
        // sent to the server.
        this.transactionSearchField = (EditText) findViewById(R.id.search_trans);
        // Created here, before any click can reach showProgress or hideProgress, because both use
        // it. setCancelable(false) keeps it on screen until onResult hides it.
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setCancelable(false);
        findViewById(R.id.search_btn1).setOnClickListener(this);
    }

}
