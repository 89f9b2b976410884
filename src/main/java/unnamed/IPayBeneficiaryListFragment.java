/*
 * Shows the beneficiaries held in TransferLimits.beneficiaries as a searchable, pull-to-refresh
 * list, or a different layout when that list is empty. Typing in the search box re-filters the
 * adapter. A swipe sends a remitter-details request whose reply arrives in onResult, where "TXN"
 * makes the adapter refresh and any other tag is shown as an error.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import com.calrero.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class IPayBeneficiaryListFragment extends BaseFragment implements ResponseListener {

    private static final String TAG = "IPayBeneficiaryListFragment";
    IPayBeneficiaryAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private EditText searchInput;
    private UserSession session;
    ResponseListener responseListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The choice is made each time the view is created. With an empty list, searchInput,
        // refreshLayout and adapter stay null.
        if(TransferLimits.beneficiaries.size()>0) {
            View rootView = inflater.inflate(R.layout.fragment_ipaybeneficiarieslist, container, false);
            searchInput = (EditText) rootView.findViewById(R.id.searchtext);
            refreshLayout = ((SwipeRefreshLayout) rootView.findViewById(R.id.swirefersh));
            refreshLayout.setColorSchemeResources(R.color.swipe_orange, R.color.swipe_green, R.color.swipe_blue);
            RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.activity_listview);
            adapter = new IPayBeneficiaryAdapter(activity(), TransferLimits.beneficiaries, ApiConstants.distributorApi, ApiConstants.ekoApi);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity()));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);

            searchInput.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                    // The text is lowercased with the device locale before filtering, and the
                    // filter runs after every edit, including when the box is cleared.
                    adapter.filter(searchInput.getText().toString().toLowerCase(Locale.getDefault()));
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });

            try {
                refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        loadBeneficiaries();
                    }
                });

            } catch (Exception e) {
                refreshLayout.setRefreshing(false);
                e.printStackTrace();
            }
            return rootView;
        }else {
            return inflater.inflate(R.layout.tab2_fragment, container, false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        activity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        session = new UserSession(activity());
        // Passed to RemitterLookupRequest so the reply comes back to this fragment's onResult.
        responseListener = this;
    }


    @Override
    public void onResult(String tag, String msg) {
        try {
            // Stops the spinner for any tag. refreshLayout is null when the empty layout was
            // inflated.
            if(refreshLayout !=null)
                refreshLayout.setRefreshing(false);
            if(tag.equals("TXN")){
                adapter.refresh();
            } else {
                new MessageDialog(activity(),3).setTitle(textOf(R.string.oops)).setMessage(msg).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.log(e);
        }
    }

    /**
     * Requests remitter details for the session's mobile number. With no connection it stops the
     * spinner at once, since no reply will arrive to do it.
     */
    private void loadBeneficiaries(){
        try {
            if (ServiceLocator.networkChecker.isConnected(activity())) {
                Map<String, String> params = new HashMap<String, String>();
                params.put(ApiConstants.keyApiToken, session.getToken());
                params.put("mobile", session.getMobile());
                params.put(ApiConstants.keyFormat, ApiConstants.keyJson);
                RemitterLookupRequest.getInstance(activity()).send(responseListener,ApiConstants.ipayRemitterDetailsUrl, params);
            } else {
                refreshLayout.setRefreshing(false);
                new MessageDialog(activity(), 3).setTitle(textOf(R.string.oops)).setMessage(textOf(R.string.network_conn))
                        .show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.log(e);
        }
    }

}
