/*
 * Shows the users of one role and lets the user either search them on the server or filter the
 * shown list locally. onCreate reads the role from the intent, sets a matching toolbar title and
 * loads users of that role straight away; pull-to-refresh repeats that load. A name typed into the
 * search field is sent to the server through SearchUserRequester instead. Both requests report to
 * onResult, with this activity as the listener. onResult hides the progress dialog, stops the
 * refresh spinner, and either rebuilds the list from AppCache.userList or shows an error dialog.
 */
package com.calrero.activity;

import android.app.ProgressDialog;
import android.content.Context;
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
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.calrero.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import unnamed.ApiConstants;
import unnamed.AppCache;
import unnamed.BaseActivity;
import unnamed.Logger;
import unnamed.MessageDialog;
import unnamed.RecyclerItemClickListener;
import unnamed.ResponseListener;
import unnamed.SearchUserRequester;
import unnamed.ServiceLocator;
import unnamed.UserAdapter;
import unnamed.UserListRequester;
import unnamed.UserSession;

public class UserListActivity extends BaseActivity implements OnClickListener, ResponseListener {
    public static final String TAG = UserListActivity.class.getSimpleName();
    Context context;
    ResponseListener listener;
    private EditText searchField;
    private EditText userNameField;
    private ProgressDialog progressDialog;
    private LinearLayout searchBar;
    private SwipeRefreshLayout swipeRefreshLayout;
    private UserSession session;
    private CoordinatorLayout coordinatorLayout;
    private UserAdapter userAdapter;
    private RecyclerView recyclerView;
    private Toolbar toolbar;
    /**
     * The role sent with every list load, also used to pick the toolbar title. It is "Vendor"
     * unless the starting intent supplies another value.
     */
    private String userType = "Vendor";

    /*
    * Load users based on their types
    */
    private void loadUsersByType(String rows, String offset, boolean loader) {
        // The request carries the token, userType as the role and the JSON format through
        // UserListRequester, and the reply comes back in onResult. The loader flag decides whether
        // the progress dialog is shown.
        try {
            if (ServiceLocator.networkChecker.isConnected(getApplicationContext())) {
                if (loader) {
                    this.progressDialog.setMessage(ApiConstants.msgPleaseWait);
                    showProgress();
                }
                Map<String, String> params = new HashMap<>();
                params.put(ApiConstants.keyApiToken, this.session.getToken());
                params.put(ApiConstants.keyRole, userType);
                params.put(ApiConstants.keyFormat, ApiConstants.keyJson);
                UserListRequester.getInstance(getApplicationContext()).send(this.listener, ApiConstants.usersUrl, params);
                return;
            }
            // Offline: the swipe spinner is stopped here because no onResult will arrive to stop
            // it.
            this.swipeRefreshLayout.setRefreshing(false);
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
    * Search users by the given input
    */
    private void searchUsers(String input, String limit, boolean loader) {
        try {
            // Unlike loadUsersByType, this does not touch the swipe spinner; when offline it only
            // shows the dialog.
            if (ServiceLocator.networkChecker.isConnected(getApplicationContext())) {
                if (loader) {
                    this.progressDialog.setMessage(ApiConstants.msgPleaseWait);
                    showProgress();
                }
                Map<String, String> params = new HashMap<>();
                params.put(ApiConstants.keyApiToken, this.session.getToken());
                // Sends the typed input in place of a role.
                params.put(ApiConstants.keyInput, input);
                params.put(ApiConstants.keyFormat, ApiConstants.keyJson);
                SearchUserRequester.getInstance(getApplicationContext()).send(this.listener, ApiConstants.searchUserUrl, params);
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
    private boolean isUserNameValid() {
        try {
            // The trimmed length must be at least 1, so "   " fails and shows a dialog, while " ab
            // " passes. An exception also gives false.
            if (this.userNameField.getText().toString().trim().length() >= 1) {
                return true;
            }
            MessageDialog mDialog = new MessageDialog(context, 3);
            mDialog.setTitle(this.context.getResources().getString(R.string.oops))
                    .setMessage(this.context.getResources().getString(R.string.username_name)).show();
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
            // Both progress indicators are cleared first for every result, so neither a failure
            // nor an unknown type leaves them running.
            hideProgress();
            this.swipeRefreshLayout.setRefreshing(false);
            // "USER" rebuilds the list. "ELSE" and "ERROR" show the reply's message. Any other
            // type shows a generic server string. A null type makes equals throw, and the
            // exception is only logged.
            if (type.equals("USER")) {
                showUserList();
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
    public void showUserList() {
        try {
            // Turns on the shared flag that onCreate passes as the loader argument. After any list
            // has been shown, a new UserListActivity shows the progress dialog on its first load.
            ApiConstants.retryEnabled = true;

            this.recyclerView = (RecyclerView) findViewById(R.id.activity_listview);
            this.recyclerView.setBackgroundResource(R.drawable.background_media);
            // A new adapter over AppCache.userList, with null as its third argument, replaces the
            // old one on each result.
            this.userAdapter = new UserAdapter(this, AppCache.userList, null);

            this.recyclerView.setHasFixedSize(true);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
            this.recyclerView.setLayoutManager(mLayoutManager);
            RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
            this.recyclerView.setItemAnimator(itemAnimator);

            this.recyclerView.setAdapter(this.userAdapter);
            this.recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, this.recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                }

                @Override
                public void onLongItemClick(View view, int position) {
                }
            }));
            this.searchField = (EditText) findViewById(R.id.search_field);
            // Each result adds another watcher. Every watcher reads the userAdapter field when it
            // fires, so typing always filters the latest adapter with lowercased, default-locale
            // text.
            this.searchField.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // When user changed the Text
                    userAdapter.filter(searchField.getText().toString().toLowerCase(Locale.getDefault()));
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
                // Server search: validates the name, sends the trimmed text, clears the field, and
                // hides the keyboard whether or not validation passed.
                case R.id.search:
                    try {
                        if (isUserNameValid()) {
                            // The trimmed text is read before the field is cleared on the next
                            // line. The limit argument is null here.
                            searchUsers(this.userNameField.getText().toString().trim(), null, true);
                            this.userNameField.setText("");
                        }
                        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                // Only reveals the local filter bar; no request is sent.
                case R.id.search_btn:
                    this.searchBar.setVisibility(View.VISIBLE);
                    return;
                case R.id.search_x:
                    this.searchBar.setVisibility(View.GONE);
                    try {
                        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Clearing the filter text fires the watcher, if one has been added, which
                    // resets the filter to the empty string.
                    this.searchField.setText("");
                    return;
                // Any other view id is ignored.
                default:
                    return;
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
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(R.layout.activity_user);

        this.context = this;
        this.listener = this;

        // The session supplies the token, and it must exist before the first load below.
        this.session = new UserSession(getApplicationContext());
        this.coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);
        // Needed before the first load, because the offline path of loadUsersByType calls
        // setRefreshing on it.
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swirefersh);
        swipeRefreshLayout.setColorSchemeResources(R.color.swipe_orange,
                R.color.swipe_green,
                R.color.swipe_blue);
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);

        this.session = new UserSession(getApplicationContext());

        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // If the extra is missing from a non-empty bundle, userType keeps its default.
                this.userType = extras.getString(ApiConstants.keyRole, this.userType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Title by role: "Vendor" gives user_list_D, "Dealer" gives user_list_S, "MDealer" gives
        // user_list_MD, and any other value, such as "Other", gives user_list_V. Matching is exact
        // and case-sensitive.
        if (userType.equals("Vendor"))
            this.toolbar.setTitle(getResources().getString(R.string.user_list_D));
        else if (userType.equals("Dealer"))
            this.toolbar.setTitle(getResources().getString(R.string.user_list_S));
        else if (userType.equals("MDealer"))
            this.toolbar.setTitle(getResources().getString(R.string.user_list_MD));
        else
            this.toolbar.setTitle(getResources().getString(R.string.user_list_V));

        setSupportActionBar(this.toolbar);
        this.toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));

        this.toolbar.setNavigationOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.search_btn).setOnClickListener(this);
        findViewById(R.id.search_x).setOnClickListener(this);
        this.searchBar = (LinearLayout) findViewById(R.id.search_bar);
        this.searchField = (EditText) findViewById(R.id.search_field);
        // Created before the first load, which may call showProgress. setCancelable(false) keeps
        // it on screen until onResult hides it.
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setCancelable(false);
        // First load with the shared defaults. ApiConstants.retryEnabled decides whether the
        // progress dialog shows.
        loadUsersByType(ApiConstants.defaultRowsText, ApiConstants.defaultOffsetText, ApiConstants.retryEnabled);

        try {
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Refresh reloads the same role. ApiConstants.debugMode is passed as loader,
                    // so that flag decides whether the dialog appears over the swipe spinner.
                    loadUsersByType(ApiConstants.defaultRowsText, ApiConstants.defaultOffsetText, ApiConstants.debugMode);
                }
            });
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.log(e);
            e.printStackTrace();
        }

        // Assigned after the first load starts. Only the search click reads this field, and no
        // click is handled before onCreate returns.
        this.userNameField = (EditText) findViewById(R.id.user_name);
        findViewById(R.id.search).setOnClickListener(this);
    }

}
