/*
 * Lists the notifications held in AppCache.notifications in a RecyclerView and lets the user
 * reload them by swiping or clear them with a button. Every trigger first checks the session
 * (token not null, not "00", status not "logout"): onCreate, the swipe, the clear button and
 * onAccept from the adapter. Only then does it call loadNotifications or clearNotifications. Both
 * send a request whose reply reaches onResult through the listener field. There an "ND" status
 * rebuilds the list from the cache and a "SUCCESS" status starts another load. The swipe spinner
 * is switched on while a request is in flight and off in onResult or when offline.
 */
package com.calrero.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import com.calrero.R;

import java.util.HashMap;
import java.util.Map;

import unnamed.AcceptListener;
import unnamed.ApiConstants;
import unnamed.AppCache;
import unnamed.BaseActivity;
import unnamed.ClearNotificationsApi;
import unnamed.MessageDialog;
import unnamed.Logger;
import unnamed.NotificationsAdapter;
import unnamed.NotificationsApi;
import unnamed.RecyclerItemClickListener;
import unnamed.ResponseListener;
import unnamed.ServiceLocator;
import unnamed.UserSession;

public class NotificationsActivity extends BaseActivity implements View.OnClickListener, AcceptListener, ResponseListener {

    private static final String TAG = NotificationsActivity.class.getSimpleName();
    Context context;
    private Toolbar toolbar;
    private UserSession session;
    private NotificationsAdapter adapter;
    /**
     * Both listener fields hold this activity, set in onCreate: listener receives API replies, and
     * notificationListener is given to the adapter so its callbacks reach onAccept.
     */
    private ResponseListener listener;
    private AcceptListener notificationListener;
    private SwipeRefreshLayout swipeRefreshLayout;

    static {
        // allow vector drawables to be loaded from resources
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Turns the spinner on before sending; when offline it turns it off again, so the spinner
     * isn't left running with no reply to come.
     */
    private void loadNotifications() {
        try {
            if (ServiceLocator.networkChecker.isConnected(getApplicationContext())) {
                swipeRefreshLayout.setRefreshing(true);
                Map<String, String> params = new HashMap<String, String>();
                params.put(ApiConstants.keyApiToken, session.getApiToken());
                params.put(ApiConstants.keyFormat, ApiConstants.keyJson);
                NotificationsApi.getInstance(getApplicationContext()).sendRequest(listener, ApiConstants.notificationsUrl, params);
            } else {
                swipeRefreshLayout.setRefreshing(false);
                new MessageDialog(context, 3).setTitleText(getString(R.string.oops)).setContentText(getString(R.string.network_conn)).show();
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Sends the session token, an id parameter and the JSON format flag to the clear URL. Its
     * reply goes through the same onResult as a load.
     */
    private void clearNotifications() {
        try {
            if (ServiceLocator.networkChecker.isConnected(getApplicationContext())) {
                swipeRefreshLayout.setRefreshing(true);
                Map<String, String> params = new HashMap<String, String>();
                params.put(ApiConstants.keyApiToken, session.getApiToken());
                params.put(ApiConstants.keyId, "");
                params.put(ApiConstants.keyFormat, ApiConstants.keyJson);
                ClearNotificationsApi.getInstance(getApplicationContext()).sendRequest(listener, ApiConstants.clearNotificationsUrl, params);
            } else {
                swipeRefreshLayout.setRefreshing(false);
                new MessageDialog(context, 3).setTitleText(getString(R.string.oops)).setContentText(getString(R.string.network_conn)).show();
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * The spinner is stopped first, whatever the status. Statuses other than "ND" and "SUCCESS"
     * show the server's message in a dialog.
     */
    @Override
    public void onResult(String status, String message) {
        try {
            swipeRefreshLayout.setRefreshing(false);
            if (status.equals("ND")) {
                // Rebuilds the list from AppCache.notifications, which this activity reads but
                // never fills itself.
                setupRecyclerView();
            } else if (status.equals("SUCCESS")) {
                // A "SUCCESS" reply leads to a fresh load only while the session still passes the
                // logged-in check.
                if (this.session.getApiToken() != null && !this.session.getApiToken().equals("00") && !this.session.getLoginStatus().equals("logout")) {
                    loadNotifications();
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.something), Toast.LENGTH_LONG).show();
                }
            } else {
                new MessageDialog(context, 3).setTitleText(getString(R.string.oops)).setContentText(message).show();
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Called through the adapter; it ignores its three arguments and simply reloads when the
     * session is logged in.
     */
    @Override
    public void onAccept(String message, String field, String btnStatus) {
        try {
            if (this.session.getApiToken() != null && !this.session.getApiToken().equals("00") && !this.session.getLoginStatus().equals("logout")) {
                loadNotifications();
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.something), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Each call builds a new adapter over AppCache.notifications. The background is gray when the
     * list has items and the bell drawable when it is empty, so an empty result still shows
     * something. It also sets the shared ApiConstants.retryEnabled flag to true.
     */
    public void setupRecyclerView() {
        try {
            ApiConstants.retryEnabled = true;
            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.activity_listview);
            if (AppCache.notifications.size() > 0) {
                recyclerView.setBackgroundResource(R.color.gray);
            } else {
                recyclerView.setBackgroundResource(R.drawable.ic_bell);
            }
            // Passing notificationListener lets item actions in the adapter call back into
            // onAccept.
            adapter = new NotificationsAdapter(this, AppCache.notifications, notificationListener);
            recyclerView.setHasFixedSize(true);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);
            recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                }

                @Override
                public void onLongItemClick(View view, int position) {
                }
            }));
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Only the clear button is handled, and only for a logged-in session; a failure is logged and
     * swallowed.
     */
    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.btn_clear:
                    if (session.getApiToken() != null && !session.getApiToken().equals("00") && !session.getLoginStatus().equals("logout")) {
                        clearNotifications();
                    } else {
                        Toast.makeText(context, context.getResources().getString(R.string.something), Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.logException(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);

        context = this;
        listener = this;
        notificationListener = this;
        session = new UserSession(getApplicationContext());

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swirefersh);
        // Colors of the swipe spinner, used in the given order.
        swipeRefreshLayout.setColorSchemeResources(R.color.swipe_orange, R.color.swipe_green, R.color.swipe_blue);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(ApiConstants.menuNotifications);
        setSupportActionBar(toolbar);
        // Safe to dereference, because setSupportActionBar has just installed the toolbar as the
        // action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        try {
            // These checks compare the token with "00" (the logged-out token), as onResult,
            // onAccept and the clear button do.
            if (session.getApiToken() != null && !session.getApiToken().equals("00") && !session.getLoginStatus().equals("logout")) {
                loadNotifications();
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.something), Toast.LENGTH_LONG).show();
            }
            // A swipe reloads under the same logged-in check as the first load.
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if (NotificationsActivity.this.session.getApiToken() != null && !NotificationsActivity.this.session.getApiToken().equals("00") && !NotificationsActivity.this.session.getLoginStatus().equals("logout")) {
                        NotificationsActivity.this.loadNotifications();
                    } else {
                        Toast.makeText(NotificationsActivity.this.context, context.getResources().getString(R.string.something), Toast.LENGTH_LONG).show();
                    }
                }
            });
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
        // Registered outside the try, so the clear button is wired even when the first load
        // throws.
        findViewById(R.id.btn_clear).setOnClickListener(this);
    }

}
