/*
 * Shows a swipe-to-refresh list of transactions backed by the shared static list
 * BeneficiaryCache.transactions, and reloads that list from ApiConstants.ekoHistoryUrl. Android
 * runs onCreate before onCreateView, and the order matters here. onCreate sets the session and
 * callback that loadTransactions reads, and onCreateView then binds an adapter to the cached list
 * and fires the first load. The reply comes into onResult, which stops the spinner and either
 * rebinds a fresh adapter or shows an error dialog. verify, reached through the static
 * ApiConstants.ipayKycApi slot, simply starts another load.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.calrero.R;

import java.util.HashMap;
import java.util.Map;

public class AllTransactionsFragment
		extends BaseFragment
		implements
		ResponseListener ,
		KycApi
{

	private static final String tag = "AllTransactionsFragment";
	/**
	 * Both hold this fragment once onCreate has run; callback is what loadTransactions hands to
	 * the request handler, and listener is what goes into the static slot.
	 */
	ResponseListener callback;
	KycApi listener;
	/**
	 * Set in onAttach and again in onCreate; loadTransactions uses it for the connectivity check,
	 * the handler's Context and its dialogs, so it must be non-null before a load.
	 */
	Activity activity = null;
	EkoTransactionAdapter adapter;
	RecyclerView recyclerView;
	View rootView;
	private SwipeRefreshLayout swipeRefresh;
	private UserSession session;

	public AllTransactionsFragment ( ) {
	}

	@Override
	public View onCreateView ( LayoutInflater inflater,
							   ViewGroup container,
							   Bundle savedInstanceState )
	{
		rootView = inflater.inflate(R.layout.fragment_alltran, container, false);
		swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swirefersh);
		swipeRefresh.setColorSchemeResources(R.color.swipe_orange, R.color.swipe_green, R.color.swipe_blue);
		recyclerView = (RecyclerView) rootView.findViewById(R.id.activity_listview);
		// The adapter wraps the static list itself, so rows cached by an earlier load show at
		// once, before this screen's own request answers.
		adapter = new EkoTransactionAdapter( getActivity(), BeneficiaryCache.transactions );
		recyclerView.setAdapter(adapter);
		try {
			loadTransactions();
			swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					// Each swipe sends a fresh request; the spinner is turned off by onResult, or
					// at once by the offline branch of loadTransactions.
					loadTransactions();
				}
			});

		}catch(Exception e){
			swipeRefresh.setRefreshing(false);
			e.printStackTrace();
		}
		return rootView;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		if (context instanceof Activity){
			this.activity = (Activity) context;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onCreate(savedInstanceState);
		activity = getActivity();
		session = new UserSession( getActivity() );
		callback = this;
		listener = this;
		// Registers this fragment in a static slot so transaction results reach
		// verify.
		ApiConstants.ipayKycApi = listener;

	}

	@Override
	public void onResult ( String resultCode, String message )
	{
		try {
			// The spinner field is only set in onCreateView, so a reply arriving while no view
			// exists skips this step.
			if (swipeRefresh != null) {
				swipeRefresh.setRefreshing(false);
			}
			// "TD" and "ELSE" are handled identically; "ERROR" and any other code show the
			// server's message in a dialog.
			if ( resultCode.equals( "TD" ) ) {

				// The view is looked up again only when an activity is attached and the cache
				// holds rows; otherwise the field set in onCreateView is reused.
				if (getActivity()!=null && BeneficiaryCache.transactions.size()>0) {
					recyclerView = (RecyclerView) rootView.findViewById(R.id.activity_listview);
				}
				// A new adapter is built over the current cache contents rather than notifying the
				// old one, so the whole list is redrawn.
				adapter = new EkoTransactionAdapter( getActivity(),BeneficiaryCache.transactions );


				recyclerView.setAdapter(adapter);

			}
			else if ( resultCode.equals( "ERROR" ) ) {
				MessageDialog dialog = new MessageDialog(activity, 3).setTitle(getString(R.string.oops)).setMessage(message);
				dialog.show();
			}
			else if (resultCode.equals( "ELSE" ) ){
				if (getActivity()!=null && BeneficiaryCache.transactions.size()>0) {
					recyclerView = (RecyclerView) rootView.findViewById(R.id.activity_listview);
				}
				adapter = new EkoTransactionAdapter( getActivity(),BeneficiaryCache.transactions );


				recyclerView.setAdapter(adapter);
			} else{
				MessageDialog dialog = new MessageDialog(activity, 3).setTitle(getString(R.string.oops)).setMessage(message);
				dialog.show();
			}

		}
		catch ( Exception e ) {
			// A null resultCode, or a call to getString after the fragment has detached, throws
			// here; the error is logged under this class's tag and swallowed.
			e.printStackTrace();
			Logger.log(AllTransactionsFragment.tag);
            Logger.log(e);
		}
	}

	@Override
	public void verify(String title, String message, String responseType) {
		// The title, message and response type are ignored; any verify call just triggers a
		// reload.
		loadTransactions();
	}

	public void loadTransactions ( )
	{
		Map<String, String> params = null;
		try {
			// When offline, no request is sent: the spinner is stopped and the network_conn
			// message is shown instead.
			if ( ServiceLocator.networkChecker.isConnected( activity ) ) {

				params = new HashMap<String, String>();
				// The request carries the session's token and customer ID plus the JSON format
				// flag.
				params.put(ApiConstants.keyApiToken, session.getToken());
				params.put(ApiConstants.keyCustId, session.getCustomerId());
				params.put(ApiConstants.keyFormat, ApiConstants.keyJson);

				TransactionListHandler.getInstance(activity).sendRequest(callback, ApiConstants.ekoHistoryUrl, params);
			}
			else {
				swipeRefresh.setRefreshing(false);
				MessageDialog dialog = new MessageDialog(activity, 3).setTitle(getString(R.string.oops)).setMessage(getString(R.string.network_conn));
				dialog.show();
			}

		}
		catch ( Exception e ) {
			e.printStackTrace();
			Logger.log(AllTransactionsFragment.tag);
            Logger.log(e);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
