/*
 * Shows the remitter's RBL transfer history from AppData.transactionRecords in a searchable,
 * swipe-to-refresh list. onCreate prepares the session and points listener at the fragment itself,
 * and onCreateView builds the list and starts a keep-alive. A swipe calls loadTransactions, whose
 * RblHistoryRequest reply comes back through onResult. On RGH0 the list is rebuilt from the
 * records the request stored in AppData; other codes show a toast or a dialog. When there are no
 * records, a plain layout is shown with no list, search or refresh.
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
import android.widget.Toast;

import com.calrero.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class RblHistoryFragment extends BaseFragment implements ResponseListener {

    private static final String TAG = "RblHistoryFragment";
    /**
     * Created in onCreate; supplies the API token, session ID and remitter code for each request.
     */
    private UserSession session;
    /**
     * Replaced on every RGH0. The search watcher reads this field, so typing always filters the
     * adapter currently shown.
     */
    RecordsAdapter adapter;
    /**
     * Set to this in onCreate, before onCreateView can send any request that needs it.
     */
    ResponseListener listener;
    private SwipeRefreshLayout refreshLayout;
    private EditText searchField;
    /**
     * Kept so onResult can find the RecyclerView again; it stays null when the empty layout was
     * inflated.
     */
    View rootView;

    public RblHistoryFragment() {
    }

    /**
     * Fire-and-forget keep-alive. SessionCheckRequest calls the listener only when the session is
     * refused ("KA1"), so nothing is refreshed here.
     */
    private void verifySession(){
        try {
            // When offline, no keep-alive is sent and a dialog says so.
            if (ServiceLocator.networkChecker.isConnected(getActivityContext())) {

                // The keep-alive needs only the token, the current session ID and the reply
                // format.
                Map<String, String> params = new HashMap<>();
                params.put(ApiConstants.keyApiToken,session.getApiToken());
                params.put("SessionID",session.getSessionId());
                params.put(ApiConstants.keyFormat, ApiConstants.keyJson);

                SessionCheckRequest sessionCheckRequest = SessionCheckRequest.getInstance(getActivityContext());
                sessionCheckRequest.sendRequest(listener, ApiConstants.dmrKeepAliveUrl, params);
            }
            else{
                new MessageDialog(getActivityContext(), 3)
                        .setTitle(getActivityContext().getString(R.string.oops))
                        .setMessage(getActivityContext().getString(R.string.network_conn))
                        .show();
            }
        }catch (Exception e){
            Logger.log(TAG);
            Logger.log(e);
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment

        if(AppData.transactionRecords.size() > 0) {
            // Chosen only when records already exist. With an empty list the other layout below is
            // returned, and nothing in this fragment can then load records.
            View view = inflater.inflate(R.layout.fragment_rblbeneficiarieslist, container, false);
            rootView = view;


            searchField = (EditText) view.findViewById(R.id.searchtext);
            refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swirefersh);

            refreshLayout.setColorSchemeResources(R.color.swipe_orange, R.color.swipe_green,
                    R.color.swipe_blue);

            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.activity_listview);

            adapter  = new RecordsAdapter(getActivityContext(), AppData.transactionRecords,
                    ApiConstants.distributorApi, ApiConstants.dmrApi);

            recyclerView.setHasFixedSize(true);

            recyclerView.setLayoutManager(new LinearLayoutManager(getActivityContext()));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);

            searchField.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable search) {

                    // The adapter always receives lower-case text in the device locale; for
                    // example, "SBI" arrives as "sbi".
                    String text = searchField.getText().toString()
                            .toLowerCase(Locale.getDefault());

                    adapter.filter(text);
                }
            });

            try{
                // Runs on each view creation. Its reply reaches onResult only if the session is
                // refused (KA1).
                verifySession();

                // implement setRefreshListener to get refresh callback such as onRefresh()
                // to fetch updated data from server

                refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // The swipe is the only caller of loadTransactions in this class.
                        loadTransactions();
                    }
                });

            }catch (Exception e){
                // Stops the spinner if the setup above threw.
                refreshLayout.setRefreshing(false);
                e.printStackTrace();
            }

            return view;
        }
        else
            return inflater.inflate(R.layout.tab3_fragment, container, false);
    }


	@Override
    public void onCreate(Bundle savedInstanceState) {

        // keep the soft keyboard hidden when the screen opens
        getActivityContext().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        super.onCreate(savedInstanceState);

        // onCreate runs before onCreateView, so session and listener are ready when verifySession
        // runs from onCreateView.
        session = new UserSession(getActivityContext());
        listener = this;
    }

    @Override
    public void onResult(String code, String message) {

        try{

            // Null when the empty layout was inflated. Otherwise every result stops a running
            // spinner.
            if(refreshLayout != null)
                refreshLayout.setRefreshing(false);

            if(code.equals("RGH0")){

                //for swipefresh views
                RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.activity_listview);

                // RblHistoryRequest has already replaced AppData.transactionRecords before sending
                // RGH0, so the new adapter is built over that fresh list.
                adapter  = new RecordsAdapter(getActivityContext(), AppData.transactionRecords,
                        ApiConstants.distributorApi, ApiConstants.dmrApi);

                recyclerView.setHasFixedSize(true);

                recyclerView.setLayoutManager(new LinearLayoutManager(getActivityContext()));
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setAdapter(adapter);
            }
            else if(code.equals("RGH1")){
                //error
                Toast.makeText(getActivityContext(), message,Toast.LENGTH_LONG).show();
            }
            else if(code.equals("ERROR")){
                //error
                new MessageDialog(getActivityContext(), 3)
                        .setTitle(getString(R.string.oops))
                        .setMessage(message).show();
            }
            else {
                // Any other code, such as KA1 from the keep-alive, gets the same dialog as ERROR.
                new MessageDialog(getActivityContext(), 3)
                        .setTitle(getString(R.string.oops))
                        .setMessage(message).show();
            }
        }catch (Exception e){
            e.printStackTrace();
            Logger.log(TAG);
            Logger.log(e);
        }
    }

    /**
     * Posts the history query for the stored remitter, and the reply arrives in onResult through
     * listener. When offline it sends nothing.
     */
    public void loadTransactions(){
        try {

            if (ServiceLocator.networkChecker.isConnected(getActivityContext())) {
                Map<String, String> params = new HashMap<>();
                params.put(ApiConstants.keyApiToken,session.getApiToken());
                params.put("SessionID",session.getSessionId());
                params.put("RemitterCode",session.getRemitterCode());
                params.put(ApiConstants.keyFormat, ApiConstants.keyJson);

                RblHistoryRequest transactionHistoryRequest = RblHistoryRequest.getInstance(getActivityContext());
                transactionHistoryRequest.sendRequest(listener, ApiConstants.dmrHistoryUrl,params);
            }
            else {
                // Needed because the swipe has already started the spinner and no reply will come
                // to stop it.
                refreshLayout.setRefreshing(false);
                new MessageDialog(getActivityContext(), 3)
                        .setTitle(getString(R.string.oops))
                        .setMessage(getString(R.string.network_conn))
                        .show();
            }
        }
        catch (Exception e){
            e.printStackTrace();
            Logger.log(TAG);
            Logger.log(e);
        }
    }
}
