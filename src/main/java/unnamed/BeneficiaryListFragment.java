/*
 * Shows the cached recipient list with a search box and pull-to-refresh, or a fallback layout when
 * the cache is empty. On every change the search text is lowercased and passed to the adapter's
 * filter. A refresh calls loadBeneficiaries, which sends a request with this fragment as the
 * listener. onResult then stops the refresh spinner. On result "0" it rebuilds the adapter from
 * BeneficiaryCache.beneficiaryList, and on any other result it shows the server message in an
 * error dialog.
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

public class BeneficiaryListFragment extends BaseFragment implements ResponseListener {
    private static final String TAG = "BeneficiaryListFragment";
    private UserSession session;
    private SwipeRefreshLayout swipeRefreshLayout;
    BeneficiaryAdapter beneficiaryAdapter;
    ResponseListener apiResponseListener;
    RecyclerView recyclerView;
    private EditText searchField;
    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list layout is chosen once, when the view is created. If the cache is empty, the
        // fallback layout has no refresh control or list. swipeRefreshLayout then stays null,
        // which is why onResult checks it.
        if (BeneficiaryCache.beneficiaryList.size() > 0) {
            rootView = inflater.inflate(R.layout.fragment_ekobeneficiaries, container, false);
            searchField = (EditText) rootView.findViewById(R.id.searchtext);
            swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swirefersh);
            swipeRefreshLayout.setColorSchemeResources(R.color.swipe_orange, R.color.swipe_green, R.color.swipe_blue);
            RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.activity_listview);
            beneficiaryAdapter = new BeneficiaryAdapter(getActivity(), BeneficiaryCache.beneficiaryList, ApiConstants.distributorApi, ApiConstants.retailerApi);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(beneficiaryAdapter);

            searchField.addTextChangedListener(new TextWatcher() {

                public void afterTextChanged(Editable s) {
                    // The whole current text is filtered on each change, so clearing the box
                    // passes an empty string to the adapter.
                    String text = searchField.getText().toString().toLowerCase(Locale.getDefault());
                    beneficiaryAdapter.filter(text);
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });

            try {
                swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // A refresh asks the server again. The list is only rebuilt in onResult
                        // when the result is "0".
                        loadBeneficiaries();
                    }
                });
            } catch (Exception e) {
                swipeRefreshLayout.setRefreshing(false);
                e.printStackTrace();
            }
        } else rootView = inflater.inflate(R.layout.tab2_fragment, container, false);

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keeps the keyboard hidden when the fragment starts.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        session = new UserSession(getActivity());
        // Set here, before any refresh can happen, so loadBeneficiaries always has a listener to
        // pass along.
        apiResponseListener = this;
    }

    @Override
    public void onResult(String result, String message) {
        try {
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
            if (result.equals("0")) {
                // The list view is looked up again from rootView and given a new adapter over the
                // cached list, so the list shows the cache as it stands when the reply arrives.
                recyclerView = (RecyclerView) rootView.findViewById(R.id.activity_listview);
                beneficiaryAdapter = new BeneficiaryAdapter(getActivity(), BeneficiaryCache.beneficiaryList, ApiConstants.distributorApi, ApiConstants.retailerApi);
                recyclerView.setAdapter(beneficiaryAdapter);
            } else {
                new MessageDialog(getActivity(), 3).setTitleText(getString(R.string.oops)).setContentText(message).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.logException(e);
        }
    }

    /**
     * Only called from the refresh listener, which exists only in the full layout, so
     * swipeRefreshLayout is set by the time this runs. Without a network the spinner is stopped
     * and an error dialog is shown, with no request sent.
     */
    public void loadBeneficiaries() {
        try {
            if (ServiceLocator.networkChecker.isConnected(getActivity())) {
                swipeRefreshLayout.setRefreshing(true);
                Map<String, String> params = new HashMap<String, String>();
                params.put(ApiConstants.keyApiToken, session.getApiToken());
                params.put(ApiConstants.keyCustId, session.getCustomerId());
                params.put(ApiConstants.keyFormat, ApiConstants.keyJson);

                RecipientListHandler.getInstance(getActivity()).sendRequest(apiResponseListener, ApiConstants.ekoGetAllRecipientsUrl, params);
            } else {
                swipeRefreshLayout.setRefreshing(false);
                new MessageDialog(getActivity(), 3).setTitleText(getString(R.string.oops)).setContentText(getString(R.string.network_conn)).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.logException(e);
        }
    }
}
