/*
 * Lists the downline's payment requests in a RecyclerView and reloads the whole list on open, on
 * swipe and after any row is accepted or rejected. Each load turns the swipe indicator on, and
 * onResult turns it off before showing the list or an error.
 */
package com.calrero.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.calrero.R;

import java.util.HashMap;
import java.util.Map;

import unnamed.AcceptListener;
import unnamed.ApiConstants;
import unnamed.AppCache;
import unnamed.BaseActivity;
import unnamed.Logger;
import unnamed.MessageDialog;
import unnamed.RequestAdapter;
import unnamed.RequestListApi;
import unnamed.ResponseListener;
import unnamed.ServiceLocator;
import unnamed.UserSession;

/**
 * The downline's payment requests (/paymentrequests), each to accept or reject in its row
 * (RequestAdapter); the list reloads after each, and on swipe.
 */
public class UserPaymentRequestActivity extends BaseActivity implements ResponseListener, AcceptListener {
    public static final String TAG = UserPaymentRequestActivity.class.getSimpleName();
    private UserSession session;
    private SwipeRefreshLayout swipeRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_request);
        session = new UserSession(getApplicationContext());
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(ApiConstants.menuUserPaymentRequest);
        setSupportActionBar(toolbar);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swirefersh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadRequests();
            }
        });
        loadRequests();
    }

    /**
     * Online, starts the indicator and asks for the list with the token. Offline, it clears the
     * indicator, which a swipe may have set, and shows the network dialog.
     */
    private void loadRequests() {
        if (ServiceLocator.networkChecker.isConnected(this)) {
            swipeRefresh.setRefreshing(true);
            Map<String, String> params = new HashMap<String, String>();
            params.put(ApiConstants.keyApiToken, session.getToken());
            params.put(ApiConstants.keyFormat, ApiConstants.keyJson);
            RequestListApi.getInstance(this).sendRequest(this, ApiConstants.paymentRequestsUrl, params);
        } else {
            swipeRefresh.setRefreshing(false);
            new MessageDialog(this, 3).setTitle(getString(R.string.oops)).setMessage(getString(R.string.network_conn)).show();
        }
    }

    @Override
    public void onResult(String type, String message) {
        try {
            swipeRefresh.setRefreshing(false);
            // REQ and ELSE both show the list from AppCache.requests. A new layout manager and
            // adapter are set on every reload, replacing the earlier ones.
            if (type.equals("REQ") || type.equals("ELSE")) {
                RecyclerView recyclerView = (RecyclerView) findViewById(R.id.activity_listview);
                recyclerView.setLayoutManager(new LinearLayoutManager(this));
                recyclerView.setAdapter(new RequestAdapter(this, AppCache.requests, this));
            } else {
                new MessageDialog(this, 3).setTitle(getString(R.string.oops)).setMessage(message).show();
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.log(e);
            e.printStackTrace();
        }
    }

    /**
     * The arguments are not used; the list is fetched again so the handled request shows its new
     * state.
     */
    @Override
    public void onAccept(String message, String field, String status) {
        loadRequests();
    }
}
