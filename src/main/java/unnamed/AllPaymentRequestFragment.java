/*
 * Lists the user's payment requests in a swipe-to-refresh list. loadRequests posts the user's API
 * token to the payment-requests URL through the shared PaymentRequestsApi instance. The reply
 * comes back in onResult, which builds a new MyRequestAdapter over AppCache.paymentRequests. That
 * adapter calls onAccept after an action on a row, and onAccept starts another load. Without a
 * connection the spinner stops and a dialog appears instead of a request.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calrero.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The "my requests" tab: the user's own payment requests (/mypaymentrequests), each with a
 * delete (MyRequestAdapter); the list reloads after a delete and on swipe.
 */
public class AllPaymentRequestFragment extends BaseFragment implements ResponseListener, AcceptListener {
    private static final String TAG = "apr";
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;

    public AllPaymentRequestFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_alltran, container, false);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swirefersh);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.activity_listview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadRequests();
            }
        });
        // Loads once as soon as the view exists. swipeRefresh has to be assigned above before
        // loadRequests uses it.
        loadRequests();
        return rootView;
    }

    public void loadRequests() {
        if (ServiceLocator.networkChecker.isConnected(getActivity())) {
            swipeRefresh.setRefreshing(true);
            Map<String, String> params = new HashMap<String, String>();
            params.put(ApiConstants.keyApiToken, new UserSession(getActivity()).getApiToken());
            params.put(ApiConstants.keyFormat, ApiConstants.keyJson);
            PaymentRequestsApi.getInstance(getActivity()).sendRequest(this, ApiConstants.myPaymentRequestsUrl, params);
        } else {
            swipeRefresh.setRefreshing(false);
            new MessageDialog(getActivity(), 3).setTitle(getString(R.string.oops)).setMessage(getString(R.string.network_conn)).show();
        }
    }

    @Override
    public void onResult(String type, String message) {
        try {
            swipeRefresh.setRefreshing(false);
            // "REQ" and "ELSE" both rebuild the list from AppCache.paymentRequests, so the list
            // shows whatever that cache holds at that moment. Any other type, such as "ERROR",
            // shows its message in a dialog.
            if (type.equals("REQ") || type.equals("ELSE")) {
                recyclerView.setAdapter(new MyRequestAdapter(getActivity(), AppCache.paymentRequests, this));
            } else {
                new MessageDialog(getActivity(), 3).setTitle(getString(R.string.oops)).setMessage(message).show();
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.log(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onAccept(String message, String field, String status) {
        // Every accept callback reloads the whole list, whatever its message, field and status.
        loadRequests();
    }
}
