/*
 * Shows the saved beneficiaries in a searchable list that can be refreshed by swiping down. When
 * AppData.beneficiaries is empty, onCreateView inflates a placeholder layout and none of the list,
 * search or refresh views are set up. A swipe calls fetchBeneficiaries, which sends a list query
 * with this fragment as listener. The reply arrives in onResult, which stops the spinner and
 * either reloads the adapter or shows the server's message. onCreate must run before any fetch,
 * because it creates the session and stores the listener that the request uses.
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

public class RblBeneficiaryListFragment extends BaseFragment implements ResponseListener {
    /**
     * Holds this fragment once onCreate has run; fetchBeneficiaries hands it to the request so
     * that replies come back to onResult.
     */
    ResponseListener responseListener;
    private static final String TAG = "RblBeneficiaryListFragment";
    private UserSession sessionManager;
    private SwipeRefreshLayout refreshLayout;
    private EditText searchField;
    RblBeneficiaryAdapter beneficiaryAdapter;

    public RblBeneficiaryListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list layout is built only when cached beneficiaries exist. Otherwise refreshLayout,
        // searchField and beneficiaryAdapter stay null, and onResult has to allow for that.
        if (AppData.beneficiaries.size() > 0) {
            View view = inflater.inflate(R.layout.fragment_rblbeneficiarieslist, container, false);
            this.searchField = (EditText) view.findViewById(R.id.searchtext);
            this.refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swirefersh);
            this.refreshLayout.setColorSchemeResources(R.color.swipe_orange, R.color.swipe_green,
                    R.color.swipe_blue);
            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.activity_listview);
            // The adapter is built on the shared AppData.beneficiaries list itself, together with
            // two callbacks taken from ApiConstants statics.
            this.beneficiaryAdapter = new RblBeneficiaryAdapter(getActivity(), AppData.beneficiaries,
                    ApiConstants.distributorApi, ApiConstants.dmrApi);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(this.beneficiaryAdapter);
            this.searchField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Runs after every edit and passes the whole field, lower-cased with the
                    // device locale, so typing "ABC" filters on "abc". Clearing the field passes
                    // "".
                    beneficiaryAdapter.filter(searchField.getText().toString().toLowerCase(Locale.getDefault()));
                }
            });
            // If attaching the listener throws, the spinner is stopped so it cannot stay on with
            // nothing to end it.
            try {
                this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        fetchBeneficiaries();
                    }
                });
            } catch (Exception e) {
                this.refreshLayout.setRefreshing(false);
                e.printStackTrace();
            }
            return view;
        }
        return inflater.inflate(R.layout.tab2_fragment, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The keyboard is kept hidden when the fragment opens, so the search field does not take
        // focus with the keyboard up.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        // The session is created here, before onCreateView and before any swipe, because
        // fetchBeneficiaries reads the token, session ID and mobile from it.
        this.sessionManager = new UserSession(getActivity());
        this.responseListener = this;
    }

    @Override
    public void onResult(String tag, String msg) {
        try {
            // refreshLayout is null when the placeholder layout was inflated, so it is checked
            // before the spinner is stopped.
            if (this.refreshLayout != null) {
                this.refreshLayout.setRefreshing(false);
            }
            MessageDialog dialog;
            // BDL0 means the list query succeeded, and the adapter reloads its data. An ERROR tag
            // or any other tag shows msg in the same error dialog.
            if (tag.equals("BDL0")) {
                this.beneficiaryAdapter.reload();
            } else if (tag.equals("ERROR")) {
                dialog = (new MessageDialog(getActivity(), 3))
                        .setTitleText(getString(R.string.oops))
                        .setContentText(msg);
                dialog.show();
            } else {
                dialog = (new MessageDialog(getActivity(), 3))
                        .setTitleText(getString(R.string.oops))
                        .setContentText(msg);
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.log(e);
        }
    }

    public void fetchBeneficiaries() {
        try {
            // When offline, the spinner started by the swipe is stopped and a connection message
            // is shown instead of sending a request.
            if (ServiceLocator.networkChecker.isConnected((getActivity()))) {
                Map<String, String> params = new HashMap<String, String>();
                params.put(ApiConstants.keyApiToken, sessionManager.getToken());
                params.put("SessionID", sessionManager.getSessionId());
                // The session's mobile number is sent as the remitter code, so the list is fetched
                // for the logged-in user.
                params.put("RemitterCode", sessionManager.getMobile());
                params.put(ApiConstants.keyFormat, ApiConstants.keyJson);
                BeneficiaryListRequest.getInstance(getActivity()).sendRequest(responseListener, ApiConstants.dmrQueryBeneficiaryListUrl, params);
            } else {
                this.refreshLayout.setRefreshing(false);
                (new MessageDialog(getActivity(), 3)).setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn)).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.log(e);
        }
    }

}
