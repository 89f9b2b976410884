/*
 * Shows the iPay sender's transfer history as a searchable list. onCreateView wires the search box
 * and pull-to-refresh and starts the first load. loadHistory posts the token and the sender's
 * mobile through TransactionHistoryRequest, with this fragment as its listener. onResult stops the
 * spinner and, on a success code, builds a new adapter over TransferLimits.transactions rather
 * than over the message text.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.calrero.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The iPay tabs' History page: the remitter's transfers (gethistoryipaydmr) with search and
 * pull-to-refresh.
 */
public class IPayHistoryFragment extends BaseFragment implements ResponseListener {

    private static final String TAG = "IPayHistoryFragment";
    /**
     * Null until the first successful reply; replaced with a new adapter on every reload.
     */
    private IPayHistoryAdapter adapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ipaybeneficiarieslist, container, false);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swirefersh);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.activity_listview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        final EditText searchInput = (EditText) rootView.findViewById(R.id.searchtext);
        searchInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // The null check covers typing before the first history arrives, when there is
                // nothing to filter.
                if (adapter != null) adapter.filter(searchInput.getText().toString());
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reuses the same load path, including its connection check.
                loadHistory();
            }
        });
        loadHistory();
        return rootView;
    }

    private void loadHistory() {
        // With no connection a warning dialog appears and no request is sent.
        if (!ServiceLocator.networkChecker.isConnected(getActivity())) {
            new MessageDialog(getActivity(), 3).setTitleText(getString(R.string.oops)).setContentText(getString(R.string.network_conn)).show();
            return;
        }
        // Turned on before sending; onResult turns it off whatever status comes back.
        refreshLayout.setRefreshing(true);
        UserSession session = new UserSession(getActivity());
        Map<String, String> params = new HashMap<>();
        params.put(ApiConstants.keyApiToken, session.getApiToken());
        // The history is keyed by the sender mobile saved in the session, not by any field of this
        // screen.
        params.put("mobile", session.getSenderMobile());
        params.put(ApiConstants.keyFormat, ApiConstants.keyJson);
        TransactionHistoryRequest.getInstance(getActivity()).send(this, ApiConstants.ipayHistoryUrl, params);
    }

    @Override
    public void onResult(String status, String message) {
        try {
            refreshLayout.setRefreshing(false);
            // Either of these two codes counts as a loaded history; any other status shows its
            // message in a warning dialog.
            if (status.equals("IPAYH0") || status.equals("IPAYH1")) {
                adapter = new IPayHistoryAdapter(getActivity(), TransferLimits.transactions, null, null);
                recyclerView.setAdapter(adapter);
            } else {
                new MessageDialog(getActivity(), 3).setTitleText(getString(R.string.oops)).setContentText(message).show();
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.log(e);
        }
    }
}
